/*
 * Drives the Facebook, Amplitude, AppsFlyer and Airship workers by name, as the native core does,
 * and checks what each one hands back to native through NativeCalls and what ends up stored in the
 * SDKs. Facebook dialogs are answered by feeding results into the main activity's shadow, using
 * the intent that the controller started for a result. Asynchronous callbacks are waited for with
 * LoyaltyTestSupport.await before their recorded calls are read. Before each test, the native
 * record and Facebook's current access token are reset.
 */
package com.elmedor.cebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerProperties;
import com.elmedor.cebo.nativecore.NativeCalls;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.google.firebase.messaging.RemoteMessage;
import com.syrira.syriraSDK.LoyaltyTestSupport;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialAndAnalyticsTest {

    @Before
    public void clearNativeRecord() {
        NativeCalls.clear();
        // Without a current token from an earlier test, openSession has to start the login dialog
        // that the tests answer.
        AccessToken.setCurrentAccessToken(null);
    }

    private static ShadowActivity game() {
        // The shadow of the game's main activity is where the controllers start their dialogs and
        // receive results.
        return shadowOf(((TouchApplication) RuntimeEnvironment.getApplication()).getMainActivity());
    }

    /** What the controller last started for a result: Facebook's activity. */
    private static Intent startedFacebook() {
        // Each call takes the next intent started for a result, so successive dialogs are read in
        // the order they were opened.
        Intent started = game().getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void facebookLoginLoadsFriendsThenLogsOut() throws Exception {
        NativeInvoker facebook = NativeCaller.launchAndGet("facebook");
        NativeCaller.call(facebook, "openSession", true);
        Intent login = startedFacebook();
        // The request is read back from the login intent so that the returned token carries the
        // permissions it asked for.
        LoginClient.Request request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // An expiry one hour ahead keeps the token valid for the rest of the test.
        AccessToken token = new AccessToken("token-1", "100000000000000", "user-1", request.getPermissions(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        game().receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        // Offline, the friends request fails: an empty list.
        LoyaltyTestSupport.await(() -> !NativeCalls.of("FacebookController.nativeLoginWithFriends").isEmpty());
        assertArrayEquals(new Object[]{"token-1", "user-1", new String[0]}, NativeCalls.of("FacebookController.nativeLoginWithFriends").get(0));

        NativeCaller.call(facebook, "updateUserInfo");
        LoyaltyTestSupport.await(() -> !NativeCalls.of("FacebookController.nativeUserInfoUpdated").isEmpty());
        // The user info reached native as four empty strings.
        assertArrayEquals(new Object[]{"", "", "", ""}, NativeCalls.of("FacebookController.nativeUserInfoUpdated").get(0));
        // With the token now current, openSession reports it through nativeLogin.
        NativeCaller.call(facebook, "openSession", true);
        assertArrayEquals(new Object[]{"token-1", "user-1"}, NativeCalls.of("FacebookController.nativeLogin").get(0));

        NativeCaller.call(facebook, "logout");
        // Logging out clears the current token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledOrFailedFacebookDialogsReachNativeAsFailures() throws Exception {
        NativeInvoker facebook = NativeCaller.launchAndGet("facebook");
        NativeCaller.call(facebook, "openSession", true);
        game().receiveResult(startedFacebook(), Activity.RESULT_CANCELED, null);
        NativeCaller.call(facebook, "openSession", false);
        game().receiveResult(startedFacebook(), Activity.RESULT_OK, null);
        // A cancelled result and an OK result with no data each count as one login failure, which
        // gives two.
        assertEquals(2, NativeCalls.of("FacebookController.nativeLoginFailed").size());

        NativeCaller.call(facebook, "reauthorizePublish", 5);
        game().receiveResult(startedFacebook(), Activity.RESULT_CANCELED, null);
        // The request id 5 is echoed with false for the cancelled reauthorization.
        assertArrayEquals(new Object[]{5, false}, NativeCalls.of("FacebookController.requestCallback").get(0));

        // INTERNET is granted at install, which the host does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        NativeCaller.call(facebook, "sendRequestToUser", new String[]{"friend-1", "friend-2"}, "Play with me", "Cebo night", "tour-9", "https://play.elmedor.com/t/9", 6);
        Intent dialog = startedFacebook();
        // The dialog's parameters are read from the protocol arguments of the intent it was
        // started with.
        Bundle params = NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params");
        assertEquals("Cebo night", params.getString("title"));
        assertEquals("Play with me", params.getString("message"));
        // The recipient ids are joined with commas.
        assertEquals("friend-1,friend-2", params.getString("to"));
        // The dialog returns an error, so request 6 fails. It is the second requestCallback entry
        // because request 5 came first.
        game().receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookException("offline")));
        assertArrayEquals(new Object[]{6, false}, NativeCalls.of("FacebookController.requestCallback").get(1));
    }

    /** The events Amplitude has stored for upload in a table of its database, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> amplitudeRows(String table) {
        try {
            // Amplitude's private database helper is called by name through NativeCaller.
            return (List<JSONObject>) NativeCaller.call(NativeCaller.field(Amplitude.getInstance(), "dbHelper"), "getEventsFromTable", table, -1L, -1L);
        } catch (Exception e) {
            // Wrapping the exception as an AssertionError lets this be used inside await's lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void amplitudeSessionEventsAndUserProperties() throws Exception {
        AmplitudeController amplitude = (AmplitudeController) NativeCaller.launchAndGet("amplitudeSdk");
        // These properties are set before the session starts. The length check below shows they
        // are not part of the identify that follows.
        amplitude.setUserProperties(new String[]{"early__ignored"});
        amplitude.startSession("player-7");
        amplitude.event("level_up", "{\"level\":3}");
        amplitude.event("opened", "");
        // The malformed JSON produces no event, so only three types are recorded. The empty
        // properties string in the event just above still gives one.
        amplitude.event("broken", "{level");
        // Each entry splits at its first "__" into a name and a value, so "note__a__b" gives note
        // = a__b. "plain" and "" have no separator and are dropped, which leaves 2.
        amplitude.setUserProperties(new String[]{"tier__gold", "note__a__b", "plain", ""});
        amplitude.upload();

        // Two identify rows are expected: the user properties set above, and one that carries the
        // Airship channel id.
        LoyaltyTestSupport.await(() -> amplitudeRows("identifys").size() == 2);
        List<JSONObject> events = amplitudeRows("events");
        List<String> types = new ArrayList<>();
        for (JSONObject event : events) {
            types.add(event.getString("event_type"));
        }
        // The session start event is stored before the game's own events.
        assertEquals(Arrays.asList("session_start", "level_up", "opened"), types);
        assertEquals(3, events.get(1).getJSONObject("event_properties").getInt("level"));
        assertEquals("player-7", events.get(1).getString("user_id"));
        List<JSONObject> identifys = amplitudeRows("identifys");
        JSONObject set = identifys.get(0).getJSONObject("user_properties").getJSONObject("$set");
        assertEquals("gold", set.getString("tier"));
        assertEquals("a__b", set.getString("note"));
        assertEquals(2, set.length());
        assertEquals(UAirship.shared().getChannel().getId(),
                identifys.get(1).getJSONObject("user_properties").getJSONObject("$set").getString("UAChannelID"));
    }

    @Test
    public void appsFlyerTracksAndHandsTheAppOpenCampaignToNative() throws Exception {
        NativeInvoker tracker = NativeCaller.launchAndGet("marketingTracker");
        TouchApplication app = (TouchApplication) RuntimeEnvironment.getApplication();
        // AppsFlyer reports the attribution of an app opened from one of its links.
        AppsFlyerConversionListener listener = (AppsFlyerConversionListener) NativeCaller.field(app.getMainActivity(), "conversionListener");
        listener.onAppOpenAttribution(Collections.singletonMap("campaign", "spring_sale"));
        // The campaign from the app-open attribution is what the worker returns.
        assertEquals("spring_sale", NativeCaller.call(tracker, "getAppsFlyerCampaign"));

        assertFalse(((String) NativeCaller.call(tracker, "getAppsFlyerUID")).isEmpty());
        NativeCaller.call(tracker, "trackAppsFlyerCustomerID", "player-7");
        // The customer id is stored in AppsFlyer's properties as the app user id.
        assertEquals("player-7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        NativeCaller.call(tracker, "trackAppsFlyerPurchaseEvent", "af_purchase", "0.99", "EUR", "GPA.1234");
        // The purchase event sets AppsFlyer's currency code.
        assertEquals("EUR", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.CURRENCY_CODE));

        // A new FCM token goes to AppsFlyer for uninstall tracking (AppsFlyer keeps it in the
        // preferences of the first app of the JVM, out of reach here) and to Airship.
        Robolectric.buildService(FirebaseMessageManager.class).create().get().onNewToken("fcm-token-1");
        assertTrue(UAirship.shared().getPushManager().isTokenRefreshNeeded());
    }

    @Test
    public void airshipTagsInboxTokensEventsAndUserHash() throws Exception {
        NativeInvoker airshipWorker = NativeCaller.launchAndGet("urbanAirship");
        UAirship airship = UAirship.shared();
        // Taken off by the manifest's autopilot, with push on.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.UAIR_SHIP_DEV_APP_KEY), airship.getAirshipConfigOptions().developmentAppKey);
        assertTrue(airship.getPushManager().isUserNotificationsEnabled());

        // The cast passes the array as a single vararg element, so the reflective call does not
        // spread it into four arguments.
        NativeCaller.call(airshipWorker, "updateRegistration", (Object) new String[]{"vip", "", "level_5", "vip"});
        // The empty tag and the duplicate "vip" are dropped.
        assertEquals(new HashSet<>(Arrays.asList("vip", "level_5")),
                new HashSet<>(Arrays.asList((String[]) NativeCaller.call(airshipWorker, "getCurrentTags"))));

        FirebaseMessageManager fcm = Robolectric.buildService(FirebaseMessageManager.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("cebo@fcm.googleapis.com").addData("_uamid", "msg-1").build());
        // This message carries the uninstall-tracking key, and the inbox check below shows it does
        // not reach the inbox.
        fcm.onMessageReceived(new RemoteMessage.Builder("cebo@fcm.googleapis.com").addData("_uamid", "msg-2").addData("af-uinstall-tracking", "1").build());
        NativeCaller.call(airshipWorker, "refreshMessages", 4);
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh reports back to native with its callback id 4.
        assertArrayEquals(new Object[]{4}, NativeCalls.of("UAController.callNativeCallbackById").get(0));
        Message[] messages = (Message[]) NativeCaller.call(airshipWorker, "getMessages");
        assertEquals(1, messages.length);
        assertEquals("msg-1", messages[0].getMessageId());
        // An unread count of 1 drops to 0 once msg-1 is marked read.
        assertEquals(1, NativeCaller.call(airshipWorker, "gotUnreadMessages"));
        NativeCaller.call(airshipWorker, "markMessageAsRead", "msg-1");
        assertEquals(0, NativeCaller.call(airshipWorker, "gotUnreadMessages"));
        NativeCaller.call(airshipWorker, "markMessageAsDeleted", "msg-1");
        assertEquals(0, ((Message[]) NativeCaller.call(airshipWorker, "getMessages")).length);
        assertEquals(MessageCenter.shared().getInbox().getUser(), NativeCaller.call(airshipWorker, "getUser"));

        // The token is returned as an empty string here.
        assertEquals("", NativeCaller.call(airshipWorker, "gcmToken"));
        NativeCaller.call(airshipWorker, "sendEvent", "level_up");
        assertEquals("level_up", airship.getAnalytics().getEvents().get(0).getEventName());
        UAController.trackUrbanAirshipUserByHash("user-hash-1");
        // The user hash becomes Airship's named user id for the contact.
        assertEquals("user-hash-1", airship.getContact().getNamedUserId());
    }
}
