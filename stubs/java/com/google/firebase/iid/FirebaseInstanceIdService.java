/*
 * Stand-in for Firebase's FirebaseInstanceIdService (in no served firebase-iid version): only the
 * members the app overrides. A started service hands its intent to handleIntent, which calls
 * onTokenRefresh for the INSTANCE_ID_EVENT that FirebaseInstanceId sends when it makes a token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    public void handleIntent(Intent intent) {
        if (intent != null && FirebaseInstanceId.ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
