package com.syrira.syriraSDK.loyalty.model.scratch;

import java.util.List;

/**
 * A scratch card and its icon grid.
 */
public class Scratch {
    private String status;
    /**
     * One entry per distinct icon; its count says how often it repeats in the grid.
     */
    private List<GridIcon> gridIcons;

    /** "pending", "win" or "lose". */
    public String getStatus() {
        return status;
    }

    public List<GridIcon> getGridIcons() {
        return gridIcons;
    }
}
