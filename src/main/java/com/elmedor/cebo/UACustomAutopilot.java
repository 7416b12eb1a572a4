/*
 * Supplies the Airship SDK's takeoff configuration and setup. createAirshipConfigOptions is called
 * first and builds the options from app resources. onAirshipReady then runs once the SDK is ready.
 * It attaches listeners for notifications, the channel, push tokens and incoming pushes, which
 * only log. It also installs a notification provider with a custom small icon and maps the
 * location permission to coarse location. Finally it switches on the push feature and user
 * notifications.
 */
package com.elmedor.cebo;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.content.Context;
import android.graphics.Color;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.PrivacyManager;
import com.urbanairship.UAirship;
import com.urbanairship.channel.AirshipChannelListener;
import com.urbanairship.permission.Permission;
import com.urbanairship.permission.SinglePermissionDelegate;
import com.urbanairship.push.NotificationActionButtonInfo;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.NotificationListener;
import com.urbanairship.push.PushListener;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.PushTokenListener;
import com.urbanairship.push.notifications.AirshipNotificationProvider;

public class UACustomAutopilot extends Autopilot {

  private static final String TAG = "UACustomAutopilot";
  /**
   * Both key/secret pairs are read from resources, and the boolean resource decides whether the
   * production or development pair is used. The "*" entry lets open-URL actions open any URL.
   */
  @Override

  public AirshipConfigOptions createAirshipConfigOptions(Context context) {
    AirshipConfigOptions options = new AirshipConfigOptions.Builder()
        .setInProduction(context.getResources().getBoolean(R.bool.UAIR_SHIP_IS_IN_PROD))
        .setDevelopmentAppKey(context.getResources().getString(R.string.UAIR_SHIP_DEV_APP_KEY))
        .setDevelopmentAppSecret(context.getResources().getString(R.string.UAIR_SHIP_DEV_APP_SECRET))
        .setProductionAppKey(context.getResources().getString(R.string.UAIR_SHIP_PROD_APP_KEY))
        .setProductionAppSecret(context.getResources().getString(R.string.UAIR_SHIP_PROD_APP_SECRET))
        .setUrlAllowListScopeOpenUrl(new String[]{"*"})
        .build();
    Logger.i(TAG, "Airship Configuration Created");
    return options;
  }

  /**
   * Called on every takeoff, so the settings applied at the end are applied again at each app
   * start.
   */
  @Override
  public void onAirshipReady(UAirship airship) {

    // Each callback only writes a log line with the notification id and either the alert text or
    // the button id.
    NotificationListener notificationListener = new NotificationListener() {
      @Override
      public void onNotificationPosted(NotificationInfo notificationInfo) {
        Logger.i(TAG, "Notification posted. Alert: " +
            notificationInfo.getMessage().getAlert() + ". NotificationId: " +
            notificationInfo.getNotificationId());
      }

      @Override
      public boolean onNotificationOpened(NotificationInfo notificationInfo) {
        Logger.i(TAG, "Notification opened. Alert: " +
            notificationInfo.getMessage().getAlert() + ". NotificationId: " +
            notificationInfo.getNotificationId());

        return false; //return false indicates that we will use the default behavior
      }

      @Override
      public boolean onNotificationForegroundAction(NotificationInfo notificationInfo,
          NotificationActionButtonInfo actionButtonInfo) {
        Logger.i(TAG, "Notification foreground action button opened. Button ID: " +
            actionButtonInfo.getButtonId() + ". NotificationId: " +
            notificationInfo.getNotificationId());

        return false; //again, we are indicating that we will use the default behavior
      }

      @Override
      public void onNotificationBackgroundAction(NotificationInfo notificationInfo,
          NotificationActionButtonInfo actionButtonInfo) {
        Logger.i(TAG, "Notification background action button opened. Button ID: " +
            actionButtonInfo.getButtonId() + ". NotificationId: " +
            notificationInfo.getNotificationId());
      }

      @Override
      public void onNotificationDismissed(NotificationInfo notificationInfo) {
        Logger.i(TAG, "Notification dismissed. Alert: " +
            notificationInfo.getMessage().getAlert() + ". Notification ID: " +
            notificationInfo.getNotificationId());
      }
    };

    // Logs the channel id when the SDK creates the channel for this install.
    AirshipChannelListener channelListener = new AirshipChannelListener() {
      @Override
      public void onChannelCreated(String channelId) {
        Logger.i(TAG, "Channel created. Channel Id:" + channelId + ".");
      }
    };

    UAirship.shared().getPushManager().addNotificationStatusListener(
        status -> Logger.d(TAG, "Notification status: " + status + "."));

    // Logs each new push token as the SDK issues it.
    PushTokenListener pushTokenListener = token -> Logger.i(TAG, "Push token updated. Token: " + token);

    // posted is false when a push arrived but no notification was displayed for it.
    PushListener pushListener = new PushListener() {
      @Override
      public void onPushReceived(PushMessage message, boolean posted) {
        Logger.i(TAG, "Received push message. Alert: " +
            message.getAlert() + ". posted notification: " + posted);
      }
    };

    Logger.d(TAG, "onAirshipReady");

    //Handle notifications
    PushManager pushManager = airship.getPushManager();
    // The provider is built from the SDK's own config and given the app's icon and a transparent
    // accent colour. It takes effect only once it is passed to setNotificationProvider below.
    AirshipNotificationProvider provider = new AirshipNotificationProvider(UAirship.getApplicationContext(),
        airship.getAirshipConfigOptions());
    provider.setSmallIcon(R.mipmap.notif_icon);
    provider.setDefaultAccentColor(Color.TRANSPARENT);

    UAirship.shared().getChannel().addChannelListener(channelListener);
    pushManager.addPushTokenListener(pushTokenListener);
    pushManager.addPushListener(pushListener);
    // The notification listener and provider are set, replacing any earlier one, while the token
    // and push listeners are added alongside others.
    pushManager.setNotificationListener(notificationListener);
    pushManager.setNotificationProvider(provider);

    // Airship location permission requests are mapped to coarse location only.
    UAirship.shared().getPermissionsManager().setPermissionDelegate(Permission.LOCATION,
            new SinglePermissionDelegate(ACCESS_COARSE_LOCATION));


    // Push is enabled in the privacy manager and user notifications are turned on, on each call. A
    // user's earlier change to either setting is therefore overwritten at the next start.
    UAirship.shared().getPrivacyManager().enable(PrivacyManager.FEATURE_PUSH);
    pushManager.setUserNotificationsEnabled(true);
  }
}
