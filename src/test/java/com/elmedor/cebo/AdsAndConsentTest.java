/*
 * Checks the ad and consent workers through the entry points native code uses.
 * NativeCaller.launchAndGet returns the worker for a key and NativeCaller.call invokes its methods
 * by name. NativeCalls records each call a worker makes back into native code, and the tests read
 * those calls by name, count and order. The ad tests show that availability and failures are
 * reported, and that listener events reach native only once the main looper runs. The consent test
 * follows one player from no choice, through the pre-login banner, to a later start that needs no
 * banner.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elmedor.cebo.nativecore.NativeCalls;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.syrira.syriraSDK.LoyaltyTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsAndConsentTest {

    /**
     * NativeCalls is static and shared by every test, so clearing it makes counts and orders start
     * from zero in each test.
     */
    @Before
    public void clearNativeRecord() {
        NativeCalls.clear();
    }

    @Test
    public void ironSourceOfflineHasNoAdsAndSaysSoToNative() throws Exception {
        NativeInvoker ads = NativeCaller.launchAndGet("supersonic");
        NativeCaller.call(ads, "initRewardedVideo", "cebo-app-key", "player-7");
        NativeCaller.call(ads, "initInterstitial", "cebo-app-key", "player-7");
        // The availability report comes asynchronously, so the test waits for it before reading
        // the first call's argument, which must be false.
        LoyaltyTestSupport.await(() -> !NativeCalls.of("SupersonicController.onInterstitialAvailabilityChanged").isEmpty());
        assertArrayEquals(new Object[]{false}, NativeCalls.of("SupersonicController.onInterstitialAvailabilityChanged").get(0));
        assertEquals(false, NativeCaller.call(ads, "isRewardedVideoAvailable"));
        assertEquals(false, NativeCaller.call(ads, "isInterstitialAvailable"));

        // An empty placement with no ad loaded must still end in a failed-to-show report to
        // native.
        NativeCaller.call(ads, "showRewardedVideo", "");
        LoyaltyTestSupport.await(() -> !NativeCalls.of("SupersonicController.onRewardedVideoFailedToShow").isEmpty());

        NativeCaller.call(ads, "initAdQuality", "cebo-app-key", "player-7");
        // The only check that initAdQuality ran is that the "store.kv.db" preferences gain the
        // generated-id key.
        LoyaltyTestSupport.await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("store.kv.db", 0).contains("soomla.generatedid"));
    }

    @Test
    public void rewardedVideoCallbacksReachNativeOnTheUiThread() throws Exception {
        NativeInvoker ads = NativeCaller.launchAndGet("supersonic");
        // This is the listener the worker registered, so the test can fire the SDK's events
        // straight into it.
        LevelPlayRewardedVideoListener listener = (LevelPlayRewardedVideoListener) NativeCaller.field(ads, "rewardedVideoListener");
        // Events are fired from another thread, and the join guarantees they have all run before
        // the next check.
        Thread sdkThread = new Thread(() -> {
            listener.onAdOpened(null);
            listener.onAdRewarded(new Placement(1, "Main_Menu", true, "Gems", 20, null), null);
            listener.onAdRewarded(null, null);
            listener.onAdClosed(null);
        });
        sdkThread.start();
        sdkThread.join();
        // Nothing has reached native yet because the worker posts each callback to the main looper
        // instead of calling native on the SDK thread.
        assertTrue(NativeCalls.of("SupersonicController.onRewardedVideoAdRewarded").isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NativeCalls.of("SupersonicController.onRewardedVideoAdOpened").size());
        // A reward without a placement has nothing to report.
        assertEquals(1, NativeCalls.of("SupersonicController.onRewardedVideoAdRewarded").size());
        // For a placement named "Main_Menu" with reward amount 20, native gets {"Main_Menu", 20},
        // and the reward name "Gems" is not passed.
        assertArrayEquals(new Object[]{"Main_Menu", 20}, NativeCalls.of("SupersonicController.onRewardedVideoAdRewarded").get(0));
        assertEquals(1, NativeCalls.of("SupersonicController.onRewardedVideoAdClosed").size());
    }

    @Test
    public void oneTrustConsentWithThePreLoginBanner() throws Exception {
        OneTrustController consent = (OneTrustController) NativeCaller.launchAndGet("oneTrustSdk");
        // This drops the calls made while the game launched, so the list holds only what startSDK
        // does.
        NativeCalls.clear();
        consent.startSDK();
        shadowOf(Looper.getMainLooper()).idle();
        // No choice yet: the banner is due, so the game only goes on to its loading page.
        assertEquals(Arrays.asList("OneTrustController.executeShowLoadingPageCallback"), NativeCalls.names());
        // -1 is the status before any choice, and 1 after the banner is accepted.
        assertEquals(-1, consent.getConsentStatusForSDKId("amplitude"));

        NativeCalls.clear();
        NativeCaller.call(consent, "showCookiesConsentBannerPreloginCase");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog banner = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting reports init first, then continues pre-login, in exactly that order.
        assertEquals(Arrays.asList("OneTrustController.executeOnInitCallback", "OneTrustController.executeContinuePreLoginCallback"), NativeCalls.names());
        assertEquals(1, consent.getConsentStatusForSDKId("amplitude"));

        // With the choice made, pre-login goes straight on and a new start needs no banner.
        NativeCalls.clear();
        NativeCaller.call(consent, "showCookiesConsentBannerPreloginCase");
        consent.startSDK();
        shadowOf(Looper.getMainLooper()).idle();
        // The pre-login call now continues at once, and startSDK reports init and then the loading
        // page, with no banner in between.
        assertEquals(Arrays.asList("OneTrustController.executeContinuePreLoginCallback",
                "OneTrustController.executeOnInitCallback", "OneTrustController.executeShowLoadingPageCallback"), NativeCalls.names());
    }
}
