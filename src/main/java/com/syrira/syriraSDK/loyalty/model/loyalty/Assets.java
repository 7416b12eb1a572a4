package com.syrira.syriraSDK.loyalty.model.loyalty;

/**
 * The views of an offer, reward group, group, step or reward.
 */
public class Assets {
    /**
     * Any of these views stays null when it is never set.
     */
    private InfoView infoView;
    private FeaturedView featuredView;
    private DetailView detailView;

    public InfoView getInfoView() {
        return infoView;
    }

    public FeaturedView getFeaturedView() {
        return featuredView;
    }

    public DetailView getDetailView() {
        return detailView;
    }
}
