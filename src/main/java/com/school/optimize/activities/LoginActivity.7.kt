package com.school.optimize.activities

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.JsonObject
import com.school.optimize.R
import com.school.optimize.helpers.APIManager
import com.school.optimize.models.ProfileListModel
import com.school.optimize.utils.Keys
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.Call
import unnamed.Callback
import unnamed.DeviceInfo
import unnamed.Response

/**
 * Handles device registration against the server and applies the selected profile's PIN and
 * advanced settings to the session.
 */
class LoginActivity : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var sessionManager: SessionManager
    private lateinit var selectedProfile: ProfileListModel
    private var oldSerialNumber: String = ""
    private var selectedDeviceToken: String = ""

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
            if (oldSerialNumber.isNotEmpty() && oldSerialNumber.equals(DeviceInfo.getSerialNumber(), false) && selectedDeviceToken.isNotEmpty()){
                sessionManager.setBoolean("is_logged_in", true)
                sessionManager.setString("profileId", selectedDeviceToken)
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
            requestBody.addProperty("serialNumber", DeviceInfo.getSerialNumber())
            requestBody.addProperty("appVersion", Utils.getAppVersion(context))
            requestBody.addProperty("appName", appName)
            requestBody.addProperty("deviceName", deviceName)
            requestBody.addProperty("appVersionCode", Utils.getAppVersionCode(context))
            requestBody.addProperty("fcmToken", sessionManager.getString("firebase_token"))
            // appName is saved before the request, so it persists even if registration fails.
            sessionManager.setString("appName", appName)
            val url = Keys.ServiceRegisterDevice
            Log.e("LoginActivity", "registerDevice: URL : $url : Request : $requestBody")
            ApiClient.getService().postRequest(url, requestBody).enqueue(object : Callback<JsonObject> {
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
                    if (getAppDialog() != null){
                        if (getAppDialog()!!.isShowing){
                            getAppDialog()!!.dismiss()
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
                    APIManager(context).uploadErrorLogsOnServer("RegisterDevice", "FAILED : $result")
                    Log.e("LoginActivity", "registerDevice : onFailure")
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    progress_bar.visibility = View.GONE
                    btn_login.visibility = View.VISIBLE
                    Log.e("LoginActivity", "registerDevice : onResponse")
                    // With no body, the error body is read instead and the session is cleared.
                    if (response.body() != null) {
                        Log.e("LoginActivity","registerDevice : onResponse : Body : ${response.body()}")
                        val responseObject = JSONObject(response.body().toString())
                        // Only 200 and 201 count as success. Any other code that still has a body
                        // takes the rejection branch, which clears the session.
                        if (response.code() == 200 || response.code() == 201) {
                            val totalTook =
                                (System.currentTimeMillis() - startTime).let { TimeUnit.MILLISECONDS.toSeconds(it) }
                            val result = "Total Seconds took $totalTook" + "\n" + "Country : ${Locale.getDefault().country}"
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
                                    progress_bar.visibility = View.GONE
                                    btn_login.visibility = View.VISIBLE
                                    Utils.showAlertDialog(context, message)
                                }
                            }
                        }
                    }else{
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
                    if (getAppDialog() != null){
                        if (getAppDialog()!!.isShowing){
                            getAppDialog()!!.dismiss()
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
        if (!TextUtils.isEmpty(sessionManager.getString("enable_dark_mode"))){
            if (sessionManager.getString("enable_dark_mode").equals("NO")){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }else{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
        }else{
            // An undefined night mask falls to the else branch, which follows the system setting.
            when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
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
}
