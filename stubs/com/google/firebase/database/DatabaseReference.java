/*
 * Stand-in of the Firebase Realtime Database (Google Play services do not run here), holding
 * only the members the app calls. Written from the app's callers.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location in the in-memory database. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        String childPath = normalise(pathString);
        if (path.isEmpty()) {
            return new DatabaseReference(database, childPath);
        }
        return new DatabaseReference(database, childPath.isEmpty() ? path : path + "/" + childPath);
    }

    /**
     * Replaces the value at this location with a copy of the given one, with ServerValue
     * placeholders filled in (TIMESTAMP becomes the current time in milliseconds). A null value
     * removes it. The returned task has already succeeded.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, resolve(value, System.currentTimeMillis()));
        return Tasks.forResult(null);
    }

    private static Object resolve(Object value, long now) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                copy.put(String.valueOf(entry.getKey()), resolve(entry.getValue(), now));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(resolve(item, now));
            }
            return copy;
        }
        return value;
    }

    /** Drops leading, trailing and repeated slashes. */
    static String normalise(String path) {
        if (path == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(part);
        }
        return out.toString();
    }
}
