package jp.melrovio.n24.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches ConnectivityManager.CONNECTIVITY_ACTION and tells the observer when the device goes
 * online or offline. The state is read when the receiver is made, so isConnected() is right
 * before the first broadcast arrives.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    public interface NetworkObserver {
        void onConnect();
        void onDisconnect();
    }

    private NetworkObserver mObserver;
    private boolean mConnected;

    public ConnectionReceiver(NetworkObserver observer, Context context) {
        mObserver = observer;
        mConnected = readConnected(context);
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = readConnected(context);
        // Only a change is reported; the sticky broadcast sent on registration repeats the state.
        if (connected != mConnected) {
            mConnected = connected;
            if (mObserver != null) {
                if (connected) {
                    mObserver.onConnect();
                } else {
                    mObserver.onDisconnect();
                }
            }
        }
    }

    private static boolean readConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
