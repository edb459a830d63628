/*
 * Stand-in of Firebase Cloud Messaging (Google Play services do not run here), holding only the
 * members the app calls. Written from the app's callers.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Hands out the registration token. The token is a random UUID made on the first request and
 * kept in memory, so it stays the same for the life of the process (which stands in for the
 * install). No server is contacted and FirebaseMessagingService.onNewToken is not called.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A task that has already succeeded with this install's token. */
    public Task<String> getToken() {
        String current;
        synchronized (this) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            current = token;
        }
        return Tasks.forResult(current);
    }
}
