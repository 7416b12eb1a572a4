/*
 * Holds the achievement screen's state: title, background style, active and claimed rewards,
 * loading and redeeming flags, and one-shot result events. Four LiveData sources feed a
 * MediatorLiveData that publishes one shared map after each source has emitted, counted by an
 * atomic counter. loadRewardGroup queries a reward group, splits its rewards by status and reports
 * rewards with notifications. Reward claims go through a RedemptionManager that calls back into
 * this class, which closes it when cleared.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.util.Pair;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.network.api.ApiClient;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.config.callback.StartConfigCallback;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;
import com.syrira.syriraSDK.loyalty.model.loyalty.ItemsQueryModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Reward;
import com.syrira.syriraSDK.loyalty.model.start.LoyList;
import com.syrira.syriraSDK.loyalty.data.repository.redemption.RedemptionManager;
import com.syrira.syriraSDK.loyalty.livedata.ObservableValue;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementViewModel extends ViewModel implements RedemptionCompleteResultListener {

    /**
     * Number of sources added to pageData; the map is published only when the loaded counter
     * equals this exactly.
     */
    private final int sourceCount = 4;
    public final RedemptionManager redemptionManager;

    final ApiClient apiClient;

    final MutableLiveData<WPText> title;

    final MutableLiveData<WPStyle> backgroundStyle;

    final MutableLiveData<ArrayList<Reward>> activeRewards;

    final MutableLiveData<ArrayList<Reward>> historyRewards;

    final ObservableValue<Boolean> loading;
    public final MediatorLiveData<HashMap<String, Object>> pageData;

    final ObservableValue<Pair<String, ApiError>> resultEvent;

    public final MutableLiveData<Boolean> redeeming;
    public final MutableLiveData<Integer> claimPosition;
    public final MutableLiveData<Integer> selectedPosition;
    public final MutableLiveData<LoyList> loyList;

    JSONObject detailJson;


    public AchievementViewModel(ApiClient apiClient) {

        this.apiClient = apiClient;
        // Using MediatorLiveData to track when all data sources are set
        this.title = new MutableLiveData<>();

        this.backgroundStyle = new MutableLiveData<>();


        this.activeRewards = new MutableLiveData<>();

        this.historyRewards = new MutableLiveData<>();

        this.loading = new ObservableValue<>();

        this.pageData = new MediatorLiveData<>();

        this.loyList = new MutableLiveData<>();


        this.selectedPosition = new MutableLiveData<>();

        this.resultEvent = new ObservableValue<>();

        // This view model is the manager's completion listener, so success and failure below
        // receive its results.
        redemptionManager = new RedemptionManager(this, apiClient);
        redeeming = new MutableLiveData<>();
        claimPosition = new MutableLiveData<>();

        // One map is shared by all four source observers and handed to pageData each time, so
        // observers always receive the same mutable instance.
        HashMap<String, Object> map = new HashMap<>();


        // Each observer stores its value and bumps the counter. In the first round the fourth
        // emission publishes (title 1, background 2, active 3, history 4); a fifth emission gives
        // 5 and publishes nothing. The mediator forwards source changes only while pageData has an
        // active observer.
        pageData.addSource(this.title, o -> {
            map.put("title", o);
            if (sourcesLoaded.incrementAndGet() == sourceCount) {
                pageData.setValue(map);
            }
        });

        pageData.addSource(this.backgroundStyle, o -> {
            map.put("background", o);
            if (sourcesLoaded.incrementAndGet() == sourceCount) {
                pageData.setValue(map);
            }
        });

        pageData.addSource(this.activeRewards, o -> {
            map.put("achievementActiveRewards", o);
            if (sourcesLoaded.incrementAndGet() == sourceCount) {
                pageData.setValue(map);
            }
        });

        pageData.addSource(this.historyRewards, o -> {
            map.put("achievementHistoryRewards", o);
            if (sourcesLoaded.incrementAndGet() == sourceCount) {
                pageData.setValue(map);
            }
        });

    }


    /**
     * Declared after the constructor, but as a field initializer it is assigned before the
     * constructor body runs, so the lambdas above can use it.
     */
    private final AtomicInteger sourcesLoaded = new AtomicInteger();


    public final void loadRewardGroup(ArrayList<String> ids) {
        // On a reload, title and background have already counted, so the counter restarts at 2 and
        // the new active and history values bring it back to 4, republishing the map.
        if (activeRewards.getValue() != null && historyRewards != null) {
            sourcesLoaded.set(2);
        }
        loading.setValue(true);
        apiClient.queryItems(
            ids,
            "REWARD_GROUP",
            "2",
            "1",
            new ApiCallback() {
                @Override
                public void onSuccess(Object data, ApiError error) {
                    try {
                        // As in the detail callback, the JSON text comes from the body of the
                        // second callback argument.
                        ItemsQueryModel itemsQueryModel = JsonMapper.fromJson(
                            ItemsQueryModel.class,
                            new JSONObject(error.body)
                        );
                        if (itemsQueryModel != null) {
                            List<Item> items = itemsQueryModel.getItems();
                            if (items != null && items.size() > 0) {

                                // Only the first item's rewards are used. Rewards with status
                                // "claimed" go to history and all others go to active.
                                List<Reward> rewards = items.get(0).getRewards();

                                ArrayList<Reward> active = new ArrayList<>();
                                ArrayList<Reward> history = new ArrayList<>();
                                for (Reward reward : rewards) {
                                    if (reward.getStatus().equals("claimed")) {
                                        history.add(reward);
                                    } else {
                                        active.add(reward);
                                    }
                                }

                                // Notifications are reported for the active list only, before
                                // either list is published.
                                notifyRewards(active);

                                activeRewards.setValue(active);
                                historyRewards.setValue(history);


                            }
                        }
                    } catch (MappingException | JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Clears loading on every success path, including an empty or unreadable
                        // response.
                        loading.setValue(false);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    loading.setValue(false);
                }
            }
        );
    }

    private void notifyRewards(List<Reward> rewards) {

        ArrayList<String> ids = new ArrayList<>();
        // Create a list of ids for rewards that have notifications
        for (Reward reward : rewards) {
            // For example, notification counts 0, 2 and 1 give two ids; with no counts above zero,
            // no report request is sent.
            if (reward.getNotifications() > 0) ids.add(reward.getId());
        }
        // Only make the request when at least one reward has notifications
        if (ids.size() > 0) {
            apiClient.report("REWARD", "REWARD", ids.toArray(new String[0]));
        }
    }

    @Override
    public void success(JSONObject jsonObject) {
        redeeming.setValue(false);
        // The completion JSON is wrapped in an ApiError with HTTP 200, giving observers the same
        // Pair shape as a failure.
        resultEvent.setValue(new Pair<>(
            "completed_reward",
            new ApiError(HttpsURLConnection.HTTP_OK, jsonObject.toString())
        ));
    }

    @Override
    public void failure(ApiError error) {
        redeeming.setValue(false);
        // A 555 code also fires the start-config callback registered on the Syrira singleton, if
        // one is set, before the failure event is emitted.
        if (error.code == 555) {
            StartConfigCallback startConfigCallback = Syrira.getInstance().getStartConfigCallback();
            if (startConfigCallback != null) startConfigCallback.onStartConfig();
        }
        resultEvent.setValue(new Pair<>("failed", error));
    }

    @Override
    protected void onCleared() {
        // Closes the manager this view model created before the base cleanup runs.
        redemptionManager.close();
        super.onCleared();
    }
}
