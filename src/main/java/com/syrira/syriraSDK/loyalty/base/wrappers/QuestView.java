/*
 * Draws a quest's steps as evenly spaced circles on a horizontal line, each with its icon, an
 * optional check badge, the pin on the current step and a title below it. The host sets
 * stepsAmount, type, questId and rtl directly, and supplies the bitmaps and per-step lists through
 * setters, each of which asks for a redraw. A list shorter than stepsAmount leaves the later steps
 * without that item. A click anywhere on the view reports stepsAmount, questId, the current step
 * and type to the QuestCallback, if one is set.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A quest's steps in a row on a line: each step's icon with its title under it, a golden check on
 * a done step, the notification check on one that needs attention, and the pin over the current
 * step (right to left when rtl). A tap on it is its button.
 */
public class QuestView extends View {
    public String type;
    public boolean rtl;
    public int stepsAmount;
    public String questId;

    private QuestCallback callback;
    private Bitmap pinIcon;
    private Bitmap notificationCheck;
    private Bitmap goldenCheck;
    private List<Bitmap> icons = new ArrayList<>();
    private List<Boolean> completion = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * A value outside 0 to stepsAmount - 1 shows no pin on any step.
     */
    private int currentStep;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public QuestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3 * density);
        circlePaint.setColor(Color.WHITE);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(11 * density);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The lambda reads the fields at click time, so values set after construction are the ones
        // reported.
        setOnClickListener(v -> {
            if (callback != null) callback.onButtonClicked(stepsAmount, questId, currentStep, type);
        });
    }

    public void setQuestCallback(QuestCallback callback) {
        this.callback = callback;
    }

    public void setPinIcon(Bitmap bitmap) {
        pinIcon = bitmap;
        invalidate();
    }

    public void setNotificationCheck(Bitmap bitmap) {
        notificationCheck = bitmap;
        invalidate();
    }

    public void setGoldenCheck(Bitmap bitmap) {
        goldenCheck = bitmap;
        invalidate();
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show on the next redraw.
     */
    public void setTacticsIcons(List<Bitmap> icons) {
        this.icons = icons;
        invalidate();
    }

    /** Per step: true done, false needs attention, null neither. */
    public void setStepsCompletion(List<Boolean> completion, List<String> titles, int currentStep) {
        this.completion = completion;
        this.titles = titles;
        this.currentStep = currentStep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero or negative steps draw nothing; this also keeps the slot width from dividing by
        // zero.
        if (stepsAmount <= 0) return;
        // Example: width 500 with 5 steps gives 100px slots. With height 120, the radius is
        // min(100, 60) / 2.5 = 24 and centerY is 48.
        float slot = getWidth() / (float) stepsAmount;
        float radius = Math.min(slot, getHeight() / 2f) / 2.5f;
        float centerY = getHeight() / 2.5f;
        // The line runs from the first slot's centre to the last slot's centre.
        canvas.drawLine(slot / 2, centerY, getWidth() - slot / 2, centerY, linePaint);
        for (int i = 0; i < stepsAmount; i++) {
            // rtl mirrors the slots: with 5 steps, step 0 goes to slot 4, whose centre is at 450
            // when the width is 500.
            float centerX = slot * (rtl ? stepsAmount - 1 - i : i) + slot / 2;
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            draw(canvas, i < icons.size() ? icons.get(i) : null, centerX, centerY, radius * 0.8f);
            Boolean done = i < completion.size() ? completion.get(i) : null;
            // The badge sits at the circle's lower right, with a side of 0.8 times the radius.
            if (done != null) draw(canvas, done ? goldenCheck : notificationCheck, centerX + radius * 0.8f, centerY + radius * 0.8f, radius * 0.4f);
            // The pin is drawn above the circle, centred 1.5 radii over the step's centre.
            if (i == currentStep) draw(canvas, pinIcon, centerX, centerY - radius * 1.5f, radius * 0.5f);
            if (i < titles.size() && titles.get(i) != null) {
                // The title's baseline is 1.5 text sizes below the bottom of the circle.
                canvas.drawText(titles.get(i), centerX, centerY + radius + titlePaint.getTextSize() * 1.5f, titlePaint);
            }
        }
    }

    /**
     * Scales the bitmap into a square of side 2 * half around the given centre; a null bitmap is
     * skipped.
     */
    private void draw(Canvas canvas, Bitmap bitmap, float centerX, float centerY, float half) {
        if (bitmap == null) return;
        rect.set(centerX - half, centerY - half, centerX + half, centerY + half);
        canvas.drawBitmap(bitmap, null, rect, null);
    }
}
