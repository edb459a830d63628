/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. Written from the app's callers, not from the SDK's source.
 */
package com.samsung.android.knox;

/**
 * A package name with an optional signing certificate (as a chars string), or null. The stand-in's
 * policies check only the package name, so the certificate is not kept.
 */
public class AppIdentity {
    private final String packageName;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
    }

    /** Read by the stand-in's ApplicationPolicy to check its argument. */
    public String getPackageName() {
        return packageName;
    }
}
