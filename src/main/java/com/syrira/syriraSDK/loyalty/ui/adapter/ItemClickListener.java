/*
 * Callback that receives a tapped list position together with the model shown at that position.
 */
package com.syrira.syriraSDK.loyalty.ui.adapter;

public interface ItemClickListener<T> {
    void onClick(int pos, T model);
}
