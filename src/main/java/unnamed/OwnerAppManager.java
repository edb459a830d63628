/*
 * Controls the device through the device policy manager, acting as the admin component bound to
 * AdminReceiver. Almost every operation first checks isOwnerActive and that the manager was
 * obtained. It returns 1 on success and -1 on failure or when it cannot act, and applyPolicy,
 * applyPolicyLevel and revokePolicy always return -1. Hiding an app is paired with a local disable
 * table kept in step by disableApp and enableApp.
 */
package unnamed;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;
import android.view.KeyEvent;

import com.school.optimize.PDCApp;
import com.school.optimize.helpers.APIManager;
import com.school.optimize.helpers.RealmHelper;
import com.school.optimize.receivers.AdminReceiver;

public class OwnerAppManager extends DeviceController {
    public DevicePolicyManager devicePolicyManager;
    public final ComponentName adminComponent;

    public OwnerAppManager() {
        try {
            // A failure here is caught and leaves the manager null, which is why each policy
            // method checks it before use.
            this.devicePolicyManager = (DevicePolicyManager) PDCApp.Companion.getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.adminComponent = new ComponentName(PDCApp.Companion.getContext(), AdminReceiver.class);
    }

    @Override
    public int setVolumeAdjustBlocked(boolean volume, int i, Context context) {
        if (isOwnerActive() && devicePolicyManager != null) {
            // Only the volume up and down key codes act, and both map to one user restriction, so
            // blocking either blocks all volume adjustment. A volume of true adds the restriction
            // and false clears it; any other key code returns -1.
            if (i == KeyEvent.KEYCODE_VOLUME_DOWN || i == KeyEvent.KEYCODE_VOLUME_UP) {
                try {
                    return setUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME, volume);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isAppInstalled(String str, Context context) {
        try {
            // The result depends only on whether the lookup throws NameNotFoundException; the
            // activity flag does not affect it.
            context.getPackageManager().getPackageInfo(str, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
        return true;
    }

    @Override
    public long getDataPathLength(Context context, String str) {
        try {
            // Returns the character length of the data directory path, not a size on disk, or -1
            // for an unknown package; for example, a path "/data/user/0/a.b" gives 16.
            return context.getPackageManager().getApplicationInfo(str, 0).dataDir.length();
        } catch (PackageManager.NameNotFoundException ignored) {
            return -1;
        }
    }

    @Override
    public long getSourcePathLength(Context context, String str) {
        try {
            // Like getDataPathLength, but measures the path of the public source package.
            return context.getPackageManager().getApplicationInfo(str, 0).publicSourceDir.length();
        } catch (PackageManager.NameNotFoundException ignored) {
            return -1;
        }
    }

    @Override
    public int setStatusBarDisabled(boolean disable, Context context) {
        // Requires API 23; returns 1 only when the platform accepts the change, and turns any
        // exception into -1.
        if (isOwnerActive() && devicePolicyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return devicePolicyManager.setStatusBarDisabled(adminComponent, disable) ? 1 : -1;
            } catch (Exception ignore) {
            }
        }
        return -1;
    }

    @Override
    public int applyPolicy(Context context) {
        return -1;
    }

    @Override
    public int applyPolicyLevel(int i, Context context) {
        return -1;
    }

    @Override
    public boolean isAppEnabled(String packageName, Context context) {
        try {
            // An app counts as enabled unless policy has hidden it; if the owner is inactive or
            // the query throws, this defaults to true.
            if (isOwnerActive() && devicePolicyManager != null) {
                return !devicePolicyManager.isApplicationHidden(adminComponent, packageName);
            }
        } catch (Exception ignored) {

        }
        return true;
    }

    @Override
    public int revokePolicy(Context context) {
        return -1;
    }

    @Override
    public int uninstallApp(String str, boolean z, Context context) {
        if (isOwnerActive() && devicePolicyManager != null) {
            try {
                // First drops device-owner status for the given package, then opens the system
                // uninstall screen for it. It then re-enables the apps the helper disabled and
                // finishes the calling activity if it is still live. If dropping owner status
                // throws, the same steps still run from the outer catch.
                devicePolicyManager.clearDeviceOwnerApp(str);
                Uri packageUri = Uri.parse("package:" + str);
                try {
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                    uninstallIntent.setData(packageUri);
                    context.startActivity(uninstallIntent);
                    new APIManager(context).enableAllDisabledApps();
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            if (!((Activity) context).isDestroyed()) {
                                ((Activity) context).finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            } catch (Exception e) {
                try {
                    Uri packageUri = Uri.parse("package:" + str);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                    uninstallIntent.setData(packageUri);
                    context.startActivity(uninstallIntent);
                    new APIManager(context).enableAllDisabledApps();
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            if (!((Activity) context).isDestroyed()) {
                                ((Activity) context).finish();
                            }
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return -1;
                }
            }
            // 1 means only that the uninstall screen was started; -1 comes from a failure to start
            // it or an inactive owner.
            return 1;
        }
        return -1;
    }

    @Override
    public int wipeApplicationData(String packageName, Context context) {
        // Requires API 28. The wipe runs asynchronously, so 1 means only that the request was
        // issued; its outcome is logged later on the main executor.
        if (isOwnerActive() && devicePolicyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            devicePolicyManager.clearApplicationUserData(adminComponent, packageName, context.getMainExecutor(), (s, b) -> logWipeResult(s, b));
            return 1; // success
        }
        return -1;
    }

    @Override
    public int disableApp(String packageName, Context context) {
        if (isOwnerActive() && devicePolicyManager != null) {
            try {
                // The package is recorded before hiding, so the record stays even if hiding then
                // throws and -1 is returned. Suspension is added only from API 24.
                RealmHelper.saveToDisableTable(packageName);
                devicePolicyManager.setApplicationHidden(adminComponent, packageName, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    devicePolicyManager.setPackagesSuspended(adminComponent, new String[]{packageName}, true);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    @Override
    public int enableApp(String str, Context context) {
        if (isOwnerActive() && devicePolicyManager != null) {
            try {
                devicePolicyManager.setApplicationHidden(adminComponent, str, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    devicePolicyManager.setPackagesSuspended(adminComponent, new String[]{str}, false);
                // This reverses disableApp's order: the record is removed only after unhiding and
                // unsuspending succeed, so a failure leaves it in the table.
                RealmHelper.removeFromDisableTable(str);
                return 1;
            } catch (Exception e) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Returns 1 whether or not the owner check passed. Exceptions from the policy manager
     * propagate to the caller, where setVolumeAdjustBlocked turns them into -1.
     */
    public final int setUserRestriction(String str, boolean added) {
        if (isOwnerActive() && devicePolicyManager != null) {
            if (added) {
                devicePolicyManager.addUserRestriction(adminComponent, str);
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, str);
            }
        }
        return 1;
    }

    public static void logWipeResult(String str, boolean wipeSuccessful) {
        Log.e("OwnerAppDevice", "wipeApplicationData: App Name : " + str + " : status : " + wipeSuccessful);
    }
}
