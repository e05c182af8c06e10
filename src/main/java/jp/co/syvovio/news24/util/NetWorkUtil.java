/*
 * Reports whether the device has a connected active network, and can also tell the user by toast
 * when it does not.
 */
package jp.co.syvovio.news24.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import jp.co.syvovio.news24.R;
import jp.co.syvovio.news24.view.common.NToast;

/**
 * Connectivity checks before a request.
 */
public class NetWorkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline, so the
        // method returns false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same check; when offline it also shows the connect-error toast.
     */
    public static boolean isNetworkConnectedToast(Context context) {
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            // The toast appears only on the false path, and the caller still decides what to do
            // with the returned value.
            NToast.makeText(context, R.string.toast_connect_error, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
