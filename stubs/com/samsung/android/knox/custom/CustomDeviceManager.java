/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. Written from the app's callers, not from the SDK's source.
 */
package com.samsung.android.knox.custom;

/**
 * Enterprise permissions come with an activated licence. The stand-in's licence manager never
 * activates one, so no permission is ever held.
 */
public class CustomDeviceManager {
    private static final CustomDeviceManager INSTANCE = new CustomDeviceManager();

    private CustomDeviceManager() {
    }

    public static CustomDeviceManager getInstance() {
        return INSTANCE;
    }

    /** Always false: no licence is ever active, so no enterprise permission is granted. */
    public boolean checkEnterprisePermission(String permission) {
        return false;
    }
}
