/*
 * Robolectric tests for the loyalty main menu, opened the way a host app does it:
 * Syrira.showLoyalty is called from a plain activity, and the test builds the menu from the intent
 * that call starts. @Before clears the singleton's loyaltyShown flag and starts the SDK against a
 * test server, whose data() JSON the tests change to alter the server's later answers. Tests cover
 * the one-time opening and the session events, the points header, featured view, tiles, chips,
 * offline taps and the screens that taps open. They also cover reloads on resume, countdowns and
 * views that are made again. open() waits for five tiles and one chip row, and tile() scrolls to a
 * tile and idles the looper.
 */
package com.syrira.syriraSDK.loyalty.ui.mainmenu;

import static com.syrira.syriraSDK.LoyaltyTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.syrira.syriraSDK.R;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.loyalty.base.wrappers.QuestView;
import com.syrira.syriraSDK.loyalty.base.wrappers.WPChip;
import com.syrira.syriraSDK.loyalty.model.loyalty.Offer;
import com.syrira.syriraSDK.loyalty.ui.dialog.ErrorDialogFragment;
import com.syrira.syriraSDK.network.api.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    private LoyaltyServer server;
    /**
     * A plain activity that stands in for the host app: showLoyalty is called on it and its next
     * started intent is read.
     */
    private Activity host;

    @Before
    public void startSdk() throws Exception {
        // The Syrira singleton outlives each test, and showLoyalty starts nothing while this flag
        // is true, so it has to be reset.
        Syrira.getInstance().loyaltyShown = false;
        server = LoyaltyTestSupport.startSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Runs after every test; @Before sets server before any test body runs.
        server.stop();
    }

    @Test
    public void showLoyaltyOpensTheMenuOnceAndClosingItEndsTheSession() throws Exception {
        // The first call starts the menu and raises the flag; the second call below starts
        // nothing.
        Syrira.getInstance().showLoyalty(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Syrira.getInstance().loyaltyShown);
        Syrira.getInstance().showLoyalty(host);
        assertNull(shadowOf(host).getNextStartedActivity());

        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class, intent).setup();
        // A gone progress bar marks the end of the first load, so the close button is pressed only
        // after loading.
        await(() -> menu.get().findViewById(R.id.progress_main_menu_bar).getVisibility() == View.GONE);
        menu.get().findViewById(R.id.toolbar_close_button).performClick();
        assertTrue(menu.get().isFinishing());
        // The flag is checked only after the full lifecycle ends at destroy.
        menu.pause().stop().destroy();
        assertFalse(Syrira.getInstance().loyaltyShown);

        // The session open, then the menu's close, reach the server in one session.
        await(() -> server.events().length() == 1);
        JSONArray events = server.events().getJSONObject(0).getJSONArray("events");
        assertEquals("LOY_VIEW_OPEN", events.getJSONObject(0).getString("name"));
        assertEquals("LOY_VIEW_CLOSE", events.getJSONObject(events.length() - 1).getString("name"));
        assertEquals("Home", events.getJSONObject(events.length() - 1).getString("data"));
    }

    @Test
    public void menuShowsPointsFeaturedTilesAndChipsAndOfflineTapsShowTheError() throws Exception {
        // First visit: the whole balance is new.
        ActivityController<MainMenuActivity> first = open();
        // Values are shown with grouping separators: 1250 becomes "1,250 points".
        assertEquals("1,250 points", text(first.get(), R.id.toolbar_title));
        assertEquals("+1,250 new", text(first.get(), R.id.latest_points));
        assertEquals("5,400 lifetime", text(first.get(), R.id.life_time_points));
        // Finishing and destroying clears loyaltyShown, so the next open() can start the menu
        // again.
        first.get().finish();
        first.pause().stop().destroy();

        // Meanwhile both cards were scratched: the golden one won 250 points, the silver one lost.
        claimScratch("scratch-gold");
        claimScratch("scratch-silver");
        MainMenuActivity menu = open().get();
        // 1,250 plus the golden card's 250 is 1,500; only the 250 is new, and lifetime grows from
        // 5,400 to 5,650.
        assertEquals("1,500 points", text(menu, R.id.toolbar_title));
        assertEquals("+250 new", text(menu, R.id.latest_points));
        assertEquals("5,650 lifetime", text(menu, R.id.life_time_points));

        // The golden scratch is featured, under its bubble, and counts down to its next card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bubble_view).getVisibility());
        assertEquals("Pick the card and scratch it", text(menu, R.id.featured_view_description));
        // Less than a day is left, so the seconds are matched by pattern because they depend on
        // timing.
        assertTrue(text(menu, R.id.active_time_text).matches("23:59:\\d\\d"));

        // Tiles: the silver scratch greyed with its countdown, the achievements with a badge.
        List<String> titles = new ArrayList<>();
        // Each tile goes through tile(), which scrolls it into view, because off-screen positions
        // have no view holder.
        for (int i = 0; i < 5; i++) titles.add(text(tile(menu, i), R.id.tactic_title));
        assertEquals(List.of("Silver Scratch", "Happy Hour", "Happy Day", "Achievements", "Objectives"), titles);
        // The silver card's next card is more than a day away, so the day count comes before the
        // clock.
        assertTrue(text(tile(menu, 0), R.id.tactic_count_down).matches("1 day 23:59:\\d\\d"));
        // An overlay that is VISIBLE greys out the waiting tile; the active happy hour's overlay
        // is INVISIBLE.
        assertEquals(View.VISIBLE, tile(menu, 0).findViewById(R.id.overlay).getVisibility());
        assertEquals("Active now", text(tile(menu, 1), R.id.tactic_count_down));
        assertEquals(View.INVISIBLE, tile(menu, 1).findViewById(R.id.overlay).getVisibility());
        // The achievements tile shows a notification badge; the objectives tile does not.
        assertEquals(View.VISIBLE, tile(menu, 3).findViewById(R.id.notification_icon).getVisibility());
        assertEquals(View.INVISIBLE, tile(menu, 4).findViewById(R.id.notification_icon).getVisibility());

        assertEquals("Spend your points", text(menu, R.id.spend_points_title));
        assertEquals(List.of("1,000 chips", "XP boost"), List.of(chip(menu, 0).text, chip(menu, 1).text));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.toolbar_how_to_win_button).getVisibility());

        // Offline, a tile, a chip and the how-to-win button each show the error and open nothing.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report that it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The current count of seen reports, so the test can show that offline taps add none.
        long reports = LoyaltyTestSupport.count(server, "POST /v1/notifications/seen");
        tile(menu, 1).performClick();
        chip(menu, 0).performClick();
        menu.findViewById(R.id.toolbar_how_to_win_button).performClick();
        // Idling lets the three error dialogs be committed before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // One "ErrorDialog" fragment for each of the three taps.
        assertEquals(3, menu.getSupportFragmentManager().getFragments().stream().filter(f -> "ErrorDialog".equals(f.getTag())).count());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(reports, LoyaltyTestSupport.count(server, "POST /v1/notifications/seen"));
    }

    @Test
    public void tilesFeaturedChipAndHowToOpenTheirScreens() throws Exception {
        ActivityController<MainMenuActivity> controller = open();
        MainMenuActivity menu = controller.get();
        // tile position -> the screen it opens (null: none), then the featured offer, a chip, how-to.
        String[][] taps = {
                {"0", "scratch.ScratchActivity"},
                {"1", null},
                {"2", null},
                {"3", "achievement.AchievementActivity"},
                {"4", "objectives.ObjectivesActivity"},
        };
        // getNextStartedActivity removes the intent it returns, so each tap is checked on its own,
        // and null means the tap started nothing.
        for (String[] tap : taps) {
            tile(menu, Integer.parseInt(tap[0])).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            // tap[0] is the failure message, so a failed check names the tile position.
            assertEquals(tap[0], tap[1] == null ? null : "com.syrira.syriraSDK.loyalty.ui." + tap[1],
                    started == null ? null : started.getComponent().getClassName());
        }
        // The active happy hour showed its overlay; the pending happy day showed nothing.
        await(() -> overlays(menu).size() == 1 && overlayText(menu).equals("Happy Hour\nEvery win counts twice"));
        // Waits for five seen reports on the server, so the reload below already sees the
        // achievements as seen.
        await(() -> LoyaltyTestSupport.count(server, "POST /v1/notifications/seen") == 5);

        menu.findViewById(R.id.featured_view).performClick();
        Intent featured = shadowOf(menu).getNextStartedActivity();
        // The featured view opens the golden scratch, whose id is passed in the "bundle" extra.
        assertEquals("scratch-gold", featured.getBundleExtra("bundle").getString("SCRATCH_ID"));

        chip(menu, 0).performClick();
        Intent details = shadowOf(menu).getNextStartedActivity();
        assertEquals("spend-chips", details.getStringExtra("rewardGroup_id"));
        // The chip passes its group id and the current balance, read as a long with a default of
        // 0.
        assertEquals(1250L, details.getLongExtra("reward_points", 0));
        // The details screen is built from that intent to check that it loads the chip's title.
        TextView detailsTitle = Robolectric.buildActivity(com.syrira.syriraSDK.loyalty.ui.rewarddetails.RewardDetailsActivity.class, details)
                .setup().get().findViewById(R.id.screen_title);
        await(() -> detailsTitle.getText().toString().equals("1,000 chips"));

        menu.findViewById(R.id.toolbar_how_to_win_button).performClick();
        Intent earn = shadowOf(menu).getNextStartedActivity();
        assertEquals(List.of("earn-play", "earn-social"), earn.getBundleExtra("bundle").getStringArrayList("earn_rewardGroup_ids"));

        // Back on the menu it reloads: the achievements tapped were reported seen, so no badge.
        controller.pause().resume();
        // Pausing and resuming reloads the menu, so the test waits for all five tiles again.
        await(() -> ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 5);
        assertEquals(View.INVISIBLE, tile(menu, 3).findViewById(R.id.notification_icon).getVisibility());
    }

    @Test
    public void aReloadDropsWhatTheServerNoLongerSendsAndEndsWithoutACard() throws Exception {
        ActivityController<MainMenuActivity> controller = open();
        MainMenuActivity menu = controller.get();
        // The spend section is no longer sent: back on the menu it is gone.
        JSONArray sections = server.data().getJSONObject("card").getJSONArray("sections");
        // Removing the carousel section from the server data means the next answer lacks the
        // chips.
        for (int i = 0; i < sections.length(); i++) if (sections.getJSONObject(i).getString("type").equals("ChipsCarouselSection")) sections.remove(i);
        // Resuming reloads the menu from the changed data.
        controller.pause().resume();
        await(() -> menu.findViewById(R.id.progress_main_menu_bar).getVisibility() == View.GONE);
        // The spend section is hidden with GONE, so it takes no space.
        assertEquals(View.GONE, menu.findViewById(R.id.spendPoints_constraint).getVisibility());

        // An answer without a card still ends the loading.
        server.data().remove("card");
        controller.pause().resume();
        await(() -> menu.findViewById(R.id.progress_main_menu_bar).getVisibility() == View.GONE);
    }

    @Test
    public void aTileWithoutAssetsBindsAndACountdownAfterTheTilesShrinkStaysInItsOwnOffer() throws Exception {
        // Removing the happy hour's assets checks that a tile still binds without them.
        offer("happy-hour").remove("assets");
        // The happy day is inactive and its start has passed: its countdown marks it active.
        offer("happy-day").put("status", "inactive").put("timeLeft", -1);
        MainMenuActivity menu = open().get();
        assertEquals("Active now", text(tile(menu, 1), R.id.tactic_count_down));
        assertEquals("Active now", text(tile(menu, 2), R.id.tactic_count_down));

        // Two tiles are left; the countdown ticks before the next layout removes the third.
        MainMenuViewModel viewModel = new ViewModelProvider(menu).get(MainMenuViewModel.class);
        List<Offer> offers = viewModel.cardsCarousel.getValue();
        ((OfferAdapter) ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter()).setOffers(offers.subList(0, 2));
        // Ticks at once, before any layout drops the third tile.
        viewModel.countdownTimer.tick();
        // The third offer is the happy day: the tick updates that offer's own status even without
        // a tile showing it.
        assertEquals("active", offers.get(2).getStatus());
    }

    @Test
    public void chipsAnsweredBeforeTheFirstLayoutShareOutTheRowOnceItIsLaidOut() {
        Syrira.getInstance().showLoyalty(host);
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(host).getNextStartedActivity())
                .create().start().postCreate(null).resume();
        MainMenuActivity menu = controller.get();
        await(() -> menu.findViewById(R.id.progress_main_menu_bar).getVisibility() == View.GONE);
        // visible() attaches the window, which triggers the first layout.
        controller.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A width above zero shows that the chip got its share once the row was laid out.
        assertTrue(chip(menu, 0).getWidth() > 0);
    }

    @Test
    public void aChipWithNotificationsShowsWhenTheThemeHasNoNotificationIcon() throws Exception {
        // The theme loses its notification icon, while the first spend group reports one
        // notification.
        server.data().getJSONObject("theme").getJSONObject("loyalty").getJSONObject("icons").remove("notificationIcon");
        offer("spend").getJSONArray("rewardGroups").getJSONObject(0).put("notifications", 1);
        // The SDK is started again on this same server after its theme data has changed.
        LoyaltyTestSupport.startSdk(server);
        MainMenuActivity menu = open().get();
        assertEquals("1,000 chips", chip(menu, 0).text);
    }

    @Test
    public void featuredAndQuestViewsMadeAgainAreBoundAgain() throws Exception {
        ActivityController<MainMenuActivity> controller = open();
        MainMenuActivity menu = controller.get();
        // The featured view is made again with the fragment instance kept, and both its text and
        // its click must still work.
        remakeFeaturedView(menu);
        assertEquals("Pick the card and scratch it", text(menu, R.id.featured_view_description));
        menu.findViewById(R.id.featured_view).performClick();
        assertEquals("scratch-gold", shadowOf(menu).getNextStartedActivity().getBundleExtra("bundle").getString("SCRATCH_ID"));

        // The quest featured first: its strip is filled again too.
        JSONArray sections = server.data().getJSONObject("card").getJSONArray("sections");
        // The featured section's first component now names only the quest.
        for (int i = 0; i < sections.length(); i++) if (sections.getJSONObject(i).getString("type").equals("FeaturedSection"))
            sections.getJSONObject(i).getJSONArray("components").getJSONObject(0).getJSONObject("data").put("ids", new JSONArray().put("quest"));
        controller.pause().resume();
        // The reload has to finish before the featured strip is a QuestView bound to "quest".
        await(() -> menu.findViewById(R.id.space_new) != null && "quest".equals(((QuestView) menu.findViewById(R.id.space_new)).questId));
        remakeFeaturedView(menu);
        // The remade view is bound to the quest again.
        assertEquals("quest", ((QuestView) menu.findViewById(R.id.space_new)).questId);
    }

    /** Destroys the featured fragment's view and makes it again, the instance kept. */
    private static void remakeFeaturedView(MainMenuActivity menu) {
        FragmentManager fragments = menu.getSupportFragmentManager();
        Fragment featured = fragments.findFragmentById(R.id.fragmentContainerView);
        // Detaching destroys the fragment's view and attaching makes a new one; commitNow runs
        // each step before the next.
        fragments.beginTransaction().detach(featured).commitNow();
        fragments.beginTransaction().attach(featured).commitNow();
        // Idling lets the new view's posted binding run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The offer with this id in the server's data. */
    private JSONObject offer(String id) throws JSONException {
        JSONArray offers = server.data().getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) if (offers.getJSONObject(i).getString("id").equals(id)) return offers.getJSONObject(i);
        // An id that the server data lacks fails the test and names that id.
        throw new AssertionError(id);
    }

    /** Opens the menu as the host does and waits for its tiles and chips. */
    private ActivityController<MainMenuActivity> open() {
        Syrira.getInstance().showLoyalty(host);
        // This works only while loyaltyShown is false, which @Before and the earlier menu's
        // destroy both ensure.
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Five tiles, and the chips container holding its single row of chips.
        await(() -> ((RecyclerView) menu.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 5
                && ((ViewGroup) menu.get().findViewById(R.id.chips_view)).getChildCount() == 1);
        return menu;
    }

    private void claimScratch(String id) {
        // 0 means no answer yet, 1 success, 2 error; waiting only for 1 means an error never ends
        // the wait.
        AtomicInteger done = new AtomicInteger();
        Syrira.getInstance().networkManager.claimScratch(id, new ApiCallback() {
            @Override
            public void onSuccess(Object model, ApiError response) {
                done.set(1);
            }

            @Override
            public void onError(ApiError error) {
                done.set(2);
            }
        });
        await(() -> done.get() == 1);
    }

    /** The tile at this position, scrolled into view, after a countdown tick. */
    private static View tile(MainMenuActivity menu, int position) {
        RecyclerView tiles = menu.findViewById(R.id.recycler_view);
        // The RecyclerView creates holders only for laid-out positions, so the tile is scrolled
        // into view first; a position that is still not laid out gives null here.
        tiles.scrollToPosition(position);
        // The one-second idle lays the row out and lets countdown texts tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    private static WPChip chip(MainMenuActivity menu, int index) {
        // chips_view holds one row group, and index picks a chip inside that row.
        return (WPChip) ((ViewGroup) ((ViewGroup) menu.findViewById(R.id.chips_view)).getChildAt(0)).getChildAt(index);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<Fragment> overlays(MainMenuActivity menu) {
        List<Fragment> overlays = new ArrayList<>();
        // Overlays and error dialogs share the ErrorDialogFragment class, so both are collected.
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) if (f instanceof ErrorDialogFragment) overlays.add(f);
        return overlays;
    }

    private static String overlayText(MainMenuActivity menu) {
        // Reads the message of the first collected dialog; the test calls this only once exactly
        // one exists.
        TextView message = ((ErrorDialogFragment) overlays(menu).get(0)).requireDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
