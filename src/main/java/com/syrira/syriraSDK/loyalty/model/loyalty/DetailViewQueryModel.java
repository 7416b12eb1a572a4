package com.syrira.syriraSDK.loyalty.model.loyalty;

/**
 * The answer of GET query/detailView.
 */
public class DetailViewQueryModel {
    /**
     * Only the assets of the answer are mapped.
     */
    private Assets assets;

    public Assets getAssets() {
        return assets;
    }
}
