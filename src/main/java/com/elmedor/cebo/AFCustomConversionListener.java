/*
 * Receives AppsFlyer attribution callbacks and logs what they carry. Only app-open attribution
 * data is kept, in a field that other code reads back through the getter; install conversion data
 * and both failure callbacks are only logged.
 */
package com.elmedor.cebo;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

public class AFCustomConversionListener implements AppsFlyerConversionListener {

    private static final String TAG = "AFCustomConversionListener";
    /**
     * Stays null until the first app-open attribution arrives, since only
     * setAppsFlyerConversionData assigns it.
     */
    private Map<String, String> appsFlyerConversionData;

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        // The header line and the whole map are logged again for every key, so an empty map logs
        // nothing at all.
        for (String attrName : conversionData.keySet()) {
            Logger.d(TAG, "onInstallConversionDataLoaded");
            Logger
                    .d(TAG, (conversionData != null ? conversionData.toString() : ""));
            Logger.i(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
        }
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        Logger.d(TAG, "onConversionDataFail: error getting conversion data: " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {
        Logger.d(TAG, "onAppOpenAttribution");
        for (String attrName : conversionData.keySet()) {

            Logger.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
        }
        // Each app-open attribution replaces the map stored by the one before.
        setAppsFlyerConversionData(conversionData);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Logger.d(TAG, "onAttributionFailure: \"" + errorMessage + "\"");
    }


    public void setAppsFlyerConversionData(Map<String, String> data) {
        appsFlyerConversionData = data;
    }

    public Map<String, String> getAppsFlyerConversionData() {
        return appsFlyerConversionData;
    }

}
