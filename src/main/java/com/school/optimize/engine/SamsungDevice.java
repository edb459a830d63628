/*
 * Routes device-control operations to one of two back ends. For most operations, when this app is
 * device owner (checked through the singleton from Device.getInstance), the call goes to a new
 * OwnerAppDevice. Otherwise, when Utils.isDeviceSamsungAndActivated holds, the call goes to the
 * Knox layer through the SuperLockState singleton or EnterpriseDeviceManager. Integer results are
 * 1 for success and 0 when the Knox call reports failure or neither route applies, while the owner
 * route passes on its own -1 for failure. The two size queries try Knox first and use the owner
 * class otherwise.
 */
package com.school.optimize.engine;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;

import com.school.optimize.knox.startup.SuperLockState;
import com.school.optimize.utils.Utils;

public class SamsungDevice extends Device {

    @Override
    public int disablePackage(String pkgName, Context cont) {

        // A new OwnerAppDevice is built for each delegated call; it keeps no state beyond its
        // policy manager and admin component, so nothing is lost between calls.
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().disablePackage(pkgName, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            // SuperLockState reports success as true; false falls through to 0.
            if (SuperLockState.Companion.getInstance(cont).setDisableApplication(pkgName)) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        // 0 here means either that no route applied or that the Knox call returned false, unlike
        // the -1 the owner route returns.
        return 0;
    }

    @Override
    public int enablePackage(String pkgName, Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().enablePackage(pkgName, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            if (SuperLockState.Companion.getInstance(cont).setEnableApplication(pkgName)) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int hideStatusBar(boolean status, Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().hideStatusBar(status, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            // Knox calls that return text count as success only when the text is exactly OK; any
            // other text gives 0.
            if (SuperLockState.Companion.getInstance(cont).hideStatusBar(status).contentEquals("OK")) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int allowHardwareKeys(boolean status, int hwKeyId, Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().allowHardwareKeys(status, hwKeyId, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            if (SuperLockState.Companion.getInstance(cont).allowHardwareKeys(status, hwKeyId, cont).contentEquals("OK")) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int isHardwareKeyAllowed(int hwKey, Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            // OwnerAppDevice answers -1 to this query in every case, so on the owner route a key
            // never reads as allowed.
            return new OwnerAppDevice().isHardwareKeyAllowed(hwKey, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            if (SuperLockState.Companion.getInstance(cont).isHardwareKeyAllowed(hwKey, cont)) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int isDisabledStatusBar(Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().isDisabledStatusBar(cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            // Read straight from the Knox kiosk mode rather than through SuperLockState.
            if (EnterpriseDeviceManager.getInstance(cont).getKioskMode().isStatusBarHidden()) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean isOTAUpgrade(Context cont) {
        // On the owner route, or without Knox, the base default applies, so upgrades count as
        // allowed.
        if (!Device.getInstance().isOwnerApp() && Utils.isDeviceSamsungAndActivated(cont)) {
            return EnterpriseDeviceManager.getInstance(cont).getRestrictionPolicy().isOTAUpgradeAllowed();
        }
        return super.isOTAUpgrade(cont);
    }

    @Override
    public int isFactoryResetAllowed(Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().isFactoryResetAllowed(cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            if (SuperLockState.Companion.getInstance(cont).isFactoryResetAllowed()) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int allowOTAUpgrade(boolean status, Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().allowOTAUpgrade(status, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            if (SuperLockState.Companion.getInstance(cont).allowOTAUpgrade(status).contentEquals("OK")) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int wipeApplicationData(String pkgName, Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().wipeApplicationData(pkgName, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            if (SuperLockState.Companion.getInstance(cont).wipeApplicationData(pkgName)) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int uninstallApplication(String pkgName, boolean status, Context cont) {
        if (Device.getInstance().isOwnerApp()) {
            // status is passed on as given.
            return new OwnerAppDevice().uninstallApplication(pkgName, status, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            if (SuperLockState.Companion.getInstance(cont).uninstallApplication(pkgName, status)) {
                /**
                 * SUCCESS
                 */
                return 1;
            }
        }
        return 0;
    }

    @Override
    public boolean isPackageEnabled(String pkgName, Context cont) {
        // Only the owner check is guarded: if it throws, the package is reported enabled. When
        // neither route applies, the answer is also true.
        try {
            if (Device.getInstance().isOwnerApp()) {
                return new OwnerAppDevice().isPackageEnabled(pkgName, cont);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        if (Utils.isDeviceSamsungAndActivated(cont)) {
            return SuperLockState.Companion.getInstance(cont).getApplicationStateEnabled(pkgName);
        } else return true;
    }

    @Override
    public boolean isApplicationInstalled(String pkgName, Context cont) {
        // Without owner status or Knox, the package is reported as installed.
        if (Device.getInstance().isOwnerApp()) {
            return new OwnerAppDevice().isApplicationInstalled(pkgName, cont);
        } else if (Utils.isDeviceSamsungAndActivated(cont)) {
            return SuperLockState.Companion.getInstance(cont).isApplicationInstalled(pkgName);
        } else return true;
    }

    @Override
    public long getApplicationCodeSize(Context cont, String pkgName) {
        // Knox is tried before the owner check here. The OwnerAppDevice size queries read
        // PackageManager and storage stats and work without owner status.
        if (Utils.isDeviceSamsungAndActivated(cont)) {
            return SuperLockState.Companion.getInstance(cont).getApplicationCodeSize(pkgName);
        } else
            return new OwnerAppDevice().getApplicationCodeSize(cont, pkgName);
    }


    @Override
    public long getApplicationDataSize(Context cont, String pkgName) {
        // Same order as the code size: Knox first, otherwise the owner class, which gives -1 for
        // an unknown package or unreadable stats.
        if (Utils.isDeviceSamsungAndActivated(cont)) {
            return SuperLockState.Companion.getInstance(cont).getApplicationDataSize(pkgName);
        } else
            return new OwnerAppDevice().getApplicationDataSize(cont, pkgName);
    }
}
