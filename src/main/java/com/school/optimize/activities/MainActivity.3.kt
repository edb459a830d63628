package com.school.optimize.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.school.optimize.R
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.APIManager
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.models.database.PackageModel
import com.school.optimize.services.UploadAppsService
import com.school.optimize.utils.DialogUtility
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import unnamed.AppListAdapter
import unnamed.AppLogger
import unnamed.DeviceOwnerHelper
import unnamed.IconConverter
import unnamed.PackageModelList
import io.realm.RealmResults
import java.util.ArrayList
import java.util.concurrent.ExecutorService

class MainActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {

    private val logTag = MainActivity::class.java.simpleName
    private lateinit var context: Context
    private lateinit var sessionManager: SessionManager
    private var isRefreshing = false
    private val appsList: MutableList<PackageModel> = mutableListOf()
    private lateinit var appsListAdapter: AppListAdapter
    private var currentResults: RealmResults<PackageModel>? = null
    private var bloatwareCount = 0
    private lateinit var downloadApkLoader: DownloadApkLoader

    private fun downloadApkFromDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        downloadApkLoader.showDialog()
        // The stored download link takes precedence, and the fixed address is used only when that
        // link is empty.
        if (!TextUtils.isEmpty(sessionManager.getString("app_download_link"))) {
            Utils.downloadFile(context, sessionManager.getString("app_download_link"))
        } else {
            Utils.downloadFile(context, "https://downloads.example/app.apk")
        }
    }

    private fun refreshAppsAfterLoad(
        appTempList: PackageModelList,
        serverAppsList: ArrayList<*>,
        addedAppsList: ArrayList<PackageModel>,
        removedAppsList: ArrayList<String>,
        disableAppsList: ArrayList<*>,
        disableList: ArrayList<*>
    ) {
        // The list is emptied and the adapter notified before the stored rows are deleted below,
        // so the view never binds rows that no longer exist. The adapter may not be created yet on
        // the first load, hence the check.
        this.appsList.clear()
        if (this::appsListAdapter.isInitialized) {
            appsListAdapter.notifyDataSetChanged()
        }

        val databaseInstance = Realm.getDefaultInstance()
        val modelRealmResults: RealmResults<PackageModel> = databaseInstance.where(PackageModel::class.java).findAll()
        databaseInstance.beginTransaction()
        // Every stored package is removed first. The fresh list is written back only for a
        // logged-in session, so a logged-out session leaves the table empty.
        modelRealmResults.deleteAllFromRealm()
        databaseInstance.commitTransaction()

        if (sessionManager.getBoolean("is_logged_in")) {
            databaseInstance.beginTransaction()
            databaseInstance.insert(appTempList)
            databaseInstance.commitTransaction()
            databaseInstance.close()
        }

        Log.e(logTag, "onPostExecute: Is FIRST INSTALLED " + sessionManager.getInt("is_first_install"))
        Log.e(logTag, "onPostExecute: Is DATABASE INITIALIZE " + sessionManager.getBoolean("database_initialised_v1"))

        setAppListFromAppType()
        (findCachedView(R.id.pb_load_apps) as ProgressBar).visibility = View.GONE
        (findCachedView(R.id.ll_fetch_data) as LinearLayout).visibility = View.GONE

        if (sessionManager.getBoolean("is_logged_in") && !TextUtils.isEmpty(sessionManager.getString("token"))) {
            Log.e(
                "MainActivity",
                "loadAllApplications: Server Apps Size : " + serverAppsList.size + " : App Size List : " + appTempList.size
            )
            Log.e(
                "MainActivity",
                "loadAllApplications: Added Apps Size : " + addedAppsList.size + " : Removed App Size List : " + removedAppsList.size
            )
            // An empty string, not an empty JSON array, marks that there are no disabled
            // applications.
            if (disableAppsList.isNotEmpty()) {
                sessionManager.setString("disable_applications", Gson().toJson(disableAppsList))
            } else {
                sessionManager.setString("disable_applications", "")
            }

            // Sync is skipped only when the server list is non-empty, its size equals the local
            // list and disableList is empty; every other case syncs. For example, 40 server apps
            // against 40 local apps with no disabled entries skips it, while 40 against 42 syncs.
            if (serverAppsList.size > 0) {
                if (serverAppsList.size != appTempList.size) {
                    if (disableList.isNotEmpty()) {
                        syncAppsListWithServer(addedAppsList, removedAppsList)
                    } else {
                        syncAppsListWithServer(addedAppsList, removedAppsList)
                    }
                } else if (disableList.isNotEmpty()) {
                    syncAppsListWithServer(addedAppsList, removedAppsList)
                }
            } else {
                syncAppsListWithServer(addedAppsList, removedAppsList)
            }
        } else {
            (findCachedView(R.id.ll_fetch_data) as LinearLayout).visibility = View.GONE
        }

        // These flags are set only after the list has been rebuilt and sync has started, so a
        // concurrent refresh is not seen as finished early.
        isRefreshing = false
        sessionManager.setBoolean("database_initialised_v1", true)
    }

    private fun toggleUploadService() {
        // Nothing happens while the app is in the foreground. Otherwise, the upload service runs
        // only when there is a network and is stopped when there is none.
        if (Utils.isAppIsInBackground(applicationContext) || !Utils.isAppRunning(
                applicationContext,
                applicationContext.packageName
            )
        ) {
            if (Utils.isNetworkAvailable(applicationContext)) {
                // From Oreo on, a service started while the app is in the background must go
                // through startForegroundService and then call startForeground itself.
                if (Utils.isOreo()) {
                    startForegroundService(Intent(applicationContext, UploadAppsService::class.java))
                } else {
                    startService(Intent(applicationContext, UploadAppsService::class.java))
                }
            } else {
                stopService(Intent(applicationContext, UploadAppsService::class.java))
            }
        }
    }

    private fun compareByVersionCode(model: PackageModel, model1: PackageModel): Int {
        // Sorting is by descending versionCode only when the stored order matches that string. An
        // empty or other value sorts ascending, so codes 3 and 7 compare negative and 3 comes
        // first.
        return if (!TextUtils.isEmpty(sessionManager.getString("app_sorting_order")) && sessionManager.getString("app_sorting_order")
                .equals(getString(2131886218), ignoreCase = true)
        ) {
            model1.versionCode.compareTo(model.versionCode)
        } else {
            model.versionCode.compareTo(model1.versionCode)
        }
    }

    private fun processInstalledApps(
        context: Context,
        handler: Handler,
        exeService: ExecutorService,
        dialogURLLoader: DialogLoader
    ) {
        APIManager(context).enableAllApps()
        Realm.init(context)
        val databaseInstance = Realm.getDefaultInstance()
        val dbResults = databaseInstance.where(PackageModel::class.java).findAll()
        dbResults.load()
        // The counter is reset on each run, so the result dialog reports only the apps disabled in
        // this pass.
        bloatwareCount = 0
        for (appModelDB in dbResults) {
            val isAppBeingUsed = DeviceOwnerHelper.instance().isAppEnabled(appModelDB.packageName, context)
            if (!isAppBeingUsed) {
                DeviceOwnerHelper.instance().disableApp(appModelDB.packageName, context)
                bloatwareCount++
            }
            // Each package is updated in its own transaction, so a failure on one is logged and
            // the loop moves on to the next.
            try {
                databaseInstance.beginTransaction()
                appModelDB.checked = false
                if (TextUtils.isEmpty(appModelDB.packageLabel)) {
                    appModelDB.packageLabel = PackageHelper.getAppPackageName(context, appModelDB.packageName)
                }
                if (appModelDB.getPackageIcon() == null) {
                    // A package that can no longer be found keeps a null icon, which is filled in
                    // again on a later run.
                    try {
                        val appModel: Drawable = packageManager
                            .getApplicationIcon(appModelDB.packageName)
                        appModelDB.setPackageIcon(IconConverter.fromDrawable(appModel))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A versionCode of -1, or a versionName that is empty or "0", is treated as
                // unknown and read again from the package manager.
                if (appModelDB.versionCode == -1) {
                    appModelDB.versionCode = PackageHelper.getVersionCode(packageManager, appModelDB.packageName)
                }
                if (TextUtils.isEmpty(appModelDB.versionName) || appModelDB.versionName.equals("0", ignoreCase = true)) {
                    appModelDB.versionName = PackageHelper.getVersionName(packageManager, appModelDB.packageName)
                }
                databaseInstance.copyToRealmOrUpdate(appModelDB)
                databaseInstance.commitTransaction()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The result is handed to the handler so the count is read only after the whole loop has
        // finished.
        handler.post {
            finishProcessingApps(
                handler,
                exeService,
                dialogURLLoader,
                context
            )
        }
    }

    private fun openKioskPasswordIfSet(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The password screen opens only when password_status is false and a kiosk password has
        // been saved.
        if (!sessionManager.getBoolean("password_status") && !TextUtils.isEmpty(
                sessionManager.getString(
                    "kiosk_password"
                )
            )
        ) {
            startActivity(Intent(this, PasswordActivity::class.java))
        }
    }

    private fun downloadAppUpdate(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        downloadApkLoader.showDialog()
        if (!TextUtils.isEmpty(sessionManager.getString("app_download_link"))) {
            Utils.downloadFile(context, sessionManager.getString("app_download_link"))
        } else {
            Utils.downloadFile(context, "https://downloads.example/app.apk")
        }
    }

    private fun onFcmTokenComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.e("MainActivity", "Fetching FCM registration token failed", task.exception)
            // On failure the stored token is left unchanged.
            return
        }
        val token = task.result
        // Send the token to the server when none is stored yet or it has changed
        if (TextUtils.isEmpty(sessionManager.getString("firebase_token")) || !TextUtils.isEmpty(
                sessionManager.getString(
                    "firebase_token"
                )
            ) && !sessionManager.getString("firebase_token").equals(token)
        ) {
            APIManager(context).updateFCMToken(token)
        }
        // The token is stored after every successful fetch, so the next fetch is compared against
        // it.
        sessionManager.setString("firebase_token", token)
    }

    private fun finishProcessingApps(
        handler: Handler,
        exeService: ExecutorService,
        dialogURLLoader: DialogLoader,
        context: Context
    ) {
        runOnUiThread { showProcessingResult(dialogURLLoader, context) }
        try {
            // The executor and pending handler callbacks are cleared only once. A second call
            // after shutdown does nothing.
            if (!exeService.isShutdown) {
                exeService.shutdownNow()
                handler.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showProcessingResult(dialogURLLoader: DialogLoader, context: Context) {
        dialogURLLoader.hideDialog()
        DialogUtility.showAlertDialogMessage(
            context,
            getString(2131886130),
            getString(2131886133) + bloatwareCount
        )
        setAppListFromAppType()
    }

    private fun finishDisableAllSocialApps(
        handler: Handler,
        exeService: ExecutorService,
        dialogURLLoader: DialogLoader,
        socialAppsCount: Int
    ) {
        runOnUiThread { showDisableAllResult(dialogURLLoader, socialAppsCount) }
        try {
            if (!exeService.isShutdown) {
                exeService.shutdownNow()
                handler.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showDisableAllResult(dialogURLLoader: DialogLoader, socialAppsCount: Int) {
        dialogURLLoader.hideDialog()
        DialogUtility.showAlertDialogMessage(
            context,
            "Social media apps",
            getString(2131886132) + socialAppsCount
        )
        AppLogger.log("MainActivity : Total Disable all social media apps Size : $socialAppsCount")
        setAppListFromAppType()
    }

}
