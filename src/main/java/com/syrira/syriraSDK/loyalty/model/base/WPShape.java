/*
 * Holds a corner radius in dp; the wrapper views multiply it by screen density before use.
 */
package com.syrira.syriraSDK.loyalty.model.base;

public class WPShape {
    private float cornerRadius;

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
