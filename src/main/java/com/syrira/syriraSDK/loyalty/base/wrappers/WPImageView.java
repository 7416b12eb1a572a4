/*
 * Turns server style data into backgrounds: a solid or gradient GradientDrawable built from hex
 * colours, or a LayerDrawable of bitmaps. The pixel corner radius is stored, so setRoundCorners
 * affects the current colour fill and every later applyColor, whichever is called first. The
 * static gradient helper is shared with WPTextResizedButton.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syrira.syriraSDK.loyalty.model.base.WPColorStyle;
import com.syrira.syriraSDK.loyalty.model.base.WPShape;
import com.syrira.syriraSDK.loyalty.model.base.WPStyle;

import java.util.List;

/**
 * An image view whose background comes from the server's colours or images.
 */
public class WPImageView extends AppCompatImageView {
    /**
     * Stays 0 until setRoundCorners runs; glow and bitmap backgrounds never use it.
     */
    private float cornerRadius;

    public WPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the background with a solid, linear (top to bottom) or radial colour. */
    public WPImageView applyColor(WPColorStyle color) {
        // A null or empty colour list leaves the background unchanged; with several colours, any
        // type other than exactly "radial" gives a linear fill.
        if (color != null && color.getColors() != null && !color.getColors().isEmpty()) {
            GradientDrawable fill = gradient(color.getColors(), "radial".equals(color.getType()));
            fill.setCornerRadius(cornerRadius);
            setBackground(fill);
        }
        return this;
    }

    /** The bitmaps as background layers, the first at the bottom. */
    public void setBackgroundImage(List<Bitmap> bitmaps) {
        Drawable[] layers = new Drawable[bitmaps.size()];
        for (int i = 0; i < layers.length; i++) layers[i] = new BitmapDrawable(getResources(), bitmaps.get(i));
        setBackground(new LayerDrawable(layers));
    }

    /** Rounds the corners (dp) of a colour background, now and for later fills. */
    public void setRoundCorners(WPShape shape) {
        if (shape != null) {
            // Converts dp to pixels, e.g. 12 dp at density 2.75 gives 33 px; a bitmap background
            // is not a GradientDrawable, so it stays square.
            cornerRadius = shape.getCornerRadius() * getResources().getDisplayMetrics().density;
            if (getBackground() instanceof GradientDrawable) ((GradientDrawable) getBackground()).setCornerRadius(cornerRadius);
        }
    }

    /** A radial glow of the style's colours from the centre (layout 2 screens). */
    public void setGlowBackground(WPStyle style) {
        if (style != null && style.getColor() != null && style.getColor().getColors() != null
                && !style.getColor().getColors().isEmpty()) {
            setBackground(gradient(style.getColor().getColors(), true));
        }
    }

    static GradientDrawable gradient(List<String> colors, boolean radial) {
        GradientDrawable drawable = new GradientDrawable();
        // One colour gives a solid fill and the radial flag is ignored; Color.parseColor throws
        // IllegalArgumentException on a string it cannot read.
        if (colors.size() == 1) {
            drawable.setColor(Color.parseColor(colors.get(0)));
            return drawable;
        }
        int[] values = new int[colors.size()];
        for (int i = 0; i < values.length; i++) values[i] = Color.parseColor(colors.get(i));
        // With no orientation set, GradientDrawable runs the colours top to bottom in list order.
        drawable.setColors(values);
        if (radial) {
            drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            drawable.setGradientCenter(0.5f, 0.5f);
            // The radius is half the larger screen side in pixels, taken from system metrics
            // rather than the view; e.g. a 1080 x 2340 screen gives 1170.
            drawable.setGradientRadius(Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                    Resources.getSystem().getDisplayMetrics().heightPixels) / 2f);
        }
        return drawable;
    }
}
