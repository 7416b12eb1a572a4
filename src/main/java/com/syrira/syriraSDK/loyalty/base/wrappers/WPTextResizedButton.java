package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

import com.syrira.syriraSDK.loyalty.model.base.WPColorStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPShape;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;

import java.util.List;

/**
 * A button whose text shrinks to fit it, styled by the server; a disabled one is dimmed.
 */
public class WPTextResizedButton extends AppCompatButton {
    /** Set by the main menu before it shows the button; this version shows it either way. */
    public boolean forceVisible;
    /**
     * Corner radius in pixels, also applied to colour fills set later.
     */
    private float cornerRadius;

    public WPTextResizedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    /**
     * This overload takes a String only, so that calls with a String chain.
     */
    public WPTextResizedButton setText(String text) {
        super.setText(text);
        return this;
    }

    /** Font and colour of the style; its size becomes the largest the text may take. */
    public WPTextResizedButton setStyle(WPStyle style) {
        WPTextView.styleText(this, style);
        if (style != null && style.getSize() != null) {
            // The text ranges from 8 sp to max(9, size) sp. intValue truncates, so a size of 20.7
            // gives 8 to 20 sp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8,
                    Math.max(9, style.getSize().intValue()), 1, TypedValue.COMPLEX_UNIT_SP);
        }
        return this;
    }

    public WPTextResizedButton setColor(WPColorStyle color) {
        // A null or empty colour list leaves the current background in place.
        if (color != null && color.getColors() != null && !color.getColors().isEmpty()) {
            GradientDrawable fill = WPImageView.gradient(color.getColors(), "radial".equals(color.getType()));
            fill.setCornerRadius(cornerRadius);
            setBackground(fill);
        }
        return this;
    }

    /** Rounds the colour fill's corners (dp), now and for later fills. */
    public void setRoundCorners(WPShape shape) {
        // Needs a non-null shape, unlike WPImageView, which ignores null. For example, 8 dp at
        // density 3.0 gives 24 px.
        cornerRadius = shape.getCornerRadius() * getResources().getDisplayMetrics().density;
        if (getBackground() instanceof GradientDrawable) ((GradientDrawable) getBackground()).setCornerRadius(cornerRadius);
    }

    /** The bitmaps as background layers, the first at the bottom. */
    public void setBackgroundImage(List<Bitmap> bitmaps) {
        // Image layers are not rounded, because only a GradientDrawable background takes the
        // radius.
        Drawable[] layers = new Drawable[bitmaps.size()];
        for (int i = 0; i < layers.length; i++) layers[i] = new BitmapDrawable(getResources(), bitmaps.get(i));
        setBackground(new LayerDrawable(layers));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha dims the whole view, background and text together, to half opacity.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
