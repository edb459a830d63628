/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. It acts as a Samsung device whose policy state lives in memory, one
 * shared state per process, behind a licence that this stand-in never activates: every policy
 * change is refused with a SecurityException (reads answer the state). Written from the callers, not from the SDK's source.
 */
package com.samsung.android.knox.application;

import com.samsung.android.knox.EnterpriseDeviceManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.samsung.android.knox.AppIdentity;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Application policy of the stand-in device.
 *
 * <p>Which packages exist is asked of the Context's PackageManager. Disabling and uninstalling
 * are kept in this process's memory, so what the app sets reads back through the getters. A
 * package disabled here reads as not enabled even if it is not installed (the policy is kept by
 * package name). The battery whitelist and runtime permissions have no getter the app calls, so
 * those two calls only check their arguments.
 */
public class ApplicationPolicy {
    /** Result the int-returning calls give on success; callers ignore it. */
    private static final int RESULT_OK = 0;

    private static final Object LOCK = new Object();
    private static final Set<String> DISABLED = new HashSet<>();
    private static final Set<String> UNINSTALLED = new HashSet<>();

    private final Context context;

    /** Made by EnterpriseDeviceManager.getApplicationPolicy(); the context may be null. */
    public ApplicationPolicy(Context context) {
        this.context = context;
    }

    /** True when the PackageManager knows the package and it was not uninstalled through here. */
    public boolean isApplicationInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        synchronized (LOCK) {
            if (UNINSTALLED.contains(packageName)) {
                return false;
            }
        }
        return applicationInfo(packageName) != null;
    }

    public boolean setDisableApplication(String packageName) {
        EnterpriseDeviceManager.checkLicence();
        if (packageName == null) {
            return false;
        }
        synchronized (LOCK) {
            DISABLED.add(packageName);
        }
        return true;
    }

    public boolean setEnableApplication(String packageName) {
        EnterpriseDeviceManager.checkLicence();
        if (packageName == null) {
            return false;
        }
        synchronized (LOCK) {
            DISABLED.remove(packageName);
        }
        return true;
    }

    /**
     * False for a package disabled through this policy, and for an installed package that the
     * PackageManager reports as disabled; true otherwise.
     */
    public boolean getApplicationStateEnabled(String packageName) {
        if (packageName == null) {
            return false;
        }
        synchronized (LOCK) {
            if (DISABLED.contains(packageName)) {
                return false;
            }
        }
        ApplicationInfo info = isApplicationInstalled(packageName) ? applicationInfo(packageName) : null;
        return info == null || info.enabled;
    }

    /**
     * Marks an installed package as gone, so isApplicationInstalled reads false afterwards. The
     * PackageManager itself is left as it is. False when the package is not installed.
     */
    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        EnterpriseDeviceManager.checkLicence();
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        synchronized (LOCK) {
            UNINSTALLED.add(packageName);
            DISABLED.remove(packageName);
        }
        return true;
    }

    /** Succeeds for an installed package. No files are touched. */
    public boolean wipeApplicationData(String packageName) {
        EnterpriseDeviceManager.checkLicence();
        return isApplicationInstalled(packageName);
    }

    /** Size of the package's APK as the PackageManager locates it, or 0. */
    public long getApplicationCodeSize(String packageName) {
        if (!isApplicationInstalled(packageName)) {
            return 0L;
        }
        ApplicationInfo info = applicationInfo(packageName);
        if (info == null || info.sourceDir == null) {
            return 0L;
        }
        File apk = new File(info.sourceDir);
        return apk.isFile() ? apk.length() : 0L;
    }

    /** Another package's data is not readable here, so this is always 0. */
    public long getApplicationDataSize(String packageName) {
        return 0L;
    }

    public int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        EnterpriseDeviceManager.checkLicence();
        requirePackage(appIdentity);
        return RESULT_OK;
    }

    public int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int permState) {
        EnterpriseDeviceManager.checkLicence();
        requirePackage(appIdentity);
        if (permissions == null) {
            throw new IllegalArgumentException("permissions is null");
        }
        return RESULT_OK;
    }

    private static void requirePackage(AppIdentity appIdentity) {
        if (appIdentity == null || appIdentity.getPackageName() == null) {
            throw new IllegalArgumentException("appIdentity has no package name");
        }
    }

    private ApplicationInfo applicationInfo(String packageName) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
