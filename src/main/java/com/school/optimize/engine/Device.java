/*
 * Chooses, once per process, which device-control implementation the app uses, and holds the
 * shared base for both. getInstance builds a SamsungDevice on Samsung hardware unless the session
 * flag use_owner_app_method is set, and builds an OwnerAppDevice otherwise. It returns that same
 * object on every later call. The base supplies the device-owner check through DevicePolicyManager
 * and the OTA defaults. Every other operation throws NullPointerException through throw null, so a
 * subclass must override each operation it is asked to perform.
 */
package com.school.optimize.engine;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.school.optimize.PDCApp;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

public class Device {

    /**
     * Set by the first getInstance call and returned from then on, so a later change to the
     * session flag does not switch implementations.
     */
    public static Device uniqueInstance = null;

    public static Device getInstance() {
        if (uniqueInstance == null) {

            if (Utils.isDeviceSamsung() && !SessionManager.getInstance(PDCApp.Companion.getInstance()).getBoolean("use_owner_app_method")) {
                uniqueInstance = new SamsungDevice();
            } else {
                uniqueInstance = new OwnerAppDevice();
            }
        }
        return uniqueInstance;
    }


    public boolean isOwnerApp() {
        try {
            // Any failure here, such as a missing policy service, is printed and reported as
            // false, so callers take their non-owner path.
            DevicePolicyManager dpm = (DevicePolicyManager) PDCApp.Companion.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
            return dpm.isDeviceOwnerApp(PDCApp.Companion.getInstance().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This and isOTAUpgrade are the only base operations with a non-throwing default.
     * OwnerAppDevice does not override it, so it always returns -1.
     */
    public int allowOTAUpgrade(boolean status, Context cont) {
        return -1;
    }

    /**
     * Whether OTA upgrades are allowed. Only the Knox route can block them (see allowOTAUpgrade),
     * so outside it they are allowed.
     */
    public boolean isOTAUpgrade(Context cont) {
        return true;
    }

    /**
     * throw null raises NullPointerException; neither this nor any operation below has a usable
     * base version.
     */
    public int allowHardwareKeys(boolean status, int hwKeyId, Context cont) {
        throw null;
    }

    public int disablePackage(String pkgName, Context cont) {
        throw null;
    }

    public int enablePackage(String pkgName, Context cont) {
        throw null;
    }

    public int hideStatusBar(boolean status, Context cont) {
        throw null;
    }

    public int isHardwareKeyAllowed(int hwKey, Context cont) {
        throw null;
    }

    /** 1 when the status bar is hidden. */
    public int isDisabledStatusBar(Context cont) {
        throw null;
    }

    public int isFactoryResetAllowed(Context cont) {
        throw null;
    }

    public int wipeApplicationData(String pkgName, Context cont) {
        throw null;
    }

    public int uninstallApplication(String pkgName, boolean status, Context cont) {
        throw null;
    }

    public boolean isPackageEnabled(String pkgName, Context cont) {
        throw null;
    }

    public boolean isApplicationInstalled(String pkgName, Context cont) {
        throw null;
    }

    public long getApplicationCodeSize(Context cont, String pkgName) {
        throw null;
    }

    public long getApplicationDataSize(Context cont, String pkgName) {
        throw null;
    }
}
