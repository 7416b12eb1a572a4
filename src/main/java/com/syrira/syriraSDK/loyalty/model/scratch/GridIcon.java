package com.syrira.syriraSDK.loyalty.model.scratch;

/**
 * An icon of the scratch grid, the number of times it appears, and whether it is the winning one.
 */
public class GridIcon {
    private String url;
    private int count;
    private boolean win;

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    /**
     * A boolean getter named getWin, not isWin; refer to it by this name.
     */
    public boolean getWin() {
        return win;
    }
}
