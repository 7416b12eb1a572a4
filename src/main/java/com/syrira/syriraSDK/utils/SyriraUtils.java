package com.syrira.syriraSDK.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.syrira.syriraSDK.loyalty.base.LocalizedStrings;

import java.util.Collection;
import java.util.Locale;

/**
 * Small helpers shared by the loyalty screens.
 */
public final class SyriraUtils {
    private SyriraUtils() {
    }

    public static boolean notNullOrEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // E.g. 16 dp at density 2.0 is 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Fades the view in, unless it is fully shown already. */
    public static void showAnimation(View view) {
        if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1f) return;
        // A hidden view starts from transparent. A visible, half-faded one fades from its current
        // alpha.
        if (view.getVisibility() != View.VISIBLE) view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(200L);
    }

    /** Fades the view out, then makes it invisible. */
    public static void hideAnimation(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // INVISIBLE, so the view keeps its space in the layout.
        view.animate().alpha(0f).setDuration(200L).withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }

    public static float textViewSizeCalculator(String text, Paint paint) {
        return text == null ? 0f : paint.measureText(text);
    }

    /**
     * The time from now to the end, e.g. "2 days 03:04:05" or "00:59:59"; "active" once the end
     * has passed.
     */
    public static String calculateRemainingDays(long endMs, long nowMs, LocalizedStrings translator) {
        // Integer division: 999 ms left is 0 s, which is already "active".
        long seconds = (endMs - nowMs) / 1000;
        if (seconds <= 0) return "active";
        long days = seconds / 86400;
        // E.g. 183,845,000 ms is 183,845 s: 2 days and 11,045 s, so "2 days 03:04:05".
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days == 0 ? time : days + " " + translator.getString(days == 1 ? "day" : "days") + " " + time;
    }
}
