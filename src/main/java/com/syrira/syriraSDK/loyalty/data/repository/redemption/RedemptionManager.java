/*
 * Sends a redemption start through ApiClient and maps the answer to a LoyTransaction. When that
 * redemption is not yet "complete", the manager stores itself in
 * Syrira.getInstance().redemptionManager so the pending redemption can be finished through
 * complete. complete reports to the listener given at construction, not to the one passed to
 * redeem, and close clears the registration only if this instance still holds it. Parse failures
 * and answers missing the expected parts are reported as an ApiError with code 0 and the raw body.
 */
package com.syrira.syriraSDK.loyalty.data.repository.redemption;

import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.RedemptionCompleteFlowListener;
import com.syrira.syriraSDK.api.RedemptionStartFlowListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.api.ApiClient;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts redemptions and, while one is pending, stays registered with Syrira so that the host's
 * Syrira.redemptionIsCompleted completes it on the server.
 */
public class RedemptionManager {
    private final RedemptionCompleteResultListener completeListener;
    private final ApiClient apiClient;

    public RedemptionManager(RedemptionCompleteResultListener completeListener, ApiClient apiClient) {
        this.completeListener = completeListener;
        this.apiClient = apiClient;
    }

    public void redeem(String rewardId, String amount, RedemptionStartResultListener listener) {
        apiClient.startRedemption(rewardId, amount, new RedemptionStartFlowListener() {
            @Override
            public void onSuccess(String body) {
                LoyTransaction tx;
                try {
                    tx = JsonMapper.fromJson(LoyTransaction.class, new JSONObject(body));
                } catch (MappingException | JSONException e) {
                    tx = null;
                }
                // Unreadable JSON and a transaction with no redeem or redemption part are treated
                // alike.
                if (tx == null || tx.getRedeem() == null || tx.getRedeem().getRedemption() == null) {
                    listener.failure(new ApiError(0, body));
                    return;
                }
                // A points reward completes at once; any other waits for the host's answer.
                if (!"complete".equals(tx.getRedeem().getRedemption().getStatus())) {
                    // A later pending redemption replaces this registration, since the field holds
                    // a single manager.
                    Syrira.getInstance().redemptionManager = RedemptionManager.this;
                }
                // Registration happens before this call, so code run by the listener already finds
                // this manager in Syrira.
                listener.success(tx);
            }

            @Override
            public void onError(String errJson) {
                listener.failure(new ApiError(codeOf(errJson), errJson));
            }
        });
    }

    /** Sends the host's result for the pending redemption to the server. */
    public void complete(boolean successful, String redemptionId) {
        apiClient.completeRedemption(redemptionId, successful, new RedemptionCompleteFlowListener() {
            @Override
            public void onSuccess(String body) {
                JSONObject result;
                try {
                    result = new JSONObject(body);
                } catch (JSONException e) {
                    result = null;
                }
                // The game could not grant the item: the server marks the redemption "failed".
                JSONObject redemption = result == null ? null : result.optJSONObject("redemption");
                // optString gives "" for a missing status, so a missing status counts as failure,
                // just like an unreadable body.
                if (redemption == null || !"complete".equals(redemption.optString("status"))) {
                    completeListener.failure(new ApiError(0, body));
                    return;
                }
                completeListener.success(result);
            }

            @Override
            public void onError(String errJson) {
                completeListener.failure(new ApiError(codeOf(errJson), errJson));
            }
        });
    }

    public void close() {
        Syrira syrira = Syrira.getInstance();
        // The identity check keeps an older manager from clearing a newer one's registration.
        if (syrira.redemptionManager == this) {
            syrira.redemptionManager = null;
        }
    }

    /** The error JSON's "code" when it is a number, else 0. */
    static int codeOf(String errJson) {
        try {
            // e.g. {"code":"409"} gives 409; a missing code, a non-numeric code or unreadable JSON
            // gives 0.
            return Integer.parseInt(new JSONObject(errJson).getString("code"));
        } catch (JSONException | NumberFormatException e) {
            return 0;
        }
    }
}
