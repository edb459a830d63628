/*
 * Stand-in of Realm for the JVM build (Realm's native library does not load under Robolectric).
 * Holds only the members the app calls. Written from the app's callers, not from Realm's source.
 */
package io.realm;

/** Order for RealmQuery.sort(field, order). */
public enum Sort {
    ASCENDING,
    DESCENDING
}
