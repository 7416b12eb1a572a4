/*
 * Holds the objectives screen's state as observable fields and drives two requests through the API
 * client. refresh raises loading, maps the response body into an Offer and lowers loading whether
 * or not the mapping worked. claim raises claiming; once the server answers, it lowers claiming
 * and publishes a status with the response in result. The fields are package-visible so the screen
 * in this package can observe them directly.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.livedata.ObservableValue;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.network.api.ApiClient;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an objectives offer with its groups and steps, and claims a completed step; the claim's
 * outcome is published as a (status, response) pair for the result dialog.
 */
public class ObjectivesViewModel extends ViewModel {
    final ApiClient apiClient;
    final MutableLiveData<Offer> objectives = new MutableLiveData<>();
    final ObservableValue<Boolean> loading = new ObservableValue<>();
    final MutableLiveData<Boolean> claiming = new MutableLiveData<>();
    final MutableLiveData<Integer> selectedStep = new MutableLiveData<>();
    final ObservableValue<Pair<String, ApiError>> result = new ObservableValue<>();

    public ObjectivesViewModel(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    void refresh(String offerId) {
        loading.setValue(true);
        apiClient.fetchObjectives(offerId, new ApiCallback() {
            @Override
            public void onSuccess(Object model, ApiError response) {
                try {
                    // A body that is not valid JSON, or that does not map, leaves the last offer
                    // in place; the error is only printed.
                    objectives.setValue(JsonMapper.fromJson(Offer.class, new JSONObject(response.body)));
                } catch (MappingException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so loading ends even when the mapping throws.
                    loading.setValue(false);
                }
            }

            @Override
            public void onError(ApiError error) {
                loading.setValue(false);
            }
        });
    }

    /** The server answers "completed_points" or "completed_reward"; an error gives "failed". */
    void claim(String stepId) {
        claiming.setValue(true);
        apiClient.claimStep(stepId, new ApiCallback() {
            @Override
            public void onSuccess(Object model, ApiError response) {
                // claiming is already false by the time result is published.
                claiming.setValue(false);
                String status;
                try {
                    // A missing status key and a body that is not JSON both count as a points
                    // claim.
                    status = new JSONObject(response.body).optString("status", "completed_points");
                } catch (JSONException e) {
                    status = "completed_points";
                }
                result.setValue(new Pair<>(status, response));
            }

            @Override
            public void onError(ApiError error) {
                claiming.setValue(false);
                // The request's own ApiError travels with "failed", so its code and body reach
                // whoever observes result.
                result.setValue(new Pair<>("failed", error));
            }
        });
    }
}
