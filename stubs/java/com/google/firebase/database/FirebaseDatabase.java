/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): only
 * the members the app calls. There is no database behind it; the app only switches disk persistence on.
 */
package com.google.firebase.database;

public final class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }
}
