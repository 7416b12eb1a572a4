/*
 * Holds static store settings (platform, backend class name, public key) and small helpers around
 * Android and Play services. getIDFA looks up the advertising id on a background thread and passes
 * it, possibly null, to native code together with the caller's callbackId. The other helpers wrap
 * the package-manager service query, service binding and the push token lookup.
 */
package com.elmedor.cebo;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.util.List;

public class InAppPurchasesUtils {
    public static Platforms PlatformType = Platforms.GooglePlay; // Store platform

    /**
     * Read by the InAppPurchases constructor, so the named class must implement
     * InAppPurchasesInterface and have a public no-argument constructor.
     */
    public static String InAppPurchasesImplName = "com.elmedor.cebo.googlePlay.InAppPurchasesGooglePlay";

    // Store platform public Key
    public static final String StoreBase64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAveg23qotW4cJrC9bP8IT/QQYTRlWkWrwaSM54sBelqpSmOgjq19RrNbhVZY8VRd1ChRBs0a7Bp7wGdLyuD+sSzJPMpnttUVHoz8J1x1jhK8ymdqJCHS1Mzw98m5klK6K/lwISGxCXlIunEeNZDWxb/8VQg9JCMkl21cs5wmfYcMMB7VjyHGUTQk63GihbjQDT6Oj5dRoeA0nTn9tKR4/3v/qXNrLxA34+PQzwncnGGX1ppqJalpxSL7vnHshaXJwYSjpi/uza/VKihB9rllq5eqHouDP+cEzTm734SFlm4vQ36IhMcs4GIExdF/fYbHRglC9zz5fTnPi+9GhFCB/6wIDAQAB";


    private static native void requestIDFACallback(int callbackId, String idfa);

    public static void getIDFA(final Context context, final int callbackId) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String idfa = null;
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If any of the three exceptions above was thrown, adInfo is still null, getId
                // throws NullPointerException, and it is caught here, so null is returned as the
                // id.
                try {
                    idfa = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return idfa;
            }

            @Override
            protected void onPostExecute(String idfa) {
                // onPostExecute runs on the main thread after doInBackground finishes, so native
                // code gets the id there and never on the worker thread.
                requestIDFACallback(callbackId, idfa);
            }
        };
        task.execute();
    }

    public static List<ResolveInfo> queryIntentServices(Context context, Intent intent){
        // Flags 0 apply no extra match filtering and return every service that resolves the
        // intent.
        return context.getPackageManager().queryIntentServices(intent, 0);
    }

    public static void bindService(Context context, Intent intent, ServiceConnection serviceConnection){
        // BIND_AUTO_CREATE starts the service if needed and keeps it alive while the binding
        // exists.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static String getPNServiceToken() {
        // Falls back to an empty string when the push manager is null.
        return UAirship.shared().getPushManager() != null ? UAirship.shared().getPushManager().getPushToken() : "";
    }

    public static String getCacheFileName() {
        return "psp_info";
    }

    public static String getDDNAOverriddenPlatform() {
        return "";
    }
}
