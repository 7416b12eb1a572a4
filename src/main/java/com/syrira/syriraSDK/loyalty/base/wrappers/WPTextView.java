package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrira.syriraSDK.loyalty.model.base.WPStyle;

/**
 * A text view that takes the server's texts and styles; both setters chain.
 */
public class WPTextView extends AppCompatTextView {

    public WPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPTextView applyText(String text) {
        setText(text);
        return this;
    }

    public WPTextView applyStyle(WPStyle style) {
        styleText(this, style);
        return this;
    }

    /** Applies a style's font, size (sp) and text colour; what the style leaves out stays. */
    static void styleText(TextView view, WPStyle style) {
        // A null style changes nothing.
        if (style == null) return;
        if (style.getFont() != null) view.setTypeface(Typeface.create(style.getFont(), Typeface.NORMAL));
        // Size is in sp, so it scales with the user's font setting.
        if (style.getSize() != null) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getSize());
        // Color.parseColor throws IllegalArgumentException on an unreadable value, so a bad
        // textColor fails here.
        if (style.getTextColor() != null) view.setTextColor(Color.parseColor(style.getTextColor()));
    }
}
