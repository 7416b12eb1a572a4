/*
 * Robolectric tests of the objectives screen, run against a local LoyaltyServer started through
 * LoyaltyTestSupport. The first test reads the laid-out list rows by title, claims a completed
 * step, and checks the claim request, the points and the result dialog. It then dismisses the
 * dialog, follows the intent the finishing screen started, and checks that the step now sits among
 * the claimed ones. The second test gives the start call a theme with no settings and waits for
 * the title. The helpers open(), texts() and row() wait for the list and map row titles to
 * laid-out children.
 */
package com.syrira.syriraSDK.loyalty.ui.objectives;

import static com.syrira.syriraSDK.LoyaltyTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.loyalty.base.wrappers.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObjectivesActivityTest {
    /**
     * Set by each test and stopped in stopServer.
     */
    private LoyaltyServer server;

    @After
    public void stopServer() {
        // The null check covers a test that fails before it assigns the server.
        if (server != null) server.stop();
    }

    @Test
    public void claimingAStepShowsTheResultAndReloadsWithTheStepClaimed() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        ObjectivesActivity activity = open(ObjectivesActivity.createIntent(RuntimeEnvironment.getApplication(), "objectives"));
        assertEquals("Beginner objectives", ((TextView) activity.findViewById(R.id.screen_title)).getText().toString());
        // The header (the group), the open steps after their title, then the claimed ones after theirs.
        assertEquals(Arrays.asList("Beginner objectives", "Locked", "Win 5 hands", "Play 10 hands", "Lucky chip",
                "Claimed", "Play one hand"), texts(activity));
        // Both rows are looked up before the claim, so these views belong to the first screen.
        View completed = row(activity, "Win 5 hands"), active = row(activity, "Play 10 hands");
        assertEquals(View.VISIBLE, completed.findViewById(R.id.objective_claim_button).getVisibility());
        assertEquals(View.VISIBLE, active.findViewById(R.id.objective_progress_bar).getVisibility());
        assertEquals(2, ((ProgressBar) active.findViewById(R.id.objective_progress_bar)).getProgress());
        assertEquals(View.GONE, row(activity, "Lucky chip").findViewById(R.id.objective_claim_button).getVisibility());
        assertEquals(View.VISIBLE, row(activity, "Play one hand").findViewById(R.id.objective_claimed_image).getVisibility());

        // Read just before the click so that the check below counts only this claim's 100 points.
        long points = server.currentPoints();
        completed.findViewById(R.id.objective_claim_button).performClick();
        // The claim runs asynchronously, so this waits until the result dialog's fragment is added
        // under the "result" tag.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("result") != null);
        assertTrue(server.requests().contains("POST /v1/objectives/steps/obj-s2/claim"));
        assertEquals(points + 100, server.currentPoints());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("result")).requireDialog();
        await(dialog::isShowing);
        assertEquals("Your reward has been claimed.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen restarts itself and shows the step among the claimed ones.
        await(activity::isFinishing);
        // The screen finishes and starts a new intent for itself, and open() builds a fresh
        // activity from that intent.
        ObjectivesActivity reloaded = open(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Beginner objectives", "Locked", "Play 10 hands", "Lucky chip",
                "Claimed", "Play one hand", "Win 5 hands"), texts(reloaded));
        // An activity-wide findViewById checks only the first view with this id in the hierarchy.
        assertEquals(View.GONE, reloaded.findViewById(R.id.objective_claim_button).getVisibility());
    }

    @Test
    public void aThemeWithoutLoyaltySettingsStillShowsTheObjectivesTitle() throws Exception {
        server = new LoyaltyServer();
        server.start();
        // Queues the answer for the next /v1/start call, so the SDK starts with an empty theme.
        server.answerNext("/v1/start", "{\"enabled\":true,\"theme\":{}}");
        LoyaltyTestSupport.startSdk(server);
        // This does not use open(), because only the title is awaited here and not the list.
        ObjectivesActivity activity = Robolectric.buildActivity(ObjectivesActivity.class,
                ObjectivesActivity.createIntent(RuntimeEnvironment.getApplication(), "objectives")).setup().get();
        await(() -> "Beginner objectives".equals(((TextView) activity.findViewById(R.id.screen_title)).getText().toString()));
    }

    private static ObjectivesActivity open(Intent intent) {
        ObjectivesActivity activity = Robolectric.buildActivity(ObjectivesActivity.class, intent).setup().get();
        // More than one child means rows past the first have been laid out, not only the first.
        await(() -> list(activity).getChildCount() > 1);
        return activity;
    }

    private static RecyclerView list(ObjectivesActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Each laid-out row's title: a section title, or the row's objective title. */
    private static List<String> texts(ObjectivesActivity activity) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View row = list(activity).getChildAt(i);
            // Hidden rows are left out, so they do not appear in the returned titles.
            if (row.getVisibility() != View.VISIBLE) continue;
            TextView title = row.findViewById(R.id.objective_title);
            // A section header has no objective_title child, so the row itself is read as the
            // TextView.
            texts.add((title != null ? title : (TextView) row).getText().toString());
        }
        return texts;
    }

    private static View row(ObjectivesActivity activity, String title) {
        // The position in texts() is used as the child index. This holds only while no hidden row
        // comes before the title. A title that is not found gives indexOf -1, and getChildAt(-1)
        // then gives null.
        return list(activity).getChildAt(texts(activity).indexOf(title));
    }
}
