// Stand-in for Airship's PushManager class, with only the members this app calls.
package com.urbanairship.push;

import com.urbanairship.PrivacyManager;
import com.urbanairship.push.notifications.AirshipNotificationProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    private final PrivacyManager privacyManager;
    private final List<NotificationStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<PushTokenListener> tokenListeners = new CopyOnWriteArrayList<>();
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private volatile NotificationListener notificationListener;
    private volatile AirshipNotificationProvider notificationProvider;
    // No token source exists offline, so the token stays null.
    private volatile String pushToken;
    private volatile boolean tokenRefreshNeeded;
    private boolean userNotificationsEnabled;
    private boolean lastStatus;

    public PushManager(PrivacyManager privacyManager) {
        this.privacyManager = privacyManager;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void addNotificationStatusListener(NotificationStatusListener listener) {
        statusListeners.add(listener);
    }

    public void addPushTokenListener(PushTokenListener listener) {
        tokenListeners.add(listener);
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public void setNotificationProvider(AirshipNotificationProvider provider) {
        notificationProvider = provider;
    }

    /**
     * The status told to listeners is "user notifications enabled and push allowed by the
     * privacy manager"; listeners hear of it when it changes.
     */
    public void setUserNotificationsEnabled(boolean enabled) {
        boolean status;
        synchronized (this) {
            userNotificationsEnabled = enabled;
            status = enabled && privacyManager.isEnabled(PrivacyManager.FEATURE_PUSH);
            if (status == lastStatus) {
                return;
            }
            lastStatus = status;
        }
        for (NotificationStatusListener listener : statusListeners) {
            listener.onChange(status);
        }
    }

    public synchronized boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    /**
     * Called by AirshipFirebaseIntegration when Firebase reports a new token.
     */
    public void markTokenRefreshNeeded() {
        tokenRefreshNeeded = true;
    }

    public boolean isTokenRefreshNeeded() {
        return tokenRefreshNeeded;
    }

    /**
     * Called by AirshipFirebaseIntegration for each push it receives.
     */
    public void notifyPushReceived(PushMessage message, boolean notificationPosted) {
        for (PushListener listener : pushListeners) {
            listener.onPushReceived(message, notificationPosted);
        }
    }
}
