/*
 * Stand-in of Realm for the JVM build (Realm's native library does not load under Robolectric).
 * Holds only the members the app calls. Written from the app's callers, not from Realm's source.
 */
package io.realm.internal;

/**
 * Marks a managed proxy subclass of a model. The in-memory store keeps the caller's own instances
 * and creates no proxies, so the models' "this instanceof RealmObjectProxy" checks are false.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
