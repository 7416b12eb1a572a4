// Stand-in for Airship's AirshipFirebaseIntegration class, with only the members this app calls.
package com.urbanairship.push.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;
import com.urbanairship.push.PushMessage;

import java.util.Map;

public class AirshipFirebaseIntegration {
    private static final String TAG = "AirshipFirebase";
    private static final String EXTRA_MESSAGE_CENTER_ID = "_uamid";

    /**
     * Marks the push manager as needing a token refresh. No token arrives offline, so
     * getPushToken() stays null.
     */
    public static void processNewToken(Context context) {
        UAirship airship = takeOff(context);
        if (airship != null) {
            airship.getPushManager().markTokenRefreshNeeded();
        }
    }

    /**
     * Tells the push listeners, and files a message-center message when the push carries one.
     * No notification is posted here.
     */
    public static void processMessageSync(Context context, RemoteMessage remoteMessage) {
        UAirship airship = takeOff(context);
        if (airship == null) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        PushMessage message = new PushMessage(data);
        String messageId = data.get(EXTRA_MESSAGE_CENTER_ID);
        if (messageId != null && !messageId.isEmpty()) {
            MessageCenter.shared().getInbox().addMessage(new Message(messageId, message.getAlert()));
        }
        airship.getPushManager().notifyPushReceived(message, false);
    }

    private static UAirship takeOff(Context context) {
        Autopilot.automaticTakeOff(context);
        try {
            return UAirship.shared();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Airship has not taken off; dropping", e);
            return null;
        }
    }
}
