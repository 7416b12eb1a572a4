package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * One reward group of a query/items answer, with its rewards.
 */
public class Item {
    /**
     * Its position in ItemsQueryModel matches the position of its requested id.
     */
    private List<Reward> rewards;

    public List<Reward> getRewards() {
        return rewards;
    }
}
