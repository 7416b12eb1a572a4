package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.syrira.syriraSDK.loyalty.model.base.WPStyle;

/**
 * A text view whose text shrinks to fit it, styled by the server; both setters chain.
 */
public class WPResizedText extends AppCompatTextView {

    public WPResizedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Auto-size is set here so the text shrinks even when no style gives a size.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    public WPResizedText withText(String text) {
        setText(text);
        return this;
    }

    /** Font and colour of the style; its size becomes the largest the text may take. */
    public WPResizedText applyStyle(WPStyle style) {
        WPTextView.styleText(this, style);
        if (style != null && style.getSize() != null) {
            // The text ranges from 8 sp up to the style's size in 1 sp steps. The top is held at 9
            // or more so it stays above the minimum, e.g. a size of 6 gives 8 to 9 sp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8,
                    Math.max(9, style.getSize().intValue()), 1, TypedValue.COMPLEX_UNIT_SP);
        }
        return this;
    }
}
