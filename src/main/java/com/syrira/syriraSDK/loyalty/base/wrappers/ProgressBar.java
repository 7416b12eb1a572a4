/*
 * Draws a rounded bar: a full-width track, then a fill whose width is progress divided by max of
 * the view's width. setProgress stores both values and asks for a redraw.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A step's progress towards its target as a flat bar: a grey track filled in green up to the
 * progress.
 */
public class ProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int max;

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        fillPaint.setColor(Color.parseColor("#4CAF50"));
    }

    public void setProgress(int progress, int max) {
        this.progress = progress;
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives both ends a semicircular shape.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        // With max or progress at zero or below, only the track is drawn. Progress above max fills
        // the whole width. For example, 3 of 4 on a 200px bar fills 150px.
        if (max > 0 && progress > 0) {
            float filled = getWidth() * Math.min(progress, max) / (float) max;
            canvas.drawRoundRect(0, 0, filled, getHeight(), radius, radius, fillPaint);
        }
    }
}
