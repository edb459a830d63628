package com.school.optimize.activities

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.school.optimize.R
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.knox.license.QRCodeScannerActivity
import com.school.optimize.models.ProfileListModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.util.ArrayList
import unnamed.AppDialog
import unnamed.nw0
import unnamed.q0
import unnamed.se
import unnamed.x0

/**
 * Login screen. It validates credentials, toggles password visibility, starts QR scanning, handles
 * app updates and registers non-subscription devices. Most state lives in SessionManager keys.
 */
class LoginActivity : AppCompatActivity() {

    private val tag = "LoginActivity"

    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    var alertDialog: AppDialog? = null
    lateinit var etNonSubsDeviceName: EditText
    lateinit var dialogLoader: DialogLoader
    lateinit var downloadApkLoader: DownloadApkLoader
    var isFirstLaunch: Boolean = false
    var isPasswordShown: Boolean = false
    var oldSerialNumber: String = ""
    var selectedDeviceToken: String = ""
    var deviceName: String = ""

    /**
     * Existing non-subscription profiles. A new device name is checked against these before
     * registration.
     */
    var nonSubsProfilesList = ArrayList<ProfileListModel>()

    lateinit var qrCodeLauncher: x0<Intent>

     /**
      * The icon shows the next action: hiding the password sets a "visible" icon, showing it sets
      * a "hide" icon. themeType 0 uses the light set, 2 the coral set, and any other value the
      * dark set.
      */
     private fun onTogglePasswordClick(view: View?) {
        Log.e(tag, "initViewsClickListener: isPasswordShown : $isPasswordShown")
        if (isPasswordShown) {

            // Hide Password
            findViewById<EditText>(R.id.et_password).transformationMethod =
                PasswordTransformationMethod.getInstance()

            when (sessionManager.getInt("themeType")) {
                0 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        se.e(context, R.drawable.ic_password_visible_light)
                    )
                }

                2 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        se.e(context, R.drawable.ic_password_visible_coral)
                    )
                }

                else -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        se.e(context, R.drawable.ic_password_visible_dark)
                    )
                }
            }

            isPasswordShown = false
        } else {

            // Show Password
            findViewById<EditText>(R.id.et_password).transformationMethod =
                HideReturnsTransformationMethod.getInstance()

            when (sessionManager.getInt("themeType")) {
                0 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        se.e(context, R.drawable.ic_password_hide_light)
                    )
                }

                2 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        se.e(context, R.drawable.ic_password_hide_coral)
                    )
                }

                else -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        se.e(context, R.drawable.ic_password_hide)
                    )
                }
            }

            isPasswordShown = true
        }

        //Move cursor to end of password EditText
        findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).length())
    }

     /**
      * This method does not open the scanner after asking for permissions, so another tap is
      * needed once they are granted. From API 33 (Tiramisu), READ_MEDIA_IMAGES replaces the
      * external storage pair. Both branches use request code 1234.
      */
     private fun onScanQrClick(view: View?) {
        if (Utils.checkCameraAndStoragePermissions(this@LoginActivity)) {
            qrCodeLauncher.a(Intent(this@LoginActivity, QRCodeScannerActivity::class.java))
        } else {
            // check permission and add it
            if (!Utils.isTiramisu()) {
                q0.p(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1234
                )
            } else {
                q0.p(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ),
                    1234
                )
            }
        }
    }

    /**
     * The flag is persisted before the next screen starts, and isFirstLaunch is passed on as
     * is_first_launch.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onOwnerAppClick(view: View?) {
        sessionManager.setBoolean(
            "use_owner_app_method",
            true
        )
        val intent = Intent(context, OwnerWelcomeActivity::class.java)
        intent.putExtra("is_first_launch", isFirstLaunch)
        startActivity(intent)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBuyMoreClick(view: View?) {
        val paymentIntent = Intent(context, PaymentWebViewActivity::class.java)
        startActivity(paymentIntent)
    }

    /**
     * On the failure branch it returns before storing, so any earlier firebase_token is kept.
     */
    private fun onFcmTokenComplete(task: nw0<String>) {
        if (!task.p()) {
            Log.e(tag, "Fetching FCM registration token failed", task.k())
            return
        }

        // Get new FCM registration token
        val token = task.l()

        sessionManager.setString("firebase_token", token)
    }

    /**
     * Same checks as onLoginClick, but without the serial-number log line. Returning false leaves
     * the event unconsumed, so the keyboard's default Done handling still runs.
     */
    private val onLoginEditorActionListener =
        TextView.OnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (findViewById<EditText>(R.id.et_user_name).text.toString().trim()
                        .isEmpty()
                ) {
                    Utils.showToast(context, getString(R.string.empty_user_name))
                } else if (findViewById<EditText>(R.id.et_password).text.toString().trim()
                        .isEmpty()
                ) {
                    Utils.showToast(context, getString(R.string.empty_password))
                } else {
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_login).visibility = View.GONE

                    sessionManager.setString("scanBaseUrl",
                        "https://app.vendor.example:3000/")

                    login("", "")
                }
            }
            false
        }

    @Suppress("UNUSED_PARAMETER")
    private fun onLoginClick(view: View?) {
        // Input is trimmed, so whitespace-only text counts as empty. The user name is checked
        // first, so at most one toast is shown.
        if (findViewById<EditText>(R.id.et_user_name).text.toString().trim()
                .isEmpty()
        ) {
            Utils.showToast(context, getString(R.string.empty_user_name))
        } else if (findViewById<EditText>(R.id.et_password).text.toString().trim()
                .isEmpty()
        ) {
            Utils.showToast(context, getString(R.string.empty_password))
        } else {

            // Hiding the button while the progress bar shows prevents a second submit.
            // onPaymentDialogOkClick restores both.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_login).visibility = View.GONE

            Utils.writeLogToFile(context,"LoginActivity : Serial Number : ${sessionManager.getString("device_serial_number")}")



            // Stored before login() is called.
            sessionManager.setString("scanBaseUrl",
                "https://app.vendor.example:3000/")

            login("","")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBuyMoreInfoClick(view: View?) {

        Utils.showSingleButtonAlertDialog(
            context, getString(R.string.app_name),
            "- You can purchase more devices by click on Buy more. \n" +
                    "- You can select any device from devices list or you can add device.\n" +
                    "- You can select one device at a time from subscription or non subscription devices list."
        )
    }

    /**
     * Identical to onUpdateAppAlternate. TextUtils.isEmpty treats null and "" alike, so either
     * falls back to the fixed APK address. The loader is shown before the download starts.
     */
    private val onUpdateAppPositive =
        DialogInterface.OnClickListener { di: DialogInterface, _: Int ->
            di.dismiss()

            downloadApkLoader.showDialog()
            if (!TextUtils.isEmpty(sessionManager.getString("app_download_link"))) {
                Utils.downloadFile(context, sessionManager.getString("app_download_link"))
            } else {
                Utils.downloadFile(context, "https://vendor.example/PDC.apk")
            }
        }

    private val onUpdateAppAlternate =
        DialogInterface.OnClickListener { di: DialogInterface, _: Int ->
            di.dismiss()

            downloadApkLoader.showDialog()

            if (!TextUtils.isEmpty(sessionManager.getString("app_download_link"))) {
                Utils.downloadFile(context, sessionManager.getString("app_download_link"))
            } else {
                Utils.downloadFile(context, "https://vendor.example/PDC.apk")
            }
        }

    /**
     * Dismisses the dialog if present, opens payment, and puts the login controls back so login
     * can be retried on return.
     */
    private fun onPaymentDialogOkClick(view: View?) {
        alertDialog?.dismiss()
        startActivity(Intent(context, PaymentWebViewActivity::class.java))


        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
    }

    private fun onEnterDeviceClick(llNonSubsEnterDevice: LinearLayout, view:View?) {

        // The name is required only while the entry row is visible; when it is hidden, an empty
        // name goes on to the duplicate check and registration.
        if (llNonSubsEnterDevice.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(etNonSubsDeviceName.text.toString().trim())) {
                etNonSubsDeviceName.error = getString(R.string.warning_msg_device_name)
                return
            }
        }

        //check in exist profiles list
        var deviceAlreadyExist = false
        if (!nonSubsProfilesList.isEmpty()) {
            for (model in nonSubsProfilesList) {
                // Entries with a null or empty name are skipped. Both sides are trimmed and
                // compared case-sensitively, so "Lab 1 " matches "Lab 1" but "lab 1" does not.
                if (model.profile_name != null && !model.profile_name!!.isEmpty()) {
                    if (model.profile_name!!.trim().equals(
                            etNonSubsDeviceName.text.toString().trim(),
                            false
                        )
                    ) {
                        deviceAlreadyExist = true
                        break
                    }
                }
            }
        }

        if (deviceAlreadyExist) {
            Utils.showAlertDialog(
                context,
                "Same device name already exist. Please add different device name. "
            )
        } else {
            // The loader is shown before registration starts.
            dialogLoader.showDialog()
            deviceName = etNonSubsDeviceName.text.toString().trim()
            // Cleared so no earlier selection carries into this registration.
            oldSerialNumber = ""
            selectedDeviceToken = ""
            // The current device serial is copied to old_device_serial_number before serial_number
            // may be cleared below.
            sessionManager.setString(
                "old_device_serial_number",
                sessionManager.getString("device_serial_number")
            )


            Log.e(
                tag,
                "showExistingProfilePopupDialog: Old Serial Number : " + sessionManager.getString(
                    "old_device_serial_number"
                ) + " : Device Serial Number  : " + sessionManager.getString(
                    "device_serial_number"
                ) + " : Serial Number : " + sessionManager.getString(
                    "serial_number"
                )
            )

            if (!TextUtils.isEmpty(sessionManager.getString("device_serial_number"))) {
                if (!TextUtils.isEmpty(sessionManager.getString("serial_number"))) {
                    // When serial_number equals device_serial_number (case-sensitive),
                    // serial_number is cleared; if either is empty, nothing changes.
                    if (sessionManager.getString("device_serial_number")
                            .equals(
                                sessionManager.getString("serial_number"),
                                false
                            )
                    ) {
                        sessionManager.setString("serial_number", "")
                    }
                }
            }

            // The second argument depends only on the vendor check.
            if (!Utils.isDeviceSamsung()) {
                registerDevice(deviceName, "PDOWOT")
            } else {
                registerDevice(deviceName, "PDOT")
            }
        }
    }
}
