package com.syrira.syriraSDK.loyalty.ui.adapter.decor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * The card of an offer tile; its corner radius comes from the theme.
 */
public class CustomCardView extends CardView {

    /**
     * Only the XML-inflation constructor is declared, so this view is built from layouts.
     */
    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
