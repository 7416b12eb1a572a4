/*
 * Drives the Utils helpers that native game code calls, invoking each one by name through
 * callUtils and checking the returned values, the files written, the intents started, the dialogs
 * shown and the native callbacks recorded in NativeCalls. Before each test, MainActivity is
 * launched, the NativeCalls record is cleared and a LoyaltyServer is started to serve images and
 * sounds over HTTP. The server is stopped after each test. Asynchronous work is settled in one of
 * two ways: idling the main looper, or LoyaltyTestSupport.await, which polls a condition while
 * idling it. Private static fields of Utils are read or reset by reflection where a test needs a
 * path that Utils keeps to itself.
 */
package com.elmedor.cebo;

import static com.elmedor.cebo.NativeCaller.callUtils;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elmedor.cebo.nativecore.NativeCalls;
import com.elmedor.cebo.start.GameStart;
import com.elmedor.cebo.util.WebPagePopUp;
import com.syrira.server.LoyaltyServer;
import com.syrira.syriraSDK.LoyaltyTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The application is cast to TouchApplication so the tests can reach its backup manager as
     * well as the usual system services and directories.
     */
    private final TouchApplication app = (TouchApplication) RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * JUnit makes a new test instance for each test, so every test gets its own server object,
     * started in start() and stopped in stop().
     */
    private final LoyaltyServer server = new LoyaltyServer();

    @Before
    public void start() throws Exception {
        // The activity is launched before NativeCalls is cleared, so native calls made during
        // launch do not show up in any test's assertions.
        activity = GameStart.launch().get();
        NativeCalls.clear();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Runs the tasks currently queued on the main looper, so UI work and callbacks posted by Utils
     * happen before the next assertion reads their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the arguments of the most recent recorded native call with this name, or null when
     * there is none; tests use null to mean "not called yet".
     */
    private static Object[] lastCall(String name) {
        List<Object[]> calls = NativeCalls.of(name);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * PNG compression is lossless and ignores the quality argument, so the decoded pixels match
     * the bitmap exactly; tests use this to build inputs for maskImage and mask files.
     */
    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void keychainKeepsValuesInPrefsForBackupProviderAndTheDeviceIdFile() throws Exception {
        callUtils("saveValueToKeychain", "user-42", "userId");
        // Passing false reads the locally saved value; the backup manager's changed flag shows
        // that saving also asked for a backup.
        assertEquals("user-42", callUtils("getValueFromKeychain", "userId", false));
        assertTrue(shadowOf(app.getBackupManager()).isDataChanged());
        // The sister app is not installed, so its provider gives nothing.
        assertEquals("", callUtils("getValueFromKeychain", "userId", true));
        // The app's own provider must expose the saved value under the userId column of its users
        // path.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.elmedor.cebo.psp.provider/users"),
                new String[]{"userId"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("user-42", c.getString(0));
        }

        callUtils("saveDeviceIDToFile", "DEVICE-0001");
        assertEquals("DEVICE-0001", callUtils("tryToLoadDeviceIDFromFile"));
        // FOLDER_FOR_DATA is private, so it is read by reflection to locate the psp_info file that
        // saveDeviceIDToFile writes.
        Field folder = Utils.class.getDeclaredField("FOLDER_FOR_DATA");
        folder.setAccessible(true);
        byte[] stored = Files.readAllBytes(new File(folder.get(null) + "psp_info").toPath());
        // Reading as ISO-8859-1 maps every byte to exactly one character, so any plain copy of the
        // ID's text in the file would be found.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("DEVICE"));
        // The pattern requires uppercase hex in 8-4-4-4-12 groups, with the third group starting
        // with 4 as in a version 4 UUID.
        assertTrue(((String) callUtils("generateUDID")).matches("[0-9A-F]{8}-[0-9A-F]{4}-4[0-9A-F]{3}-[0-9A-F]{4}-[0-9A-F]{12}"));
    }

    @Test
    public void jsonHelpersEditListsAndValues() throws Exception {
        // Starting from an empty string creates a new object holding the list; adding "ann" a
        // second time returns the JSON unchanged, so the list keeps no duplicates.
        String json = (String) callUtils("addToJSON", "", "friends", "ann");
        json = (String) callUtils("addToJSON", json, "friends", "bob");
        assertEquals(json, callUtils("addToJSON", json, "friends", "ann"));
        assertArrayEquals(new String[]{"ann", "bob"}, (String[]) callUtils("getFromJSON", json, "friends"));
        json = (String) callUtils("removeFromJSON", json, "friends", "ann");
        json = (String) callUtils("setValueToJSON", json, "name", "Cebo");
        assertArrayEquals(new String[]{"bob"}, (String[]) callUtils("getFromJSON", json, "friends"));
        assertEquals("Cebo", callUtils("getValueFromJSON", json, "name"));
        // A missing key gives an empty string, and input that is not valid JSON makes addToJSON
        // return an empty string too.
        assertEquals("", callUtils("getValueFromJSON", json, "missing"));
        assertEquals("", callUtils("addToJSON", "{broken", "friends", "ann"));
    }

    @Test
    public void imagesLoadMaskSaveAndMeasure() throws Exception {
        // Both loads are asynchronous and report through onLoadImageNative with the bytes and the
        // request id. The loop branches on the id because the two callbacks may arrive in either
        // order; the missing file yields an empty byte array.
        callUtils("loadImage", server.rootUrl() + "/img/avatar-ff0000.png", 11);
        callUtils("loadImage", server.rootUrl() + "/img/missing.gif", 12);
        LoyaltyTestSupport.await(() -> NativeCalls.of("Utils.onLoadImageNative").size() == 2);
        for (Object[] loaded : NativeCalls.of("Utils.onLoadImageNative")) {
            byte[] bytes = (byte[]) loaded[0];
            if ((Integer) loaded[1] == 11) {
                Bitmap avatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                assertEquals(64, avatar.getWidth());
                assertEquals(Color.RED, avatar.getPixel(32, 32));
            } else {
                assertEquals(0, bytes.length);
            }
        }

        // No mask in the assets: it is read from the expansion folder.
        Field cached = Utils.class.getDeclaredField("filesDirPath");
        cached.setAccessible(true);
        // The private static cache filesDirPath is set to null by reflection before expansionDir
        // is asked for its path.
        cached.set(null, null);
        File maskFile = new File((String) callUtils("expansionDir"), "round.png");
        maskFile.getParentFile().mkdirs();
        // A new ARGB_8888 bitmap starts fully transparent, so this 2x2 mask is opaque only in its
        // left column.
        Bitmap mask = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.BLACK);
        mask.setPixel(0, 1, Color.BLACK);
        Files.write(maskFile.toPath(), png(mask));
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // Masking the 4x2 blue source at scale 1 keeps blue where the mask is opaque, at (0,0),
        // and clears alpha where it is transparent, at (1,0).
        byte[] masked = (byte[]) callUtils("maskImage", png(source), "round.png", 1f, 1f);
        Bitmap out = BitmapFactory.decodeByteArray(masked, 0, masked.length);
        assertEquals(Color.BLUE, out.getPixel(0, 0));
        assertEquals(0, Color.alpha(out.getPixel(1, 0)));

        File saved = new File(app.getCacheDir(), "masked.png");
        assertTrue((Boolean) callUtils("saveImageToPNGFile", masked, masked.length, saved.getPath()));
        byte[] written = Files.readAllBytes(saved.toPath());
        // The saved PNG decodes to width 2, the mask's width, not the source's 4; two bytes that
        // do not decode as an image make the save return false.
        assertEquals(2, BitmapFactory.decodeByteArray(written, 0, written.length).getWidth());
        assertFalse((Boolean) callUtils("saveImageToPNGFile", new byte[]{1, 2}, 2, saved.getPath()));

        // With an empty language argument, the expected URL carries this JSON array, Base64
        // encoded without line breaks, as its d parameter; an empty id gives an empty string.
        String ids = "[\"p1\",3,\"n\",\"..\"]";
        assertEquals("https://avatars.cebo.invalid/avatar?d=" + Base64.encodeToString(ids.getBytes(), Base64.NO_WRAP),
                callUtils("getAvatarUrl", "p1", 3, ""));
        assertEquals("", callUtils("getAvatarUrl", "", 3, "fr"));

        // computeTextProperty takes a font file path, so the bundled test font is copied from the
        // classpath into the cache directory first.
        File font = new File(app.getCacheDir(), "Roboto.ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Roboto-Regular.ttf")) {
            Files.copy(in, font.toPath());
        }
        // The result packs a width above bit 16 and a line height in the low 16 bits. Limiting the
        // width to one pixel less than the single-line width forces "Hello world" onto two lines,
        // so the low part doubles and the width shrinks.
        long line = (Long) callUtils("computeTextProperty", "Hello world", 0, 0, font.getPath(), 20f, false);
        long wrapped = (Long) callUtils("computeTextProperty", "Hello world", (int) (line >> 16) - 1, 0, font.getPath(), 20f, true);
        assertEquals(2 * (line & 0xffff), wrapped & 0xffff);
        assertTrue((wrapped >> 16) < (line >> 16));
    }

    /**
     * The popup is taken to be the last child added to the activity's content view.
     */
    private WebPagePopUp popup() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebPagePopUp) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void webPopupOpensClosesAndCallsBack() throws Exception {
        // Callback id 21 is reported through callNativeCallbackById once the popup is closed.
        callUtils("openUrlInPopup", "https://play.elmedor.com/news", "News", 21);
        idle();
        WebPagePopUp popup = popup();
        assertTrue((Boolean) callUtils("isPopupWithURLOpened"));
        assertEquals("https://play.elmedor.com/news", shadowOf(popup.getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, popup.getCloseBtn().getVisibility());
        callUtils("closeOpenedPopupWithURL");
        idle();
        assertNull(popup.getParent());
        assertFalse((Boolean) callUtils("isPopupWithURLOpened"));
        assertArrayEquals(new Object[]{21}, lastCall("Utils.callNativeCallbackById"));

        // The options array is read as key/value pairs. alwaysShowVerticalScroll turns off
        // scrollbar fading, and X-Token ends up as the only extra HTTP header on the load. The
        // msgcenter style adds frameLayout and hides the close button.
        callUtils("openUrlInPopupExtended", "https://play.elmedor.com/inbox", "msgcenter",
                new String[]{"alwaysShowVerticalScroll", "true", "X-Token", "abc"}, -1);
        idle();
        popup = popup();
        WebView web = popup.getWebView();
        assertTrue(popup.findViewById(R.id.frameLayout) != null);
        assertEquals(View.GONE, popup.getCloseBtn().getVisibility());
        assertEquals(Collections.singletonMap("X-Token", "abc"), shadowOf(web).getLastAdditionalHttpHeaders());
        assertFalse(web.isScrollbarFadingEnabled());
        // An empty page: scrolling stays within its height.
        web.scrollTo(0, 40);
        callUtils("scrollContentByYOnWebPagePopUp", -1);
        idle();
        assertEquals(0, web.getScrollY());
        // Clearing the record first shows that closing a popup opened with callback id -1 makes no
        // native call at all.
        NativeCalls.clear();
        popup.getCloseBtn().callOnClick();
        idle();
        assertNull(popup.getParent());
        assertTrue(NativeCalls.names().isEmpty());
    }

    @Test
    public void timersCallBackAfterTheirDelayAndStopWhenUnscheduled() throws Exception {
        // The delay is in seconds. After one idle only the GL-thread callback has run; the delayed
        // one arrives once the looper has been advanced by 2 seconds.
        callUtils("performAfterDelay", 5, 2.0f);
        callUtils("executeInGLThread", 6);
        idle();
        assertArrayEquals(new Object[]{6}, lastCall("Utils.onGLThreadCallback"));
        assertNull(lastCall("Utils.performAfterDelayCallback"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertArrayEquals(new Object[]{5}, lastCall("Utils.performAfterDelayCallback"));

        // The interval is 0.05 seconds. The first two ticks report 50 and 100 with id 7, so the
        // reported value grows by the interval in milliseconds on each tick.
        callUtils("scheduleCallback", 0.05f, 7);
        LoyaltyTestSupport.await(() -> NativeCalls.of("Utils.timerCallback").size() >= 2);
        assertArrayEquals(new Object[]{50f, 7}, NativeCalls.of("Utils.timerCallback").get(0));
        assertArrayEquals(new Object[]{100f, 7}, NativeCalls.of("Utils.timerCallback").get(1));
        callUtils("unscheduleCallback", 7);
        // The first wait and idle let any tick already in flight be recorded; the count taken
        // afterwards must not grow over the next 200 ms.
        Thread.sleep(100);
        idle();
        int ticks = NativeCalls.of("Utils.timerCallback").size();
        Thread.sleep(200);
        idle();
        assertEquals(ticks, NativeCalls.of("Utils.timerCallback").size());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        // These values are fixed by the app's build configuration, and the manifest metadata must
        // match the string resource of the same name.
        assertEquals("3.2.33", callUtils("versionNumber"));
        assertEquals("240302330", callUtils("buildVersion"));
        assertEquals(app.getString(R.string.APPS_FLYER_DEV_KEY), callUtils("getMetaDataFromManifest", "APPS_FLYER_DEV_KEY"));
        Locale locale = Locale.getDefault();
        try {
            // Under the fr_CA locale, getCurrentLocale returns language_COUNTRY and
            // getCurrentCountry(false) returns the country in lowercase; the default locale is
            // restored in finally because it is JVM-wide.
            Locale.setDefault(Locale.CANADA_FRENCH);
            assertEquals("fr_CA", callUtils("getCurrentLocale"));
            assertEquals("ca", callUtils("getCurrentCountry", false));
        } finally {
            Locale.setDefault(locale);
        }
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The expected volume is the music stream's current level divided by its maximum, so 3 of
        // 15 would give 0.2.
        assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), (Float) callUtils("systemVolume"), 0.001f);
        assertTrue((Boolean) callUtils("isInternetReachable"));
        // With no active network info set, the reachability check returns false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse((Boolean) callUtils("isInternetReachable"));

        Files.write(new File(app.getFilesDir(), "config.json").toPath(), "{\"a\":1}".getBytes());
        // readFromFile takes a directory and a file name, and returns an empty string for a file
        // that does not exist.
        assertEquals("{\"a\":1}", callUtils("readFromFile", app.getFilesDir().getPath(), "config.json"));
        assertEquals("", callUtils("readFromFile", app.getFilesDir().getPath(), "none.json"));

        // The download is saved in the files directory under the URL's last path segment, after
        // which callback id 31 is reported; the RIFF header shows the full WAV file arrived.
        callUtils("saveVideoToFile", server.rootUrl() + "/sound/intro.wav", 31);
        LoyaltyTestSupport.await(() -> lastCall("Utils.callNativeCallbackById") != null);
        assertArrayEquals(new Object[]{31}, lastCall("Utils.callNativeCallbackById"));
        byte[] video = Files.readAllBytes(new File(app.getFilesDir(), "intro.wav").toPath());
        assertEquals("RIFF", new String(video, 0, 4, StandardCharsets.US_ASCII));

        // An extra-large screen is a tablet, a large one is not.
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue((Boolean) callUtils("isTabletDevice"));
        RuntimeEnvironment.setQualifiers("large");
        assertFalse((Boolean) callUtils("isTabletDevice"));
    }

    @Test
    public void uiHelpersStartTheirIntents() throws Exception {
        // vibrate uses a fixed 500 ms duration.
        callUtils("copyToClipboard", "CODE-1");
        assertEquals("CODE-1", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        callUtils("vibrate");
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        callUtils("openUrlInBrowser", "https://play.elmedor.com/help");
        assertEquals(Uri.parse("https://play.elmedor.com/help"), shadowOf(app).getNextStartedActivity().getData());
        // With activity checking on, an intent that nothing resolves fails to start, so the custom
        // scheme falls back to the second URL; checking is switched off again afterwards.
        shadowOf(app).checkActivities(true);
        callUtils("tryOpenCustomURI", "cebosister://open", "https://play.elmedor.com/get");
        assertEquals(Uri.parse("https://play.elmedor.com/get"), shadowOf(app).getNextStartedActivity().getData());
        shadowOf(app).checkActivities(false);

        assertFalse((Boolean) callUtils("inviteCodeSupported"));
        callUtils("shareButton", "Join me: ", "FRIEND42");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text is the prefix followed by a link whose query holds the invite code,
        // URL-encoded so that '=' appears as %3D.
        assertTrue(text, text.startsWith("Join me: https://cebo.page.link") && text.contains("invite%3DFRIEND42"));

        callUtils("promptPushNotifications");
        Intent prompt = shadowOf(app).getNextStartedActivity();
        // promptPushNotifications opens this app's notification settings screen, naming the
        // package in EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, prompt.getAction());
        assertEquals(app.getPackageName(), prompt.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        callUtils("showAlertWithContentParams", "Notifications", "Turn them on?", "Later", "Settings", 41, 42);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertArrayEquals(new Object[]{41}, lastCall("Utils.callNativeCallbackById"));
        callUtils("showAlertWithContentParams", "Notifications", "Turn them on?", "Later", "Settings", 41, 42);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new Object[]{42}, lastCall("Utils.callNativeCallbackById"));
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
