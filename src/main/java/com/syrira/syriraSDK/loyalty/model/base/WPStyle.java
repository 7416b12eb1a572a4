package com.syrira.syriraSDK.loyalty.model.base;

import java.util.List;

/**
 * Fill colour and shape of a view, plus the text attributes used by the main menu's text styling.
 * Every key is optional; size stays null when the style sets none.
 */
public class WPStyle {
    private WPColorStyle color;
    private WPShape shape;
    private String font;
    /**
     * Boxed, so a missing size stays null and leaves the view's size alone. The primitive keys
     * read false or 0 when they are missing.
     */
    private Float size;
    private String textColor;
    /**
     * styleText applies only font, size and textColor. These wrappers never read the outline,
     * underline or shadow keys.
     */
    private boolean outlined;
    private String strokeColor;
    private float strokeWidth;
    private boolean underline;
    private boolean shadow;
    private String shadowColor;
    private float shadowRadius;
    private List<Float> shadowOffset;

    public WPColorStyle getColor() {
        return color;
    }

    public WPShape getShape() {
        return shape;
    }

    public String getFont() {
        return font;
    }

    public Float getSize() {
        return size;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isShadow() {
        return shadow;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    /** {dx, dy}. */
    public List<Float> getShadowOffset() {
        return shadowOffset;
    }
}
