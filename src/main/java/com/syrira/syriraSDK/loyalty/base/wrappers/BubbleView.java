/*
 * Draws a two-part bubble centred in the view. onDraw sizes a title box and a subtitle box from
 * each fill paint's text size plus padding, shrinks both boxes together when they are taller than
 * the view, stacks the title box on the subtitle box, and then draws each text centred in its box.
 * The host sets the public paints, corner radii, texts and styles before the view draws. drawBox
 * and drawText reuse a single Path and RectF for both boxes.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The featured offer's speech bubble: a title box rounded at the top over a subtitle box rounded at
 * the bottom, centred, each text drawn with its fill paint over its outline (stroke) paint.
 */
public class BubbleView extends View {
    /**
     * Eight radii, an x/y pair per corner in the order Path.addRoundRect reads them: top-left,
     * top-right, bottom-right, bottom-left. An array of zeros gives square corners.
     */
    public float[] titleCorners = new float[8];
    public float[] subtitleCorners = new float[8];
    public final Paint titleBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subtitleBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subtitleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String title;
    public String subtitle;
    public final TextStyle titleStyle;
    public final TextStyle subtitleStyle;

    private final float padding;
    private final Path path = new Path();
    private final RectF box = new RectF();

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleStyle = new TextStyle(context);
        subtitleStyle = new TextStyle(context);
        // Padding is 6dp in pixels; at a density of 2 it is 12px.
        padding = 6 * context.getResources().getDisplayMetrics().density;
        // With centre alignment, the x passed to drawText is the middle of the text, so drawText
        // can pass getWidth()/2 for both lines.
        for (Paint paint : new Paint[]{titlePaint, titleStrokePaint, subtitlePaint, subtitleStrokePaint}) {
            paint.setTextAlign(Paint.Align.CENTER);
        }
        titleStrokePaint.setStyle(Paint.Style.STROKE);
        subtitleStrokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float titleHeight = titlePaint.getTextSize() + 2 * padding;
        float subtitleHeight = subtitlePaint.getTextSize() + 2 * padding;
        // Only shrinks, never enlarges. With text sizes 40 and 30 and padding 12, the heights are
        // 64 and 54 (118 in total); in a 100px view the scale is about 0.847, so the boxes become
        // about 54 and 46. The text sizes themselves are not scaled.
        float scale = Math.min(1f, getHeight() / (titleHeight + subtitleHeight));
        titleHeight *= scale;
        subtitleHeight *= scale;
        // The wider text plus two paddings on each side, capped at the view's width.
        float width = Math.min(getWidth(), Math.max(width(title, titlePaint), width(subtitle, subtitlePaint)) + 4 * padding);
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - titleHeight - subtitleHeight) / 2;
        drawBox(canvas, left, top, width, titleHeight, titleCorners, titleBackgroundPaint);
        drawBox(canvas, left, top + titleHeight, width, subtitleHeight, subtitleCorners, subtitleBackgroundPaint);
        drawText(canvas, title, top + titleHeight / 2, titlePaint, titleStrokePaint, titleStyle);
        drawText(canvas, subtitle, top + titleHeight + subtitleHeight / 2, subtitlePaint, subtitleStrokePaint, subtitleStyle);
    }

    private static float width(String text, Paint paint) {
        return text == null ? 0 : paint.measureText(text);
    }

    private void drawBox(Canvas canvas, float left, float top, float width, float height, float[] corners, Paint paint) {
        box.set(left, top, left + width, top + height);
        path.reset();
        path.addRoundRect(box, corners, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    private void drawText(Canvas canvas, String text, float centerY, Paint fill, Paint stroke, TextStyle style) {
        if (text == null) return;
        // Ascent is negative and descent positive, so subtracting their mean puts the glyphs'
        // middle on centerY. With ascent -30 and descent 8, the baseline is centerY + 11.
        float baseline = centerY - (fill.descent() + fill.ascent()) / 2;
        // The outline is drawn first so that the fill covers its inner half.
        if (style.outlined) {
            stroke.setColor(style.strokeColor);
            canvas.drawText(text, getWidth() / 2f, baseline, stroke);
        }
        fill.setColor(style.textColor);
        canvas.drawText(text, getWidth() / 2f, baseline, fill);
    }
}
