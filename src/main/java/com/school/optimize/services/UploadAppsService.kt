/*
 * Runs as a foreground service that compares the package names stored under the session key
 * applications with the PackageModel rows in Realm, then reports the difference or the whole list
 * to the server. onCreate shows the foreground notification and calls startSync, which reads the
 * session and Realm on a background executor. startSync then goes either through uploadApps,
 * addRemoveApps and addRemoveAppsOnServer for a diff, or through checkAndUpdateAppsList and
 * updateAppList for a full list. Both requests rewrite applications with the current Realm package
 * names on a 200 or 201 reply, so that list is what the next run diffs against. After a server
 * reply, a failed call, an empty request or a missing network, shutdownService stops the service.
 */
package com.school.optimize.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.school.optimize.R
import com.school.optimize.helpers.APIManager
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.school.optimize.engine.Device
import com.school.optimize.retrofit.RetrofitExtra
import unnamed.DeviceInfo

/**
 * The `UploadAppsService` is a foreground service that uploads the list of applications present on the
 * device to the server.
 * <p>
 *          It does the following:
 *              1. Fetches the current list of applications on the device.
 *              2. Compares the current list with the previously stored server list to identify newly added or removed applications.
 *              3. Uploads the newly added applications to the server.
 *              4. Uploads the removed applications to the server.
 * <p>
 *          When nothing was added or removed, the whole application list is uploaded.
 */
class UploadAppsService : Service() {

    /**
     * Set in onCreate before any sync starts and read both from executor threads and from
     * UpdateAppsCallback, which needs it internal. It holds the login flag, token, the
     * applications and disable_applications lists, upload_system_package and themeType.
     */
    internal lateinit var sessionManager: SessionManager

    /**
     * Returning null makes this a started-only service that no client can bind to.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A second start while the service runs only reaches here and does not begin another sync,
     * because the sync is launched from onCreate, which runs once per instance.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()

        // Must be set first, because startForegroundNotification reads themeType and startSync
        // reads the session from its background thread.
        sessionManager = SessionManager.getInstance(applicationContext)

        /* Start foreground Service and Notification if device android version is greater than or equal to Oreo. */
        if (Utils.isOreo())
            // The service becomes foreground before the network check, so it does so even when it
            // is about to stop. Below Oreo an empty Notification is passed because no channel is
            // needed there.
            startForegroundNotification()
        else
            startForeground(1, Notification())

        /* Start Sync Data only if internet is available. */
        if (Utils.isNetworkAvailable(applicationContext))
            // With no network the service stops at once and no sync thread is created.
            startSync()
        else
            shutdownService()
    }

    override fun onDestroy() {
        super.onDestroy()

        /* Stop foreground service if device OS version is greater than or equal to Nougat. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_REMOVE also clears the ongoing notification; this int overload
            // exists only from Nougat, so older versions skip the call.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }

        /* Stop service immediately in any case. */
        stopSelf()
    }

    /**
     * Starts the synchronization of the application list with the server.
     *
     * On a background executor it compares the server application list stored in the session with the
     * installed packages and uploads the added and removed applications, or the whole list when nothing
     * was added or removed. Afterwards, on the main thread, the service is stopped if needed and the
     * executor is shut down.
     */
    private fun startSync() {
        // Flag to track if the service needs to be stopped.
        var isServiceStop = false

        // A fresh single-thread executor keeps the session and Realm work off the main thread; the
        // main-thread post at the end of its task shuts it down.
        val executor = Executors.newSingleThreadExecutor()
        // Bound to the main looper, so the final stop decision and the executor shutdown run on
        // the main thread.
        val handler = Handler(Looper.getMainLooper())

        executor.execute(Runnable {
            // Nothing is uploaded unless the user is logged in and a token is stored; if either
            // check fails, isServiceStop is set so that the final post stops the service.
            if (sessionManager.getBoolean("is_logged_in")) {
                if (!TextUtils.isEmpty(sessionManager.getString("token"))) {
                    // addedAppList holds the server list from the session, and allApps the
                    // installed names seen in this run. updatedApps gets the rows to send as new
                    // or changed, removeApps the server names no longer installed, and
                    // disabledApps the stored disabled names, adjusted as rows are read.
                    val addedAppList: ArrayList<String> = ArrayList()
                    val allApps: ArrayList<String?> = ArrayList()
                    val updatedApps: ArrayList<PackageModel> = ArrayList()
                    val removeApps: ArrayList<String?> = ArrayList()
                    val disabledApps: ArrayList<String?> = ArrayList()

                    // Load Server Apps List.
                    if (!TextUtils.isEmpty(
                            sessionManager.getString(
                                "applications"
                            )
                        )
                    ) {
                        // The session holds a JSON array of package names, written by the success
                        // handlers after an upload; the TypeToken gives Gson the element type.
                        val gson = Gson()
                        val list: List<String> = gson
                            .fromJson<ArrayList<String>>(
                                sessionManager.getString("applications"),
                                object : TypeToken<ArrayList<String?>?>() {}.type
                            )
                        addedAppList.addAll(list)
                    }

                    // Load Disable Apps List.
                    if (!TextUtils.isEmpty(sessionManager.getString("disable_applications"))) {
                        val gson = Gson()
                        val list: List<String> = gson
                            .fromJson<ArrayList<String>>(
                                sessionManager.getString("disable_applications"),
                                object : TypeToken<ArrayList<String?>?>() {}.type
                            )
                        disabledApps.addAll(list)
                    }

                    // With no stored server list there is nothing to diff against, so the full
                    // list is uploaded instead; this call runs on the executor thread and starts
                    // an executor of its own.
                    if (addedAppList.isEmpty()) {
                        Log.e("UploadAppsService","Update app list worker called. Server apps list. Server apps List are EMPTY.")
                        checkAndUpdateAppsList()
                    } else {
                        // The instance is opened on this executor thread and closed only at the
                        // end of the branch, after every row has been read.
                        val realm = Realm.getDefaultInstance()
                        val packagesList: List<PackageModel>? = realm
                            .where(PackageModel::class.java)
                            .findAll()
                        if (packagesList != null) {


                            Log.e("UploadAppsService","Server Apps List : "
                                        + addedAppList.size
                                        + " : All packages list : "
                                        + packagesList.size
                            )

                            // A single row with isChecked set is enough to choose the first
                            // branch. That branch also sends checked rows the server already has;
                            // otherwise only the two list sizes decide between a diff and a full
                            // upload.
                            var isDisabledApp = false
                            if (packagesList.isNotEmpty()) {
                                for (packageModel in packagesList) {
                                    /* Check if package is disabled or not. */
                                    if (packageModel.isChecked) {
                                        /* Disable apps found. */
                                        isDisabledApp = true
                                        break
                                    }
                                }
                            }
                            if (isDisabledApp) {
                                Log.e("UploadAppsService","doWork: Disable apps found.")
                                for (packageModel in packagesList) {

                                    // allApps gets every installed name once, system packages
                                    // included, so the removal pass below catches only names
                                    // missing from Realm altogether.
                                    if (!allApps.contains(packageModel.packageName)) {
                                        Log.e("UploadAppsService","checkAndProcessAppsList: App adding in all apps : "
                                                    + packageModel.packageName
                                        )
                                        allApps.add(packageModel.packageName)
                                    }

                                    // Unchecked or unnamed rows are skipped when the server
                                    // already lists them, and system rows (app type 1) are skipped
                                    // unless upload_system_package is on; checked rows with a name
                                    // always pass. Example: server [a, b] with rows a checked, b
                                    // unchecked and c an unchecked user app gives updatedApps [a,
                                    // c].
                                    if (TextUtils.isEmpty(packageModel.packageName) || !packageModel.isChecked) {
                                        if (addedAppList.contains(packageModel.packageName)) continue

                                        if (packageModel.getAppType() == 1) {
                                            if (!sessionManager.getBoolean("upload_system_package")) {
                                                continue
                                            }
                                        }
                                    }

                                    // For each row that passes the filter, disabledApps follows
                                    // its isChecked flag.
                                    if (packageModel.isChecked) {
                                        if (!disabledApps.contains(packageModel.packageName)) {
                                            disabledApps.add(packageModel.packageName)
                                        }
                                    } else {
                                        if (disabledApps.contains(packageModel.packageName)) {
                                            disabledApps.remove(packageModel.packageName)
                                        }
                                    }


                                    Log.e("UploadAppsService","checkAndProcessAppsList: Adding app : "
                                                + packageModel.packageName
                                    )
                                    updatedApps.add(packageModel)
                                }

                                // Example: server [a, b, x] and allApps [a, b, c] put x in
                                // removeApps and drop x from disabledApps. Names are compared
                                // untrimmed here.
                                if (addedAppList.isNotEmpty() && allApps.isNotEmpty()) {
                                    /* Remove Apps. */
                                    Log.e("UploadAppsService","checkAndProcessAppsList: "
                                                + addedAppList.size
                                                + " : All Apps : "
                                                + allApps.size
                                    )

                                    for (packageName in addedAppList) {
                                        if (!allApps.contains(packageName)) {
                                            Log.e("UploadAppsService","checkAndProcessAppsList: Removed App : $packageName")
                                            removeApps.add(packageName)

                                            if (disabledApps.contains(packageName)) {
                                                disabledApps.remove(packageName)
                                            }
                                        }
                                    }
                                }
                                // Both lists are passed on; when both are empty, uploadApps falls
                                // back to the full list upload.
                                uploadApps(
                                    updatedApps,
                                    removeApps
                                )
                            } else {
                                // With no checked row, the stored disabled names are cleared in
                                // memory.
                                disabledApps.clear()
                                // Equal counts are taken as no change and lead to the full list
                                // upload, so replacing one package with another is reported by a
                                // full upload, not a diff. Example: server [a, b] and user-app
                                // rows a, b, c give updatedApps [c] and removeApps [].
                                if (addedAppList.size != packagesList.size) {

                                    Log.e("UploadAppsService","Update app list worker called. Server apps  list : "
                                                + addedAppList.size
                                                + " : Packages List : "
                                                + packagesList.size
                                    )

                                    // Here system rows join allApps only when
                                    // upload_system_package is on, so a system package the server
                                    // lists is reported as removed while the setting is off.
                                    for (packageModel in packagesList) {
                                        if (!allApps.contains(packageModel.packageName)) {
                                            if (packageModel.getAppType() == 1) {
                                                if (sessionManager.getBoolean("upload_system_package")) {
                                                    allApps.add(packageModel.packageName)
                                                }
                                            } else {
                                                allApps.add(packageModel.packageName)
                                            }
                                        }

                                        if (!TextUtils.isEmpty(packageModel.packageName)) {
                                            if (!addedAppList.contains(packageModel.packageName)) {
                                                if (packageModel.getAppType() == 1) {
                                                    if (sessionManager.getBoolean("upload_system_package")) {
                                                        updatedApps.add(packageModel)
                                                    }
                                                } else {
                                                    updatedApps.add(packageModel)
                                                }
                                            }
                                        }
                                    }

                                    if (addedAppList.isNotEmpty() && allApps.isNotEmpty()) {
                                        /* Remove Apps. */
                                        for (packageName in addedAppList) {
                                            // The stored name is trimmed for the lookup but added
                                            // as stored; addRemoveApps trims it when it builds the
                                            // request.
                                            if (!allApps.contains(packageName.trim())) {
                                                removeApps.add(packageName)
                                            }
                                        }
                                    }
                                    uploadApps(
                                        updatedApps,
                                        removeApps
                                    )
                                } else {
                                    checkAndUpdateAppsList()
                                }
                            }
                        } else {
                            // A null query result stops the service without any upload.
                            isServiceStop = true
                        }
                        realm.close()
                    }
                } else {
                    isServiceStop = true
                }
            } else {
                isServiceStop = true
            }
            // Posted after the branch above has made its own calls, so any upload started there
            // keeps running. The service is stopped here only for the flagged cases or when the
            // connection is gone.
            handler.post(Runnable {
                if (isServiceStop || !Utils.isNetworkAvailable(
                        applicationContext
                    )
                ) {
                    shutdownService()
                }

                try {
                    if (!executor.isShutdown) {
                        // The posting task has no work left after the post, so shutdownNow only
                        // releases the thread; removeCallbacksAndMessages clears anything else
                        // queued on this handler.
                        executor.shutdownNow()
                        handler.removeCallbacksAndMessages(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        })
    }

    /**
     * Checks and updates the list of applications.
     *
     * This method is responsible for checking and updating the list of applications on the device.
     * It performs the following steps:
     *
     * 1. Checks if the network is available.
     * 2. If the network is available, it initializes the necessary services for performing the update.
     * 3. Retrieves and prepares the list of applications to be updated.
     * 4. Builds the array of applications and the JSON object for the update request.
     * 5. Submits the updated list of applications to the server.
     *
     * If the network is not available, the service is stopped and a toast message is shown.
     */
    private fun checkAndUpdateAppsList() {
        // Reached from startSync's executor thread, either directly or through uploadApps. The
        // Realm read moves to yet another new executor, and the request is sent from its
        // main-thread post.
        if (Utils.isNetworkAvailable(applicationContext)) {
            Log.e("UploadAppsService","checkAndUpdateAppsList: ")
            val executor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())

            /* Build request object for sending updated list on server. */
            val requestObject = JsonObject()
            // The serial number rides in the request, and updateAppList reads it back from this
            // object for its log lines.
            requestObject.addProperty("serialNumber", DeviceInfo.serialNumber)

            val appsArray = JsonArray()

            val listApps: ArrayList<PackageModel> = ArrayList()

            executor.execute(Runnable {

                // Every row is copied into listApps, but the rows stay tied to this Realm
                // instance, so all fields are read before it is closed below.
                val realm = Realm.getDefaultInstance()
                val packagesList: List<PackageModel>? = realm
                    .where(PackageModel::class.java)
                    .findAll()
                if (packagesList != null && packagesList.size > 0) {
                    Log.e("UploadAppsService","doWork: updateAppList called.")
                    listApps.addAll(packagesList)
                }

                if (listApps.size > 0) {
                    /* Do operations with user app list. */
                    for (i in listApps.indices) {
                        // For a system row (app type 1) with upload_system_package off, the inner
                        // condition reduces to isPackageEnabled. So only enabled system packages
                        // are left out and disabled ones are still sent; with the setting on,
                        // every system row is sent.
                        if (listApps[i].getAppType() == 1) {
                            /* For removing the system packages if settings turn off. */
                            if (!sessionManager.getBoolean("upload_system_package")) {
                                if (sessionManager.getBoolean("upload_system_package")
                                    || Device.getInstance()
                                        .isPackageEnabled(listApps[i].packageName, applicationContext)
                                ) {
                                    continue
                                }
                            }
                        }

                        /* Make a json object */
                        val appObject = JsonObject()
                        appObject.addProperty("package_name", listApps[i].packageName)

                        // On an activated Samsung device, or when the app is the device owner,
                        // app_disable comes from the live package state and is true when the
                        // package is not enabled; otherwise it mirrors the stored isChecked flag.
                        if (Utils.isDeviceSamsungAndActivated(applicationContext)
                            || Device.getInstance().isOwnerApp()
                        ) {
                            // check if samsung and activated then invert logic.
                            appObject.addProperty(
                                "app_disable", !Device.getInstance().isPackageEnabled(
                                    listApps[i].packageName, applicationContext
                                )
                            )
                        } else {
                            appObject.addProperty(
                                "app_disable", listApps[i].isChecked
                            )
                        }


                        // An empty installType is reported as Installed.
                        if (!TextUtils.isEmpty(listApps[i].installType)) {
                            appObject.addProperty("app_status", listApps[i].installType)
                        } else {
                            appObject.addProperty("app_status", "Installed")
                        }

                        appObject.addProperty("app_name", listApps[i].packageLabel)
                        appObject.addProperty("application_name", listApps[i].packageLabel)
                        appObject.addProperty("version_number", listApps[i].versionName)

                        // version_code repeats versionName and falls back to 1 when it is empty,
                        // while version_number sends versionName unchanged.
                        var version = "1"
                        if (!TextUtils.isEmpty(listApps[i].versionName)) {
                            version = listApps[i].versionName
                        }
                        appObject.addProperty("version_code", version)
                        appObject.addProperty("application_type", listApps[i].getAppType())
                        // application_size, device_application_install_status and action_type
                        // carry the same fixed values for every app in this request.
                        appObject.addProperty("application_size", 0)
                        appObject.addProperty("device_application_install_status", 1)
                        appObject.addProperty("action_type", 1)

                        if (listApps[i].targetSdk != null && !TextUtils.isEmpty(listApps[i].targetSdk)) {
                            appObject.addProperty("sdk_version", listApps[i].targetSdk)
                        } else {
                            appObject.addProperty("sdk_version", "")
                        }
                        if (listApps[i].appInfo != null && !TextUtils.isEmpty(listApps[i].appInfo)) {
                            appObject.addProperty("additional_info", listApps[i].appInfo)
                        } else {
                            appObject.addProperty("additional_info", "")
                        }


                        val packageName = listApps[i].packageName

                        // A package that is not enabled is reported as active status 1, added to
                        // dashboard 1 and locked 2; an enabled one gets 0 for all three.
                        if (!Device.getInstance()
                                .isPackageEnabled(packageName, applicationContext)
                        ) {
                            appObject.addProperty("device_application_active_status", 1)
                            appObject.addProperty("added_to_dashboard", 1)
                            appObject.addProperty("is_app_locked", 2)
                        } else {
                            appObject.addProperty("device_application_active_status", 0)
                            appObject.addProperty("added_to_dashboard", 0)
                            appObject.addProperty("is_app_locked", 0)
                        }

                        if (listApps[i].appIcon != null && !TextUtils.isEmpty(listApps[i].appIcon)) {
                            appObject.addProperty("application_icon", listApps[i].appIcon)
                        } else {
                            appObject.addProperty("application_icon", "")
                        }

                        appObject.addProperty(
                            "device_application_installed_dates", listApps[i].installDate.toString()
                        )

                        /* Add Single App Object in App Array...*/
                        appsArray.add(appObject)
                    }
                }

                // Closed only after the loop, so the rows stayed readable while the JSON was
                // built.
                realm.close()

                /*Add Multiple Application Object in Request Object...*/
                requestObject.add("applications", appsArray)

                /* Submit Updated Apps List on Server...*/
                handler.post(Runnable {
                    Log.e("UploadAppsService","updateAppList : App Size : " + appsArray.size() + " : Request Object : " + requestObject)
                    // The array can be empty, for example when every row was a skipped system
                    // package; the service then stops instead of sending an empty list.
                    if (appsArray.size() > 0) {

                        /*Call Update App Api ...*/
                        updateAppList(requestObject)

                        // The executor's task ends with this post, so it is released here in
                        // either branch.
                        try {
                            if (!executor.isShutdown) {
                                executor.shutdownNow()
                                handler.removeCallbacksAndMessages(null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        shutdownService()
                        try {
                            if (!executor.isShutdown) {
                                executor.shutdownNow()
                                handler.removeCallbacksAndMessages(null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            })
        } else {
            // With no network the service stops and a toast shows the no-network string.
            shutdownService()
            Utils.showToast(applicationContext, applicationContext.resources.getString(R.string.no_network_msg))
        }
    }

    /**
     * This method sync the added apps list and removed apps list on server.
     */
    private fun uploadApps(
        addedAppList: ArrayList<PackageModel>,
        removeAppsList: ArrayList<String?>
    ) {
        Log.e("UploadAppsService","uploadApps: Added apps list : " + addedAppList.size + " : Removed Apps List : " + removeAppsList.size)
        if (Utils.isNetworkAvailable(applicationContext)) {
            // Reached from startSync's executor thread. A diff is sent when either list has
            // entries; with both empty the whole list is uploaded instead.
            if (!addedAppList.isEmpty() || !removeAppsList.isEmpty()) {
                addRemoveApps(addedAppList, removeAppsList)
            } else {
                /*update all apps list because no manual added or removed*/
                checkAndUpdateAppsList()
            }
        } else {
            shutdownService()
        }
    }

    /**
     * Builds the diff request. newApplications gets one object per added row, with the same fields
     * and system filter as the full upload except that app_status is always Installed.
     * removedApplications gets the trimmed names. Runs on startSync's executor thread.
     */
    private fun addRemoveApps(
        addedAppList: ArrayList<PackageModel>,
        removeAppsList: ArrayList<String?>
    ) {
        Log.e("UploadAppsService","removeAppsListOnServer : Added Apps : " + addedAppList.size + " : Remove Apps : " + removeAppsList.size)
        // After the true fetch broadcast below, a false one follows when nothing is left to send,
        // or when the call made by addRemoveAppsOnServer fails or gets any answer.
        if (Utils.isNetworkAvailable(applicationContext)) {

            /* Broadcast that data fetching has started. */
            Utils.sendFetchDataBroadcast(applicationContext, true)

            /* Make a json object */
            val sendObj = JsonObject()
            val newAppsArray = JsonArray()
            val removeAppsArray = JsonArray()

            // The serial number goes into the request so that addRemoveAppsOnServer can read it
            // back for its log lines.
            sendObj.addProperty("serialNumber", DeviceInfo.serialNumber)

            /*-- Create json array for add Apps on server ---*/
            if (addedAppList.size > 0) {
                /* Do operations with user app list */
                for (i in addedAppList.indices) {
                    // With upload_system_package off, the inner condition reduces to
                    // isPackageEnabled, so only enabled system packages are dropped.
                    if (addedAppList[i].getAppType() == 1) {

                        /* For removing the system packages if settings turn off. */
                        if (!sessionManager.getBoolean("upload_system_package")) {
                            if (sessionManager.getBoolean("upload_system_package")
                                || Device.getInstance()
                                    .isPackageEnabled(addedAppList[i].packageName, applicationContext)
                            ) {
                                continue
                            }
                        }
                    }

                    /* Make a json object */
                    val appObject = JsonObject()
                    appObject.addProperty("package_name", addedAppList[i].packageName)

                    if (Utils.isDeviceSamsungAndActivated(applicationContext)
                        || Device.getInstance().isOwnerApp()
                    ) {
                        // check if samsung and activated then invert logic.
                        appObject.addProperty("app_disable", !Device.getInstance().isPackageEnabled(
                            addedAppList[i].packageName, applicationContext
                        ))
                    } else {
                        appObject.addProperty("app_disable", addedAppList[i].isChecked)
                    }
                    // installType is not read here; every added app is reported as Installed.
                    appObject.addProperty("app_status", "Installed")
                    appObject.addProperty("app_name", addedAppList[i].packageLabel)
                    appObject.addProperty("application_name", addedAppList[i].packageLabel)
                    appObject.addProperty("version_number", addedAppList[i].versionName)

                    var version = "1"
                    if (!TextUtils.isEmpty(addedAppList[i].versionName)) {
                        version = addedAppList[i].versionName
                    }
                    appObject.addProperty("version_code", version)
                    appObject.addProperty("application_type", addedAppList[i].getAppType())
                    appObject.addProperty("application_size", 0)
                    appObject.addProperty("device_application_install_status", 1)
                    appObject.addProperty("action_type", 1)

                    if (addedAppList[i].targetSdk != null && !TextUtils.isEmpty(addedAppList[i].targetSdk)) {
                        appObject.addProperty("sdk_version", addedAppList[i].targetSdk)
                    } else {
                        appObject.addProperty("sdk_version", "")
                    }
                    if (addedAppList[i].appInfo != null && !TextUtils.isEmpty(addedAppList[i].appInfo)) {
                        appObject.addProperty("additional_info", addedAppList[i].appInfo)
                    } else {
                        appObject.addProperty("additional_info", "")
                    }

                    val packageName = addedAppList[i].packageName

                    if (!Device.getInstance()
                            .isPackageEnabled(packageName, applicationContext)
                    ) {
                        appObject.addProperty("device_application_active_status", 1)
                        appObject.addProperty("added_to_dashboard", 1)
                        appObject.addProperty("is_app_locked", 2)
                    } else {
                        appObject.addProperty("device_application_active_status", 0)
                        appObject.addProperty("added_to_dashboard", 0)
                        appObject.addProperty("is_app_locked", 0)
                    }

                    if (addedAppList[i].appIcon != null && !TextUtils.isEmpty(addedAppList[i].appIcon)) {
                        appObject.addProperty("application_icon", addedAppList[i].appIcon)
                    } else {
                        appObject.addProperty("application_icon", "")
                    }

                    appObject.addProperty(
                        "device_application_installed_dates", addedAppList[i].installDate.toString()
                    )

                    /*ADD OBJECT IN JSON ARRAY...*/
                    newAppsArray.add(appObject)
                }
            }

            /*For Remove Apps List JSON Array...*/
            if (!removeAppsList.isEmpty()) {
                // Names are trimmed before sending, so a name stored with surrounding spaces is
                // reported without them.
                for (appName in removeAppsList) {
                    removeAppsArray.add(appName!!.trim())
                }
            }

            /*-- Add Multiple Application Object in Send Object ---*/
            sendObj.add("newApplications", newAppsArray)
            sendObj.add("removedApplications", removeAppsArray)

            Log.e("UploadAppsService","removeAppsListOnServer : Added apps ize : " + newAppsArray.size() + " : Removed apps size : " + removeAppsArray.size() + " : Request Object : " + sendObj)
            // The diff can come out empty when every added row was a filtered system package and
            // nothing was removed; the service then stops without a request.
            if (newAppsArray.size() > 0 || removeAppsArray.size() > 0) {

                /* Call Add and Remove Apps Api in START...*/
                addRemoveAppsOnServer(sendObj)
            } else {
                shutdownService()

                /* Broadcast that data fetching is done. */
                Utils.sendFetchDataBroadcast(applicationContext, false)
            }
        } else {
            shutdownService()
            Utils.showToast(applicationContext, applicationContext.resources.getString(R.string.no_network_msg))
        }
    }

    /**
     * Called only when Utils.isOreo() holds, since NotificationChannel needs API 26. Example:
     * themeType 2 picks blue_logo, and any value other than 0, 1 or 2 falls back to pink_logo.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun startForegroundNotification() {

        /* Pick the small icon of the current theme. */
        var smallIconId: Int

        when (sessionManager.getInt("themeType")) {
            0
                -> smallIconId = R.drawable.yellow_logo

            1
                -> smallIconId = R.drawable.pink_logo

            2
                -> smallIconId = R.drawable.blue_logo

            else -> smallIconId = R.drawable.pink_logo
        }

        // The app's package name is the channel id; creating a channel with an id that already
        // exists reuses that channel, so repeated starts do not add channels.
        val CHANNEL_ID = packageName

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val name = "PD Service"

        // IMPORTANCE_NONE keeps the channel's notifications from being shown to the user.
        val notificationChannel =
            NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_NONE)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager.createNotificationChannel(notificationChannel)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setOngoing(true)
            .setSmallIcon(smallIconId)
            .setContentTitle("PD is running. Uploading data...")
            .setPriority(1).setCategory(NotificationCompat.CATEGORY_SERVICE).build()

        // Id 1 is the same id used for the pre-Oreo startForeground call in onCreate.
        startForeground(1, notification)
    }

    /**
     * Called from the executor paths and from both upload callbacks, which is why it is internal.
     * From Nougat, stopForeground removes the notification, and stopSelf ends the started service.
     */
    internal fun shutdownService() {
        Log.e("UploadAppsService","stopService: Removing service.")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }

        stopSelf()
    }

    /**
     * This method sync the all application list on the server.
     */
    private fun updateAppList(requestObject: JsonObject) {
        Log.e("UploadAppsService","updateAppList : "  )
        if (Utils.isNetworkAvailable(applicationContext)) {

            // serialNumber takes the JSON text of the element, so a string serial keeps its
            // surrounding quotes in the log lines; it stays empty when the key is missing.
            var serialNumber = ""
            try {
                if (requestObject.has("serialNumber")) serialNumber =
                    requestObject["serialNumber"].toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Taken just before the call is built, so the seconds the callback reports cover only
            // the request.
            val startTime = System.currentTimeMillis()

            val call = RetrofitExtra.getApiAuthorizeInstance().updateDeviceApplication(requestObject)
            Log.e("UploadAppsService","callUpdateAppsListApi : Request : " + call.request())

            val finalSerialNumber = serialNumber
            // UpdateAppsCallback stops the service once the reply or failure arrives.
            call.enqueue(UpdateAppsCallback(startTime, this, finalSerialNumber))
        } else {
            shutdownService()
        }
    }

    /**
     * This method sync the added apps list and removed apps list on server.
     */
    private fun addRemoveAppsOnServer(requestObject: JsonObject) {
        // Works like updateAppList but posts the diff through uploadDeviceApplication and handles
        // the reply in an anonymous callback that also sends the false fetch broadcast.
        if (Utils.isNetworkAvailable(applicationContext)) {
            Log.e("UploadAppsService","removeAppsListOnServer : Request Object : " + requestObject)

            var serialNumber = ""
            try {
                if (requestObject.has("serialNumber")) serialNumber =
                    requestObject["serialNumber"].toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val startTime = System.currentTimeMillis()
            val call = RetrofitExtra.getApiAuthorizeInstance().uploadDeviceApplication(requestObject)
            Log.e("UploadAppsService","Request : " + call.request())

            val finalSerialNumber1 = serialNumber
            call.enqueue(object : Callback<JsonObject?> {
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    t.printStackTrace()

                    val estimatedTime = System.currentTimeMillis() - startTime
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(estimatedTime)

                    var failedError = ""

                    // Built from the same four message shapes as UpdateAppsCallback, logged under
                    // AddRemoveApplications.
                    failedError = if (t.message != null && !TextUtils.isEmpty(t.message)) {
                        if (!TextUtils.isEmpty(finalSerialNumber1)) {
                            "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Failed Status : ${t.message} : Serial Number : $finalSerialNumber1"
                        } else {
                            "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Failed Status : ${t.message}"
                        }
                    } else {
                        if (!TextUtils.isEmpty(finalSerialNumber1)) {
                            "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Serial Number : $finalSerialNumber1"
                        } else {
                            "Total Seconds took $seconds : Country : ${Locale.getDefault().country}"
                        }
                    }

                    APIManager(applicationContext).uploadErrorLogsOnServer("AddRemoveApplications", "FAILED : $failedError")

                    /* Broadcast that data fetching is done. */
                    Utils.sendFetchDataBroadcast(applicationContext, false)

                    shutdownService()
                    Log.e("UploadAppsService","onFailure: removeAppsListOnServer")
                }

                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Log.e("UploadAppsService","removeAppsListOnServer : onResponse: ")
                    // A null body means an unsuccessful reply or one that did not convert, and the
                    // else branch handles it.
                    if (response.body() != null) {
                        Log.e("UploadAppsService","removeAppsListOnServer : onResponse : BODY : " + response.body())

                        val apiManager = APIManager(applicationContext)
                        val status = apiManager.isLogoutErrorReceived(response.body().toString())
                        // The broadcast and shutdown happen here because the return skips the
                        // common ending below.
                        if (status) {
                            Utils.sendFetchDataBroadcast(applicationContext, false)
                            shutdownService()
                            return
                        }

                        /*For The Success Response of Api...*/
                        if (response.code() == 200 || response.code() == 201) {
                            val estimatedTime = System.currentTimeMillis() - startTime
                            val seconds = TimeUnit.MILLISECONDS.toSeconds(estimatedTime)

                            var successError = ""

                            /*CHECK IF SERIAL NUMBER IS NOT EMPTY THEN ATTACH SERIAL NUMBER WITH ERROR DETAILS...*/
                            successError = if (!TextUtils.isEmpty(
                                    finalSerialNumber1
                                )
                            ) {
                                "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Serial Number : $finalSerialNumber1"
                            } else {
                                "Total Seconds took $seconds : Country : ${Locale.getDefault().country}"
                            }

                            APIManager(applicationContext).uploadErrorLogsOnServer("AddRemoveApplications", "Response SUCCESS : $successError")

                            val realm = Realm.getDefaultInstance()
                            val packagesList = realm.where(PackageModel::class.java).findAll()

                            if (packagesList != null && packagesList.isNotEmpty()) {

                                val packageArrayList = ArrayList<String>()
                                for (packageModel in packagesList) {
                                    if (!TextUtils.isEmpty(packageModel.packageName)) {
                                        packageArrayList.add(packageModel.packageName!!)
                                    }
                                }

                                /*FOR SAVING ALL APPLICATION LIST IN SESSION...*/
                                sessionManager.setString("applications", Gson().toJson(packageArrayList))
                            }
                            realm.close()
                        }
                    } else {
                        try {
                            /*UPLOAD ERROR LOGS FOR AN ERROR RESPONSE...*/
                            if (response.errorBody() != null) {
                                // string() consumes the body and may throw; the catch keeps the
                                // final broadcast and shutdown reachable.
                                val errorBody = response.errorBody()!!.string()
                                Log.e("UploadAppsService","removeAppsListOnServer : onResponse: ERROR : $errorBody")

                                val estimatedTime = System.currentTimeMillis() - startTime
                                val seconds = TimeUnit.MILLISECONDS.toSeconds(estimatedTime)

                                var error = ""

                                /*CHECK IF SERIAL NUMBER IS NOT EMPTY THEN ATTACH SERIAL NUMBER WITH ERROR DETAILS...*/
                                error = if (!TextUtils.isEmpty(finalSerialNumber1)) {
                                    "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Error : $errorBody : & Serial Number : $finalSerialNumber1"
                                } else {
                                    "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Error : $errorBody"
                                }

                                APIManager(applicationContext).uploadErrorLogsOnServer("AddRemoveApplications", "Response Error: $error")
                                APIManager(applicationContext).checkErrorResponse(errorBody)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    /* Broadcast that data fetching is done. */
                    Utils.sendFetchDataBroadcast(applicationContext, false)

                    // Each non-logout reply ends here, after the false broadcast above.
                    shutdownService()
                }
            })
        } else {
            shutdownService()
            Utils.showToast(applicationContext, applicationContext.resources.getString(R.string.no_network_msg))
        }
    }
}
