/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. It acts as a Samsung device whose policy state lives in memory, one
 * shared state per process, behind a licence that this stand-in never activates: every policy
 * change is refused with a SecurityException (reads answer the state). Written from the callers, not from the SDK's source.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

/**
 * Entry point to the policies. Every instance hands out views of the same per-process state, so
 * a value set through one instance reads back through any other.
 */
public class EnterpriseDeviceManager {
    // Callers only check that getAPILevel() answers; they never compare the number.
    private static final int API_LEVEL = 33;

    private final ApplicationPolicy applicationPolicy;
    private final RestrictionPolicy restrictionPolicy;
    private final DeviceInventory deviceInventory;
    private final KioskMode kioskMode;

    private EnterpriseDeviceManager(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        this.applicationPolicy = new ApplicationPolicy(appContext);
        this.restrictionPolicy = new RestrictionPolicy();
        this.deviceInventory = new DeviceInventory();
        this.kioskMode = new KioskMode();
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager(context);
    }

    public static int getAPILevel() {
        return API_LEVEL;
    }

    /**
     * Every policy change needs an active Knox licence, as on a device. This stand-in's licence
     * manager never activates one, so each change is refused with a SecurityException and the
     * app's own licence probe (a write) reads "not active". Reads answer the device's state.
     */
    public static void checkLicence() {
        throw new SecurityException("Knox licence not active");
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }
}
