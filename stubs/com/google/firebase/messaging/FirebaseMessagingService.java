/*
 * Stand-in of Firebase Cloud Messaging (Google Play services do not run here), holding only the
 * members the app calls. Written from the app's callers.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service. Nothing delivers messages here: a test creates the
 * service (for example with Robolectric's buildService) and calls onMessageReceived or
 * onNewToken on it directly.
 */
public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    /** Called for each message received. Does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when a new registration token is made. Does nothing unless overridden. */
    public void onNewToken(String token) {
    }

    /** Not bindable. */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
