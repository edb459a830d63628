package unnamed

import android.content.Context
import com.samsung.android.knox.EnterpriseDeviceManager
import com.samsung.android.knox.restriction.RestrictionPolicy
import com.school.optimize.knox.startup.SuperLockState

/**
 * Knox restriction switches (status bar, settings, power off, factory reset) and the enabled state
 * of a package, over SuperLockState and the Knox restriction policy.
 */
class KnoxPolicyManager private constructor(
    private val lockState: SuperLockState,
    private val restrictionPolicy: RestrictionPolicy
) {
    fun setStatusBarRestricted(restricted: Boolean) = lockState.allowStatusBar(!restricted)

    fun setSettingsRestricted(restricted: Boolean) = restrictionPolicy.allowSettingsChanges(!restricted)

    fun setPowerOffRestricted(restricted: Boolean) = restrictionPolicy.allowPowerOff(!restricted)

    fun setFactoryResetRestricted(restricted: Boolean) = restrictionPolicy.allowFactoryReset(!restricted)

    fun isApplicationEnabled(packageName: String) = lockState.getApplicationStateEnabled(packageName)

    companion object {
        /** Null where SuperLockState has none (non-Samsung devices). */
        @JvmStatic
        fun getInstance(context: Context): KnoxPolicyManager? = SuperLockState.getInstance(context)?.let {
            KnoxPolicyManager(it, EnterpriseDeviceManager.getInstance(context).restrictionPolicy)
        }
    }
}
