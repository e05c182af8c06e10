package jp.co.syvovio.news24.view.common;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts, shown through the application context so they outlive the screen that asks.
 */
public class NToast {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }
}
