/*
 * A chip drawn as a FrameLayout whose only child is a full-size WPImageView for the background.
 * dispatchDraw draws that child first, then draws the icon, the text and the notification badge
 * over it. The host fills the public fields (text, its width textWidth, iconBitmap, reversed,
 * textStyle) and calls the setters. Clicks reach a ChipClickListener together with the stored
 * button id.
 */
package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A spend-points chip: its background images, then the icon at one end and the outlined text beside
 * it, and the notification badge at the top corner. reversed puts the icon at the other end; RTL
 * mirrors the whole chip.
 */
public class WPChip extends FrameLayout {

    /** A tap on the chip, with the id it was given. */
    public interface ChipClickListener {
        void onClick(View view, String buttonId);
    }

    public final WPImageView chipBackground;
    public final TextStyle textStyle;
    public final float defaultTextSize;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String text;
    public float textWidth;
    public Bitmap iconBitmap;
    public boolean reversed;

    private Bitmap notificationBitmap;
    private boolean rtl;
    private String buttonId;
    private final float padding;
    private final RectF rect = new RectF();

    public WPChip(Context context) {
        super(context);
        setWillNotDraw(false);
        chipBackground = new WPImageView(context, null);
        // The background child is added here, so it is drawn by super.dispatchDraw, under
        // everything else.
        addView(chipBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textStyle = new TextStyle(context);
        // 14sp in pixels, held for the host to use.
        defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        padding = 6 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRTL(boolean rtl) {
        this.rtl = rtl;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public void setOnClickListener(ChipClickListener listener) {
        // The lambda reads buttonId at click time, so setButtonId may be called before or after
        // this.
        super.setOnClickListener(view -> listener.onClick(view, buttonId));
    }

    public void setNotificationBitmap(Bitmap bitmap) {
        notificationBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float width = getWidth(), height = getHeight();
        // The icon is a square as tall as the chip minus top and bottom padding; a height of 48
        // with 12px padding gives 24.
        float icon = height - 2 * padding;
        // The icon goes on the right when exactly one of reversed and rtl is true. A reversed chip
        // in RTL puts the icon back on the left.
        boolean iconRight = reversed != rtl;
        float textLeft = padding, textRight = width - padding;
        if (iconBitmap != null) {
            float left = iconRight ? width - padding - icon : padding;
            rect.set(left, padding, left + icon, padding + icon);
            canvas.drawBitmap(iconBitmap, null, rect, null);
            // The text's room shrinks to the side away from the icon, leaving one padding between
            // them.
            if (iconRight) textRight = left - padding;
            else textLeft = left + icon + padding;
        }
        // When the icon leaves no room, the text is not drawn.
        if (text != null && textRight > textLeft) {
            // Text wider than its room is drawn narrower, about its centre.
            float room = textRight - textLeft, center = (textLeft + textRight) / 2;
            float baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.save();
            // Squeezes only horizontally. For example, textWidth 120 in a room of 90 scales x by
            // 0.75 about the centre, leaving the height unchanged.
            if (textWidth > room) canvas.scale(room / textWidth, 1, center, baseline);
            if (textStyle.outlined) {
                strokePaint.setColor(textStyle.strokeColor);
                canvas.drawText(text, center, baseline, strokePaint);
            }
            textPaint.setColor(textStyle.textColor);
            canvas.drawText(text, center, baseline, textPaint);
            canvas.restore();
        }
        if (notificationBitmap != null) {
            // The badge is a square of one third of the chip's height, at the top right corner, or
            // at the top left in RTL.
            float badge = height / 3;
            float left = rtl ? 0 : width - badge;
            rect.set(left, 0, left + badge, badge);
            canvas.drawBitmap(notificationBitmap, null, rect, null);
        }
    }
}
