/*
 * Connects a native game engine to Android and third-party services: text and image helpers,
 * downloads, popups, intents, preferences, local notifications, timers and device queries. The
 * constructor fills static state that later calls share: the audio manager and its maximum volume,
 * the mask paint's transfer mode, and a per-font cache of text paints. It also empties the cache
 * directory. Results go back to native code through declared native methods, keyed by integer
 * callback numbers. View work is posted to the main activity's UI thread, GL-bound callbacks go
 * through runOnGLThread, and downloads run on new threads.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.elmedor.cebo.util.LocalNotification;
import com.elmedor.cebo.util.LocalNotificationDbHelper;
import com.elmedor.cebo.util.WebPagePopUp;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.MessageCenter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.cocos2dx.lib.Cocos2dxBitmapHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the application through AppSingleEntity. The popup, notification helper and lock belong to
 * each instance, while the paints, timers, audio state and files folder are static and shared by
 * all instances.
 */
@SuppressWarnings({"DefaultFileTemplate", "WeakerAccess", "unused"})
public class Utils extends AppSingleEntity<CEBOApplication> {
    protected static final String TAG = Utils.class.getName();
    // A hidden folder at the root of external storage, ending in a separator so file names can be
    // appended directly. The encrypted device ID file lives here.
    private static final String FOLDER_FOR_DATA = Environment.getExternalStorageDirectory() + File.separator + ".com.elmedor" + File.separator;
    private final static String PREFS_NAME = "Keychain";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String DEVICE_ID_KEY = "DEVICE_ID";
    // Its DST_IN mode is set in the constructor. Drawing with it keeps destination pixels only
    // where the mask is opaque, scaling their alpha by the mask's alpha.
    private static final android.graphics.Paint maskPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
    // The default SSL factory, read once and set on every HTTPS connection that downloadBitmap
    // opens, including redirect hops.
    private static final SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
    // Set by the constructor. systemVolume reads both this and maxVolume, so it depends on an
    // instance having been built first.
    private static AudioManager audio = null;
    private static int maxVolume = 0;
    private static String font = "";
    // Paints are keyed by font name only, without size. Each font therefore has one shared,
    // mutable Paint whose size changes on every lookup.
    private static Map<String, android.graphics.Paint> textPaints = new HashMap<>();
    private static boolean flag = false;
    private static String uniqueID = null;
    // Maps a callback number to its running timer. scheduleCallback replaces any existing entry,
    // so each number has at most one timer.
    private static final SparseArray<Timer> timers = new SparseArray<>();
    // The popup currently shown, or null. It is set and cleared on the UI thread, and
    // isPopupWithURLOpened tests it for null.
    private WebPagePopUp webPagePopUp = null;
    private TouchApplication touchApplication;
    // Lock held around the notification database, alarm scheduling and counter update in
    // sendLocalNotification, and around cancellation in removeLocalNotifications.
    private final Object idSync = new Object();
    // Resolved lazily by expansionDir, once per process, and shared by every instance.
    private static String filesDirPath = null;

    private LocalNotificationDbHelper helper = null;

    // The casts require the app object to be both a TouchApplication and an Application. The
    // constructor also overwrites the shared static audio fields and the mask mode each time it
    // runs.
    public Utils(CEBOApplication app) {
        super(app);
        touchApplication = ((TouchApplication) app);
        helper = new LocalNotificationDbHelper((Application) super.app.get());
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        audio = (AudioManager) ((Application) super.app.get()).getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Runs at every construction, so plain files left in the cache by an earlier session are
        // removed before anything new is cached.
        clearTemp();
    }

    // Deletes only regular files at the top level of the cache directory; subfolders and their
    // contents stay. Any failure is caught and printed, including a null listing from an
    // unreadable directory.
    public void clearTemp() {
        try {
            File dir = ((Application) super.app.get()).getCacheDir();
            for (String dirPrev : dir.list()) {
                File dr = new File(dir, dirPrev);
                if (dr.isFile()) {
                    dr.delete();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    // Returns a white, anti-aliased paint and loads each typeface once per name. A name starting
    // with a slash is read as an absolute file path; any other name is read as an asset path.
    private android.graphics.Paint getTextPaint(String fontName, float fontSize) {
        if (textPaints.containsKey(fontName)) {
            // The cached paint is shared, so this overwrites its size; a caller still holding an
            // earlier result sees the new size.
            textPaints.get(fontName).setTextSize(fontSize);
            return textPaints.get(fontName);
        }
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        if (fontName.startsWith("/")) {
            p.setTypeface(Typeface.createFromFile(fontName));
        } else {
            p.setTypeface(Typeface.createFromAsset(((Application) super.app.get()).getAssets(), fontName));
        }
        p.setTextSize(fontSize);
        textPaints.put(fontName, p);
        return p;
    }

    // Packs two measurements into one long: the maximum line width shifted left by 16, OR'd with
    // the total height. For example, width 300 and height 40 give 300 * 65536 + 40 = 19660840.
    private long computeTextProperty(String text, int maxWidth, int maxHeight, String fontName, float fontSize, boolean wrap) {
        Cocos2dxBitmapHelper.TextProperty textProperty = Cocos2dxBitmapHelper.computeTextProperty(text, maxWidth, maxHeight, getTextPaint(fontName, fontSize), wrap);
        return (long)(textProperty.mMaxWidth << 16) | textProperty.mTotalHeight;
    }

    // Looks up this app's own package info with no extra flags. If the lookup fails it prints the
    // error and returns null.
    private static PackageInfo getInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    // The user-visible version string; appVersion returns the integer version code from the same
    // lookup.
    public static String appVersionName(Context context) {
        PackageInfo info = getInfo(context);
        return info.versionName;
    }

    public static int appVersion(Context context) {
        PackageInfo info = getInfo(context);
        return info.versionCode;
    }

    public native void init();

    public static native String getInviteUrlParameter();
    public static native String getPromoUrlParameter();
    public static native String getDeepLinkingUrlParameter();
    public static native void onFetchedDeepLinkingInfo(String dlPostfix, String utmSource, Map<String, String> utmParams, String error);
    public static native void onRegisterInviteCode(String hash);

    private String versionNumber() {
    	return(appVersionName((Application) super.app.get()));
    }

    // The build number, which is the package version code turned into a string.
    private String buildVersion() {
    	return(String.valueOf(appVersion((Application) super.app.get())));
    }

    private String cacheDir() {
        return(((Application) super.app.get()).getCacheDir().getAbsolutePath());
    }

    private static native String getLinkAvatarNative();

    private static native byte[] blurNative(String ids);

    // Serializes the player ID, avatar ID, the literal "n" and the country code into a JSON array
    // and passes it to native code. The returned bytes are Base64-encoded and appended to the base
    // link, which also comes from native code. An empty player ID returns "" without calling
    // native code. An empty country is sent as "..", so psId "abc", avatarId 3 and an empty
    // country produce ["abc",3,"n",".."].
    private static String getAvatarUrl(String psId, int avatarId, String countryCode) {
        if (psId.isEmpty())
            return "";
        if (countryCode.length() == 0)
            countryCode = "..";
        JSONArray ids = new JSONArray();
        ids.put(psId);
        ids.put(avatarId);
        ids.put("n");
        ids.put(countryCode);
        byte[] data = blurNative(ids.toString());
        byte[] windows1252Bytes = null;
        String token = "";
        try {
            // The native bytes are read as UTF-8 and re-encoded as Windows-1252, so each character
            // that code page can hold becomes one byte again before Base64 encoding.
            String decoded = new String(data, "UTF-8");
            windows1252Bytes = decoded.getBytes("Windows-1252");
            token = decoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // token is assigned only after both conversions succeed. On an encoding error this branch
        // therefore encodes an empty string, and the link is just the base link.
        if (windows1252Bytes != null)
            token = Base64.encodeToString(windows1252Bytes, Base64.NO_WRAP);
        else
            token = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
        // The full link, together with the player ID, is written to the debug log.
        String ret = getLinkAvatarNative() + token;
        Logger.d(TAG, "Avatar link for psid=\"" + psId + "\" (avatarId=\"" + avatarId + "; country=\"" + countryCode + "\"): " + ret);
        return ret;
    }

    // Maps an ISO 4217 code to its symbol in the default locale, for example "USD" to "$" in a US
    // locale. An unknown or malformed code throws; both errors and exceptions are caught and
    // logged, and the code itself is returned.
    private static String getCurrencySymbol(String currencyCode) {
        try {
            Currency currency = Currency.getInstance(currencyCode);
            return currency.getSymbol();
        } catch (Error | Exception e) {
            Logger.d(TAG, "Cannot convert \"" + currencyCode + "\" to symbol [" + e.getMessage() + "]");
        }
        return currencyCode;
    }

    public native static void onExpansionDownloadSucceeded();
    public native static void onExpansionExtractionSucceeded();
    public native static void onNotificationTagNative(String[] tags);
    public native static void onExpansionDownloadFailed(String errorMessage);
    public native static void onExpansionExtractionFailed();
    public native static void onExpansionDownloadProgress(String progressData);

    // Fetches a URL and decodes the response body as a bitmap. It returns null for a malformed
    // URL, any I/O failure, or a body that is not an image. A reply other than 200 that has a
    // Location header is followed by a recursive call. One without that header falls through to
    // reading the body, and for codes of 400 and up getInputStream throws, which lands in the
    // catch.
    public static Bitmap downloadBitmap(String url) {
        URL aURL = null;
        try {
            aURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection conn = null;
        try {
            if (aURL != null) {
                // Firebase Performance wraps the connection so the request is measured. The cast
                // only holds for http and https URLs; other schemes throw ClassCastException,
                // which is caught below.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(aURL.openConnection());
            }

        if (conn != null) {
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sf);
            }
            conn.setDoInput(true);

            // Reading the response code already sends the request, so the later connect call has
            // no further effect.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String newUrl = conn.getHeaderField("Location");
                if (newUrl != null)
                    return downloadBitmap(newUrl);
            }

            conn.connect();
            InputStream is = conn.getInputStream();

            Bitmap b = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return b;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Decodes an image from the APK assets. If opening or decoding throws, it retries the same
    // relative path under expansionDir. A file that opens but cannot be decoded returns null
    // without that fallback.
    private Bitmap getBitmapFromAsset(String url) {
        AssetManager assetManager = ((Application) super.app.get()).getAssets();
        Bitmap b = null;
        try (InputStream istr = assetManager.open(url)) {
            b = BitmapFactory.decodeStream(istr);
        }
        catch (final Exception e) {
            e.printStackTrace();
            return getBitmapFromExternalStorage(url);
        }
        return b;
    }

    // Resolves the path under expansionDir; a missing file or read error returns null.
    private Bitmap getBitmapFromExternalStorage(String url) {
        Bitmap b = null;
        try (FileInputStream fs = new FileInputStream(expansionDir() + File.separator + url)) {
            b = BitmapFactory.decodeStream(fs);
            return b;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static native void onLoadImageNative(byte[] data, int id);

    // PNG is lossless, so the quality value of 100 has no effect. A null bitmap yields an empty
    // array rather than null, so loadImage passes an empty array to native code when a download
    // fails.
    private static byte[] toPngBytes(Bitmap b) {
    	if (b != null) {
     	   ByteArrayOutputStream blob = new ByteArrayOutputStream();
           b.compress(Bitmap.CompressFormat.PNG, 100, blob);
     	   byte[] byteArray = blob.toByteArray();
     	   return byteArray;
        }
        return (new byte[0]);
    }

    // Downloads on a new thread and hands the PNG bytes, tagged with id, to native code on that
    // same thread. A failed download still delivers a call with an empty array for the same id.
    static void loadImage(final String path, final int id) {
        new Thread(new Runnable() {
            @Override
            public void run () {
                Bitmap image = downloadBitmap(path);
                try {
                    byte[] img = toPngBytes(image);
                    onLoadImageNative(img, id);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // CROP fills the target by cutting the source's overflowing side. FIT keeps the whole source
    // and shrinks the target rectangle to the source's aspect ratio.
    public enum ScalingLogic {
        CROP, FIT
    }

    // For CROP, selects the centred part of the source whose aspect ratio matches the target. A
    // 400x200 source for a 100x100 target has aspects 2.0 and 1.0, so the width becomes 200 * 1.0
    // = 200 and left becomes (400 - 200) / 2 = 100, giving Rect(100, 0, 300, 200). FIT uses the
    // whole source.
    public static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                // A 200x400 source for a 100x100 target keeps the full width and cuts the height
                // to 200 / 1.0 = 200, with top (400 - 200) / 2 = 100.
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int scrRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
            }
        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    // For FIT, returns a rectangle at the origin with the source's aspect ratio inside the target:
    // a 400x200 source into 100x100 gives Rect(0, 0, 100, 50). CROP fills the target exactly,
    // which matches the centred source rectangle from calculateSrcRect.
    public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }
        } else {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }

    // The new ARGB_8888 bitmap takes the size of the destination rectangle, so with FIT it can be
    // smaller than requested in one dimension. The source rectangle is drawn with bitmap filtering
    // for smoother scaling, and the input bitmap is left as is.
    private static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(bitmap.getWidth(), bitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(bitmap.getWidth(), bitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Bitmap resultBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return resultBitmap;
    }

    // Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp becomes 10 * 3 = 30 px.
    private static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    // The inverse of convertDpToPixel: at 480 dpi, 30 px becomes 30 / 3 = 10 dp.
    private static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    // Decodes the image, crops and scales it to the mask's size, applies the mask, and returns the
    // result as PNG. The mask is loaded through getBitmapFromAsset, so it can come from assets or
    // the expansion folder. Undecodable input returns an empty array.
    private byte[] maskImage(byte[] data, String maskImageName, float scaleW, float scaleH) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bmp == null) {
            return(new byte[0]);
        }

        Bitmap mask = getBitmapFromAsset(maskImageName);
        final int maskWidth = mask.getWidth();
        final int maskHeight = mask.getHeight();
        bmp = createScaledBitmap(bmp, maskWidth, maskHeight, ScalingLogic.CROP);
        Bitmap outbmp = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(outbmp);
        // The photo has to be drawn first. The DST_IN mask drawn second then cuts into it; drawn
        // in the other order, the mask would have nothing to act on.
        mCanvas.drawBitmap(bmp, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, maskPaint);
        return toPngBytes(outbmp);
    }

    private boolean isPopupWithURLOpened() {
        return (webPagePopUp != null);
    }

    // Closes the popup by triggering its close button's handler, so the same removal and native
    // close callback run as when the user taps it.
    private void closeOpenedPopupWithURL() {
        if (webPagePopUp != null) {
            final View closeButton = webPagePopUp.getCloseBtn();
            closeButton.callOnClick();
        }
    }

    private static native void callNativeCallbackById(int callbackNumber);

    // Downloads on a new thread into the internal files folder, naming the file after the last
    // segment of the URL path. The native callback fires only after the file is fully written; an
    // error or a rejected name only logs.
    private void saveVideoToFile(final String urlPath, final int callbackNumber) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] urlPathPieces = urlPath.split("/");
                    File videoFile = null;
                    final URL url = new URL(urlPath);
                    Logger.e(TAG, "Establishing connection with URL:  " + urlPath);
                    final URLConnection ucon = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // Reads time out after 5 seconds and the connection attempt after 10 seconds,
                    // so a stalled server ends in the catch block.
                    ucon.setReadTimeout(5000);
                    ucon.setConnectTimeout(10000);

                    final InputStream is = ucon.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);
                    Logger.e(TAG, "Download Finished");
                    boolean success = false;
                    File filesDir = new File(((Application) Utils.this.app.get()).getFilesDir().getAbsolutePath());
                    if (!filesDir.exists()) {
                        if (filesDir.mkdirs()) {
                            success = true;
                        }
                    } else {
                        success = true;
                    }

                    if (success) {
                        Logger.e(TAG, "App asset folder found");
                        // Uses the last segment after splitting on slashes, so a URL ending in
                        // /a/clip.mp4 gives clip.mp4; any query string stays part of the name.
                        videoFile = new File(((Application) Utils.this.app.get()).getFilesDir().getAbsolutePath() + File.separator + urlPathPieces[urlPathPieces.length - 1]);
                        // Comparing canonical parents rejects names such as ".." that would
                        // resolve outside the files folder. The buffered stream is closed before
                        // returning.
                        File videoParent = videoFile.getCanonicalFile().getParentFile();
                        if (videoParent == null || !videoParent.equals(filesDir.getCanonicalFile())) {
                            Logger.e(TAG, "Invalid video file name");
                            bis.close();
                            return;
                        }
                        // An earlier file with the same name is deleted, so the new download
                        // replaces it rather than appending.
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }

                        videoFile.createNewFile();
                        Logger.e(TAG, "File created");
                        // Try-with-resources on the existing bis variable (Java 9 and later)
                        // closes both streams even when a read throws.
                        try (bis; FileOutputStream fos = new FileOutputStream(videoFile)) {
                            byte[] data = new byte[5 * 1024];
                            int x = 0;
                            while ((x = bis.read(data)) != -1) {
                                fos.write(data, 0, x);
                            }

                            fos.flush();
                        }
                        Logger.e(TAG, "Data written to file");
                        callNativeCallbackById(callbackNumber);
                    } else {
                        Logger.e(TAG, "App asset folder not found");
                    }
                } catch (final Exception e) {
                    Logger.e(TAG, "Error while saving video");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Opens the popup with no headers or options, and returns early when there is no main
    // activity.
    private void openUrlInPopup(String url, String title, int closeCallbackId) {
        if (super.app.get().getMainActivity() == null)
            return;
        String[] params = {};
        openUrlInPopupExtended(url, title, params, closeCallbackId);
    }

    // params is a flat list of name/value pairs. The name alwaysShowVerticalScroll sets the
    // scrollbar option, which is on only for a case-insensitive "true"; every other pair becomes
    // an HTTP header. So {"Auth","x","alwaysShowVerticalScroll","TRUE"} gives one header with the
    // option on. An odd-length array throws ArrayIndexOutOfBoundsException.
    private void openUrlInPopupExtended(final String url, final String title, String[] params, final int closeCallbackId) {
        final Activity act = super.app.get().getMainActivity();
        if (act == null)
            return;
        final Map<String, String> headers = new HashMap<>();
        boolean alwaysShowVerticalScroll = false;
        for (int i = 0; i < params.length; i += 2) {
            if (params[i].equals("alwaysShowVerticalScroll")) {
                alwaysShowVerticalScroll = params[i + 1].toLowerCase().equals("true");
            } else {
                headers.put(params[i], params[i + 1]);
            }
        }
        // The title only matters when it is exactly "msgcenter", which turns on message-center
        // mode.
        final boolean isMessageCenter = title.equals("msgcenter");
        final boolean finalAlwaysShowVerticalScroll = alwaysShowVerticalScroll;

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread because it is a view. The last-but-one argument is true
                // only when the purchase platform type equals one specific enum value.
                webPagePopUp = new WebPagePopUp(
                        Utils.this.app.get().getMainActivity(),
                        url, headers, finalAlwaysShowVerticalScroll,
                        InAppPurchasesUtils.PlatformType == Platforms.AmazonTV,
                        isMessageCenter
                );
                // Removal and the field reset are posted to the UI thread, but the native close
                // callback runs immediately on the clicking thread, possibly before the view is
                // gone. A closeCallbackId of -1 means no callback.
                webPagePopUp.getCloseBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ViewGroup) webPagePopUp.getParent()).removeView(webPagePopUp);
                                // On Android 8.0 and later the web view is switched to a software
                                // layer as it is detached.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    webPagePopUp.getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                }
                                webPagePopUp = null;
                            }
                        });
                        if (closeCallbackId != -1) {
                            callNativeCallbackById(closeCallbackId);
                        }
                    }
                });
                // Added over the activity's whole content area, matching the parent in both
                // directions.
                act.addContentView(webPagePopUp, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    private void copyToClipboard(String data) {
        ClipboardManager clipboard = (ClipboardManager) ((Application) super.app.get()).getSystemService(Context.CLIPBOARD_SERVICE);
        // Create a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("Copied Text", data);

        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }

    // Passes any non-empty URL to whichever app handles ACTION_VIEW for it; an empty string does
    // nothing. With no matching app, ActivityNotFoundException reaches the caller.
    private void openUrlInBrowser(String url) {
        if (url.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.app.get().getMainActivity().startActivity(intent);
        }
    }

    // Tries the custom scheme first. Only if no activity handles it does it reuse the same intent
    // with the backup URL. A backup with no handler, or any other failure, is caught and printed.
    private void tryOpenCustomURI(String url, String backupURL) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try
        {
            try
            {
                this.app.get().getMainActivity().startActivity(i);
            } catch (ActivityNotFoundException e) {
                i.setData(Uri.parse(backupURL));
                this.app.get().getMainActivity().startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds the deep link from the configured base URL plus one query parameter, named by native
    // code and set to the invitee ID, in the form base?name=id. It adds the configured domain
    // prefix and Android and iOS app parameters, and returns the long link built locally without a
    // network request.
    private Uri generateDynamicLink(String inviteeID) {
        String dynamicLink = String.format("%s?%s=%s", (this.app.get().getMainActivity().getString(R.string.DYNAMIC_LINK_URL)), getInviteUrlParameter(), inviteeID);

        return FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(dynamicLink))
                .setDomainUriPrefix((this.app.get().getMainActivity().getString(R.string.DYNAMIC_LINK_DOMAIN)))
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.elmedor.cebo.psp").build())
                .setIosParameters(new DynamicLink.IosParameters.Builder((this.app.get().getMainActivity().getString(R.string.APPLE_BUNDLE_ID))).setAppStoreId((this.app.get().getMainActivity().getString(R.string.APPLE_ID))).build())
                .buildDynamicLink()
                .getUri();
    }

    // Places the link directly after the invite text with no separator, and starts the plain-text
    // send intent without a chooser.
    private void shareButton(String invite_text, String inviteeID) {
        String shareInvitationMessage = String.format("%s%s", invite_text, generateDynamicLink(inviteeID));
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareInvitationMessage);

        this.app.get().getMainActivity().startActivity(share);
    }

    // Converts the install time from milliseconds to whole Unix seconds.
    private long firstInstallTime() {
        return(getInfo(((Application) this.app.get())).firstInstallTime / 1000);
    }

    // Vibrates once for 500 ms. A missing vibrator service or any failure is caught and printed.
    private void vibrate() {
        try {
            Vibrator v = (Vibrator) (((Application) this.app.get()).getSystemService(Context.VIBRATOR_SERVICE));
            v.vibrate(500);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void getIDFA(int callbackNumber) {
        InAppPurchasesUtils.getIDFA(((Application) this.app.get()), callbackNumber);
    }

    // Returns a new random UUID in upper-case hex on every call and stores nothing.
    public static String generateUDID() {
        String udid = UUID.randomUUID().toString();

        return udid.toUpperCase();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    // Writes to the private user_preferences file, then, when a backup manager exists, reports the
    // change so the next backup can include it.
    public void saveValueToKeychain(String value, String key) {
        saveToSharedPref(value, key);
        BackupManager backupManager = this.app.get().getBackupManager();
        if (backupManager != null)
            backupManager.dataChanged();
    }

    // With fromExt true, reads from the content provider instead of local preferences.
    public String getValueFromKeychain(String key, boolean fromExt) {
        return getValueFromSharedPref(key, fromExt);
    }

    // commit writes to disk synchronously before returning, unlike apply.
    private void saveToSharedPref(String value, String key) {
        SharedPreferences sp = ((Application) this.app.get()).getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();

        spEdit.putString(key, value);
        spEdit.commit();
    }

    // A missing key reads as an empty string, so callers cannot tell an absent value from an empty
    // one.
    private String getValueFromSharedPref(String key, boolean fromExt) {
        if (fromExt)
            return getValueFromContentProvider(key);
        SharedPreferences sp = ((Application) this.app.get()).getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return sp.getString(key,"");
    }

    // Queries the provider URI with a one-column projection named after the field and returns that
    // column from the first row. A null cursor, no rows, or an IllegalArgumentException from the
    // query yields an empty string.
    private String getValueFromContentProvider(String field) {
        String resolverUri = getResolverURI();
        String[] proj = new String[1];
        proj[0] = field;
        try
        {
            Uri uri = Uri.parse(resolverUri);
            try (Cursor c = MainActivity.getContext().getContentResolver().query(uri, proj, null, null, null)) {
                if (c != null) {
                    if (c.moveToFirst()) {
                        String value = c.getString(c.getColumnIndex((field)));
                        return value;
                    }
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            System.out.println(e.toString());
        }
        return "";
    }

    private String getResolverURI() {
        return "content://com.elmedor.cebo.provider/users";
    }

    // Hashes a fixed salt, the cache file name, the device model and the serial with SHA-1 and
    // keeps the first 16 of the 20 digest bytes. The same device and file name therefore always
    // produce the same key.
    private static byte[] generateKey() throws Exception {
        final String salt1   = "ps_password";
        String model  = android.os.Build.MODEL;
        String serial = android.os.Build.SERIAL;
        final String salt2 = model + serial;
        final String cacheName = InAppPurchasesUtils.getCacheFileName();
        byte[] key = (salt1 + cacheName + salt2).getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        key = sha.digest(key);
        key = Arrays.copyOf(key, 16);
        return key;
    }

    // Uses the provider's default mode and padding for the plain "AES" name, so encodeData and
    // decodeData round-trip only under the same provider defaults.
    private static byte[] encodeData(byte[] key, byte[] data) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] result = cipher.doFinal(data);
        return result;
    }

    private static byte[] decodeData(byte[] key, byte[] data) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] result = cipher.doFinal(data);
        return result;
    }

    // Creates the data folder if needed, then writes the device ID, encrypted with the derived
    // key, to a file named after the purchase cache name, overwriting earlier content. If the
    // folder or file cannot be created, nothing is written and no error is raised. I/O and cipher
    // errors propagate to the caller.
    private void saveDeviceIDToFile(String deviceID) throws Exception {
        File dir = new File(FOLDER_FOR_DATA);
        boolean result = false;
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                result = true;
            }
        } else {
            result = true;
        }
        if (result) {
            File deviceIdFile = new File(FOLDER_FOR_DATA + InAppPurchasesUtils.getCacheFileName());
            if (!deviceIdFile.exists()) {
                result = deviceIdFile.createNewFile();
            }
            if (result)
            {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(deviceIdFile));
                byte[] key = generateKey();
                byte[] dataBytes = deviceID.getBytes("UTF-8");
                dataBytes = encodeData(key, dataBytes);
                bos.write(dataBytes);
                bos.flush();
                bos.close();
            }
        }
    }

    // Reverses saveDeviceIDToFile: reads the whole file, decrypts it with the same derived key,
    // and decodes the bytes with the platform default charset. A missing file returns an empty
    // string, and a different key makes decryption throw to the caller.
    private String tryToLoadDeviceIDFromFile() throws Exception {
        File deviceIdFile = new File(FOLDER_FOR_DATA + InAppPurchasesUtils.getCacheFileName());
        if (!deviceIdFile.exists()) {
            return "";
        }
        int size = (int) deviceIdFile.length();
        byte[] bytes = new byte[size];
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(deviceIdFile));
        buf.read(bytes, 0, bytes.length);
        buf.close();
        byte[] key = generateKey();
        byte[] data = decodeData(key, bytes);
        final String uuid = new String(data);
        return(uuid);
    }

    // Treats the text as an object of string arrays and appends data under key unless an equal
    // string is already there. {"a":["x"]} with "y" gives {"a":["x","y"]}, and with "x" the input
    // comes back unchanged. A missing or non-array key gets a new one-element array. Empty input
    // starts from {}, and malformed JSON returns "".
    private static String addToJSON(String json, String key, String data) {
        try {
            JSONObject obj;
            if (json.isEmpty())
                obj = new JSONObject();
            else
                obj = new JSONObject(json);
            JSONArray values = obj.optJSONArray(key);
            if (null != values) {
                for(int i=0; i<values.length(); i++){
                    String r = values.getString(i);
                    if (r.compareTo(data) == 0)
                        return json;
                }
                values.put(data);
                json = obj.toString();
                return json;
            } else {
                JSONArray newArray = new JSONArray();
                newArray.put(data);
                obj.put(key, newArray);
                json = obj.toString();
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Rebuilds the array under key without any element equal to data, removing every copy:
    // {"a":["x","y","x"]} minus "x" gives {"a":["y"]}. When key holds no array, including on empty
    // input, it returns "" instead of the input.
    private static String removeFromJSON(String json, String key, String data) {
        try {
            JSONObject obj;
            if (json.isEmpty())
                obj = new JSONObject();
            else
                obj = new JSONObject(json);
            JSONArray values = obj.optJSONArray(key);
            if (null != values) {
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < values.length(); i++) {
                    String r = values.getString(i);
                    if (r.compareTo(data) != 0)
                        newArray.put(r);
                }
                obj.remove(key);
                obj.put(key, newArray);
                json = obj.toString();
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Copies the array under key into a String[], turning non-string elements into text. A missing
    // key, a non-array value or malformed input gives an empty array.
    private static String[] getFromJSON(String json, String key) {
        try {
            JSONObject obj;
            if (json.isEmpty())
                obj = new JSONObject();
            else
                obj = new JSONObject(json);
            JSONArray values = obj.optJSONArray(key);
            if (null != values) {
                String[] data = new String[values.length()];
                for (int i = 0; i < values.length(); i++) {
                    String r = values.getString(i);
                    data[i] = r;
                }
                return data;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    // Sets key to a string, replacing any earlier value of any type; "" with key "k" and value "v"
    // gives {"k":"v"}.
    private static String setValueToJSON(String json, String key, String value) {
        try {
            JSONObject obj;
            if (json.isEmpty())
                obj = new JSONObject();
            else
                obj = new JSONObject(json);
            obj.put(key, value);
            json = obj.toString();
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // optString returns "" for an absent key and the text form of other values, so a stored 5
    // comes back as "5".
    private static String getValueFromJSON(String json, String key) {
        try {
            JSONObject obj;
            if (json.isEmpty())
                obj = new JSONObject();
            else
                obj = new JSONObject(json);
            return obj.optString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static native void performAfterDelayCallback(final int callbackNumber);

    // Moves to the UI thread so the Handler binds to the main looper, waits there, then moves to
    // the GL thread to run the native callback. The fraction is kept: 1.5 s posts after 1500 ms.
    private void performAfterDelay(final int callbackNumber, final float secondsDelay) {
        this.app.get().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   Utils.this.app.get().getMainActivity().runOnGLThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           performAfterDelayCallback(callbackNumber);
                                       }
                                   });
                               }
                           },
                        (long) (secondsDelay * 1000));
            }
        });
    }

    // Turns a flat name/value array into a map, where a repeated name keeps its last value;
    // {"tag","7","k","v"} gives tag=7 and k=v. An odd length throws
    // ArrayIndexOutOfBoundsException.
    public static Map<String, String> getMapArrayParams(String[] params) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        return  p;
    }

    // Schedules an alarm that posts the notification and records it in the notification database.
    // customData must hold a "tag" pair with an integer value: without it nothing is scheduled,
    // and a non-numeric value makes parseInt throw.
    private void sendLocalNotification(String displayName, String message, float secondsDelay, String[] customData, boolean repeating) {
        Map<String, String> mapArrayParams = getMapArrayParams(customData);
        if (!mapArrayParams.containsKey("tag")) {
            return;
        }
        String notificationTitle = displayName;
        // A blank title falls back to the app's display-name string resource.
        if (notificationTitle.trim().isEmpty()) {
            notificationTitle = MainActivity.getContext().getResources().getString(R.string.DISPLAY_NAME);
        }
        int notificationTag = Integer.parseInt(mapArrayParams.get("tag"));
        // whole seconds only: the fraction is dropped before converting to milliseconds
        long delay = (long) secondsDelay * 1000;
        long when = Calendar.getInstance().getTimeInMillis();
        int notificationNumber = 0;

        AlarmManager am = (AlarmManager) ((Application) app.get()).getSystemService(Context.ALARM_SERVICE);
        Calendar notificationTimestamp = Calendar.getInstance();
        notificationTimestamp.setTimeInMillis(notificationTimestamp.getTimeInMillis() + delay);
        when = notificationTimestamp.getTimeInMillis();
        Intent serviceIntent = null;

        // From Android 8.0 the alarm targets a broadcast receiver with a custom action; earlier
        // versions start the notification service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            serviceIntent = new Intent(((Application) app.get()), AlarmReceiver.class);
            serviceIntent.setAction(AlarmReceiver.CUSTOM_INTENT);
        } else {
            serviceIntent = new Intent(((Application) app.get()), LocalNotificationService.class);
        }

        serviceIntent.putExtra(LocalNotificationService.KEY_TITLE, notificationTitle);
        serviceIntent.putExtra(LocalNotificationService.KEY_TEXT, message);
        serviceIntent.putExtra(LocalNotificationService.KEY_DATA, customData);
        serviceIntent.putExtra(LocalNotificationService.KEY_TAG, notificationTag);
        SharedPreferences pref = ((Application) app.get()).getSharedPreferences(LocalNotificationService.PREFS, Context.MODE_PRIVATE);
        // A persisted counter gives each notification its ID, used as both the PendingIntent
        // request code and the database key. It is stored incremented after scheduling, so the
        // first call uses 0 and saves 1.
        notificationNumber = pref.getInt("notificationNumber", 0);
        serviceIntent.putExtra(LocalNotificationService.KEY_ID, notificationNumber);
        // Repeating notifications carry their interval; one-shot ones carry 0, the same value
        // written to the database.
        serviceIntent.putExtra(LocalNotificationService.KEY_DELAY, repeating ? delay : 0);
        synchronized (idSync) {
            helper.addNotification(new LocalNotification(notificationTitle, message, customData, notificationTag, notificationNumber, when, repeating ? delay : 0));
            PendingIntent appIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Each distinct request code produces a separate PendingIntent; otherwise intents
                // that differ only in extras would resolve to the same one.
                appIntent = PendingIntent.getBroadcast(((Application) app.get()), notificationNumber, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                appIntent = PendingIntent.getService(((Application) app.get()), notificationNumber, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
            }


            // A repeating alarm first fires at "when" and then every delay milliseconds; since API
            // 19 the system treats such alarms as inexact.
            if (repeating) {
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        when, delay, appIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP,
                        when, appIntent);
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("notificationNumber", notificationNumber + 1);
            editor.apply();
        }
    }

    // Cancels the alarm and deletes the database row for each stored notification returned for the
    // tag. Inside the loop, tag 0 accepts every returned note, and any other tag accepts only
    // notes carrying it.
    private void removeLocalNotifications(int tag) {
        AlarmManager am = (AlarmManager) ((Application) app.get()).getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent serviceIntent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            serviceIntent = new Intent(((Application) app.get()), AlarmReceiver.class);
            serviceIntent.setAction(AlarmReceiver.CUSTOM_INTENT);
        } else {
            serviceIntent = new Intent(((Application) app.get()), LocalNotificationService.class);
        }
        synchronized (idSync) {
            List<LocalNotification> basket = Arrays.asList(helper.getNotificationsByTag(tag));
            for (LocalNotification note : basket) {
                if (tag != 0 && tag != note.getTag()) {
                    continue;
                }
                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The rebuilt intent matches the scheduled one by component, action and
                    // request code, since extras are not compared. FLAG_UPDATE_CURRENT therefore
                    // returns the existing PendingIntent.
                    pendingIntent = PendingIntent.getBroadcast(((Application) app.get()), note.getId(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getService(((Application) app.get()), note.getId(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                // Both are cancelled, the PendingIntent itself and the alarm registered with it,
                // before the row is deleted.
                pendingIntent.cancel();
                am.cancel(pendingIntent);
                helper.deleteNotification(note.getId());
            }
        }
    }

    private boolean doesLocalNotificationExist(int id) {
        return helper.doesNotificationExist(id);
    }

    private static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    // Counts as a tablet only with an extra-large screen layout and a density of exactly default,
    // medium, high or xhigh. Any other density, or a smaller layout, gives false.
    private boolean isTabletDevice() {
        boolean xlarge = false;
        xlarge = (((Application) app.get()).getResources().getConfiguration().screenLayout 
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (xlarge){
            DisplayMetrics metrics = new DisplayMetrics();
            app.get().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return     metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH;
        }
    return false;
    }

    private static native void timerCallback(float elapsedMillis, final int callbackNumber);

    // Replaces any timer for the same number, then ticks every period, rounded up to whole
    // milliseconds, starting one period from now. For 0.25 s the period is 250 ms, and the
    // callbacks report 250, 500 and 750 ms elapsed.
    private void scheduleCallback(final float intervalInSeconds, final int callbackNumber) {
        unscheduleCallback(callbackNumber);
        final CountTimer timer = new CountTimer();
        final long period = (long)Math.ceil(intervalInSeconds * 1000.0f);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Utils.this.app.get().getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count is increased on the UI thread, immediately before the native
                        // callback, so elapsed time follows the order in which ticks are handled
                        // there.
                        timer.countOfTicks++;
                        timerCallback(timer.countOfTicks * period, callbackNumber);
                    }
                });
            }
        }, period, period);
        timers.put(callbackNumber, timer);
    }

    // Cancels and forgets the timer for that number; an unknown number does nothing. Ticks already
    // posted to the UI thread can still run after the cancel.
    private void unscheduleCallback(int callbackNumber) {
        Timer timer = timers.get(callbackNumber);
        if (null != timer) {
            timer.cancel();
            timers.remove(callbackNumber);
        }
    }

    private static native void onGLThreadCallback(final int callbackNumber);

    // Returns the music stream volume as a fraction of its maximum, so 7 of 15 gives about 0.47. A
    // zero maximum reports 1.0.
    private static float systemVolume() {
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (maxVolume > 0) {
            return ((float)currentVolume / (float)maxVolume);
        }
        return 1.0f;
    }

    // The English locale keeps locale-specific rules, such as the Turkish dotted I, from changing
    // the result.
    private String toUppercase(String str) {
        return str.toUpperCase(java.util.Locale.ENGLISH);
    }

    // Reports only whether ConnectivityManager sees an active, connected network; it does not
    // contact any host.
    public boolean isInternetReachable() {
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) (((Application) this.app.get())).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    // Opens the system notification settings for this package. NEW_TASK is needed because the
    // activity is started from the application context rather than from an activity.
    public void promptPushNotifications() {
        Intent pushNotificationSettingIntent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE,  com.urbanairship.UAirship.getPackageName());
        touchApplication.startActivity(pushNotificationSettingIntent);
    }

    private static native String getTrackerIDNative();

    public static String getTrackerID() {
        return getTrackerIDNative();
    }

    // Decodes the first size bytes and re-encodes them as PNG at the path, overwriting any
    // existing file. Returns false when the bytes are not an image or the write fails.
    private boolean saveImageToPNGFile(byte[] data, int size, String fName) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, size);
        boolean result = (bitmap != null);
        if (!result)
            return result;

        File imageFile = new File(fName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    private void showCloseConfirmationDialog() {
        this.app.get().getMainActivity().showCloseConfirmation();
    }

    // Looks up a string resource by name at run time, so "app_name" resolves R.string.app_name. An
    // unknown name gives "".
    public static String getMetaDataFromResources(Application app, String id) {
        String result = "";
        Resources resources = app.getResources();
        int identifier = resources.getIdentifier(id, "string", app.getPackageName());
        if(identifier != 0){
            result = (String) resources.getText(identifier);
        }
        return result;
    }

    public String getMetaDataFromManifest(String id) {
        return getMetaDataFromResources(((Application) this.app.get()), id);
    }

    // Locale.toString joins the language and country with an underscore, for example en_US.
    public String getCurrentLocale() {
        return Locale.getDefault() != null ? Locale.getDefault().toString() : "en_US";
    }

    // The region code is normally upper case, such as US, and is lowered with English rules when
    // upperCase is false. A locale with no region gives "".
    public String getCurrentCountry(boolean upperCase) {
        String countryCode = Locale.getDefault().getCountry();
        if (!upperCase) {
            countryCode = countryCode.toLowerCase(java.util.Locale.ENGLISH);
        }
        return countryCode;
    }

    private boolean isExpansionDownloaded() {
        return this.app.get().isExpansionAvailable();
    }

    // Reads the whole file into memory and decodes it with the platform default charset. A missing
    // file or read error gives "".
    public String readFromFile(String filePath, String fileName) {
        String result = "";
        File file = new File(filePath, fileName);
        if (file.exists()) {
          byte[] bytes = new byte[(int) file.length()];
          try {
            final FileInputStream is = new FileInputStream(file);
            try {
              is.read(bytes);
            } finally {
              is.close();
            }
            result = new String(bytes);
          } catch (final Exception e) {
              Logger.e(TAG, "ReadFromFile failed: " + filePath + "/" + fileName + " [" + e.getMessage() + "]");
          }
        }
		return(result);
    }

    // Resolves the base folder once, preferring app-specific external storage and falling back to
    // internal files, then appends a fixed folder name. If neither is available the base is "",
    // and the result starts with the separator.
    public String expansionDir() {
        if (filesDirPath == null) {
            final String externalFilesPath = ((Application) this.app.get()).getExternalFilesDir(null) != null ? ((Application) this.app.get()).getExternalFilesDir(null).getAbsolutePath() : null;
            final String internalFilesPath = ((Application) this.app.get()).getFilesDir() != null ? ((Application) this.app.get()).getFilesDir().getAbsolutePath() : null;
            filesDirPath = externalFilesPath != null ? externalFilesPath : internalFilesPath;
            if (filesDirPath == null) {
                filesDirPath = "";
            }
        }

        return filesDirPath + File.separator + "ElmeDorPlay-expansion";
    }

    // Posts the native callback for the number to the GL thread, whichever thread calls this.
    private void executeInGLThread(final int callbackNumber) {
        this.app.get().getMainActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Utils.onGLThreadCallback(callbackNumber);
            }
        });
    }

    private void startExpansionDownloading() {
    }

    private void stopExpansionDownloading() {
    }

    // Scrolls the popup's web view 15 px per call, up for -1 and down for 1; other directions do
    // nothing. Scrolling stops at twice the content height, so content height 1000 stops at 2000.
    // webPagePopUp is read on the UI thread, so a popup must be open when the runnable runs.
    private void scrollContentByYOnWebPagePopUp(final int direction) {
        final Activity act = this.app.get().getMainActivity();
        if (act == null)
            return;

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webPagePopUp.getWebView();
                if (webView != null && (direction == -1 || direction == 1)) {
                    int shift = direction * 15;
                    final int maxY = webView.getContentHeight() * 2;
                    int scrollY = webView.getScrollY();
                    scrollY += shift;
                    if (scrollY > maxY) scrollY = maxY;
                    if (scrollY < 0) scrollY = 0;
                    webView.scrollTo(0, scrollY);
                }
            }
        });
    }

    public void setCrashlyticsUserID(String id){
        FirebaseCrashlytics.getInstance().setUserId(id);
    }

    // The main activity serves as the context for the Analytics instance whose collection is
    // switched on or off.
    public void setFirebaseAnalyticsEnabled(boolean enabled){
        FirebaseAnalytics.getInstance(this.app.get().getMainActivity()).setAnalyticsCollectionEnabled(enabled);
    }

    private String getAppOpeningPNId() {
        return touchApplication.getAppOpeningPNId();
    }

    private boolean isAppOpenedFromPN() {
        return touchApplication.isAppOpenedFromPN();
    }

    // True only when Google Play services is present and usable as installed; an outdated or
    // disabled install counts as unsupported.
    private boolean inviteCodeSupported() {
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(((Application) this.app.get())) == ConnectionResult.SUCCESS);
    }




    // Shows a two-button alert on the UI thread that cannot be cancelled, so back presses and
    // outside taps do not close it. The positive button reports callbackOnSettingsNumber and then
    // opens notification settings; the negative button only reports callbackOnDismissNumber.
    private void showAlertWithContentParams(final String alertTitle, final String alertMessage, final String dismissStr,
                                            final String settingsStr, final int callbackOnDismissNumber, final int callbackOnSettingsNumber) {
        final Activity act = this.app.get().getMainActivity();
        if (act == null)
            return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Utils.this.app.get().getMainActivity());
                builder.setCancelable(false);
                builder.setTitle(alertTitle);
                builder .setMessage(alertMessage)
                        .setPositiveButton(settingsStr, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callNativeCallbackById(callbackOnSettingsNumber);
                                showAppNotificationSettings();
                            }
                        })
                        .setNegativeButton(dismissStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callNativeCallbackById(callbackOnDismissNumber);
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    // Started from the activity, so no NEW_TASK flag is needed, unlike promptPushNotifications.
    private void showAppNotificationSettings() {
        MainActivity act = this.app.get().getMainActivity();
        if (act == null)
            return;
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, act.getPackageName());
        act.startActivity(intent);
    }

    // Reflects the user's app-level notification switch, not the settings of individual channels.
    private boolean isLocalNotificationsEnabled() {
        return NotificationManagerCompat.from(((Application) this.app.get())).areNotificationsEnabled();
    }

    public void showMessageCenter() {
        MessageCenter.shared().showMessageCenter();
    }

    public void hideMessageCenter() {
    }

    // A Timer with a tick counter so the task in scheduleCallback can compute elapsed time. Only
    // the posted UI-thread runnable changes the counter.
    private static class CountTimer extends Timer { 	
    	public int countOfTicks = 0; 
    }


    // Asks the package manager which activities handle ACTION_VIEW for the URI. On Android 11 and
    // later the answer also depends on the package visibility the app declares.
    public static boolean canOpenUri(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(intent,0);
        return availableActivities.size() > 0;
    }
}
