/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. It acts as a Samsung device whose policy state lives in memory, one
 * shared state per process, behind a licence that this stand-in never activates: every policy
 * change is refused with a SecurityException (reads answer the state). Written from the callers, not from the SDK's source.
 */
package com.samsung.android.knox.restriction;

import com.samsung.android.knox.EnterpriseDeviceManager;

/**
 * Restriction policy of the stand-in device. Everything starts allowed. Each allow call stores
 * its value and returns true, and the matching read returns it. The boolean argument of the
 * is...(boolean) reads only asks the device to show a message when blocked, and is ignored here.
 * Wi-Fi and USB debugging have no setter the app calls, so they read as allowed. Settings changes
 * and power off have no read the app calls, so their setters keep nothing.
 */
public class RestrictionPolicy {
    private static final Object LOCK = new Object();
    private static boolean statusBarExpansionAllowed = true;
    private static boolean firmwareRecoveryAllowed = true;
    private static boolean bluetoothAllowed = true;
    private static boolean otaUpgradeAllowed = true;
    private static final boolean WIFI_ALLOWED = true;
    private static final boolean USB_DEBUGGING_ALLOWED = true;
    private static boolean factoryResetAllowed = true;

    /** Made by EnterpriseDeviceManager.getRestrictionPolicy(). */
    public RestrictionPolicy() {
    }

    public boolean allowStatusBarExpansion(boolean allow) {
        EnterpriseDeviceManager.checkLicence();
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
        EnterpriseDeviceManager.checkLicence();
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
        EnterpriseDeviceManager.checkLicence();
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

    public boolean allowFactoryReset(boolean allow) {
        EnterpriseDeviceManager.checkLicence();
        synchronized (LOCK) {
            factoryResetAllowed = allow;
        }
        return true;
    }

    public boolean isFactoryResetAllowed() {
        synchronized (LOCK) {
            return factoryResetAllowed;
        }
    }

    public boolean allowSettingsChanges(boolean allow) {
        EnterpriseDeviceManager.checkLicence();
        return true;
    }

    public boolean allowPowerOff(boolean allow) {
        EnterpriseDeviceManager.checkLicence();
        return true;
    }

    public boolean allowOTAUpgrade(boolean allow) {
        EnterpriseDeviceManager.checkLicence();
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
