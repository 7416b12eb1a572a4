/*
 * Robolectric tests of the scratch-card screen, run against a local LoyaltyServer. pickAndScratch
 * opens a scratch by id, waits for the card and its images, and taps the card. It then advances
 * the main looper through the turn and the fades, and swipes lines across the ScratchView until
 * the button with id WPTextResizedButton2 appears. The winning test presses that button and checks
 * the loading dots, the claim request, the 250 points, and the result dialog whose dismissal
 * finishes the screen. The losing test checks that the complete request goes out by itself, and
 * that the button then closes the screen after a claim request.
 */
package com.syrira.syriraSDK.loyalty.ui.scratch;

import static com.syrira.syriraSDK.LoyaltyTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.base.wrappers.ScratchImageCard;
import com.syrira.syriraSDK.loyalty.base.wrappers.ScratchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchActivityTest {
    /**
     * Set by each test and stopped in stopServer, which skips a null left by an early failure.
     */
    private LoyaltyServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void aWinningCardIsClaimedWithTheResultDialog() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        ScratchActivity activity = pickAndScratch("scratch-gold");
        assertEquals("You won 250 points!", text(activity, R.id.description_text));
        // The close button stays hidden while a winning card waits to be claimed.
        assertEquals(View.GONE, activity.findViewById(R.id.close_button).getVisibility());

        long points = server.currentPoints();
        activity.findViewById(R.id.WPTextResizedButton2).performClick();
        // This is checked right after the click, before the claim answer arrives, so the dots show
        // while the request is in flight.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dotLoading).getVisibility());
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("result") != null);
        assertTrue(server.requests().contains("POST /v1/scratch/scratch-gold/claim"));
        assertEquals(points + 250, server.currentPoints());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("result")).requireDialog();
        await(dialog::isShowing);
        assertEquals("Your reward has been claimed.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
    }

    @Test
    public void aLosingCardIsCompletedAndItsClaimClosesTheScreen() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        ScratchActivity activity = pickAndScratch("scratch-silver");
        assertEquals("No luck this time", text(activity, R.id.description_text));
        // The complete request is sent without any tap, so this polls until the server has logged
        // it.
        await(() -> server.requests().contains("POST /v1/scratch/scratch-silver/complete"));

        activity.findViewById(R.id.WPTextResizedButton2).performClick();
        await(activity::isFinishing);
        assertTrue(server.requests().contains("POST /v1/scratch/scratch-silver/claim"));
    }

    /** Opens the scratch, picks the card, and scratches line after line until the card decides. */
    private static ScratchActivity pickAndScratch(String scratchId) {
        ScratchActivity activity = Robolectric.buildActivity(ScratchActivity.class,
                ScratchActivity.createIntent(RuntimeEnvironment.getApplication(), scratchId)).setup().get();
        ScratchImageCard card = activity.findViewById(R.id.scratchImageCard);
        // Both checks are needed: the card can be visible before its images field is filled.
        await(() -> card.getVisibility() == View.VISIBLE && card.images != null);
        assertEquals("Tap the card to start", text(activity, R.id.description_text));

        // The card turns, then fades out while the scratch area fades in.
        card.performClick();
        // Looper time advances in two steps, 700 ms and then 600 ms, so tasks posted when the turn
        // ends still fall inside the second span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ScratchView scratchView = activity.findViewById(R.id.scratch_view);
        assertEquals(View.VISIBLE, scratchView.getVisibility());
        // An alpha of exactly 1 with no tolerance means the fade-in has fully finished.
        assertEquals(1f, scratchView.getAlpha(), 0f);
        assertEquals("Scratch the card: three of a kind wins", text(activity, R.id.description_text));

        // Scratching starts once the grid's images are in; half of the grid decides the card.
        int[] line = {0};
        // Each poll of await scratches one more line, and the lambda returns true once the button
        // shows.
        await(() -> {
            // y cycles through the centres of six horizontal bands. For a height of 600 this gives
            // 50, 150, …, 550, then back to 50 on the seventh line.
            float y = scratchView.getHeight() * (line[0]++ % 6 + 0.5f) / 6;
            long time = SystemClock.uptimeMillis();
            scratchView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, y, 0));
            // Ten moves go to width*x/10 - 1. For a width of 400 this gives 39, 79, …, 399, and
            // the -1 keeps the last point below the width.
            for (int x = 1; x <= 10; x++) {
                scratchView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, scratchView.getWidth() * x / 10f - 1, y, 0));
            }
            scratchView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, scratchView.getWidth() - 1, y, 0));
            return activity.findViewById(R.id.WPTextResizedButton2).getVisibility() == View.VISIBLE;
        });
        return activity;
    }

    private static String text(ScratchActivity activity, int id) {
        // Assumes the id names a TextView; any other view fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
