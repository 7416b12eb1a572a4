// Stand-in for OneTrust's OTPublishersHeadlessSDK class, with only the members this app calls.
// No server: startSDK loads nothing, and the banner is a plain dialog with two choices. The
// choice is one consent status for every SDK id, kept in SharedPreferences.
package com.onetrust.otpublishers.headless.Public;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OTPublishersHeadlessSDK {
    private static final String TAG = "OTPublishersHeadlessSDK";
    private static final String PREFS = "OTT_DEFAULT_USER";
    private static final String KEY_CONSENT = "consent_status";
    private static final int NOT_GIVEN = -1;
    private static final int REJECTED = 0;
    private static final int ACCEPTED = 1;

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OTEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    private AlertDialog banner;

    public OTPublishersHeadlessSDK(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    /**
     * params is unused: the app passes null. The callback runs on the main Looper.
     */
    public void startSDK(String storageLocation, String domainIdentifier, String languageCode,
            Object params, OTCallback callback) {
        if (storageLocation == null || storageLocation.isEmpty()) {
            fail(callback, "Storage location is empty");
            return;
        }
        if (domainIdentifier == null || domainIdentifier.isEmpty()) {
            fail(callback, "Domain identifier is empty");
            return;
        }
        if (!prefs.contains(KEY_CONSENT)) {
            prefs.edit().putInt(KEY_CONSENT, NOT_GIVEN).apply();
        }
        String data;
        try {
            data = new JSONObject()
                    .put("storageLocation", storageLocation)
                    .put("domainIdentifier", domainIdentifier)
                    .put("languageCode", languageCode)
                    .toString();
        } catch (JSONException e) {
            fail(callback, e.getMessage());
            return;
        }
        OTResponse response = new OTResponse("OneTrust", 200, "SDK started", data);
        mainHandler.post(() -> {
            started = true;
            callback.onSuccess(response);
        });
    }

    private void fail(OTCallback callback, String message) {
        OTResponse response = new OTResponse("OneTrust", 400, message, "");
        mainHandler.post(() -> callback.onFailure(response));
    }

    /**
     * True once started, until accept or reject is chosen.
     */
    public boolean shouldShowBanner() {
        // Only the started flag and the stored choice decide here, whereas OneTrust's own check
        // also follows the banner rules in the configuration that startSDK downloads, such as
        // geolocation and re-consent settings.
        return started && prefs.getInt(KEY_CONSENT, NOT_GIVEN) == NOT_GIVEN;
    }

    /**
     * 1 consented, 0 refused, -1 no choice yet (or no id).
     */
    public int getConsentStatusForSDKId(String sdkId) {
        if (sdkId == null || sdkId.isEmpty()) {
            return NOT_GIVEN;
        }
        return prefs.getInt(KEY_CONSENT, NOT_GIVEN);
    }

    /**
     * Call on the main thread. Does nothing before the SDK has started, or while the banner
     * is already showing.
     */
    public void showBannerUI(Activity activity) {
        if (!started) {
            Log.w(TAG, "showBannerUI before startSDK succeeded; nothing to show");
            return;
        }
        if (banner != null && banner.isShowing()) {
            return;
        }
        banner = new AlertDialog.Builder(activity)
                .setTitle("Cookie consent")
                .setMessage("We use cookies and similar technologies.")
                .setCancelable(false)
                .setPositiveButton("Accept all", (dialog, which) -> choose(true))
                .setNegativeButton("Reject all", (dialog, which) -> choose(false))
                .create();
        banner.show();
        OTUIDisplayReason reason = new OTUIDisplayReason(101, "Consent not yet given");
        for (OTEventListener listener : listeners) {
            listener.onShowBanner(reason);
        }
    }

    private void choose(boolean accept) {
        banner = null;
        prefs.edit().putInt(KEY_CONSENT, accept ? ACCEPTED : REJECTED).apply();
        for (OTEventListener listener : listeners) {
            if (accept) {
                listener.onBannerClickedAcceptAll();
            } else {
                listener.onBannerClickedRejectAll();
            }
        }
        for (OTEventListener listener : listeners) {
            listener.onHideBanner();
        }
        String interaction = accept ? "BANNER_ALLOW_ALL" : "BANNER_REJECT_ALL";
        for (OTEventListener listener : listeners) {
            listener.allSDKViewsDismissed(interaction);
        }
    }
}
