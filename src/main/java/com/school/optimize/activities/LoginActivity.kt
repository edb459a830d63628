/*
 * Signs a user in from typed credentials or a scanned QR payload and then moves on to the next
 * screen, either directly or through device registration. The login button, the keyboard's Done
 * key and the QR launcher all call login(), whose reply fills SessionManager with tokens, user
 * fields, license counts and two profile lists. setupLicenseLayout then lets the user pick a
 * profile or name a device, and registerDevice sends that choice before navigateAfterLogin runs.
 * The fields oldSerialNumber, selectedDeviceToken, deviceName and selectedProfile carry the choice
 * between handlers and must be set before registerDevice is called. The stored themeType picks
 * every colour set, and a download receiver registered in onCreate installs a fetched APK.
 */
package com.school.optimize.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.school.optimize.PDCApp
import com.school.optimize.R
import com.school.optimize.adapters.ProfileListAdapter
import com.school.optimize.engine.Device
import com.school.optimize.helpers.APIManager
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.NetConnectivity
import com.school.optimize.knox.license.LicenseManagerActivity
import com.school.optimize.knox.license.QRCodeScannerActivity
import com.school.optimize.knox.startup.AdminReceiver
import com.school.optimize.knox.startup.GetAdminActivity
import com.school.optimize.knox.startup.SuperLockState
import com.school.optimize.models.ProfileListModel
import com.school.optimize.retrofit.RetrofitExtra
import com.school.optimize.retrofit.RetrofitService
import com.school.optimize.utils.Constants
import com.school.optimize.utils.Keys
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.DeviceInfo

/**
 * Login screen. It validates credentials, toggles password visibility, starts QR scanning, handles
 * app updates and registers non-subscription devices. Most state lives in SessionManager keys.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Assigned to the activity itself in onCreate, right after setContentView. Every ContextCompat
     * lookup, toast, dialog and intent in this class goes through it, so nothing may read it
     * before onCreate reaches that assignment; a lateinit read any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * The shared key store for this screen. login() writes tokens, user fields, license counts and
     * profileId into it, setupLicenseLayout and the companion handlers read those counts back, and
     * themeType chooses every colour set. It is fetched in onCreate before any listener is wired,
     * so every handler can use it.
     */
    private lateinit var sessionManager: SessionManager
    /**
     * Written only by the two profile-confirmation handlers in setupLicenseLayout, together with
     * selectedDeviceToken. registerDevice reads it both in the same-device shortcut and after a
     * successful reply, and each read is guarded by isInitialized, so paths that never select a
     * profile, such as typing a new device name, still work.
     */
    private lateinit var selectedProfile: ProfileListModel
    /**
     * Rebuilt on every call to showForgotPasswordDialog, so it always points at the most recent
     * forgot-password dialog. dismissForgotPasswordDialog dismisses it with !!, which relies on
     * that dialog having been built first.
     */
    private var alertDialogForgotPwd: AppCompatDialog? = null
    private var alertDialog: AppCompatDialog? = null
    /**
     * Replaced by each showMessageDialog call. The OK and Cancel handlers built in
     * setupLicenseLayout dismiss whichever dialog this field holds at click time, which is the
     * dialog they belong to as long as only one message dialog is open at once.
     */
    private var messageDialog: AppCompatDialog? = null

    /**
     * Bound in setupLicenseLayout. onRegisterDeviceClick reads the subscription field and
     * onEnterDeviceClick the non-subscription one; both buttons are wired later in the same
     * method, after the binding, so the fields are set before any click can arrive.
     */
    private lateinit var etSubsDeviceName: EditText
    private lateinit var etNonSubsDeviceName: EditText

    /**
     * These three panels belong to the forgot-password dialog and are bound in
     * showForgotPasswordDialog. The callback in requestPasswordReset hides llForgotPassword and
     * shows exactly one of the other two, so a reset request must only be sent from that dialog.
     */
    private lateinit var llSuccessEmail: LinearLayout
    private lateinit var llFailedEmail: LinearLayout
    private lateinit var llForgotPassword: LinearLayout

    /**
     * Both loaders are built in onCreate from the activity context. dialogLoader covers device
     * registration and the password reset and is hidden by their callbacks; downloadApkLoader is
     * shown by the two update handlers and hidden only by onDownloadCompleteReceiver.
     */
    private lateinit var dialogLoader: DialogLoader
    private lateinit var downloadApkLoader: DownloadApkLoader
    /**
     * Read from the "is_first_launch" extra in onCreate. It decides whether the update prompts
     * appear and is forwarded unchanged when onOwnerAppClick opens the owner welcome screen.
     */
    private var isFirstLaunch = false
    /**
     * Starts false because the password field starts masked. onTogglePasswordClick flips it after
     * swapping the icon, and applyTheme reads it so the icon it sets on every resume matches the
     * current masking.
     */
    private var isPasswordShown = false

    // The last sign-in answer's status, message and data, reset before each answer is parsed.
    private var loginStatus = ""
    private var loginMessage = ""
    private var loginData = ""
    private fun setLoginStatus(status: String) { loginStatus = status }
    private fun setLoginMessage(message: String) { loginMessage = message }
    private fun setLoginData(data: String) { loginData = data }
    /**
     * Set from the chosen profile's getName() and cleared to "" whenever the user submits a typed
     * device name. registerDevice treats "" as no earlier device: it then skips the same-device
     * shortcut and sends the session's old_device_serial_number in its place.
     */
    private var oldSerialNumber = ""
    /**
     * The chosen profile's getId(), kept next to oldSerialNumber. In the shortcut inside
     * registerDevice it becomes the stored profileId, and after a successful registration it must
     * equal selectedProfile.id for that profile's PIN and advance settings to be applied.
     */
    private var selectedDeviceToken = ""
    /**
     * The name sent as "deviceName" by registerDevice and stored under the same key on success. It
     * comes from a name field when the user types one, from the chosen profile's profile_name
     * after a confirmation, or from the device model name when nothing was purchased.
     */
    private var deviceName = ""
    /**
     * Filled from the reply's "userProfiles" array and shown in rvSubsDeviceList. login() clears
     * it before each request and again in onResponse, and onRegisterDeviceClick checks typed names
     * against it for duplicates.
     */
    private var nonSubscriptionProfiles = arrayListOf<ProfileListModel>()
    /**
     * Filled from the reply's "nonSubscriptionUserProfiles" array and shown in
     * rvNonSubsDeviceList. It is cleared before each login request, and onEnterDeviceClick checks
     * typed names against it for duplicates.
     */
    private var nonSubsProfilesList = arrayListOf<ProfileListModel>()

    // Views of activity_login, read by id
    private val btn_login: Button get() = findViewById(R.id.btn_login)
    /**
     * Each of these getters calls findViewById on every access, so no view reference is kept;
     * after setContentView they always return the views of the current layout, and before it there
     * are no views to find.
     */
    private val progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
    private val et_user_name: EditText get() = findViewById(R.id.et_user_name)
    private val et_password: EditText get() = findViewById(R.id.et_password)
    private val iv_scan_qr_code: ImageView get() = findViewById(R.id.iv_scan_qr_code)
    private val iv_email: ImageView get() = findViewById(R.id.iv_email)
    private val iv_logo: ImageView get() = findViewById(R.id.iv_logo)
    private val iv_hide_visible_pw: ImageView get() = findViewById(R.id.iv_hide_visible_pw)
    private val iv_login_header: ImageView get() = findViewById(R.id.iv_login_header)
    private val iv_login_footer: ImageView get() = findViewById(R.id.iv_login_footer)
    private val iv_change_app_theme: ImageView get() = findViewById(R.id.iv_change_app_theme)
    private val tv_purchase: TextView get() = findViewById(R.id.tv_purchase)
    private val tv_login_title: TextView get() = findViewById(R.id.tv_login_title)
    private val tv_app_version: TextView get() = findViewById(R.id.tv_app_version)
    private val tv_forogt_password: TextView get() = findViewById(R.id.tv_forogt_password)
    private val tv_send_details: TextView get() = findViewById(R.id.tv_send_details)
    private val tv_use_owner_app_method: TextView get() = findViewById(R.id.tv_use_owner_app_method)
    private val view_email: View get() = findViewById(R.id.view_email)
    private val view_password: View get() = findViewById(R.id.view_password)
    private val ll_scan_qr_code: View get() = findViewById(R.id.ll_scan_qr_code)
    private val ll_login_existing_profiles_list: View get() = findViewById(R.id.ll_login_existing_profiles_list)

    /**
     * Tag for most log lines in this class; the QR launcher logs with the companion's mTag, which
     * holds the same text.
     */
    private val tag = "LoginActivity"

    /**
     * Registered in onCreate for DownloadManager.ACTION_DOWNLOAD_COMPLETE and unregistered in
     * onDestroy. It closes the download loader on every completion broadcast it receives, before
     * any check, and then installs the file only when the download succeeded and its local path
     * names an APK.
     */
    private val onDownloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context?, intent: Intent?) {
            // this will close the dialog
            Log.e("LoginActivity", "onReceive: onFileDownloadComplete" )
            downloadApkLoader.hideDialog()

            intent?.let {
                // The id of the finished download; 0 is the fallback when the extra is absent, and
                // the query below then finds no row.
                val id = it.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val query = DownloadManager.Query().setFilterById(id)
                // ctxt is the context the system passes to onReceive; the !! assumes it is
                // present.
                val manager = ctxt!!.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)
                // moveToFirst returns false on an empty cursor, so an unknown id installs nothing
                // and goes straight to close.
                if (cursor.moveToFirst()) {
                    if (cursor.count > 0) {
                        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        // Failed, paused or pending downloads only dismiss the loader; nothing is
                        // installed for them.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            val fileUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
                            Log.e("ChatActivity", "onReceive: URI : " + fileUri )
                            val savedFilePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                            if (savedFilePath != null) {
                                val path = Uri.parse(savedFilePath).path!!
                                val file = File(path).absolutePath
                                // The match ignores case and accepts ".apk" anywhere in the path,
                                // so "/Download/App.APK" passes and Utils.installAPK receives the
                                // absolute path.
                                if (file.contains(".apk", true) || file.endsWith(".apk", true)) {
                                    Utils.installAPK(ctxt, file)
                                }
                            }
                        }
                    }
                }
                // Closed after the checks on every path that reaches this line, whether or not an
                // install was started.
                cursor.close()
            }
        }
    }

    /**
     * Registered as a field initialiser because registerForActivityResult must be called before
     * the activity is started. onScanQrClick and onRequestPermissionsResult both launch
     * QRCodeScannerActivity through it, and this callback receives the scanned text.
     */
    private var qrScanActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.e(mTag, ":qrScanActivityLauncher")
        // Both are null when the scanner closes without setting a result intent, for example on
        // Back; only a log line is written then.
        if (result != null && result.data != null) {
            Log.e(mTag, ":qrScanActivityLauncher : Result and Data NOT NULL")
            val data = result.data

            if (data!!.getStringExtra("qr_code_data") != null) {
                Log.e(mTag, "QR code scanned data received")
                // The scanner hands the text back in the "qr_code_data" extra; an empty string is
                // ignored just like a missing one.
                val scannedResult: String = data.getStringExtra("qr_code_data").toString()

                if (!TextUtils.isEmpty(scannedResult)) {
                    // Only text that starts with "{" and ends with "}" is parsed; any other QR
                    // content is dropped without a message to the user.
                    if (scannedResult.startsWith("{") && scannedResult.endsWith("}")) {
                        val scannedResultObject = try {
                            JSONObject(scannedResult)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A payload that looks like JSON but fails to parse ends the callback
                            // quietly, before anything is stored.
                            return@registerForActivityResult
                        }

                        // When the payload names an apiUrl it is saved as scanBaseUrl and only
                        // then is Constants.INSTANCE.setServiceUrl called again with
                        // Utils.getServiceUrl(). login() keeps this scanBaseUrl, because it resets
                        // the value only when iv and encryptedData are both empty.
                        if (Utils.contains(scannedResultObject, "apiUrl")) {
                            sessionManager.setString(
                                "scanBaseUrl",
                                scannedResultObject.getString("apiUrl")
                            )

                            Constants.INSTANCE.setServiceUrl(Utils.getServiceUrl())
                        }
                        // Each missing key becomes "", which the combined check below treats the
                        // same as absent.
                        val email = if (Utils.contains(scannedResultObject, "email")) {
                            scannedResultObject.getString("email")
                        } else {
                            ""
                        }
                        val iv = if (Utils.contains(scannedResultObject, "iv")) {
                            scannedResultObject.getString("iv")
                        } else {
                            ""
                        }

                        Log.e(mTag, "API Base URL : ${sessionManager.getString("scanBaseUrl")}")

                        val encryptedData =
                            if (Utils.contains(scannedResultObject, "encryptedData")) {
                                scannedResultObject.getString("encryptedData")
                            } else {
                                ""
                            }

                        // All three values are needed. For example, a payload with email and iv
                        // but no encryptedData stores its apiUrl, if it has one, and stops without
                        // logging in.
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(iv) && !TextUtils.isEmpty(
                                encryptedData
                            )
                        ) {
                            // The email goes into the user-name field first because login() reads
                            // "email" from that field, and reportLoginError reads it from there as
                            // well.
                            findViewById<EditText>(R.id.et_user_name).setText(email)
                            // A non-empty iv and encryptedData make login() send both and fill
                            // serial_number from DeviceInfo when the session has none; the
                            // password field is still read and sent as it currently stands.
                            login(iv, encryptedData)
                        }
                    }
                }
            }
        } else {
            Log.e(mTag, ":qrScanActivityLauncher : Result and Data NULL")
        }
    }

     /**
      * The icon shows the next action: hiding the password sets a "visible" icon, showing it sets
      * a "hide" icon. themeType 0 uses the light set, 2 the coral set, and any other value the
      * dark set.
      */
     private fun onTogglePasswordClick(view: View?) {
        Log.e(tag, "initViewsClickListener: isPasswordShown : $isPasswordShown")
        // isPasswordShown describes the state before this tap: true means the text is visible now
        // and is about to be masked. The icon always shows the action the next tap will take.
        if (isPasswordShown) {

            // Hide Password
            findViewById<EditText>(R.id.et_password).transformationMethod =
                PasswordTransformationMethod.getInstance()

            // Only the stored themeType picks the drawable here. applyTheme chooses from a
            // different set of icons keyed on the same flag, so the icon may change its look on
            // the next resume while still matching the masking.
            when (sessionManager.getInt("themeType")) {
                0 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_visible_light)
                    )
                }

                2 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_visible_coral)
                    )
                }

                else -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_visible_dark)
                    )
                }
            }

            // The flag flips only after the field and icon have changed, so the next tap takes the
            // other branch.
            isPasswordShown = false
        } else {

            // Show Password
            findViewById<EditText>(R.id.et_password).transformationMethod =
                HideReturnsTransformationMethod.getInstance()

            when (sessionManager.getInt("themeType")) {
                0 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_hide_light)
                    )
                }

                2 -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_hide_coral)
                    )
                }

                else -> {
                    findViewById<ImageView>(R.id.iv_hide_visible_pw).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_hide)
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
        // When Utils.checkCameraAndStoragePermissions passes, the scanner opens at once and no
        // permission request is made.
        if (Utils.checkCameraAndStoragePermissions(this@LoginActivity)) {
            qrScanActivityLauncher.launch(Intent(this@LoginActivity, QRCodeScannerActivity::class.java))
        } else {
            // check permission and add it
            if (!Utils.isTiramisu()) {
                // The answer comes back to onRequestPermissionsResult under request code 1234,
                // which opens the scanner itself once the same permission check passes; a partial
                // grant leaves the scanner closed.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1234
                )
            } else {
                ActivityCompat.requestPermissions(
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
        // No finish() follows, so the login screen stays on the back stack under the owner welcome
        // screen and the stored preference keeps launchNextScreen on the owner-app branch later.
        val intent = Intent(context, OwnerWelcomeActivity::class.java)
        intent.putExtra("is_first_launch", isFirstLaunch)
        startActivity(intent)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBuyMoreClick(view: View?) {
        // Opened without finish(); Back from the payment screen returns here and onResume
        // reapplies the theme.
        val paymentIntent = Intent(context, PaymentWebViewActivity::class.java)
        startActivity(paymentIntent)
    }

    /**
     * On the failure branch it returns before storing, so any earlier firebase_token is kept.
     */
    private fun onFcmTokenComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.e(tag, "Fetching FCM registration token failed", task.exception)
            return
        }

        // Get new FCM registration token
        val token = task.result

        // login() and registerDevice both refuse to send a request while this key is empty, so a
        // token that never arrives blocks both with the same error dialog.
        sessionManager.setString("firebase_token", token)
    }

    /**
     * Same checks as onLoginClick, but without the serial-number log line. Returning false leaves
     * the event unconsumed, so the keyboard's default Done handling still runs.
     */
    private val onLoginEditorActionListener =
        TextView.OnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The same trimmed checks as onLoginClick: whitespace-only text counts as empty
                // and the user name is tested first, so at most one toast appears.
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

                    // login("", "") overwrites scanBaseUrl with its own fixed host once its online
                    // and token checks pass, so this value only remains when login stops before
                    // that point.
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

            // The stored device serial is written to the log file before the request; apart from
            // this, the button path and the Done-key path do the same.
            Utils.writeLogToFile(context,"LoginActivity : Serial Number : ${sessionManager.getString("device_serial_number")}")



            // Stored before login() is called.
            sessionManager.setString("scanBaseUrl",
                "https://app.vendor.example:3000/")

            // An empty iv and encryptedData make this a plain email-and-password login that sends
            // the session's serial_number as it stands.
            login("","")
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onBuyMoreInfoClick(view: View?) {

        // Only shows a one-button dialog with fixed guidance text; no state changes.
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

            // Only onDownloadCompleteReceiver hides this loader, so it stays up until a completion
            // broadcast arrives.
            downloadApkLoader.showDialog()
            // The link is read from "app_download_link" twice, once for the check and once for the
            // download; the fixed APK address is used when the stored link is null or empty.
            if (!TextUtils.isEmpty(sessionManager.getString("app_download_link"))) {
                Utils.downloadFile(context, sessionManager.getString("app_download_link"))
            } else {
                Utils.downloadFile(context, "https://vendor.example/PDC.apk")
            }
        }

    /**
     * Passed to Utils.showAppUpdateDialog in onCreate for the optional update, while
     * onUpdateAppPositive goes to the forced-update popup; the two bodies do the same work.
     */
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
        // alertDialog is read with a safe call, so a null field is simply skipped.
        alertDialog?.dismiss()
        startActivity(Intent(context, PaymentWebViewActivity::class.java))


        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
    }

    /**
     * Handles the non-subscription submit button. It validates the name only when the entry row is
     * visible, rejects a name already present in nonSubsProfilesList, then clears the selection
     * fields, copies the device serial and registers. onRegisterDeviceClick does the same for the
     * subscription side, but checks nonSubscriptionProfiles and sends a different pair of codes.
     */
    private fun onEnterDeviceClick(llNonSubsEnterDevice: LinearLayout, view:View?) {

        // The name is required only while the entry row is visible; when it is hidden, an empty
        // name goes on to the duplicate check and registration.
        if (llNonSubsEnterDevice.visibility == View.VISIBLE) {
            // A whitespace-only name fails this check; the error is set on the field and nothing
            // else happens, not even the loader.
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

        // A duplicate name only shows an alert; the loader is not shown and no request is sent.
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


            // Logs the three serial keys after the copy, so old_device_serial_number and
            // device_serial_number print the same value here.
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

            // Both keys must be non-empty before the comparison. For example, device_serial_number
            // "A1" and serial_number "A1" clears serial_number, so the next plain login sends an
            // empty serialNumber; "A1" against "a1" keeps it, because the comparison is
            // case-sensitive.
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

    /**
     * Builds a non-cancellable theme picker with one row and one radio button per colour. The
     * buttons are pre-checked from themeType (0 blue, 2 green, anything else orange). A row tap
     * stores its value, applies it and then checks its own button, which can fire that button's
     * listener and repeat the same store, apply and dismiss with the same outcome.
     */
    fun showChangeThemeDialog() {
        val alertDialogChangeTheme = AppCompatDialog(context)
        alertDialogChangeTheme.setContentView(R.layout.dialog_change_theme)
        // setCancelable(false) makes Back and outside taps do nothing, so the close icon or a
        // theme choice is the only way out.
        alertDialogChangeTheme.setCancelable(false)

        // Each lookup ends in !!, so a layout without one of these ids throws here before the
        // dialog is shown.
        val llOrangeTheme = alertDialogChangeTheme.findViewById<LinearLayout>(R.id.ll_orange_theme)!!
        val llBlueTheme = alertDialogChangeTheme.findViewById<LinearLayout>(R.id.ll_blue_theme)!!
        val llGreenTheme = alertDialogChangeTheme.findViewById<LinearLayout>(R.id.ll_green_theme)!!

        val rbOrangeTheme = alertDialogChangeTheme.findViewById<RadioButton>(R.id.rb_orange_theme)!!
        val rbBlueTheme = alertDialogChangeTheme.findViewById<RadioButton>(R.id.rb_blue_theme)!!
        val rbGreenTheme = alertDialogChangeTheme.findViewById<RadioButton>(R.id.rb_green_theme)!!
        val ivCloseChangeTheme =
            alertDialogChangeTheme.findViewById<ImageView>(R.id.iv_close_theme_popup)!!

        // The close icon only dismisses; themeType keeps its stored value.
        ivCloseChangeTheme.setOnClickListener { dismissChangeThemeDialog(alertDialogChangeTheme) }

        // The pre-check runs before any listener is attached further down, so setting these states
        // stores nothing and does not dismiss the dialog.
        when (sessionManager.getInt("themeType")) {
            0 -> {
                rbOrangeTheme.setChecked(false)
                rbBlueTheme.setChecked(true)
                rbGreenTheme.setChecked(false)
            }

            2 -> {
                rbOrangeTheme.setChecked(false)
                rbBlueTheme.setChecked(false)
                rbGreenTheme.setChecked(true)
            }

            else -> {
                rbOrangeTheme.setChecked(true)
                rbBlueTheme.setChecked(false)
                rbGreenTheme.setChecked(false)
            }
        }

        //orange theme
        rbOrangeTheme.setOnCheckedChangeListener { button, isChecked ->
            onOrangeThemeToggled(
                this,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                button,
                isChecked
            )
        }

        llOrangeTheme.setOnClickListener {
            onOrangeThemeClicked(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                it
            )
        }

        //blue theme
        rbBlueTheme.setOnCheckedChangeListener { button, isChecked ->
            onBlueThemeToggled(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                alertDialogChangeTheme,
                button,
                isChecked
            )
        }

        llBlueTheme.setOnClickListener {
            onBlueThemeClicked(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                it
            )
        }

        //Green theme
        rbGreenTheme.setOnCheckedChangeListener { button, isChecked ->
            onGreenThemeToggled(
                this,
                rbOrangeTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                button,
                isChecked
            )
        }

        llGreenTheme.setOnClickListener {
            onGreenThemeClicked(
                this,
                rbOrangeTheme,
                rbGreenTheme,
                rbBlueTheme,
                alertDialogChangeTheme,
                it
            )
        }

        // A transparent window background lets the layout's own shape show, and MATCH_PARENT on
        // both sides makes the dialog fill the screen.
        alertDialogChangeTheme.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set the width and height of the dialog
        alertDialogChangeTheme.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        alertDialogChangeTheme.window!!.setGravity(Gravity.CENTER)
        alertDialogChangeTheme.show()
    }

    /**
     * Replaces messageDialog with a new non-cancellable dialog whose OK runs the first listener
     * and Cancel the second. Neither button dismisses the dialog by itself, so each listener must
     * dismiss messageDialog, as the selection handlers in setupLicenseLayout do. Title, buttons
     * and panel take their drawables from themeType.
     */
    fun showMessageDialog(
        dialogHeaderText: String,
        message: String,
        firstOnClickListener: View.OnClickListener,
        secondOnClickListener: View.OnClickListener
    ) {
        messageDialog = AppCompatDialog(this)
        messageDialog!!.setCancelable(false)
        // Inflated against ll_login so the layout's root parameters are resolved, with
        // attachToRoot false so the view is only attached by setContentView on the dialog.
        val view: View =
            LayoutInflater.from(this).inflate(
                R.layout.message_dialog,
                findViewById<FrameLayout>(R.id.ll_login), false
            )

        messageDialog!!.setContentView(view)
        val tvDialogTitle = view.findViewById<TextView>(R.id.tv_dialog_title)
        val tvDialogMessage = view.findViewById<TextView>(R.id.tv_dialog_message)
        val tvDialogCancel = view.findViewById<TextView>(R.id.tv_dialog_cancel)
        val tvDialogOk = view.findViewById<TextView>(R.id.tv_dialog_ok)
        val llCommonDialog = view.findViewById<LinearLayout>(R.id.ll_common_dialog)

        // The !! on the title and message makes a layout without those ids fail here, before any
        // listener is set.
        tvDialogTitle!!.setText(dialogHeaderText)
        tvDialogMessage!!.setText(message)

        tvDialogOk.setOnClickListener(firstOnClickListener)
        tvDialogCancel.setOnClickListener(secondOnClickListener)


        // Same mapping as the rest of the screen: 0 uses blue drawables, 2 green, and any other
        // value orange.
        when (sessionManager.getInt("themeType")) {
            0 -> {
                tvDialogTitle.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.header_background_blue
                )

                tvDialogCancel.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_blue)

                tvDialogOk.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_blue)

                llCommonDialog.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_blue)
            }

            2 -> {
                tvDialogTitle.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.header_background_green
                )

                tvDialogCancel.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_green)

                tvDialogOk.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_green)

                llCommonDialog.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_green)
            }

            else -> {
                tvDialogTitle.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.header_background_orange
                )

                tvDialogCancel.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_orange)

                tvDialogOk.background =
                    ContextCompat.getDrawable(context, R.drawable.rounded_orange)

                llCommonDialog.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_orange)
            }
        }
        // The window may be null, in which case the sizing is skipped; WRAP_CONTENT height keeps
        // the dialog as tall as its text.
        val window = messageDialog!!.window
        window?.let {
            // Set background to transparent to remove default Dialog background
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Set dialog size as per the content
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            ) // Center the dialog

            window.setGravity(Gravity.CENTER)
        }
        // Show the dialog
        if (!isFinishing && !isDestroyed) {
            messageDialog!!.show()
        }
    }

    /**
     * Builds a new forgot-password dialog on every call, binds the three panels that
     * requestPasswordReset later toggles, colours the buttons, icons and divider by themeType and
     * wires send and both close controls. Everything runs inside one try, so an exception such as
     * a missing view id is only printed and no dialog is shown.
     */
    fun showForgotPasswordDialog() {
        try {
            alertDialogForgotPwd = AppCompatDialog(context)
            alertDialogForgotPwd!!.setContentView(R.layout.dialog_forgot_password)
            alertDialogForgotPwd!!.setCancelable(false)
            // The email field is required; the !! throws into the catch at the end if the layout
            // lacks it.
            val etEmail = alertDialogForgotPwd!!.findViewById<EditText>(R.id.ed_email)!!

            val tvSend = alertDialogForgotPwd!!.findViewById<Button>(R.id.btn_send)
            val ivCloseForgotPwd =
                alertDialogForgotPwd!!.findViewById<ImageView>(R.id.iv_close_forgot_pw)!!
            llForgotPassword = alertDialogForgotPwd!!.findViewById<LinearLayout>(R.id.ll_forgot_password)!!
            llSuccessEmail = alertDialogForgotPwd!!.findViewById<LinearLayout>(R.id.ll_success_message)!!
            val tvSuccessEmail = alertDialogForgotPwd!!.findViewById<TextView>(R.id.tv_forgot_pwd_email_success)
            llFailedEmail = alertDialogForgotPwd!!.findViewById<LinearLayout>(R.id.ll_failed_message)!!
            val tvTitleForgotPassword =
                alertDialogForgotPwd!!.findViewById<TextView>(R.id.tv_title_forgot_password_rv)
            val tvMessageForgotPassword =
                alertDialogForgotPwd!!.findViewById<TextView>(R.id.tv_message_forgot_password_rv)

            val tvCancel = alertDialogForgotPwd!!.findViewById<Button>(R.id.btn_cancel)

            val ivUserName = alertDialogForgotPwd!!.findViewById<ImageView>(R.id.iv_forgot_email)!!
            val ivEmail = alertDialogForgotPwd!!.findViewById<ImageView>(R.id.iv_forgot_send_email)!!

            val horizontalLine = alertDialogForgotPwd!!.findViewById<View>(R.id.view_forgot_email)!!

            // Both result panels start hidden; requestPasswordReset reveals one of them once a
            // reply arrives.
            llSuccessEmail.visibility = View.GONE
            llFailedEmail.visibility = View.GONE

            when (sessionManager.getInt("themeType")) {
                0 -> {
                    // tvSend and tvCancel were looked up without !!, so they are asserted here, in
                    // whichever theme branch runs.
                    tvSend!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_blue)

                    tvCancel!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_blue)
                    tvMessageForgotPassword!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        )
                    )
                    // MULTIPLY tints the icons with the theme colour while keeping their
                    // transparent areas.
                    ivUserName.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivEmail.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivCloseForgotPwd.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    horizontalLine.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeader
                        )
                    )
                }

                2 -> {
                    tvSend!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_green)

                    tvCancel!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_green)
                    tvMessageForgotPassword!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        )
                    )
                    ivUserName.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivEmail.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivCloseForgotPwd.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    horizontalLine.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOnBoardingHeaderGreen
                        )
                    )
                }

                else -> {
                    tvSend!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_orange)

                    tvCancel!!.background = ContextCompat.getDrawable(context, R.drawable.rounded_orange)
                    tvMessageForgotPassword!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        )
                    )
                    ivUserName.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivEmail.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    ivCloseForgotPwd.setColorFilter(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    horizontalLine.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorHeaderCornerOrange
                        )
                    )
                }
            }

            ivCloseForgotPwd.setOnClickListener { dismissForgotPasswordDialog(it) }

            // Send passes this dialog's email field and success label to onForgotPasswordSubmit,
            // which validates the address before any request is made.
            tvSend.setOnClickListener { onForgotPasswordSubmit(etEmail, this, tvSuccessEmail, it) }

            // Cancel behaves exactly like the close icon.
            tvCancel.setOnClickListener { dismissForgotPasswordDialog(it) }

            alertDialogForgotPwd!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Set the width and height of the dialog
            alertDialogForgotPwd!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            alertDialogForgotPwd!!.window!!.setGravity(Gravity.CENTER)
            alertDialogForgotPwd!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the subscription and non-subscription license sections, styles them by theme
     * and wires the profile selection and button handlers.
     */
    @SuppressLint("SetTextI18n")
    fun setupLicenseLayout() {
        // The outer section is made visible first; everything below only decides which of its
        // children show. The same view carries ignoreClick, so taps on its empty areas do not pass
        // to views behind it.
        findViewById<View>(R.id.ll_login_existing_profiles_list).visibility = View.VISIBLE
        val llSubsProfileList: LinearLayout = findViewById(R.id.ll_subs_profile_list)
        val rbSubscription: RadioButton = findViewById(R.id.rb_subscription)
        val rvSubsDeviceList: RecyclerView = findViewById(R.id.rv_subs_device_list)
        val llSubsEnterDeviceName: LinearLayout = findViewById(R.id.ll_subs_enter_device_name)
        // These two assignments fill the lateinit fields that onRegisterDeviceClick and
        // onEnterDeviceClick read; both buttons are wired at the end of this method, after the
        // assignments.
        etSubsDeviceName = findViewById(R.id.et_subs_device_name)
        val btnSubsSubmitDevice: Button = findViewById(R.id.btn_subs_submit_device)
        val tvSubsUsedAvailable: TextView = findViewById(R.id.tv_subs_used_available)
        val llNonSubsProfileList: LinearLayout = findViewById(R.id.ll_non_subs_profile_list)
        val rbNonSubscription: RadioButton = findViewById(R.id.rb_non_subscription)
        val rvNonSubsDeviceList: RecyclerView = findViewById(R.id.rv_non_subs_device_list)
        val llNonSubsEnterDeviceName: LinearLayout =
            findViewById(R.id.ll_non_subs_enter_device_name)
        etNonSubsDeviceName = findViewById(R.id.et_non_subs_device_name)
        val btnNonSubSubmitDevice: Button = findViewById(R.id.btn_non_sub_submit_device)
        val tvNonSubsUsedAvailable: TextView =
            findViewById(R.id.tv_non_subs_used_available)
        val llPurchasePlan: LinearLayout = findViewById(R.id.ll_purchase_plan)
        val btnPurchasePlan: Button = findViewById(R.id.btn_purchase_plan)
        val llMainSubsNonSubs: LinearLayout = findViewById(R.id.ll_main_subs_non_subs)
        val ivProfileHelp: ImageView = findViewById(R.id.iv_profile_help)
        val nestedScrollSubs: NestedScrollView =
            findViewById(R.id.nested_scroll_subs)
        val nestedScrollNonSubs: NestedScrollView =
            findViewById(R.id.nested_scroll_non_subs)
        val tvTransferLicense: TextView = findViewById(R.id.tv_transfer_license)
        val llTransferLicense: LinearLayout = findViewById(R.id.ll_transfer_license)
        val tvPopupDevices: TextView = findViewById(R.id.tv_popup_devices)
        val tvSubNonSubsTopBar: TextView = findViewById(R.id.tv_sub_non_subs_top_bar)
        val llSubNonSubDevicesList: LinearLayout =
            findViewById(R.id.ll_sub_non_sub_devices_list)
        val tvBuyMoreMessage: TextView = findViewById(R.id.tv_buy_more_message)
        val tvBuyMoreSubMessage: TextView = findViewById(R.id.tv_buy_more_sub_message)

        // Apply the drawables and colours of the selected theme
        when (sessionManager.getInt("themeType")) {
            0 -> {
                btnPurchasePlan.background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                btnSubsSubmitDevice.background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                btnNonSubSubmitDevice.background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                tvPopupDevices.background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                tvTransferLicense.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryBlue
                    )
                )
                etSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_edit_text_blue
                )
                etNonSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_edit_text_blue
                )
                // The top bar shows only with the default palette in the else branch; blue and
                // green hide it.
                tvSubNonSubsTopBar.visibility = View.GONE
                llSubNonSubDevicesList.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_rounded_border_blue)
                // The help icon is tinted with the theme colour using MULTIPLY, which keeps its
                // shape and transparency.
                ivProfileHelp.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryBlue
                    ), PorterDuff.Mode.MULTIPLY
                )
            }
            2 -> {
                btnPurchasePlan.background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                btnSubsSubmitDevice.background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                btnNonSubSubmitDevice.background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                tvPopupDevices.background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                tvTransferLicense.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryGreen
                    )
                )
                etSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_edit_text_green
                )
                etNonSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_edit_text_green
                )
                tvSubNonSubsTopBar.visibility = View.GONE
                llSubNonSubDevicesList.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_rounded_border_green)
                ivProfileHelp.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorPrimaryGreen),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            else -> {
                btnPurchasePlan.background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                btnSubsSubmitDevice.background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                btnNonSubSubmitDevice.background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                tvPopupDevices.background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                tvTransferLicense.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                )
                etSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_edit_text
                )
                etNonSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_edit_text
                )
                tvSubNonSubsTopBar.visibility = View.VISIBLE
                llSubNonSubDevicesList.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_rounded_border)
                ivProfileHelp.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    ), PorterDuff.Mode.MULTIPLY
                )
            }
        }

        // Tablets get two columns. Other devices get one.
        if (Utils.checkIsTablet(this))
            rvSubsDeviceList.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        else
            rvSubsDeviceList.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)

        if (Utils.checkIsTablet(this))
            rvNonSubsDeviceList.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        else
            rvNonSubsDeviceList.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)

        // The remaining count is purchased minus enrolled. For example, 5 purchased and 3 enrolled
        // gives 2, and the label reads "License: Used (3)/Available (2)". The value is computed
        // once here and not refreshed.
        var remainedSubsDevices =
            sessionManager.getInt("purchasedDevices") - sessionManager.getInt(
                "enrolledDevices"
            )
        // The difference is not clamped, so 3 purchased with 5 enrolled reads "Available (-2)",
        // and the checks below then treat that count as neither zero nor positive.
        tvSubsUsedAvailable.text = "License: Used (" + sessionManager.getInt(
            "enrolledDevices"
        ) + ")/Available (" + remainedSubsDevices + ")"
        // Same arithmetic for the non-subscription counts, read from their own keys.
        var remainedNonSubsDevices =
            sessionManager.getInt("nonSubscriptionPurchasedDevices") - sessionManager.getInt(
                "nonSubscriptionEnrolledDevices"
            )
        tvNonSubsUsedAvailable.text = "License: Used (" + sessionManager.getInt(
            "nonSubscriptionEnrolledDevices"
        ) + ")/Available (" + remainedNonSubsDevices + ")"
        // Both name fields start with the device model name, so submitting without editing still
        // sends a name.
        etSubsDeviceName.setText(Utils.getDeviceModelName())
        etNonSubsDeviceName.setText(Utils.getDeviceModelName())

        // With nothing enrolled of either kind, both radio buttons appear and subscription starts
        // checked. The check is set before the listeners are attached, so
        // onSubscriptionCheckedChange does not run for it. The entry-row visibilities set here are
        // provisional; the adapter blocks and the purchase blocks below set them again.
        if (sessionManager.getInt("enrolledDevices") == 0 &&
            sessionManager.getInt("nonSubscriptionEnrolledDevices") == 0
        ) {
            rbSubscription.visibility = View.VISIBLE
            rbNonSubscription.visibility = View.VISIBLE
            rbSubscription.isChecked = true
            if (remainedSubsDevices == 0) {
                llSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llSubsEnterDeviceName.visibility = View.GONE
            }
            if (remainedNonSubsDevices == 0) {
                llNonSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llNonSubsEnterDeviceName.visibility = View.GONE
            }
        } else {
            // Once any device is enrolled, the choice between the two kinds is no longer offered.
            rbSubscription.visibility = View.GONE
            rbNonSubscription.visibility = View.GONE
        }

        // The remaining counts are passed as plain Int values. The listener keeps what was
        // computed at setup and never sees later session changes.
        tvTransferLicense.setOnClickListener {
            updateProfileListVisibility(
                this, remainedSubsDevices, llSubsProfileList, remainedNonSubsDevices,
                llNonSubsProfileList, llMainSubsNonSubs, llTransferLicense, it
            )
        }

        // Each listener receives the other radio button along with the changed one.
        rbSubscription.setOnCheckedChangeListener { compoundButton, aBoolean ->
            onSubscriptionCheckedChange(
                rbNonSubscription,
                compoundButton,
                aBoolean
            )
        }
        rbNonSubscription.setOnCheckedChangeListener { compoundButton, aBoolean ->
            onNonSubscriptionCheckedChange(
                rbSubscription,
                compoundButton,
                aBoolean
            )
        }

        // The adapter is only attached when userProfiles gave at least one entry. Otherwise the
        // list is hidden and the name row is shown when licenses remain: 2 remaining shows the
        // row, 0 hides it.
        if (nonSubscriptionProfiles.size > 0) {
            rvSubsDeviceList.visibility = View.VISIBLE
            // nonSubscriptionProfiles backs rvSubsDeviceList. The user name is trimmed and passed
            // once, when the adapter is built, so later edits to the field don't reach this
            // argument.
            val profileSelectAdapter: ProfileListAdapter =
                ProfileListAdapter(this, nonSubscriptionProfiles, (findViewById<View>(R.id.et_user_name) as EditText).text.toString().trim(), object : ProfileListAdapter.ProfileListInterface {
                    // Calls with isClicked false are ignored; only a click opens the confirmation
                    // dialog.
                    override fun onSelectProfile(
                        position: Int,
                        profile: ProfileListModel,
                        isClicked: Boolean
                    ) {
                        if (isClicked) {
                            // Nothing changes until the user confirms; OK runs
                            // onSubsProfileSelected for this position and Cancel clears every
                            // selection in both lists.
                            showMessageDialog(
                                "Device selection", getString(R.string.device_select_popup_message),
                                View.OnClickListener {
                                    // `i` is the adapter position and must index the current
                                    // nonSubscriptionProfiles. It marks that entry selected and
                                    // clears every other entry, so exactly one stays selected.
                                    fun onSubsProfileSelected(activity: LoginActivity, i: Int, llSubsProfileList: LinearLayout, view: View) {
                                        if (activity.messageDialog != null) {
                                            activity.messageDialog!!.dismiss()
                                        }
                                        // Marking happens before the checks below, so a
                                        // confirmation that ends in a toast still leaves this row
                                        // marked selected.
                                        activity.nonSubscriptionProfiles.get(i).setSelected(true)
                                        var n = 0
                                        val size: Int = activity.nonSubscriptionProfiles.size
                                        while (n < size) {
                                            if (n != i) {
                                                activity.nonSubscriptionProfiles.get(n).setSelected(false)
                                            }
                                            ++n
                                        }
                                        if (activity.nonSubscriptionProfiles.size > 0) {
                                            // The model's getName() becomes oldSerialNumber, which
                                            // registerDevice compares with DeviceInfo.serialNumber
                                            // to decide whether this is the same device and can
                                            // skip the request.
                                            activity.oldSerialNumber =
                                                activity.nonSubscriptionProfiles[i].getName()
                                            activity.deviceName =
                                                activity.nonSubscriptionProfiles[i].getProfile_name()
                                            // A profile with an empty name is still marked
                                            // selected and the dialog still dismissed, but no
                                            // request is sent.
                                            if (!TextUtils.isEmpty(activity.nonSubscriptionProfiles[i].getName())) {
                                                // The user name is read again at click time, not
                                                // taken from the value given to the adapter. An
                                                // empty or whitespace-only name shows a toast and
                                                // sends nothing.
                                                val booleanValue: Boolean =
                                                    (activity.findViewById<View>(R.id.et_user_name) as EditText)
                                                        .text.toString().trim().length == 0
                                                if (booleanValue) {
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(R.string.enter_user_name_first)
                                                    )
                                                } else if (llSubsProfileList.visibility == View.VISIBLE && TextUtils.isEmpty(
                                                        activity.deviceName
                                                    )
                                                ) {
                                                    // Reached when the profile section is visible and
                                                    // the chosen profile has no profile_name; that name
                                                    // would become deviceName, so nothing is sent.
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(R.string.please_enter_license_key)
                                                    )
                                                } else {
                                                    activity.selectedDeviceToken =
                                                        activity.nonSubscriptionProfiles[i].getId()
                                                    activity.selectedProfile =
                                                        activity.nonSubscriptionProfiles[i]
                                                    // The loader is shown before the request goes out.
                                                    // The request code is "PDOW" or "PD", chosen by
                                                    // Utils.isDeviceSamsung().
                                                    activity.dialogLoader.showDialog()
                                                    if (!Utils.isDeviceSamsung()) {
                                                        activity.registerDevice(
                                                            activity.deviceName,
                                                            "PDOW"
                                                        )
                                                    } else {
                                                        activity.registerDevice(
                                                            activity.deviceName,
                                                            "PD"
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The adapter's position is passed unchanged as i, and the
                                    // tapped dialog button as the last argument.
                                    onSubsProfileSelected(this@LoginActivity, position, llSubsProfileList, it)
                                },
                                View.OnClickListener {
                                    // Cancelling clears the selection in both lists, not just this
                                    // one, and refreshes both adapters so no row stays highlighted
                                    // in either list.
                                    fun clearProfileSelections(activity: LoginActivity, rvSubsDeviceList: RecyclerView, rvNonSubsDeviceList: RecyclerView, view: View) {
                                        if (!activity.nonSubscriptionProfiles.isEmpty()) {
                                            for (element in activity.nonSubscriptionProfiles) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (!activity.nonSubsProfilesList.isEmpty()) {
                                            for (element in activity.nonSubsProfilesList) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (activity.messageDialog != null) {
                                            activity.messageDialog!!.dismiss()
                                        }
                                        if (rvSubsDeviceList.adapter != null) {
                                            rvSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                        if (rvNonSubsDeviceList.adapter != null) {
                                            rvNonSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                    }
                                    clearProfileSelections(this@LoginActivity, rvSubsDeviceList, rvNonSubsDeviceList, it)
                                }
                            )
                        }
                    }
                })
            rvSubsDeviceList.adapter = profileSelectAdapter
        } else {
            rvSubsDeviceList.visibility = View.GONE
            if (remainedSubsDevices > 0) {
                llSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llSubsEnterDeviceName.visibility = View.GONE
            }
        }

        // nonSubsProfilesList only gains entries when nonSubscriptionUserProfiles is a JSON array,
        // so any other value in the reply leads to the else branch here.
        if (nonSubsProfilesList.size > 0) {
            rvNonSubsDeviceList.visibility = View.VISIBLE
            // nonSubsProfilesList backs rvNonSubsDeviceList, with the user name captured the same
            // way as for the other adapter.
            val adapter =
                ProfileListAdapter(this, nonSubsProfilesList, (findViewById<View>(R.id.et_user_name) as EditText).text.toString().trim(), object : ProfileListAdapter.ProfileListInterface {
                    override fun onSelectProfile(
                        position: Int,
                        deviceModelName: ProfileListModel,
                        isClicked: Boolean
                    ) {
                        if (isClicked) {
                            showMessageDialog(
                                "Device selection", getString(R.string.device_select_popup_message),
                                View.OnClickListener {
                                    // `i` must index the current nonSubsProfilesList. The
                                    // selection rules match onSubsProfileSelected.
                                    fun onNonSubsProfileSelected(activity: LoginActivity, i: Int, llNonSubsProfileList: LinearLayout, view: View) {
                                        if (activity.messageDialog != null) {
                                            activity.messageDialog!!.dismiss()
                                        }
                                        activity.nonSubsProfilesList.get(i).setSelected(true)
                                        var n = 0
                                        val size: Int = activity.nonSubsProfilesList.size
                                        while (n < size) {
                                            if (n != i) {
                                                activity.nonSubsProfilesList.get(n).setSelected(false)
                                            }
                                            ++n
                                        }
                                        if (activity.nonSubsProfilesList.size > 0) {
                                            // The same getName() value becomes oldSerialNumber
                                            // here, so the same-device shortcut in registerDevice
                                            // works for profiles from either list.
                                            activity.oldSerialNumber =
                                                activity.nonSubsProfilesList[i].getName()
                                            activity.deviceName =
                                                activity.nonSubsProfilesList[i].getProfile_name()
                                            if (!TextUtils.isEmpty(activity.nonSubsProfilesList[i].getName())) {
                                                val booleanValue: Boolean =
                                                    (activity.findViewById<View>(R.id.et_user_name) as EditText)
                                                        .text.toString().trim().length == 0
                                                if (booleanValue) {
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(R.string.enter_user_name_first)
                                                    )
                                                } else if (llNonSubsProfileList.visibility == View.VISIBLE && TextUtils.isEmpty(
                                                        activity.deviceName
                                                    )
                                                ) {
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(R.string.please_enter_license_key)
                                                    )
                                                } else {
                                                    activity.selectedDeviceToken =
                                                        activity.nonSubsProfilesList[i].getId()
                                                    activity.selectedProfile =
                                                        activity.nonSubsProfilesList[i]
                                                    activity.dialogLoader.showDialog()
                                                    // The non-subscription list sends its own pair of
                                                    // codes, "PDOWOT" or "PDOT", chosen by the same
                                                    // device check as the subscription list.
                                                    if (!Utils.isDeviceSamsung()) {
                                                        activity.registerDevice(
                                                            activity.deviceName,
                                                            "PDOWOT"
                                                        )
                                                    } else {
                                                        activity.registerDevice(
                                                            activity.deviceName,
                                                            "PDOT"
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    onNonSubsProfileSelected(this@LoginActivity, position, llNonSubsProfileList, it)
                                },
                                View.OnClickListener {
                                    // This mirrors clearProfileSelections, but it refreshes the
                                    // adapters before dismissing the dialog.
                                    fun clearNonSubsProfileSelections(activity: LoginActivity, rvSubsDeviceList: RecyclerView, rvNonSubsDeviceList: RecyclerView, view: View) {
                                        if (!activity.nonSubscriptionProfiles.isEmpty()) {
                                            for (element in activity.nonSubscriptionProfiles) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (!activity.nonSubsProfilesList.isEmpty()) {
                                            for (element in activity.nonSubsProfilesList) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (rvSubsDeviceList.adapter != null) {
                                            rvSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                        if (rvNonSubsDeviceList.adapter != null) {
                                            rvNonSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                        if (activity.messageDialog != null) {
                                            activity.messageDialog!!.dismiss()
                                        }
                                    }
                                    clearNonSubsProfileSelections(this@LoginActivity, rvSubsDeviceList, rvNonSubsDeviceList, it)
                                }
                            )
                        }
                    }
                })
            rvNonSubsDeviceList.adapter = adapter
        } else {
            rvNonSubsDeviceList.visibility = View.GONE
            if (remainedNonSubsDevices > 0) {
                llNonSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llNonSubsEnterDeviceName.visibility = View.GONE
            }
        }

        // This block runs after the adapter blocks above, so the visibility it sets for the
        // profile lists, the name-entry rows and the device lists overrides what those blocks set.
        // Moving it earlier would let the adapter branches have the final say.
        if (sessionManager.getInt("purchasedDevices") > 0) {
            // Any purchased subscription license shows the subscription section; the checks below
            // then narrow what is visible inside it.
            llSubsProfileList.visibility = View.VISIBLE

            // Equal purchased and enrolled counts leave zero remaining. So the profile list stays
            // visible and the name-entry row is hidden.
            if (sessionManager.getInt("purchasedDevices") == sessionManager.getInt(
                    "enrolledDevices"
                )
            ) {
                llSubsEnterDeviceName.visibility = View.GONE
                if (remainedSubsDevices == 0) {
                    llSubsProfileList.visibility = View.VISIBLE
                } else {
                    llSubsProfileList.visibility = View.GONE
                }
            } else {
                // With licenses left, the device list is hidden and the name-entry row shown
                // instead. This overrides the visibility set when the adapter was attached.
                if (remainedSubsDevices > 0) {
                    rvSubsDeviceList.visibility = View.GONE
                }
                // Example: 5 purchased and 3 enrolled gives 2 remaining, so the device list is
                // hidden and the name row shown; 5 purchased and 5 enrolled hides the row and
                // keeps the profile section visible.
                llSubsEnterDeviceName.visibility = View.VISIBLE
            }

            // With subscription licenses but no non-subscription ones there is only one kind to
            // choose, so both radio buttons are hidden.
            if (sessionManager.getInt("nonSubscriptionPurchasedDevices") == 0) {
                rbSubscription.visibility = View.GONE
                rbNonSubscription.visibility = View.GONE
            }
        } else {
            llSubsProfileList.visibility = View.GONE
        }

        if (sessionManager.getInt("nonSubscriptionPurchasedDevices") > 0) {
            // Mirrors the subscription block, using the non-subscription keys, rows and lists.
            llNonSubsProfileList.visibility = View.VISIBLE

            if (sessionManager.getInt("nonSubscriptionPurchasedDevices") == sessionManager.getInt(
                    "nonSubscriptionEnrolledDevices"
                )
            ) {
                llNonSubsEnterDeviceName.visibility = View.GONE
                if (remainedNonSubsDevices == 0) {
                    llNonSubsProfileList.visibility = View.VISIBLE
                } else {
                    llNonSubsProfileList.visibility = View.GONE
                }
            } else {
                if (remainedNonSubsDevices > 0) {
                    rvNonSubsDeviceList.visibility = View.GONE
                }
                llNonSubsEnterDeviceName.visibility = View.VISIBLE
            }

            // Likewise, with only non-subscription licenses bought, the radio buttons are hidden.
            if (sessionManager.getInt("purchasedDevices") == 0) {
                rbSubscription.visibility = View.GONE
                rbNonSubscription.visibility = View.GONE
            }
        } else {
            llNonSubsProfileList.visibility = View.GONE
        }

        // With nothing purchased of either kind, both the main section and the transfer section
        // are hidden, whatever the enrolled counts are.
        if (sessionManager.getInt("purchasedDevices") == 0 &&
            sessionManager.getInt("nonSubscriptionPurchasedDevices") == 0
        ) {
            llMainSubsNonSubs.visibility = View.GONE
            llTransferLicense.visibility = View.GONE
        } else {
            // When both kinds have no licenses left, the transfer section appears only if at least
            // one device is enrolled. Otherwise the main section stays. In both cases the buy-more
            // texts and the purchase plan are shown.
            if (remainedSubsDevices == 0 && remainedNonSubsDevices == 0) {
                if (sessionManager.getInt("enrolledDevices") > 0 || sessionManager.getInt(
                        "nonSubscriptionEnrolledDevices"
                    ) > 0
                ) {
                    // Example: 2 purchased and 2 enrolled with no non-subscription licenses leaves
                    // both remaining counts at 0 and one kind enrolled, so the transfer section
                    // replaces the main one.
                    llTransferLicense.visibility = View.VISIBLE
                    llMainSubsNonSubs.visibility = View.GONE
                } else {
                    llTransferLicense.visibility = View.GONE
                    llMainSubsNonSubs.visibility = View.VISIBLE
                }

                // The used-up message, its sub-message and the purchase plan appear whether the
                // transfer section or the main section is showing.
                tvBuyMoreMessage.text = getString(R.string.your_licenses_used_up)
                tvBuyMoreSubMessage.visibility = View.VISIBLE
                llPurchasePlan.visibility = View.VISIBLE
            } else {
                // With at least one kind still available, the add-device message replaces the
                // used-up text and the purchase plan is hidden.
                tvBuyMoreMessage.text = getString(R.string.you_can_add_device)
                tvBuyMoreSubMessage.visibility = View.GONE
                llPurchasePlan.visibility = View.GONE
                // This applies only when one kind still has licenses and the other has none. The
                // exhausted kind's list is hidden. When both kinds have licenses left, both lists
                // stay as set above.
                if (remainedSubsDevices > 0 && remainedNonSubsDevices == 0) {
                    llNonSubsProfileList.visibility = View.GONE
                } else if (remainedNonSubsDevices > 0 && remainedSubsDevices == 0) {
                    llSubsProfileList.visibility = View.GONE
                }

                llTransferLicense.visibility = View.GONE
                llMainSubsNonSubs.visibility = View.VISIBLE
            }
        }

        // The scroll runs 500 ms later on the main thread. By then this method has returned and
        // the visibility changes above have been applied.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ resetScrollPositions(nestedScrollSubs, nestedScrollNonSubs) }, 500)

        // Each submit button passes its own name-entry row to its handler.
        btnSubsSubmitDevice.setOnClickListener {
            // The subscription button goes to the companion onRegisterDeviceClick and the
            // non-subscription button to onEnterDeviceClick; each receives its own entry row to
            // decide whether a typed name is required.
            onRegisterDeviceClick(llSubsEnterDeviceName, this, it)
        }

        btnNonSubSubmitDevice.setOnClickListener {
            onEnterDeviceClick(llNonSubsEnterDeviceName, it)

        }
        btnPurchasePlan.setOnClickListener {
            // The purchase button reuses onPaymentDialogOkClick, which opens the payment screen
            // and also puts the login button back.
            onPaymentDialogOkClick(it)
        }

        ivProfileHelp.setOnClickListener {
            // The help icon only shows the fixed guidance dialog.
            onBuyMoreInfoClick(it)

        }
    }

    /**
     * Only themeType 0 and 2 have their own branches; every other stored value, including 1, uses
     * the else branch.
     */
    fun applyTheme() {
        when (sessionManager.getInt("themeType")) {
            0 -> {
                // Called from onResume and from every theme handler in the companion, so it sets
                // each themed view for whichever palette is stored; the views are looked up again
                // on every call.
                btn_login.background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                // The one-argument setColorFilter uses SRC_ATOP, which paints the scan icon solid
                // in the theme colour, while the email icon below is tinted with MULTIPLY.
                iv_scan_qr_code.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                tv_purchase.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                tv_login_title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                et_user_name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                et_password.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                iv_email.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryBlue), PorterDuff.Mode.MULTIPLY)
                iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login_logo_blue))
                view_email.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                view_password.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                // The icon follows isPasswordShown, so a theme change while the password is
                // visible keeps an icon for the visible state.
                if (isPasswordShown) {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_password_shown_blue))
                } else {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_password_hidden_blue))
                }

                iv_login_header.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login_header_blue))
                iv_login_footer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login_footer_blue))
            }

            2 -> {
                btn_login.background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                iv_scan_qr_code.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                tv_purchase.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                tv_login_title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                et_user_name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                et_password.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                iv_email.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorPrimaryGreen),
                    PorterDuff.Mode.MULTIPLY
                )
                iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login_logo_green))
                view_email.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                view_password.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                if (isPasswordShown) {
                    iv_hide_visible_pw.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_shown_green))
                } else {
                    iv_hide_visible_pw.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_password_hidden_green))
                }
                iv_login_header.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.login_header_green))
                iv_login_footer.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.login_footer_green))
            }
            else -> {
                // The else branch serves themeType 1, which the orange handlers store, and any
                // other stored value.
                btn_login.background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                iv_scan_qr_code.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
                tv_purchase.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                tv_login_title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                et_user_name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                et_password.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                iv_email.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
                iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login_logo))
                view_email.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                view_password.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                 if (isPasswordShown) {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_password_shown))
                } else {
                    iv_hide_visible_pw.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_password_hidden))
                }
                iv_login_header.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login_header))
                iv_login_footer.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.login_footer))
            }
        }
    }

    /**
     * Order matters: the activated check wins first, then the "use_owner_app_method" preference,
     * and only after that is Knox availability considered.
     */
    fun launchNextScreen() {
        // Utils.isDeviceSamsungAndActivated is tested before the owner-app preference, so a device
        // for which it is true always reaches MainActivity from here.
        if (Utils.isDeviceSamsungAndActivated(context)) {
                // is_first_install is set to 1 before MainActivity starts, so that screen sees it
                // on its first run.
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
                // This branch writes no is_first_install; Device.getInstance().isOwnerApp alone
                // picks MainActivity or OwnerWelcomeActivity.
                val target =
                    if (Device.getInstance().isOwnerApp) MainActivity::class.java else OwnerWelcomeActivity::class.java
                val intent = Intent(context, target)
                intent.flags =
                    (Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else if (PDCApp.isSamsungDevice) {
                // SuperLockState is built with this context; supportedActivation decides between
                // the license steps and a direct start of MainActivity.
                val knoxSupport = SuperLockState(context)
                if (knoxSupport.supportedActivation()) {
                    // This path starts its screen without finish(), so the login screen stays
                    // underneath and is shown again when that screen closes.
                    if (!knoxSupport.isESDKLicenseActivacted()) {
                        // is_knox_support is set to 0 before the admin check, so screens reached
                        // from here see the not-yet-licensed state.
                        sessionManager.setInt("is_knox_support", 0)
                        Log.d("LoginActivity", "Getting admin permissions")
                        // isAdminActive reports whether AdminReceiver is an active device admin
                        // for this app; only then is the license screen opened.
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
                            if (!knoxSupport.isESDKLicenseActivacted()) {
                                val productKeyIntent = Intent(context, LicenseManagerActivity::class.java)
                                // CLEAR_TOP alone brings back an existing LicenseManagerActivity
                                // in this task instead of stacking a second one.
                                productKeyIntent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(productKeyIntent)
                            }
                        } else {
                            Log.d("tag", "We need admin")
                            val getAdminIntent = Intent(context, GetAdminActivity::class.java)
                            // GetAdminActivity starts with no flags, on top of the login screen.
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
                    if (Device.getInstance().isOwnerApp) MainActivity::class.java else OwnerWelcomeActivity::class.java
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
        // Only called from the generic branches in login(), with the server message that matched
        // none of the known phrases.
        val error: MutableMap<String, Any> = HashMap()
        error["error_msg"] = errorMessage
        // The timestamp is a placeholder that the database server fills in when it writes, not the
        // device clock.
        error["last_msg_timestamp"] = ServerValue.TIMESTAMP
        error["error_type"] = "Login Error"
        // serial_no repeats the key used for the child path below, so each record also carries its
        // own serial.
        error["serial_no"] = sessionManager.getString("device_serial_number")
        // The email is read from the input field when the report is made, so it matches what the
        // user typed at the failed attempt.
        error["email"] = et_user_name.text.toString().trim()
        database.child(sessionManager.getString("device_serial_number")).setValue(error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be applied before the layout is inflated, or the views keep the
        // previous theme.
        Utils.changeTheme(this)
        setContentView(R.layout.activity_login)
        // context is assigned only after setContentView; nothing above reads it, and
        // Utils.changeTheme receives the activity directly.
        context = this

        // sessionManager is obtained before the loaders and before the extras are read, because
        // the update checks below read it.
        sessionManager = SessionManager.getInstance(this)
        dialogLoader = DialogLoader(context)
        downloadApkLoader = DownloadApkLoader(context)

        val filter1 = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registered before the early exit below, so every instance that reaches onDestroy has a
        // receiver to unregister there.
        registerReceiver(onDownloadCompleteReceiver, filter1)

        if (intent != null && intent.extras != null) {
            // A missing flag reads as false, so launches without it skip the update prompts.
            isFirstLaunch = intent.extras!!.getBoolean("is_first_launch")

            // An exit request finishes at once, before the service URL, listeners and theme are
            // set up.
            if (intent.extras!!.getBoolean("exitApp")) {
                finish()
                return
            }

            // Update prompts appear only on a first launch that carries extras; a forced update
            // wins over an optional one, so at most one dialog is shown.
            if (isFirstLaunch) {
                if (sessionManager.getBoolean("forceUpdate")) {
                    // The forced popup's button runs onUpdateAppPositive, which dismisses the
                    // popup, shows the download loader and starts the download.
                    Utils.showForceUpdatePopup(context) { di, i ->
                        onUpdateAppPositive.onClick(di, i)
                    }
                } else if (sessionManager.getBoolean("appUpdate")) {
                    // The optional dialog's button runs onUpdateAppAlternate, with the same
                    // effect.
                    Utils.showAppUpdateDialog(this) { di, i ->
                        onUpdateAppAlternate.onClick(di, i)
                    }
                }
            }
        }

        Log.e("LoginActivity", "onCreate: Serial Number IS : "  + sessionManager.getString("serial_number"))


        // Set before any click listener exists, so every request made from this screen uses the
        // current service URL.
        Constants.INSTANCE.setServiceUrl(Utils.getServiceUrl())
        // Order: the underline, version label and token request first, then the click listeners,
        // then the night mode. setDarkMode comes last because setDefaultNightMode can recreate the
        // activity when the mode changes, which runs onCreate again.
        setupViewsAndMessaging()
        setupClickListeners()
        setDarkMode()
    }

    /**
     * Sends the trimmed email to the forgotPassword endpoint and switches the forgot-password
     * dialog from its request panel to the success or failure panel. It relies on
     * showForgotPasswordDialog having bound those panels and is called from onForgotPasswordSubmit
     * after the address is validated and the loader shown. Offline, a toast is the only result.
     */
    fun requestPasswordReset(etResetEmail: EditText) {
        try {
            if (NetConnectivity.isOnline(context)) {
                // RetrofitExtra.getInstance() is used here, not the authorised instance used for
                // registration or the getInstanceV() instance used for login.
                val call: RetrofitService = RetrofitExtra.getInstance().create(RetrofitService::class.java)
                val requestBody = JsonObject()
                requestBody.addProperty("email", etResetEmail.text.toString().trim())
                val call1: Call<JsonObject> = call.forgotPassword(requestBody)
                Log.e("url", call1.request().toString())
                call1.enqueue(object : Callback<JsonObject?> {
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        t.printStackTrace()
                        dialogLoader.hideDialog()
                    }

                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        dialogLoader.hideDialog()
                        // The request panel is hidden on any server response, whether it succeeded
                        // or not; on a network failure only the loader is dismissed and the panel
                        // stays open.
                        llForgotPassword.visibility = View.GONE
                        // Only 200 or 201 with a body counts as delivered; any other code, or an
                        // empty body, shows the failure view.
                        if ((response.code() == 200 || response.code() == 201) && response.body() != null) {
                            // The Gson body is turned back into text and reparsed with org.json to
                            // read status and respones_msg.
                            val responseBody = response.body().toString()
                            Log.e("respCounter", response.body().toString())
                            llSuccessEmail.visibility = View.VISIBLE
                            llFailedEmail.visibility = View.GONE
                            try {
                                val jsonObject = JSONObject(responseBody)
                                // A status other than 1 still keeps the success view and only adds
                                // the server message; a missing field throws and is ignored below.
                                if (jsonObject.getInt("status") != 1) {
                                    Utils.showToast(context, jsonObject.getString("respones_msg"))
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } else {
                            llSuccessEmail.visibility = View.GONE
                            llFailedEmail.visibility = View.VISIBLE
                            if (response.errorBody() != null) {
                                // The error body is read into a string once and reused for every
                                // check that follows.
                                val errBody: String = response.errorBody()!!.string()
                                if (!TextUtils.isEmpty(errBody)) {
                                    // A JSON error body may carry a message; otherwise the raw body is shown
                                    if (errBody.startsWith("{") && errBody.endsWith("}")) {
                                        val jsonObject = JSONObject(errBody)
                                        if (Utils.contains(jsonObject, "respones_msg")) {
                                            Utils.showToast(context, jsonObject.optString("respones_msg"))
                                        } else {
                                            Utils.showToast(context, jsonObject.toString())
                                        }
                                    } else {
                                        Utils.showToast(context, errBody)
                                    }
                                }
                            }
                        }
                    }
                })
            } else {
                // Offline, nothing is sent; the dialog and its panels stay as they were.
                Utils.showToast(context, resources.getString(R.string.internet_error_msg))
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setupViewsAndMessaging() {
        // The underline flag is ORed into the existing paint flags, so any other flags on the
        // purchase label are kept.
        tv_purchase.paintFlags = tv_purchase.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tv_app_version.text = getString(R.string.version) + " : " + Utils.getAppVersion(this)
        // The token request completes asynchronously; until onFcmTokenComplete stores a value,
        // firebase_token may still be empty and login stops with the token error dialog.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onFcmTokenComplete(task) }
    }

    fun setupClickListeners() {
        // Must run after setContentView, since every getter used here looks its view up in the
        // current layout.
        tv_forogt_password.setOnClickListener { view -> onForgotPasswordClick(view) }
        // Guarded so a layout without these views skips them instead of throwing.
        if (tv_purchase != null) {
            tv_purchase.setOnClickListener { view -> onBuyMoreClick(view) }
        }
        if (btn_login != null) {
            btn_login.setOnClickListener { view -> onLoginClick(view) }
        }
        // The Done action runs the same validation as the login button through
        // onLoginEditorActionListener.
        et_password.setOnEditorActionListener { view, i, event -> onLoginEditorActionListener.onEditorAction(view, i, event) }
        ll_scan_qr_code.setOnClickListener { view -> onScanQrClick(view) }
        tv_use_owner_app_method.setOnClickListener { view -> onOwnerAppClick(view) }
        iv_hide_visible_pw.setOnClickListener { view -> onTogglePasswordClick(view) }
        tv_send_details.setOnClickListener { view -> sendFeedbackMail(view) }
        iv_change_app_theme.setOnClickListener { view -> onChangeThemeClick(view) }
        // Giving this overlay a listener makes it consume taps, so touches on its empty areas do
        // not pass to the login form behind it.
        ll_login_existing_profiles_list.setOnClickListener { view -> ignoreClick(view) }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(onDownloadCompleteReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // super is called first so the platform's own result handling runs before the scanner
        // check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The scanner opens only after this permission request and only when both camera and
        // storage are granted; a refusal does nothing.
        if (requestCode == 1234) {
            if (Utils.checkCameraAndStoragePermissions(this)) {
                qrScanActivityLauncher.launch(Intent(this, QRCodeScannerActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The status-bar colour is reapplied before the theme on every resume.
        Utils.setStatusBarColor(this)
        // Reapplied on every resume, so a theme change made on another screen shows when returning
        // here.
        applyTheme()
    }

    /**
     * Called after any successful login or registration. It persists the logged-in flag and then
     * either starts the next screen itself or hands over to launchNextScreen.
     */
    fun navigateAfterLogin() {
        // Marked logged in before navigating; the offline counter is reset only while a network is
        // reachable.
        sessionManager.setBoolean("is_logged_in", true)
        if (Utils.isNetworkAvailable(context)) {
            sessionManager.setInt("offline_counter", 0)
        }
        // Samsung devices use a separate flow; other devices go to the main screen only when this
        // app is device owner.
        if (!Utils.isDeviceSamsung()) {
            // Device.getInstance().isOwnerApp() decides whether MainActivity or the owner welcome
            // screen comes next.
            val intent: Intent = if (Device.getInstance().isOwnerApp()) {
                Intent(context, MainActivity::class.java)
            } else {
                Intent(context, OwnerWelcomeActivity::class.java)
            }
            // Clearing the task keeps Back from returning to the login screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            // launchNextScreen sets its own flags and, on the admin and license paths, may leave
            // this screen open underneath.
            launchNextScreen()
        }
    }

    /**
     * Three outcomes: a same-device shortcut that logs in locally with no request, a registration
     * request, or only a toast when offline. The progress bar and the login button are swapped
     * before any branch runs.
     */
    fun registerDevice(deviceName: String, appName: String) {
        if (Utils.isNetworkAvailable(context)) {
            Log.e("LoginActivity", "registerDevice: Selected Profile Id : $selectedDeviceToken")
            progress_bar.visibility = View.VISIBLE
            btn_login.visibility = View.GONE
            // Same device as before: log in with the selected profile without registering again
            if (oldSerialNumber.isNotEmpty() && oldSerialNumber.equals(DeviceInfo.serialNumber, false) && selectedDeviceToken.isNotEmpty()){
                // Example: oldSerialNumber "SN7" equal to DeviceInfo.serialNumber "SN7" with token
                // "p9" stores profile p9 and logs in without contacting the server; "sn7" would
                // not match, because the comparison is case-sensitive.
                sessionManager.setBoolean("is_logged_in", true)
                sessionManager.setString("profileId", selectedDeviceToken)
                // The views are restored at once because no request follows on this path.
                progress_bar.visibility = View.GONE
                btn_login.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(selectedDeviceToken)) {
                    // selectedProfile is lateinit. Reading it before assignment throws, so this
                    // check must come before any use.
                    if (this::selectedProfile.isInitialized) {
                        // The comparison is case-sensitive. Profile settings and PIN are applied
                        // only to the profile whose id equals the chosen token.
                        if (selectedProfile.id.equals(selectedDeviceToken, false)) {
                            if (selectedProfile.advanceSettings != null) {
                                APIManager(this@LoginActivity).handleAdvanceSettings(selectedProfile.advanceSettings!!)
                            }
                            // The same PIN is written under three keys to keep them in step. An
                            // empty PIN clears all three, so a previous profile's PIN does not
                            // linger.
                            if (!TextUtils.isEmpty(selectedProfile.pin)) {
                                sessionManager.setString("pin", selectedProfile.pin)
                                sessionManager.setString("kiosk_password", selectedProfile.pin)
                                sessionManager.setString(context.resources.getString(R.string.striveToLaunchPassword), selectedProfile.pin)
                            } else {
                                sessionManager.setString("pin", "")
                                sessionManager.setString("kiosk_password", "")
                                sessionManager.setString(context.resources.getString(R.string.striveToLaunchPassword), "")
                            }
                        }
                    }
                }
                // deviceName is stored before navigateAfterLogin so the next screen can read it.
                sessionManager.setString("deviceName", deviceName)
                navigateAfterLogin()
                return
            }
            // No request is sent without a stored Firebase token, because it goes out as
            // "fcmToken". This return leaves the progress bar as set at the start of the method.
            if (TextUtils.isEmpty(sessionManager.getString("firebase_token"))){
                Utils.showSingleButtonAlertDialog(context, "Error", "Firebase token is empty. Token is required. Please check play services are enabled in device.")
                return
            }
            // Start time used to report elapsed seconds in the uploaded logs.
            val startTime = System.currentTimeMillis()
            val requestBody = JsonObject()
            // Falls back to the serial number saved in the session when none was passed in.
            if (oldSerialNumber.isNotEmpty()){
                requestBody.addProperty("oldSerialNumber", oldSerialNumber)
            }else{
                requestBody.addProperty("oldSerialNumber", sessionManager.getString("old_device_serial_number"))
            }
            // serialNumber always comes from DeviceInfo here, unlike login(), which sends the
            // session's serial_number.
            requestBody.addProperty("serialNumber", DeviceInfo.serialNumber)
            requestBody.addProperty("appVersion", Utils.getAppVersion(context))
            requestBody.addProperty("appName", appName)
            requestBody.addProperty("deviceName", deviceName)
            requestBody.addProperty("appVersionCode", Utils.getAppVersionCode(context))
            requestBody.addProperty("fcmToken", sessionManager.getString("firebase_token"))
            // appName is saved before the request, so it persists even if registration fails.
            sessionManager.setString("appName", appName)
            // The request goes through RetrofitExtra.getApiAuthorizeInstance() to the
            // Keys.ServiceRegisterDevice path, not through the instance used by login().
            val url = Keys.ServiceRegisterDevice
            Log.e("LoginActivity", "registerDevice: URL : $url : Request : $requestBody")
            RetrofitExtra.getApiAuthorizeInstance().postApiWithUrl(url, requestBody).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // A network failure resets login state and every token, so the app is never
                    // left half logged in.
                    sessionManager.setBoolean(
                        "is_logged_in",
                        false
                    )
                    sessionManager.setString("token", "")
                    sessionManager.setString("profileId", "")
                    sessionManager.setString("active_access_token", "")
                    sessionManager.setString("api_auth_token", "")
                    progress_bar.visibility = View.GONE
                    btn_login.visibility = View.VISIBLE
                    // alertDialog is checked for null and for isShowing before it is dismissed.
                    if (alertDialog != null){
                        if (alertDialog!!.isShowing){
                            alertDialog!!.dismiss()
                        }
                    }
                    dialogLoader.hideDialog()
                    t.printStackTrace()
                    val endTime = System.currentTimeMillis() - startTime
                    // toSeconds truncates. For example, 2999 ms is reported as 2 seconds.
                    val totalTook = TimeUnit.MILLISECONDS.toSeconds(endTime)
                    var result = "Total Seconds took $totalTook" + "\n" + "Country : ${Locale.getDefault().country}"
                    if (t.message != null && !TextUtils.isEmpty(t.message)){
                        result+= "\nFailed Status : ${t.message}"
                    }
                    // The failure is uploaded under "RegisterDevice" with elapsed seconds, country
                    // and any throwable message.
                    APIManager(context).uploadErrorLogsOnServer("RegisterDevice", "FAILED : $result")
                    Log.e("LoginActivity", "registerDevice : onFailure")
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // The views are reset first here, and again at the end of onResponse.
                    progress_bar.visibility = View.GONE
                    btn_login.visibility = View.VISIBLE
                    Log.e("LoginActivity", "registerDevice : onResponse")
                    // With no body, the error body is read instead and the session is cleared.
                    if (response.body() != null) {
                        Log.e("LoginActivity","registerDevice : onResponse : Body : ${response.body()}")
                        // The body is reparsed with org.json so Utils.contains and getJSONObject
                        // can be used on it.
                        val responseObject = JSONObject(response.body().toString())
                        // Only 200 and 201 count as success. Any other code that still has a body
                        // takes the rejection branch, which clears the session.
                        if (response.code() == 200 || response.code() == 201) {
                            val totalTook =
                                (System.currentTimeMillis() - startTime).let { TimeUnit.MILLISECONDS.toSeconds(it) }
                            val result = "Total Seconds took $totalTook" + "\n" + "Country : ${Locale.getDefault().country}"
                            // A success also uploads a log line, tagged "Response Success" with
                            // elapsed seconds and country.
                            APIManager(context).uploadErrorLogsOnServer("RegisterDevice", "Response Success: $result")
                            // profileId is overwritten only when the response carries
                            // data.profileId. Otherwise the previously stored value stays.
                            if (Utils.contains(responseObject,"data")) {
                                val object1 = responseObject.getJSONObject("data")
                                if (Utils.contains(object1,"profileId")) {
                                    sessionManager.setString("profileId", object1.getString("profileId"))
                                }
                            }
                            // After registration, profile settings are applied only when a token
                            // and an old serial number were both supplied and the profile was set.
                            if (!TextUtils.isEmpty(selectedDeviceToken) && !TextUtils.isEmpty(
                                    oldSerialNumber
                                ) && this@LoginActivity::selectedProfile.isInitialized) {
                                if (selectedProfile.id.equals(selectedDeviceToken, false)) {
                                    if (selectedProfile.advanceSettings != null) {
                                        APIManager(this@LoginActivity).handleAdvanceSettings(
                                            selectedProfile.advanceSettings!!
                                        )
                                    }
                                    if (!TextUtils.isEmpty(selectedProfile.pin)) {
                                        sessionManager.setString(
                                            "pin",
                                            selectedProfile.pin
                                        )
                                        sessionManager.setString("kiosk_password", selectedProfile.pin)
                                        sessionManager.setString(
                                            context.resources.getString(R.string.striveToLaunchPassword), selectedProfile.pin)
                                    } else {
                                        sessionManager.setString("pin", "")
                                        sessionManager.setString("kiosk_password", "")
                                        sessionManager.setString(context.resources.getString(R.string.striveToLaunchPassword), "")
                                    }
                                }
                            }
                            // On success deviceName is stored and navigateAfterLogin marks the
                            // session logged in; the tokens in use are the ones stored by the
                            // earlier login reply.
                            sessionManager.setString("deviceName", deviceName)
                            navigateAfterLogin()
                        }else{
                            // A rejection clears the same login keys as a network failure, and
                            // deviceName as well, so no partial login survives.
                            sessionManager.setString("deviceName", "")
                            sessionManager.setBoolean(
                                "is_logged_in",
                                false
                            )
                            sessionManager.setString("token", "")
                            sessionManager.setString("profileId", "")
                            sessionManager.setString("active_access_token", "")
                            sessionManager.setString("api_auth_token", "")
                            // "respones_msg" must match the server's key exactly as spelled.
                            // Without it, state is cleared but no dialog or error upload happens.
                            if (Utils.contains(responseObject,"respones_msg")) {
                                val message = responseObject.getString("respones_msg")
                                val totalTook =
                                    (System.currentTimeMillis() - startTime).let { TimeUnit.MILLISECONDS.toSeconds(it) }
                                val result = "Total Seconds took $totalTook" + "\n" + "Country : ${Locale.getDefault().country}" + " : Error : $message"
                                APIManager(context).uploadErrorLogsOnServer("RegisterDevice", "Response Error: $result")
                                // Matching uses contains, so the message may carry extra text
                                // around these phrases. The first match wins, in this order: plan
                                // purchase, device limit, logout elsewhere.
                                if (message.startsWith("Please purchase plan") || message.contains("Please purchase plan") || message.startsWith("Please purchase/upgrade plan") || message.contains("Please purchase/upgrade plan")){
                                    progress_bar.visibility = View.GONE
                                    btn_login.visibility = View.VISIBLE
                                    // For the plan and device-limit messages the server's own text
                                    // is shown as it came.
                                    Utils.showAlertDialog(context, message)
                                    // A stored serial number containing "_" is cleared only for
                                    // these three rejections. Any other server message leaves it
                                    // as it is.
                                    if (sessionManager.getString("device_serial_number").contains("_")) {
                                        sessionManager.setString("device_serial_number", "")
                                    }
                                } else if (message.startsWith("You can not add more device") || message.contains("You can not add more device")){
                                    progress_bar.visibility = View.GONE
                                    btn_login.visibility = View.VISIBLE
                                    Utils.showAlertDialog(context, message)
                                    if (sessionManager.getString("device_serial_number").contains("_")) {
                                        sessionManager.setString("device_serial_number", "")
                                    }
                                } else if (message.startsWith("Please logout from another device") || message.contains("Please logout from another device")){
                                    progress_bar.visibility = View.GONE
                                    btn_login.visibility = View.VISIBLE
                                    // For this case the server's message is replaced by fixed
                                    // text.
                                    Utils.showAlertDialog(context, "You have logged in on another device. Please uninstall on other device and contact our support")
                                    if (sessionManager.getString("device_serial_number").contains("_")) {
                                        sessionManager.setString("device_serial_number", "")
                                    }
                                }else{
                                    // Any other message is shown as it is and leaves
                                    // device_serial_number untouched.
                                    progress_bar.visibility = View.GONE
                                    btn_login.visibility = View.VISIBLE
                                    Utils.showAlertDialog(context, message)
                                }
                            }
                        }
                    }else{
                        // With no body the same keys are cleared as for a rejection, before the
                        // error body is read.
                        sessionManager.setString("deviceName", "")
                        sessionManager.setBoolean(
                            "is_logged_in",
                            false
                        )
                        sessionManager.setString("token", "")
                        sessionManager.setString("profileId", "")
                        sessionManager.setString("active_access_token", "")
                        sessionManager.setString("api_auth_token", "")
                        if (response.errorBody() != null) {
                            // An OkHttp error body can be read only once, so its text is kept in
                            // data for the log, the upload and the parse.
                            val data = response.errorBody()?.string()
                            Log.e("LoginActivity", "registerDevice : onResponse : Error : $data")
                            val endTime = System.currentTimeMillis() - startTime
                            val xTime = TimeUnit.MILLISECONDS.toSeconds(endTime)
                            val xArgsResult =
                                "Total Seconds took $xTime" + "\n" + "Country : ${Locale.getDefault().country}" + " : Error : $data"
                            APIManager(context).uploadErrorLogsOnServer("RegisterDevice", "Response Error: $xArgsResult")
                            // Only an error body wrapped in braces is parsed as JSON. Plain-text
                            // or HTML error bodies are logged and uploaded but show no dialog.
                            if (data!!.startsWith("{") && data.endsWith("}")) {
                                val jsonObject = JSONObject(data)
                                if (Utils.contains(jsonObject,"respones_msg")) {
                                    val message = jsonObject.getString("respones_msg")
                                    // The same three phrases, in the same order, decide the dialog
                                    // and the serial clearing as in the body branch.
                                    if (message.startsWith("Please purchase plan") || message.contains("Please purchase plan") || message.startsWith("Please purchase/upgrade plan") || message.contains("Please purchase/upgrade plan")) {
                                        progress_bar.visibility =
                                            View.GONE
                                        btn_login.visibility = View.VISIBLE
                                        Utils.showAlertDialog(context, message)
                                        if (sessionManager.getString("device_serial_number").contains(
                                                "_")
                                        ) {
                                            sessionManager.setString("device_serial_number", "")
                                        }
                                    } else if (message.startsWith("You can not add more device") || message.contains("You can not add more device")) {
                                        progress_bar.visibility =
                                            View.GONE
                                        btn_login.visibility = View.VISIBLE
                                        Utils.showAlertDialog(context, message)
                                        if (sessionManager.getString("device_serial_number").contains(
                                                "_")
                                        ) {
                                            sessionManager.setString("device_serial_number", "")
                                        }
                                    } else if (message.startsWith("Please logout from another device") || message.contains("Please logout from another device")) {
                                        progress_bar.visibility =
                                            View.GONE
                                        btn_login.visibility = View.VISIBLE
                                        Utils.showAlertDialog(context, "You have logged in on another device. Please uninstall on other device and contact our support")
                                        if (sessionManager.getString("device_serial_number").contains("_")) {
                                            sessionManager.setString("device_serial_number", "")
                                        }
                                    }else{
                                        progress_bar.visibility = View.GONE
                                        btn_login.visibility = View.VISIBLE
                                        Utils.showAlertDialog(context, message)
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every onResponse outcome, so the loader and any app dialog are
                    // always dismissed.
                    progress_bar.visibility =
                        View.GONE
                    btn_login.visibility = View.VISIBLE
                    dialogLoader.hideDialog()
                    if (alertDialog != null){
                        if (alertDialog!!.isShowing){
                            alertDialog!!.dismiss()
                        }
                    }
                }
            })
        }else{
            // Offline: nothing is sent and the session is not touched.
            Utils.showToast(context, context.resources.getString(R.string.no_internet_connection_alert_msg))
        }
    }

    /**
     * A stored "NO" forces light mode. Any other non-empty value, including "no", forces dark
     * mode. An empty value follows the current configuration.
     */
    fun setDarkMode(){
        Log.e("Splash", "setDarkMode: " + sessionManager.getString("enable_dark_mode"))
        // isEmpty covers both a missing and an empty value, and both take the configuration path
        // below.
        if (!TextUtils.isEmpty(sessionManager.getString("enable_dark_mode"))){
            if (sessionManager.getString("enable_dark_mode").equals("NO")){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }else{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
        }else{
            // An undefined night mask falls to the else branch, which follows the system setting.
            when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                // Copying the current configuration into an explicit mode fixes it: a device in
                // dark mode now gets MODE_NIGHT_YES, which no longer follows later system changes.
                Configuration.UI_MODE_NIGHT_NO -> {
                    AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO
                    )
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES
                    )
                }
                else -> {
                    AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    )
                }
            }
        }
    }

    // Sends the device login request and stores the user and profile data from the reply.
    fun login(iv: String?, encryptedData: String?) {
        // This try only covers work done before enqueue returns. The callbacks run after login has
        // returned, so anything they throw is not caught here.
        try {
            // Connectivity is checked with NetConnectivity.isOnline here, while registerDevice
            // uses Utils.isNetworkAvailable.
            if (NetConnectivity.isOnline(context)) {
                // A missing push token stops the login before anything is sent, and the login
                // button is shown again in place of the progress bar.
                if (TextUtils.isEmpty(sessionManager.getString("firebase_token"))) {
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
                    Utils.showSingleButtonAlertDialog(
                        context,
                        "Error",
                        "Firebase token is empty. Token is required. Please check play services are enabled in device."
                    )
                    return
                }

                // scanBaseUrl is reset to the fixed login host only when both iv and encryptedData
                // are empty. If exactly one is given, this is skipped and neither value is sent.
                if (TextUtils.isEmpty(iv) && TextUtils.isEmpty(encryptedData)) {
                    sessionManager.setString(
                        "scanBaseUrl",
                        "https://login.example:3000/"
                    )
                }

                // Profile id and name are cleared before the request. Only the deviceProfile
                // branch writes them again, so every other outcome leaves them empty.
                sessionManager.setString("profileId", "")
                sessionManager.setString("profileName", "")

                // The button is hidden while the request is pending so it cannot be tapped again.
                // Every callback path that ends the attempt shows it again.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_login).visibility = View.GONE

                // Both lists are emptied so profiles from an earlier attempt do not mix with this
                // reply.
                nonSubsProfilesList.clear()
                nonSubscriptionProfiles.clear()

                // Elapsed time goes into the uploaded logs in whole seconds. For example, 2,750 ms
                // is truncated to 2.
                val startTime = System.currentTimeMillis()

                // Login goes through RetrofitExtra.getInstanceV(), a different instance from the
                // one registerDevice uses.
                val retrofit = RetrofitExtra.getInstanceV()
                val feedApi = retrofit.create(RetrofitService::class.java)

                val jsonObject = JsonObject()
                jsonObject.addProperty("appVersion", Utils.getAppVersion(context))
                // appName is always "PD" for login, whatever the vendor check returns;
                // registerDevice receives its code from the caller.
                jsonObject.addProperty("appName", "PD")
                jsonObject.addProperty(
                    "email",
                    findViewById<EditText>(R.id.et_user_name).text.toString().trim()
                )
                // The password is trimmed before sending, so "  abc1 " goes out as "abc1".
                jsonObject.addProperty(
                    "password",
                    findViewById<EditText>(R.id.et_password).text.toString().trim()
                )
                jsonObject.addProperty("fcmToken", sessionManager.getString("firebase_token"))

                // iv and encryptedData are sent only as a pair. Inside this block both are already
                // known to be non-empty, so the two inner checks always pass.
                if (!TextUtils.isEmpty(iv) && !TextUtils.isEmpty(encryptedData)) {
                    if (!TextUtils.isEmpty(iv))
                        jsonObject.addProperty("iv", iv)

                    if (!TextUtils.isEmpty(encryptedData))
                        jsonObject.addProperty("encryptedData", encryptedData)

                    // The device serial is read from DeviceInfo at most once and then reused from
                    // the session. An "Invalid serial number." reply clears it.
                    if (TextUtils.isEmpty(sessionManager.getString("serial_number"))) {
                        sessionManager.setString("serial_number", DeviceInfo.serialNumber)
                    }
                }
                // serialNumber is always sent. Without an encrypted login it is whatever the
                // session already holds, which may be empty.
                jsonObject.addProperty("serialNumber", sessionManager.getString("serial_number"))

                // The password is left out of the logged request body
                val loggedBody = JsonObject()
                // Only this copy drops the password; the object sent to the server still has it.
                for ((key, value) in jsonObject.entrySet()) {
                    if (key != "password") loggedBody.add(key, value)
                }
                Log.e("LoginActivity", "Login Type -> Request Body : $loggedBody")
                // The call object is created before logging so its request line can be logged and
                // written to the file.
                val call = feedApi.login(jsonObject)
                Log.e("url", call.request().toString() + "")
                Utils.writeLogToFile(context, "LoginActivity : Device Login Api :  URL : ${call.request()}")

                // The callbacks touch views and dialogs, so they must run on the main thread.
                call.enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        // Status, message and data are reset to empty on failure and on every
                        // response, before any parsing.
                        setLoginStatus("")
                        setLoginMessage("")
                        setLoginData("")
                        // The failure reason goes to the log file before the views are reset.
                        Utils.writeLogToFile(
                            context,
                            "LoginActivity : onFailure : setUserLogin : " + (t.message ?: "")
                        )
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
                        t.printStackTrace()

                        // Elapsed seconds are truncated the same way here, so a failure after 999
                        // ms reports 0.
                        val estimated = System.currentTimeMillis() - startTime
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(estimated)
                        var errorLogs: String
                        // The failure text is added only when the throwable has a non-empty
                        // message.
                        if (t.message != null && !TextUtils.isEmpty(t.message)) {
                            errorLogs =
                                "Total Seconds took " + seconds + "\nCountry : " + Locale.getDefault().country + "\nFailed Status : " + t.message
                        } else {
                            errorLogs =
                                "Total Seconds took " + seconds + "\nCountry : " + Locale.getDefault().country
                        }
                        // The upload is tagged "UserLoginAPI" with "FAILED", next to the tags used
                        // for replies.
                        APIManager(context).uploadErrorLogsOnServer("UserLoginAPI", "FAILED : $errorLogs")
                        // Hides the loader in case a profile confirmation or registration showed
                        // it.
                        dialogLoader.hideDialog()
                    }

                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        // Any response, including error codes, resets the offline counter because
                        // the server was reached.
                        sessionManager.setInt("offline_counter", 0)
                        Log.e("LoginActivity", "onResponse: ")
                        // The user profile list is emptied on every response. It is replaced with
                        // a new list only when userProfiles is a non-empty array, so an empty or
                        // missing array leaves it empty.
                        nonSubscriptionProfiles.clear()

                        setLoginStatus("")
                        setLoginMessage("")
                        setLoginData("")

                        // Only assigned in the deviceProfile branch, right before it is used.
                        var apiManager: APIManager

                        // A body is handled first. Only when it is null is the error body read.
                        if (response.body() != null) {
                            val jsonData = response.body().toString()
                            Log.e("LoginActivity", "Response : " + response.body())

                            Utils.writeLogToFile(
                                context,
                                "LoginActivity : onResponse : setUserLogin : SUCCESS : $jsonData"
                            )

                            val respObj = JSONObject(jsonData)
                            // Elapsed seconds are computed up front and used by whichever upload
                            // follows in this branch.
                            val estimated = System.currentTimeMillis() - startTime
                            val seconds = TimeUnit.MILLISECONDS.toSeconds(estimated)

                            // Only 200 and 201 go through the success parsing. Any other code with
                            // a body is handled by the else branch below.
                            if (response.code() == 200 || response.code() == 201) {
                                // A 200 or 201 reply with neither "data" nor "respones_msg"
                                // changes nothing apart from the final view reset.
                                if (Utils.contains(respObj, "data")) {
                                    val errorLogs =
                                        "Total Seconds took " + seconds + "\nCountry : " + Locale.getDefault().country
                                    // The elapsed time is uploaded for successful replies as well,
                                    // under the same API name as failures.
                                    APIManager(context).uploadErrorLogsOnServer("UserLoginAPI", "Response Error: $errorLogs")

                                    // The flag is reset on every accepted reply that has data,
                                    // before any profile handling runs.
                                    sessionManager.setBoolean(
                                        "database_initialised_v1",
                                        false
                                    )

                                    // getJSONObject throws JSONException if "data" is present but
                                    // not an object, and that happens inside the callback.
                                    val dataObj = respObj.getJSONObject("data")
                                    // One token is stored under three keys, and all three are
                                    // overwritten together, so they always match after a login
                                    // that returns a token.
                                    if (Utils.contains(dataObj, "token")) {
                                        sessionManager.setString(
                                            "token",
                                            dataObj.getString("token")
                                        )

                                        sessionManager.setString(
                                            "active_access_token",
                                            dataObj.getString("token")
                                        )

                                        sessionManager.setString(
                                            "api_auth_token",
                                            dataObj.getString("token")
                                        )
                                    }

                                    if (Utils.contains(dataObj, "user")) {
                                        // The same holds for "user": a non-object value throws
                                        // here.
                                        val userObj = dataObj.getJSONObject("user")
                                        // User fields are written only when present. A field
                                        // missing from this reply leaves the earlier session value
                                        // in place; it is not cleared.
                                        if (Utils.contains(userObj, "_id")) {
                                            sessionManager.setString(
                                                "_id",
                                                userObj.getString("_id")
                                            )
                                        }

                                        if (Utils.contains(userObj, "name")) {
                                            sessionManager.setString(
                                                "name",
                                                userObj.getString("name")
                                            )
                                        }

                                        if (Utils.contains(userObj, "email")) {
                                            sessionManager.setString(
                                                "email",
                                                userObj.getString("email")
                                            )
                                        }

                                        if (Utils.contains(userObj, "stripeCustomerId")) {
                                            sessionManager.setString(
                                                "stripeCustomerId",
                                                userObj.getString("stripeCustomerId")
                                            )
                                        }

                                        // getBoolean accepts a JSON boolean or the strings
                                        // "true"/"false" and throws for anything else.
                                        if (Utils.contains(userObj, "enable_two_step_email_verification")) {
                                            sessionManager.setBoolean(
                                                "enable_two_step_email_verification",
                                                userObj.getBoolean("enable_two_step_email_verification")
                                            )
                                        }

                                        if (Utils.contains(userObj, "email_verify")) {
                                            sessionManager.setBoolean(
                                                "email_verify",
                                                userObj.getBoolean("email_verify")
                                            )
                                        }
                                    }

                                    // A deviceProfile that carries an _id ends the handling here.
                                    // The profile is logged in, navigateAfterLogin runs and the
                                    // method returns early. That skips the device counts, both
                                    // profile lists, the purchase decision and the view reset and
                                    // hideDialog call at the end of onResponse.
                                    if (Utils.contains(dataObj, "deviceProfile")) {
                                        val deviceProfileObj = dataObj.getJSONObject("deviceProfile")

                                        // userId is stored whenever present, even if the _id check
                                        // below fails and handling falls through to the counts.
                                        var userId: String
                                        if (Utils.contains(deviceProfileObj, "userId")) {
                                            userId = deviceProfileObj.getString("userId")

                                            sessionManager.setString("userId", userId)
                                        }

                                        var id: String
                                        // Without an _id, the profile is not marked logged in and
                                        // handling falls through to the counts and lists. userId
                                        // may already have been stored by then.
                                        if (Utils.contains(deviceProfileObj, "_id")) {
                                            id = deviceProfileObj.getString("_id")
                                            sessionManager.setString("profileId", id)

                                            sessionManager.setBoolean(
                                                "is_logged_in",
                                                true
                                            )

                                            var name: String
                                            if (Utils.contains(deviceProfileObj, "profileName")) {
                                                name = deviceProfileObj.getString("profileName")
                                                sessionManager.setString("profileName", name)
                                            }

                                            var profileCounter: Int
                                            // getInt accepts numbers and numeric strings.
                                            // Fractions are truncated, for example 3.7 becomes 3;
                                            // other values throw.
                                            if (Utils.contains(deviceProfileObj, "profileCounter")) {
                                                profileCounter =
                                                    deviceProfileObj.getInt("profileCounter")

                                                sessionManager.setInt("profileCounter", profileCounter)
                                            }

                                            // The pin is stored under three keys. The third key is
                                            // the text of a string resource, so changing that
                                            // resource changes where the pin is stored.
                                            var pin: String
                                            if (Utils.contains(deviceProfileObj, "pin")) {
                                                pin = deviceProfileObj.getString("pin")

                                                sessionManager.setString("pin", pin)
                                                sessionManager.setString("kiosk_password", pin)
                                                sessionManager.setString(
                                                    context.resources.getString(R.string.thored_dot_sign),
                                                    pin
                                                )
                                            }

                                            // handleAdvanceSettings receives the whole
                                            // deviceProfile object here, whereas registerDevice
                                            // passes the parsed AdvanceSettings of the chosen
                                            // profile.
                                            apiManager = APIManager(context)
                                            apiManager.handleAdvanceSettings(deviceProfileObj)
                                            // navigateAfterLogin writes is_logged_in again and
                                            // picks the next screen.
                                            navigateAfterLogin()
                                            return
                                        }
                                    }

                                    // Each count is written only when the reply has it. Otherwise
                                    // the earlier stored number stays in the session.
                                    if (Utils.contains(dataObj, "purchasedDevices")) {
                                        // Example: a reply with purchasedDevices 5 but no
                                        // enrolledDevices stores 5 and keeps the enrolled count
                                        // from the previous login.
                                        sessionManager.setInt(
                                            "purchasedDevices",
                                            dataObj.getInt("purchasedDevices")
                                        )
                                    }

                                    if (Utils.contains(dataObj, "enrolledDevices")) {
                                        sessionManager.setInt(
                                            "enrolledDevices",
                                            dataObj.getInt("enrolledDevices")
                                        )
                                    }

                                    if (Utils.contains(dataObj, "nonSubscriptionPurchasedDevices")) {
                                        sessionManager.setInt(
                                            "nonSubscriptionPurchasedDevices",
                                            dataObj.getInt("nonSubscriptionPurchasedDevices")
                                        )
                                    }

                                    if (Utils.contains(dataObj, "nonSubscriptionEnrolledDevices")) {
                                        sessionManager.setInt(
                                            "nonSubscriptionEnrolledDevices",
                                            dataObj.getInt("nonSubscriptionEnrolledDevices")
                                        )
                                    }

                                    if (Utils.contains(dataObj, "nonSubscriptionUserProfiles")) {
                                        // nonSubscriptionUserProfiles is read only when it is a
                                        // JSONArray; any other type is ignored. userProfiles below
                                        // uses getJSONArray directly and throws if the value is
                                        // not an array.
                                        if (dataObj.get("nonSubscriptionUserProfiles") is JSONArray) {
                                            val nonSubscriptionUserProfilesArray =
                                                dataObj.getJSONArray("nonSubscriptionUserProfiles")
                                            // Empty arrays add nothing; each element is appended
                                            // in server order.
                                            if (nonSubscriptionUserProfilesArray!!.length() > 0) {
                                                for (i in 0 until nonSubscriptionUserProfilesArray.length()) {
                                                    val nonSubscriptionUserProfilesObj =
                                                        nonSubscriptionUserProfilesArray.getJSONObject(
                                                            i
                                                        )
                                                    // A fresh model per element; fields absent from the
                                                    // element keep the model's defaults.
                                                    val profileList = ProfileListModel()

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "_id"
                                                        )
                                                    ) {
                                                        // profile_id is first copied from _id and then
                                                        // overwritten if profileId is present, so profileId
                                                        // wins. For example, _id "a1" with profileId "p9"
                                                        // gives id "a1" and profile_id "p9".
                                                        profileList.id =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "_id"
                                                            )
                                                        profileList.profile_id =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "_id"
                                                            )
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "name"
                                                        )
                                                    ) {
                                                        profileList.name =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "name"
                                                            )
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "profileName"
                                                        )
                                                    ) {
                                                        profileList.profile_name =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "profileName"
                                                            )
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "profileId"
                                                        )
                                                    ) {
                                                        profileList.profile_id =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "profileId"
                                                            )
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "appName"
                                                        )
                                                    ) {
                                                        profileList.appName =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "appName"
                                                            )
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "userId"
                                                        )
                                                    ) {
                                                        profileList.userId =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "userId"
                                                            )
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "advancedSettings"
                                                        )
                                                    ) {
                                                        val advancedSettingsObj =
                                                            nonSubscriptionUserProfilesObj.getJSONObject(
                                                                "advancedSettings"
                                                            )
                                                        // Gson fills AdvanceSettings from the JSON. Fields
                                                        // absent from advancedSettings keep the class's
                                                        // defaults.
                                                        val advanceSettings = Gson()
                                                            .fromJson(
                                                                advancedSettingsObj.toString(),
                                                                ProfileListModel.AdvanceSettings::class.java
                                                            )
                                                        profileList.advanceSettings = advanceSettings
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "pin"
                                                        )
                                                    ) {
                                                        profileList.pin =
                                                            nonSubscriptionUserProfilesObj.getString(
                                                                "pin"
                                                            )
                                                    }

                                                    if (Utils.contains(
                                                            nonSubscriptionUserProfilesObj,
                                                            "profileCounter"
                                                        )
                                                    ) {
                                                        profileList.profileCounter =
                                                            nonSubscriptionUserProfilesObj.getInt(
                                                                "profileCounter"
                                                            )
                                                    }

                                                    // Elements are appended in server order to the list
                                                    // that login() cleared before the request.
                                                    nonSubsProfilesList.add(profileList)
                                                }
                                            }
                                        }
                                    }

                                    if (Utils.contains(dataObj, "userProfiles")) {
                                        // getJSONArray throws JSONException when userProfiles is
                                        // present but not an array.
                                        val userProfilesArray = dataObj.getJSONArray("userProfiles")
                                        if (userProfilesArray!!.length() > 0) {
                                            // A fresh list is installed before filling it, so
                                            // entries from the emptied list cannot mix with these.
                                            nonSubscriptionProfiles = ArrayList<ProfileListModel>()

                                            for (i in 0 until userProfilesArray.length()) {
                                                val userProfilesObj =
                                                    userProfilesArray.getJSONObject(i)
                                                Log.e(
                                                    "LoginActivity",
                                                    "onResponse: Profile Object : $userProfilesObj"
                                                )

                                                val profileList = ProfileListModel()
                                                if (Utils.contains(userProfilesObj, "_id")) {
                                                    profileList.id =
                                                        userProfilesObj.getString("_id")
                                                    profileList.profile_id =
                                                        userProfilesObj.getString("_id")
                                                }

                                                if (Utils.contains(userProfilesObj, "name")) {
                                                    profileList.name =
                                                        userProfilesObj.getString("name")
                                                }

                                                if (Utils.contains(userProfilesObj, "profileName")) {
                                                    profileList.profile_name =
                                                        userProfilesObj.getString("profileName")
                                                }

                                                if (Utils.contains(userProfilesObj, "profileId")) {
                                                    profileList.profile_id =
                                                        userProfilesObj.getString("profileId")
                                                }

                                                if (Utils.contains(userProfilesObj, "appName")) {
                                                    profileList.appName =
                                                        userProfilesObj.getString("appName")
                                                }

                                                if (Utils.contains(userProfilesObj, "userId")) {
                                                    profileList.userId =
                                                        userProfilesObj.getString("userId")
                                                }

                                                if (Utils.contains(userProfilesObj, "advancedSettings")) {
                                                    val advancedSettingsObj = userProfilesObj.getJSONObject("advancedSettings")
                                                    val advanceSettings = Gson().fromJson(advancedSettingsObj.toString(), ProfileListModel.AdvanceSettings::class.java)
                                                    profileList.advanceSettings = advanceSettings
                                                }

                                                if (Utils.contains(userProfilesObj, "pin")) {
                                                    profileList.pin =
                                                        userProfilesObj.getString("pin")
                                                }

                                                if (Utils.contains(userProfilesObj, "profileCounter")) {
                                                    profileList.profileCounter =
                                                        userProfilesObj.getInt("profileCounter")
                                                }
                                                // nonSubscriptionProfiles now refers to this new
                                                // list, so the adapter built later in
                                                // setupLicenseLayout shows its entries.
                                                nonSubscriptionProfiles.add(profileList)
                                            }
                                        }
                                    }

                                    // The purchase decision reads the counts back from the
                                    // session, not from this reply. A count missing from this
                                    // reply keeps whatever value was stored earlier, and that
                                    // stored value decides the branch. purchasedDevices is checked
                                    // before nonSubscriptionPurchasedDevices.
                                    if (sessionManager.getInt("purchasedDevices") > 0) {
                                        // Example: purchasedDevices 0 with
                                        // nonSubscriptionPurchasedDevices 3 still opens the
                                        // license layout; only 0 and 0 go straight to
                                        // registration.
                                        setupLicenseLayout()
                                    } else {
                                        if (sessionManager.getInt("nonSubscriptionPurchasedDevices") > 0) {
                                            setupLicenseLayout()

                                        } else {
                                            // The two branches differ only in the app tag passed:
                                            // "PDOW" when the device check is false, "PD" when it
                                            // is true. "PD" is the same appName sent in the
                                            // request.
                                            if (!Utils.isDeviceSamsung()) {
                                                // With nothing purchased there is no profile to
                                                // choose, so the device model name is registered.
                                                // registerDevice reads oldSerialNumber and
                                                // selectedDeviceToken as they stand; this path does
                                                // not change them.
                                                val deviceModelName =
                                                    Utils.getDeviceModelName()
                                                registerDevice(deviceModelName, "PDOW")
                                            } else {
                                                val deviceModelName =
                                                    Utils.getDeviceModelName()
                                                registerDevice(deviceModelName, "PD")
                                            }
                                        }

                                    }

                                } else if (Utils.contains(respObj, "respones_msg")) {
                                    // optString turns a non-string value into its text form, so
                                    // the phrase checks below always receive a string.
                                    val responseMessage = respObj.optString("respones_msg")
                                    val errorLogs =
                                        "Total Seconds took " + seconds + "\nCountry : " + Locale.getDefault().country +
                                                " : Error : " + responseMessage
                                    APIManager(context).uploadErrorLogsOnServer(
                                        "UserLoginAPI",
                                        "Response Error: $errorLogs"
                                    )
                                    // Messages are matched by substring, and the branches are
                                    // tested in order. A message containing more than one known
                                    // phrase takes the first matching branch.
                                    if (responseMessage.startsWith("Invalid password") || responseMessage.contains(
                                            "Invalid password"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        // An invalid password clears the password field but keeps
                                        // the user name for the next try.
                                        findViewById<EditText>(R.id.et_password).setText("")
                                        Utils.showAlertDialog(context, responseMessage)
                                    } else if (responseMessage.startsWith("Please purchase plan") || responseMessage.contains(
                                            "Please purchase plan"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(context, responseMessage)
                                        // device_serial_number is cleared only when it contains an
                                        // underscore; any other value is kept.
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("You can not add more device") || responseMessage.contains(
                                            "You can not add more device"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(context, responseMessage)
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("Please logout from another device") || responseMessage.contains(
                                            "Please logout from another device"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        // The serial is cleared before the dialog here; the order
                                        // makes no difference to what the user sees.
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                        // A fixed text is shown here instead of the server's
                                        // message.
                                        Utils.showAlertDialog(
                                            context,
                                            "You have logged in on another device. Please uninstall on other device and contact our support"
                                        )
                                    } else {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        // Unrecognised messages are reported via reportLoginError.
                                        // The user sees the fixed check-credentials text plus the
                                        // support string, not the server message.
                                        reportLoginError(responseMessage)
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                        Utils.showAlertDialog(
                                            context,
                                            getString(R.string.check_username_password) + getString(
                                                R.string.support_emmail
                                            )
                                        )
                                    }
                                }
                            } else {
                                // Non-200/201 replies that still carry a body land here. Only this
                                // branch and the error-body branch handle "Invalid serial
                                // number."; a 200/201 reply with that text falls to the generic
                                // branch.
                                if (Utils.contains(respObj, "respones_msg")) {
                                    val responseMessage = respObj.optString("respones_msg")
                                    val errorLogs =
                                        "Total Seconds took " + seconds + "\nCountry : " + Locale.getDefault().country +
                                                " : Error : " + responseMessage
                                    APIManager(context).uploadErrorLogsOnServer(
                                        "UserLoginAPI",
                                        "Response Error: $errorLogs"
                                    )
                                    if (responseMessage.startsWith("Invalid password") || responseMessage.contains(
                                            "Invalid password"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        findViewById<EditText>(R.id.et_password).setText("")
                                        Utils.showAlertDialog(context, responseMessage)
                                    } else if (responseMessage.startsWith("Please purchase plan") || responseMessage.contains(
                                            "Please purchase plan"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(context, responseMessage)
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("You can not add more device") || responseMessage.contains(
                                            "You can not add more device"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(context, responseMessage)
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("Please logout from another device") || responseMessage.contains(
                                            "Please logout from another device"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(
                                            context,
                                            "You have logged in on another device. Please uninstall on other device and contact our support"
                                        )
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("Invalid serial number.") || responseMessage.contains(
                                            "Invalid serial number."
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        // The cached serial is cleared before retrying, so no
                                        // later attempt reads the rejected value from the session.
                                        sessionManager.setString("serial_number", "")
                                        // The retry passes an empty pair, so a QR login that gets
                                        // this message continues as a plain credentials login and
                                        // scanBaseUrl is reset to the fixed login host.
                                        login("", "")
                                    } else {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        reportLoginError(responseMessage)
                                        Utils.showAlertDialog(
                                            context,
                                            getString(R.string.check_username_password) + getString(
                                                R.string.support_emmail
                                            )
                                        )
                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    }
                                }
                            }
                        } else if (response.errorBody() != null) {
                            // The error body is read once into jsonData, which serves the log, the
                            // upload and the parse.
                            val jsonData = response.errorBody()!!.string()
                            Log.e("LoginActivity", "onResponse: ERROR Body : $jsonData")

                            Utils.writeLogToFile(
                                context,
                                "LoginActivity : onResponse : setUserLogin : Error : $jsonData"
                            )

                            val estimated = System.currentTimeMillis() - startTime
                            val seconds = TimeUnit.MILLISECONDS.toSeconds(estimated)
                            val errorLogs =
                                "Total Seconds took " + seconds + "\nCountry : " + Locale.getDefault().country +
                                        " : Error : $jsonData"
                            APIManager(context).uploadErrorLogsOnServer("UserLoginAPI", "Response Error: $errorLogs")
                            // The error body is parsed only when it looks like a JSON object.
                            // Plain text or HTML bodies are only logged and uploaded, and the user
                            // sees no dialog.
                            if (jsonData.startsWith("{") && jsonData.endsWith("}")) {
                                val respObj = JSONObject(jsonData)
                                if (Utils.contains(respObj, "respones_msg")) {
                                    val responseMessage = respObj.optString("respones_msg")
                                    if (responseMessage.startsWith("Invalid password") || responseMessage.contains(
                                            "Invalid password"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        findViewById<EditText>(R.id.et_password).setText("")
                                        Utils.showAlertDialog(context, responseMessage)
                                    } else if (responseMessage.startsWith("Please purchase plan") || responseMessage.contains(
                                            "Please purchase plan"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(context, responseMessage)

                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("You can not add more device") || responseMessage.contains(
                                            "You can not add more device"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(context, responseMessage)

                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("Please logout from another device") || responseMessage.contains(
                                            "Please logout from another device"
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        Utils.showAlertDialog(
                                            context,
                                            "You have logged in on another device. Please uninstall on other device and contact our support"
                                        )

                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    } else if (responseMessage.startsWith("Invalid serial number.") || responseMessage.contains(
                                            "Invalid serial number."
                                        )
                                    ) {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        // The cached serial is cleared before the retry here too,
                                        // as in the body branch.
                                        sessionManager.setString("serial_number", "")
                                        login("", "")
                                    } else {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE

                                        reportLoginError(responseMessage)
                                        // Unlike the other generic branches, this one shows the
                                        // server's own message rather than the fixed
                                        // username/password text.
                                        Utils.showAlertDialog(context, responseMessage)

                                        if (sessionManager.getString("device_serial_number").contains("_"))
                                            sessionManager.setString("device_serial_number", "")
                                    }
                                }
                            }
                        }

                        // This view reset runs after every response path except the early return
                        // after navigateAfterLogin. It repeats the reset that most branches already
                        // did.
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
                        // The loader is hidden here too, covering confirmations and registrations
                        // that showed it.
                        dialogLoader.hideDialog()
                    }
                })
            } else {
                // When offline, no request is built and only a toast is shown.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
                dialogLoader.hideDialog()
                // This toast uses no_internet, while registerDevice shows
                // no_internet_connection_alert_msg for the same condition.
                Utils.showToast(context, getString(R.string.no_internet))
            }
        } catch (e: Exception) {
            // Exceptions are only printed. The progress bar and button are not reset here, so a
            // throw after they are switched leaves the progress state showing.
            e.printStackTrace()
        }
    }

    // dismiss change theme dialog
    private fun dismissChangeThemeDialog(alertDialogChangeTheme: AppCompatDialog) {
        // Dismisses the given theme dialog; themeType keeps its stored value.
        alertDialogChangeTheme.dismiss()
    }

    /**
     * Each tap builds a new theme dialog from the current themeType.
     */
    private fun onChangeThemeClick(v: View) {
        showChangeThemeDialog()
    }

    /**
     * Delegates the feedback mail to Utils.sendFeedbackMail with this activity's context.
     */
    private fun sendFeedbackMail(v: View) {
        Utils.sendFeedbackMail(context, "")
    }

    // consumes the click without any action
    private fun ignoreClick(v: View) {}

    /**
     * Each tap builds a new dialog and replaces alertDialogForgotPwd.
     */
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

    /**
     * Paired with onSubscriptionCheckedChange; together they keep at most one of the two buttons
     * checked.
     */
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

    companion object {
        /**
         * Used only by the QR launcher's log lines.
         */
        private const val mTag = "LoginActivity"

        /**
         * Stores 1 for orange; applyTheme and every themed dialog reach 1 through their else
         * branches. Unchecking does nothing, so clearing this button from another handler stores
         * nothing.
         */
        fun onOrangeThemeToggled(
            activity: LoginActivity,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppCompatDialog,
            checkbox: CompoundButton,
            checked: Boolean
        ) {
            if (checked) {
                activity.sessionManager.setInt(
                    "themeType",
                    1
                )
                activity.applyTheme()
                // Unchecking the other buttons fires their listeners with false, which return at
                // once.
                rbGreenTheme.isChecked = false
                rbBlueTheme.isChecked = false
                dialog.dismiss()
            }
        }

        /**
         * Stores 1 and applies it before checking the orange button. If that button was unchecked,
         * its listener repeats the store, apply and dismiss, and the second dismiss leaves the
         * already-dismissed dialog as it is.
         */
        fun onOrangeThemeClicked(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppCompatDialog,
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

        /**
         * Blue is stored as 0, the value the first branch of every theme switch tests.
         */
        fun onBlueThemeToggled(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            dialog: AppCompatDialog,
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

        /**
         * Row tap for blue, with the same order of store, apply, check and dismiss as the orange
         * row.
         */
        fun onBlueThemeClicked(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppCompatDialog,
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

        /**
         * Green is stored as 2, matched by the second branch of every theme switch.
         */
        fun onGreenThemeToggled(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppCompatDialog,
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

        /**
         * Row tap for green, following the same order as the other rows.
         */
        fun onGreenThemeClicked(
            activity: LoginActivity,
            rbOrangeTheme: RadioButton,
            rbGreenTheme: RadioButton,
            rbBlueTheme: RadioButton,
            dialog: AppCompatDialog,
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

        /**
         * Validates the address typed in the forgot-password dialog and only then starts the
         * reset. Empty text or a value rejected by Patterns.EMAIL_ADDRESS sets an error on the
         * field and focuses it. A valid address first fills the success label with the
         * forgot_password_desc text, so it is ready before a reply reveals that panel, then shows
         * the loader and calls requestPasswordReset.
         */
        fun onForgotPasswordSubmit(
            s: EditText,
            activity: LoginActivity,
            tvForgotPasswordSuccessEmail: TextView?,
            view: View?
        ) {
            // The text is trimmed before both checks, so surrounding spaces never cause a
            // rejection.
            if (s.text.toString().trim().isEmpty()) {
                s.error = activity.resources.getString(R.string.enter_email)
                s.isFocusable = true
                s.requestFocus()
            } else if (!Patterns.EMAIL_ADDRESS.matcher(s.text.toString().trim()).matches()) {
                s.error = activity.resources.getString(R.string.enter_valid_email)
                s.isFocusable = true
                s.requestFocus()
            } else {
                // The !! assumes the dialog layout has the success label.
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

        /**
         * Recomputes the profile sections when the transfer link is tapped, using the remaining
         * counts captured by setupLicenseLayout. A kind with purchased licenses always shows its
         * section; otherwise the section shows when licenses remain or its profile list has
         * entries. The main container hides only when both sections are hidden.
         */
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
                // Example: purchasedDevices 0, remaining 0 and two entries from userProfiles still
                // shows the subscription section, so those profiles stay selectable.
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
            // The main container follows the two sections: both hidden hides it, either one
            // visible shows it.
            if (llSubsProfileList.visibility == View.GONE && llNonSubsProfileList.visibility == View.GONE) {
                llSubsNonSubsMain.visibility = View.GONE
            } else {
                llSubsNonSubsMain.visibility = View.VISIBLE
            }

            // The transfer section always closes after the tap, whatever the counts.
            llTransferLicense.visibility = View.GONE
        }

        /**
         * Called 500 ms after setupLicenseLayout. fling(0) starts a zero-velocity fling that
         * replaces any running one, and smoothScrollTo then animates both lists back to the top.
         */
        fun resetScrollPositions(
            subsNestedScrollView: NestedScrollView,
            nonSubsNestedScrollView: NestedScrollView
        ) {
            subsNestedScrollView.apply {
                fling(0)
                smoothScrollTo(0, 0)
            }
            nonSubsNestedScrollView.apply {
                fling(0)
                smoothScrollTo(0, 0)
            }
        }

        /**
         * Handles the subscription submit button. It requires a name only while the entry row is
         * visible, rejects a trimmed, case-sensitive match in nonSubscriptionProfiles, then shows
         * the loader, clears the selection fields, copies the device serial to
         * old_device_serial_number and registers with "PDOW" or "PD", chosen by
         * Utils.isDeviceSamsung().
         */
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
            // Trimmed once for the duplicate check; the same expression is evaluated again when
            // deviceName is set.
            val deviceName = activity.etSubsDeviceName.text.toString().trim()

            // Check if the device name already exists
            val isDeviceNameAlreadyExists = if (activity.nonSubscriptionProfiles.isNotEmpty()) {
                activity.nonSubscriptionProfiles.any {
                    // Stored names are trimmed before comparing and the typed one already is, so
                    // stored "Lab 2 " matches typed "Lab 2", while "lab 2" does not.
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

            // The loader is shown only after validation passes, so both early returns leave it
            // hidden.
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
            // isNullOrEmpty gives the same answer here as TextUtils.isEmpty does in
            // onEnterDeviceClick, and equal values clear serial_number in the same way.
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
