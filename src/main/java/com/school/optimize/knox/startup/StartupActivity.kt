/*
 * Routes the app at launch according to the device-admin and Knox license state. Without an active
 * admin it opens GetAdminActivity. With admin active, it goes on to MainActivity or LoginActivity
 * when the license is activated or the check is ignored, and otherwise opens
 * LicenseManagerActivity. Only that first route finishes this activity. Afterwards it records
 * missing activation support in SessionManager and warns the user.
 */
package com.school.optimize.knox.startup

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.school.optimize.R
import com.school.optimize.activities.LoginActivity
import com.school.optimize.activities.MainActivity
import com.school.optimize.knox.license.LicenseManagerActivity
import com.school.optimize.utils.SessionManager

class StartupActivity : Activity() {
    val dialogHelper = AlertDialogManager()
    private var context: Context? = null
    var devicePolicyManager: DevicePolicyManager? = null

    companion object {
        private const val TAG = "ODMStartupActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // May be null; every use below goes through ?., so a null manager counts as neither
        // activated nor supported.
        val licenseManager = SuperLockState.getInstance(this)
        Log.d(TAG, "Getting admin permissions")

        devicePolicyManager = getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val componentName = ComponentName(this, AdminReceiver::class.java)
        if (devicePolicyManager!!.isAdminActive(componentName)) {
            Log.d(TAG, "We have admin")
            // A true ignore_knox_samsung_license session flag lets routing go on without an
            // activated license.
            if (licenseManager?.isESDKLicenseActivacted() == true || SessionManager.getInstance(context)
                    .getBoolean("ignore_knox_samsung_license")
            ) {
                // MainActivity is chosen only when is_logged_in is true and the stored token is
                // non-empty; a logged-in session with an empty token still goes to LoginActivity.
                var intent = if (SessionManager.getInstance(context)
                        .getBoolean("is_logged_in")
                    && !TextUtils.isEmpty(SessionManager.getInstance(context).getString("token"))
                )
                    Intent(
                        applicationContext,
                        MainActivity::class.java
                    )
                else
                    Intent(
                        applicationContext,
                        LoginActivity::class.java
                    )
                // Clears the task so the next screen becomes its root and back cannot return here.
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                try {
                    // This activity is not finished here, so it stays beneath the license screen.
                    startActivity(
                        Intent(
                            this,
                            LicenseManagerActivity::class.java
                        )
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            Log.d(TAG, "We need admin")
            startActivity(
                Intent(
                    applicationContext,
                    GetAdminActivity::class.java
                )
            )
        }

        // Runs after routing on every path; when the first branch has already called finish(),
        // isFinishing suppresses the dialog, but IS_KNOX_SUPPORT is still written.
        if (licenseManager?.supportedActivation() != true) {
            SessionManager.getInstance(context).setInt("IS_KNOX_SUPPORT",1)
            if (!isFinishing) dialogHelper.showAlertDialog(
                this,
                getString(R.string.kinox_not_supported),
                getString(R.string.kinox_not_supported_msg),false)
        }
    }

}
