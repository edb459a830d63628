package com.school.optimize.activities

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.school.optimize.R
import com.school.optimize.helpers.APIManager
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.NetConnectivity
import com.school.optimize.models.ProfileListModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.Call
import unnamed.Callback
import unnamed.DeviceInfo
import unnamed.Response
import unnamed.RetrofitService

/**
 * Login screen. Each attempt resets the stored profile id and name and both non-subscription lists
 * before sending a new request.
 */
class LoginActivity : AppCompatActivity() {
    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    lateinit var dialogLoader: DialogLoader
    lateinit var downloadApkLoader: DownloadApkLoader
    var nonSubscriptionProfilesList = ArrayList<ProfileListModel>()
    var nonSubscriptionProfiles = ArrayList<ProfileListModel>()
    var selectedProfile: ProfileListModel? = null

    // Sends the device login request and stores the user and profile data from the reply.
    fun login(iv: String?, encryptedData: String?) {
        // This try only covers work done before enqueue returns. The callbacks run after login has
        // returned, so anything they throw is not caught here.
        try {
            if (NetConnectivity.isOnline(context)) {
                // A missing push token stops the login before the views are switched, so the login
                // button stays visible and nothing is sent.
                if (TextUtils.isEmpty(sessionManager.getString("firebase_token"))) {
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
                nonSubscriptionProfilesList.clear()
                nonSubscriptionProfiles.clear()

                // Elapsed time goes into the uploaded logs in whole seconds. For example, 2,750 ms
                // is truncated to 2.
                val startTime = System.currentTimeMillis()

                val retrofit = ApiClient.getInstanceV()
                val feedApi = retrofit.create(RetrofitService::class.java)

                val jsonObject = JsonObject()
                jsonObject.addProperty("appVersion", Utils.getAppVersion(context))
                jsonObject.addProperty("appName", "PD")
                jsonObject.addProperty(
                    "email",
                    findViewById<EditText>(R.id.et_user_name).text.toString().trim()
                )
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
                        sessionManager.setString("serial_number", DeviceInfo.serialNumber())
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
                        APIManager(context).uploadErrorLogsOnServer("UserLoginAPI", "FAILED : $errorLogs")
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
                        getUserProfiles().clear()

                        setLoginStatus("")
                        setLoginMessage("")
                        setLoginData("")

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
                            val estimated = System.currentTimeMillis() - startTime
                            val seconds = TimeUnit.MILLISECONDS.toSeconds(estimated)

                            // Only 200 and 201 go through the success parsing. Any other code with
                            // a body is handled by the else branch below.
                            if (response.code() == 200 || response.code() == 201) {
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
                                    // The profile is logged in, onProfileLoggedIn runs and the
                                    // method returns early. That skips the device counts, both
                                    // profile lists, the purchase decision and the view reset and
                                    // hideDialog call at the end of onResponse.
                                    if (Utils.contains(dataObj, "deviceProfile")) {
                                        val deviceProfileObj = dataObj.getJSONObject("deviceProfile")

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

                                            apiManager = APIManager(context)
                                            apiManager.handleAdvanceSettings(deviceProfileObj)
                                            onProfileLoggedIn()
                                            return
                                        }
                                    }

                                    // Each count is written only when the reply has it. Otherwise
                                    // the earlier stored number stays in the session.
                                    if (Utils.contains(dataObj, "purchasedDevices")) {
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

                                                    getNonSubscriptionUserProfiles().add(profileList)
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
                                            setUserProfiles(ArrayList<ProfileListModel>())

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
                                                getUserProfiles().add(profileList)
                                            }
                                        }
                                    }

                                    // The purchase decision reads the counts back from the
                                    // session, not from this reply. A count missing from this
                                    // reply keeps whatever value was stored earlier, and that
                                    // stored value decides the branch. purchasedDevices is checked
                                    // before nonSubscriptionPurchasedDevices.
                                    if (sessionManager.getInt("purchasedDevices") > 0) {
                                        handlePurchasedDevices()
                                    } else {
                                        if (sessionManager.getInt("nonSubscriptionPurchasedDevices") > 0) {
                                            handlePurchasedDevices()

                                        } else {
                                            // The two branches differ only in the app tag passed:
                                            // "PDOW" when the device check is false, "PD" when it
                                            // is true. "PD" is the same appName sent in the
                                            // request.
                                            if (!Utils.isDeviceSamsung()) {
                                                val deviceModelName =
                                                    Utils.getDeviceModelName()
                                                handleNoPurchasedDevices(deviceModelName, "PDOW")
                                            } else {
                                                val deviceModelName =
                                                    Utils.getDeviceModelName()
                                                handleNoPurchasedDevices(deviceModelName, "PD")
                                            }
                                        }

                                    }

                                } else if (Utils.contains(respObj, "respones_msg")) {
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
                                        // Unrecognised messages are kept via setLoginErrorMessage.
                                        // The user sees the fixed check-credentials text plus the
                                        // support string, not the server message.
                                        setLoginErrorMessage(responseMessage)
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
                                        retryLogin("", "")
                                    } else {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE
                                        setLoginErrorMessage(responseMessage)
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
                                        retryLogin("", "")
                                    } else {
                                        findViewById<ProgressBar>(R.id.progress_bar).visibility =
                                            View.GONE
                                        findViewById<Button>(R.id.btn_login).visibility =
                                            View.VISIBLE

                                        setLoginErrorMessage(responseMessage)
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
                        // after onProfileLoggedIn. It repeats the reset that most branches already
                        // did.
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
                        dialogLoader.hideDialog()
                    }
                })
            } else {
                // When offline, no request is built and only a toast is shown.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                findViewById<Button>(R.id.btn_login).visibility = View.VISIBLE
                dialogLoader.hideDialog()
                Utils.showToast(context, getString(R.string.no_internet))
            }
        } catch (e: Exception) {
            // Exceptions are only printed. The progress bar and button are not reset here, so a
            // throw after they are switched leaves the progress state showing.
            e.printStackTrace()
        }
    }
}
