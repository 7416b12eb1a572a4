package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * The answer of GET query/items: one item per requested id, in order.
 */
public class ItemsQueryModel {
    /**
     * Answers are matched to requests by index, so the order must be kept.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
