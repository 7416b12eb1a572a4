/*
 * Holds the point-balances part of the loyalty answer.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

public class Balances {
    private Points points;

    public Points getPoints() {
        return points;
    }
}
