/*
 * Static lookups on installed packages through PackageManager: display label, category title,
 * first install time, version, signing-certificate digests, install source, and whether an app is
 * system-signed or preloaded. Most methods catch lookup failures and return a fallback value, such
 * as an empty string, the current date, -1, "0", true or false, so callers cannot tell a missing
 * package from a real result. isAppPreLoaded throws on a null name, and verifyInstaller catches
 * nothing. getAppSource combines verifyInstaller and isAppPreLoaded into a single code.
 */
package com.school.optimize.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import com.school.optimize.utils.Utils;

import java.security.MessageDigest;
import java.util.Date;

public class PackageHelper {
    /**
     * Returns "" unless Utils.isOreo() is true. getCategoryTitle returns null for an unknown
     * category, and String.valueOf turns that into the text "null", which the check below maps
     * back to "".
     */
    public static String getAppCategoryType(Context context, String packageName) {
        String value = "";
        try {
            if (Utils.isOreo()) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                value = String.valueOf(ApplicationInfo.getCategoryTitle(context, applicationInfo.category));
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * firstInstallTime is in milliseconds since the epoch; a failed lookup returns the current
     * time instead.
     */
    public static Date getAppInstallDate(Context context, String pkgName) {
        try {
            long installDate = context.getPackageManager().getPackageInfo(pkgName, 0).firstInstallTime;
            return new Date(installDate);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Returns the app's display label; when the lookup fails it returns the package name passed
     * in.
     */
    public static String getAppPackageName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            ai = pm.getApplicationInfo(packageName, 0);
            return ai.loadLabel(pm).toString();

        } catch (Exception e) {
            return packageName;
        }
    }

    /**
     * The installer check runs first, so an updated system app installed through the store gets 2,
     * not 1.
     */
    public static int getAppSource(PackageManager packageManager, String packageName) {
        // 2: installed from Play Store, 1: preloaded, 3: any other source
        if (PackageHelper.verifyInstaller(packageManager, packageName)) {
            return 2;
        } else if (isAppPreLoaded(packageManager, packageName)) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Each signature is digested with "SHA", which Java maps to SHA-1, then Base64-encoded and
     * followed by a newline. A failure part-way returns whatever was built so far, which may be an
     * empty string.
     */
    public static String getCertificate(String packageName, Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo
                    (packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String refinedSig = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                sb.append(refinedSig);
                sb.append("\n");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * -1 means the package could not be read.
     */
    public static int getVersionCode(PackageManager packageManager, String appPackage) {
        try {
            return packageManager.getPackageInfo(appPackage, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * "0" is returned only when the lookup throws.
     */
    public static String getVersionName(PackageManager packageManager, String appPackage) {
        try {
            return packageManager.getPackageInfo(appPackage, 0).versionName;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * An app counts as preloaded when it has the system or updated-system flag, or when its APK is
     * outside /data/app/. For example, an app in /system/app returns true. A failed lookup returns
     * false.
     */
    public static boolean isAppPreLoaded(PackageManager packageManager, String packageName) {
        boolean value = false;
        if (packageName == null) {
            throw new IllegalArgumentException("Package name can not be null");
        }
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if (info != null) {
                if (((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
                        || (!info.sourceDir.startsWith("/data/app/"))) {
                    value = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A package that cannot be found is reported as enabled.
     */
    public static boolean isPackageEnabled(String pkgName, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(pkgName, 0).enabled;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Only the success of the lookup matters; the GET_META_DATA flag does not change the result.
     */
    public static boolean isPackageExisted(String targetPackage, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * True only when the app's first signature equals the first signature of the "android"
     * package, that is, when the app is signed with the platform key; any exception gives false.
     */
    public static boolean isSystemApp(PackageManager packageManager, String packageName) {
        boolean value = false;
        try {
            PackageInfo sys;
            sys = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            PackageInfo app = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (sys != null && sys.signatures != null) {
                value = app.signatures[0].equals(sys.signatures[0]);
            }
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Nothing is caught here, so a package that is not installed makes getInstallerPackageName
     * throw, and getAppSource passes that exception on.
     */
    private static boolean verifyInstaller(PackageManager packageManager, String packageName) {
        //the installer package name
        String installer = packageManager.getInstallerPackageName(packageName);
        return installer != null && installer.startsWith("com.android.vending");
    }

    /**
     * Checks only the APK path, not the flags: an updated system app whose APK is under /data/app/
     * gives false here but true in isAppPreLoaded.
     */
    public static boolean isSystemApp(Context context, String pkgName) {
        boolean isSystemApp = false;
        try {
            ApplicationInfo ai;
            PackageManager pm = context.getPackageManager();
            ai = pm.getApplicationInfo(pkgName, 0);
            if ((ai != null) && (!ai.sourceDir.startsWith("/data/app/"))) {
                isSystemApp = true;
            }
        } catch (Exception e) {
            isSystemApp = false;
        }
        return isSystemApp;
    }
}
