/*
 * Stand-in of Realm for the JVM build (Realm's native library does not load under Robolectric).
 * Holds only the members the app calls. Written from the app's callers, not from Realm's source.
 */
package io.realm;

/**
 * Base class of the app's stored models. The app calls nothing on it; it only marks the classes
 * that Realm.where and the write methods accept. A stored object is the caller's own instance,
 * held in the in-memory store, so its fields are read and written directly.
 */
public abstract class RealmObject {
}
