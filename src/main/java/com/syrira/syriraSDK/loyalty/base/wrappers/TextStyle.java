/*
 * Holds a text style resolved for drawing. applyStyle copies whatever a WPStyle sets, converting
 * its size from sp to pixels and parsing its colour strings. applyDefaultSize fills in the size
 * only when no style has set one. Before any style is applied, the text is white with a black
 * stroke in the default typeface.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.syrira.syriraSDK.loyalty.model.base.WPStyle;

import java.util.List;

/**
 * A server text style for the views that draw their text themselves (BubbleView, WPChip): sizes in
 * pixels, except strokeWidth, which stays in dp.
 */
public class TextStyle {
    private final DisplayMetrics metrics;
    /**
     * Records that a style gave a size, so applyDefaultSize does not overwrite it, whether it is
     * called before or after applyStyle.
     */
    private boolean sized;

    public Typeface typeface = Typeface.DEFAULT;
    public float textSize;
    public int textColor = Color.WHITE;
    public int strokeColor = Color.BLACK;
    public float strokeWidth;
    public boolean hasShadow;
    public boolean outlined;
    public boolean underline;
    public float shadowRadius;
    public float[] shadowOffset = {0f, 0f};
    public int shadowColor = Color.BLACK;

    public TextStyle(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** Takes what the style sets; a size in sp. */
    public void applyStyle(WPStyle style) {
        if (style == null) return;
        if (style.getFont() != null) typeface = Typeface.create(style.getFont(), Typeface.NORMAL);
        if (style.getSize() != null) {
            // Converts sp to pixels: with a density of 2 and a font scale of 1, 14sp becomes 28px.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getSize(), metrics);
            sized = true;
        }
        if (style.getTextColor() != null) textColor = Color.parseColor(style.getTextColor());
        if (style.getStrokeColor() != null) strokeColor = Color.parseColor(style.getStrokeColor());
        if (style.getShadowColor() != null) shadowColor = Color.parseColor(style.getShadowColor());
        // These fields are overwritten on every call, while the nullable fields above keep their
        // earlier values when the style leaves them out.
        outlined = style.isOutlined();
        strokeWidth = style.getStrokeWidth();
        underline = style.isUnderline();
        hasShadow = style.isShadow();
        shadowRadius = style.getShadowRadius();
        List<Float> offset = style.getShadowOffset();
        // An offset with fewer than two values leaves the previous offset in place.
        if (offset != null && offset.size() >= 2) shadowOffset = new float[]{offset.get(0), offset.get(1)};
    }

    /** The size (sp) to use when the style set none. */
    public void applyDefaultSize(float size) {
        if (!sized) textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics);
    }
}
