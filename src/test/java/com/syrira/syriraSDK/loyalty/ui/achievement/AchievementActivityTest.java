/*
 * Robolectric tests for the achievements screen, run against a loyalty server started through the
 * test support. The first test follows a whole claim flow. A points reward is redeemed at once,
 * while an item reward stays pending until the game's controller completes it. The game's first
 * completion reports failure and the second reports success, and the test checks the server's
 * reward status and the history tab after each. The second test shows that the rewards are still
 * listed when the detail answer has an unreadable assets value. Helpers find each tab's fragment
 * by its tag ("active" or "history"), read its laid-out rows, and dismiss the dialog tagged
 * "result".
 */
package com.syrira.syriraSDK.loyalty.ui.achievement;

import static com.syrira.syriraSDK.LoyaltyTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmedor.cebo.SyriraController;
import com.elmedor.cebo.TouchApplication;
import com.elmedor.cebo.start.GameStart;
import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.syrira.syriraSDK.R;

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
public class AchievementActivityTest {
    private LoyaltyServer server;
    private AchievementActivity activity;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void claimsRedeemThenReloadWithTheRewardInHistory() throws Exception {
        // Only this test launches the game, because later it takes the application's "syriraSdk"
        // worker to complete item redemptions.
        GameStart.launch();
        server = LoyaltyTestSupport.startSdk();
        // The intent names the screen key "achievements" and the single group id "ach-daily".
        activity = Robolectric.buildActivity(AchievementActivity.class, AchievementActivity.createIntent(
                RuntimeEnvironment.getApplication(), "achievements", new ArrayList<>(Arrays.asList("ach-daily")))).setup().get();
        // The rows appear only after the server answers, so the test waits for both rows to be
        // laid out before reading any text.
        await(() -> titles("active").size() == 2);
        assertEquals("Daily achievements", ((TextView) activity.findViewById(R.id.screen_title)).getText().toString());
        assertEquals(Arrays.asList("Win 3 hands", "Golden chip"), titles("active"));
        assertEquals("Claim 200 points", ((TextView) row("active", 0).findViewById(R.id.description)).getText().toString());
        // The history tab has its own fragment, tagged "history", so list("history") reads a
        // different RecyclerView.
        activity.findViewById(R.id.tab_history).performClick();
        await(() -> titles("history").equals(Arrays.asList("Play 5 hands")));

        // A points reward is redeemed at once; its dialog closes and the list reloads with claiming
        // enabled again.
        activity.findViewById(R.id.tab_active).performClick();
        await(() -> titles("active").size() == 2);
        // Row 0 is "Win 3 hands", the points reward, so this claim needs no game step.
        row("active", 0).findViewById(R.id.claim_button).performClick();
        closeResultDialog("Your reward has been claimed.");
        // The claimed row is dropped on reload, which leaves only "Golden chip".
        await(() -> titles("active").equals(Arrays.asList("Golden chip")));
        assertTrue(row("active", 0).findViewById(R.id.claim_button).isEnabled());

        // An item reward waits for the game, which completes it through its Syrira worker. When the
        // game could not grant the item, the claim fails and the reward stays active.
        row("active", 0).findViewById(R.id.claim_button).performClick();
        // Two redemption posts: the earlier points claim plus this one. A visible loader shows
        // that the claim is waiting for the game.
        await(() -> LoyaltyTestSupport.count(server, "POST /v1/redemptions") == 2
                && row("active", 0).findViewById(R.id.claim_loader).getVisibility() == View.VISIBLE);
        SyriraController controller = (SyriraController) ((TouchApplication) RuntimeEnvironment.getApplication()).getWorker("syriraSdk");
        // Reports that the game could not grant the item for redemption "r-2".
        controller.completeRedemption(false, "r-2");
        closeResultDialog("The reward could not be claimed. Please try again.");
        await(() -> titles("active").equals(Arrays.asList("Golden chip")) && row("active", 0).findViewById(R.id.claim_button).isEnabled());
        // The failed grant leaves the reward active on the server, so it can be claimed again.
        assertEquals("active", server.rewardStatus("ach-daily-3"));
        row("active", 0).findViewById(R.id.claim_button).performClick();
        // Four posts: the points claim, the first item claim, the failed completion of r-2 and
        // this new claim.
        await(() -> LoyaltyTestSupport.count(server, "POST /v1/redemptions") == 4 // with r-2's complete
                && row("active", 0).findViewById(R.id.claim_loader).getVisibility() == View.VISIBLE);
        controller.completeRedemption(true, "r-3");
        closeResultDialog("Your reward has been claimed.");
        await(() -> titles("active").isEmpty());
        activity.findViewById(R.id.tab_history).performClick();
        // History lists the earlier reward first, then the two claimed here in the order they were
        // claimed.
        await(() -> titles("history").equals(Arrays.asList("Play 5 hands", "Win 3 hands", "Golden chip")));
        assertEquals("claimed", server.rewardStatus("ach-daily-3"));
    }

    @Test
    public void rewardsShowWhenTheDetailAnswerCannotBeRead() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        // The next detailView answer has a string where an assets object would normally be.
        server.answerNext("/v1/query/detailView", "{\"assets\":\"none\"}");
        activity = Robolectric.buildActivity(AchievementActivity.class, AchievementActivity.createIntent(
                RuntimeEnvironment.getApplication(), "achievements", new ArrayList<>(Arrays.asList("ach-daily")))).setup().get();
        await(() -> titles("active").equals(Arrays.asList("Win 3 hands", "Golden chip")));
    }

    /** Waits for the result dialog, checks its message and presses OK. */
    private void closeResultDialog(String message) {
        // The fragment is added before its dialog shows, so the helper waits first for the
        // fragment and then for isShowing.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("result") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("result")).requireDialog();
        await(dialog::isShowing);
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the removal keeps a later call from finding this dismissed dialog under the
        // same tag.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("result") == null);
    }

    private RecyclerView list(String tab) {
        // requireView throws if the tab's fragment has no view yet.
        return activity.getSupportFragmentManager().findFragmentByTag(tab).requireView().findViewById(R.id.recycler_view);
    }

    private View row(String tab, int position) {
        // getChildAt counts laid-out child views, not adapter positions, so index 0 is the first
        // row on screen.
        return list(tab).getChildAt(position);
    }

    /**
     * Gives an empty list while nothing is laid out, which is how the tests detect an emptied tab.
     */
    private List<String> titles(String tab) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
