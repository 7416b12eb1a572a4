package com.syrira.syriraSDK.loyalty.base.wrappers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.syrira.syriraSDK.loyalty.model.base.WPColorStyle;

import java.util.List;

/**
 * The card to pick before scratching. Its host draws the card face and the tinted scratch area
 * into cardBitmap (made at the view's size) with the paints and overlay colours here; a tap on the
 * enabled card turns it once and then tells the animation listener.
 */
public class ScratchImageCard extends View {
    public List<Bitmap> images;
    public Canvas cardCanvas;
    public Bitmap cardBitmap;
    public float cardWidth, cardHeight, overlayWidth, margin;
    public WPColorStyle overlayStyle;
    public Shader overlayShader;
    public int[] overlayColors;
    public float[] overlayPositions;
    /** The overlay tint (multiplied into the scratch image), the rounded mask, the image clipped to it. */
    public final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScratchAnimationListener animationListener;

    public ScratchImageCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = 20 * getResources().getDisplayMetrics().density;
        cornerPaint.setColor(Color.WHITE);
        // SRC_IN keeps the image only where the mask was drawn; MULTIPLY darkens the image by the
        // tint, so white leaves it unchanged.
        iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        setClickable(true);
    }

    public void setAnimationListener(ScratchAnimationListener listener) {
        animationListener = listener;
    }

    /** The overlay's colours, spread evenly for a gradient. */
    public void setOverLay(WPColorStyle style) {
        overlayStyle = style;
        List<String> colors = style.getColors();
        overlayColors = new int[colors.size()];
        overlayPositions = new float[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            overlayColors[i] = Color.parseColor(colors.get(i));
            // Evenly spread stops: 3 colours give 0, 0.5, 1; a single colour sits at 0.
            overlayPositions[i] = colors.size() > 1 ? i / (float) (colors.size() - 1) : 0f;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap cannot make a zero-sized bitmap, so this waits for a real layout.
        if (w == 0 || h == 0) return;
        cardWidth = w;
        cardHeight = h;
        overlayWidth = w - margin;
        // A new, empty bitmap on every size change, so the host must draw the card into it again;
        // cardCanvas is not made here.
        cardBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing shows until the view has a size.
        if (cardBitmap != null) canvas.drawBitmap(cardBitmap, 0f, 0f, null);
    }

    /** The card is picked once: it turns around and stays disabled. */
    @Override
    public boolean performClick() {
        // Click listeners run first; the turn does not change the returned result.
        boolean handled = super.performClick();
        if (isEnabled()) {
            // Disabled before turning, so later taps start no second turn and the card stays
            // picked.
            setEnabled(false);
            // A full 0 to 360 degree turn in 600 ms ends facing the front again.
            ObjectAnimator turn = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0f, 360f);
            turn.setDuration(600);
            turn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animationListener != null) animationListener.onAnimationFinished();
                }
            });
            turn.start();
        }
        return handled;
    }
}
