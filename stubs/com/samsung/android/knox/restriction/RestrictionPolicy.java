/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. It acts as a Samsung device whose policy state lives in memory, one
 * shared state per process. Written from the app's callers, not from the SDK's source.
 */
package com.samsung.android.knox.restriction;

/**
 * Restriction policy of the stand-in device. Everything starts allowed. Each allow call stores
 * its value and returns true, and the matching read returns it. The boolean argument of the
 * is...(boolean) reads only asks the device to show a message when blocked, and is ignored here.
 * Wi-Fi, USB debugging and factory reset have no setter the app calls, so they read as allowed.
 */
public class RestrictionPolicy {
    private static final Object LOCK = new Object();
    private static boolean statusBarExpansionAllowed = true;
    private static boolean firmwareRecoveryAllowed = true;
    private static boolean bluetoothAllowed = true;
    private static boolean otaUpgradeAllowed = true;
    private static final boolean WIFI_ALLOWED = true;
    private static final boolean USB_DEBUGGING_ALLOWED = true;
    private static final boolean FACTORY_RESET_ALLOWED = true;

    /** Made by EnterpriseDeviceManager.getRestrictionPolicy(). */
    public RestrictionPolicy() {
    }

    public boolean allowStatusBarExpansion(boolean allow) {
        synchronized (LOCK) {
            statusBarExpansionAllowed = allow;
        }
        return true;
    }

    public boolean isStatusBarExpansionAllowed() {
        synchronized (LOCK) {
            return statusBarExpansionAllowed;
        }
    }

    public boolean allowFirmwareRecovery(boolean allow) {
        synchronized (LOCK) {
            firmwareRecoveryAllowed = allow;
        }
        return true;
    }

    public boolean isFirmwareRecoveryAllowed(boolean showMsg) {
        synchronized (LOCK) {
            return firmwareRecoveryAllowed;
        }
    }

    public boolean allowBluetooth(boolean allow) {
        synchronized (LOCK) {
            bluetoothAllowed = allow;
        }
        return true;
    }

    public boolean isBluetoothEnabled(boolean showMsg) {
        synchronized (LOCK) {
            return bluetoothAllowed;
        }
    }

    public boolean isWiFiEnabled(boolean showMsg) {
        return WIFI_ALLOWED;
    }

    public boolean isUsbDebuggingEnabled() {
        return USB_DEBUGGING_ALLOWED;
    }

    public boolean isFactoryResetAllowed() {
        return FACTORY_RESET_ALLOWED;
    }

    public boolean allowOTAUpgrade(boolean allow) {
        synchronized (LOCK) {
            otaUpgradeAllowed = allow;
        }
        return true;
    }

    public boolean isOTAUpgradeAllowed() {
        synchronized (LOCK) {
            return otaUpgradeAllowed;
        }
    }
}
