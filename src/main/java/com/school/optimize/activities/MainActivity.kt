package com.school.optimize.activities

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.school.optimize.R
import com.school.optimize.bloat.Bloatware
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.OwnerAppStepsDialog
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import java.io.File
import java.util.concurrent.ExecutorService
import unnamed.AppListAdapter
import unnamed.AppLogger
import unnamed.DeviceOwnerHelper
import unnamed.ManagedList
import io.realm.RealmResults
import unnamed.ResultLauncher
import unnamed.StartForResultContract

class MainActivity : AppCompatActivity(),
    DrawerFragment.DrawerItemListener {

    lateinit var context: Context
    var isRefreshing = false
    var fetchInProgress = false
    lateinit var sessionManager: SessionManager
    var appsListAdapter: AppListAdapter? = null
    var currentResults: RealmResults<PackageModel>? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var gridLayoutManager: GridLayoutManager? = null
    var bloatwareCount = 0
    lateinit var downloadApkLoader: DownloadApkLoader
    var ownerAppStepsDialog: OwnerAppStepsDialog? = null

    val logTag = MainActivity::class.java.simpleName
    var drawerLabels: ArrayList<String> = ArrayList()
    var pendingPackageNames = ArrayList<String>()
    var appsList: MutableList<PackageModel> = ArrayList()
    var currentTitle: String = ""

    private val activityResultLauncher: ResultLauncher<Intent> = registerForActivityResult(
        StartForResultContract()
    ) { result -> onSearchResult(this@MainActivity, result) }

    private val appsListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: updateAppsListFromDatabase")
            if (intent != null && intent.extras != null) {
                try {
                    findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.VISIBLE
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                if (intent.extras!!.getBoolean("bloatware-app/list")) {
                    val rootRealm = Realm.getDefaultInstance()

                    val packageModels = rootRealm.where(PackageModel::class.java).findAll()
                    if (packageModels != null) {
                        for (model in packageModels) {
                            if (model.packageName != null && !TextUtils.isEmpty(model.packageName)) {
                                try {
                                    val appSource = PackageHelper.getAppSource(packageManager, model.packageName)
                                    rootRealm.beginTransaction()
                                    if (Bloatware.isBloatware(model.packageName) && appSource != 2) {
                                        model.appCategory = 100
                                        model.bloatWareType = Bloatware.bloatWareType(model.packageName)
                                    } else {
                                        model.appCategory = 0
                                    }
                                    rootRealm.copyToRealmOrUpdate(model)
                                    rootRealm.commitTransaction()
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    refreshAppsList(this@MainActivity)
                } else if (intent.extras!!.getBoolean("refresh_all_apps")) {
                    if (!TextUtils.isEmpty(getSearchQuery())) {
                        if (getSearchQuery().equals(getString(R.string.label_dashboard), ignoreCase = true)) {
                            findViewById<TextView>(R.id.tv_no_apps).text = getString(R.string.label_dashboard_empty_label)
                        }
                    }
                    dispatchLoadApps(this@MainActivity, false)
                } else {
                    refreshAppsList(this@MainActivity)
                }
            } else {
                refreshAppsList(this@MainActivity)
            }
        }
    }

    private val finishFetchDataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: finishFetchDataReceiver")
            if (intent != null && intent.extras != null) {
                if (intent.extras!!.containsKey("is_loading")) {
                    Log.e(logTag, "onReceive: finishFetchDataReceiver : " + intent.extras!!.getBoolean("is_loading"))
                    runOnUiThread {
                        if (findViewById<View>(R.id.ll_fetch_data) != null) {
                            if (intent.extras!!.getBoolean("is_loading")) {
                                findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    private val notificationWorkerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: updateAppsListFromNotificationWorker")
            runOnUiThread { refreshAppsList(this@MainActivity) }
        }
    }

    private val fileDownloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: onFileDownloadComplete")
            getDownloadApkLoader(this@MainActivity).hideDialog()
            if (intent != null) {
                val query = DownloadManager.Query()
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))
                val manager = context!!.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)
                if (cursor.moveToFirst() && cursor.count > 0) {
                    if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.e("ChatActivity", "onReceive: URI : " + cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
                        val uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                        if (uri != null) {
                            val filePath = File(Uri.parse(uri).path!!).absolutePath
                            if (filePath.contains(".apk", ignoreCase = true) || filePath.endsWith(".apk", ignoreCase = true)) {
                                Utils.installAPK(context, filePath)
                            }
                        }
                    }
                }
            }
        }
    }

    private val certificateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "show_certificate_match") {
                val cert = intent.getStringExtra("package_certificate")
                handleString(this@MainActivity, cert.toString())
                findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.label_matched_apps)
            } else if (intent.action == "update_database_complete") {
                refreshAppsCount(this@MainActivity)
            } else if (intent.action == "refresh_database") {
                setRefreshing(this@MainActivity, true)
                dispatchLoadApps(this@MainActivity, true)
            }
        }
    }

    companion object {

        private fun updateCheckedState(model: PackageModel, packageInfo: PackageInfo, activity: MainActivity) {
            model.isChecked = !DeviceOwnerHelper.getInstance().isPackageEnabled(packageInfo.packageName, activity.context)
        }

        private fun dismissAndRefresh(activity: MainActivity, dialog: DialogInterface, i: Int) {
            dialog.dismiss()
            activity.loadAppsInBackground()
        }

        private fun runLoadAppsTransaction(
            realmResultList: RealmResults<PackageModel>?,
            activity: MainActivity,
            appTempList: ManagedList<PackageModel>,
            disableList: ArrayList<PackageModel>,
            addedAppsList: ArrayList<PackageModel>,
            disableAppsList: ArrayList<String>,
            serverAppsList: ArrayList<String>,
            realm: Realm
        ) {
            if (realmResultList != null && realmResultList.isNotEmpty()) {
                for (model in realmResultList) {
                    if (model.packageName != null && !DeviceOwnerHelper.getInstance().isPackageEnabled(model.packageName, activity.context)) {
                        if (!appTempList.isEmpty()) {
                            var isAppNotAvailable = true
                            for (app2 in appTempList) {
                                if (app2.packageName != null && app2.packageName.equals(model.packageName, ignoreCase = false)) {
                                    isAppNotAvailable = false
                                    break
                                }
                            }
                            if (isAppNotAvailable) {
                                appTempList.add(model)
                                if (model.isChecked && !disableList.isEmpty()) {
                                    var isNotAvailableInDisable = true
                                    for (app2 in disableList) {
                                        if (app2.packageName != null && app2.packageName.equals(model.packageName, ignoreCase = false)) {
                                            isNotAvailableInDisable = false
                                            break
                                        }
                                    }
                                    if (isNotAvailableInDisable) {
                                        addedAppsList.add(model)
                                        disableList.add(model)
                                        if (!disableAppsList.isEmpty()) {
                                            if (!disableAppsList.contains(model.packageName)) {
                                                disableAppsList.add(model.packageName)
                                            }
                                        } else {
                                            disableAppsList.add(model.packageName)
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(model.packageName)) {
                                    if (!serverAppsList.contains(model.packageName)) {
                                        addedAppsList.add(model)
                                    }
                                }
                            }
                        }
                        Log.e("TAG", "doInBackground: Exported App : " + model.packageName)
                    }
                }
            }
            Log.e("MainActivity", "loadAllApplications: Transaction executed.")
        }

        private fun onAppsLoadComplete(
            activity: MainActivity,
            executorService: ExecutorService,
            handler: Handler,
            appTempList: ManagedList<PackageModel>,
            disableAppsList: ArrayList<String>,
            serverAppsList: ArrayList<String>,
            addedAppsList: ArrayList<PackageModel>,
            removedAppsList: ArrayList<String>,
            disableList: ArrayList<PackageModel>
        ) {
            activity.runOnUiThread(Runnable {
                onPostExecuteApps(activity, appTempList, disableAppsList, serverAppsList, addedAppsList, removedAppsList, disableList)
            })
            try {
                if (!executorService.isShutdown) {
                    executorService.shutdownNow()
                    handler.removeCallbacksAndMessages(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun onPostExecuteApps(
            activity: MainActivity,
            appTempList: ManagedList<PackageModel>,
            disableAppsList: ArrayList<String>,
            serverAppsList: ArrayList<String>,
            addedAppsList: ArrayList<PackageModel>,
            removedAppsList: ArrayList<String>,
            disableList: ArrayList<PackageModel>
        ) {
            if (!activity.appsList.isEmpty()) {
                activity.appsList.clear()
            }
            if (activity.appsListAdapter != null) {
                activity.appsListAdapter!!.notifyDataSetChanged()
            }
            val realm = Realm.getDefaultInstance()
            val realmResultList = realm.where(PackageModel::class.java).findAll()
            realm.beginTransaction()
            realmResultList.deleteAllFromRealm()
            realm.commitTransaction()
            val sessionManager = activity.sessionManager
            if (sessionManager.getBoolean("is_logged_in")) {
                realm.beginTransaction()
                realm.insert(appTempList)
                realm.commitTransaction()
                realm.close()
            }
            Log.e(activity.logTag, "onPostExecute: Is FIRST INSTALLED " + sessionManager.getInt("is_first_install"))
            Log.e(activity.logTag, "onPostExecute: Is DATABASE INITIALIZE " + sessionManager.getBoolean("database_initialised_v1"))
            activity.setAppListFromAppType()
            activity.findViewById<ProgressBar>(R.id.pb_load_apps).visibility = View.GONE
            if (!disableAppsList.isEmpty()) {
                sessionManager.setString("disable_applications", Gson().toJson(disableAppsList))
            } else {
                sessionManager.setString("disable_applications", "")
            }
            // On the first install with a token, sync once with an empty diff and skip the refresh sync
            run {
                if (sessionManager.getInt("is_first_install") == 1) {
                    if (!sessionManager.getBoolean("database_initialised_v1")) {
                        if (!TextUtils.isEmpty(sessionManager.getString("token"))) {
                            sessionManager.setInt("is_first_install", 2)
                            activity.syncAppsListWithServer(ArrayList(), ArrayList())
                            return@run
                        }
                    }
                }
                activity.findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
                if (activity.isRefreshing) {
                    if (sessionManager.getBoolean("is_logged_in")) {
                        if (!TextUtils.isEmpty(sessionManager.getString("token"))) {
                            Log.e("MainActivity", "loadAllApplications: Server Apps Size : " + serverAppsList.size + " : App Size List : " + appTempList.size)
                            Log.e("MainActivity", "loadAllApplications: Added Apps Size : " + addedAppsList.size + " : Removed App Size List : " + removedAppsList.size)
                            if (serverAppsList.size > 0) {
                                if (serverAppsList.size != appTempList.size) {
                                    activity.syncAppsListWithServer(addedAppsList, removedAppsList)
                                } else if (!disableList.isEmpty()) {
                                    activity.syncAppsListWithServer(addedAppsList, removedAppsList)
                                }
                            } else {
                                activity.syncAppsListWithServer(addedAppsList, removedAppsList)
                            }
                        }
                    }
                }
            }
            activity.isRefreshing = false
            sessionManager.setBoolean("database_initialised_v1", true)
        }

        private fun disableRecommendedBloatware(
            activity: MainActivity,
            handler: Handler,
            serviceExecutor: ExecutorService,
            dialogLoader: DialogLoader
        ) {
            val context = activity.context
            Realm.init(context)
            val realm = Realm.getDefaultInstance()
            val realmQuery = realm.where(PackageModel::class.java)
                .equalTo("appCategory", 100)
                .and()
                .equalTo("bloatWareType", "Recommended")
            val packageModels = realmQuery.findAll()
            packageModels.load()
            activity.bloatwareCount = packageModels.size
            Log.e("MainActivity", "Total Size: " + activity.bloatwareCount)
            AppLogger.instance.log("MainActivity : Disable Recommended Bloatware Packages Size : " + activity.bloatwareCount)
            var disableCount = 0
            for (model in packageModels) {
                if (PackageHelper.isAppPreLoaded(activity.context.packageManager, model.packageName)) {
                    Log.e("MainActivity", "BloatWare type: " + model.bloatWareType)
                    AppLogger.instance.log("MainActivity : Bloatware Type : " + model.bloatWareType + " : Package Name : " + model.packageName)
                    DeviceOwnerHelper.getInstance().disablePackage(model.packageName, activity.context)
                    val updateRealm = Realm.getDefaultInstance()
                    val model2 = updateRealm.where(PackageModel::class.java)
                        .equalTo("packageName", model.packageName)
                        .findFirst() as PackageModel?
                    if (model2 != null) {
                        updateRealm.beginTransaction()
                        model2.isChecked = true
                        updateRealm.commitTransaction()
                    }
                    Log.e("MainActivity", "run: Before Count  : $disableCount")
                    Log.e("MainActivity", "run: After Count  : " + ++disableCount)
                } else {
                    Log.e("MainActivity", "run: disableAllBloatware : App is not a System App. :  " + model.packageName)
                }
            }
            val finalDisableCount = disableCount
            handler.post { shutdownAndShowDisabledResult(activity, serviceExecutor, handler, dialogLoader, finalDisableCount) }
        }
    }
}
