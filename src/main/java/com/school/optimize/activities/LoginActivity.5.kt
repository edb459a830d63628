package com.school.optimize.activities

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.school.optimize.PDCApp
import com.school.optimize.knox.license.LicenseManagerActivity
import com.school.optimize.knox.startup.GetAdminActivity
import com.school.optimize.receivers.AdminReceiver
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import kotlinx.android.synthetic.main.activity_login.*
import unnamed.DeviceOwnerHelper
import unnamed.KnoxSupport

class LoginActivity : AppCompatActivity() {

    /**
     * Both fields must be assigned before applyTheme, launchNextScreen or reportLoginError runs,
     * or the first access throws UninitializedPropertyAccessException.
     */
    lateinit var sessionManager: SessionManager
    lateinit var context: Context

    /**
     * Read only when applyTheme runs, so changing it does not swap the eye icon until the theme is
     * applied again.
     */
    var isPasswordShown = false

    /**
     * Only themeType 0 and 2 have their own branches; every other stored value, including 1, uses
     * the else branch.
     */
    fun applyTheme() {
        when (sessionManager.getInt("themeType")) {
            0 -> {
                btn_login.background = ContextCompat.getDrawable(context, 2131230832)
                iv_scan_qr_code.setColorFilter(ContextCompat.getColor(context, 2131099718))
                tv_purchase.setTextColor(ContextCompat.getColor(context, 2131099718))
                tv_login_title.setTextColor(ContextCompat.getColor(context, 2131099718))
                et_user_name.setTextColor(ContextCompat.getColor(context, 2131099718))
                et_password.setTextColor(ContextCompat.getColor(context, 2131099718))
                iv_email.setColorFilter(ContextCompat.getColor(context, 2131099718), PorterDuff.Mode.MULTIPLY)
                iv_logo.setImageDrawable(ContextCompat.getDrawable(context, 2131230991))
                view_email.setBackgroundColor(ContextCompat.getColor(context, 2131099718))
                view_password.setBackgroundColor(ContextCompat.getColor(context, 2131099718))
                if (isPasswordShown) {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, 2131230976))
                } else {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, 2131231014))
                }

                iv_login_header.setImageDrawable(ContextCompat.getDrawable(context, 2131230848))
                iv_login_footer.setImageDrawable(ContextCompat.getDrawable(context, 2131230845))
            }

            2 -> {
                btn_login.background = ContextCompat.getDrawable(context, 2131230837)
                iv_scan_qr_code.setColorFilter(ContextCompat.getColor(context, 2131099722))
                tv_purchase.setTextColor(ContextCompat.getColor(context, 2131099722))
                tv_login_title.setTextColor(ContextCompat.getColor(context, 2131099722))
                et_user_name.setTextColor(ContextCompat.getColor(context, 2131099722))
                et_password.setTextColor(ContextCompat.getColor(context, 2131099722))
                iv_email.setColorFilter(
                    ContextCompat.getColor(context, 2131099722),
                    PorterDuff.Mode.MULTIPLY
                )
                iv_logo.setImageDrawable(ContextCompat.getDrawable(context, 2131230992))
                view_email.setBackgroundColor(ContextCompat.getColor(context, 2131099722))
                view_password.setBackgroundColor(ContextCompat.getColor(context, 2131099722))
                if (isPasswordShown) {
                    iv_hide_visible_pw.setImageDrawable(
                        ContextCompat.getDrawable(context, 2131230977))
                } else {
                    iv_hide_visible_pw.setImageDrawable(
                        ContextCompat.getDrawable(context, 2131231015))
                }
                iv_login_header.setImageDrawable(
                    ContextCompat.getDrawable(context, 2131230849))
                iv_login_footer.setImageDrawable(
                    ContextCompat.getDrawable(context, 2131230846))
            }
            else -> {
                btn_login.background = ContextCompat.getDrawable(context, 2131230838)
                iv_scan_qr_code.setColorFilter(ContextCompat.getColor(context, 2131099717))
                tv_purchase.setTextColor(ContextCompat.getColor(context, 2131099717))
                tv_login_title.setTextColor(ContextCompat.getColor(context, 2131099717))
                et_user_name.setTextColor(ContextCompat.getColor(context, 2131099717))
                et_password.setTextColor(ContextCompat.getColor(context, 2131099717))
                iv_email.setColorFilter(ContextCompat.getColor(context, 2131099717), PorterDuff.Mode.MULTIPLY)
                iv_logo.setImageDrawable(ContextCompat.getDrawable(context, 2131230990))
                view_email.setBackgroundColor(ContextCompat.getColor(context, 2131099717))
                view_password.setBackgroundColor(ContextCompat.getColor(context, 2131099717))
                 if (isPasswordShown) {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, 2131230975))
                } else {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, 2131231013))
                }
                iv_login_header.setImageDrawable(ContextCompat.getDrawable(context, 2131230847))
                iv_login_footer.setImageDrawable(ContextCompat.getDrawable(context, 2131230844))
            }
        }
    }

    /**
     * Order matters: the activated check wins first, then the "use_owner_app_method" preference,
     * and only after that is Knox availability considered.
     */
    fun launchNextScreen() {
        if (Utils.isDeviceSamsungAndActivated(context)) {
                sessionManager.setInt("is_first_install", 1)
                val intent = Intent(context, MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the next screen
                // cannot return to login.
                intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
        } else {
            // With this preference set, Knox is never checked, even when it is available.
            if (sessionManager.getBoolean("use_owner_app_method")) {
                val target =
                    if (DeviceOwnerHelper.getInstance().isDeviceOwner) MainActivity::class.java else OwnerWelcomeActivity::class.java
                val intent = Intent(context, target)
                intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else if (PDCApp.isKnoxAvailable()) {
                val knoxSupport = KnoxSupport(context)
                if (knoxSupport.isKnoxSupported()) {
                    // This path starts its screen without finish(), so the login screen stays
                    // underneath and is shown again when that screen closes.
                    if (!knoxSupport.isKnoxActivated()) {
                        sessionManager.setInt("is_knox_support", 0)
                        Log.d("LoginActivity", "Getting admin permissions")
                        val policyManager =
                            getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                        val adminComponent = android.content.ComponentName(
                            context,
                            AdminReceiver::class.java
                        )
                        // With admin rights already granted, the license screen is next; without
                        // them, GetAdminActivity asks for the rights first.
                        if (policyManager.isAdminActive(adminComponent)) {
                            Log.d("tag", "We have admin")
                            if (!knoxSupport.isKnoxActivated()) {
                                val productKeyIntent = Intent(context, LicenseManagerActivity::class.java)
                                productKeyIntent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(productKeyIntent)
                            }
                        } else {
                            Log.d("tag", "We need admin")
                            val getAdminIntent = Intent(context, GetAdminActivity::class.java)
                            startActivity(getAdminIntent)
                        }
                    } else {
                        // Both flags are written before navigating, so MainActivity sees them on
                        // its first start.
                        sessionManager.setInt("is_first_install", 1)
                        sessionManager.setInt("is_knox_support", 1)
                        val intent = Intent(context, MainActivity::class.java)
                        intent.flags =
                            (Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                    Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    // Knox is present but not supported here, so the device goes straight to
                    // MainActivity and "is_knox_support" keeps its current value.
                    sessionManager.setInt("is_first_install", 1)
                    val intent = Intent(context, MainActivity::class.java)
                    intent.flags =
                        (Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }
            } else {
                // With neither the owner-app preference nor Knox, the device-owner state decides
                // between MainActivity and OwnerWelcomeActivity.
                sessionManager.setInt("is_first_install", 1)
                val target =
                    if (DeviceOwnerHelper.getInstance().isDeviceOwner) MainActivity::class.java else OwnerWelcomeActivity::class.java
                val intent = Intent(context, target)
                intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * This method report login error
     */
    fun reportLoginError(errorMessage: String) {
        // Entries are keyed by "device_serial_number" under "errors", and setValue replaces the
        // whole child, so each device keeps only its latest login error.
        val database = FirebaseDatabase.getInstance().getReference("errors")
        val error: MutableMap<String, Any> = HashMap()
        error["error_msg"] = errorMessage
        // The timestamp is a placeholder that the database server fills in when it writes, not the
        // device clock.
        error["last_msg_timestamp"] = ServerValue.TIMESTAMP
        error["error_type"] = "Login Error"
        error["serial_no"] = sessionManager.getString("device_serial_number")
        // The email is read from the input field when the report is made, so it matches what the
        // user typed at the failed attempt.
        error["email"] = et_user_name.text.toString().trim()
        database.child(sessionManager.getString("device_serial_number")).setValue(error)
    }
}
