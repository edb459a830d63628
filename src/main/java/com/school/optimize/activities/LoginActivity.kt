package com.school.optimize.activities

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.school.optimize.R
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.models.ProfileListModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.io.File
import unnamed.AppDialog

class LoginActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var sessionManager: SessionManager
    private var selectedProfile: ProfileListModel? = null
    private var alertDialogForgotPwd: AppDialog? = null
    private var alertDialog: AppDialog? = null
    private var messageDialog: AppDialog? = null

    private lateinit var etSubsDeviceName: EditText
    private lateinit var etNonSubsDeviceName: EditText

    private lateinit var llSuccessEmail: LinearLayout
    private lateinit var llFailedEmail: LinearLayout
    private lateinit var llForgotPassword: LinearLayout

    private lateinit var dialogLoader: DialogLoader
    private lateinit var downloadApkLoader: DownloadApkLoader
    private var isFirstLaunch = false
    private var isPasswordShown = false
    private var oldSerialNumber = ""
    private var selectedDeviceToken = ""
    private var deviceName = ""
    private var nonSubscriptionProfiles = arrayListOf<ProfileListModel>()
    private var nonSubsProfilesList = arrayListOf<ProfileListModel>()

    private val onDownloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context?, intent: Intent?) {
            // this will close the dialog
            Log.e("LoginActivity", "onReceive: onFileDownloadComplete" )
            downloadApkLoader.hideDialog()

            intent?.let {
                val id = it.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val query = DownloadManager.Query().setFilterById(id)
                val manager = ctxt!!.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)
                if (cursor.moveToFirst()) {
                    if (cursor.count > 0) {
                        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            val fileUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
                            Log.e("ChatActivity", "onReceive: URI : " + fileUri )
                            val savedFilePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                            if (savedFilePath != null) {
                                val path = Uri.parse(savedFilePath).path!!
                                val file = File(path).absolutePath
                                if (file.contains(".apk", true) || file.endsWith(".apk", true)) {
                                    Utils.installAPK(ctxt, file)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    val qrCodeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data: Intent? = result.data
                val matchedResult = data?.getStringExtra("QR_RESULT")
                edCode.setText(matchedResult.toString())
            }
        }

    companion object {
        fun onOrangeThemeToggled(
            activity: LoginActivity,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppDialog,
            checkbox: CompoundButton,
            checked: Boolean
        ) {
            if (checked) {
                activity.sessionManager.setInt(
                    "themeType",
                    1
                )
                activity.applyTheme()
                rbGreenTheme.isChecked = false
                rbBlueTheme.isChecked = false
                dialog.dismiss()
            }
        }

        fun onOrangeThemeClicked(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppDialog,
            v: View
        ) {
            activity.sessionManager.setInt(
                "themeType",
                1
            )
            activity.applyTheme()
            rbOrangeTheme.isChecked = true
            rbGreenTheme.isChecked = false
            rbBlueTheme.isChecked = false
            dialog.dismiss()
        }

        fun onBlueThemeToggled(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            dialog: AppDialog,
            checkbox: CompoundButton,
            checked: Boolean
        ) {
            if (checked) {
                activity.sessionManager.setInt(
                    "themeType",
                    0
                )
                activity.applyTheme()
                rbOrangeTheme.isChecked = false
                rbGreenTheme.isChecked = false
                dialog.dismiss()
            }
        }

        fun onBlueThemeClicked(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppDialog,
            v: View
        ) {
            activity.sessionManager.setInt(
                "themeType",
                0
            )
            activity.applyTheme()
            rbOrangeTheme.isChecked = false
            rbGreenTheme.isChecked = false
            rbBlueTheme.isChecked = true
            dialog.dismiss()
        }

        fun onGreenThemeToggled(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppDialog,
            checkbox: CompoundButton,
            checked: Boolean
        ) {
            if (checked) {
                activity.sessionManager.setInt(
                    "themeType",
                    2
                )
                activity.applyTheme()
                rbOrangeTheme.isChecked = false
                rbBlueTheme.isChecked = false
                dialog.dismiss()
            }
        }

        fun onGreenThemeClicked(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppDialog,
            v: View
        ) {
            activity.sessionManager.setInt(
                "themeType",
                2
            )
            activity.applyTheme()
            rbOrangeTheme.isChecked = false
            rbGreenTheme.isChecked = true
            rbBlueTheme.isChecked = false
            dialog.dismiss()
        }

        fun onForgotPasswordSubmit(
            s: EditText,
            activity: LoginActivity,
            tvForgotPasswordSuccessEmail: TextView?,
            view: View?
        ) {
            if (s.text.toString().trim().isEmpty()) {
                s.error = activity.resources.getString(R.string.enter_email)
                s.isFocusable = true
                s.requestFocus()
            } else if (!Patterns.EMAIL_ADDRESS.matcher(s.text.toString().trim()).matches()) {
                s.error = activity.resources.getString(R.string.enter_valid_email)
                s.isFocusable = true
                s.requestFocus()
            } else {
                tvForgotPasswordSuccessEmail!!.text =
                    activity.resources.getString(
                        R.string.forgot_password_desc,
                        s.text.toString().trim()
                    )
                activity.dialogLoader.showDialog()
                activity.requestPasswordReset(s)
            }
        }

        fun onUpgradeClick(activity: LoginActivity, view: View) {
            activity.alertDialogForgotPwd!!.dismiss()
            activity.startActivity(Intent(activity.context, PaymentWebViewActivity::class.java))
        }

        fun updateProfileListVisibility(
            activity: LoginActivity,
            subscriptionProfiles: Int,
            llSubsProfileList: LinearLayout,
            nonSubscriptionProfiles: Int,
            llNonSubsProfileList: LinearLayout,
            llSubsNonSubsMain: LinearLayout,
            llTransferLicense: LinearLayout,
            view: View
        ) {
            // If there are devices and profiles, show both profile and devices list
            // Otherwise, hide the view
            if (activity.sessionManager.getInt("purchasedDevices") <= 0) {
                if (subscriptionProfiles <= 0) {
                    if (activity.nonSubscriptionProfiles.isEmpty()) {
                        llSubsProfileList.visibility = View.GONE
                    } else {
                        llSubsProfileList.visibility = View.VISIBLE
                    }
                } else {
                    llSubsProfileList.visibility = View.VISIBLE
                }
            } else {
                llSubsProfileList.visibility = View.VISIBLE
            }
            if (activity.sessionManager.getInt("nonSubscriptionPurchasedDevices") <= 0) {
                if (nonSubscriptionProfiles <= 0) {
                    if (activity.nonSubsProfilesList.isEmpty()) {
                        llNonSubsProfileList.visibility = View.GONE
                    } else {
                        llNonSubsProfileList.visibility = View.VISIBLE
                    }
                } else {
                    llNonSubsProfileList.visibility = View.VISIBLE
                }
            } else {
                llNonSubsProfileList.visibility = View.VISIBLE
            }
            if (llSubsProfileList.visibility == View.GONE && llNonSubsProfileList.visibility == View.GONE) {
                llSubsNonSubsMain.visibility = View.GONE
            } else {
                llSubsNonSubsMain.visibility = View.VISIBLE
            }

            llTransferLicense.visibility = View.GONE
        }

        fun resetScrollPositions(
            subsNestedScrollView: NestedScrollView,
            nonSubsNestedScrollView: NestedScrollView
        ) {
            subsNestedScrollView.apply {
                t(0)
                P(0, 0)
            }
            nonSubsNestedScrollView.apply {
                t(0)
                P(0, 0)
            }
        }

        fun onRegisterDeviceClick(
            llSubsEnterDevice: LinearLayout,
            activity: LoginActivity,
            view: View
        ) {
            if (llSubsEnterDevice.isVisible) {
                // The device name field is shown, so it must be filled in
                if (TextUtils.isEmpty(activity.etSubsDeviceName.text.toString().trim())) {
                    activity.etSubsDeviceName.error = activity.getString(R.string.enter_device_name)
                    return
                }
            }
            val deviceName = activity.etSubsDeviceName.text.toString().trim()

            // Check if the device name already exists
            val isDeviceNameAlreadyExists = if (activity.nonSubscriptionProfiles.isNotEmpty()) {
                activity.nonSubscriptionProfiles.any {
                    !it.profile_name.isNullOrEmpty() && it.profile_name.trim().equals(deviceName, false)
                }
            } else false
            if (isDeviceNameAlreadyExists) {
                Utils.showAlertDialog(
                    activity.context,
                    "Same device name already exist. Please add different device name. "
                )
                return
            }

            activity.dialogLoader.showDialog()
            activity.deviceName = activity.etSubsDeviceName.text.toString().trim()
            activity.oldSerialNumber = ""
            activity.selectedDeviceToken = ""
            activity.sessionManager.setString(
                "old_device_serial_number",
                activity.sessionManager.getString("device_serial_number")
            )
            Log.e(
                "LoginActivity",
                "showExistingProfilePopupDialog: Old Serial Number : ${
                    activity.sessionManager.getString(
                        "old_device_serial_number"
                    )
                } : Device Serial Number  : ${
                    activity.sessionManager.getString(
                        "device_serial_number"
                    )
                } :  Serial Number : ${
                    activity.sessionManager.getString(
                        "serial_number"
                    )
                }"
            )
            if (!activity.sessionManager.getString("device_serial_number")
                    .isNullOrEmpty()
            ) {
                if (!activity.sessionManager.getString("serial_number")
                        .isNullOrEmpty()
                ) {
                    if (activity.sessionManager.getString("device_serial_number")
                            .equals(activity.sessionManager.getString("serial_number"), false)
                    ) {
                        activity.sessionManager.setString(
                            "serial_number",
                            ""
                        )
                    }
                }
            }
            if (!Utils.isDeviceSamsung()) {
                // Own Device Or Other Brand besides Samsung
                activity.registerDevice(activity.deviceName, "PDOW")
            } else {
                // Samsung Device
                activity.registerDevice(
                    activity.deviceName,
                    "PD"
                )
            }
        }
    }
}
