package com.syrira.syriraSDK.loyalty.base;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.model.loyalty.DetailViewQueryModel;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the title of a detail view answer (GET query/detailView) as a screen's title.
 */
public final class DetailTitleCallback implements ApiCallback {
    private final LoyaltyBaseActivity screen;

    public DetailTitleCallback(LoyaltyBaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(Object model, ApiError response) {
        try {
            DetailViewQueryModel query = JsonMapper.fromJson(DetailViewQueryModel.class, new JSONObject(response.body));
            if (query.getAssets() != null && query.getAssets().getDetailView() != null && query.getAssets().getDetailView().getTitle() != null) {
                screen.showTitle(query.getAssets().getDetailView().getTitle());
            }
        } catch (MappingException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ApiError error) {
    }
}
