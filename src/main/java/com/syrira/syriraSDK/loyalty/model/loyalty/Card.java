package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * The loyalty card's layout: its sections in display order.
 */
public class Card {
    /**
     * List order is display order, so the order of the array must be kept.
     */
    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }
}
