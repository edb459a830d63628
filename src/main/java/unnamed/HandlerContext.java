/*
 * Wraps the Knox EnterpriseDeviceManager policies behind a process-wide singleton. Factory.create
 * builds an instance only when none is stored and Utils.isDeviceSamsung() is true; otherwise it
 * stores null. The constructor fetches ApplicationPolicy, RestrictionPolicy and DeviceInventory
 * from the static deviceManager, and later calls read those fields or fetch KioskMode from
 * deviceManager again. Many methods swallow exceptions and report failure as false, 0 or "Failed",
 * while the hardware-key queries default to allowed. Because deviceManager is static, constructing
 * another instance replaces it for every instance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.school.optimize.utils.Utils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import java.util.ArrayList;
import java.util.List;

public final class HandlerContext {
    /**
     * Static and shared by all instances, assigned only in the constructor. Methods that read it
     * call Intrinsics.checkNotNull, which throws NullPointerException while it is still null.
     */
    public static EnterpriseDeviceManager deviceManager;
    /**
     * Holds the singleton, which can be null (for example when the device check fails). Callers of
     * create or getInstance must therefore handle a null result.
     */
    public static HandlerContext current;
    /**
     * The DefaultConstructorMarker overload only delegates to the no-argument constructor, so
     * passing null is enough.
     */
    public static final Factory factory = new Factory(null);
    public static int levelOne = 1;
    public static int levelTwo = 2;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both policies stay null if the constructor fails before reaching them, and the methods below
     * then fall into their failure paths.
     */
    public ApplicationPolicy applicationPolicy = null;
    public RestrictionPolicy restrictionPolicy = null;
    public DeviceInventory deviceInventory;

    public static final class Factory {
        public Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * An instance that is already stored is returned whatever context is passed. When the
         * device check fails, null is stored, so every later call runs the check again.
         */
        public final HandlerContext create(Context context) {
            try {
                if (getInstance() == null) {
                    HandlerContext handlerContext;
                    if (Utils.isDeviceSamsung()) {
                        handlerContext = new HandlerContext(context);
                    } else {
                        handlerContext = null;
                    }
                    setInstance(handlerContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getInstance();
        }
    }

    /**
     * deviceManager has to be assigned first because each policy fetch reads it. If
     * EnterpriseDeviceManager.getInstance returns null, the first checkNotNull throws, the catch
     * prints it, and all three fields remain null.
     */
    public HandlerContext(Context context) {
        try {
            deviceManager = EnterpriseDeviceManager.getInstance(context);
            Intrinsics.checkNotNull(deviceManager);
            applicationPolicy = deviceManager.getApplicationPolicy();
            EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
            Intrinsics.checkNotNull(enterpriseDeviceManager);
            restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
            enterpriseDeviceManager = deviceManager;
            Intrinsics.checkNotNull(enterpriseDeviceManager);
            deviceInventory = enterpriseDeviceManager.getDeviceInventory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final HandlerContext getInstance() {
        return current;
    }

    public static final void setInstance(HandlerContext handlerContext) {
        current = handlerContext;
    }

    /**
     * A null restrictionPolicy throws inside the try and yields false, which looks the same as the
     * policy returning false.
     */
    public final boolean allowBluetooth(boolean allow) {
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            return restrictionPolicy.allowBluetooth(allow);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as allowBluetooth, except that the exception is dropped without printing.
     */
    public final boolean allowFirmwareRecovery(boolean allow) {
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            return restrictionPolicy.allowFirmwareRecovery(allow);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "OK" on success and "Failed" otherwise.
     */
    public final String allowHardwareKey(boolean status, int hardwareKeyId, Context context) {
        String result = "Failed";
        if (hardwareKeyId < 0) {
            return "Failed";
        }
        boolean executed = false;
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskModeService = enterpriseDeviceManager.getKioskMode();
        try {
            List arrayList = new ArrayList<>();
            arrayList.add(Integer.valueOf(hardwareKeyId));
            // Success means the returned list of applied keys contains the requested id. For
            // example, hardwareKeyId 7 with a returned list of [7] gives "OK", while an empty list
            // gives "Failed".
            List appliedKeys = kioskModeService.allowHardwareKeys(TypeIntrinsics.asMutableList(arrayList), status);
            // A null result makes this check throw; the empty catch below turns that into
            // "Failed".
            Intrinsics.checkNotNullExpressionValue(appliedKeys, "kioskModeService.allowHa\u2026utableList<Int>?, status)");
            executed = appliedKeys.contains(Integer.valueOf(hardwareKeyId));
        } catch (Exception e) {
        }
        return executed ? "OK" : result;
    }

    /**
     * The KioskMode is fetched outside the try, so a null deviceManager throws; only a failure
     * inside allowMultiWindowMode becomes "Failed".
     */
    public final String allowMultiWindowMode(boolean allow) {
        String result = "Failed";
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        try {
            if (kioskMode.allowMultiWindowMode(allow)) {
                result = "OK";
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * "OK" only when the policy returns true; a null policy or any exception gives "Failed".
     */
    public final String allowOTAUpgrade(boolean allow) {
        String result = "Failed";
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            if (restrictionPolicy.allowOTAUpgrade(allow)) {
                result = "OK";
            }
        } catch (Exception e) {
        }
        return result;
    }

    public final String allowStatusBarExpansion(boolean allow) {
        String result = "Failed";
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            if (restrictionPolicy.allowStatusBarExpansion(allow)) {
                result = "OK";
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the policy's own result; a null applicationPolicy or any exception gives false.
     */
    public final boolean disableApplication(String packageName) {
        try {
            ApplicationPolicy applicationPolicy = this.applicationPolicy;
            Intrinsics.checkNotNull(applicationPolicy);
            return applicationPolicy.setDisableApplication(packageName);
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean enableApplication(String packageName) {
        try {
            ApplicationPolicy applicationPolicy = this.applicationPolicy;
            Intrinsics.checkNotNull(applicationPolicy);
            return applicationPolicy.setEnableApplication(packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The parameter check runs before the try, so a null packageName throws instead of returning
     * 0. A failure inside returns 0, which matches a real size of zero.
     */
    public final long getApplicationCodeSize(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        long applicationCodeSize = 0;
        try {
            ApplicationPolicy applicationPolicy = this.applicationPolicy;
            Intrinsics.checkNotNull(applicationPolicy);
            applicationCodeSize = applicationPolicy.getApplicationCodeSize(packageName);
        } catch (Exception e) {
            return 0L;
        }
        return applicationCodeSize;
    }

    public final long getApplicationDataSize(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        long applicationDataSize = 0;
        try {
            ApplicationPolicy applicationPolicy = this.applicationPolicy;
            Intrinsics.checkNotNull(applicationPolicy);
            applicationDataSize = applicationPolicy.getApplicationDataSize(packageName);
        } catch (Exception e) {
            return 0L;
        }
        return applicationDataSize;
    }

    /**
     * CustomDeviceManager.getInstance is outside the try, so only the permission check itself is
     * guarded; a failure there returns false.
     */
    public final boolean hasSealedModePermission() {
        CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
        boolean granted = false;
        try {
            granted = customDeviceManager.checkEnterprisePermission("com.sec.enterprise.knox.permission.CUSTOM_SEALEDMODE");
        } catch (Exception e) {
        }
        return granted;
    }

    /**
     * Everything, including the deviceManager null check, is inside the try, so a missing manager
     * gives "Failed" rather than an exception.
     */
    public final String hideStatusBar(boolean hide) {
        boolean executed = false;
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
            Intrinsics.checkNotNull(enterpriseDeviceManager);
            executed = enterpriseDeviceManager.getKioskMode().hideStatusBar(hide);
        } catch (Exception e) {
        }
        return executed ? "OK" : "Failed";
    }

    /**
     * A null applicationPolicy gives false without throwing. There is no try, so exceptions from
     * getApplicationStateEnabled reach the caller.
     */
    public final boolean isApplicationEnabled(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        if (applicationPolicy != null) {
            Intrinsics.checkNotNull(applicationPolicy);
            if (applicationPolicy.getApplicationStateEnabled(packageName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * No null guard and no try: a null applicationPolicy or a failing lookup throws to the caller.
     */
    public final boolean isApplicationInstalled(String appPackageName) {
        ApplicationPolicy applicationPolicy = this.applicationPolicy;
        Intrinsics.checkNotNull(applicationPolicy);
        return applicationPolicy.isApplicationInstalled(appPackageName);
    }

    /**
     * Starts at true and becomes false only if the blocked-key list contains KEYCODE_BACK. A null
     * or empty list means allowed. For example, blocked keys [KEYCODE_VOLUME_UP, KEYCODE_BACK]
     * give false.
     */
    public final boolean isBackAllowed() {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        boolean isBackAllowed = true;
        try {
            List<Integer> allBlockedHardwareKeys = kioskMode.getAllBlockedHardwareKeys();
            if (allBlockedHardwareKeys != null && allBlockedHardwareKeys.size() > 0) {
                int size = allBlockedHardwareKeys.size();
                int i = 0;
                if (size > 0) {
                    // i and next walk indices 0 to size-1; the loop stops once next reaches size
                    // and does not exit early on a match. Null entries are skipped before
                    // unboxing.
                    while (true) {
                        int next = i + 1;
                        Integer num = allBlockedHardwareKeys.get(i);
                        if (num != null && num == KeyEvent.KEYCODE_BACK) {
                            isBackAllowed = false;
                        }
                        if (next >= size) {
                            break;
                        }
                        i = next;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBackAllowed;
    }

    /**
     * Any exception, including a null restrictionPolicy, is printed and reported as false
     * (disabled).
     */
    public final boolean isBluetoothEnabled() {
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            return restrictionPolicy.isBluetoothEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Availability means only that both static calls finish without an Exception; their results
     * are discarded.
     */
    public final boolean isCustomDeviceManagerAvailable() {
        try {
            CustomDeviceManager.getInstance();
            EnterpriseDeviceManager.getAPILevel();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null policy gives false without throwing; there is no try, so exceptions from the query
     * reach the caller.
     */
    public final boolean isFactoryResetAllowed() {
        RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
        if (restrictionPolicy != null) {
            Intrinsics.checkNotNull(restrictionPolicy);
            if (restrictionPolicy.isFactoryResetAllowed()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * No try: a null restrictionPolicy or a failing query throws to the caller.
     */
    public final boolean isFirmwareRecoveryAllowed() {
        RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
        Intrinsics.checkNotNull(restrictionPolicy);
        return restrictionPolicy.isFirmwareRecoveryAllowed(true);
    }

    /**
     * Everything is inside the try, so any failure reports the key as not allowed, unlike the
     * list-scanning checks, which default to allowed. The context parameter is not read.
     */
    public final boolean isHardwareKeyAllowed(int hardwareKeyId, Context context) {
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
            Intrinsics.checkNotNull(enterpriseDeviceManager);
            return enterpriseDeviceManager.getKioskMode().isHardwareKeyAllowed(hardwareKeyId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same scan as isBackAllowed, looking for KEYCODE_HOME.
     */
    public final boolean isHomeAllowed() {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        boolean isHomeAllowed = true;
        try {
            List<Integer> allBlockedHardwareKeys = kioskMode.getAllBlockedHardwareKeys();
            if (allBlockedHardwareKeys != null && allBlockedHardwareKeys.size() > 0) {
                int size = allBlockedHardwareKeys.size();
                int i = 0;
                if (size > 0) {
                    while (true) {
                        int next = i + 1;
                        Integer num = allBlockedHardwareKeys.get(i);
                        if (num != null && num == KeyEvent.KEYCODE_HOME) {
                            isHomeAllowed = false;
                        }
                        if (next >= size) {
                            break;
                        }
                        i = next;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHomeAllowed;
    }

    /**
     * Each element is tested against both KEYCODE_MENU and KEYCODE_APP_SWITCH, so either key being
     * blocked gives false. For example, [KEYCODE_APP_SWITCH] alone returns false.
     */
    public final boolean isMenuAndRecentsAllowed() {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        boolean areMenuAndRecentsAllowed = true;
        try {
            List<Integer> allBlockedHardwareKeys = kioskMode.getAllBlockedHardwareKeys();
            if (allBlockedHardwareKeys != null && allBlockedHardwareKeys.size() > 0) {
                int size = allBlockedHardwareKeys.size();
                int i = 0;
                if (size > 0) {
                    while (true) {
                        int next = i + 1;
                        Integer num = allBlockedHardwareKeys.get(i);
                        if (num != null && num == KeyEvent.KEYCODE_MENU) {
                            areMenuAndRecentsAllowed = false;
                        }
                        Integer num2 = allBlockedHardwareKeys.get(i);
                        if (num2 != null && num2 == KeyEvent.KEYCODE_APP_SWITCH) {
                            areMenuAndRecentsAllowed = false;
                        }
                        if (next >= size) {
                            break;
                        }
                        i = next;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areMenuAndRecentsAllowed;
    }

    /**
     * A null KioskMode gives false. There is no try, so exceptions from isMultiWindowModeAllowed
     * reach the caller.
     */
    public final boolean isMultiWindowAllowed() {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        if (kioskMode == null) {
            return false;
        } else {
            return kioskMode.isMultiWindowModeAllowed();
        }
    }

    /**
     * No try: a null restrictionPolicy throws NullPointerException to the caller. The same holds
     * for isStatusBarHidden and isUsbDebuggingOn.
     */
    public final boolean isOTAUpgradeAllowed() {
        RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
        Intrinsics.checkNotNull(restrictionPolicy);
        return restrictionPolicy.isOTAUpgradeAllowed();
    }

    /**
     * Same scan as isBackAllowed, looking for KEYCODE_POWER.
     */
    public final boolean isPowerAllowed() {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        boolean isPowerAllowed = true;
        try {
            List<Integer> allBlockedHardwareKeys = kioskMode.getAllBlockedHardwareKeys();
            if (allBlockedHardwareKeys != null && allBlockedHardwareKeys.size() > 0) {
                int size = allBlockedHardwareKeys.size();
                int i = 0;
                if (size > 0) {
                    while (true) {
                        int next = i + 1;
                        Integer num = allBlockedHardwareKeys.get(i);
                        if (num != null && num == KeyEvent.KEYCODE_POWER) {
                            isPowerAllowed = false;
                        }
                        if (next >= size) {
                            break;
                        }
                        i = next;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPowerAllowed;
    }

    /**
     * Any failure is printed and reported as false, that is, not allowed.
     */
    public final boolean isStatusBarExpansionAllowed() {
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            return restrictionPolicy.isStatusBarExpansionAllowed();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean isStatusBarHidden(Context context) {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        return enterpriseDeviceManager.getKioskMode().isStatusBarHidden();
    }

    public final boolean isUsbDebuggingOn() {
        RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
        Intrinsics.checkNotNull(restrictionPolicy);
        return restrictionPolicy.isUsbDebuggingEnabled();
    }

    /**
     * Same scan as isBackAllowed, looking for KEYCODE_VOLUME_DOWN.
     */
    public final boolean isVolumeDownAllowed() {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        boolean isVolumeDownAllowed = true;
        try {
            List<Integer> allBlockedHardwareKeys = kioskMode.getAllBlockedHardwareKeys();
            if (allBlockedHardwareKeys != null && allBlockedHardwareKeys.size() > 0) {
                int size = allBlockedHardwareKeys.size();
                int i = 0;
                if (size > 0) {
                    while (true) {
                        int next = i + 1;
                        Integer num = allBlockedHardwareKeys.get(i);
                        if (num != null && num == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            isVolumeDownAllowed = false;
                        }
                        if (next >= size) {
                            break;
                        }
                        i = next;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVolumeDownAllowed;
    }

    /**
     * Same scan as isBackAllowed, looking for KEYCODE_VOLUME_UP.
     */
    public final boolean isVolumeUpAllowed() {
        EnterpriseDeviceManager enterpriseDeviceManager = deviceManager;
        Intrinsics.checkNotNull(enterpriseDeviceManager);
        KioskMode kioskMode = enterpriseDeviceManager.getKioskMode();
        boolean isVolumeUpAllowed = true;
        try {
            List<Integer> allBlockedHardwareKeys = kioskMode.getAllBlockedHardwareKeys();
            if (allBlockedHardwareKeys != null && allBlockedHardwareKeys.size() > 0) {
                int size = allBlockedHardwareKeys.size();
                int i = 0;
                if (size > 0) {
                    while (true) {
                        int next = i + 1;
                        Integer num = allBlockedHardwareKeys.get(i);
                        if (num != null && num == KeyEvent.KEYCODE_VOLUME_UP) {
                            isVolumeUpAllowed = false;
                        }
                        if (next >= size) {
                            break;
                        }
                        i = next;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVolumeUpAllowed;
    }

    /**
     * Any exception, including a null restrictionPolicy, is printed and reported as false.
     */
    public final boolean isWifiEnabled() {
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            return restrictionPolicy.isWiFiEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the current expansion setting and writes the same value back, so the policy is applied
     * again unchanged. The result of allowStatusBarExpansion is ignored, so true means only that
     * no exception was thrown.
     */
    public final boolean refreshStatusBarExpansion() {
        boolean executed = true;
        try {
            RestrictionPolicy restrictionPolicy = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy);
            RestrictionPolicy restrictionPolicy2 = this.restrictionPolicy;
            Intrinsics.checkNotNull(restrictionPolicy2);
            restrictionPolicy.allowStatusBarExpansion(restrictionPolicy2.isStatusBarExpansionAllowed());
        } catch (Exception e) {
            executed = false;
        }
        return executed;
    }

    /**
     * Returns the policy's result; any exception, including a null applicationPolicy, gives false.
     */
    public final boolean uninstallApplication(String packageName, boolean keepData) {
        try {
            ApplicationPolicy applicationPolicy = this.applicationPolicy;
            Intrinsics.checkNotNull(applicationPolicy);
            return applicationPolicy.uninstallApplication(packageName, keepData);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Catches Throwable rather than Exception, so Errors raised by the policy call also become
     * false.
     */
    public final boolean wipeApplicationData(String packageName) {
        try {
            ApplicationPolicy applicationPolicy = this.applicationPolicy;
            Intrinsics.checkNotNull(applicationPolicy);
            return applicationPolicy.wipeApplicationData(packageName);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }
}
