/*
 * Carries out device-control operations as Android device owner through DevicePolicyManager,
 * naming AdminReceiver as the admin component. The overridden operations that change policy first
 * check isOwnerApp and that the policy manager was obtained, returning -1 when either check fails
 * and 1 on success, and most of them also turn a thrown exception into -1. Disabling a package
 * hides it and, from Android N, suspends it, while RealmHelper keeps a disable table in step;
 * enabling undoes both and then drops the table entry. Install and size queries use PackageManager
 * with MATCH_UNINSTALLED_PACKAGES and need no owner status. SamsungDevice also builds instances of
 * this class to delegate to.
 */
package com.school.optimize.engine;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserManager;
import android.util.Log;
import android.view.KeyEvent;

import com.school.optimize.PDCApp;
import com.school.optimize.helpers.APIManager;
import com.school.optimize.helpers.RealmHelper;
import com.school.optimize.knox.startup.AdminReceiver;

import java.io.File;
import java.io.IOException;

public class OwnerAppDevice extends Device {
    /**
     * Null when the service lookup in the constructor threw; every operation checks it before use.
     */
    public DevicePolicyManager dpm;
    /**
     * Admin component naming AdminReceiver, passed to each policy call that needs the caller's
     * admin.
     */
    public final ComponentName deviceAdmin;


    public OwnerAppDevice() {

        try {
            dpm = (DevicePolicyManager) PDCApp.Companion.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceAdmin = new ComponentName(PDCApp.Companion.getInstance(), AdminReceiver.class);
    }


    @Override
    public int disablePackage(String pkgName, Context cont) {

        if (isOwnerApp() && dpm != null) {
            try {

                // The package is recorded in the Realm disable table before the policy calls, so
                // if one of them throws, -1 is returned and the record stays.
                RealmHelper.saveToDisableTable(pkgName);
                dpm.setApplicationHidden(deviceAdmin, pkgName, true);
                // Suspension needs Android N (API 24); on older versions the package is only
                // hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dpm.setPackagesSuspended(deviceAdmin, new String[]{pkgName}, true);
                }
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int enablePackage(String pkgName, Context cont) {
        if (isOwnerApp() && dpm != null) {
            try {
                dpm.setApplicationHidden(deviceAdmin, pkgName, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dpm.setPackagesSuspended(deviceAdmin, new String[]{pkgName}, false);
                }
                // Dropped from the disable table only after both policy calls finished without
                // throwing.
                RealmHelper.removeFromDisableTable(pkgName);
                return 1;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int hideStatusBar(boolean status, Context cont) {
        boolean ret = false;

        // setStatusBarDisabled needs Android M (API 23); on older versions the call is not tried
        // and -1 is returned.
        if (isOwnerApp() && dpm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ret = dpm.setStatusBarDisabled(deviceAdmin, status);
            } catch (Exception e) {
                return -1;
            }
            // ret is false when the policy manager refused the change, which gives -1.
            if (ret) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int allowHardwareKeys(boolean status, int hwKeyId, Context cont) {
        // Only the two volume keys are handled; any other key code gives -1.
        if (isOwnerApp() && dpm != null && (hwKeyId == KeyEvent.KEYCODE_VOLUME_UP || hwKeyId == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            try {
                // Both volume keys map to the same restriction. Status false (key not allowed)
                // adds the restriction and true clears it.
                return setUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME, !status);
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Adds the restriction when val is true and clears it when val is false, acting only when this
     * app is device owner and a policy manager exists.
     */
    public final int setUserRestriction(String restrictionValue, boolean val) {
        if (isOwnerApp() && dpm != null) {
            if (val)
                dpm.addUserRestriction(deviceAdmin, restrictionValue);
            else
                dpm.clearUserRestriction(deviceAdmin, restrictionValue);
        }
        return 1;
    }

    @Override
    public int isHardwareKeyAllowed(int hwKey, Context cont) {
        // This route has no per-key query, so the answer is -1 in every case.
        return -1;
    }

    @Override
    public int isDisabledStatusBar(Context cont) {
        // The policy manager reports it from Android U (API 34).
        if (isOwnerApp() && dpm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                // 1 when the status bar is disabled and -1 otherwise; this route never gives 0.
                return dpm.isStatusBarDisabled() ? 1 : -1;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public int isFactoryResetAllowed(Context cont) {
        // No query on this route; -1 in every case.
        return -1;
    }

    @Override
    public int wipeApplicationData(String pkgName, Context cont) {
        if (isOwnerApp() && dpm != null) {
            // clearApplicationUserData needs Android P (API 28) and runs asynchronously. A result
            // of 1 means the request was handed over, and the callback on the main executor only
            // logs the package and whether clearing succeeded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dpm.clearApplicationUserData(deviceAdmin, pkgName, cont.getMainExecutor(), (packageName, succeeded) -> Log.e("OwnerAppDevice", "wipeApplicationData: App Name : " + packageName + " : status : " + succeeded));
                return 1;
            } else return -1;
        } else return -1;
    }

    @Override
    public int uninstallApplication(String pkgName, boolean status, Context cont) {
        // Starts the system uninstall prompt for pkgName, calls APIManager.enableAllDisabledApps,
        // and finishes the calling activity if it is still live. The same steps run whether or not
        // clearDeviceOwnerApp throws. A result of 1 means the prompt was started, not that the
        // package is gone.
        if (isOwnerApp() && dpm != null) {
            try {
                dpm.clearDeviceOwnerApp(pkgName);
            try {
                Uri packageURI = Uri.parse("package:" + pkgName);
                Intent uninstallIntent =
                        new Intent(Intent.ACTION_DELETE, packageURI);
                cont.startActivity(uninstallIntent);
                new APIManager(cont).enableAllDisabledApps();

                // Finishing only a live activity avoids calling finish on one that is already
                // closing.
                if(cont instanceof Activity && !((Activity) cont).isFinishing() && !((Activity) cont).isDestroyed()){
                    ((Activity)cont).finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            } catch (Exception e) {
                // Reached when clearDeviceOwnerApp throws; repeats the uninstall steps.
                try {
                    Uri packageURI = Uri.parse("package:" + pkgName);
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_DELETE, packageURI);
                    cont.startActivity(uninstallIntent);
                    new APIManager(cont).enableAllDisabledApps();

                    if(cont instanceof Activity && !((Activity) cont).isFinishing() && !((Activity) cont).isDestroyed()){
                        ((Activity)cont).finish();
                    }

                } catch (Exception ee) {
                    ee.printStackTrace();
                    return -1;
                }
            }
            return 1;
        } else return -1;
    }

    @Override
    public boolean isPackageEnabled(String pkgName, Context cont) {
        // Defaults to true, so a package counts as enabled when this app is not owner or when the
        // hidden query throws; suspension is not checked.
        boolean isEnabled = true;
        try {
            if (isOwnerApp() && dpm != null) {
                isEnabled = !dpm.isApplicationHidden(deviceAdmin, pkgName);
            }
        } catch (Exception e) {
            isEnabled = true;
        }
        return isEnabled;
    }

    @Override
    public boolean isApplicationInstalled(String pkgName, Context cont) {
        boolean installed;
        try {
            // A package this app has hidden (disabled) is found only with MATCH_UNINSTALLED_PACKAGES.
            cont.getPackageManager().getPackageInfo(pkgName,  PackageManager.GET_ACTIVITIES | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            /**
             * Not installed
             */
            installed = false;
        }
        return installed;
    }

    @Override
    public long getApplicationCodeSize(Context cont, String pkgName) {
        long codeSize;
        try {
            PackageManager packageManager = cont.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            // This is the size in bytes of the APK file at publicSourceDir, also of a package this
            // app has hidden. Returns -1 when the package is unknown.
            codeSize = new File(applicationInfo.publicSourceDir).length();
        } catch (PackageManager.NameNotFoundException nnfe) {
            codeSize = -1;
        }
        return codeSize;
    }

    @Override
    public long getApplicationDataSize(Context cont, String pkgName) {
        long dataSize;
        try {
            PackageManager packageManager = cont.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            // The package's data bytes from the storage stats (Android 8 and later, with usage
            // access); -1 when the package is unknown or its stats can't be read.
            dataSize = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager storageStats = (StorageStatsManager) cont.getSystemService(Context.STORAGE_STATS_SERVICE);
                // storageUuid selects the volume the app is stored on, and Process.myUserHandle
                // limits the stats to the current user.
                dataSize = storageStats.queryStatsForPackage(applicationInfo.storageUuid, pkgName, Process.myUserHandle()).getDataBytes();
            }
        } catch (PackageManager.NameNotFoundException | IOException | SecurityException nnfe) {
            dataSize = -1;
        }
        return dataSize;

    }
}
