/*
 * Stand-in of the Firebase Realtime Database (Google Play services do not run here), holding
 * only the members the app calls. Written from the app's callers.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory database, one per process. Values written through a DatabaseReference are kept
 * by path; nothing leaves the process.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Written values by normalised path ("errors/SERIAL"). */
    private final Map<String, Object> values = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalise(path));
    }

    /** Stores a copy of the value at the path, replacing whatever was there. */
    void write(String path, Object value) {
        synchronized (values) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
        }
    }
}
