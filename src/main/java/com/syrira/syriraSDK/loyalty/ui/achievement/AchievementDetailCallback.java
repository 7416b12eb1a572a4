/*
 * Fills the achievement view model's title and background style from a detail-view query response,
 * and clears both when the request fails or the response cannot be read. The parsed JSON is also
 * kept on the view model as detailJson. Both outcomes write to title and backgroundStyle, so the
 * view model's page-data mediator counts these two sources as loaded either way.
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailView;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

final class AchievementDetailCallback implements ApiCallback {

    final AchievementViewModel viewModel;

    AchievementDetailCallback(AchievementViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onError(ApiError error) {
        // Null is still a value here: setValue dispatches it, so the page-data mediator counts
        // this source as reported even on failure.
        this.viewModel.title.setValue(null);

        this.viewModel.backgroundStyle.setValue(null);

    }

    @Override
    public final void onSuccess(Object data, ApiError error) {
        try {
            // The response text is read from the body of the second argument. The parsed object is
            // stored before mapping, so it stays set even when mapping then fails.
            this.viewModel.detailJson = new JSONObject(error.body);
            DetailViewQueryModel model = JsonMapper.fromJson(DetailViewQueryModel.class, this.viewModel.detailJson);
            // Any missing link in the assets-to-detail-view chain is treated like an empty
            // response and clears both fields.
            if (model != null && model.getAssets() != null && model.getAssets().getDetailView() != null) {
                DetailView detailView = model.getAssets().getDetailView();
                this.viewModel.title.setValue(detailView.getTitle());
                if (detailView.getBackground() != null && detailView.getBackground().getGradient() != null) {
                    this.viewModel.backgroundStyle.setValue(detailView.getBackground().getGradient().getStyle());
                } else {
                    this.viewModel.backgroundStyle.setValue(null);
                }

            } else {
                this.viewModel.title.setValue(null);
                this.viewModel.backgroundStyle.setValue(null);
            }
        } catch (MappingException e) {
            e.printStackTrace();
            onError(error);
        } catch (JSONException e) {
            e.printStackTrace();
            onError(error);
        }

    }
}
