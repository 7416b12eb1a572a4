/*
 * A ProgressBar that adds no behaviour of its own; its one constructor is the one used for XML
 * inflation.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loyalty screens' loading spinner.
 */
public class WPProgress extends ProgressBar {

    public WPProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
