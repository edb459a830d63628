/*
 * Stand-in of Realm for the JVM build (Realm's native library does not load under Robolectric).
 * Holds only the members the app calls. Written from the app's callers, not from Realm's source.
 */
package io.realm;

import java.io.File;

/**
 * Names one in-memory store: the Context files directory recorded by Realm.init plus the file
 * name. Two configurations with the same directory and name share their data. There is no schema
 * in memory, so schemaVersion and deleteRealmIfMigrationNeeded change nothing; the two UI-thread
 * switches are enforced by Realm (writes) and RealmQuery (queries).
 */
public class RealmConfiguration {
    private final String path;
    private final boolean allowWritesOnUiThread;
    private final boolean allowQueriesOnUiThread;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, builder.name).getAbsolutePath();
        this.allowWritesOnUiThread = builder.allowWritesOnUiThread;
        this.allowQueriesOnUiThread = builder.allowQueriesOnUiThread;
    }

    /** Key of the in-memory store this configuration opens. */
    String getPath() {
        return path;
    }

    boolean isAllowWritesOnUiThread() {
        return allowWritesOnUiThread;
    }

    boolean isAllowQueriesOnUiThread() {
        return allowQueriesOnUiThread;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private boolean allowWritesOnUiThread = false;
        private boolean allowQueriesOnUiThread = true;

        /** Uses the files directory of the Context given to Realm.init, which must run first. */
        public Builder() {
            this.directory = Realm.filesDirectory();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            this.allowWritesOnUiThread = allowWritesOnUiThread;
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allowQueriesOnUiThread) {
            this.allowQueriesOnUiThread = allowQueriesOnUiThread;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
