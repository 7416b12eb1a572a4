/*
 * Tests for the "how to earn points" screen and its view model, run against the test loyalty
 * server. They check the screen title and the rows built from the server's reward groups. They
 * also cover three harder cases: a failed detail request that still publishes the items, an empty
 * item list, and a description that has no text for the device locale. One test drives
 * EarnPointsViewModel directly, with the SDK's network manager and no activity. The rows helper
 * reads one text view by id from each laid-out row of a RecyclerView.
 */
package com.syrira.syriraSDK.loyalty.ui.earnpoints;

import static com.syrira.syriraSDK.LoyaltyTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPTextView;
import com.syrira.syriraSDK.loyalty.model.loyalty.Item;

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
public class EarnPointsActivityTest {
    private LoyaltyServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void earnShowsTheRewardGroupsRewardsWithTheirAmounts() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        EarnPointsActivity activity = Robolectric.buildActivity(EarnPointsActivity.class, EarnPointsActivity.createIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("earn-play", "earn-social")))).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three rows from two groups: "earn-play" gives two rewards (the view-model test counts
        // them) and "earn-social" gives one, so 2 + 1 = 3.
        await(() -> rows(list, R.id.title).size() == 3);

        assertEquals("How to earn points", ((WPTextView) activity.findViewById(R.id.screen_title)).getText().toString());
        // Rows keep the group order first and then the reward order within each group.
        assertEquals(Arrays.asList("Win a hand", "Hit a streak", "Invite a friend"), rows(list, R.id.title));
        assertEquals(Arrays.asList("Earn 10 points for every hand you win", "Earn 50 points for 5 wins in a row",
                "Earn 100 points per friend who joins"), rows(list, R.id.description));
    }

    @Test
    public void aFailedDetailRequestStillPublishesTheItems() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        // An observer with no lifecycle owner keeps combinedData active, so it gets values without
        // an activity.
        EarnPointsViewModel viewModel = new EarnPointsViewModel(Syrira.getInstance().networkManager);
        viewModel.combinedData.observeForever(data -> { });
        // A group id the server does not know makes the title and background request fail.
        viewModel.getTitleAndBackground(new ArrayList<>(Arrays.asList("no-such-group")));
        viewModel.getHowToWinItems(new ArrayList<>(Arrays.asList("earn-play")));
        await(() -> viewModel.combinedData.getValue() != null);

        // The failed detail leaves the "title" entry empty, yet the map is still published.
        assertNull(viewModel.combinedData.getValue().get("title"));
        // The "howToWin" entry holds the Item for "earn-play" and its two rewards.
        assertEquals(2, ((Item) viewModel.combinedData.getValue().get("howToWin")).getRewards().size());
    }

    @Test
    public void noItemsShowAnEmptyList() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        // Replaces only the next items answer with an empty list.
        server.answerNext("/v1/query/items", "{\"items\":[]}");
        EarnPointsActivity activity = open();
        // An empty list gives nothing to wait on, so the test waits for the title to load and then
        // counts the rows.
        await(() -> "How to earn points".equals(((WPTextView) activity.findViewById(R.id.screen_title)).getText().toString()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void aDescriptionWithoutTextForTheLocaleShowsNoDescription() throws Exception {
        server = LoyaltyTestSupport.startSdk();
        // The title has en_US text, but the description has only a fr_FR entry.
        server.answerNext("/v1/query/items", "{\"items\":[{\"id\":\"earn-play\",\"rewards\":[{\"id\":\"r-1\",\"amount\":10,"
                + "\"assets\":{\"infoView\":{\"title\":{\"text\":{\"en_US\":\"Win a hand\"}},\"description\":{\"text\":{\"fr_FR\":\"Gagnez\"}}}}}]}]}");
        RecyclerView list = open().findViewById(R.id.recycler_view);
        await(() -> rows(list, R.id.title).equals(Arrays.asList("Win a hand")));
        // The description shows as an empty string rather than text from another locale.
        assertEquals(Arrays.asList(""), rows(list, R.id.description));
    }

    /**
     * Opens the screen with the single group "earn-play".
     */
    private static EarnPointsActivity open() {
        return Robolectric.buildActivity(EarnPointsActivity.class, EarnPointsActivity.createIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("earn-play")))).setup().get();
    }

    /** The texts of the view with this id in each laid-out row. */
    static List<String> rows(RecyclerView list, int id) {
        // Every laid-out row must contain a WPTextView with this id, or the cast or the getText
        // call fails.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((WPTextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
