package com.school.optimize.activities

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import com.school.optimize.R
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.NetConnectivity
import com.school.optimize.knox.license.QRCodeScannerActivity
import com.school.optimize.models.ProfileListModel
import com.school.optimize.utils.Constants
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ApiService
import unnamed.DeviceOwnerHelper
import unnamed.pm0
import unnamed.u8
import unnamed.w8
import unnamed.x0

class LoginActivity : AppCompatActivity() {
    private lateinit var context: Context
    private var isFirstLaunch: Boolean = false
    private lateinit var sessionManager: SessionManager
    private lateinit var selectedProfile: ProfileListModel
    private lateinit var dialogLoader: DialogLoader
    private lateinit var downloadApkLoader: DownloadApkLoader
    private lateinit var qrCodeLauncher: x0<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme has to be applied before the layout is inflated, or the views keep the
        // previous theme.
        Utils.changeTheme(this)
        setContentView(R.layout.activity_login)
        context = this

        sessionManager = SessionManager.getInstance(this)
        dialogLoader = DialogLoader(context)
        downloadApkLoader = DownloadApkLoader(context)

        val filter1 = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Registered before the early exit below, so every instance that reaches onDestroy has a
        // receiver to unregister there.
        registerReceiver(downloadCompleteReceiver, filter1)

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
                    Utils.showForceUpdatePopup(context) { di, i ->
                        onUpdateAppPositive(this, di, i)
                    }
                } else if (sessionManager.getBoolean("appUpdate")) {
                    Utils.showAppUpdateDialog(this) { di, i ->
                        onUpdateAppAlternate(this, di, i)
                    }
                }
            }
        }

        Log.e("LoginActivity", "onCreate: Serial Number IS : "  + sessionManager.getString("serial_number"))


        // Set before any click listener exists, so every request made from this screen uses the
        // current service URL.
        Constants.setServiceUrl(Utils.getServiceUrl())
        setupViewsAndMessaging()
        setupClickListeners()
        setDarkMode()
    }

    fun requestPasswordReset(etResetEmail: EditText) {
        try {
            if (NetConnectivity.isOnline(context)) {
                val call: ApiService = ApiClient.getClient().b(ApiService::class.java)
                val obj = JsonObject()
                obj.addProperty("email", etResetEmail.text.toString().trim())
                val call1: u8<JsonObject> = call.forgotPassword(obj)
                Log.e("url", call1.request().toString())
                call1.z(object : w8<JsonObject?> {
                    override fun onFailure(call: u8<JsonObject?>, t: Throwable) {
                        t.printStackTrace()
                        dialogLoader.hideDialog()
                    }

                    override fun onResponse(
                        call: u8<JsonObject?>,
                        response: pm0<JsonObject?>
                    ) {
                        dialogLoader.hideDialog()
                        // The request panel is hidden on any server response, whether it succeeded
                        // or not; on a network failure only the loader is dismissed and the panel
                        // stays open.
                        llForgotPassword.visibility = View.GONE
                        // Only 200 or 201 with a body counts as delivered; any other code, or an
                        // empty body, shows the failure view.
                        if ((response.b() == 200 || response.b() == 201) && response.a() != null) {
                            val obj = response.a().toString()
                            Log.e("respCounter", response.a().toString())
                            llSuccessEmail.visibility = View.VISIBLE
                            llFailedEmail.visibility = View.GONE
                            try {
                                val jsonObject = JSONObject(obj)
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
                            if (response.d() != null) {
                                // The error body is read into a string once and reused for every
                                // check that follows.
                                val errBody: String = response.d()!!.string()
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
                Utils.showToast(context, resources.getString(R.string.internet_error_msg))
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setupViewsAndMessaging() {
        tv_purchase.paintFlags = tv_purchase.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tv_app_version.text = getString(2131886661) + " : " + Utils.getAppVersion(this)
        FirebaseMessaging.l().o().b { task -> onFcmTokenComplete(this, task) }
    }

    fun setupClickListeners() {
        tv_forogt_password.setOnClickListener { view -> onForgotPasswordClick(this, view) }
        // Guarded so a layout without these views skips them instead of throwing.
        if (tv_purchase != null) {
            tv_purchase.setOnClickListener { view -> onBuyMoreClick(this, view) }
        }
        if (btn_login != null) {
            btn_login.setOnClickListener { view -> onLoginClick(this, view) }
        }
        et_password.setOnEditorActionListener { view, i, event -> onLoginEditorAction(this, view, i, event) }
        ll_scan_qr_code.setOnClickListener { view -> onScanQrClick(this, view) }
        tv_use_owner_app_method.setOnClickListener { view -> onOwnerAppClick(this, view) }
        iv_hide_visible_pw.setOnClickListener { view -> onTogglePasswordClick(this, view) }
        tv_send_details.setOnClickListener { view -> onSendDetailsClick(this, view) }
        iv_change_app_theme.setOnClickListener { view -> onChangeThemeClick(this, view) }
        ll_login_existing_profiles_list.setOnClickListener { view -> onExistingProfilesClick(view) }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadCompleteReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The scanner opens only after this permission request and only when both camera and
        // storage are granted; a refusal does nothing.
        if (requestCode == 1234) {
            if (Utils.checkCameraAndStoragePermissions(this)) {
                qrCodeLauncher.a(Intent(this, QRCodeScannerActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Utils.setStatusBarColor(this)
        // Reapplied on every resume, so a theme change made on another screen shows when returning
        // here.
        applyTheme()
    }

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
            val intent: Intent = if (DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                Intent(context, MainActivity::class.java)
            } else {
                Intent(context, OwnerWelcomeActivity::class.java)
            }
            // Clearing the task keeps Back from returning to the login screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        } else {
            launchNextScreen()
        }
    }

}
