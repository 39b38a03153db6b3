// Stand-in for the JPush client SDK's BasicPushNotificationBuilder (not served on the
// registries): holds the notification style (icon, sound/vibrate/lights defaults) that the app
// sets through JPushInterface.setDefaultPushNotificationBuilder.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationDefaults = Notification.DEFAULT_ALL;

    // The context may be null (the app passes a screen that may not exist yet); it is not kept.
    public BasicPushNotificationBuilder(Context context) {
    }
}
