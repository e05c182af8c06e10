package jp.co.syvovio.news24.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the user allows this app's notifications at system level, and the way to the system
 * screen where they are switched on.
 */
public class NotificationCheckUtil {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns whether notifications are enabled; when they are not and openSetting is true, opens the
     * app's notification settings (the app details screen before Android 8).
     */
    public static boolean checkNotificationSetting(Context context, boolean openSetting) {
        boolean enabled = isNotificationEnabled(context);
        if (!enabled && openSetting) {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
            }
            context.startActivity(intent);
        }
        return enabled;
    }
}
