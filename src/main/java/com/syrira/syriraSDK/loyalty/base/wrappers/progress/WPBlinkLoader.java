/*
 * Draws three equal dots across the view. Once startBlinking runs, it moves the highlight to the
 * next dot every 300 ms on the view's message queue until the view is detached; the colours are
 * read on each draw.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots in a row, lit one after the other in the blinking colour while the others keep the
 * neutral colour; it stands in for a button while its request runs.
 */
public class WPBlinkLoader extends View {
    private static final int DOTS = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int blinkingColor = Color.WHITE;
    private int neutralColor = Color.GRAY;
    /**
     * -1 lights no dot, so nothing is highlighted before startBlinking; the runnable then cycles
     * 0, 1, 2, 0.
     */
    private int lit = -1;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            lit = (lit + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public WPBlinkLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlinkingColor(int color) {
        blinkingColor = color;
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    public void startBlinking() {
        // Removing first keeps a second call from starting a second loop that would step twice as
        // fast.
        removeCallbacks(blink);
        post(blink);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOTS;
        // e.g. 120 x 30 px gives cells of 40, a radius of 7.5 and centres at 20, 60 and 100.
        float radius = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == lit ? blinkingColor : neutralColor);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
