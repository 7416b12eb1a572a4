/*
 * Tests the game's process and MainActivity as GameStart.launch starts them, reading the calls
 * into native code from NativeCalls. It checks the exact order of native set-up calls at start. It
 * checks that lifecycle events and activity results reach every worker in the application's
 * private workers map. It also checks that deep links and notification taps reach native with
 * their parts split out, that the quit dialog closes or ends the game, and that SyriraController
 * completes a redemption against a LoyaltyServer. Paths that end the process go through
 * assertExits, which turns System.exit into an exception so the test JVM survives.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerProperties;
import com.elmedor.cebo.nativecore.NativeCalls;
import com.elmedor.cebo.start.GameStart;
import com.facebook.FacebookSdk;
import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.syrira.syriraSDK.Syrira;
import com.syrira.syriraSDK.loyalty.data.repository.redemption.RedemptionManager;
import com.syrira.syriraSDK.loyalty.model.RedemptionCompleteResultListener;
import com.syrira.syriraSDK.loyalty.model.RedemptionStartResultListener;
import com.syrira.syriraSDK.loyalty.model.transaction.LoyTransaction;
import com.syrira.syriraSDK.network.api.ApiError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void clearNativeRecord() {
        NativeCalls.clear();
    }

    @Test
    public void startUpCreatesTheNativeAppThenLinksEveryWorkerInOrder() throws Exception {
        // The list is compared in full and in order: the native app is created and initialised,
        // then each worker's init follows. Adding or reordering a worker changes it.
        GameStart.launch();
        TouchApplication app = (TouchApplication) RuntimeEnvironment.getApplication();

        assertEquals(Arrays.asList("TouchApplication.nativeCreateApp", "TouchApplication.nativeInit",
                "CBTLSSocket.init", "Utils.init", "FacebookController.init", "AmplitudeController.init",
                "InAppPurchases.initSellerNative", "InAppPurchases.initMarketerNative", "UAController.init",
                "MarketingTracker.init", "SupersonicController.init", "SyriraController.init",
                "OneTrustController.init"), NativeCalls.names());
        assertNotNull(app.getSocket());
        assertNotNull(app.getUtils());
        assertNotNull(app.getWorker("oneTrustSdk"));
        // Set only once AppsFlyer has started with the dev key from the resources.
        assertEquals("cebo-stub-device-0001", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        // The Facebook application id must equal the value from the app's string resources.
        assertEquals(app.getString(R.string.FACEBOOK_APP_ID), FacebookSdk.getApplicationId());
    }

    /** A worker added after the real ones: it sees each event only if every worker before it did. */
    static class RecordingWorker extends NativeInvoker {
        /**
         * Events are kept in the order this worker receives them.
         */
        final List<String> events = new ArrayList<>();

        RecordingWorker(CEBOApplication app) {
            super(app);
        }

        @Override
        public void initLinker() {
        }

        @Override
        public void onMainActivityResume(Activity activity) {
            events.add("resume");
        }

        @Override
        public void onMainActivityPause(Activity activity) {
            events.add("pause");
        }

        @Override
        public void onMainActivitySaveInstanceState(Bundle outState) {
            events.add("save");
        }

        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("result " + requestCode);
        }

        @Override
        public void onMainActivityDestroy() {
            events.add("destroy");
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void lifecycleReachesEveryWorkerAndDestroyEndsTheApp() throws Exception {
        ActivityController<MainActivity> controller = GameStart.launch();
        TouchApplication app = (TouchApplication) RuntimeEnvironment.getApplication();
        // The workers map is private, so it is reached by reflection to add the recorder under the
        // key "recorder".
        Field workersField = TouchApplication.class.getDeclaredField("workers");
        workersField.setAccessible(true);
        RecordingWorker recorder = new RecordingWorker(app);
        ((Map<String, NativeInvoker>) workersField.get(app)).put("recorder", recorder);

        // The recorder is added after launch, so setup's first resume is not recorded. Only this
        // pause, save and resume appear before the result.
        controller.pause().saveInstanceState(new Bundle()).resume();
        Intent request = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.elmedor.com/"));
        controller.get().startActivityForResult(request, 7);
        // The result is delivered for request code 7, and workers see it as "result 7".
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("pause", "save", "resume", "result 7"), recorder.events);

        // A change that the activity handles itself, such as dark mode, keeps it (a restart would end the app).
        MainActivity activity = controller.get();
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        // uiMode holds the type and night bits together, so both are set: the type stays normal
        // and night is switched on.
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        controller.configurationChange(night);
        assertSame(activity, controller.get());

        // Destroy must end the process with status 0, and destroy must be the last event the
        // recorder sees.
        assertExits(() -> controller.pause().stop().destroy());
        assertEquals("destroy", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void deepLinksAndNotificationTapsReachTheNativeCore() throws Exception {
        MainActivity activity = GameStart.launch().get();
        NativeCalls.clear();

        // From this URL, promo gives "SPRING" as the first argument and deeplink gives "shop" as
        // the second. The remaining parameters become the map {utm_source=mail}, and the full URL
        // is the fourth argument.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.elmedor.com/open?promo=SPRING&deeplink=shop&utm_source=mail")));
        Object[] link = NativeCalls.of("Utils.onFetchedDeepLinkingInfo").get(0);
        assertEquals("SPRING", link[0]);
        assertEquals("shop", link[1]);
        Map<String, String> params = new HashMap<>();
        params.put("utm_source", "mail");
        assertEquals(params, link[2]);
        assertEquals("https://play.elmedor.com/open?promo=SPRING&deeplink=shop&utm_source=mail", link[3]);

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.elmedor.com/open?invite=FRIEND42")));
        // An invite parameter goes to onRegisterInviteCode with just its value.
        assertArrayEquals(new Object[]{"FRIEND42"}, NativeCalls.of("Utils.onRegisterInviteCode").get(0));

        // The array is read as key and value pairs, tag=5 and deeplink=daily. Native gets the
        // whole array, then a deep-link report with an empty promo, "daily" as the link, and tag=5
        // in the map.
        String[] data = {"tag", "5", "deeplink", "daily"};
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("local_notification_data", data));
        assertArrayEquals(data, (String[]) NativeCalls.of("Utils.onNotificationTagNative").get(0)[0]);
        Object[] tapped = NativeCalls.of("Utils.onFetchedDeepLinkingInfo").get(1);
        assertEquals("", tapped[0]);
        assertEquals("daily", tapped[1]);
        assertEquals("5", ((Map<?, ?>) tapped[2]).get("tag"));
    }

    @Test
    public void closeConfirmationQuitsOrCloses() throws Exception {
        MainActivity activity = GameStart.launch().get();

        activity.showCloseConfirmation();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog, and the game keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        activity.showCloseConfirmation();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each call builds a new dialog rather than reshowing the old one.
        assertTrue(again != dialog && again.isShowing());
        // Back also dismisses the dialog without ending the game.
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());

        activity.showCloseConfirmation();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only the positive button ends the process, and it does so with status 0.
        assertExits(() -> {
            quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void completeRedemptionCompletesTheSdksPendingRedemption() throws Exception {
        GameStart.launch();
        // The SDK is started against the LoyaltyServer after the game has launched, and the
        // finally block stops the server even when a check fails.
        LoyaltyServer server = LoyaltyTestSupport.startSdk();
        try {
            AtomicReference<JSONObject> completed = new AtomicReference<>();
            AtomicReference<Object> started = new AtomicReference<>();
            // This starts a redemption of "ach-daily-3" through the SDK's own network manager. The
            // start listener gets a LoyTransaction, whose redemption id the game then completes.
            new RedemptionManager(new RedemptionCompleteResultListener() {
                @Override
                public void success(JSONObject result) {
                    completed.set(result);
                }

                @Override
                public void failure(ApiError error) {
                    fail(error.toString());
                }
            }, Syrira.getInstance().networkManager).redeem("ach-daily-3", "1", new RedemptionStartResultListener() {
                @Override
                public void success(Object result) {
                    started.set(result);
                }

                @Override
                public void failure(ApiError error) {
                    fail(error.toString());
                }
            });
            LoyaltyTestSupport.await(() -> started.get() != null);
            // The redemption id is needed because completeRedemption identifies the pending
            // redemption by it.
            String id = ((LoyTransaction) started.get()).getRedeem().getRedemption().getId();

            // The SDK worker is registered under the key "syriraSdk".
            SyriraController controller = (SyriraController) ((TouchApplication) RuntimeEnvironment.getApplication()).getWorker("syriraSdk");
            controller.completeRedemption(true, id);
            LoyaltyTestSupport.await(() -> completed.get() != null);
            // Completing with true reaches the server, which then marks the reward "claimed".
            assertEquals("claimed", server.rewardStatus("ach-daily-3"));
        } finally {
            server.stop();
        }
    }

    /** Runs the action and checks that it ends the process, which the test keeps alive. */
    @SuppressWarnings("removal")
    static void assertExits(Runnable action) {
        // The current manager is saved so that the finally block can restore it whatever the
        // action does.
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws with the status instead of letting System.exit stop the JVM. The empty
        // checkPermission allows everything else, so only exit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            // fail throws AssertionError, not SecurityException, so an action that returns
            // normally fails the test here.
            fail("the app did not end");
        } catch (SecurityException e) {
            // The app must end with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
