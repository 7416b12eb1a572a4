/*
 * Loads the earn points screen's data through EventTracker and gathers it into one map for the
 * activity. Three LiveData sources, for title, background style and merged item, feed a
 * MediatorLiveData. Each emission is stored in a shared map and increments a shared counter, and
 * the map is published when the counter reaches three. getTitleAndBackground sends a detail view
 * query for the first id. getHowToWinItems sends an items query for all ids and raises and lowers
 * loadingState around it. Every outcome except an items-query error emits into its sources, null
 * included, so the count can complete.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.livedata.ObservableValue;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPText;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;
import com.syrira.syriraSDK.loyalty.model.loyalty.ItemsQueryModel;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.network.api.EventTracker;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EarnPointsViewModel extends ViewModel {
    /**
     * Source of both the detail view query and the items query.
     */
    final EventTracker repository;
    final MediatorLiveData<HashMap<String, Object>> combinedData;
    final MutableLiveData<Item> howToWinItem;
    final MutableLiveData<WPText> titleText;
    final MutableLiveData<WPStyle> backgroundStyle;
    final ObservableValue<Boolean> loadingState;
    /**
     * Counts source emissions and is never reset, e.g. title gives 1, background 2, item 3, which
     * publishes; a fourth emission gives 4 and does not publish again.
     */
    private final AtomicInteger loadedSourceCount;
    public EarnPointsViewModel(EventTracker repository) {
        this.repository = repository;
        combinedData = new MediatorLiveData<>();
        howToWinItem = new MutableLiveData<>();
        titleText = new MutableLiveData<>();
        backgroundStyle = new MutableLiveData<>();
        loadingState = new ObservableValue<>();
        loadedSourceCount = new AtomicInteger();

        // A single map shared by the three observers; it is also the object published, so later
        // emissions change the same map the activity received.
        final HashMap<String, Object> data = new HashMap<>();
        combinedData.addSource(titleText, param -> {
            data.put("title", param);
            if (loadedSourceCount.incrementAndGet() == 3) {
                combinedData.setValue(data);
            }
        });

        combinedData.addSource(backgroundStyle, param -> {
            data.put("background", param);
            if (loadedSourceCount.incrementAndGet() == 3) {
                combinedData.setValue(data);
            }
        });

        combinedData.addSource(howToWinItem, param -> {
            data.put("howToWin", param);
            if (loadedSourceCount.incrementAndGet() == 3) {
                combinedData.setValue(data);
            }
        });
    }

    void getTitleAndBackground(ArrayList<String> rewardGroupIds) {
        if (rewardGroupIds != null && !rewardGroupIds.isEmpty()) {
            // The query is skipped if either value is already set.
            if (titleText.getValue() == null && backgroundStyle.getValue() == null) {
                // Only the first id is used for the title and background.
                repository.queryDetailView(rewardGroupIds.get(0), "REWARD_GROUP", new ApiCallback() {
                    @Override
                    public void onError(ApiError response) {
                        // Null values are still emissions, so the combined data completes.
                        titleText.setValue(null);
                        backgroundStyle.setValue(null);
                    }

                    @Override
                    public void onSuccess(Object result, ApiError response) {
                        try {
                            // The JSON is read from response.body, not from result.
                            DetailViewQueryModel model = JsonMapper.fromJson(DetailViewQueryModel.class, new JSONObject(response.body));
                            if (model != null && model.getAssets() != null && model.getAssets().getDetailView() != null) {
                                DetailView detailView = model.getAssets().getDetailView();
                                titleText.setValue(detailView.getTitle());
                                // A background style is emitted only when a gradient is present;
                                // otherwise null is emitted, so both sources still count.
                                if (detailView.getBackground() != null && detailView.getBackground().getGradient() != null) {
                                    backgroundStyle.setValue(detailView.getBackground().getGradient().getStyle());
                                    // Returning here keeps the null assignments below from
                                    // emitting a second time and pushing the counter past three.
                                    return;
                                }
                                backgroundStyle.setValue(null);
                                return;
                            }
                            titleText.setValue(null);
                            backgroundStyle.setValue(null);
                        } catch (MappingException | JSONException e) {
                            e.printStackTrace();
                            // A parse failure falls back to onError, so both sources still emit
                            // null.
                            onError(response);
                        }
                    }
                });
            }
        }
    }

    void getHowToWinItems(ArrayList<String> rewardGroupIds) {
        if (rewardGroupIds != null && !rewardGroupIds.isEmpty()) {
            // A held item skips the query; after a parse failure the value is null again, so the
            // next refresh retries.
            if (howToWinItem.getValue() == null) {
                // Set before the query; onError and the finally block below set it back to false.
                loadingState.setValue(Boolean.TRUE);
                repository.queryItems(rewardGroupIds, "REWARD_GROUP", "2", "1", new ApiCallback() {
                    @Override
                    public void onError(ApiError response) {
                        loadingState.setValue(Boolean.FALSE);
                    }

                    @Override
                    public void onSuccess(Object result, ApiError response) {
                        try {
                            ItemsQueryModel model = JsonMapper.fromJson(ItemsQueryModel.class, new JSONObject(response.body));
                            if (model != null) {
                                // All returned items are folded into one, whose rewards become the
                                // list.
                                howToWinItem.setValue(mergeItems(model.getItems()));
                            }
                        } catch (MappingException | JSONException e) {
                            e.printStackTrace();
                            // Emitting null still advances the counter, so the screen shows its
                            // title with an empty list.
                            howToWinItem.setValue(null);
                        } finally {
                            // Runs on both success and parse failure, so the spinner is always
                            // hidden after a response.
                            loadingState.setValue(Boolean.FALSE);
                        }
                    }
                });
            }
        }
    }

    // Collects the rewards of all items into the first item.
    private static Item mergeItems(List<Item> items) {
        // The first item itself is returned and its reward list is extended in place, e.g. items
        // with 2, 3 and 1 rewards give the first item 6; an empty list returns null, which the
        // activity shows as an empty list.
        Item merged = null;
        for (Item item : items) {
            if (merged == null) {
                merged = item;
                continue;
            }
            merged.getRewards().addAll(item.getRewards());
        }
        return merged;
    }
}
