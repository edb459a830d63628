/*
 * Stand-in of the Firebase Realtime Database (Google Play services do not run here), holding
 * only the members the app calls. Written from the app's callers.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Placeholders that the database fills in when it writes a value. */
public class ServerValue {
    /** Replaced by the write time, in milliseconds since the epoch, when written. */
    public static final Map<String, String> TIMESTAMP;

    static {
        Map<String, String> placeholder = new HashMap<>();
        placeholder.put(".sv", "timestamp");
        TIMESTAMP = Collections.unmodifiableMap(placeholder);
    }

    private ServerValue() {
    }
}
