/*
 * Receives the result of starting a points redemption and reports it through the view model's
 * redeeming flag and its one-shot result event, tagged "failed" or "completed_points".
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import android.util.Pair;

import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.utils.logging.Logger;

public final class AchievementRedemptionCallback implements RedemptionStartResultListener {

    final AchievementViewModel viewModel;

    public AchievementRedemptionCallback(AchievementViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void failure(ApiError error) {
        Logger.log("Failure : " + error.code);
        this.viewModel.redeeming.setValue(false);
        // The ApiError travels with the event so observers can read its code and body.
        this.viewModel.resultEvent.setValue(new Pair<>("failed", error));
    }

    @Override
    public final void success(Object result) {
        LoyTransaction transaction = (LoyTransaction) result;
        // Only a redemption status of "complete" clears redeeming and emits a result; any other
        // status leaves both untouched.
        if (transaction.getRedeem().getRedemption().getStatus().equals("complete")) {
            this.viewModel.redeeming.setValue(false);
            this.viewModel.resultEvent.setValue(new Pair<>("completed_points", null));
        }

    }
}
