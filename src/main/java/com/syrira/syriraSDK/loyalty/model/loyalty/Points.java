/*
 * Holds a total and a current point count, exposed through getters only.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

public class Points {
    private long total;
    private long current;

    public long getTotal() {
        return total;
    }

    public long getCurrent() {
        return current;
    }
}
