/*
 * Keeps a managed device in step with a remote service. It uploads the locally stored app list,
 * reconciles it with the server's list, pulls profile and advanced settings, applies them to
 * hardware keys and device features, and logs activity back to the server. Each network method
 * builds a Gson JsonObject, enqueues a Retrofit call and passes every body or error body to
 * checkErrorResponse, which can log the user out through logoutUser and enableAllAppsAndLogout.
 * Methods share state through SessionManager keys such as token, is_logged_in, profileCounter,
 * applications and offline_counter, and through the Realm PackageModel table. Settings flow in a
 * fixed order: getProfileDetails or updateProfileDetails store flags through
 * handleAdvanceSettings, and handleDeviceSettingKeys reads them back and applies them through
 * changeDeviceSettings. Fetch progress is signalled with Utils.sendFetchDataBroadcast, true when a
 * fetch starts and false when it ends or fails.
 */
package com.school.optimize.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.school.optimize.PDCApp
import com.school.optimize.R
import com.school.optimize.activities.LoginActivity
import com.school.optimize.bloat.Bloatware
import com.school.optimize.models.ProfileListModel
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.Keys
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.DeviceDetails
import unnamed.DeviceInfo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkManager
import com.school.optimize.engine.Device
import com.school.optimize.knox.startup.SuperLockState
import com.school.optimize.retrofit.RetrofitExtra
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every method works through the context given to the constructor and the SessionManager taken
 * from it in init. getProfileDetails builds a second APIManager on the same context just to call
 * updateDataOnServer. Callbacks run after the enqueuing call has returned, so the context must
 * still be usable when responses arrive. enableAllAppsAndLogout finishes it when it is an
 * Activity.
 */
class APIManager(var context: Context) {
    /**
     * Declared without an initializer and assigned once in the init block at the end of the class,
     * so it is set before any method can run.
     */
    var sessionManager: SessionManager

    /**
     * Maps a numeric setting type to one device call. isDisabled true means block the feature, and
     * most branches pass its inverse, !isDisabled, as the allow flag. A type with no matching
     * branch falls through the when and makes no call. Any exception thrown by Device or
     * SuperLockState is printed and swallowed, so handleDeviceSettingKeys goes on to the next
     * setting even when one call fails.
     */
    private fun changeDeviceSettings(settingType: Int, isDisabled: Boolean) {
        try {
            when (settingType) {
                // Type 1 passes isDisabled unchanged to hideStatusBar, unlike the key branches,
                // which invert it before calling allowHardwareKeys.
                1 -> Device.getInstance().hideStatusBar(isDisabled, context)
                2 -> Device.getInstance()
                    .allowHardwareKeys(!isDisabled, KeyEvent.KEYCODE_HOME, context)
                3 -> Device.getInstance()
                    .allowHardwareKeys(!isDisabled, KeyEvent.KEYCODE_BACK, context)
                // Type 4 sets KEYCODE_MENU and KEYCODE_APP_SWITCH the same way, so true blocks
                // both keys and false allows both. updateProfileDetails later reports recents as
                // disabled when either key is not allowed, so the two stay consistent only while
                // both are changed together here.
                4 -> if (isDisabled) {
                    Device.getInstance()
                        .allowHardwareKeys(false, KeyEvent.KEYCODE_MENU, context)
                    Device.getInstance()
                        .allowHardwareKeys(false, KeyEvent.KEYCODE_APP_SWITCH, context)
                } else {
                    Device.getInstance()
                        .allowHardwareKeys(true, KeyEvent.KEYCODE_MENU, context)
                    Device.getInstance()
                        .allowHardwareKeys(true, KeyEvent.KEYCODE_APP_SWITCH, context)
                }
                5 -> Device.getInstance()
                    .allowHardwareKeys(!isDisabled, KeyEvent.KEYCODE_POWER, context)
                // Knox types do nothing unless Knox is active and SuperLockState returns an instance.
                // getInstance is called again for the !!, which relies on it returning a non-null
                // instance the second time too.
                6 -> if (PDCApp.isDeviceSamsungActivated(context) && SuperLockState.getInstance(context) != null) {
                    SuperLockState.getInstance(context)!!.allowFirmwareRecovery(!isDisabled)
                }
                8 -> Device.getInstance()
                    .allowHardwareKeys(!isDisabled, KeyEvent.KEYCODE_VOLUME_UP, context)
                9 -> if (PDCApp.isDeviceSamsungActivated(context) && SuperLockState.getInstance(context) != null) {
                    SuperLockState.getInstance(context)!!.allowBluetooth(!isDisabled)
                }
                12 -> if (PDCApp.isDeviceSamsungActivated(context) && SuperLockState.getInstance(context) != null) {
                    SuperLockState.getInstance(context)!!.allowMultiWindowMode(!isDisabled)
                }
                15 -> Device.getInstance()
                    .allowHardwareKeys(!isDisabled, KeyEvent.KEYCODE_VOLUME_DOWN, context)
                // Types 16 and 18 act on packages rather than keys: true calls disablePackage and
                // false calls enablePackage for each named package. The integer results of those
                // calls are ignored here.
                16 -> if (isDisabled) {
                    Device.getInstance()
                        .disablePackage("com.samsung.android.bixby.service", context)
                    Device.getInstance()
                        .disablePackage("com.samsung.android.app.settings.bixby", context)
                } else {
                    Device.getInstance()
                        .enablePackage("com.samsung.android.bixby.service", context)
                    Device.getInstance()
                        .enablePackage("com.samsung.android.app.settings.bixby", context)
                }
                // OTA upgrades are allowed exactly when the stored flag is not 1, the same
                // inversion the key types use.
                17 -> Device.getInstance().allowOTAUpgrade(!isDisabled, context)
                18 -> if (isDisabled) {
                    Device.getInstance()
                        .disablePackage("com.samsung.android.hmt.vrsvc", context)
                } else {
                    Device.getInstance()
                        .enablePackage("com.samsung.android.hmt.vrsvc", context)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uploads the full local app list. On a background thread it reads every PackageModel row from
     * Realm and turns each kept row into a JSON entry. Back on the main thread it sends the
     * entries through updateAppList, or ends the fetch if none were built. getApplicationList
     * calls it when the server returns no names while an older list is stored.
     */
    fun checkAndUpdateAppsList() {
        if (Utils.isNetworkAvailable(context)) {
            Log.e(TAG, "checkAndUpdateAppsList: ")
            // A new single-thread executor runs the Realm read off the main thread. The Handler on
            // the main looper brings the result back, so updateAppList and the broadcast run on
            // the main thread. The executor is shut down from the posted block once its only task
            // is done.
            val service: ExecutorService = Executors.newSingleThreadExecutor()
            val handler: Handler = Handler(Looper.getMainLooper())
            // requestObject, applications and localAppsList are created on the calling thread but
            // filled only inside the background task. They are read only in the block posted
            // afterwards, so all writes happen before the main thread sees them.
            val requestObject = JsonObject()
            requestObject.addProperty(
                "serialNumber",
                DeviceInfo.serialNumber
            )
            val applications = JsonArray()
            val localAppsList = ArrayList<PackageModel>()
            service.execute(Runnable {
                // A Realm instance is confined to the thread that opened it. So this instance is
                // closed on the executor thread before handler.post, and every field of the
                // managed PackageModel rows is read inside this task. Moving those reads into the
                // posted block would touch a closed instance from another thread.
                val realm = Realm.getDefaultInstance()
                val packageList = realm.where(PackageModel::class.java).findAll()
                // With no rows the loop is skipped and an empty applications array is attached.
                // The posted block then ends the fetch with a false broadcast instead of
                // uploading.
                if (packageList != null && packageList.size > 0) {
                    Log.e("UploadDataWorker", "doWork: updateAppList called.")
                    localAppsList.addAll(packageList)
                }
                if (localAppsList.size > 0) {
                    for (i in localAppsList.indices) {
                        // Enabled system apps are only sent when uploading system packages is enabled
                        if (localAppsList[i].appType == 1 && !sessionManager.getBoolean(
                                "upload_system_package"
                            ) && Device.getInstance().isPackageEnabled(
                                localAppsList[i].packageName,
                                context
                            )
                        ) {
                            continue
                        }
                        // Each kept package becomes one JSON object. removeAppsListOnServer builds
                        // the same field set for its newApplications array, except that app_status
                        // there is always Installed.
                        val applicationObject = JsonObject()
                        applicationObject.addProperty(
                            "package_name",
                            localAppsList[i].packageName
                        )
                        // Unless the device is Samsung-activated or the owner app, app_disable
                        // sends the stored isChecked flag. Otherwise it is true exactly when the
                        // package is not enabled.
                        if (!Utils.isDeviceSamsungAndActivated(context) && !Device.getInstance().isOwnerApp) {
                            applicationObject.addProperty(
                                "app_disable",
                                localAppsList[i].isChecked
                            )
                        } else {
                            applicationObject.addProperty(
                                "app_disable",
                                !Device.getInstance().isPackageEnabled(
                                    localAppsList[i].packageName,
                                    context
                                )
                            )
                        }
                        // installType falls back to the literal Installed when it is null or
                        // empty, because TextUtils.isEmpty treats null as empty.
                        if (!TextUtils.isEmpty(localAppsList[i].installType)) {
                            applicationObject.addProperty(
                                "app_status",
                                localAppsList[i].installType
                            )
                        } else {
                            applicationObject.addProperty(
                                "app_status",
                                "Installed"
                            )
                        }
                        applicationObject.addProperty(
                            "app_name",
                            localAppsList[i].packageLabel
                        )
                        applicationObject.addProperty(
                            "application_name",
                            localAppsList[i].packageLabel
                        )
                        // Both version_number and version_code are filled from versionName, and
                        // version_code substitutes 1 when versionName is empty. Example:
                        // versionName 2.3 sends 2.3 in both fields. An empty versionName sends an
                        // empty version_number and a version_code of 1.
                        applicationObject.addProperty(
                            "version_number",
                            localAppsList[i].versionName
                        )
                        applicationObject.addProperty(
                            "version_code",
                            if (!TextUtils.isEmpty(localAppsList[i].versionName)) localAppsList[i].versionName else "1"
                        )
                        applicationObject.addProperty(
                            "application_type", localAppsList[i].appType
                        )
                        // Size, install status and action type are fixed for every entry, at 0, 1
                        // and 1.
                        applicationObject.addProperty(
                            "application_size",
                            0
                        )
                        applicationObject.addProperty(
                            "device_application_install_status",
                            1
                        )
                        applicationObject.addProperty(
                            "action_type",
                            1
                        )
                        // sdk_version, additional_info and application_icon each send an empty
                        // string when the stored value is null or empty, so these keys are always
                        // present as strings.
                        if (localAppsList[i].targetSdk != null && !TextUtils.isEmpty(localAppsList[i].targetSdk)) {
                            applicationObject.addProperty(
                                "sdk_version",
                                localAppsList[i].targetSdk
                            )
                        } else {
                            applicationObject.addProperty(
                                "sdk_version",
                                ""
                            )
                        }
                        if (localAppsList[i].appInfo != null && !TextUtils.isEmpty(localAppsList[i].appInfo)) {
                            applicationObject.addProperty(
                                "additional_info",
                                localAppsList[i].appInfo
                            )
                        } else {
                            applicationObject.addProperty(
                                "additional_info",
                                ""
                            )
                        }
                        val packageName = localAppsList[i].packageName
                        // Packages not enabled are sent with 1, 1 and 2 for these three
                        // fields. Enabled packages get 0, 0 and 0.
                        if (!Device.getInstance().isPackageEnabled(packageName, context)) {
                            applicationObject.addProperty(
                                "device_application_active_status",
                                1
                            )
                            applicationObject.addProperty("added_to_dashboard", 1)
                            applicationObject.addProperty("is_app_locked", 2)
                        } else {
                            applicationObject.addProperty(
                                "device_application_active_status",
                                0
                            )
                            applicationObject.addProperty(
                                "added_to_dashboard",
                                0
                            )
                            applicationObject.addProperty(
                                "is_app_locked",
                                0
                            )
                        }
                        if (localAppsList[i].appIcon != null && !TextUtils.isEmpty(localAppsList[i].appIcon)) {
                            applicationObject.addProperty(
                                "application_icon",
                                localAppsList[i].appIcon
                            )
                        } else {
                            applicationObject.addProperty(
                                "application_icon",
                                ""
                            )
                        }
                        // installDate is sent as the text produced by its toString, not through a
                        // date pattern.
                        applicationObject.addProperty(
                            "device_application_installed_dates",
                            localAppsList[i].installDate.toString()
                        )
                        applications.add(applicationObject)
                    }
                }
                // The array is attached even when it is empty. The size check in the posted block
                // decides whether anything is sent.
                requestObject.add("applications", applications)
                realm.close()
                handler.post {
                    Log.e(
                        TAG,
                        "updateAppList : App Size : " + applications.size() + " : Request Object : " + requestObject
                    )
                    // Only a non-empty list goes to updateAppList. An empty one ends the fetch
                    // with a false broadcast, because there is nothing to upload.
                    if (applications.size() > 0) {
                        updateAppList(requestObject)
                    } else {
                        Utils.sendFetchDataBroadcast(
                            context,
                            false
                        )
                    }
                    // shutdownNow only tears down the idle worker, since its single task has
                    // already posted this block. removeCallbacksAndMessages(null) clears anything
                    // else queued on this one Handler.
                    try {
                        if (!service.isShutdown) {
                            service.shutdownNow()
                            handler.removeCallbacksAndMessages(null)
                        }
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                    }
                }
            })
        } else {
            // When offline, only a toast is shown and no fetch broadcast is sent.
            Utils.showToast(
                context,
                context.resources.getString(R.string.no_internet_connection_available)
            )
        }
    }

    /**
     * Classifies a response body or error body and acts on logout signals. Text containing either
     * invalid-serial phrase, in any case, always logs out and returns true. Text framed by braces
     * is parsed as JSON; deviceNotExist true, deviceDeleted true or is_logout equal to 1 logs out
     * and returns true, and other JSON returns false. Anything else resets offline_counter to 0
     * and returns false. Example: a body with is_logout 1 returns true, while is_logout 0 returns
     * false and leaves offline_counter untouched.
     */
    fun checkErrorResponse(error: String): Boolean {
        var isValidSerialNumber = false
        // The phrase check runs before the JSON check. A JSON body whose text contains Invalid
        // serial number anywhere, even inside a field value, is handled by this branch.
        if (error.contains(
                "Invalid SerialNumber",
                true
            ) || error.contains("Invalid serial number", true)
        ) {
            isValidSerialNumber = true
            Utils.showToast(
                context,
                context.resources.getString(R.string.invalid_serial_number)
            )
            // The token test only decides whether the upload is attempted. uploadErrorLogsOnServer
            // also requires is_logged_in before it sends anything.
            if (!TextUtils.isEmpty(
                    sessionManager.getString("token")
                )
            ) {
                uploadErrorLogsOnServer(
                    "Logout",
                    "Invalid SerialNumber error received."
                )
            }
            // logoutUser(null) runs without a loader dialog. It posts to app/logout when online
            // with a token, and otherwise goes straight to enableAllAppsAndLogout.
            logoutUser(null)
            Utils.sendFetchDataBroadcast(
                context, false
            )
            return true
        } else if (error.startsWith("{")
            && error.endsWith("}")
        ) {
            // Text that starts and ends with braces but is not valid JSON makes JSONObject throw
            // JSONException. The exception is unchecked in Kotlin and propagates to whoever called
            // checkErrorResponse.
            val responseObject = JSONObject(error)
            // deviceExist is set when the response's deviceNotExist flag is true.
            var deviceExist = false
            if (Utils.contains(
                    responseObject, "deviceNotExist"
                ) && responseObject.getBoolean("deviceNotExist")
            ) {
                deviceExist = true
                if (!TextUtils.isEmpty(
                        sessionManager.getString("token")
                    )
                ) {
                    uploadErrorLogsOnServer(
                        "Logout",
                        "deviceNotExist error received."
                    )
                }
            }
            // Each flag is tested on its own. A body with two flags set uploads two log entries
            // before the single logout below.
            var deviceDeleted = false
            if (Utils.contains(
                    responseObject, "deviceDeleted"
                ) && responseObject.getBoolean("deviceDeleted")
            ) {
                deviceDeleted = true
                if (!TextUtils.isEmpty(
                        sessionManager.getString("token")
                    )
                ) {
                    uploadErrorLogsOnServer(
                        "Logout",
                        "deviceDeleted error received."
                    )
                }
            }

            var isLogout = false
            if (Utils.contains(
                    responseObject, "is_logout"
                ) && responseObject.getInt("is_logout") == 1
            ) {
                isLogout = true
                if (!TextUtils.isEmpty(
                        sessionManager.getString("token")
                    )
                ) {
                    uploadErrorLogsOnServer(
                        "Logout",
                        "is_logout flag received.$error"
                    )
                }
            }
            // The logout happens once, after every log upload has been enqueued. Each upload is
            // therefore attempted while the token is still stored.
            if (deviceExist || deviceDeleted || isLogout) {
                Utils.sendFetchDataBroadcast(
                    context, false
                )
                logoutUser(null)
                return true
            }
        } else {
            // Only text that is neither an invalid-serial message nor brace-framed resets
            // offline_counter here. A JSON body without logout flags returns false without
            // touching it, which leaves the reset to callers such as getApplicationList.
            sessionManager.setInt(
                "offline_counter", 0
            )
        }
        return isValidSerialNumber
    }

    /**
     * Asks the server to mark every app of the stored profile as enabled by posting appDisable
     * false with the serial and profileId. It changes no package on the device itself. Every
     * response goes through checkErrorResponse and then resets offline_counter. A transport
     * failure only logs.
     */
    fun enableAllApps() {
        val requestObject = JsonObject()
        requestObject.addProperty(
            "serialNumber",
            DeviceInfo.serialNumber
        )
        requestObject.addProperty("appDisable", false)
        requestObject.addProperty(
            "profileId",
            sessionManager.getString("profileId")
        )
        Log.e(TAG, "enableAllApps : Request : $requestObject")
        // Indexing the JsonObject returns a Gson JsonElement, so the logged text is its JSON form
        // and a string serial appears in quotes.
        val serialNumber = requestObject["serialNumber"]
        uploadErrorLogsOnServer(
            "enableAllApps",
            "Serial number is : $serialNumber"
        )
        val call = RetrofitExtra.getApiAuthorizeInstance().postApiWithUrl(
            Keys.ServiceEnableAllApps, requestObject
        )
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                if (response.body() != null) {
                    Log.e(TAG, "onResponse : enableAllApps : Body : " + response.body())
                    checkErrorResponse(response.body().toString())
                } else if (response.errorBody() != null) {
                    // errorBody().string() reads the stream and can throw IOException. Catching it
                    // here lets offline_counter still be reset below.
                    try {
                        val error = response.errorBody()!!.string()
                        Log.e(TAG, "onResponse: enableAllApps : ERROR : $error")
                        checkErrorResponse(error)
                    } catch (ignored: IOException) {
                        ignored.printStackTrace()
                    }
                }
                sessionManager.setInt(
                    "offline_counter", 0
                )
            }

            override fun onFailure(
                call: Call<JsonObject?>,
                t: Throwable
            ) {
                t.printStackTrace()
                Log.e(TAG, "onFailure: enableAllApps")
            }
        })
    }

    /**
     * Performs the local logout. It re-enables every stored package that is currently disabled,
     * wipes session data, Realm and scheduled work, then opens LoginActivity if the app is in the
     * foreground. Device work runs on a single-thread executor and cleanup runs on the main thread
     * through a Handler, so the dialog and activity calls happen on the main thread.
     */
    fun enableAllAppsAndLogout() {
        Log.e(TAG, "enableAllAppsAndLogout: ")
        // offline_counter is reset before anything else, so it is 0 even if a later step fails.
        sessionManager.setInt("offline_counter", 0)
        var dialogLoader: DialogLoader? = null
        // A DialogLoader is created only when the app is both in the foreground and running.
        // Otherwise dialogLoader stays null, and the ?. calls on it below do nothing.
        try {
            if (!Utils.isAppIsInBackground(context)) {
                if (Utils.isAppRunning(context, context.packageName)) {
                    dialogLoader = DialogLoader(context)
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        try {
            dialogLoader?.showDialog()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        val service: ExecutorService = Executors.newSingleThreadExecutor()
        val handler: Handler = Handler(Looper.getMainLooper())
        service.execute(Runnable {
            Log.e(TAG, "enableAllAppsAndLogout: doInBackground")
            Realm.init(context)
            val realm = Realm.getDefaultInstance()
            val packageList = realm.where(PackageModel::class.java).findAll()
            // load completes the query results before iteration. Each row then costs one
            // isPackageEnabled call, plus an enablePackage call when the package is disabled.
            packageList.load()
            for (model in packageList) {
                // Only packages not enabled are passed to enablePackage.
                if (!Device.getInstance().isPackageEnabled(model.packageName, context)) {
                    Device.getInstance().enablePackage(model.packageName, context)
                }
            }
            // The Realm is closed on this worker thread, the one that opened it. deleteSessionData
            // also runs here, off the main thread, before control moves to the posted cleanup.
            realm.close()
            PDCApp.deleteSessionData(context)
            handler.post {
                Log.e(
                    TAG, "enableAllAppsAndLogout: onPostExecute"
                )
                try {
                    dialogLoader?.hideDialog()
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
                // The FCM token is read before clearData and written back after it, so it is the
                // only session value this method carries over. The boolean and int flags set just
                // before clearData are written first and then go through clearData as well.
                val firebaseToken = sessionManager.getString("firebase_token")
                sessionManager.setBoolean("database_initialised_v1", false)
                sessionManager.setBoolean("is_first_launch", false)
                sessionManager.setBoolean("is_logged_in", false)
                sessionManager.setInt("is_first_install", 0)
                sessionManager.clearData()
                try {
                    // deleteAll inside a transaction empties every Realm table, this time on the
                    // main thread. A failure is printed and the remaining cleanup still runs.
                    val instance = Realm.getDefaultInstance()
                    instance.beginTransaction()
                    instance.deleteAll()
                    instance.commitTransaction()
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
                // cancelAllWork removes every unfinished WorkManager job of the app, so no work
                // scheduled during the old session stays queued.
                WorkManager.getInstance(context).cancelAllWork()
                sessionManager.setString(
                    "firebase_token", firebaseToken
                )
                // The login screen starts only when the app is in the foreground and running. The
                // three flags clear the existing task, so back navigation cannot return to earlier
                // screens. If context is an Activity, it is finished as well.
                if (!Utils.isAppIsInBackground(context)) {
                    if (Utils.isAppRunning(context, context.packageName)) {
                        val loginIntent = Intent(context, LoginActivity::class.java)
                        loginIntent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        context.startActivity(loginIntent)
                        try {
                            if (context is Activity) {
                                (context as Activity).finish()
                            }
                        } catch (ignore: Exception) {
                            ignore.printStackTrace()
                        }
                    }
                }
                // As in checkAndUpdateAppsList, the executor is shut down from the posted block
                // after its only task has finished.
                try {
                    if (!service.isShutdown) {
                        service.shutdownNow()
                        handler.removeCallbacksAndMessages(null)
                    }
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }
        })
    }

    /**
     * Does the same device work as enableAllAppsAndLogout: every stored package that is not
     * enabled goes to enablePackage, and PDCApp.deleteSessionData runs. Session keys, Realm rows,
     * WorkManager jobs and screens are left untouched, and no dialog is shown.
     */
    fun enableAllDisabledApps() {
        Log.e(TAG, "enableAllAppsAndLogout: ")
        sessionManager.setInt("offline_counter", 0)
        val service: ExecutorService = Executors.newSingleThreadExecutor()
        val handler: Handler = Handler(Looper.getMainLooper())
        service.execute(Runnable {
            Log.e(TAG, "enableAllAppsAndLogout: doInBackground")
            Realm.init(context)
            val realm = Realm.getDefaultInstance()
            val packageList = realm.where(PackageModel::class.java).findAll()
            packageList.load()
            for (model in packageList) {
                if (!Device.getInstance().isPackageEnabled(model.packageName, context)) {
                    Device.getInstance().enablePackage(model.packageName, context)
                }
            }
            realm.close()
            PDCApp.deleteSessionData(context)
            handler.post {
                Log.e(
                    TAG, "enableAllAppsAndLogout: onPostExecute"
                )
                try {
                    if (!service.isShutdown) {
                        service.shutdownNow()
                        handler.removeCallbacksAndMessages(null)
                    }
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }
        })
    }

    /**
     * Fetches the server's app list for this serial and applies each app's disabled state to the
     * device and to the matching Realm row. It also stores profile values from the response, then
     * reconciles the local package table with the server list. A request is made only when online
     * with a stored token. Offline it only sends the false broadcast, and online without a token
     * it does nothing.
     */
    fun getApplicationList() {
        try {
            if (NetConnectivity.isOnline(context)) {
                // callTime is taken before enqueue so every log below can report whole seconds
                // elapsed. TimeUnit truncates, so 1999 ms reports 1.
                val callTime = System.currentTimeMillis()
                if (!TextUtils.isEmpty(
                        sessionManager.getString("token")
                    )
                ) {
                    // The true broadcast marks the start of this fetch. The error, failure and
                    // reconciliation paths below end it with false.
                    Utils.sendFetchDataBroadcast(context, true)
                    val call = RetrofitExtra.getApiAuthorizeInstance()
                        .getDetailsApplicationList(DeviceInfo.serialNumber)
                    Log.e(
                        TAG,
                        "getAllApplicationList : Request" + call.request()
                    )
                    call.enqueue(object : Callback<JsonObject?> {
                        override fun onResponse(
                            call1: Call<JsonObject?>,
                            response: Response<JsonObject?>
                        ) {
                            // profileCounter is read before the response can change it, and is
                            // used only to log the old value against the new one at the end.
                            val profileCounter =
                                sessionManager.getInt("profileCounter")
                            Log.e(TAG, "onResponse : getAllApplicationList")
                            // A response that arrives after the session was logged out triggers
                            // logoutUser again. It returns before any data is stored and before
                            // offline_counter is reset.
                            if (!sessionManager.getBoolean("is_logged_in")) {
                                if (!TextUtils.isEmpty(
                                        sessionManager.getString("token")
                                    )
                                ) {
                                    Utils.sendFetchDataBroadcast(context, false)
                                    uploadErrorLogsOnServer(
                                        "Logout",
                                        "GetAllApplicationList. User not logged in. No logged in email found."
                                    )
                                }
                                logoutUser(null)
                                return
                            }
                            val phoneAppsList = ArrayList<String?>()
                            // serverAppsList collects each package_name seen in the response, in
                            // order and with any duplicates. It drives the reconciliation and is
                            // stored as the applications key at the end.
                            val serverAppsList =
                                ArrayList<String>()
                            if (response.body() != null) {
                                val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(
                                    System.currentTimeMillis() - callTime
                                )
                                Log.e(
                                    TAG,
                                    "onResponse : getAllApplicationList : Body : " + response.body()
                                )
                                // A logout signal in the body ends the fetch here.
                                // checkErrorResponse has already logged out, so nothing from the
                                // response is stored and offline_counter is not reset.
                                if (checkErrorResponse(response.body().toString())) {
                                    Utils.sendFetchDataBroadcast(context, false)
                                    uploadErrorLogsOnServer(
                                        "GetAllApplicationsList",
                                        "Response Error: Total Seconds took " + totalSeconds + ""
                                                + "\nCountry : " + Locale.getDefault()
                                            .country + " : Error : " + response.body().toString()
                                    )
                                    return
                                }
                                uploadErrorLogsOnServer(
                                    "GetAllApplicationsList",
                                    "Response SUCCESS: Total Seconds took " + totalSeconds + ""
                                            + "\nCountry : " + Locale.getDefault()
                                        .country
                                )
                                try {
                                    // The Gson body is turned into text and parsed again with
                                    // org.json. A JSONException anywhere in this block skips the
                                    // rest of the data handling, but control still reaches the
                                    // reconciliation and the storing of serverAppsList below.
                                    val responseObject =
                                        JSONObject(response.body().toString())
                                    if (Utils.contains(
                                            responseObject, "data"
                                        )
                                    ) {
                                        val dataObject =
                                            responseObject.getJSONObject(
                                                "data"
                                            )
                                        if (Utils.contains(
                                                dataObject, "userId"
                                            )
                                        ) {
                                            sessionManager.setString(
                                                "userId",
                                                dataObject.getString("userId")
                                            )
                                        }
                                        if (Utils.contains(
                                                dataObject, "profileId"
                                            )
                                        ) {
                                            sessionManager.setString(
                                                "profileId",
                                                dataObject.getString("profileId")
                                            )
                                        }
                                        if (Utils.contains(
                                                dataObject, "profileCounter"
                                            )
                                        ) {
                                            Log.e(
                                                TAG, "onResponse: getAllApplicationList : Server Profile Counter : " + dataObject.getInt(
                                                    "profileCounter"
                                                ) + " : Device Profile Counter : " + sessionManager.getInt(
                                                    "profileCounter"
                                                )
                                            )
                                            // The server's profileCounter replaces the stored one
                                            // unconditionally. Unlike getProfileDetails, no device
                                            // update is sent when the two differ.
                                            sessionManager.setInt(
                                                "profileCounter",
                                                dataObject.getInt("profileCounter")
                                            )
                                        }
                                        if (Utils.contains(
                                                dataObject, "batteryLevel"
                                            )
                                        ) {
                                            sessionManager.setInt(
                                                "batteryLevel",
                                                dataObject.getInt("batteryLevel")
                                            )
                                        }
                                        if (Utils.contains(
                                                dataObject, "appInstallationDate"
                                            )
                                        ) {
                                            sessionManager.setString(
                                                "appInstallationDate",
                                                dataObject.getString(
                                                    "appInstallationDate"
                                                )
                                            )
                                        }
                                        // The applications value must be a JSONArray. Any other
                                        // type is treated like a missing key: neither branch below
                                        // runs and serverAppsList stays empty.
                                        if (Utils.contains(
                                                dataObject, "applications"
                                            )
                                            && dataObject["applications"] is JSONArray
                                        ) {
                                            val appsArray =
                                                dataObject.getJSONArray("applications")
                                            if (appsArray.length() > 0) {
                                                if (sessionManager.getBoolean(
                                                        "is_logged_in"
                                                    )
                                                ) {
                                                    // Each element is handled on its own, and a
                                                    // JSONException inside one element is printed before
                                                    // the loop moves on. The PackageModel built here is
                                                    // never saved itself. Only its isChecked is copied
                                                    // onto an existing Realm row, and packages with no
                                                    // row are not inserted.
                                                    for (i in 0 until appsArray.length()) {
                                                        try {
                                                            val appObject =
                                                                appsArray.getJSONObject(i)
                                                            val model = PackageModel()
                                                            if (Utils.contains(
                                                                    appObject,
                                                                    "additional_info"
                                                                )
                                                            ) {
                                                                model.setAppInfo(
                                                                    appObject.getString(
                                                                        "additional_info"
                                                                    )
                                                                )
                                                            }
                                                            // The install date is parsed with the device's
                                                            // default locale, and an empty string or unparsable
                                                            // text falls back to the current time. A missing key
                                                            // makes getString throw JSONException, which is not
                                                            // a ParseException, so the whole element is skipped.
                                                            try {
                                                                if (!TextUtils.isEmpty(
                                                                        appObject.getString(
                                                                            "device_application_installed_dates"
                                                                        )
                                                                    )
                                                                ) {
                                                                    model.setInstallDate(
                                                                        SimpleDateFormat(
                                                                            "yyyy-MM-dd HH:mm:ss",
                                                                            Locale.getDefault()
                                                                        ).parse(
                                                                            appObject.getString(
                                                                                "device_application_installed_dates"
                                                                            )
                                                                        )
                                                                    )
                                                                } else {
                                                                    model.setInstallDate(
                                                                        Date()
                                                                    )
                                                                }
                                                            } catch (ignored: ParseException) {
                                                                model.setInstallDate(Date())
                                                            }
                                                            if (Utils.contains(
                                                                    appObject,
                                                                    "sdk_version"
                                                                )
                                                            ) {
                                                                model.setTargetSdk(
                                                                    appObject.getString(
                                                                        "sdk_version"
                                                                    )
                                                                )
                                                            }
                                                            // version_code is read into setVersionName and
                                                            // version_number into setVersionCode. If getInt
                                                            // fails on a non-numeric version_number, the failure
                                                            // is swallowed and the code stays unset.
                                                            try {
                                                                if (Utils.contains(
                                                                        appObject,
                                                                        "version_code"
                                                                    )
                                                                ) {
                                                                    model.setVersionName(
                                                                        appObject.getString(
                                                                            "version_code"
                                                                        )
                                                                    )
                                                                }
                                                            } catch (ignored: Exception) {
                                                                Log.e(
                                                                    TAG,
                                                                    "onResponse: Keys.version_code exception :  " + appObject.getString(
                                                                        "version_code"
                                                                    )
                                                                )
                                                            }
                                                            try {
                                                                if (Utils.contains(
                                                                        appObject,
                                                                        "version_number"
                                                                    )
                                                                ) {
                                                                    model.setVersionCode(
                                                                        appObject.getInt(
                                                                            "version_number"
                                                                        )
                                                                    )
                                                                }
                                                            } catch (ignored: Exception) {
                                                            }
                                                            if (Utils.contains(
                                                                    appObject,
                                                                    "package_name"
                                                                )
                                                            ) {
                                                                model.setPackageName(
                                                                    appObject.getString(
                                                                        "package_name"
                                                                    )
                                                                )
                                                                serverAppsList.add(
                                                                    appObject.getString(
                                                                        "package_name"
                                                                    )
                                                                )
                                                            }
                                                            if (Utils.contains(
                                                                    appObject,
                                                                    "appIcon"
                                                                )
                                                            ) {
                                                                model.setAppIcon(
                                                                    appObject.getString(
                                                                        "appIcon"
                                                                    )
                                                                )
                                                            }
                                                            if (Utils.contains(
                                                                    appObject,
                                                                    "app_disable"
                                                                )
                                                            ) {
                                                                Log.e(
                                                                    TAG,
                                                                    "onResponse: App Disable : " + appObject.getBoolean(
                                                                        "app_disable"
                                                                    ) + " : " + model.packageName
                                                                )
                                                                model.isChecked =
                                                                    appObject.getBoolean(
                                                                        "app_disable"
                                                                    )
                                                                // After the device call, isChecked means the package
                                                                // is still disabled. Example: with app_disable true,
                                                                // disablePackage returning 1 gives true and any
                                                                // other result gives false. With app_disable false,
                                                                // enablePackage returning 1 gives false and any
                                                                // other result gives true.
                                                                if (sessionManager.getBoolean(
                                                                        "is_logged_in"
                                                                    )
                                                                ) {
                                                                    if (model.isChecked) {
                                                                        model.isChecked =
                                                                            Device.getInstance()
                                                                                .disablePackage(
                                                                                    model.packageName,
                                                                                    context
                                                                                ) == 1
                                                                    } else model.isChecked =
                                                                        Device.getInstance()
                                                                            .enablePackage(
                                                                                model.packageName,
                                                                                context
                                                                            ) != 1
                                                                }
                                                            } else {
                                                                // Without app_disable, isChecked comes from
                                                                // bloatware rules for enabled packages, and
                                                                // is true for packages not enabled.
                                                                if (sessionManager.getBoolean(
                                                                        "is_logged_in"
                                                                    )
                                                                ) {
                                                                    val packageName =
                                                                        appObject.getString(
                                                                            "package_name"
                                                                        )
                                                                    if (Device.getInstance().isPackageEnabled(
                                                                            packageName,
                                                                            context
                                                                        )
                                                                    ) {
                                                                        // This is false exactly when the package is
                                                                        // bloatware whose type is not "Recommended".
                                                                        // Otherwise it is the device's enablePackage result
                                                                        // compared with 1. Example: a bloatware package of
                                                                        // any other type gives false, while a "Recommended"
                                                                        // or non-bloatware package gets the live device
                                                                        // state.
                                                                        val bloatwareDisable =
                                                                            if (Bloatware.INSTANCE.isBloatware(
                                                                                    packageName
                                                                                ) && (!Bloatware.INSTANCE.isBloatware(
                                                                                    appObject.getString(
                                                                                        "package_name"
                                                                                    )
                                                                                ) || !Bloatware.INSTANCE.bloatWareType(
                                                                                    appObject.getString(
                                                                                        "package_name"
                                                                                    )
                                                                                )
                                                                                    .equals(
                                                                                        "Recommended",
                                                                                        ignoreCase = true
                                                                                    ))
                                                                            ) false else Device.getInstance().enablePackage(
                                                                                appObject.getString(
                                                                                    "package_name"
                                                                                ),
                                                                                context
                                                                            ) != 1
                                                                        Log.e(
                                                                            "TAG",
                                                                            "doInBackground: App Disable Status : $bloatwareDisable"
                                                                        )
                                                                        model.isChecked =
                                                                            bloatwareDisable
                                                                    } else model.isChecked =
                                                                        !Device.getInstance()
                                                                            .isPackageEnabled(
                                                                                appObject.getString(
                                                                                    "package_name"
                                                                                ),
                                                                                context
                                                                            )
                                                                }
                                                            }
                                                            // A default Realm instance is opened for each
                                                            // element on the callback thread and closed after
                                                            // the optional update. The lookup uses package_name,
                                                            // and findFirst means only the first matching row is
                                                            // updated.
                                                            val realmInstance =
                                                                Realm.getDefaultInstance()
                                                            if (realmInstance != null) {
                                                                val modelRealm =
                                                                    realmInstance
                                                                        .where(
                                                                            PackageModel::class.java
                                                                        )
                                                                        .equalTo(
                                                                            "packageName",
                                                                            appObject.getString(
                                                                                "package_name"
                                                                            )
                                                                        )
                                                                        .findFirst()
                                                                // Inside one transaction, the row's appIcon is
                                                                // replaced by the response value, or cleared to an
                                                                // empty string when the key is absent, and isChecked
                                                                // is copied from the model.
                                                                if (modelRealm != null) {
                                                                    realmInstance.beginTransaction()
                                                                    if (Utils.contains(
                                                                            appObject,
                                                                            "appIcon"
                                                                        )
                                                                    ) {
                                                                        modelRealm.setAppIcon(
                                                                            appObject.getString(
                                                                                "appIcon"
                                                                            )
                                                                        )
                                                                    } else {
                                                                        modelRealm.setAppIcon("")
                                                                    }
                                                                    modelRealm.isChecked =
                                                                        model.isChecked
                                                                    realmInstance.commitTransaction()
                                                                }
                                                                realmInstance.close()
                                                            }
                                                        } catch (ignored: JSONException) {
                                                            ignored.printStackTrace()
                                                        }
                                                    }
                                                }
                                            } else {
                                                //No Apps Found
                                                if (sessionManager.getBoolean(
                                                        "is_logged_in"
                                                    )
                                                ) {
                                                    // With an empty server array, every local package
                                                    // that is not enabled is passed to
                                                    // enablePackage.
                                                    val packageList =
                                                        Realm.getDefaultInstance()
                                                            .where(PackageModel::class.java)
                                                            .findAll()
                                                    if (packageList != null && packageList.size > 0) {
                                                        for (model in packageList) {
                                                            val packageName = model.packageName
                                                            if ((phoneAppsList.isEmpty()
                                                                        || !phoneAppsList.contains(
                                                                    packageName
                                                                ))
                                                                && (sessionManager.getBoolean(
                                                                    "is_logged_in"
                                                                )
                                                                        && !Device.getInstance().isPackageEnabled(
                                                                    packageName,
                                                                    context
                                                                ))
                                                            ) {
                                                                Device.getInstance().enablePackage(
                                                                    packageName,
                                                                    context
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (ignored: JSONException) {
                                    ignored.printStackTrace()
                                }
                                // Reconciliation runs only when an earlier applications list is
                                // stored and the fetch did not come from a notification. The key
                                // is read before it is overwritten below. So on a first fetch,
                                // with nothing stored, control takes the notification branch
                                // instead.
                                if (!TextUtils.isEmpty(
                                        sessionManager.getString("applications")
                                    ) && !PDCApp.isFetchFromNotification
                                ) {
                                    if (!serverAppsList.isEmpty()) //If Server Apps List is not Empty
                                    {
                                        // With server names present, local rows are compared in
                                        // both directions. Example: server [a, b] and local [b, c]
                                        // give applicationsToRemove [c] and appsToAdd [a].
                                        // removeAppsListOnServer then sends c's full entry under
                                        // newApplications and a under removedApplications.
                                        val applicationsToRemove =
                                            ArrayList<PackageModel>()
                                        val appsToAdd =
                                            ArrayList<String>()
                                        // This Realm stays open across both loops and the
                                        // removeAppsListOnServer call. That call reads the managed
                                        // rows in applicationsToRemove synchronously, so it must
                                        // run before close.
                                        val realm = Realm.getDefaultInstance()
                                        val packageList =
                                            realm
                                                .where(PackageModel::class.java)
                                                .findAll()
                                        if (!packageList.isEmpty()) //if Local App List is not Empty
                                        {
                                            for (model in packageList) {
                                                // Rows whose packageName is null or empty are never
                                                // listed for sending.
                                                if (!TextUtils.isEmpty(model.packageName)) {
                                                    if (!serverAppsList.contains(
                                                            model.packageName
                                                        )
                                                    ) {
                                                        applicationsToRemove.add(model)
                                                    }
                                                }
                                            }
                                            for (appPackageName in serverAppsList) {
                                                // equals is an exact, case-sensitive match, the same
                                                // test the contains check above uses.
                                                val exists = packageList.any {
                                                    it.packageName != null &&
                                                            it.packageName.equals(
                                                                appPackageName
                                                            )
                                                }
                                                if (!exists) {
                                                    appsToAdd.add(appPackageName)
                                                }
                                            }
                                            // removeAppsListOnServer is called only when the lists
                                            // differ. The false broadcast below is sent either
                                            // way, and it can go out before that request has
                                            // finished.
                                            if (!applicationsToRemove.isEmpty() || !appsToAdd.isEmpty()) {
                                                removeAppsListOnServer(
                                                    applicationsToRemove,
                                                    appsToAdd
                                                )
                                            }
                                        }
                                        realm.close()
                                    } else  //if Server Apps List is Empty
                                    {
                                        // An empty server list, while an earlier list is stored,
                                        // triggers a full upload of the local table through
                                        // checkAndUpdateAppsList.
                                        checkAndUpdateAppsList()
                                    }
                                    Utils.sendFetchDataBroadcast(
                                        context, false
                                    )
                                } else {
                                    Log.e(
                                        "NotificationWorker",
                                        "onResponse: BROADCAST FROM NOTIFICATION"
                                    )
                                    // sendBroadcastSync runs the registered receivers before it
                                    // returns. The flag is cleared afterwards, so only this fetch
                                    // is treated as notification-driven.
                                    LocalBroadcastManager.getInstance(context)
                                        .sendBroadcastSync(
                                            Intent("GET_LIST_FROM_NOTIFICATION")
                                        )
                                    PDCApp.isFetchFromNotification = false
                                }
                                Log.e(
                                    TAG,
                                    "onResponse: Server apps List : " + serverAppsList.size
                                )
                                // The stored key always reflects this response: serverAppsList as
                                // a Gson JSON array of strings, or an empty string when no names
                                // were seen. An empty string makes the next fetch skip
                                // reconciliation.
                                if (!serverAppsList.isEmpty()) {
                                    sessionManager.setString(
                                        "applications",
                                        Gson().toJson(serverAppsList)
                                    )
                                } else {
                                    sessionManager.setString(
                                        "applications", ""
                                    )
                                }
                                Log.e(
                                    TAG,
                                    "onResponse: getAllApplicationList : Old Counter : " + profileCounter + " : New Counter : " + sessionManager.getInt(
                                        "profileCounter"
                                    )
                                )
                            } else {
                                // An error response ends the fetch first, then the error is logged
                                // and classified. An IOException from reading errorBody and
                                // anything thrown by checkErrorResponse are caught by the same
                                // handler.
                                Utils.sendFetchDataBroadcast(context, false)
                                try {
                                    if (response.errorBody() != null) {
                                        val error = response.errorBody()!!.string()
                                        Log.e(
                                            TAG, "onResponse: getAllApplicationList : Error : $error"
                                        )
                                        val totalSeconds =
                                            TimeUnit.MILLISECONDS.toSeconds(
                                                System.currentTimeMillis() - callTime
                                            )
                                        uploadErrorLogsOnServer(
                                            "GetAllApplicationsList",
                                            "Response Error: Total Seconds took " + totalSeconds + "" +
                                                    "\nCountry : " + Locale.getDefault()
                                                .country + " : Error : " + error
                                        )
                                        checkErrorResponse(error)
                                    }
                                } catch (ignore: Exception) {
                                    ignore.printStackTrace()
                                }
                            }
                            // offline_counter is reset after every response that gets this far,
                            // whether it carried a body or an error body.
                            sessionManager.setInt(
                                "offline_counter", 0
                            )
                        }

                        // A transport failure logs the elapsed seconds, the locale country and the
                        // message when there is one, then ends the fetch. offline_counter keeps
                        // its value.
                        override fun onFailure(
                            call1: Call<JsonObject?>,
                            t: Throwable
                        ) {
                            Log.e(TAG, "onFailure: getApplicationsList")
                            val totalSeconds =
                                TimeUnit.MILLISECONDS.toSeconds(
                                    System.currentTimeMillis() - callTime
                                )
                            var failedStatus: String? = ""
                            failedStatus = if (t.message != null && !TextUtils.isEmpty(t.message)) {
                                "Total Seconds took " + totalSeconds + "" + "\nCountry : " + Locale.getDefault()
                                    .country + "" + "\nFailed Status : " + t.message
                            } else {
                                "Total Seconds took " + totalSeconds + "" + "\nCountry : " + Locale.getDefault()
                                    .country
                            }
                            uploadErrorLogsOnServer(
                                "GetAllApplicationsList", "FAILED : $failedStatus"
                            )
                            t.printStackTrace()
                            Utils.sendFetchDataBroadcast(context, false)
                        }
                    })
                }
            } else {
                Utils.sendFetchDataBroadcast(context, false)
            }
        } catch (ignore: Exception) {
            // Exceptions thrown while checking connectivity, building or enqueueing the call are
            // printed and swallowed, and no broadcast follows.
            ignore.printStackTrace()
        }
    }

    /**
     * Fetches the profile named by the stored profileId and copies its pin, counter, ids, name and
     * advanced settings into the session. It then applies the settings to the device through
     * handleDeviceSettingKeys. When the response carries profileCounter, isFetchApplications true
     * chains getApplicationList. False instead ends the fetch and can clear the first-launch flag.
     */
    fun getProfileDetails(isFetchApplications: Boolean) {
        if (NetConnectivity.isOnline(context)) {
            val url = Keys.ServiceGetProfileDetails
            Log.e(
                TAG, "getProfileDetails: URL : " + url + " : Profile Id : " + sessionManager.getString(
                    "profileId"
                )
            )
            val call = RetrofitExtra.getApiAuthorizeInstance()
                .getProfile(url, sessionManager.getString("profileId"))
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call1: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Log.e(
                        TAG, "onResponse: getProfileDetails"
                    )
                    val profileCounter =
                        sessionManager.getInt("profileCounter")
                    if (response.body() != null) {
                        Log.e(TAG, "onResponse: getProfileDetails : Body received")
                        // A logout signal returns before any value is stored, before
                        // handleDeviceSettingKeys runs and without a broadcast.
                        if (checkErrorResponse(response.body().toString())) return
                        val responseObject = JSONObject(response.body().toString())
                        if (Utils.contains(
                                responseObject, "data"
                            )
                        ) {
                            val dataObject = responseObject.getJSONObject("data")
                            if (Utils.contains(
                                    dataObject, "userId"
                                )
                            ) {
                                sessionManager.setString(
                                    "userId", dataObject.getString("userId")
                                )
                            }
                            // previousPin is captured before the pin keys are rewritten, so any
                            // change is detected, including a pin being removed. Example: with
                            // 1234 stored and no pin in the response, all three keys become empty
                            // strings and update-profile-pin is sent.
                            val previousPin =
                                sessionManager.getString("kiosk_password")
                            if (Utils.contains(
                                    dataObject, "pin"
                                )
                            ) {
                                sessionManager.setString(
                                    "pin", dataObject.getString("pin")
                                )
                                sessionManager.setString(
                                    "kiosk_password", dataObject.getString("pin")
                                )
                                sessionManager.setString(
                                    context.resources.getString(R.string.settings_pin),
                                    dataObject.getString("pin")
                                )
                            } else {
                                sessionManager.setString("pin", "")
                                sessionManager.setString("kiosk_password", "")
                                sessionManager.setString(
                                    context.resources.getString(R.string.settings_pin), ""
                                )
                            }
                            // equals with ignoreCase false is an exact comparison that accepts
                            // null on either side. sendBroadcastSync runs the receivers before
                            // returning.
                            if (!sessionManager.getString(
                                    "kiosk_password"
                                ).equals(previousPin, false)
                            ) {
                                LocalBroadcastManager.getInstance(context)
                                    .sendBroadcastSync(Intent("update-profile-pin"))
                            }
                            if (Utils.contains(
                                    dataObject, "profileCounter"
                                )
                            ) {
                                Log.e(
                                    TAG, "onResponse: getProfileDetails : Server Profile Counter : " + dataObject.getInt(
                                        "profileCounter"
                                    ) + " : Device Profile Counter : " + sessionManager.getInt(
                                        "profileCounter"
                                    )
                                )
                                // updateDataOnServer reads profileCounter at the moment it is
                                // called, which is before the setInt below, so its request carries
                                // the device's previous counter. The server's value is stored
                                // afterwards in every case.
                                if (dataObject.getInt("profileCounter") != sessionManager.getInt(
                                        "profileCounter"
                                    )
                                ) {
                                    APIManager(context).updateDataOnServer()
                                }
                                if (isFetchApplications) {
                                    getApplicationList()
                                } else {
                                    // Without the chained fetch, the notification flag is cleared
                                    // when no app list is stored or the call came from a
                                    // notification. is_first_launch is then set false for a
                                    // logged-in first install that has a token.
                                    if (TextUtils.isEmpty(
                                            sessionManager.getString("applications")
                                        )
                                        || PDCApp.isFetchFromNotification
                                    ) {
                                        Log.e(
                                            "NotificationWorker",
                                            "onResponse: BROADCAST FROM NOTIFICATION"
                                        )
                                        PDCApp.isFetchFromNotification = false
                                        if (sessionManager.getInt("is_first_install") == 1
                                            && sessionManager.getBoolean("is_logged_in")
                                            && !TextUtils.isEmpty(sessionManager.getString("token"))
                                        ) {
                                            sessionManager.setBoolean("is_first_launch", false)
                                        }
                                    }
                                    Utils.sendFetchDataBroadcast(context, false)
                                }
                                sessionManager.setInt(
                                    "profileCounter", dataObject.getInt(
                                        "profileCounter"
                                    )
                                )
                            }
                            if (Utils.contains(
                                    dataObject, "_id"
                                )
                            ) {
                                sessionManager.setString(
                                    "_id",
                                    dataObject.getString("_id")
                                )
                            }
                            if (Utils.contains(
                                    dataObject, "name"
                                )
                            ) {
                                sessionManager.setString(
                                    "name",
                                    dataObject.getString("name")
                                )
                            }
                            Log.e(
                                TAG, "onResponse: Advance Settings DATA : " + dataObject.opt("advancedSettings")
                            )
                            // handleAdvanceSettings throws JSONException when advancedSettings is
                            // not an object or holds a flag that is not a boolean. The exception
                            // leaves this callback before the device settings are applied.
                            handleAdvanceSettings(dataObject)
                        }
                    } else if (response.errorBody() != null) {
                        val error = response.errorBody()!!.string()
                        Log.e(
                            TAG, "onResponse: getProfileDetails : Error : $error"
                        )
                        checkErrorResponse(error)
                        Utils.sendFetchDataBroadcast(context, false)
                        // An error response returns right after ending the fetch, so stored
                        // settings are not applied again.
                        return
                    }
                    sessionManager.setInt(
                        "offline_counter", 0
                    )
                    // Stored settings are applied to the device after every body that passed the
                    // logout check, and also when both body and error body are null.
                    handleDeviceSettingKeys()
                    Log.e(
                        TAG, "onResponse: getProfileDetails : Old Counter : " + profileCounter + " : New Counter : " + sessionManager.getInt(
                            "profileCounter"
                        )
                    )
                    Utils.sendFetchDataBroadcast(context, false)
                }

                // A transport failure only logs. No fetch broadcast is sent and offline_counter
                // keeps its value.
                override fun onFailure(
                    call1: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Log.e(TAG, "onFailure: getProfileDetails")
                    t.printStackTrace()
                }
            })
        } else {
            // When offline, the fetch is ended and a toast is shown.
            Utils.sendFetchDataBroadcast(context, false)
            Utils.showToast(
                context,
                context.resources.getString(R.string.no_internet_connection_available)
            )
        }
    }

    @Throws(JSONException::class)
    fun handleAdvanceSettings(dataObj: JSONObject) {
        if (Utils.contains(dataObj, "advancedSettings")) {
            val advanceSettings = dataObj.getJSONObject(
                "advancedSettings"
            )
            if (Utils.contains(
                    advanceSettings, "disableFactoryReset"
                )
            ) {
                sessionManager.setInt(
                    "factory_reset_status",
                    if (advanceSettings.getBoolean("disableFactoryReset")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableHomeKey"
                )
            ) {
                sessionManager.setInt(
                    "home_key_status",
                    if (advanceSettings.getBoolean("disableHomeKey")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableBackKey"
                )
            ) {
                sessionManager.setInt(
                    "back_key_status",
                    if (advanceSettings.getBoolean("disableBackKey")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableRecentsKey"
                )
            ) {
                sessionManager.setInt(
                    "recents_key_status",
                    if (advanceSettings.getBoolean("disableRecentsKey")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disablePowerKey"
                )
            ) {
                sessionManager.setInt(
                    "power_key_status",
                    if (advanceSettings.getBoolean("disablePowerKey")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableVolumeUpKey"
                )
            ) {
                sessionManager.setInt(
                    "volume_up_key_status",
                    if (advanceSettings.getBoolean("disableVolumeUpKey")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableVolumeDownKey"
                )
            ) {
                sessionManager.setInt(
                    "volume_down_key_status",
                    if (advanceSettings.getBoolean("disableVolumeDownKey")) 1 else 0
                )
            }
            // DisableOSUpdates and disableFirmwareUpgrades both write firmware_upgrade_status, and
            // when both are present the later one wins. Example: DisableOSUpdates true with
            // disableFirmwareUpgrades false stores 0.
            if (Utils.contains(
                    advanceSettings, "DisableOSUpdates"
                )
            ) {
                sessionManager.setInt(
                    "firmware_upgrade_status",
                    if (advanceSettings.getBoolean("DisableOSUpdates")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "DisableBluetooth"
                )
            ) {
                sessionManager.setInt(
                    "bluetooth_status",
                    if (advanceSettings.getBoolean("DisableBluetooth")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableWiFi"
                )
            ) {
                sessionManager.setInt(
                    "wifi_status",
                    if (advanceSettings.getBoolean("disableWiFi")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableGPS"
                )
            ) {
                sessionManager.setInt(
                    "gps_status",
                    if (advanceSettings.getBoolean("disableGPS")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableMultiWindow"
                )
            ) {
                sessionManager.setInt(
                    "multi_window_status",
                    if (advanceSettings.getBoolean("disableMultiWindow")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableUsbDebugging"
                )
            ) {
                sessionManager.setInt(
                    "usb_debugging_status",
                    if (advanceSettings.getBoolean("disableUsbDebugging")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableUnknownSource"
                )
            ) {
                sessionManager.setInt(
                    "unknown_source_status",
                    if (advanceSettings.getBoolean("disableUnknownSource")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableStatusBar"
                )
            ) {
                sessionManager.setInt(
                    "status_bar_status",
                    if (advanceSettings.getBoolean("disableStatusBar")) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableFirmwareUpgrades"
                )
            ) {
                sessionManager.setInt(
                    "firmware_upgrade_status", if (advanceSettings.getBoolean(
                        "disableFirmwareUpgrades"
                    )
                    ) 1 else 0
                )
            }
            // disableCarboardAppsOnGearVR and disbableBixbyPackages are read exactly as spelled.
            // updateProfileDetails sends them with the same spelling, so renaming one side alone
            // would stop the round trip.
            if (Utils.contains(
                    advanceSettings, "disableCarboardAppsOnGearVR"
                )
            ) {
                sessionManager.setInt(
                    "gear_vr_status", if (advanceSettings.getBoolean(
                        "disableCarboardAppsOnGearVR"
                    )
                    ) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disbableBixbyPackages"
                )
            ) {
                sessionManager.setInt(
                    "bixby_status", if (advanceSettings.getBoolean(
                        "disbableBixbyPackages"
                    )
                    ) 1 else 0
                )
            }
            if (Utils.contains(
                    advanceSettings, "disableOverTheAir"
                )
            ) {
                sessionManager.setInt(
                    "over_the_air_status", if (advanceSettings.getBoolean(
                        "disableOverTheAir"
                    )
                    ) 1 else 0
                )
            }
        }
    }

    /**
     * Applies each stored status key to the device in a fixed order. A key passes true only when
     * its stored value is exactly 1; any other value, including 0, allows the feature. The calls
     * are independent because changeDeviceSettings swallows its own exceptions.
     */
    fun handleDeviceSettingKeys() {
        changeDeviceSettings(
            7, sessionManager.getInt("factory_reset_status") == 1
        )
        changeDeviceSettings(
            2, sessionManager.getInt("home_key_status") == 1
        )
        changeDeviceSettings(
            3, sessionManager.getInt("back_key_status") == 1
        )
        changeDeviceSettings(
            4, sessionManager.getInt("recents_key_status") == 1
        )
        changeDeviceSettings(
            5, sessionManager.getInt("power_key_status") == 1
        )
        changeDeviceSettings(
            8, sessionManager.getInt("volume_up_key_status") == 1
        )
        changeDeviceSettings(
            15, sessionManager.getInt("volume_down_key_status") == 1
        )
        // firmware_upgrade_status drives type 6, the firmware recovery call, so DisableOSUpdates
        // and disableFirmwareUpgrades from handleAdvanceSettings both end up here.
        changeDeviceSettings(
            6, sessionManager.getInt("firmware_upgrade_status") == 1
        )
        changeDeviceSettings(
            9, sessionManager.getInt("bluetooth_status") == 1
        )
        changeDeviceSettings(
            10, sessionManager.getInt("wifi_status") == 1
        )
        changeDeviceSettings(
            11, sessionManager.getInt("gps_status") == 1
        )
        changeDeviceSettings(
            12, sessionManager.getInt("multi_window_status") == 1
        )
        changeDeviceSettings(
            13, sessionManager.getInt("usb_debugging_status") == 1
        )
        changeDeviceSettings(
            14, sessionManager.getInt("unknown_source_status") == 1
        )
        changeDeviceSettings(
            17, sessionManager.getInt("over_the_air_status") == 1
        )
        changeDeviceSettings(
            18, sessionManager.getInt("gear_vr_status") == 1
        )
        changeDeviceSettings(
            16, sessionManager.getInt("bixby_status") == 1
        )
        changeDeviceSettings(
            1, sessionManager.getInt("status_bar_status") == 1
        )
    }

    /**
     * Uses the same classification as checkErrorResponse but performs no logout, log upload or
     * broadcast. It only answers whether the text is a logout signal. Text that is neither
     * brace-framed nor an invalid-serial message still resets offline_counter, and malformed brace
     * text throws JSONException just as there.
     */
    fun isLogoutErrorReceived(error: String): Boolean {
        if (error.contains(
                "Invalid SerialNumber",
                true
            ) || error.contains("Invalid serial number", true)
        ) {
            return true
        } else if (error.startsWith("{")
            && error.endsWith("}")
        ) {
            val responseObject = JSONObject(error)
            var deviceExist = false
            if (Utils.contains(
                    responseObject, "deviceNotExist"
                ) && responseObject.getBoolean("deviceNotExist")
            ) {
                deviceExist = true
            }
            var deviceDeleted = false
            if (Utils.contains(
                    responseObject, "deviceDeleted"
                ) && responseObject.getBoolean("deviceDeleted")
            ) {
                deviceDeleted = true
            }

            var isLogout = false
            if (Utils.contains(
                    responseObject,
                    "is_logout"
                ) && responseObject.getInt("is_logout") == 1
            ) {
                isLogout = true
            }
            if (deviceExist || deviceDeleted || isLogout) {
                return true
            }
        } else {
            sessionManager.setInt(
                "offline_counter", 0
            )
        }
        return false
    }

    /**
     * Logs out through the server when it can. Online with a token, it posts the serial to
     * app/logout and hands the result to LogoutUserCallback together with the loader and this
     * manager. Offline, or without a token, it skips the server and calls enableAllAppsAndLogout
     * directly. The loader is shown only when the network is available.
     */
    fun logoutUser(loader: DialogLoader?) {
        if (Utils.isNetworkAvailable(context)) {
            if (loader != null) {
                loader.showDialog()
            }
            if (!TextUtils.isEmpty(
                    sessionManager.getString("token")
                )
            ) {
                val requestObject = JsonObject()
                requestObject.addProperty(
                    "serialNumber",
                    DeviceInfo.serialNumber
                )
                Log.e(TAG, "logoutUser: Request : $requestObject")
                // The relative path app/logout is passed to postApiWithUrl as it is, whereas
                // updateFCMToken prefixes Utils.getServiceUrl.
                val call = RetrofitExtra.getApiAuthorizeInstance()
                    .postApiWithUrl("app/logout", requestObject)
                call.enqueue(LogoutUserCallback(loader, this))
            } else {
                enableAllAppsAndLogout()
            }
        } else {
            enableAllAppsAndLogout()
        }
    }

    /**
     * Opens the store page for the given context's package. It tries the market scheme first and,
     * if no activity handles that, falls back to the web page. An ActivityNotFoundException from
     * the second startActivity is not caught. It uses the context parameter, not the field.
     */
    fun redirectOnPlayStore(context: Context) {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.packageName)
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                )
            )
        }
    }

    /**
     * Sends one add/remove request. addedAppsList entries become full objects under
     * newApplications, and removeAppsList names become trimmed strings under removedApplications.
     * Entries are filtered as in checkAndUpdateAppsList, so a call can end up with nothing to
     * send, and then the fetch is ended with a false broadcast instead. updateAddRemoveAppsApi
     * performs the request and handles its outcome.
     */
    fun removeAppsListOnServer(
        addedAppsList: ArrayList<PackageModel>,
        removeAppsList: ArrayList<String>
    ) {
        Log.e(
            TAG,
            "removeAppsListOnServer : Added Apps : " + addedAppsList.size + " : Remove Apps : " + removeAppsList.size
        )
        if (Utils.isNetworkAvailable(context)) {
            // The true broadcast goes out before the request is built. The offline branch sends no
            // broadcast at all.
            Utils.sendFetchDataBroadcast(context, true)
            val requestObject = JsonObject()
            val applicationsArray = JsonArray()
            requestObject.addProperty(
                "serialNumber",
                DeviceInfo.serialNumber
            )
            if (addedAppsList.size > 0) {
                for (i in addedAppsList.indices) {
                    // Enabled system apps are only sent when uploading system packages is enabled
                    if (addedAppsList[i].appType == 1 && !sessionManager.getBoolean(
                            "upload_system_package"
                        ) && Device.getInstance().isPackageEnabled(
                            addedAppsList[i].packageName,
                            context
                        )
                    ) {
                        continue
                    }
                    val applicationObject = JsonObject()
                    applicationObject.addProperty(
                        "package_name",
                        addedAppsList[i].packageName
                    )
                    if (!Utils.isDeviceSamsungAndActivated(context) && !Device.getInstance().isOwnerApp) {
                        applicationObject.addProperty(
                            "app_disable",
                            addedAppsList[i].isChecked
                        )
                    } else {
                        applicationObject.addProperty(
                            "app_disable",
                            !Device.getInstance().isPackageEnabled(
                                addedAppsList[i].packageName, context
                            )
                        )
                    }
                    // Unlike checkAndUpdateAppsList, app_status here is always Installed and
                    // installType is not read.
                    applicationObject.addProperty(
                        "app_status",
                        "Installed"
                    )
                    applicationObject.addProperty(
                        "app_name",
                        addedAppsList[i].packageLabel
                    )
                    applicationObject.addProperty(
                        "application_name",
                        addedAppsList[i].packageLabel
                    )
                    applicationObject.addProperty(
                        "version_number",
                        addedAppsList[i].versionName
                    )
                    applicationObject.addProperty(
                        "version_code",
                        if (!TextUtils.isEmpty(addedAppsList[i].versionName)) addedAppsList[i].versionName else "1"
                    )
                    applicationObject.addProperty(
                        "application_type",
                        addedAppsList[i].appType
                    )
                    applicationObject.addProperty(
                        "application_size",
                        0
                    )
                    applicationObject.addProperty("device_application_install_status", 1)
                    applicationObject.addProperty("action_type", 1)
                    if (addedAppsList[i].targetSdk != null && !TextUtils.isEmpty(
                            addedAppsList[i].targetSdk
                        )
                    ) {
                        applicationObject.addProperty(
                            "sdk_version",
                            addedAppsList[i].targetSdk
                        )
                    } else {
                        applicationObject.addProperty(
                            "sdk_version",
                            ""
                        )
                    }
                    if (addedAppsList[i].appInfo != null && !TextUtils.isEmpty(
                            addedAppsList[i].appInfo
                        )
                    ) {
                        applicationObject.addProperty(
                            "additional_info",
                            addedAppsList[i].appInfo
                        )
                    } else {
                        applicationObject.addProperty(
                            "additional_info",
                            ""
                        )
                    }
                    val packageName = addedAppsList[i].packageName
                    if (!Device.getInstance().isPackageEnabled(packageName, context)) {
                        applicationObject.addProperty("device_application_active_status", 1)
                        applicationObject.addProperty("added_to_dashboard", 1)
                        applicationObject.addProperty("is_app_locked", 2)
                    } else {
                        applicationObject.addProperty("device_application_active_status", 0)
                        applicationObject.addProperty("added_to_dashboard", 0)
                        applicationObject.addProperty("is_app_locked", 0)
                    }
                    if (addedAppsList[i].appIcon != null && !TextUtils.isEmpty(
                            addedAppsList[i].appIcon
                        )
                    ) {
                        applicationObject.addProperty(
                            "application_icon",
                            addedAppsList[i].appIcon
                        )
                    } else {
                        applicationObject.addProperty(
                            "application_icon",
                            ""
                        )
                    }
                    applicationObject.addProperty(
                        "device_application_installed_dates",
                        addedAppsList[i].installDate.toString()
                    )
                    applicationsArray.add(applicationObject)
                }
            }
            val removingAppsArray = JsonArray()
            if (!removeAppsList.isEmpty()) {
                for (removingApp in removeAppsList) {
                    // trim removes surrounding whitespace. Names are otherwise sent as given,
                    // duplicates included.
                    removingAppsArray.add(removingApp.trim())
                }
            }
            requestObject.add("newApplications", applicationsArray)
            requestObject.add("removedApplications", removingAppsArray)
            Log.e(
                TAG,
                "removeAppsListOnServer : Added apps ize : " + applicationsArray.size() + " : Removed apps size : " + removingAppsArray.size() + " : Request Object : " + requestObject
            )
            // A size is never negative, so this test means both arrays are empty.
            if (applicationsArray.size() <= 0 && removingAppsArray.size() <= 0) {
                Utils.sendFetchDataBroadcast(context, false)
            } else {
                updateAddRemoveAppsApi(requestObject)
            }
        } else {
            Utils.showToast(
                context,
                context.resources.getString(R.string.no_internet_connection_available)
            )
        }
    }

    /**
     * Posts the device's current details to the device details service: counter, battery, OS,
     * install date, model, addresses, stored location and FCM token. The response is classified
     * with checkErrorResponse. Anything thrown while building or enqueueing, including from the
     * NetConnectivity check, is printed and swallowed.
     */
    fun updateDataOnServer() {
        try {
            if (NetConnectivity.isOnline(context)) {
                Log.e(TAG, "updateDataOnServer: ")
                val requestObject = JsonObject()
                requestObject.addProperty(
                    "serialNumber", DeviceInfo.serialNumber
                )
                requestObject.addProperty(
                    "profileCounter", sessionManager.getInt(
                        "profileCounter"
                    )
                )
                requestObject.addProperty(
                    "batteryLevel", DeviceDetails.getBatteryLevel(
                        context
                    )
                )
                requestObject.addProperty(
                    "osVersion", DeviceDetails.osName
                )
                var appInstallDate = ""
                try {
                    // With Knox enabled, the install date is prefixed with the activation state.
                    // Any failure, including a null SuperLockState, falls back to the current Date's
                    // string.
                    appInstallDate = if (PDCApp.isSamsungDevice) {
                        (if (SuperLockState.getInstance(
                                context
                            )!!.isESDKLicenseActivacted()
                        ) "Knox Activated " else "Knox Not Activated ") + PackageHelper.getAppInstallDate(
                            context,
                            context.applicationContext.packageName
                        )
                    } else {
                        "" + PackageHelper.getAppInstallDate(
                            context,
                            context.applicationContext.packageName
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    appInstallDate = "" + Date()
                }
                requestObject.addProperty(
                    "appInstallationDate", appInstallDate
                )
                requestObject.addProperty(
                    "deviceModel", DeviceDetails.deviceName
                )
                // A null or empty MAC address is sent as the string 0.
                requestObject.addProperty(
                    "macAddress", if (!TextUtils.isEmpty(
                        DeviceDetails.getDeviceMacAddress()
                    )
                    ) DeviceDetails.getDeviceMacAddress() else "0"
                )
                requestObject.addProperty(
                    "localIpAddress", DeviceDetails.getDeviceIpAddress(
                        context
                    )
                )
                // The location object sends the stored latitude and longitude strings as they are;
                // no live position is read here.
                val locationObject = JsonObject()
                locationObject.addProperty(
                    "lat", sessionManager.getString(
                        "latitude"
                    )
                )
                locationObject.addProperty(
                    "long", sessionManager.getString(
                        "longitude"
                    )
                )
                requestObject.add("location", locationObject)
                requestObject.addProperty(
                    "fcmToken", sessionManager.getString("firebase_token")
                )
                Log.e(TAG, "updateDataOnServer: Request : $requestObject")
                val serialNumber = requestObject["serialNumber"]
                uploadErrorLogsOnServer(
                    "updateDataOnServer",
                    "Serial number is : $serialNumber"
                )
                val call = RetrofitExtra.getApiAuthorizeInstance()
                    .postApiWithUrl(Keys.ServiceUpdateDeviceDetails, requestObject)
                // Responses are only classified. Nothing from them is stored, and offline_counter
                // is not reset here.
                call.enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(
                        call: Call<JsonObject?>, response: Response<JsonObject?>
                    ) {
                        Log.e(TAG, "onResponse: updateDataOnServer")
                        if (response.body() != null) {
                            val body = response.body().toString()
                            Log.e(
                                TAG, "onResponse: updateDataOnServer : Body Is : $body"
                            )
                            checkErrorResponse(body)
                        } else if (response.errorBody() != null) {
                            try {
                                val error = response.errorBody()!!.string()
                                Log.e(
                                    TAG, "onResponse: updateDataOnServer : Error Is : $error"
                                )
                                checkErrorResponse(error)
                            } catch (ignore: IOException) {
                                ignore.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<JsonObject?>, t: Throwable
                    ) {
                        t.printStackTrace()
                        Log.e(TAG, "onFailure: updateDataOnServer")
                    }
                })
            } else {
                Utils.showToast(
                    context,
                    context.resources.getString(R.string.no_internet_connection_available)
                )
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Sends a new FCM token to app/update/user under the base from Utils.getServiceUrl. The token
     * is not written to the session here, and responses only go through checkErrorResponse.
     */
    fun updateFCMToken(fcmToken: String) {
        if (Utils.isNetworkAvailable(context)) {
            val requestObject = JsonObject()
            requestObject.addProperty("fcmToken", fcmToken)
            val url = Utils.getServiceUrl() + "app/update/user"
            Log.e(TAG, "updateFCMToken : URL : $url")
            val call = RetrofitExtra.getApiAuthorizeInstance().postApiWithUrl(url, requestObject)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Log.e(
                        TAG,
                        "onResponse: updateFCMToken"
                    )
                    if (response.body() != null) {
                        Log.e(TAG, "onResponse: updateFCMToken : Body : " + response.body())
                        checkErrorResponse(response.body().toString())
                    } else if (response.errorBody() != null) {
                        val error = response.errorBody()!!.string()
                        Log.e(
                            TAG, "onResponse: updateFCMToken : ERROR : $error"
                        )
                        checkErrorResponse(error)
                    }
                }

                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Log.e(TAG, "onFailure: updateFCMToken")
                    t.printStackTrace()
                }
            })
        } else {
            Utils.showToast(
                context,
                context.resources.getString(R.string.no_internet_connection_available)
            )
        }
    }

    /**
     * Reports the device's current restrictions back to the profile. It sends profileId,
     * kiosk_password as pin and an advancedSettings object, then stores whatever pin and settings
     * the server returns. Some values are read live from the device and others from session keys,
     * as noted below.
     */
    fun updateProfileDetails() {
        if (NetConnectivity.isOnline(context)) {
            // GPS, unknown sources and OS updates always come from the stored flags, because no
            // device query is made for them here.
            val isGPSDisable =
                sessionManager.getInt("gps_status") == 1
            val isUnknownSources = sessionManager.getInt("unknown_source_status") == 1
            val requestObject = JsonObject()
            requestObject.addProperty(
                "profileId",
                sessionManager.getString("profileId")
            )
            requestObject.addProperty(
                "pin", sessionManager.getString("kiosk_password")
            )
            // locationObject collects every flag computed below and is attached to the request
            // under advancedSettings.
            val locationObject = JsonObject()

            // A Device query result of exactly 1 means allowed, and any other result is reported
            // as disabled. Example: isHardwareKeyAllowed for KEYCODE_HOME returning 0 sends
            // disableHomeKey true.
            val disableFactoryReset =
                Device.getInstance().isFactoryResetAllowed(
                    context
                ) != 1
            val disableHomeKey =
                Device.getInstance().isHardwareKeyAllowed(
                    KeyEvent.KEYCODE_HOME,
                    context
                ) != 1
            val disableBackKey =
                Device.getInstance().isHardwareKeyAllowed(
                    KeyEvent.KEYCODE_BACK,
                    context
                ) != 1
            // Recents counts as disabled when either MENU or APP_SWITCH is not allowed, matching
            // type 4 in changeDeviceSettings, which sets both keys.
            val disableRecentsKey =
                Device.getInstance().isHardwareKeyAllowed(
                    KeyEvent.KEYCODE_MENU,
                    context
                ) != 1 || Device.getInstance().isHardwareKeyAllowed(
                    KeyEvent.KEYCODE_APP_SWITCH,
                    context
                ) != 1
            val disablePowerKey =
                Device.getInstance().isHardwareKeyAllowed(
                    KeyEvent.KEYCODE_POWER,
                    context
                ) != 1
            val disableVolumeUpKey =
                Device.getInstance().isHardwareKeyAllowed(
                    KeyEvent.KEYCODE_VOLUME_UP,
                    context
                ) != 1
            val disableVolumeDownKey =
                Device.getInstance().isHardwareKeyAllowed(
                    KeyEvent.KEYCODE_VOLUME_DOWN,
                    context
                ) != 1
            val disableUpgrades =
                sessionManager.getInt("firmware_upgrade_status") == 1
            // The status bar uses the opposite test: it is disabled only when isDisabledStatusBar
            // returns exactly 1.
            val disableStatusBar =
                Device.getInstance().isDisabledStatusBar(
                    context
                ) == 1
            // isOTAUpgrade returns a Boolean, so disableOverTheAir is simply its negation.
            val disableOverTheAir = !Device.getInstance().isOTAUpgrade(
                context
            )
            // When Utils reports the device as activated, the next settings are read from
            // SuperLockState; otherwise they come from the stored session flags. disableBixby is
            // true when either of its two packages is not enabled.
            val disableBixby =
                if (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                        context
                    )
                ) {
                    SuperLockState.getInstance(context).let {
                        // A null SuperLockState reports the setting as not disabled.
                        it != null && (!it.getApplicationStateEnabled(
                            "com.samsung.android.bixby.service"
                        ) || !it.getApplicationStateEnabled("com.samsung.android.app.settings.bixby"))
                    }
                } else {
                    sessionManager.getInt("bixby_status") == 1
                }
            val disableGearVr =
                if (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                        context
                    )
                ) {
                    SuperLockState.getInstance(
                        context
                    ).let {
                        it != null && !it.getApplicationStateEnabled("com.samsung.android.hmt.vrsvc")
                    }
                } else {
                    sessionManager.getInt(
                        "gear_vr_status"
                    ) == 1
                }
            val disableBluetooth =
                if (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                        context
                    )
                ) {
                    SuperLockState.getInstance(context).let { it != null && !it.isBluetoothEnable }
                } else {
                    sessionManager.getInt("bluetooth_status") == 1
                }
            val disableWiFi =
                if (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                        context
                    )
                ) {
                    SuperLockState.getInstance(context).let { it != null && !it.isWifiAllowed }
                } else {
                    sessionManager.getInt("wifi_status") == 1
                }
            val disableMultiWindow =
                if (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                        context
                    )
                ) {
                    SuperLockState.getInstance(context).let { it != null && !it.isMultiWindowSupport }
                } else {
                    sessionManager.getInt("multi_window_status") == 1
                }
            val disableUsbDebugging =
                if (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                        context
                    )
                ) {
                    SuperLockState.getInstance(context).let { it != null && !it.isUsbDebuggingEnabled }
                } else {
                    sessionManager.getInt("usb_debugging_status") == 1
                }
            // Firmware upgrades are read from SuperLockState when it is available, while
            // DisableOSUpdates above always uses the stored firmware_upgrade_status. The two
            // fields can therefore differ in one request.
            val disableFirmwareUpgrades =
                if (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                        context
                    )
                ) {
                    SuperLockState.getInstance(context)
                        .let { it != null && !it.isFirmwareUpgradeAllowed() }
                } else {
                    sessionManager.getInt(
                        "firmware_upgrade_status"
                    ) == 1
                }
            locationObject.addProperty(
                "disableFactoryReset",
                disableFactoryReset
            )
            locationObject.addProperty("disableHomeKey", disableHomeKey)
            locationObject.addProperty(
                "disableBackKey",
                disableBackKey
            )
            locationObject.addProperty(
                "disableRecentsKey", disableRecentsKey
            )
            locationObject.addProperty(
                "disablePowerKey",
                disablePowerKey
            )
            locationObject.addProperty(
                "disableVolumeUpKey", disableVolumeUpKey
            )
            locationObject.addProperty(
                "disableVolumeDownKey",
                disableVolumeDownKey
            )
            locationObject.addProperty(
                "DisableOSUpdates", disableUpgrades
            )
            locationObject.addProperty("DisableBluetooth", disableBluetooth)
            locationObject.addProperty(
                "disableWiFi",
                disableWiFi
            )
            locationObject.addProperty(
                "disableGPS",
                isGPSDisable
            )
            locationObject.addProperty(
                "disableMultiWindow",
                disableMultiWindow
            )
            locationObject.addProperty(
                "disableUsbDebugging", disableUsbDebugging
            )
            locationObject.addProperty(
                "disableUnknownSource", isUnknownSources
            )
            locationObject.addProperty(
                "disableStatusBar",
                disableStatusBar
            )
            locationObject.addProperty(
                "disbableBixbyPackages",
                disableBixby
            )
            locationObject.addProperty(
                "disableCarboardAppsOnGearVR", disableGearVr
            )
            locationObject.addProperty(
                "disableOverTheAir", disableOverTheAir
            )
            locationObject.addProperty(
                "disableFirmwareUpgrades", disableFirmwareUpgrades
            )
            requestObject.add("advancedSettings", locationObject)
            Log.e(TAG, "updateProfileDetails: Request : " + requestObject["advancedSettings"])
            val call = RetrofitExtra.getApiAuthorizeInstance()
                .postApiWithUrl(Keys.ServiceUpdateProfile, requestObject)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Log.e(
                        TAG,
                        "onResponse: updateProfileDetails"
                    )
                    if (response.body() != null) {
                        Log.e(TAG, "onResponse: updateProfileDetails : Body received")
                        // A logout signal returns before the pin or settings are stored.
                        if (checkErrorResponse(response.body().toString())) return
                        val responseObject = JSONObject(
                            response.body().toString()
                        )
                        if (Utils.contains(
                                responseObject,
                                "data"
                            )
                        ) {
                            val dataObject = responseObject.getJSONObject("data")
                            if (Utils.contains(
                                    dataObject, "pin"
                                )
                            ) {
                                sessionManager.setString(
                                    "pin", dataObject.getString("pin")
                                )
                                sessionManager.setString(
                                    "kiosk_password", dataObject.getString("pin")
                                )
                                sessionManager.setString(
                                    context.resources.getString(R.string.settings_pin),
                                    dataObject.getString("pin")
                                )
                            } else {
                                sessionManager.setString("pin", "")
                                sessionManager.setString("kiosk_password", "")
                                sessionManager.setString(
                                    context.resources.getString(R.string.settings_pin), ""
                                )
                            }
                            // The returned settings are stored here but not applied to the device,
                            // since handleDeviceSettingKeys is not called on this path.
                            handleAdvanceSettings(dataObject)
                        }
                    } else if (response.errorBody() != null) {
                        val error = response.errorBody()!!.string()
                        Log.e(
                            TAG, "onResponse: updateProfileDetails : Error : $error"
                        )
                        checkErrorResponse(error)
                    }
                }

                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Log.e(TAG, "onFailure: updateProfileDetails")
                    t.printStackTrace()
                }
            })
        } else {
            Utils.showToast(
                context,
                context.resources.getString(R.string.no_internet_connection_available)
            )
        }
    }

    /**
     * Posts a device log entry, with errTitle as deviceActivity and error as activityResult, only
     * when online with a token and is_logged_in true. When online without those, it only writes to
     * logcat, and offline it does nothing. The log response goes through checkErrorResponse, so a
     * logout signal from the log service logs the device out too. Every exception is printed and
     * swallowed.
     */
    fun uploadErrorLogsOnServer(errTitle: String, error: String) {
        try {
            if (NetConnectivity.isOnline(context)) {
                if (!TextUtils.isEmpty(
                        sessionManager.getString("token")
                    )
                    && sessionManager.getBoolean(
                        "is_logged_in"
                    )
                ) {
                    val requestObject = JsonObject()
                    requestObject.addProperty(
                        "serialNumber",
                        DeviceInfo.serialNumber
                    )
                    requestObject.addProperty(
                        "deviceActivity",
                        errTitle
                    )
                    requestObject.addProperty(
                        "activityResult",
                        error
                    )
                    val call = RetrofitExtra.getApiAuthorizeInstance()
                        .postApiWithUrl(Keys.ServiceCreateDeviceLog, requestObject)
                    call.enqueue(object :
                        Callback<JsonObject?> {
                        override fun onResponse(
                            call: Call<JsonObject?>,
                            response: Response<JsonObject?>
                        ) {
                            Log.e(
                                TAG,
                                "onResponse: uploadErrorLogsOnServer"
                            )
                            if (response.body() != null) {
                                Log.e(
                                    TAG,
                                    "onResponse: uploadErrorLogsOnServer : Body : " + response.body()
                                )
                                checkErrorResponse(response.body().toString())
                            } else if (response.errorBody() != null) {
                                val error = response.errorBody()!!.string()
                                Log.e(
                                    TAG,
                                    "onResponse: uploadErrorLogsOnServer : Error : $error"
                                )
                                checkErrorResponse(error)
                            }
                        }

                        override fun onFailure(
                            call: Call<JsonObject?>,
                            t: Throwable
                        ) {
                            t.printStackTrace()
                            Log.e(
                                TAG,
                                "onFailure: uploadErrorLogsOnServer"
                            )
                        }
                    })
                } else {
                    Log.e(TAG, "uploadErrorLogsOnServer: Token is NULL : $errTitle : $error")
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Writes fourteen status keys from a ProfileListModel.AdvanceSettings unconditionally, so each
     * one is overwritten even when false. Unlike the JSON overload, it leaves status_bar_status,
     * gear_vr_status, bixby_status and over_the_air_status untouched. isDisableOSUpdates is its
     * only source for firmware_upgrade_status.
     */
    fun handleAdvanceSettings(advanceSettings: ProfileListModel.AdvanceSettings) {
        sessionManager.setInt(
            "factory_reset_status", if (advanceSettings.isDisableFactoryReset()) 1 else 0
        )
        sessionManager.setInt(
            "home_key_status", if (advanceSettings.isDisableHomeKey) 1 else 0
        )
        sessionManager.setInt(
            "back_key_status", if (advanceSettings.isDisableBackKey) 1 else 0
        )
        sessionManager.setInt(
            "recents_key_status", if (advanceSettings.isDisableRecentsKey) 1 else 0
        )
        sessionManager.setInt(
            "power_key_status", if (advanceSettings.isDisablePowerKey) 1 else 0
        )
        sessionManager.setInt(
            "volume_up_key_status", if (advanceSettings.isDisableVolumeUpKey) 1 else 0
        )
        sessionManager.setInt(
            "volume_down_key_status", if (advanceSettings.isDisableVolumeDownKey) 1 else 0
        )
        sessionManager.setInt(
            "firmware_upgrade_status", if (advanceSettings.isDisableOSUpdates) 1 else 0
        )
        sessionManager.setInt(
            "bluetooth_status", if (advanceSettings.isDisableBluetooth) 1 else 0
        )
        sessionManager.setInt(
            "wifi_status", if (advanceSettings.isDisableWiFi) 1 else 0
        )
        sessionManager.setInt(
            "gps_status", if (advanceSettings.isDisableGPS) 1 else 0
        )
        sessionManager.setInt(
            "multi_window_status", if (advanceSettings.isDisableMultiWindow) 1 else 0
        )
        sessionManager.setInt(
            "usb_debugging_status", if (advanceSettings.isDisableUsbDebugging) 1 else 0
        )
        sessionManager.setInt(
            "unknown_source_status", if (advanceSettings.isDisableUnknownSource) 1 else 0
        )
    }

    /**
     * Enqueues the add/remove request built by removeAppsListOnServer. On a 200 or 201 response it
     * replaces the stored applications key with the names of all local Realm packages. Logout
     * signals are only detected here, through isLogoutErrorReceived, and the follow-up
     * getProfileDetails(false) routes its own response through checkErrorResponse. Each outcome
     * logs elapsed seconds to the server and ends the fetch.
     */
    private fun updateAddRemoveAppsApi(requestObject: JsonObject) {
        if (Utils.isNetworkAvailable(context)) {
            Log.e(TAG, "removeAppsListOnServer : Request Object : $requestObject")
            var serialNumber = ""
            try {
                if (requestObject.has("serialNumber")) {
                    // toString on the Gson element returns its JSON text, so a string serial keeps
                    // its quotes in the log messages built below.
                    serialNumber = requestObject["serialNumber"].toString()
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            val callTime = System.currentTimeMillis()
            val call = RetrofitExtra.getApiAuthorizeInstance()
                .uploadDeviceApplication(requestObject)
            Log.e(TAG, "Request : " + call.request())
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Log.e(TAG, "removeAppsListOnServer : onResponse: ")
                    if (response.body() != null) {
                        Log.e(
                            TAG,
                            "removeAppsListOnServer : onResponse : BODY : " + response.body()
                        )
                        if (isLogoutErrorReceived(response.body().toString())) {
                            getProfileDetails(false)
                        }
                        // Retrofit fills body only for 2xx responses, and of those only 200 and
                        // 201 refresh the stored list.
                        if (response.code() == 200 || response.code() == 201) {
                            val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(
                                System.currentTimeMillis() - callTime
                            )
                            var success = ""
                            success = if (!TextUtils.isEmpty(serialNumber)) {
                                "Total Seconds took " + totalSeconds + "" + " : Country : " + Locale.getDefault()
                                    .country + " : Serial Number : " + serialNumber
                            } else {
                                "Total Seconds took " + totalSeconds + "" + " : Country : " + Locale.getDefault()
                                    .country
                            }
                            uploadErrorLogsOnServer(
                                "AddRemoveApplications", "Response SUCCESS : $success"
                            )
                            val realm = Realm.getDefaultInstance()
                            val packageList = realm
                                .where(PackageModel::class.java)
                                .findAll()
                            // The stored list is rebuilt from the whole Realm table, not from the
                            // request. It therefore includes names that were filtered out of the
                            // upload. An empty table leaves the key unchanged.
                            if (packageList != null && !packageList.isEmpty()) {
                                val appsList = ArrayList<String>()
                                for (model in packageList) {
                                    if (!TextUtils.isEmpty(model.packageName)) {
                                        appsList.add(model.packageName)
                                    }
                                }
                                sessionManager.setString(
                                    "applications", Gson().toJson(appsList)
                                )
                            }
                            realm.close()
                        }
                    } else {
                        try {
                            if (response.errorBody() != null) {
                                val error = response.errorBody()!!.string()
                                Log.e(
                                    TAG, "removeAppsListOnServer : onResponse: ERROR : $error"
                                )
                                val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(
                                    System.currentTimeMillis() - callTime
                                )
                                var Error = ""
                                Error = if (!TextUtils.isEmpty(serialNumber)) {
                                    "Total Seconds took " + totalSeconds + "" + " : Country : " + Locale.getDefault()
                                        .country + " : Error : " + error + " : & Serial Number : " + serialNumber
                                } else {
                                    "Total Seconds took " + totalSeconds + "" + " : Country : " + Locale.getDefault()
                                        .country + " : Error : " + error
                                }
                                uploadErrorLogsOnServer(
                                    "AddRemoveApplications", "Response Error: $Error"
                                )
                                checkErrorResponse(error)
                            }
                        } catch (ignore: Exception) {
                            ignore.printStackTrace()
                        }
                    }
                    // Sent on both body and error responses, and from onFailure.
                    Utils.sendFetchDataBroadcast(context, false)
                }

                // The failure text includes the throwable's message and the serial only when each
                // is non-empty, which gives four possible shapes of the log entry.
                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    t.printStackTrace()
                    val totalSeconds =
                        TimeUnit.MILLISECONDS.toSeconds(
                            System.currentTimeMillis() - callTime
                        )
                    var failedStatus: String? = ""
                    failedStatus = if (t.message != null && !TextUtils.isEmpty(t.message)) {
                        if (!TextUtils.isEmpty(serialNumber)) {
                            "Total Seconds took " + totalSeconds + " : Country : " + Locale.getDefault()
                                .country + " : Failed Status : " + t.message + " : Serial Number : " + serialNumber
                        } else {
                            "Total Seconds took " + totalSeconds + " : Country : " + Locale.getDefault()
                                .country + " : Failed Status : " + t.message
                        }
                    } else {
                        if (!TextUtils.isEmpty(serialNumber)) {
                            "Total Seconds took " + totalSeconds + " : Country : " + Locale.getDefault()
                                .country + " : Serial Number : " + serialNumber
                        } else {
                            "Total Seconds took " + totalSeconds + " : Country : " + Locale.getDefault()
                                .country
                        }
                    }
                    uploadErrorLogsOnServer(
                        "AddRemoveApplications", "FAILED : $failedStatus"
                    )
                    Utils.sendFetchDataBroadcast(context, false)
                    Log.e(
                        TAG, "onFailure: removeAppsListOnServer"
                    )
                }
            })
        } else {
            Utils.showToast(
                context,
                context.resources.getString(R.string.no_internet_connection_available)
            )
        }
    }

    /**
     * Sends the full app list. AppListCallback receives the start time, this manager and the
     * serial for its handling.
     */
    private fun updateAppList(requestObject: JsonObject) {
        Log.e(TAG, "updateAppList : ")
        var serialNumber = ""
        try {
            if (requestObject.has("serialNumber")) {
                serialNumber = requestObject["serialNumber"].toString()
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        // callTime is taken just before the call so that AppListCallback can measure elapsed time
        // from it.
        val callTime = System.currentTimeMillis()
        val call = RetrofitExtra.getApiAuthorizeInstance()
            .updateDeviceApplication(requestObject)
        Log.e(TAG, "callUpdateAppsListApi : Request : " + call.request())
        call.enqueue(AppListCallback(callTime, this, Ref.ObjectRef<String>().also { it.element = serialNumber }))
    }

    companion object {
        private const val TAG = "APIManager"
    }

    /**
     * sessionManager has no initializer, so this block must assign it. Kotlin runs it during
     * construction, before any method on the new instance can be called.
     */
    init {
        sessionManager = SessionManager.getInstance(context)
    }
}
