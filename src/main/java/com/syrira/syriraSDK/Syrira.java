package com.syrira.syriraSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrira.syriraSDK.analytics.AnalyticsTracker;
import com.syrira.syriraSDK.api.JSONEventListener;
import com.syrira.syriraSDK.config.callback.StartConfigCallback;
import com.syrira.syriraSDK.core.network.api.download.ImageLoader;
import com.syrira.syriraSDK.data.local.AppConfig;
import com.syrira.syriraSDK.data.local.KeyValueStore;
import com.syrira.syriraSDK.data.local.Preferences;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.loyalty.data.repository.redemption.RedemptionManager;
import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;
import com.syrira.syriraSDK.loyalty.ui.mainmenu.MainMenuActivity;
import com.syrira.syriraSDK.network.api.EventTracker;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.json.MappingException;
import com.syrira.syriraSDK.utils.logging.Logger;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's entry point: init creates the REST client, the stores and analytics, then requests the
 * start config, which enables loyalty and sets its theme.
 */
public final class Syrira {
    public static final String SDK_VERSION = "1.0.0";

    private static Syrira instance;

    public EventTracker networkManager;
    public KeyValueStore store;
    public boolean loyaltyShown;
    public AnalyticsTracker analytics;
    /** The manager whose redemption waits for the host's redemptionIsCompleted, or null. */
    public RedemptionManager redemptionManager;

    private ImageLoader imageLoader;
    private StartConfigCallback startConfigCallback;
    private boolean sessionsLoaded;

    public static synchronized Syrira getInstance() {
        if (instance == null) {
            instance = new Syrira();
        }
        return instance;
    }

    /**
     * @param baseUrl the loyalty server's API root, e.g. "http://127.0.0.1:8080/v1/"
     */
    public void init(Context context, String baseUrl, String apiKey, String appName) {
        String agent = System.getProperty("http.agent");
        AppConfig config = new AppConfig(apiKey, appName, context.getPackageName(), SDK_VERSION,
                agent != null ? agent : "Syrira-SDK/" + SDK_VERSION);
        store = new KeyValueStore(context.getSharedPreferences("syrira", Context.MODE_PRIVATE));
        Preferences prefs = new Preferences(storedId("syriraId"), storedId("deviceId"));
        networkManager = new EventTracker(baseUrl, prefs, config);
        analytics = new AnalyticsTracker(networkManager, store, prefs, config);
        sessionsLoaded = false;
        startConfigCallback = this::requestStartConfig;
        requestStartConfig();
    }

    /** Returns the UUID stored under key, creating and storing it on first use. */
    private String storedId(String key) {
        String id = store.get(key);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.put(key, id);
        }
        return id;
    }

    private void requestStartConfig() {
        networkManager.fetchStartConfig(new JSONEventListener() {
            @Override
            public void onSuccess(JSONObject json) {
                LoyaltyManager loyalty = LoyaltyManager.getInstance();
                loyalty.enabled = json.optBoolean("enabled");
                try {
                    loyalty.loyTheme = JsonMapper.fromJson(LoyTheme.class, json.optJSONObject("theme"));
                } catch (MappingException e) {
                    Logger.log("Start config theme: " + e.getMessage());
                }
                loyalty.update(json.optJSONObject("notifications"));
                // Once per init, and after enabling, since analytics does nothing while loyalty
                // is disabled; a rerun would load the saved sessions twice.
                if (loyalty.enabled && !sessionsLoaded) {
                    sessionsLoaded = true;
                    analytics.loadSessions();
                }
            }
        });
    }

    /**
     * Opens the loyalty main menu over the host's activity, once the start config has enabled
     * loyalty and given its theme; nothing happens while the menu is open already.
     */
    public void showLoyalty(Activity activity) {
        LoyaltyManager loyalty = LoyaltyManager.getInstance();
        if (!loyalty.enabled || loyalty.loyTheme == null || loyaltyShown) return;
        loyaltyShown = true;
        analytics.trackSessionOpen();
        activity.startActivity(new Intent(activity, MainMenuActivity.class));
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /** init registers a rerun of the start config; the host may replace it. */
    public StartConfigCallback getStartConfigCallback() {
        return startConfigCallback;
    }

    public void setStartConfigCallback(StartConfigCallback callback) {
        startConfigCallback = callback;
    }

    /**
     * The host's answer for a pending redemption: completes it on the server, through the waiting
     * RedemptionManager when there is one.
     */
    public void redemptionIsCompleted(boolean successful, String redemptionId) {
        if (redemptionManager != null) {
            redemptionManager.complete(successful, redemptionId);
        } else if (networkManager != null) {
            networkManager.completeRedemption(redemptionId, successful, null);
        }
    }
}
