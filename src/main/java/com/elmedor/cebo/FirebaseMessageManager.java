/*
 * Firebase messaging service that passes each new token to AppsFlyer uninstall tracking and to
 * Airship. Incoming messages go to Airship, except AppsFlyer uninstall-tracking pings, which are
 * dropped.
 */
package com.elmedor.cebo;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

public class FirebaseMessageManager extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        AirshipFirebaseIntegration.processNewToken(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Ignore AppsFlyer uninstall-tracking messages
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            return;
        }
        // Airship processes the message synchronously, before this callback returns.
        AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), remoteMessage);
    }
}
