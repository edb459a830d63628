/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. Written from the app's callers, not from the SDK's source.
 */
package com.samsung.android.knox;

/** A package name with an optional signing certificate (as a chars string), or null. */
public class AppIdentity {
    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    /** Read by the stand-in's ApplicationPolicy to key its state. */
    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }
}
