package com.school.optimize.knox.startup

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.application.ApplicationPolicy
import com.samsung.android.knox.custom.CustomDeviceManager
import com.samsung.android.knox.deviceinfo.DeviceInventory
import com.samsung.android.knox.kiosk.KioskMode
import com.samsung.android.knox.restriction.RestrictionPolicy
import com.school.optimize.utils.Utils

/**
 * Wraps the Knox enterprise SDK policies used to control and restrict the device:
 * Application Policy, Kiosk Mode and Restriction Policy.
 *
 * @see ApplicationPolicy
 * @see KioskMode
 */
class SuperLockState(context: Context?) {
    private val handler = Handler(Looper.getMainLooper())
    private var appPolicy: ApplicationPolicy? = null
    private var restrictionPolicy: RestrictionPolicy? = null
    private var deviceInventoryPolicy: DeviceInventory? = null


    init {
        try {
            // edm lives in the companion, so every construction replaces the shared manager. A
            // failure here leaves the policies null, and later calls then fail their not-null
            // assertions.
            edm = EnterpriseDeviceManager.getInstance(context)
            appPolicy = edm!!.applicationPolicy
            restrictionPolicy = edm!!.restrictionPolicy
            deviceInventoryPolicy = edm!!.deviceInventory
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This API is used to check whether the device supports the Knox APIs.
     *
     * @return this method returns true means it supports this Application else returns false
     */
    fun supportedActivation(): Boolean {
        var status: Boolean
        status = try {
            // These calls only probe that the Knox classes answer; any exception means the device
            // is unsupported.
            CustomDeviceManager.getInstance()
            EnterpriseDeviceManager.getAPILevel()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        return status
    }

    fun isESDKLicenseActivacted(): Boolean {
        var status = false
        try {
            // Writes the current value back, so the device state is unchanged. Only a licensed
            // caller may write it, so success means the license is active, and any exception
            // leaves false.
            restrictionPolicy!!.allowStatusBarExpansion(restrictionPolicy!!.isStatusBarExpansionAllowed)
            status = true
        } catch (e: Exception) {
            if (e is SecurityException) {
                status = false
            }
        }
        return status
    }

    /**
     * This API is used to check the given application is exist or not.
     *
     * @param packageName : This is application package name used to check.
     * @return this returns true means given application is exist else not
     */
    fun isApplicationInstalled(packageName: String?): Boolean {
        // Not wrapped in try, so a null appPolicy throws to the caller here.
        return appPolicy!!.isApplicationInstalled(packageName)
    }

    /**
     * This API is used to block or allow the firmware to update by USB cable
     *
     * @param allow This flag set as true means firmware can be update others can't
     * @return this returns true means it able to allow firmware updation
     */
    fun allowFirmwareRecovery(allow: Boolean): Boolean {
        return try {
            restrictionPolicy!!.allowFirmwareRecovery(allow)
        } catch (e: Exception) {
            false
        }
    }

    val isCSDKLicenseActivacted: Boolean
        /**
         * Checks whether the custom SDK sealed mode permission is granted.
         */
        get() {
            // Outside the try, so a failure to obtain the manager propagates to the caller.
            val cdm: CustomDeviceManager = CustomDeviceManager.getInstance()
            var status = false
            try {
                //This API is used to check whether the permission is enabled for the given kit or not
                status = cdm.checkEnterprisePermission("com.sec.enterprise.knox.permission.CUSTOM_SEALEDMODE")
            } catch (e: Exception) {
            }
            return status
        }

    /**
     * This API is used to allow or block the Hardware keys of the device.
     *
     * @param status flag variable used to allow or block the key
     * @param key    This is the Hardware Key ID value and can be a valid one for defined value
     * @see KioskMode
     */
    fun allowHardwareKeys(status: Boolean, key: Int, cont: Context?): String {
        var msg: String
        // A negative key is rejected before any Knox call is made.
        if (key < 0) {
            msg = "Failed"
            return msg
        } else {
            msg = "Failed"
        }
        // Outside the try, so a null edm throws instead of returning "Failed".
        val kioskModeService: KioskMode = edm!!.kioskMode
        try {
            val availableHwKeys = ArrayList<Int>()
            availableHwKeys.add(key)
            //This API is used to block or allow the key
            val appliedKeys = kioskModeService.allowHardwareKeys(availableHwKeys, status)
            // "OK" means the SDK reported the key among those it applied.
            if (appliedKeys != null && appliedKeys.contains(key)) msg = "OK"
        } catch (e: Exception) {
        }
        return msg
    }

    /**
     * This API allow to hide the StatusBar.
     *
     * @param hide true means it can hide the window else over way round.
     * @return "OK" when the request succeeded, else "Failed"
     */
    fun hideStatusBar(hide: Boolean): String {
        var msg: String
        var res = false
        msg = "Failed"
        try {
            val kioskModeService: KioskMode = edm!!.kioskMode
            res = kioskModeService.hideStatusBar(hide)
            // As in allowHardwareKeys, "OK" here requires the SDK to report success.
            if (res) msg = "OK"
        } catch (e: Exception) {
        }
        return msg
    }

    /**
     * This API is used to allow or block status bar
     *
     * @param allow :Flag variable to able the feature.
     * @return "OK" when the request succeeded, else "Failed"
     */
    fun allowStatusBar(allow: Boolean): String {
        var msg: String
        msg = try {
            if (restrictionPolicy!!.allowStatusBarExpansion(allow)) "OK" else "Failed"
        } catch (e: Exception) {
            "Failed"
        }
        return msg
    }

    /**
     * This API is used to allow or block the Bluetooth on the device.
     *
     * @param allow This is a Flag variable used to allow or block the feature.
     * @return this returns true means it is enable/disable we wanted.
     */
    fun allowBluetooth(allow: Boolean): Boolean {
        var status = false
        try {
            status = restrictionPolicy!!.allowBluetooth(allow)
        } catch (e: Exception) {
            e.printStackTrace()
            status = false
        }
        return status
    }

    /**
     * This API allow split the screen of the device.
     *
     * @param allow This is the flag variable to allow or denied it.
     * @return "OK" when the request succeeded, else "Failed"
     */
    fun allowMultiWindowMode(allow: Boolean): String {
        var msg: String
        msg = "Failed"
        // Read outside the try, so a null edm throws rather than yielding "Failed".
        val kioskModeService: KioskMode = edm!!.kioskMode
        return try {
            if (kioskModeService.allowMultiWindowMode(allow)) "OK" else msg
        } catch (e: Exception) {
            "Failed"
        }
    }

    /**
     * This will disable an application from being shown in the application launcher.
     *
     * @param packageName Package name of the application.
     * @return this returns true means it is enable/disable we wanted.
     */
    fun setDisableApplication(packageName: String?): Boolean {
        return try {
            appPolicy!!.setDisableApplication(packageName)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * This will enable an application to be shown in the application launcher.
     *
     * @param packageName Package name of the application.
     * @return this returns true means it is enable/disable we wanted.
     */
    fun setEnableApplication(packageName: String?): Boolean {
        return try {
            appPolicy!!.setEnableApplication(packageName)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * This does a silent uninstallation of an application.
     *
     * @param packageName Package name of the application.
     * @return this returns true means the application was uninstalled.
     */
    fun uninstallApplication(packageName: String?, keepDataAndCache: Boolean): Boolean {
        return try {
            appPolicy!!.uninstallApplication(packageName, keepDataAndCache)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * This can be used to remove the user data of an application.
     *
     * @param packageName Package name of the application.
     * @return this returns true means the data was wiped.
     */
    fun wipeApplicationData(packageName: String?): Boolean {
        return try {
            // Catches Throwable, so errors as well as exceptions end in false.
            appPolicy!!.wipeApplicationData(packageName)
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    val isWifiAllowed: Boolean
        /**
         * This API is used to check whether the Wifi is enabled.
         *
         * @return this returns true means this feature works
         */
        get() {
            var isWidiAllowed: Boolean
            isWidiAllowed = try {
                // A null policy or any exception yields false, the same as Wi-Fi being disabled.
                restrictionPolicy!!.isWiFiEnabled(true)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            return isWidiAllowed
        }

    val isUsbDebuggingEnabled: Boolean
        /**
         * This method is used to check whether Debugging by the USB port is enabled.
         *
         * @return this returns true means this feature works
         */
        get() = restrictionPolicy!!.isUsbDebuggingEnabled

    /** Whether firmware may be updated by USB cable (see allowFirmwareRecovery). */
    fun isFirmwareUpgradeAllowed(): Boolean = restrictionPolicy!!.isFirmwareRecoveryAllowed(true)

    val isBluetoothEnable: Boolean
        /**
         * This method is used to check if the Bluetooth is allow or not.
         *
         * @return this returns true means this feature works
         */
        get() {
            var isBluetoothWidiAllowed: Boolean
            isBluetoothWidiAllowed = try {
                // A null policy or any exception yields false, the same as Bluetooth being
                // disabled.
                restrictionPolicy!!.isBluetoothEnabled(true)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            return isBluetoothWidiAllowed
        }
    val isMultiWindowSupport: Boolean
        /**
         * This method is used to check if the MultiWindow is allowed by this Device
         *
         * @return this returns true means this feature works
         */
        get() {
             val isMultiWindowSupport: Boolean
             // edm is asserted non-null; only a null kioskMode falls back to false.
             val kioskModeService: KioskMode? = edm!!.kioskMode
             isMultiWindowSupport = kioskModeService?.isMultiWindowModeAllowed ?: false
             return isMultiWindowSupport
        }

    /**
     * This method is used to check for the factory reset
     *
     * @return return Factory Reset status
     */
    val isFactoryResetAllowed: Boolean
        get() {
            // A null policy reads as not allowed rather than throwing.
            return restrictionPolicy != null && restrictionPolicy!!.isFactoryResetAllowed
        }

    /**
     * This method is used to check for the particular app is enabled or disabled
     *
     * @param packageName : Name of the package to check.
     * @return Flag status
     */
    fun getApplicationStateEnabled(packageName: String): Boolean {
        // A null policy reads as disabled rather than throwing.
        return appPolicy != null && appPolicy!!.getApplicationStateEnabled(packageName)
    }

    /**
     * This API is used to Allow or Block the OTA upgradations
     *
     * @return "OK" when the request succeeded, else "Failed"
     */
    fun allowOTAUpgrade(allow: Boolean): String {
        return try {
            if (restrictionPolicy!!.allowOTAUpgrade(allow)) "OK" else "Failed"
        } catch (e: Exception) {
            "Failed"
        }
    }

    /**
     * This API is used to check whether a key is allowed or not. this is useful to check whether
     * a key like power key is allowed or not
     *
     * @param hwKeyId : Value for the hardware key id
     * @return true means key having the value given can be used else failure
     */
    fun isHardwareKeyAllowed(hwKeyId: Int, context: Context?): Boolean {
        var isHwKeyAllowed = false
        isHwKeyAllowed = try {
            // A null edm is caught below and reported as not allowed.
            val kioskModeService = edm!!.kioskMode
            kioskModeService.isHardwareKeyAllowed(hwKeyId)
        } catch (e: Exception) {
            false
        }
        return isHwKeyAllowed
    }

    /**
     * This API is used to get the code size of the particular application
     *
     * @param packageName : Name of the package
     * @return code size of the application
     */
    fun getApplicationCodeSize(packageName: String): Long {
        var codeSize: Long = 0
        codeSize = try {
            // 0 on failure cannot be told apart from a real size of 0.
            appPolicy!!.getApplicationCodeSize(packageName)
        } catch (e: Exception) {
            0
        }
        return codeSize
    }

    /**
     * This API is used to get the data size of the particular application
     *
     * @param packageName : Name of the package
     * @return data size of the application
     */
    fun getApplicationDataSize(packageName: String): Long {
        var dataSize: Long = 0
        dataSize = try {
            // 0 on failure cannot be told apart from a real size of 0.
            appPolicy!!.getApplicationDataSize(packageName)
        } catch (e: Exception) {
            0
        }
        return dataSize
    }

    companion object {
        private var mInstance: SuperLockState? = null
        private var edm: EnterpriseDeviceManager? = null
        var LICENCE_STATUS_ESDK = 1
        var LICENCE_STATUS_CSDK = 2

        /**
         * Instance method to get the singleton instance
         *
         * @param context : This is application context
         * @return This is returning the singleton instance, or null on non-Samsung devices
         */
        fun getInstance(context: Context?): SuperLockState? {
            try {
                // Only the first successful creation is cached; later calls ignore their context.
                // On non-Samsung devices mInstance stays null, so each call repeats the device
                // check. Because the constructor swallows its errors, the cached instance may
                // still hold null policies.
                if (null == mInstance) if (Utils.isDeviceSamsung()) mInstance =
                    SuperLockState(
                        context
                    ) else mInstance = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return mInstance
        }
    }
}
