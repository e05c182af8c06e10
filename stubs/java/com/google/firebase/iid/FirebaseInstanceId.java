/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): only the members the app
 * calls. The token is made once (a random id) and kept in the app's SharedPreferences; when it is
 * made, the app's FirebaseInstanceIdService is told with the INSTANCE_ID_EVENT intent, as Firebase does.
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * Firebase takes the application from its own start-up; the stand-in asks the running process for
     * it, and keeps one instance per application (a test run makes a new application for each test).
     */
    public static synchronized FirebaseInstanceId getInstance() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (instance == null || instance.context != application) {
                instance = new FirebaseInstanceId(application);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
        return instance;
    }

    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        synchronized (this) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            token = UUID.randomUUID().toString().replace("-", "") + ":stand-in";
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        context.startService(new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
        return token;
    }
}
