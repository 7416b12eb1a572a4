package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The fade over one end of a scrolling row: the colour at its left edge, clear at its right (turned
 * 180 degrees for the other end).
 */
public class ShadowView extends View {

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundColor(String color) {
        int value = Color.parseColor(color);
        // Fades to the same colour at zero alpha so the fade does not darken toward black; #FF3366
        // fades to 0x00FF3366.
        setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{value, value & 0x00FFFFFF}));
    }
}
