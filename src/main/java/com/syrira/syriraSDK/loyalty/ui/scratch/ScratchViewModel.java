package com.syrira.syriraSDK.loyalty.ui.scratch;

import android.graphics.Path;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.livedata.ObservableValue;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.loyalty.model.scratch.Scratch;
import com.syrira.syriraSDK.network.api.ApiClient;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads a scratch card (its detail view under "dt", the scratch under "sv"), reports a lost card
 * as completed and claims the card. It also keeps the scratch view's progress, so a recreated view
 * goes on where it was.
 */
public class ScratchViewModel extends ViewModel {
    final ApiClient apiClient;
    final MutableLiveData<HashMap<String, Object>> scratchData = new MutableLiveData<>();
    /**
     * Set only for a win or a failure.
     */
    final ObservableValue<Pair<String, ApiError>> claimStatus = new ObservableValue<>();
    final ObservableValue<Boolean> isLoading = new ObservableValue<>();
    final ObservableValue<Boolean> claimInProgress = new ObservableValue<>();
    final ObservableValue<Boolean> shouldFinish = new ObservableValue<>();
    /**
     * Set by loadScratch and used by claim, so claim needs a load first.
     */
    private String scratchId;

    /** The scratch view's erased path, the grid cells scratched so far and whether it decided. */
    public final Path scratchPath = new Path();
    /**
     * Kept here, not in the view, so they outlive the view's recreation along with the view model.
     */
    public final Set<Integer> scratchedCells = new HashSet<>();
    public boolean scratchDone;

    public ScratchViewModel(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    void loadScratch(String scratchId) {
        this.scratchId = scratchId;
        isLoading.setValue(true);
        apiClient.loadScratch(scratchId, new ApiCallback() {
            @Override
            public void onSuccess(Object model, ApiError response) {
                try {
                    JSONObject json = new JSONObject(response.body);
                    HashMap<String, Object> data = new HashMap<>();
                    // The detail view is mapped from the whole body and the scratch from its
                    // "scratch" object. If either fails, scratchData keeps its previous value.
                    data.put("dt", JsonMapper.fromJson(DetailViewQueryModel.class, json).getAssets().getDetailView());
                    data.put("sv", JsonMapper.fromJson(Scratch.class, json.getJSONObject("scratch")));
                    scratchData.setValue(data);
                } catch (MappingException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared on every outcome, parse failure included.
                    isLoading.setValue(false);
                }
            }

            @Override
            public void onError(ApiError error) {
                isLoading.setValue(false);
            }
        });
    }

    /** A lost card: the server records the outcome; nothing on screen waits for the answer. */
    void completeScratch(String scratchId) {
        apiClient.completeScratch(scratchId, null);
    }

    /**
     * A win answers "completed_points" or "completed_reward" (the result dialog, then the screen
     * closes); a loss answers "completed" and the screen closes at once.
     */
    void claim() {
        claimInProgress.setValue(true);
        apiClient.claimScratch(scratchId, new ApiCallback() {
            @Override
            public void onSuccess(Object model, ApiError response) {
                String status;
                try {
                    // optString gives "" for a missing status, the same as for an unparsable body.
                    status = new JSONObject(response.body).optString("status");
                } catch (JSONException e) {
                    status = "";
                }
                // Anything else, "completed" or empty included, closes the screen without a
                // dialog.
                if (status.equals("completed_points") || status.equals("completed_reward")) {
                    claimStatus.setValue(new Pair<>(status, response));
                } else {
                    shouldFinish.setValue(true);
                }
            }

            @Override
            public void onError(ApiError error) {
                // A failed claim goes to the result dialog with the error; shouldFinish is not
                // set.
                claimStatus.setValue(new Pair<>("failed", error));
            }
        });
    }
}
