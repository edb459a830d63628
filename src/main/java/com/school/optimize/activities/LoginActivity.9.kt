package com.school.optimize.activities

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.models.ProfileListModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import unnamed.AppDialog

class LoginActivity : AppCompatActivity() {
    /**
     * Must be assigned before sendFeedbackMail runs, or reading this lateinit property throws.
     */
    private lateinit var context: Context
    private var sessionManager: SessionManager? = null
    private var alertDialogForgotPwd: AppDialog? = null
    var alertDialog: AppDialog? = null
    var messageDialog: AppDialog? = null
    private var llSuccessEmail: LinearLayout? = null
    private var llFailedEmail: LinearLayout? = null
    private var llForgotPassword: LinearLayout? = null
    private var oldSerialNumber = ""
    private var selectedDeviceToken = ""
    private var deviceName = ""
    var nonSubscriptionProfiles = ArrayList<ProfileListModel>()
    var nonSubsProfilesList = ArrayList<ProfileListModel>()

    private var selectedProfile: ProfileListModel? = null

    // dismiss change theme dialog
    private fun dismissChangeThemeDialog(alertDialogChangeTheme: AppDialog) {
        alertDialogChangeTheme.dismiss()
    }

    private fun onChangeThemeClick(v: View) {
        showChangeThemeDialog()
    }

    private fun sendFeedbackMail(v: View) {
        Utils.sendFeedbackMail(context, "")
    }

    // consumes the click without any action
    private fun ignoreClick(v: View) {}

    private fun onForgotPasswordClick(v: View) {
        showForgotPasswordDialog()
    }

    private fun dismissForgotPasswordDialog(v: View) {
        // The !! throws NullPointerException if this runs before alertDialogForgotPwd has been
        // assigned.
        alertDialogForgotPwd!!.dismiss()
    }

    // keeps the subscription and non-subscription choices mutually exclusive
    private fun onSubscriptionCheckedChange(
        rbNonSubscription: RadioButton,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // Only the checking branch acts. Clearing the other button fires its listener with
        // isChecked false, which does nothing, so the two listeners cannot bounce back and forth.
        if (isChecked) {
            rbNonSubscription.isChecked = false
        }
    }

    private fun onNonSubscriptionCheckedChange(
        rbSubscription: RadioButton,
        button: CompoundButton,
        isChecked: Boolean
    ) {
        // Same guard as the subscription listener. Unchecking this button leaves the other one as
        // it is.
        if (isChecked) {
            rbSubscription.isChecked = false
        }
    }

    private var dialogLoader: DialogLoader? = null
    private var downloadApkLoader: DownloadApkLoader? = null
}
