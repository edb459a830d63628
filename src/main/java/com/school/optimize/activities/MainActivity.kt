/*
 * Keeps a Realm store of PackageModel rows that mirrors the installed packages, shows a chosen
 * slice of it in a RecyclerView, and runs bulk disable and enable actions through Device. Each
 * scan or bulk action gets a new single-thread executor and a Handler on the main looper; the
 * worker fills plain lists, posts back, and the main-thread finisher rewrites the store, redraws,
 * and shuts that executor down. The finishers reach a loader through setAppListFromAppType, which
 * reads currentTitle, and most loaders end in setDataInRecyclerView or showAppsList. Local
 * broadcasts from other parts of the app trigger these reloads, and SessionManager flags such as
 * database_initialised_v1, is_first_install, isRefreshing-driven sync and themeType carry state
 * between the steps.
 */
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
import com.school.optimize.engine.Device
import io.realm.RealmResults
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.google.gson.reflect.TypeToken
import com.school.optimize.utils.DialogUtility
import java.util.ArrayList
import android.graphics.drawable.Drawable
import com.google.android.gms.tasks.Task
import com.school.optimize.helpers.APIManager
import com.school.optimize.services.UploadAppsService
import unnamed.IconConverter
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatDialog
import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.Looper
import com.school.optimize.PDCApp
import com.school.optimize.knox.license.LicenseManagerActivity
import com.school.optimize.knox.startup.GetAdminActivity
import com.school.optimize.knox.startup.AdminReceiver
import java.lang.reflect.Type
import java.util.concurrent.Executors
import com.school.optimize.knox.startup.SuperLockState
import android.annotation.SuppressLint
import de.hdodenhof.circleimageview.CircleImageView
import android.content.pm.PermissionInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import com.school.optimize.bloat.ExcludePermissions
import com.school.optimize.bloat.SuspiciousPermissions
import unnamed.HeapInspector
import android.content.IntentFilter
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessaging
import com.school.optimize.models.BloatwareDetails
import unnamed.FilterAppsAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResult

/**
 * Lists installed packages and starts the activation path: device owner via the owner-app method,
 * or Knox admin plus license on Samsung devices.
 *
 * Hosts the app list screen and its drawer. The list shown is chosen by the title in currentTitle,
 * and the icons are chosen by the "themeType" preference.
 *
 * Main list screen. Every loader and filter refills appsList in place and then calls
 * setDataInRecyclerView, which updates the list, the empty-state view and the toolbar title.
 */
class MainActivity : AppCompatActivity(),
    DrawerFragment.DrawerItemListener {

    /**
     * Assigned to this activity in onCreate before anything else uses it. The companion helpers
     * read activity.context, including from worker threads, so it must be set before any load,
     * dialog or receiver can run.
     */
    lateinit var context: Context
    /**
     * Set true by the refresh button and by the refresh_database broadcast. onPostExecuteApps
     * pushes the added and removed lists to the server only while this is true;
     * refreshAppsAfterLoad and onPostExecuteApps both clear it when they finish.
     */
    var isRefreshing = false
    /**
     * Copied from the is_first_launch extra in onCreate and set back to false as onCreate's last
     * step. By the time onResume reads it for the activation check, it is false unless some other
     * code sets it again.
     */
    var fetchInProgress = false
    /**
     * Preference store obtained in onCreate. Session flags, JSON package lists and UI choices
     * (themeType, sorting, layout) all pass through it, and the loaders read it from worker
     * threads.
     */
    lateinit var sessionManager: SessionManager
    /**
     * Built over appsList itself, so a loader changes the screen by refilling appsList and calling
     * notifyDataSetChanged. setDataInRecyclerView creates it on the first non-empty list;
     * showAppsList and toggle_apps_layout replace it with a new instance over the same list.
     */
    var appsListAdapter: AppListAdapter? = null
    /**
     * The result set of the most recent query. The feature and permission filters walk this set by
     * index, not appsList.
     *
     * Holds the most recent query; showSystemApps and showOutsidePlayApps replace it and copy it
     * into appsList.
     */
    var currentResults: RealmResults<PackageModel>? = null
    /**
     * Both managers are built once in setupLayoutAndToolbar; toggle_apps_layout swaps between
     * these two instances rather than creating new ones.
     */
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Three columns when Utils.checkIsTablet is true, two otherwise.
     */
    var gridLayoutManager: GridLayoutManager? = null
    /**
     * Written by processInstalledApps as the number of packages it re-enabled, and by
     * disableRecommendedBloatware as the size of its query. showProcessingResult appends this
     * value to its alert text.
     */
    var bloatwareCount = 0
    /**
     * Download progress dialog: shown just before Utils.downloadFile, hidden by
     * fileDownloadReceiver when the system reports the download finished.
     */
    lateinit var downloadApkLoader: DownloadApkLoader
    /**
     * Shown when this app is not the owner app and the owner-app route applies; several click
     * handlers and onResume open it.
     */
    lateinit var ownerAppStepsDialog: OwnerAppStepsDialog

    val logTag = MainActivity::class.java.simpleName
    /**
     * Refilled from R.array.nav_drawer_labels each time the filter dialog opens and handed to
     * FilterAppsAdapter as its options.
     */
    var drawerLabels: ArrayList<String> = ArrayList()
    /**
     * Bloatware type names picked in the bloatware dialog: Recommended, Advanced, Expert, Safe,
     * Unsafe. toggleFilterSelection adds or removes one name, toggle_all_bloatware replaces the
     * whole set, and filterByBloatwareType reads it. showBloatwareDialog clears it each time the
     * dialog opens.
     */
    var pendingPackageNames = ArrayList<String>()
    /**
     * The one list the adapter displays. Loaders clear and refill this same object instead of
     * assigning a new list, so the adapter built over it keeps seeing the current rows.
     */
    var appsList: MutableList<PackageModel> = ArrayList()
    /**
     * Serves as both the toolbar text and the key that setAppListFromAppType compares against
     * string resources to pick which loader runs.
     */
    var currentTitle: String = ""

    /**
     * These getters call findViewById on every access; the companion's tab and layout handlers
     * reach the views through them.
     */
    private val rv_apps_list: RecyclerView get() = findViewById(R.id.rv_apps_list)
    private val iv_app_layout: ImageView get() = findViewById(R.id.iv_app_layout)
    private val ll_no_apps: LinearLayout get() = findViewById(R.id.ll_no_apps)
    private val tv_no_apps: TextView get() = findViewById(R.id.tv_no_apps)
    private val tv_toolbar_title: TextView get() = findViewById(R.id.tv_toolbar_title)
    private val iv_all_apps: ImageView get() = findViewById(R.id.iv_all_apps)
    private val tv_bottom_installed: TextView get() = findViewById(R.id.tv_bottom_installed)
    private val iv_disabled_apps: ImageView get() = findViewById(R.id.iv_disabled_apps)
    private val tv_bottom_disabled: TextView get() = findViewById(R.id.tv_bottom_disabled)
    private val iv_favourites_apps: ImageView get() = findViewById(R.id.iv_favourites_apps)
    private val tv_bottom_favourites: TextView get() = findViewById(R.id.tv_bottom_favourites)
    private val pb_load_apps: ProgressBar get() = findViewById(R.id.pb_load_apps)
    private val ll_fetch_data: LinearLayout get() = findViewById(R.id.ll_fetch_data)

    /**
     * Registered in a field initialiser, which runs while the activity is constructed and so
     * before it is started, as registerForActivityResult requires. Whatever the search screen
     * returns, onSearchResult reloads the current list.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSearchResult(result) }

    /**
     * Handles updateAppsListFromDatabase. With the bloatware-app/list extra it recomputes
     * appCategory and bloatWareType on every stored row and reloads; with refresh_all_apps it
     * rescans installed packages; any other extra, or none, just reloads the list that
     * currentTitle selects.
     */
    private val appsListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: updateAppsListFromDatabase")
            if (intent != null && intent.extras != null) {
                try {
                    // The lookup and visibility change are wrapped so a failure there does not
                    // stop the reload that follows.
                    findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.VISIBLE
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                if (intent.extras!!.getBoolean("bloatware-app/list")) {
                    // These rows are live Realm objects bound to the main thread, so each one is
                    // changed inside a write transaction on this instance.
                    val rootRealm = Realm.getDefaultInstance()

                    val packageModels = rootRealm.where(PackageModel::class.java).findAll()
                    if (packageModels != null) {
                        for (model in packageModels) {
                            if (model.packageName != null && !TextUtils.isEmpty(model.packageName)) {
                                try {
                                    // Same tagging rule the scans use: a package Bloatware lists
                                    // gets appCategory 100 and its bloatWareType unless
                                    // getAppSource returns 2, and anything else is reset to 0.
                                    // Example: a listed package with source 1 becomes 100, the
                                    // same package with source 2 becomes 0.
                                    val appSource = PackageHelper.getAppSource(packageManager, model.packageName)
                                    // Each row gets its own transaction, and an exception from the
                                    // source or bloatware lookup for one package is caught so the
                                    // loop moves on to the next row.
                                    rootRealm.beginTransaction()
                                    if (Bloatware.INSTANCE.isBloatware(model.packageName) && appSource != 2) {
                                        model.appCategory = 100
                                        model.bloatWareType = Bloatware.INSTANCE.bloatWareType(model.packageName)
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
                    // Redraws whichever view currentTitle selects, now reading the updated
                    // categories.
                    setAppListFromAppType()
                } else if (intent.extras!!.getBoolean("refresh_all_apps")) {
                    // On the dashboard view the empty-state text is switched to the dashboard
                    // label before the rescan starts, in case the rescan leaves the list empty.
                    if (!TextUtils.isEmpty(currentTitle)) {
                        if (currentTitle.equals(getString(R.string.label_dashboard), ignoreCase = true)) {
                            findViewById<TextView>(R.id.tv_no_apps).text = getString(R.string.label_dashboard_empty_label)
                        }
                    }
                    // false only keeps the progress bar hidden; the full rescan and store rewrite
                    // still run.
                    loadApplications(false)
                } else {
                    setAppListFromAppType()
                }
            } else {
                setAppListFromAppType()
            }
        }
    }

    /**
     * Handles FETCH_DETAILS_COMPLETE: an is_loading extra of true shows the fetch overlay and
     * false hides it. Intents without that key change nothing.
     */
    private val finishFetchDataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: finishFetchDataReceiver")
            if (intent != null && intent.extras != null) {
                if (intent.extras!!.containsKey("is_loading")) {
                    Log.e(logTag, "onReceive: finishFetchDataReceiver : " + intent.extras!!.getBoolean("is_loading"))
                    // The view change is posted to the UI thread; findViewById returns null when
                    // the id is not in the current layout, which the check below covers.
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

    /**
     * Handles GET_LIST_FROM_NOTIFICATION by reloading the list currentTitle selects on the UI
     * thread.
     */
    private val notificationWorkerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: updateAppsListFromNotificationWorker")
            runOnUiThread { setAppListFromAppType() }
        }
    }

    /**
     * Registered in onCreate for DownloadManager's completion broadcast. It hides the download
     * dialog first, then installs the file only when that download succeeded and its local path
     * contains .apk.
     */
    private val fileDownloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e(logTag, "onReceive: onFileDownloadComplete")
            downloadApkLoader.hideDialog()
            if (intent != null) {
                val query = DownloadManager.Query()
                // The broadcast's download id selects the row; 0 is used when the extra is
                // missing.
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))
                val manager = context!!.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                val cursor = manager.query(query)
                // An empty cursor or a status other than successful skips installing; the cursor
                // is closed in both cases.
                if (cursor.moveToFirst() && cursor.count > 0) {
                    if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.e("ChatActivity", "onReceive: URI : " + cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
                        val uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                        if (uri != null) {
                            val filePath = File(Uri.parse(uri).path!!).absolutePath
                            // The test passes when .apk appears anywhere in the path, ignoring
                            // case. Example: /d/app.APK and /d/app.apk.part both pass.
                            if (filePath.contains(".apk", ignoreCase = true) || filePath.endsWith(".apk", ignoreCase = true)) {
                                Utils.installAPK(context, filePath)
                            }
                        }
                    }
                }
                cursor.close()
            }
        }
    }

    /**
     * One local receiver for three actions: show_certificate_match filters by the
     * package_certificate extra, update_database_complete reloads the current view, and
     * refresh_database marks the load as a refresh and rescans with the progress bar.
     */
    private val certificateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "show_certificate_match") {
                val cert = intent.getStringExtra("package_certificate")
                // A missing extra reaches filterByCertificate as the four-letter text null.
                filterByCertificate(cert.toString())
                // filterByCertificate ends in setDataInRecyclerView, which writes currentTitle to
                // the toolbar, so this line runs after it to replace that title.
                findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.label_matched_apps)
            } else if (intent.action == "update_database_complete") {
                setAppListFromAppType()
            } else if (intent.action == "refresh_database") {
                isRefreshing = true
                loadApplications(true)
            }
        }
    }

    /**
     * Backing map for findCachedView, keyed by view id; entries stay for the activity's lifetime.
     */
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Positive action of the app-update dialog. It downloads from the app_download_link preference
     * when set, else from a fixed address; the download dialog stays up until fileDownloadReceiver
     * hides it.
     */
    private fun downloadApkFromDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        downloadApkLoader.showDialog()
        if (!TextUtils.isEmpty(sessionManager.getString("app_download_link"))) {
            Utils.downloadFile(context, sessionManager.getString("app_download_link"))
        } else {
            Utils.downloadFile(context, "https://downloads.example/app.apk")
        }
    }

    /**
     * Main-thread finish of loadAllApplications. It replaces every stored PackageModel with
     * appTempList, redraws, saves the disabled package names, and decides whether to push the
     * added and removed lists to the server.
     */
    private fun refreshAppsAfterLoad(
        appTempList: ArrayList<PackageModel>,
        serverAppsList: ArrayList<*>,
        addedAppsList: ArrayList<PackageModel>,
        removedAppsList: ArrayList<String>,
        disableAppsList: ArrayList<*>,
        disableList: ArrayList<*>
    ) {
        // appsList can hold live Realm rows that become invalid once deleted, so it is emptied and
        // the adapter told before the delete below.
        this.appsList.clear()
        if (appsListAdapter != null) {
            appsListAdapter!!.notifyDataSetChanged()
        }

        val databaseInstance = Realm.getDefaultInstance()
        val modelRealmResults: RealmResults<PackageModel> = databaseInstance.where(PackageModel::class.java).findAll()
        databaseInstance.beginTransaction()
        // The delete runs whether or not is_logged_in is set; when it is not set nothing is
        // inserted back and the store stays empty.
        modelRealmResults.deleteAllFromRealm()
        databaseInstance.commitTransaction()

        if (sessionManager.getBoolean("is_logged_in")) {
            databaseInstance.beginTransaction()
            // appTempList mixes freshly built models and unmanaged copies from copyFromRealm;
            // insert writes them all without returning managed objects.
            databaseInstance.insert(appTempList)
            databaseInstance.commitTransaction()
            databaseInstance.close()
        }

        Log.e(logTag, "onPostExecute: Is FIRST INSTALLED " + sessionManager.getInt("is_first_install"))
        Log.e(logTag, "onPostExecute: Is DATABASE INITIALIZE " + sessionManager.getBoolean("database_initialised_v1"))

        // Redraw happens after the store is rewritten, so the chosen view reads the new rows.
        setAppListFromAppType()
        (findCachedView(R.id.pb_load_apps) as ProgressBar).visibility = View.GONE
        (findCachedView(R.id.ll_fetch_data) as LinearLayout).visibility = View.GONE

        // Server work needs both the login flag and a stored token; without them only the fetch
        // overlay is hidden.
        if (sessionManager.getBoolean("is_logged_in") && !TextUtils.isEmpty(sessionManager.getString("token"))) {
            Log.e(
                "MainActivity",
                "loadAllApplications: Server Apps Size : " + serverAppsList.size + " : App Size List : " + appTempList.size
            )
            Log.e(
                "MainActivity",
                "loadAllApplications: Added Apps Size : " + addedAppsList.size + " : Removed App Size List : " + removedAppsList.size
            )
            // disable_applications holds a JSON array of disabled package names, or an empty
            // string when there are none.
            if (disableAppsList.isNotEmpty()) {
                sessionManager.setString("disable_applications", Gson().toJson(disableAppsList))
            } else {
                sessionManager.setString("disable_applications", "")
            }

            // Each branch of this ladder calls the same sync. The one case that skips it is a
            // non-empty server list of the same size as the scan with disableList empty. Example:
            // 40 server names, 40 scanned, none disabled: no call; 40 and 41: sync.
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

        // Cleared after the sync decision so a later plain load is not treated as a refresh.
        isRefreshing = false
        // Marks the store as ready; every loader sets it false before it starts.
        sessionManager.setBoolean("database_initialised_v1", true)
    }

    /**
     * Called 1500 ms after onPause. It acts only when Utils reports the app in the background or
     * not running: with a network it starts UploadAppsService, as a foreground service when
     * Utils.isOreo is true, and without a network it stops that service.
     */
    private fun toggleUploadService() {
        if (Utils.isAppIsInBackground(applicationContext) || !Utils.isAppRunning(
                applicationContext,
                applicationContext.packageName
            )
        ) {
            if (Utils.isNetworkAvailable(applicationContext)) {
                if (Utils.isOreo()) {
                    // A service started with startForegroundService must call startForeground soon
                    // after starting, as the platform requires.
                    startForegroundService(Intent(applicationContext, UploadAppsService::class.java))
                } else {
                    startService(Intent(applicationContext, UploadAppsService::class.java))
                }
            } else {
                stopService(Intent(applicationContext, UploadAppsService::class.java))
            }
        }
    }

    /**
     * Sort comparator for the version_code option: ascending by versionCode unless
     * app_sorting_order equals the descending_sort_order string, ignoring case. Example: codes 3
     * and 7 give a negative result ascending and a positive one descending.
     */
    private fun compareByVersionCode(model: PackageModel, model1: PackageModel): Int {
        return if (!TextUtils.isEmpty(sessionManager.getString("app_sorting_order")) && sessionManager.getString("app_sorting_order")
                .equals(getString(R.string.descending_sort_order), ignoreCase = true)
        ) {
            model1.versionCode.compareTo(model.versionCode)
        } else {
            model.versionCode.compareTo(model1.versionCode)
        }
    }

    /**
     * Worker half of resetAppDatabase. After APIManager.enableAllApps, it walks every stored row,
     * re-enables packages Device reports disabled and counts them in bloatwareCount, unchecks each
     * row, fills in a missing label, icon, version code or version name, and then posts
     * finishProcessingApps to the main looper.
     */
    private fun processInstalledApps(
        context: Context,
        handler: Handler,
        exeService: ExecutorService,
        dialogURLLoader: DialogLoader
    ) {
        APIManager(context).enableAllApps()
        Realm.init(context)
        // This instance belongs to the worker thread, so the rows from this query can only be read
        // and changed here.
        val databaseInstance = Realm.getDefaultInstance()
        val dbResults = databaseInstance.where(PackageModel::class.java).findAll()
        dbResults.load()
        bloatwareCount = 0
        for (appModelDB in dbResults) {
            // isPackageEnabled false means disabled; such a package is enabled and counted.
            // Example: 3 disabled out of 50 stored leaves bloatwareCount at 3.
            val isAppBeingUsed = Device.getInstance().isPackageEnabled(appModelDB.packageName, context)
            if (!isAppBeingUsed) {
                Device.getInstance().enablePackage(appModelDB.packageName, context)
                bloatwareCount++
            }
            try {
                databaseInstance.beginTransaction()
                appModelDB.isChecked = false
                // Fields are only filled when missing, so rows that already carry a label, icon or
                // version keep their stored values.
                if (TextUtils.isEmpty(appModelDB.packageLabel)) {
                    appModelDB.packageLabel = PackageHelper.getAppPackageName(context, appModelDB.packageName)
                }
                if (appModelDB.getPackageIcon() == null) {
                    try {
                        val appModel: Drawable = packageManager
                            .getApplicationIcon(appModelDB.packageName)
                        appModelDB.setPackageIcon(IconConverter.fromDrawable(appModel))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // -1 marks an unknown version code; an empty versionName or one equal to 0 is
                // treated as unknown the same way.
                if (appModelDB.versionCode == -1) {
                    appModelDB.versionCode = PackageHelper.getVersionCode(packageManager, appModelDB.packageName)
                }
                if (TextUtils.isEmpty(appModelDB.versionName) || appModelDB.versionName.equals("0", ignoreCase = true)) {
                    appModelDB.versionName = PackageHelper.getVersionName(packageManager, appModelDB.packageName)
                }
                // One transaction per row; an exception inside is caught and the loop continues
                // with the next row.
                databaseInstance.copyToRealmOrUpdate(appModelDB)
                databaseInstance.commitTransaction()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The handler runs on the main looper, so finishProcessingApps and the UI work after it
        // happen on the main thread.
        handler.post {
            finishProcessingApps(
                handler,
                exeService,
                dialogURLLoader,
                context
            )
        }
    }

    /**
     * Negative action of the update dialog: after dismissing, it opens PasswordActivity when a
     * kiosk_password is stored and password_status is false, the same test onCreate applies when
     * no update is pending.
     */
    private fun openKioskPasswordIfSet(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (!sessionManager.getBoolean("password_status") && !TextUtils.isEmpty(
                sessionManager.getString(
                    "kiosk_password"
                )
            )
        ) {
            startActivity(Intent(this, PasswordActivity::class.java))
        }
    }

    /**
     * Action of the forced-update popup; same download path and fallback as downloadApkFromDialog.
     */
    private fun downloadAppUpdate(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        downloadApkLoader.showDialog()
        if (!TextUtils.isEmpty(sessionManager.getString("app_download_link"))) {
            Utils.downloadFile(context, sessionManager.getString("app_download_link"))
        } else {
            Utils.downloadFile(context, "https://downloads.example/app.apk")
        }
    }

    /**
     * Completion listener for the Firebase token request made in onCreate. A failed task is only
     * logged and the stored token is left alone.
     */
    private fun onFcmTokenComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            Log.e("MainActivity", "Fetching FCM registration token failed", task.exception)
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
        // Stored after the comparison, so the test above compared against the previous token; it
        // is written even when unchanged.
        sessionManager.setString("firebase_token", token)
    }

    /**
     * Main-thread finish of resetAppDatabase: shows the result, then stops the worker executor and
     * clears every pending message on its handler. The isShutdown check makes a repeated call skip
     * the shutdown.
     */
    private fun finishProcessingApps(
        handler: Handler,
        exeService: ExecutorService,
        dialogURLLoader: DialogLoader,
        context: Context
    ) {
        // runOnUiThread executes the block immediately when called on the main thread, which is
        // where the handler post lands.
        runOnUiThread { showProcessingResult(dialogURLLoader, context) }
        try {
            if (!exeService.isShutdown) {
                exeService.shutdownNow()
                handler.removeCallbacksAndMessages(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hides the loader and shows bloatwareCount, the number of packages processInstalledApps
     * re-enabled, after the alert_total_bloatware_disabled text, then redraws the current view.
     */
    private fun showProcessingResult(dialogURLLoader: DialogLoader, context: Context) {
        dialogURLLoader.hideDialog()
        DialogUtility.showAlertDialogMessage(
            context,
            getString(R.string.alert_bloatware_title),
            getString(R.string.alert_total_bloatware_disabled) + bloatwareCount
        )
        setAppListFromAppType()
    }

    /**
     * Main-thread finish of disableRecommendedBloatware2: shows the count of disabled social apps,
     * then stops that executor and clears its handler.
     */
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

    /**
     * socialAppsCount counts only packages for which Device.disablePackage returned 1.
     */
    private fun showDisableAllResult(dialogURLLoader: DialogLoader, socialAppsCount: Int) {
        dialogURLLoader.hideDialog()
        DialogUtility.showAlertDialogMessage(
            context,
            "Social media apps",
            getString(R.string.alert_total_apps_disabled) + socialAppsCount
        )
        AppLogger.log("MainActivity : Total Disable all social media apps Size : $socialAppsCount")
        setAppListFromAppType()
    }



    /**
     * Reloads the appType 2 and 3 rows through resetPackageList and shows them with the default
     * empty text; setAppListFromAppType uses it for the outside_play title.
     */
    fun refreshAppList() {
        resetPackageList()
        setDataInRecyclerView("")
    }

    /**
     * Picks the activation route. With PDCApp not initialised, or with use_owner_app_method set,
     * it shows the owner-app steps when this app is not owner. Otherwise, where SuperLockState
     * supports activation and its license is not active, it hands over to GetAdminActivity or
     * LicenseManagerActivity and finishes this screen; when the license is active it records
     * is_first_install 1 and is_knox_support 1.
     */
    fun startActivation() {
        if (PDCApp.isInitialized) {
            if (sessionManager.getBoolean("use_owner_app_method")) {
                if (!Device.getInstance().isOwnerApp()) {
                    ownerAppStepsDialog.showDialog()
                }
            } else {
                // supportedActivation false skips the admin and license steps; is_first_install is
                // still set to 1, which lets onPostExecuteApps run its first-install sync.
                val mdmManger = SuperLockState(context)
                if (mdmManger.supportedActivation()) {
                    if (!mdmManger.isESDKLicenseActivacted()) {
                        // Set to 0 before admin or license are obtained; only the licensed branch
                        // below sets it to 1.
                        sessionManager.setInt("is_knox_support", 0)
                        Log.d("LoginActivity", "Getting admin permissions")
                        val dpm: DevicePolicyManager =
                            getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
                        // Device admin comes first; the license is checked again here only once
                        // admin is active.
                        if (!dpm.isAdminActive(ComponentName(context, AdminReceiver::class.java))) {
                            Log.d("tag", "We need admin")
                            startActivity(Intent(context, GetAdminActivity::class.java))
                            // finish closes this screen after handing over, and return skips the
                            // rest of the method.
                            finish()
                            return
                        } else {
                            Log.d("tag", "We have admin")

                            if (!mdmManger.isESDKLicenseActivacted()) {
                                val licenseManger =
                                    Intent(context, LicenseManagerActivity::class.java)
                                licenseManger.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(licenseManger)
                                finish()
                                return
                            }
                        }
                    } else {
                        sessionManager.setInt("is_first_install", 1)
                        sessionManager.setInt("is_knox_support", 1)
                    }
                } else {
                    sessionManager.setInt("is_first_install", 1)
                }
            }
        } else {
            if (!Device.getInstance().isOwnerApp()) {
                ownerAppStepsDialog.showDialog()
            }
        }
    }

    /**
     * Shows the rows whose appType is 3, replacing currentResults and appsList, with the default
     * empty-state text.
     */
    fun showOutsidePlayApps() {
        Log.e(logTag, "showOutsidePlayAppsList: ")
        val realm = io.realm.Realm.getDefaultInstance()
        currentResults = realm.where(PackageModel::class.java)
            .equalTo("appType", 3).findAll()

        currentResults!!.load()
        appsList.clear()
        if (currentResults != null) {
            appsList.addAll(currentResults!!)
        }
        setDataInRecyclerView("")
    }

    /**
     * Confirmed action of the disable-bloatware option: shows a blocking loader and runs
     * disableRecommendedBloatware on a new single-thread executor, which finishDisableBloatware
     * shuts down.
     */
    fun loadAppsWithDialog() {
        // Set before the bulk work starts; the Samsung branches of enableOwnerClicked do the same
        // before resetAppDatabase.
        sessionManager.setBoolean("disable_toast", true)
        val dialog = DialogLoader(context)
        dialog.showDialog()
        val execute = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        execute.execute {
            disableRecommendedBloatware(this, handler, execute, dialog)
        }
    }

    /**
     * Path for the uninstalled-apps option. It hides the progress bar, shows the fetch overlay,
     * clears database_initialised_v1 and runs loadAllApplications on a worker;
     * refreshAppsAfterLoad finishes on the main thread and sets the flag back.
     */
    fun loadHiddenPackageApps() {
        pb_load_apps.visibility = View.GONE
        Log.e("MainActivity", "loadAllApplicationsWithHiddenPackages: ")
        ll_fetch_data.visibility = View.VISIBLE
        sessionManager.setBoolean("database_initialised_v1", false)
        val execute = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        // These lists are created here, filled by the worker, and read back on the main thread
        // after the worker posts; nothing else writes them in between.
        val serverAppsList = ArrayList<String>()
        val appTempList = ArrayList<PackageModel>()
        val addedAppsList = ArrayList<PackageModel>()
        val removedLisList = ArrayList<String>()

        execute.execute {
            loadAllApplications(
                this,
                serverAppsList,
                appTempList,
                addedAppsList,
                handler,
                removedLisList,
                execute
            )
        }
    }

    /**
     * Shows the rows whose appType is 1, the source value the scans drop when hide_system_package
     * is set.
     */
    fun showSystemApps() {
        val realm = io.realm.Realm.getDefaultInstance()
        currentResults =
            realm.where(PackageModel::class.java).equalTo("appType", 1).findAll()

        currentResults!!.load()
        appsList.clear()
        if (currentResults != null) {
            appsList.addAll(currentResults!!)
        }
        setDataInRecyclerView("")
    }

    /**
     * Sorts appsList in place by the app_sorting_item preference, matched against four string
     * resources. An empty or unmatched value leaves the order the query produced.
     */
    fun sortPackagesByMode() {
        if (!TextUtils.isEmpty(sessionManager.getString("app_sorting_item"))) {
            val selectedApp = sessionManager.getString("app_sorting_item")

            if (selectedApp == getString(R.string.package_name)) {
                // sortWith on a MutableList is a stable sort, so rows the comparator calls equal
                // keep their query order.
                appsList.sortWith({ app1, app2 -> compareByPackageName(this, app1, app2) })
            } else if (selectedApp == getString(R.string.app_name_str)) {
                appsList.sortWith({ app1, app2 -> compareByLabel(this, app1, app2) })
            } else if (selectedApp == getString(R.string.install_date)) {
                appsList.sortWith({ app1, app2 -> compareByInstallDate(this, app1, app2) })
            } else if (selectedApp == getString(R.string.version_code)) {
                appsList.sortWith({ app1, app2 -> compareByVersionCode(app1, app2) })
            }
        }
    }

    /**
     * Confirmed action of the disable-social-apps option, reached through dismissAndRefresh: shows
     * a loader and runs disableRecommendedBloatware2 on its own executor.
     */
    fun loadAppsInBackground() {
        val dialogLoader = DialogLoader(context)
        dialogLoader.showDialog()
        val disableBloatwareExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        val disableBloatwareMainLooper: Looper = Looper.getMainLooper()
        val disableBloatwareHandler: Handler = Handler(disableBloatwareMainLooper)

        disableBloatwareExecutor.execute(Runnable {
            disableRecommendedBloatware2(this, disableBloatwareHandler, disableBloatwareExecutor, dialogLoader)
        })
    }

    /**
     * Sent from onCreate while app_start_count is 0 or less. That branch does not change the
     * count, so the broadcast is sent on each create until the stored count becomes positive.
     */
    fun sendSplitStatusBroadcast() {
        val setIntent = Intent().apply {
            action = "com.pdp.split.status"
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES) // also reach receivers of stopped apps
        }
        sendBroadcast(setIntent)  // Send the broadcast
    }

    /**
     * Called from onResume. themeType 0 picks light resources, 2 charcoal, and any other value
     * dark, for the search icon, toolbar, logo and empty-state art. The bottom tab matching
     * currentTitle is then drawn in that theme's selected style, and the adapter is told to
     * rebind.
     */
    fun applyThemeToViews() {
        // Set icons based on theme
        when (sessionManager.getInt("themeType")) {
            0 -> {
                val ivSearchToolbar = findViewById<ImageView>(R.id.iv_toolbar_search)
                ivSearchToolbar.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.light_ic_search_24dp
                    )
                )

                val toolbarLayout = findViewById<View>(R.id.toolbar)
                toolbarLayout.background =
                    ContextCompat.getDrawable(context, R.drawable.light_toolbar_background)

                val ivLogoToolbar = findViewById<CircleImageView>(R.id.iv_toolbar_logo)
                ivLogoToolbar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.light_app_logo))

                val ivNoAppsFolder = findViewById<ImageView>(R.id.iv_no_apps_folder)
                ivNoAppsFolder.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.light_no_apps_folder
                    )
                )

                val tvNoApps = findViewById<TextView>(R.id.tv_no_apps)
                tvNoApps.setTextColor(ContextCompat.getColor(context, R.color.light_text_color))

                // Resets all four bottom tabs first, so the one redrawn below is the only
                // highlighted tab.
                updateBottomIconTints()

                // Only the disabled_apps and favourite titles map to their own tabs; other titles,
                // such as system or bloatware views, highlight the all-apps tab.
                if (currentTitle == getString(R.string.disabled_apps)) {
                    findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.light_ic_disbaled_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
                        ContextCompat.getColor(context!!, R.color.light_text_color)
                    )
                } else if (currentTitle == getString(R.string.favourite)) {
                    findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.light_ic_favourites_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.light_text_color
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.light_ic_all_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        ContextCompat.getColor(context!!, R.color.light_text_color)
                    )
                }
            }

            2 -> {
                findViewById<ImageView>(R.id.iv_toolbar_search).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.charcoal_ic_search_24dp
                    )
                )
                findViewById<View>(R.id.toolbar).background = ContextCompat.getDrawable(
                    context!!,
                    R.drawable.charcoal_toolbar_background
                )
                findViewById<CircleImageView>(R.id.iv_toolbar_logo).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.charcoal_app_logo
                    )
                )
                findViewById<ImageView>(R.id.iv_no_apps_folder).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.charcoal_no_apps_folder
                    )
                )
                findViewById<TextView>(R.id.tv_no_apps).setTextColor(
                    ContextCompat.getColor(context!!, R.color.charcoal_text_color)
                )

                updateBottomIconTints()

                if (currentTitle == getString(R.string.disabled_apps)) {
                    findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.charcoal_ic_disbaled_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
                        ContextCompat.getColor(context!!, R.color.charcoal_text_color)
                    )
                } else if (currentTitle == getString(R.string.favourite)) {
                    findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.charcoal_ic_favourites_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
                        ContextCompat.getColor(context!!, R.color.charcoal_text_color)
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.charcoal_ic_all_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        ContextCompat.getColor(context!!, R.color.charcoal_text_color)
                    )
                }
            }

            else -> {
                findViewById<ImageView>(R.id.iv_toolbar_search).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.dark_ic_search_24dp
                    )
                )
                findViewById<View>(R.id.toolbar).background = ContextCompat.getDrawable(
                    context!!,
                    R.drawable.dark_toolbar_background
                )
                findViewById<CircleImageView>(R.id.iv_toolbar_logo).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.dark_app_logo
                    )
                )
                findViewById<ImageView>(R.id.iv_no_apps_folder).setImageDrawable(
                    ContextCompat.getDrawable(
                        context!!,
                        R.drawable.dark_no_apps_folder
                    )
                )
                findViewById<TextView>(R.id.tv_no_apps).setTextColor(
                    ContextCompat.getColor(context!!, R.color.dark_text_color)
                )

                updateBottomIconTints()

                if (currentTitle == getString(R.string.disabled_apps)) {
                    findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.dark_ic_disbaled_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
                        ContextCompat.getColor(context!!, R.color.dark_text_color)
                    )
                } else if (currentTitle == getString(R.string.favourite)) {
                    findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.dark_ic_favourites_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.dark_text_color
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.dark_ic_all_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        ContextCompat.getColor(context!!, R.color.dark_text_color)
                    )
                }
            }
        }

        // Rebinds the visible rows after the theme change.
        if (appsListAdapter != null) {
            appsListAdapter!!.notifyDataSetChanged()
        }

    }


    /**
     * Enable-all action: sets disable_toast, shows a loader, and runs processInstalledApps on a
     * new executor. The result alert and redraw come from showProcessingResult, and
     * finishProcessingApps stops the executor.
     */
    fun resetAppDatabase(context: Context) {
        sessionManager.setBoolean("disable_toast", true)
        val dialogLoader = DialogLoader(context)
        dialogLoader.showDialog()

        val resetExecutor: ExecutorService =
            Executors.newSingleThreadExecutor()
        val resetHandler = Handler(Looper.getMainLooper())
        resetExecutor.execute(Runnable {
            processInstalledApps(
                context,
                resetHandler,
                resetExecutor,
                dialogLoader
            )
        })
    }

    /**
     * With both lists empty it asks the server for its list through checkAndUpdateAppsList;
     * otherwise it sends the added models and removed names through removeAppsListOnServer.
     * onPostExecuteApps uses the empty form for the first-install sync.
     */
    fun syncAppsListWithServer(
        appsListToSync: ArrayList<PackageModel>,
        packageListToDeleteAppsList: ArrayList<String>
    ) {
        if (appsListToSync.isEmpty() && packageListToDeleteAppsList.isEmpty()) {
            // Call the API to fetch or update the apps list
            APIManager(applicationContext).checkAndUpdateAppsList()
        } else {
            APIManager(applicationContext).removeAppsListOnServer(
                appsListToSync,
                packageListToDeleteAppsList
            )
        }
    }

    /**
     * Puts the four bottom tabs into their plain icons and dark_text_icon_color text. Callers
     * restyle the selected tab afterwards, so this has to run before that.
     */
    fun updateBottomIconTints() {
        findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.ic_all_apps_24dp
            )
        )
        findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.ic_disbaled_apps_24dp
            )
        )
        findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.ic_favourites_24dp
            )
        )
        findViewById<ImageView>(R.id.iv_bottom_settings).setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.ic_settings_24dp
            )
        )

        // Adjust text color
        findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
            ContextCompat.getColor(context!!, R.color.dark_text_icon_color)
        )
        findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
            ContextCompat.getColor(context!!, R.color.dark_text_icon_color)
        )
        findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
            ContextCompat.getColor(context!!, R.color.dark_text_icon_color)
        )
        findViewById<TextView>(R.id.tv_bottom_settings).setTextColor(
            ContextCompat.getColor(context!!, R.color.dark_text_icon_color)
        )
    }

    /**
     * Marks the database as not initialised and loads all installed applications
     * on a background executor; the handler is passed along for work on the main thread.
     */
    fun fetchAndLoadAllApplications() {
        Log.e("MainActivity", "fetchAndLoadAllApplications: ")
        sessionManager.setBoolean("database_initialised_v1", false)
        val fetchAllAppsExecutor: ExecutorService =
            Executors.newSingleThreadExecutor()
        val fetchAllAppsHandler: Handler = Handler(Looper.getMainLooper())
        val scannedAppsList: ArrayList<PackageModel> = ArrayList<PackageModel>()
        // Passed to the worker as its server list; it is filled there from the applications
        // preference.
        val hashes: ArrayList<String> = ArrayList<String>()
        val existingDBApps: ArrayList<PackageModel> = ArrayList<PackageModel>()
        val deletedDBApps: ArrayList<String> = ArrayList<String>()
        // Ends up holding the number of stored rows when the scan starts; onAppsLoaded compares it
        // with the scan size to decide whether to rewrite the store.
        var deletedCount: Ref.IntRef = Ref.IntRef()

        fetchAllAppsExecutor.execute(
            Runnable {
                // By loadInstalledApps' parameter order, hashes becomes serverAppsList,
                // scannedAppsList becomes appTempList, existingDBApps becomes addedAppsList and
                // deletedDBApps becomes removedAppsList.
                loadInstalledApps(
                    this,
                    hashes,
                    deletedCount,
                    scannedAppsList,
                    existingDBApps,
                    fetchAllAppsHandler,
                    deletedDBApps,
                    fetchAllAppsExecutor
                )
            })
    }

    /**
     * Applies the same drawable resource to five views. ContextCompat.getDrawable is called once for each view.
     */
    fun setFiveImageDrawables(
        ivDrawable1: ImageView,
        ivDrawable2: ImageView,
        ivDrawable3: ImageView,
        ivDrawable4: ImageView,
        ivDrawable5: ImageView,
        resId: Int,
    ) {
        ivDrawable1.setImageDrawable(ContextCompat.getDrawable(context!!, resId))
        ivDrawable2.setImageDrawable(ContextCompat.getDrawable(context!!, resId))
        ivDrawable3.setImageDrawable(ContextCompat.getDrawable(context!!, resId))
        ivDrawable4.setImageDrawable(ContextCompat.getDrawable(context!!, resId))
        ivDrawable5.setImageDrawable(ContextCompat.getDrawable(context!!, resId))
    }

    /**
     * Maps currentTitle to a loader; an empty title, or one equal to none of the listed strings,
     * falls back to loadAllPackages. Example: a title equal to R.string.dangerous runs
     * filterByPermission with the dangerous mode.
     */
    fun setAppListFromAppType() {
        Log.e(logTag, "setAppListFromAppType: $currentTitle")
        if (!TextUtils.isEmpty(currentTitle)) {
            if (currentTitle == getString(R.string.bloatware_apps)) {
                loadBloatwareApps()
            } else if (currentTitle == getString(R.string.outside_play)) {
                refreshAppList()
            } else if (currentTitle == getString(R.string.system_apps)) {
                showSystemApps()
            } else if (currentTitle == getString(R.string.apps_from_outside_play)) {
                showOutsidePlayApps()
            } else if (currentTitle == getString(R.string.autostart)) {
                // autostart and background_services both use the startup_apps mode, which matches
                // packages requesting RECEIVE_BOOT_COMPLETED.
                filterByPermission("startup_apps")
            } else if (currentTitle == getString(R.string.background_services)) {
                filterByPermission("startup_apps")
            } else if (currentTitle == getString(R.string.dangerous)) {
                filterByPermission("dangerous")
            } else if (currentTitle == getString(R.string.suspicious)) {
                filterByPermission("suspicious")
            } else if (currentTitle == getString(R.string.large_heap)) {
                filterByFeature("large_heap")
            } else if (currentTitle == getString(R.string.native_lib)) {
                filterByFeature("native_libs")
            } else if (currentTitle == getString(R.string.disabled_apps)) {
                // isChecked and isFavourite are the Realm boolean field names passed as the query
                // key; isChecked true marks a disabled package.
                filterDisableFavouriteAppsList("isChecked")
            } else if (currentTitle == getString(R.string.favourite)) {
                filterDisableFavouriteAppsList("isFavourite")
            } else {
                loadAllPackages()
            }
        } else {
            loadAllPackages()
        }
    }

    /**
     * Flips one bloatware type in pendingPackageNames and redraws its dot in the theme's selected
     * or unselected style. Example: tapping Safe twice adds it, then removes it.
     */
    fun toggleFilterSelection(filterType: String, rightDrawableImgView: ImageView) {
        // state change of the item on tap

        if (pendingPackageNames.contains(filterType)) {
            pendingPackageNames.remove(filterType)
        } else {
            pendingPackageNames.add(filterType)
        }

        // Read back after the flip so the icon matches the new state.
        val isSelected = pendingPackageNames.contains(filterType)

        if (isSelected) {
            when (sessionManager.getInt("themeType")) {
                0 -> rightDrawableImgView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.light_dot_selected
                    )
                )

                2 -> rightDrawableImgView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.charcoal_dot_selected
                    )
                )

                else -> rightDrawableImgView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.dark_dot_selected
                    )
                )

            }
        } else {
            when (sessionManager.getInt("themeType")) {
                0 -> rightDrawableImgView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.light_dot_unselected
                    )
                )

                2 -> rightDrawableImgView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.charcoal_dot_unselected
                    )
                )

                else -> rightDrawableImgView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.dark_dot_unselected
                    )
                )
            }
        }
    }

    /**
     * The rows are shown by showAppsList, which picks its empty text from the key and, unlike
     * setDataInRecyclerView, does not sort or write the toolbar title.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterDisableFavouriteAppsList(filterType: String) {
        Log.e("MainActivity", "filterDisableFavouriteAppsList: ")
        // The list is emptied at once but only refilled by the posted task. Until that task runs,
        // appsList stays empty, and the adapter is told so at once.
        appsList.clear()
        appsListAdapter?.notifyDataSetChanged()
        // The post defers the query until the current main-thread message finishes; loadAppsByKey
        // then runs on the main thread.
        Handler(Looper.getMainLooper()).post { loadAppsByKey(this, filterType) }
    }

    /**
     * Builds appsList from every stored row whose bloatWareType equals a selected type, ignoring
     * case, in one pass per type in the fixed order Recommended, Advanced, Expert, Safe, Unsafe.
     * Example: with Safe and Expert selected, the Expert rows come before the Safe rows, unless
     * sortPackagesByMode reorders them afterwards.
     */
    fun filterByBloatwareType() {
        val allApps = Realm.getDefaultInstance().where(PackageModel::class.java).findAll()
        // The query's rows are copied into a plain list that the five filters read.
        val temp: ArrayList<PackageModel> = ArrayList(allApps)

        appsList.clear()

        if (pendingPackageNames.contains("Recommended")) {
            appsList.addAll(
                temp.filter { pkg ->
                    !TextUtils.isEmpty(pkg.getBloatWareType()) &&
                            pkg.getBloatWareType()?.equals("Recommended", ignoreCase = true) == true
                }
            )
        }
        if (pendingPackageNames.contains("Advanced")) {
            appsList.addAll(
                temp.filter { pkg ->
                    !TextUtils.isEmpty(pkg.getBloatWareType()) &&
                            pkg.getBloatWareType()?.equals("Advanced", ignoreCase = true) == true
                }
            )
        }
        if (pendingPackageNames.contains("Expert")) {
            appsList.addAll(
                temp.filter { pkg ->
                    !TextUtils.isEmpty(pkg.getBloatWareType()) &&
                            pkg.getBloatWareType()?.equals("Expert", ignoreCase = true) == true
                }
            )
        }
        if (pendingPackageNames.contains("Safe")) {
            appsList.addAll(
                temp.filter { pkg ->
                    !TextUtils.isEmpty(pkg.getBloatWareType()) &&
                            pkg.getBloatWareType()?.equals("Safe", ignoreCase = true) == true
                }
            )
        }
        if (pendingPackageNames.contains("Unsafe")) {
            appsList.addAll(
                temp.filter { pkg ->
                    !TextUtils.isEmpty(pkg.getBloatWareType()) &&
                            pkg.getBloatWareType()?.equals("Unsafe", ignoreCase = true) == true
                }
            )
        }
        // With no match this text fills the empty state, and because it is not empty,
        // setDataInRecyclerView leaves currentTitle as it was.
        setDataInRecyclerView("No bloatware apps found.")
    }


    /**
     * Finishes most list changes. With rows it hides the empty state, sorts, and notifies the
     * adapter or creates it; with none it notifies, shows the empty state with message, and for an
     * empty message on any title except all packages switches currentTitle to all packages and
     * loads them. Both progress views are hidden and currentTitle is written to the toolbar at the
     * end.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setDataInRecyclerView(message: String?) {
        Log.e(logTag, "setDataInRecyclerView: ${appsList.size}")
        if (appsList.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.ll_no_apps).visibility = View.GONE
            // Sorting happens before the notify, so the adapter draws the sorted order.
            sortPackagesByMode()
            if (appsListAdapter != null) {
                appsListAdapter!!.notifyDataSetChanged()
            } else {
                // The adapter wraps appsList itself; later refills reach it through
                // notifyDataSetChanged.
                appsListAdapter = AppListAdapter(context, appsList)
                findViewById<RecyclerView>(R.id.rv_apps_list).apply {
                    adapter = appsListAdapter
                }
            }
            if (appsList.isEmpty()) {
                if (!TextUtils.isEmpty(message)) {
                    findViewById<TextView>(R.id.tv_no_apps).text = message
                } else {
                    findViewById<TextView>(R.id.tv_no_apps).text = getString(R.string.no_apps_found)
                    if (!currentTitle.equals(getString(R.string.nav_item_all_packages), ignoreCase = true)) {
                        currentTitle = getString(R.string.nav_item_all_packages)
                        loadAllPackages()
                    }
                }
            }
            Log.e("MainActivity", "showAppsList: Package List Size : ${appsList.size}")
        } else {
            appsListAdapter?.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.ll_no_apps).visibility = View.VISIBLE
            if (!TextUtils.isEmpty(message)) {
                findViewById<TextView>(R.id.tv_no_apps).text = message
            } else {
                findViewById<TextView>(R.id.tv_no_apps).text = getString(R.string.no_apps_found)
                // Example: the suspicious view with no matches passes its own message and stays.
                // loadBloatwareApps passes an empty message, so an empty result switches to all
                // packages; that nested loadAllPackages re-enters here and, if still empty, stops
                // because the title now matches.
                if (!currentTitle.equals(getString(R.string.nav_item_all_packages), ignoreCase = true)) {
                    currentTitle = getString(R.string.nav_item_all_packages)
                    loadAllPackages()
                }
            }
            Log.e("MainActivity", "showAppsList: Package List NULL")
        }
        findViewById<ProgressBar>(R.id.pb_load_apps).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
        // Runs last, so a fallback to all packages also shows the new title.
        findViewById<TextView>(R.id.tv_toolbar_title).text = currentTitle
    }

    // Loads the drawer labels from the array resource
    fun loadDrawerLabels() {
        val arrayString = resources.getStringArray(R.array.nav_drawer_labels)
        drawerLabels.clear()
        drawerLabels = arrayListOf()
        for (s in arrayString) {
            drawerLabels.add(s)
        }
    }

    /**
     * Shows every stored row, with that query kept as currentResults.
     */
    fun loadAllPackages() {
        currentResults = Realm.getDefaultInstance().where(PackageModel::class.java).findAll()
        currentResults!!.load()
        appsList.clear()
        currentResults?.let { appsList.addAll(it) }
        setDataInRecyclerView("")
    }

    /**
     * Shows the rows whose appType is 2 or 3, the same query as resetPackageList, and highlights
     * the all-apps tab in the theme's colour through applyThemeIcons.
     */
    fun loadBloatwareApps() {
        this.runOnUiThread { applyThemeIcons(this) }
        currentResults =
            Realm.getDefaultInstance().where(PackageModel::class.java).equalTo("appType", 3)
                .or()
                .equalTo("appType", 2).findAll()
        currentResults!!.load()
        appsList.clear()
        currentResults?.let { appsList.addAll(it) }
        setDataInRecyclerView("")
    }


    /**
     * Compares each stored package's certificate, read through PackageHelper.getCertificate, with
     * the given text using contentEquals; a package whose lookup throws is skipped. The title set
     * first is replaced by setDataInRecyclerView with currentTitle, and the receiver then sets its
     * own title.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterByCertificate(certificate: String) {
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.title_matched_certificate)
        currentResults = Realm.getDefaultInstance().where(PackageModel::class.java).findAll()
        appsList.clear()

        appsListAdapter?.notifyDataSetChanged()

        currentResults?.let {
            it.load()
            for (index in it.indices) {
                try {
                    val model = it[index]
                    model?.let { obtainedModel ->
                        val packageName = obtainedModel.packageName
                        // One certificate lookup per stored package, done on the main thread.
                        val cert = PackageHelper.getCertificate(packageName, context)
                        if (certificate.contentEquals(cert)) {
                            appsList.add(obtainedModel)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        setDataInRecyclerView(getString(R.string.no_match_certificate_app_found))
    }

    /**
     * Narrows the appType 2 and 3 rows to large-heap apps, judged by HeapInspector.isLargeHeap, or
     * to apps whose nativeLibraryDir lists at least one file. A mode that matches neither name
     * adds nothing and keeps the default no-apps message.
     */
    fun filterByFeature(featureMode: String) {
        var message = getString(R.string.no_apps_found)
        // resetPackageList reloads currentResults; the appsList it fills is emptied again at once,
        // so only currentResults feeds the loop.
        resetPackageList()
        appsList.clear()
        currentResults!!.let {
            for (index in currentResults!!.indices) {
                try {
                    val obtainedModel = it[index]
                    obtainedModel?.let { model ->
                        val applicationInfo = packageManager.getApplicationInfo(
                            it[index]!!.packageName, 0
                        )
                        if (featureMode.equals("large_heap", ignoreCase = true)) {
                            message = "No large heap apps found."
                            if (HeapInspector.isLargeHeap(applicationInfo)) {
                                appsList.add(model)
                            }
                        } else if (featureMode.equals("native_libs", ignoreCase = true)) {
                            message = "No apps found with native library."
                            // File.list returns null when the directory does not exist; that, or
                            // an empty directory, counts as no native libraries.
                            val nativeLibraryDir = File(applicationInfo.nativeLibraryDir)
                            val nativeLibFiles = nativeLibraryDir.list()
                            if (nativeLibFiles != null && nativeLibFiles.isNotEmpty()) {
                                appsList.add(model)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        setDataInRecyclerView(message)
    }

    /**
     * Loads the appType 2 and 3 rows into currentResults and appsList without redrawing; the
     * callers finish with setDataInRecyclerView.
     */
    fun resetPackageList() {
        currentResults =
            Realm.getDefaultInstance().where(PackageModel::class.java).equalTo("appType", 3)
                .or()
                .equalTo("appType", 2).findAll()
        currentResults!!.load()
        appsList.clear()
        currentResults?.let { appsList.addAll(it) }
    }

    /**
     * Walks the requested permissions of each appType 2 or 3 row and adds the row at its first
     * matching permission, then breaks, so an app is added once. dangerous: protectionLevel equals
     * PROTECTION_DANGEROUS and ExcludePermissions does not exclude the name. suspicious:
     * SuspiciousPermissions accepts it. startup_apps: the name is RECEIVE_BOOT_COMPLETED.
     */
    fun filterByPermission(permissionMode: String) {
        var message = getString(R.string.no_apps_found)
        resetPackageList()
        appsList.clear()

        currentResults!!.let {
            for (index in it.indices) {
                try {
                    val model = it[index]
                    model?.let { obtainedModel ->
                        val packageInfo = packageManager.getPackageInfo(
                            obtainedModel.packageName,
                            PackageManager.GET_PERMISSIONS
                        )
                        // requestedPermissions is null for a package that requests none; such a
                        // package is skipped.
                        val reqPermissions = packageInfo.requestedPermissions
                        if (reqPermissions != null) {
                            for (permission in reqPermissions) {
                                if (permissionMode.equals("dangerous", ignoreCase = true)) {
                                    // The message is only set inside this loop, so when no row has
                                    // any permissions the default no-apps text is shown.
                                    message = getString(R.string.no_dangerous_app_found)
                                    val permissionInfo: PermissionInfo = try {
                                        packageManager.getPermissionInfo(
                                            permission,
                                            PackageManager.GET_META_DATA
                                        )
                                    } catch (ex: Exception) {
                                        // A permission that getPermissionInfo cannot resolve is
                                        // passed over and the loop moves to the next one.
                                        continue
                                    }
                                    try {
                                        if (!ExcludePermissions.isExclude(permission) &&
                                            permissionInfo.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS
                                        ) {
                                            appsList.add(obtainedModel)
                                            break
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        // An exception while testing stops the scan of this
                                        // package's permissions without adding it.
                                        break
                                    }
                                } else if (permissionMode.equals("suspicious", ignoreCase = true)) {
                                    message = getString(R.string.no_suspicious_app_found)
                                    try {
                                        if (SuspiciousPermissions.isSuspicious(permission)) {
                                            appsList.add(obtainedModel)
                                            break
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        break
                                    }
                                } else if (permissionMode.equals("startup_apps", ignoreCase = true)) {
                                    message = getString(R.string.no_start_up_app_found)
                                    try {
                                        if (!TextUtils.isEmpty(permission) &&
                                            permission
                                                .contentEquals("android.permission.RECEIVE_BOOT_COMPLETED")
                                        ) {
                                            appsList.add(obtainedModel)
                                            break
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        break
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        setDataInRecyclerView(message)
    }

    /**
     * Wires the toolbar, bottom-tab and option views. Companion handlers receive this activity as
     * a parameter, since they have no instance of their own.
     */
    fun setupClickListeners() {
        val activity = this
        // The fetch overlay gets a listener that does nothing; having a click listener makes the
        // view clickable, so it takes the taps while shown.
        findViewById<View>(R.id.ll_fetch_data).setOnClickListener { onEmptyClick(it) }
        findViewById<ImageView>(R.id.iv_filter_apps)
            .setOnClickListener { onOptionsClick(it) }
        findViewById<ImageView>(R.id.iv_bloatware_apps)
            .setOnClickListener { onSettingsClick(it) }
        findViewById<ImageView>(R.id.iv_settings)
            .setOnClickListener { onAllSettingsClick(it) }
        // Both search entries open SearchAppsActivity through activityResultLauncher, whose
        // callback reloads the current view.
        findViewById<View>(R.id.ll_search_app).setOnClickListener { onSearchClick(it) }
        findViewById<ImageView>(R.id.iv_toolbar_search).setOnClickListener {
            onSearchButtonClick(
                it
            )
        }
        findViewById<View>(R.id.ll_extra_options).setOnClickListener { onImportExportClick(it) }
        findViewById<View>(R.id.iv_refresh).setOnClickListener { onRefreshClick(activity, it) }
        findViewById<View>(R.id.iv_app_layout)
            .setOnClickListener { toggle_apps_layout(activity, it) }
        findViewById<View>(R.id.iv_logout).setOnClickListener { onLogoutClick(activity, it) }
        findViewById<View>(R.id.ll_all_apps)
            .setOnClickListener { onInstalledTabClick(activity, it) }
        findViewById<View>(R.id.ll_disabled_apps)
            .setOnClickListener { onDisabledTabClick(activity, it) }
        findViewById<View>(R.id.ll_favourite_apps)
            .setOnClickListener { onFavouritesTabClick(activity, it) }
        findViewById<View>(R.id.ll_bottom_settings).setOnClickListener { onSettingsTabClick(activity, it) }
        findViewById<View>(R.id.iv_extra_options)
            .setOnClickListener { onImportExportButtonClick(it) }
        findViewById<View>(R.id.iv_toolbar_notification)
            .setOnClickListener { onNotificationsClick(it) }
    }

    // Shows the bloatware dialog with the recommended, unsafe,
    // advanced, expert and safe bloatware options
    fun showBloatwareDialog() {
        // Kept in a Ref so the select-all handler can flip it across taps; it starts false for
        // each new dialog.
        val selectAll = Ref.BooleanRef()
        // Choices from an earlier dialog are dropped, so Done filters by what is picked in this
        // one.
        this.pendingPackageNames.clear()
        val bloatwareAppsDialog = AppCompatDialog(this)
        bloatwareAppsDialog.setCancelable(false)
        val bloatwareAppsView: View =
            LayoutInflater.from(this)
                .inflate(
                    R.layout.dialog_bloatware_apps,
                    findViewById<LinearLayout>(R.id.ll_main), false
                )
        bloatwareAppsDialog.setContentView(bloatwareAppsView)
        val ivDownArrow: ImageView = bloatwareAppsView.findViewById(R.id.iv_down_arrow)
        val ivSelectAll: ImageView = bloatwareAppsView.findViewById(R.id.iv_select_all_bloatware)
        val ivRecommended: ImageView =
            bloatwareAppsView.findViewById(R.id.iv_recommended_bloatware)
        val ivUnSafeBloatware: ImageView =
            bloatwareAppsView.findViewById(R.id.iv_unsafe_bloatware)
        val ivAdvancedBloatware: ImageView =
            bloatwareAppsView.findViewById(R.id.iv_advanced_bloatware)
        val ivExpertBloatware: ImageView =
            bloatwareAppsView.findViewById(R.id.iv_expert_bloatware)
        val ivSafeBloatware: ImageView =
            bloatwareAppsView.findViewById(R.id.iv_safe_bloatware)
        val llOtherBloatware: LinearLayout =
            bloatwareAppsView.findViewById(R.id.ll_other_bloatware)
        val ivCancel: ImageView = bloatwareAppsView.findViewById(R.id.iv_cancel_bloatware)
        val mbtnDoneBloatware: Button =
            bloatwareAppsView.findViewById(R.id.btn_done_bloatware)
        // The other categories start expanded; the down arrow toggles them.
        llOtherBloatware.visibility = View.VISIBLE
        // Theme-specific button background, checkbox drawable and cancel tint
        when (sessionManager.getInt("themeType")) {
            0 -> {
                mbtnDoneBloatware.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                ivSelectAll.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_blue
                    )
                )
                ivRecommended.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_blue
                    )
                )
                ivUnSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_blue
                    )
                )
                ivAdvancedBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_blue
                    )
                )
                ivExpertBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_blue
                    )
                )
                ivSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_blue
                    )
                )
                ivCancel.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorPrimaryBlue),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            2 -> {
                mbtnDoneBloatware.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                ivSelectAll.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_green
                    )
                )
                ivRecommended.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_green
                    )
                )
                ivUnSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_green
                    )
                )
                ivAdvancedBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_green
                    )
                )
                ivExpertBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_green
                    )
                )
                ivSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off_green
                    )
                )
                ivCancel.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorPrimaryGreen),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            else -> {
                mbtnDoneBloatware.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                ivSelectAll.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off
                    )
                )
                ivRecommended.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off
                    )
                )
                ivUnSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off
                    )
                )
                ivAdvancedBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off
                    )
                )
                ivExpertBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off
                    )
                )
                ivSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_toggle_off
                    )
                )
                ivCancel.setColorFilter(
                    ContextCompat.getColor(context, R.color.colorPrimary),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }
        ivDownArrow.setOnClickListener { v: View -> toggleVisibility(llOtherBloatware, v) }
        ivCancel.setOnClickListener { v: View -> onBloatwareDialogCancel(bloatwareAppsDialog, v) }
        val activity = this
        // Done dismisses the dialog; with nothing picked it shows a toast, otherwise
        // filterByBloatwareType redraws the list.
        mbtnDoneBloatware.setOnClickListener { v: View ->
            tv_bat_filter(
                bloatwareAppsDialog, activity, v
            )
        }
        ivSelectAll.setOnClickListener { v: View ->
            toggle_all_bloatware(
                selectAll,
                this,
                ivSelectAll,
                llOtherBloatware,
                ivRecommended,
                ivUnSafeBloatware,
                ivAdvancedBloatware,
                ivExpertBloatware,
                ivSafeBloatware,
                v
            )
        }
        ivRecommended.setOnClickListener { v: View ->
            onRecommendedBloatwareClick(
                ivRecommended, v
            )
        }
        ivUnSafeBloatware.setOnClickListener { v: View ->
            onUnsafeBloatwareClick(
                ivUnSafeBloatware, v
            )
        }
        ivAdvancedBloatware.setOnClickListener { v: View ->
            onAdvancedBloatwareClick(
                ivAdvancedBloatware, v
            )
        }
        ivExpertBloatware.setOnClickListener { v: View ->
            onExpertBloatwareClick(
                ivExpertBloatware, v
            )
        }
        ivSafeBloatware.setOnClickListener { v: View ->
            onSafeBloatwareClick(
                ivSafeBloatware, v
            )
        }
        if (bloatwareAppsDialog.window != null) {
            bloatwareAppsDialog.window!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            bloatwareAppsDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            bloatwareAppsDialog.window!!.setGravity(Gravity.CENTER)
        }
        // A dialog shown on a finishing or destroyed activity has no valid window, so showing is
        // skipped then.
        if (!isFinishing && !isDestroyed) {
            bloatwareAppsDialog.show()
        }
    }


    /**
     * Sets up the theme, views and receivers, then chooses how to fill the list. An empty store
     * triggers a full load with progress and profile and data calls to the server; a non-empty
     * store is shown at once and, on a first launch, rescanned in the background. Update dialogs
     * are shown before that when is_first_launch is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated layout uses it.
        Utils.changeTheme(this)
        setContentView(R.layout.activity_main)

        // Assigned before DownloadApkLoader and OwnerAppStepsDialog, which take it.
        context = this
        sessionManager = SessionManager.getInstance(this)
        downloadApkLoader = DownloadApkLoader(context)
        ownerAppStepsDialog = OwnerAppStepsDialog(context)
        currentTitle = getString(R.string.nav_item_all_packages)

        // System-wide receiver for DownloadManager completions, matched by unregisterReceiver in
        // onDestroy.
        registerReceiver(fileDownloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        setupToolbarIcons()
        setupLayoutAndToolbar()

        // A stored count of 0 or less sends the split status broadcast; a positive count is
        // incremented.
        val appStartCount = getAppStartCount()
        if (appStartCount <= 0) {
            sendSplitStatusBroadcast()
        } else {
            setAppStartCount(appStartCount + 1)
        }

        setupClickListeners()

        // Realm must be initialised before getDefaultInstance; this first query decides which load
        // path runs below.
        io.realm.Realm.init(context)
        currentResults = io.realm.Realm.getDefaultInstance().where(PackageModel::class.java).findAll()

        currentResults!!.load()

        // Set toolbar current title
        currentTitle = getString(R.string.nav_item_all_packages)

        val filter: IntentFilter = IntentFilter().apply {
            addAction("update_database_complete")
            addAction("show_certificate_match")
            addAction("refresh_database")
        }

        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(certificateReceiver, filter)

        val appsListReceiverFilter: IntentFilter = IntentFilter("updateAppsListFromDatabase")
        LocalBroadcastManager.getInstance(this).registerReceiver(appsListReceiver, appsListReceiverFilter)

        val notificationWorkerReceiverFilter: IntentFilter = IntentFilter("GET_LIST_FROM_NOTIFICATION")
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationWorkerReceiver, notificationWorkerReceiverFilter)

        val fetchCompleteReceiverFilter: IntentFilter = IntentFilter("FETCH_DETAILS_COMPLETE")
        LocalBroadcastManager.getInstance(this).registerReceiver(finishFetchDataReceiver, fetchCompleteReceiverFilter)

        // Get the intent extras and check if this is a first launch
        if (intent != null && intent.extras != null) {
            val extras: Bundle = intent.extras!!
            // True only while onCreate runs; the last line of onCreate clears it.
            fetchInProgress = extras.getBoolean("is_first_launch")

            if (fetchInProgress) {
                // forceUpdate takes precedence over appUpdate; the kiosk password screen opens
                // directly only when neither is set.
                if (sessionManager.getBoolean("forceUpdate")) {
                    Utils.showForceUpdatePopup(this) { di, index -> downloadAppUpdate(di, index) }
                } else if (sessionManager.getBoolean("appUpdate")) {
                    Utils.showAppUpdateDialog(this,
                        { di, index -> downloadApkFromDialog(di, index) },
                        { di, index -> openKioskPasswordIfSet(di, index) }
                    )
                } else if (!sessionManager.getBoolean("password_status") &&
                    !TextUtils.isEmpty(sessionManager.getString("kiosk_password"))) {
                    startActivity(Intent(this, PasswordActivity::class.java))
                }
            }
        }

        // With forceUpdate set this whole block is skipped: no token request and no list load.
        if (!sessionManager.getBoolean("forceUpdate")) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onFcmTokenComplete(task) }

            if (currentResults != null && currentResults!!.size > 0) {
                loadAllPackages()
            }

            // currentResults was set from findAll above, so this stores true.
            sessionManager.setBoolean("database_initialised_v1", currentResults != null)
            try {
                if (currentResults != null && !currentResults!!.isEmpty()) {
                    Log.e("MainActivity", "onCreate: Device packages list are NOT empty :  " + sessionManager.getInt("is_first_install"))
                    // Rescans only on a first launch with existing rows;
                    // fetchAndLoadAllApplications rewrites the store only when the row count
                    // changes.
                    if (fetchInProgress && currentResults != null && !currentResults!!.isEmpty()) {
                        fetchAndLoadAllApplications()
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
                    Log.e("MainActivity", "onCreate: Device packages list are EMPTY.")
                    // is_first_install 1 lets onPostExecuteApps run its one-time empty sync, after
                    // which it becomes 2.
                    sessionManager.setInt("is_first_install", 1)
                    APIManager(context).updateDataOnServer()
                    APIManager(context).getProfileDetails(false)
                    // The store is empty on this branch, so the argument is true and the progress
                    // bar shows.
                    loadApplications(currentResults == null || currentResults!!.size <= 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        fetchInProgress = false
    }

    override fun onBackPressed() {
        Log.e("MainActivity", "onBackPressed: ")
        super.onBackPressed()
    }

    /**
     * The one global and four local receivers registered in onCreate are all unregistered here,
     * before the superclass call.
     */
    override fun onDestroy() {
        Log.e("MainActivity", "onDestroy: ")
        unregisterReceiver(fileDownloadReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(certificateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationWorkerReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appsListReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishFetchDataReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        Log.e("MainActivity", "onPause: " + sessionManager.getBoolean("upload_system_package"))
        // The check runs 1500 ms after pausing, on the main looper; toggleUploadService acts only
        // if the app then counts as in the background or not running.
        Handler(Looper.getMainLooper()).postDelayed({ toggleUploadService() }, 1500L)
    }

    /**
     * Refreshes title and theme, sends a user with no token to LoginActivity, prompts for
     * activation, applies the offline rules, and rebuilds the bloatware tables from preferences if
     * they are empty.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tv_toolbar_title).text = currentTitle
        Utils.setStatusBarColor(this)

        applyThemeToViews()

        if (TextUtils.isEmpty(sessionManager.getString("token"))) {
            val loginIntent = Intent(applicationContext, LoginActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(loginIntent)
            // finish does not return from this method, so the checks below still run once before
            // the screen closes.
            finish()
        }

        // When Utils.isDeviceSamsung is true, use_owner_app_method chooses between the owner-app
        // steps and startActivation; otherwise the steps dialog shows whenever this app is not
        // owner.
        if (Utils.isDeviceSamsung()) {
            if (sessionManager.getBoolean("use_owner_app_method")) {
                if (!Device.getInstance().isOwnerApp) {
                    ownerAppStepsDialog.showDialog()
                }
            } else {
                if (!Utils.isDeviceSamsungAndActivated(context) && fetchInProgress) {
                    startActivation()
                }
            }
        } else if (!Device.getInstance().isOwnerApp) {
            ownerAppStepsDialog.showDialog()
        }

        if (Utils.isNetworkAvailable(context)) {
            // Online use resets the offline counter and stamps the time the offline rule measures
            // from.
            sessionManager.setInt("offline_counter", 0)
            sessionManager.setLong("last_used_app_time", System.currentTimeMillis())
        } else {
            // Offline: stop apps after 24 hours without network or after more than 5 offline uses
            findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
            if (sessionManager.getLong("last_used_app_time") > 0) {
                val currentTime = System.currentTimeMillis()
                // Elapsed milliseconds divided by 3,600,000 give whole hours. Example: 90,000,000
                // ms is 25 hours, at least 24, so the stamp is renewed and processAppStopOffline
                // runs; 20 hours falls through to the counter test.
                if (((currentTime - sessionManager.getLong("last_used_app_time")) / (1000 * 60 * 60)).toInt() >= 24) {
                    sessionManager.setLong("last_used_app_time", System.currentTimeMillis())
                    Utils.processAppStopOffline(context)
                } else if (sessionManager.getInt("offline_counter") > 5) {
                    Utils.processAppStopOffline(context)
                }
            } else {
                // With no stored time the stamp is written now and apps are stopped straight away.
                sessionManager.setLong("last_used_app_time", System.currentTimeMillis())
                Utils.processAppStopOffline(context)
            }
        }

        Log.e(
            "PDCApp",
            "MainActivity : onResume : Force Update : " + sessionManager.getBoolean("forceUpdate") +
                    " : App Update : " + sessionManager.getBoolean("appUpdate") +
                    " : Last App Use Time : " + sessionManager.getLong("last_used_app_time") +
                    " : Offline Counter : " + sessionManager.getInt("offline_counter")
        )

        // The bloatware tables are held in memory; when empty they are rebuilt from the JSON saved
        // in preferences, and readBloatWareFile is used only if the list is still empty after
        // that.
        if (Bloatware.bloatWareList.isEmpty()) {
            if (!TextUtils.isEmpty(sessionManager.getString("bloatware_apps_list"))) {
                Bloatware.bloatWareList.addAll(
                    Gson().fromJson(
                        sessionManager.getString("bloatware_apps_list"),
                        object : TypeToken<List<BloatwareDetails>>() {}.type
                    )
                )
            }

            if (!TextUtils.isEmpty(sessionManager.getString("bloatware_maps_list"))) {
                // A new map is assigned before putAll, so the old map object is not reused.
                Bloatware.bloatWareMapList = HashMap()
                Bloatware.bloatWareMapList.putAll(
                    Gson().fromJson(
                        sessionManager.getString("bloatware_maps_list"),
                        object : TypeToken<Map<String, BloatwareDetails>>() {}.type
                    )
                )
            }

            if (Bloatware.bloatWareList.isEmpty()) {
                Bloatware.INSTANCE.readBloatWareFile(this)
            }
        }
    }
    /**
     * Lists the drawer labels with the current one marked. Picking one sets currentTitle and
     * reloads; the uninstalled-apps option also starts loadHiddenPackageApps.
     */
    fun showFilterDialog() {
        val filterOptionsDialog = AppCompatDialog(this)
        filterOptionsDialog.setCancelable(false)

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_filter_apps, findViewById<LinearLayout>(R.id.ll_main), false)
        filterOptionsDialog.setContentView(dialogView)

        val rvFilterApps = dialogView.findViewById<RecyclerView>(R.id.rv_filter_apps)
        val ivCancelPopup = dialogView.findViewById<ImageView>(R.id.iv_cancel_popup)

        rvFilterApps.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        loadDrawerLabels()

        rvFilterApps.adapter = FilterAppsAdapter(
            context,
            currentTitle,
            drawerLabels,
            object : FilterAppsAdapter.OptionSelectListener {
                override fun onOptionSelected(position: Int, option: String) {
                    currentTitle = option
                    setAppListFromAppType()
                    findViewById<TextView>(R.id.tv_toolbar_title).text = currentTitle

                    // This title has no case in setAppListFromAppType, so the call above shows all
                    // stored rows until loadHiddenPackageApps finishes its scan.
                    if (currentTitle.equals(getString(R.string.uninstalled_apps_grid_title), ignoreCase = true)) {
                        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.uninstalled_apps_grid_title)
                        loadHiddenPackageApps()
                    } else {
                        setAppListFromAppType()
                    }
                    filterOptionsDialog.dismiss()
                }
            }
        )
        ivCancelPopup.setOnClickListener { onFilterDialogCancel(filterOptionsDialog, it) }
        filterOptionsDialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        if (!isFinishing && !isDestroyed) {
            filterOptionsDialog.show()
        }
    }

    /**
     * Hosts six actions: disable bloatware and disable social apps check activation first, enable
     * all goes through enableOwnerClicked, and the three file actions check storage permissions
     * before opening ImportExportFilesActivity.
     */
    fun showImportExportDialog() {
        val importExportAppsDialog = AppCompatDialog(this)
        importExportAppsDialog.setCancelable(false)

        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_import_export_apps, findViewById<LinearLayout>(R.id.ll_main), false)
        importExportAppsDialog.setContentView(dialogView)

        val ivCancelImportExport = dialogView.findViewById<ImageView>(R.id.iv_cancel_import_export)
        val tvDisableAllBloatware = dialogView.findViewById<TextView>(R.id.tv_disable_all_bloatware)
        val tvExportToXml = dialogView.findViewById<TextView>(R.id.tv_export_to_xml)
        val tvImportFromXml = dialogView.findViewById<TextView>(R.id.tv_import_from_xml)
        val tvEnableAllApps = dialogView.findViewById<TextView>(R.id.tv_enable_all_apps)
        val tvDisableAllSocialApps = dialogView.findViewById<TextView>(R.id.tv_disable_all_social_apps)
        val tvImportExportApps = dialogView.findViewById<TextView>(R.id.tv_import_export_apps)

        ivCancelImportExport.setOnClickListener { onImportExportDialogCancel(importExportAppsDialog, it) }

        // Cancel tint follows themeType: 0 blue, 2 green, any other value the primary colour.
        when (sessionManager.getInt("themeType")) {
            0 -> ivCancelImportExport.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryBlue), PorterDuff.Mode.MULTIPLY)
            2 -> ivCancelImportExport.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryGreen), PorterDuff.Mode.MULTIPLY)
            else -> ivCancelImportExport.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
        }

        tvDisableAllBloatware.setOnClickListener { onLoadAppsClick(this, importExportAppsDialog, it) }
        tvExportToXml.setOnClickListener { onExportAppsClick(this, importExportAppsDialog, it) }
        tvImportExportApps.setOnClickListener { onImportAppsClick(this, importExportAppsDialog, it) }
        tvImportFromXml.setOnClickListener { importExportFilesClicked(this, importExportAppsDialog, it) }
        tvEnableAllApps.setOnClickListener { enableOwnerClicked(importExportAppsDialog, this, it) }
        tvDisableAllSocialApps.setOnClickListener { showConfirmationClicked(this, importExportAppsDialog, it) }

        importExportAppsDialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
        if (!isFinishing && !isDestroyed) {
            importExportAppsDialog.show()
        }
    }

    /**
     * Sets which toolbar actions this screen offers: layout, filter, bloatware and refresh shown,
     * settings and logout hidden.
     */
    fun setupToolbarIcons() {
        findViewById<ImageView>(R.id.iv_settings).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_app_layout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_filter_apps).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_logout).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_bloatware_apps).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
    }



    /**
     * No action of the load-bloatware confirmation.
     */
    private fun onDialogDismissClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * No action of the social-apps confirmation.
     */
    private fun onDialogCancelClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    fun onEmptyClick(view: View) {}

    /**
     * Builds both layout managers, attaches the one is_app_layout_grid_type selects, sets the
     * status icon from the activation or owner state, and fills the email and device-details
     * lines.
     */
    fun setupLayoutAndToolbar() {
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        gridLayoutManager =
            if (Utils.checkIsTablet(context)) GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false) else GridLayoutManager(
                context,
                2,
                GridLayoutManager.VERTICAL,
                false
            )
        if (sessionManager.getBoolean("is_app_layout_grid_type")) {
            (findCachedView(R.id.rv_apps_list) as RecyclerView).layoutManager = gridLayoutManager
            // grid layout icon
            (findCachedView(R.id.iv_app_layout) as ImageView).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layout_grid))
        } else {
            (findCachedView(R.id.rv_apps_list) as RecyclerView).layoutManager = linearLayoutManager
            // linear layout icon
            (findCachedView(R.id.iv_app_layout) as ImageView).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layout_list))
        }
        // R.drawable.ic_status_active: active status icon, R.drawable.ic_status_inactive: inactive status icon
        if (Utils.isDeviceSamsung()) {
            if (Utils.isDeviceSamsungAndActivated(context))
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_status_active
                    )
                )
            else
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_status_inactive
                    )
                )
        } else {
            if (Device.getInstance().isOwnerApp())
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_status_active
                    )
                )
            else
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_status_inactive
                    )
                )
        }

        (findCachedView(R.id.tv_toolbar_email) as TextView).text = sessionManager.getString("email")
        // Device name comes from the deviceName preference when set, else from the device_name
        // global setting on API 25 and up, else Build.MODEL; an exception from the setting also
        // falls back to Build.MODEL.
        var deviceName: String?
        if (TextUtils.isEmpty(sessionManager.getString("deviceName"))) {
            if (Build.VERSION.SDK_INT >= 25) {
                try {
                    deviceName = Settings.Global.getString(contentResolver, "device_name")
                } catch (ex: Exception) {
                    deviceName = Build.MODEL
                }

            } else {
                deviceName = Build.MODEL
            }
        } else {
            deviceName = sessionManager.getString("deviceName")
        }
        (findCachedView(R.id.tv_toolbar_details) as TextView).text = "$deviceName | ${Utils.getAppVersion(context)} | Android ${Utils.getOsVersion()}"
    }

    /**
     * showProgress only controls whether the progress bar shows during the load; the load itself runs either
     * way.
     */
    fun loadApplications(showProgress: Boolean) {
        Log.e("MainActivity", "loadAllApplications: ")
        if (showProgress) {
            (findCachedView(R.id.pb_load_apps) as ProgressBar).visibility = View.VISIBLE
        } else
            (findCachedView(R.id.pb_load_apps) as ProgressBar).visibility = View.GONE
        // Cleared here; onPostExecuteApps reads it while still false to detect the first-install
        // sync and then sets it true.
        sessionManager.setBoolean("database_initialised_v1", false)
        val executors = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        val appTempList = ArrayList<PackageModel>()
        val serverAppsList = ArrayList<String>()
        val addedAppsList = ArrayList<PackageModel>()
        val removedAppsList = ArrayList<String>()

        // The lists are created on the main thread, filled by the worker, and read back on the
        // main thread after the worker posts.
        executors.execute {

            loadApplicationsInBackground(
                this,
                serverAppsList,
                appTempList,
                addedAppsList,
                handler,
                removedAppsList,
                executors
            )
        }

    }

    /**
     * Stored under app_start_count, which onCreate reads through getAppStartCount.
     */
    fun setAppStartCount(startCount: Int) {
        sessionManager.setInt("app_start_count", startCount)
    }

    fun getAppStartCount(): Int {
        return sessionManager.getInt("app_start_count")
    }


    private fun onImportExportDialogCancel(importExportAppsDialog: AppCompatDialog, view: View) {

        importExportAppsDialog.dismiss()

    }

    private fun onNotificationsClick(view: View) {
        startActivity(Intent(context, NotificationsListActivity::class.java))
    }

    private fun onAllSettingsClick(view: View) {
        startActivity(Intent(context, AllSettingsActivity::class.java))
    }

    private fun onSearchClick(view: View) {

        var intent = Intent(context, SearchAppsActivity::class.java)
        activityResultLauncher.launch(intent)
    }

    private fun onFilterDialogCancel(filterOptionsDialog: AppCompatDialog, view: View) {

        filterOptionsDialog.dismiss()

    }

    private fun onBloatwareDialogCancel(bloatwareAppsDialog: AppCompatDialog, view: View) {

        bloatwareAppsDialog.dismiss()

    }

    private fun onRecommendedBloatwareClick(ivRecommendedBloatware: ImageView, view: View) {
        toggleFilterSelection("Recommended", ivRecommendedBloatware)
    }

    private fun onUnsafeBloatwareClick(ivUnSafeBloatware: ImageView, view: View) {

        toggleFilterSelection("Unsafe", ivUnSafeBloatware)
    }

    private fun onAdvancedBloatwareClick(ivAdvancedBloatware: ImageView, view: View) {

        toggleFilterSelection("Advanced", ivAdvancedBloatware)
    }

    private fun onExpertBloatwareClick(ivExpertBloatware: ImageView, view: View) {
        toggleFilterSelection("Expert", ivExpertBloatware)
    }

    private fun onSafeBloatwareClick(ivSafeBloatware: ImageView, view: View) {
        toggleFilterSelection("Safe", ivSafeBloatware)
    }

    private fun onSearchButtonClick(view: View) {

        var intent = Intent(context, SearchAppsActivity::class.java)
        activityResultLauncher.launch(intent)
    }

    private fun onSettingsClick(view: View) {

        showBloatwareDialog()

    }

    private fun onOptionsClick(view: View) {

        showFilterDialog()

    }

    private fun onImportExportClick(view: View) {
        showImportExportDialog()
    }

    private fun onImportExportButtonClick(view: View) {
        showImportExportDialog()
    }

    /**
     * The result code and data are not read; any return from search reloads the current view.
     */
    private fun onSearchResult(result: ActivityResult?) {
        if (result != null) {
            setAppListFromAppType()
        }
    }

    /**
     * Required by DrawerFragment.DrawerItemListener; drawer picks do nothing on this screen.
     */
    override fun onDrawerItemSelected(first: View?, second: Int) {

    }

    // Looks up a view by id and caches it after the first successful lookup
    fun findCachedView(resId: Int): View? {
        val m = viewCache
        var v: View? = m[resId]
        if (v == null) {
            v = findViewById<View?>(resId)
            // Misses are not cached, so a missing id is looked up again on the next call.
            if (v != null)  m[resId] = v
        }
        return v
    }


    /**
     * Helpers here take the activity as a parameter; the worker tasks read activity.context,
     * packageManager and sessionManager from their own thread.
     */
    companion object {

        /**
         * isChecked means disabled: it is true when Device does not report the package enabled.
         */
        private fun updateCheckedState(model: PackageModel, packageInfo: PackageInfo, activity: MainActivity) {
            model.isChecked = !Device.getInstance().isPackageEnabled(packageInfo.packageName, activity.context)
        }

        /**
         * Yes action of the social-apps confirmation: closes it and starts
         * disableRecommendedBloatware2 through loadAppsInBackground.
         */
        private fun dismissAndRefresh(activity: MainActivity, dialog: DialogInterface, i: Int) {
            dialog.dismiss()
            activity.loadAppsInBackground()
        }

        /**
         * Runs inside a Realm transaction after the scan. For each stored row that Device reports
         * not enabled and the scan did not produce, it adds an unmanaged copy to appTempList and
         * records it in addedAppsList when it is checked and missing from a non-empty disableList,
         * or when its name is missing from serverAppsList.
         */
        private fun runLoadAppsTransaction(
            realmResultList: RealmResults<PackageModel>?,
            activity: MainActivity,
            appTempList: ArrayList<PackageModel>,
            disableList: ArrayList<PackageModel>,
            addedAppsList: ArrayList<PackageModel>,
            disableAppsList: ArrayList<String>,
            serverAppsList: ArrayList<String>,
            realm: Realm
        ) {
            if (realmResultList != null && realmResultList.isNotEmpty()) {
                for (model in realm.copyFromRealm(realmResultList)) {
                    if (model.packageName != null && !Device.getInstance().isPackageEnabled(model.packageName, activity.context)) {
                        // When the scan produced nothing, stored rows are not merged back.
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
                                // A stored checked row is added to disableList only when that list
                                // already has entries; with an empty disableList this block is
                                // skipped.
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

        /**
         * Runs on the main thread from the handler post; hands the lists to onPostExecuteApps,
         * which runOnUiThread executes at once there, then shuts the executor down and clears the
         * handler.
         */
        private fun onAppsLoadComplete(
            activity: MainActivity,
            executorService: ExecutorService,
            handler: Handler,
            appTempList: ArrayList<PackageModel>,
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

        /**
         * Main-thread finish of loadApplications. It replaces the store with appTempList when
         * logged in, redraws, saves disable_applications, and then runs either the one-time
         * first-install sync or, on a refresh with login and token, the added and removed sync.
         */
        private fun onPostExecuteApps(
            activity: MainActivity,
            appTempList: ArrayList<PackageModel>,
            disableAppsList: ArrayList<String>,
            serverAppsList: ArrayList<String>,
            addedAppsList: ArrayList<PackageModel>,
            removedAppsList: ArrayList<String>,
            disableList: ArrayList<PackageModel>
        ) {
            // appsList can hold live rows from the store, so it is emptied and the adapter told
            // before they are deleted.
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
                // Example: first install, flag still false from loadApplications, token stored:
                // is_first_install becomes 2, an empty sync asks the server for its list, and
                // return@run skips hiding the fetch overlay and the refresh sync.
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
                // Without isRefreshing, a plain load makes no added or removed sync.
                if (activity.isRefreshing) {
                    if (sessionManager.getBoolean("is_logged_in")) {
                        if (!TextUtils.isEmpty(sessionManager.getString("token"))) {
                            Log.e("MainActivity", "loadAllApplications: Server Apps Size : " + serverAppsList.size + " : App Size List : " + appTempList.size)
                            Log.e("MainActivity", "loadAllApplications: Added Apps Size : " + addedAppsList.size + " : Removed App Size List : " + removedAppsList.size)
                            // Same ladder as in refreshAppsAfterLoad: the one skip is equal
                            // non-zero sizes with disableList empty.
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
            // Set after the first-install check above, which needed the flag still false.
            sessionManager.setBoolean("database_initialised_v1", true)
        }

        /**
         * Worker task for disable-all-bloatware. It takes rows with appCategory 100 and
         * bloatWareType Recommended, disables each one PackageHelper reports preloaded, marks it
         * checked, and posts finishDisableBloatware with the number processed.
         */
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
            // bloatwareCount is the query size; the alert in finishDisableBloatware shows
            // disableCount instead.
            activity.bloatwareCount = packageModels.size
            Log.e("MainActivity", "Total Size: " + activity.bloatwareCount)
            AppLogger.instance.log("MainActivity : Disable Recommended Bloatware Packages Size : " + activity.bloatwareCount)
            var disableCount = 0
            for (model in packageModels) {
                if (PackageHelper.isAppPreLoaded(activity.context.packageManager, model.packageName)) {
                    Log.e("MainActivity", "BloatWare type: " + model.bloatWareType)
                    AppLogger.instance.log("MainActivity : Bloatware Type : " + model.bloatWareType + " : Package Name : " + model.packageName)
                    Device.getInstance().disablePackage(model.packageName, activity.context)
                    // The write uses its own instance and a lookup by packageName, one short
                    // transaction per package, closed right after.
                    val updateRealm = Realm.getDefaultInstance()
                    val model2 = updateRealm.where(PackageModel::class.java)
                        .equalTo("packageName", model.packageName)
                        .findFirst() as PackageModel?
                    if (model2 != null) {
                        updateRealm.beginTransaction()
                        model2.isChecked = true
                        updateRealm.commitTransaction()
                    }
                    updateRealm.close()
                    Log.e("MainActivity", "run: Before Count  : $disableCount")
                    // disableCount counts preloaded packages passed to disablePackage; its return
                    // value is not read here.
                    Log.e("MainActivity", "run: After Count  : " + ++disableCount)
                } else {
                    Log.e("MainActivity", "run: disableAllBloatware : App is not a System App. :  " + model.packageName)
                }
            }
            realm.close()
            val finalDisableCount = disableCount
            // The count is copied into a val for the posted lambda.
            handler.post { finishDisableBloatware(activity, serviceExecutor, handler, dialogLoader, finalDisableCount) }
        }

        /**
         * Async Task to View All Installed Applications in
         * current Device
         */
        fun loadAllApplications(activity: MainActivity,
                                serverAppsList: ArrayList<String>,
                                appTempList: ArrayList<PackageModel>,
                                addedAppsList: ArrayList<PackageModel>,
                                handler: Handler,
                                removedAppsList: ArrayList<String>,
                                executor: ExecutorService) {
            // The applications preference is a JSON array of package names. When it is empty the
            // server list stays empty and every scanned package that gets through counts as added.
            if (!TextUtils.isEmpty(activity.sessionManager.getString("applications"))) {
                val gson = Gson()
                val appsList = gson.fromJson<Collection<String>>(activity.sessionManager.getString("applications"), object : TypeToken<ArrayList<String>>() {}.type)
                serverAppsList.addAll(appsList)
            }

            val r = io.realm.Realm.getDefaultInstance()
            val favouriteList = r.where(PackageModel::class.java).equalTo("isFavourite", true).findAll()
            val disableList = ArrayList<PackageModel>()
            val disableAppsList = ArrayList<String>()
            val storedList = r.where(PackageModel::class.java).findAll()
            try {
                run {
                    // MATCH_UNINSTALLED_PACKAGES also returns packages that were removed with
                    // their data kept, which is what the uninstalled-apps view shows.
                    val installedApplications = activity.packageManager.getInstalledApplications(PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.MATCH_UNINSTALLED_PACKAGES)
                    Log.e(activity.logTag, "doInBackground: All Applications List : " + installedApplications.size)
                    installedApplications.let {
                        if (it.isNotEmpty()) {
                            for (applicationInfo in it) {
                                // Null or empty names and this app's own package are left out.
                                if (applicationInfo.packageName != null && !TextUtils.isEmpty(applicationInfo.packageName) && !applicationInfo.packageName.equals(activity.context.packageName, false)) {
                                    Log.e(activity.logTag, "doInBackground: Package Name : " + applicationInfo.packageName)

                                    try {
                                        val applicationModelCl = PackageModel()
                                        val appSourceType = PackageHelper.getAppSource(activity.packageManager, applicationInfo.packageName)
                                        Log.e("MainActivity", "loadAllApplications: Package Name : " + applicationInfo.packageName + " : App Type : " + appSourceType)
                                        // appType 1 packages are dropped when hide_system_package
                                        // is set; continue skips the adds below.
                                        if (!(appSourceType == 1 && activity.sessionManager.getBoolean("hide_system_package"))) {
                                            applicationModelCl.packageName = applicationInfo.packageName
                                            try {
                                                val appInfo: ApplicationInfo? = activity.packageManager.getApplicationInfo(applicationInfo.packageName, 0)
                                                if (appInfo != null) {
                                                    applicationModelCl.packageLabel = appInfo.loadLabel(activity.packageManager).toString()
                                                    // ApplicationInfo.category and getCategoryTitle
                                                    // exist from API 26, which Utils.isOreo gates.
                                                    if (Utils.isOreo()) {
                                                        val cateGoryInt = appInfo.category
                                                        val category = ApplicationInfo.getCategoryTitle(activity, cateGoryInt)
                                                        if (category != null) {
                                                            Log.e("MainActivity", "loadAllApplicationsWithHiddenPackages: Category Title : $category : $cateGoryInt")
                                                            applicationModelCl.category = category.toString()
                                                        }
                                                    }
                                                }
                                            } catch (ignored: Exception) {

                                            }

                                            try {
                                                val appIcon = activity.packageManager.getApplicationIcon(applicationInfo.packageName)
                                                applicationModelCl.packageIcon = IconConverter.fromDrawable(appIcon)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            applicationModelCl.installDate = PackageHelper.getAppInstallDate(activity.context, applicationInfo.packageName)
                                            applicationModelCl.appType = appSourceType
                                            applicationModelCl.versionName = PackageHelper.getVersionName(activity.packageManager, applicationInfo.packageName)
                                            applicationModelCl.versionCode = PackageHelper.getVersionCode(activity.packageManager, applicationInfo.packageName)
                                            // Same tagging rule as the broadcast handler: listed
                                            // packages get 100 and their type unless their source
                                            // is 2.
                                            if (Bloatware.INSTANCE.isBloatware(applicationInfo.packageName) && appSourceType != 2) {
                                                applicationModelCl.appCategory = 100
                                                applicationModelCl.bloatWareType = Bloatware.INSTANCE.bloatWareType(applicationInfo.packageName)
                                            } else {
                                                applicationModelCl.appCategory = 0
                                            }

                                            var isFavourite = false
                                            // Favourites survive a rescan by matching names
                                            // against the favourite rows read before the store is
                                            // rewritten.
                                            favouriteList.takeIf { r -> r != null && r.size > 0 }?.let {
                                                for (model in it) {
                                                    if (model.packageName != null && model.packageName.equals(applicationInfo.packageName, false)) {
                                                        isFavourite = true
                                                        break
                                                    }
                                                }
                                            }
                                            applicationModelCl.isFavourite = isFavourite

                                            // isChecked is assigned on the current thread, before
                                            // the checks on disableList below read it.
                                            applicationModelCl.isChecked = !(Device.getInstance().isPackageEnabled(applicationInfo.packageName, activity.context))
                                        } else {
                                            continue
                                        }

                                        appTempList.add(applicationModelCl)

                                        // Disabled models go to disableList and their unique names
                                        // to disableAppsList, which becomes the
                                        // disable_applications preference.
                                        if (applicationModelCl.isChecked) {
                                            disableList.add(applicationModelCl)
                                            if (disableAppsList.isNotEmpty()) {
                                                if (!disableAppsList.contains(applicationModelCl.packageName)) {
                                                    disableAppsList.add(applicationModelCl.packageName)
                                                }
                                            } else {
                                                disableAppsList.add(applicationModelCl.packageName)
                                            }
                                        }



                                        // A scanned name missing from the server list is sent as
                                        // added.
                                        if (!TextUtils.isEmpty(applicationInfo.packageName) && (!serverAppsList.contains(applicationInfo.packageName))) {
                                            addedAppsList.add(applicationModelCl)
                                        }
                                    } catch (ignored: Exception) {
                                        ignored.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }

                // Merge stored packages that are not enabled and are missing from the loaded list.
                r.executeTransaction {
                    if (storedList != null && !storedList.isEmpty()) {
                        for (model in r.copyFromRealm(storedList)) {
                            if (model.packageName != null && !(Device.getInstance().isPackageEnabled(model.packageName, activity.context))) {
                                if (appTempList.isNotEmpty()) {
                                    val isExists: Boolean = appTempList.any { item -> item.packageName != null && item.packageName.equals(model.packageName, false) }
                                    if (!isExists) {
                                        appTempList.add(model)
                                        if (model.isChecked && disableList.isNotEmpty()) {
                                            val exists = disableList.any { item -> item.packageName != null && item.packageName.equals(model.packageName, false) }
                                            if (!exists) {
                                                addedAppsList.add(model)
                                                disableList.add(model)
                                                if (disableAppsList.isNotEmpty()) {
                                                    if (!disableAppsList.contains(model.packageName)) {
                                                        disableAppsList.add(model.packageName)
                                                    }
                                                } else {
                                                    disableAppsList.add(model.packageName)
                                                }
                                            }
                                        }

                                        if (!TextUtils.isEmpty(model.packageName) && (!serverAppsList.contains(model.packageName))) {
                                            addedAppsList.add(model)
                                        }
                                    }
                                }
                                Log.e("TAG", "doInBackground: Exported App : " + model.packageName)
                            }
                        }
                    }
                    Log.e("MainActivity", "loadAllApplications: Transaction executed.")
                }

                // Server names that the scan no longer produced become removals. Example: server
                // a, b, c and scan a, c give removedAppsList b; with an empty scan nothing is
                // marked removed.
                if (!serverAppsList.isEmpty() && !appTempList.isEmpty()) {
                    serverAppsList.map { item ->
                        val isRemoved: Boolean = appTempList.any { it.packageName != null && it.packageName.equals(item, false) }
                        if (!isRemoved) {
                            removedAppsList.add(item)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            r.close()
            // The post lands on the main looper, so runOnUiThread runs refreshAppsAfterLoad at
            // once, before the executor is shut down.
            handler.post {
                activity.runOnUiThread {
                    activity.refreshAppsAfterLoad(appTempList, serverAppsList, addedAppsList, removedAppsList, disableAppsList, disableList)
                }
                try {
                    if (executor.isShutdown.not()) {
                        executor.shutdownNow()
                        handler.removeCallbacksAndMessages(null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /** Hides the loader, shows how many bloatware apps were disabled and stops the executor. */
        fun finishDisableBloatware(activity: MainActivity,
                                   service: ExecutorService,
                                   handler: Handler,
                                   dialogLoader: DialogLoader,
                                   count: Int) {
            // Called from a main-looper post, so this block runs immediately.
            activity.runOnUiThread{
                dialogLoader.hideDialog()
                DialogUtility.showAlertDialogMessage(activity.context, "Bloatware", activity.getString(R.string.alert_total_apps_disabled) + count)
                AppLogger.log("MainActivity : Total Disabled Bloatware apps Size : " + count)
                // Redraws so the newly set isChecked flags show in the current view.
                activity.setAppListFromAppType()
            }
            try {
                if (service.isShutdown.not()) {
                    service.shutdownNow()
                    handler.removeCallbacksAndMessages(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Orders by packageName, descending when app_sorting_order equals descending_order
         * ignoring case, and returns 0 whenever either label is null, so such pairs keep their
         * order in the stable sort.
         */
        fun compareByPackageName(activity: MainActivity, lhs: PackageModel, rhs: PackageModel): Int {
            return if (rhs.packageLabel != null && lhs.packageLabel != null) {
                if (!TextUtils.isEmpty(activity.sessionManager.getString("app_sorting_order")) &&
                        activity.sessionManager.getString("app_sorting_order").equals(activity.getString(R.string.descending_order), true)) {
                    rhs.packageName.compareTo(lhs.packageName)
                } else {
                    lhs.packageName.compareTo(rhs.packageName)
                }
            } else {
                0
            }
        }

        /**
         * String.compareTo is case-sensitive, so upper-case labels sort before lower-case ones.
         * Example: Zoom sorts before alpha ascending, since Z is code 90 and a is 97.
         */
        fun compareByLabel(activity: MainActivity, lhs: PackageModel, rhs: PackageModel): Int {
            return if (rhs.packageLabel != null && lhs.packageLabel != null) {
                if (!TextUtils.isEmpty(activity.sessionManager.getString("app_sorting_order")) &&
                        activity.sessionManager.getString("app_sorting_order").equals(activity.getString(R.string.descending_order), true)) {
                    rhs.packageLabel.compareTo(lhs.packageLabel)
                } else {
                    lhs.packageLabel.compareTo(rhs.packageLabel)
                }
            } else {
                0
            }
        }

        /**
         * Orders by installDate with its own compareTo, descending when app_sorting_order equals
         * descending_order ignoring case.
         */
        fun compareByInstallDate(activity: MainActivity, lhs: PackageModel, rhs: PackageModel): Int {
            return if (!TextUtils.isEmpty(activity.sessionManager.getString("app_sorting_order")) &&
                    activity.sessionManager.getString("app_sorting_order").equals(activity.getString(R.string.descending_order), true)) {
                rhs.installDate.compareTo(lhs.installDate)
            } else {
                lhs.installDate.compareTo(rhs.installDate)
            }
        }

        /**
         * Worker task for disabling social apps. For each stored row whose category, or
         * PackageHelper.getAppCategoryType when the stored one is empty, equals Social &
         * Communication ignoring case, it disables the package; when disablePackage returns 1 it
         * marks the row checked and counts it. It then posts finishDisableAllSocialApps.
         */
        fun disableRecommendedBloatware2(activity: MainActivity,
                                                 handler: Handler,
                                                 service: ExecutorService,
                                                 dialogLoader: DialogLoader) {
            io.realm.Realm.init(activity.context)
            // Get all stored packages from the database
            val disableList = io.realm.Realm.getDefaultInstance().where(PackageModel::class.java).findAll()
            disableList.load()
            Log.e("MainActivity", "Total Size: ${disableList.size}")
            AppLogger.log("MainActivity : Disable Recommended Bloatware Packages Size : ${disableList.size}")
            var count = 0
            for (item in disableList) {
                // Need to check with Category String.
                var category = item.category
                if (category == null || TextUtils.isEmpty(category)) {
                    category = PackageHelper.getAppCategoryType(activity.context, item.packageName)
                }
                if (category != null && !TextUtils.isEmpty(category) && category.equals("Social & Communication", true)) {
                    Log.e("MainActivity", "Disable all social media apps : " + item.packageName)
                    // A return value of 1 is counted as success; any other result leaves the row
                    // unchanged and uncounted.
                    if (Device.getInstance().disablePackage(item.packageName, activity.context) == 1) {
                        val realm = io.realm.Realm.getDefaultInstance()
                        val disable = realm.where(PackageModel::class.java).equalTo("packageName", item.packageName).findFirst()
                        if (disable != null) {
                            realm.beginTransaction()
                            disable.isChecked = true
                            realm.commitTransaction()
                        }
                        realm.close()
                        Log.e("MainActivity", "run: Before Count  : $count")
                        ++count
                        Log.e("MainActivity", "run: After Count  : $count")
                    }
                } else {
                    Log.e("MainActivity", "run: disableAllBloatware : App is not a System App. :  " + item.category)
                }
            }
            handler.post {
                activity.finishDisableAllSocialApps(handler, service, dialogLoader, count)
            }
        }

        fun updateCheckedState2(pd: PackageModel, info: ApplicationInfo, activity: MainActivity) {
            // A package counts as checked when the device layer does not report it enabled.
            pd.isChecked = !Device.getInstance().isPackageEnabled(info.packageName, activity.context)
        }

        /**
         * Worker task for fetchAndLoadAllApplications. It records the stored row count in size,
         * scans installed applications into appTempList, merges stored disabled rows back through
         * addExportedApps, lists server names no longer present as removed, and posts
         * shutdownLoader.
         */
        fun loadInstalledApps(
            activity: MainActivity,
            serverAppsList: ArrayList<String>,
            size: Ref.IntRef,
            appTempList: ArrayList<PackageModel>,
            addedAppsList: ArrayList<PackageModel>,
            handler: Handler,
            removedAppsList: ArrayList<String>,
            executor: ExecutorService
        ) {
            if (!TextUtils.isEmpty(activity.sessionManager.getString("applications"))) {
                serverAppsList.addAll(Gson().fromJson<ArrayList<String>>(activity.sessionManager.getString("applications"), object : TypeToken<ArrayList<String>>() {}.type))
            }
            // Open a Realm instance
            val realm = Realm.getDefaultInstance()
            val exportedAppsList = realm.where(PackageModel::class.java).equalTo("isFavourite", true).findAll()
            val allExportedApps = realm.where(PackageModel::class.java).findAll()
            allExportedApps?.let {
                // size keeps the stored count from before the scan; onAppsLoaded rewrites the
                // store only when the scan size differs.
                size.element = it.size
            }

            try {
                // GET_UNINSTALLED_PACKAGES is the older name of the MATCH_UNINSTALLED_PACKAGES
                // flag.
                val flags = PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_UNINSTALLED_PACKAGES
                val allApplications = activity.packageManager.getInstalledApplications(flags)
                Log.e(activity.logTag, "doInBackground: All Applications List : ${allApplications.size}")
                // This package list is read only for its size in the log.
                val packageList = activity.packageManager.getInstalledPackages(0)
                Log.e(activity.logTag, "doInBackground: Package List : ${packageList.size}")
                if (allApplications.isNotEmpty()) {
                    for (packageInfo in allApplications) {
                        if (packageInfo.packageName != null && !TextUtils.isEmpty(packageInfo.packageName) && !packageInfo.packageName.equals(activity.context.packageName, false)) {
                            Log.e(activity.logTag, "doInBackground: Package Name : ${packageInfo.packageName}")
                            try {
                                // Get Application Type
                                val appsType = PackageHelper.getAppSource(activity.packageManager, packageInfo.packageName)
                                Log.e("MainActivity", "loadAllApplications: Package Name : ${packageInfo.packageName} : App Type : $appsType")
                                // appType 1 packages are skipped when hide_system_package is set.
                                if (appsType == 1 && activity.sessionManager.getBoolean("hide_system_package")) continue

                                val packageModel = PackageModel()
                                packageModel.packageName = packageInfo.packageName

                                var packageManager1: PackageManager? = null
                                try {
                                    packageManager1 = activity.packageManager
                                } catch (e: Exception) {
                                }
                                if (packageManager1 != null) {
                                    try {
                                        val appInfo = packageManager1.getApplicationInfo(packageInfo.packageName, 0)
                                        packageModel.packageLabel = appInfo.loadLabel(activity.packageManager).toString()
                                        if (Utils.isOreo()) {
                                            val categoryId = appInfo.category
                                            val categoryTitle = ApplicationInfo.getCategoryTitle(activity, categoryId)
                                            if (categoryTitle != null) {
                                                Log.e("MainActivity", "fetchAndLoadAllApplications: Category Title : $categoryTitle : $categoryId")
                                                packageModel.category = categoryTitle.toString()
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                }

                                try {
                                    val icon = activity.packageManager.getApplicationIcon(packageInfo.packageName)
                                    packageModel.packageIcon = IconConverter.fromDrawable(icon)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                packageModel.installDate = PackageHelper.getAppInstallDate(activity.context, packageInfo.packageName)
                                packageModel.appType = appsType
                                packageModel.versionName = PackageHelper.getVersionName(activity.packageManager, packageInfo.packageName)
                                packageModel.versionCode = PackageHelper.getVersionCode(activity.packageManager, packageInfo.packageName)

                                // Check if bloatware and set category
                                if (Bloatware.INSTANCE.isBloatware(packageInfo.packageName) && appsType != 2) {
                                    packageModel.appCategory = 100
                                    packageModel.bloatWareType = Bloatware.INSTANCE.bloatWareType(packageInfo.packageName)
                                } else {
                                    packageModel.appCategory = 0
                                }

                                val isFav = exportedAppsList != null && exportedAppsList.size > 0 && exportedAppsList.any { it.packageName != null && it.packageName.equals(packageInfo.packageName, false) }
                                packageModel.isFavourite = isFav

                                activity.runOnUiThread {
                                    updateCheckedState2(packageModel, packageInfo, activity)
                                }

                                // Add to lists
                                appTempList.add(packageModel)
                                // Here an empty server list adds nothing to addedAppsList, and the
                                // name is trimmed before the lookup.
                                if (!TextUtils.isEmpty(packageInfo.packageName) && !serverAppsList.isEmpty() && !serverAppsList.contains(packageInfo.packageName.trim())) {
                                    addedAppsList.add(packageModel)
                                }
                                continue
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }
                }

                // executeTransaction commits when the block returns; copyFromRealm inside
                // addExportedApps yields unmanaged rows that can sit in appTempList.
                realm.executeTransaction { transactionRealm ->
                    addExportedApps(allExportedApps, activity, appTempList, serverAppsList, addedAppsList, transactionRealm)
                }

                // Removal check as in loadAllApplications: server names without a scanned package
                // go to removedAppsList.
                if (serverAppsList.isNotEmpty()) {
                    if (appTempList.isNotEmpty()) {
                        serverAppsList.map { serverApp ->
                            if (!appTempList.any { it.packageName != null && it.packageName.equals(serverApp, false) }) {
                                removedAppsList.add(serverApp)
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            realm.close()

            handler.post {
                shutdownLoader(activity, executor, handler, size, appTempList)
            }
        }

        /**
         * Merge step for loadInstalledApps; unlike runLoadAppsTransaction it leaves the disabled
         * lists alone.
         */
        private fun addExportedApps(
            exportedApps: RealmResults<PackageModel>?, activity: MainActivity, appTempList: ArrayList<PackageModel>,
            serverAppsList: ArrayList<String>, addedAppsList: ArrayList<PackageModel>, realm: Realm
        ) {
            if (exportedApps != null && !exportedApps.isEmpty()) {
                for (packageModel in realm.copyFromRealm(exportedApps)) {
                    if (packageModel.packageName != null) {
                        // Stored apps reported enabled are skipped. Others are added only when the
                        // scan produced apps and none of them has the same name.
                        if (!Device.getInstance().isPackageEnabled(packageModel.packageName, activity.context)) {
                            if (!appTempList.isEmpty() && !appTempList.any { it.packageName != null && it.packageName.equals(packageModel.packageName, false) }) {
                                appTempList.add(packageModel)
                                if (!TextUtils.isEmpty(packageModel.packageName) && !serverAppsList.contains(packageModel.packageName)) {
                                    addedAppsList.add(packageModel)
                                }
                            }
                            Log.e("TAG", "doInBackground: Exported App : ${packageModel.packageName}")
                        }
                    }
                }
            }
            Log.e("MainActivity", "loadAllApplications: Transaction executed.")
        }

        /**
         * Main-thread finish of loadInstalledApps: runs onAppsLoaded at once through
         * runOnUiThread, then stops the executor and clears the handler.
         */
        fun shutdownLoader(
            activity: MainActivity,
            executor: ExecutorService,
            handler: Handler,
            size: Ref.IntRef,
            appTempList: ArrayList<PackageModel>
        ) {
            activity.runOnUiThread { onAppsLoaded(size, appTempList, activity) }
            // Clean up executor
            try {
                if (!executor.isShutdown) {
                    executor.shutdownNow()
                    handler.removeCallbacksAndMessages(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Rewrites the store from appTempList only when the stored count differs from the scan
         * count. Example: 120 stored and 121 scanned rewrites; 120 and 120 keeps the old rows even
         * if names differ. The ready flag and the fetch overlay are updated in both cases.
         */
        fun onAppsLoaded(size: Ref.IntRef, appTempList: ArrayList<PackageModel>, activity: MainActivity) {
            val realm = Realm.getDefaultInstance()
            val isReloadApps = size.element != appTempList.size
            Log.e("MainActivity", "fetchAndLoadAllApplications: Is Reload Apps : $isReloadApps")
            if (isReloadApps) {
                // Clear all previous apps from realm
                activity.appsList.clear()
                activity.appsListAdapter?.notifyDataSetChanged()
                val packageModels = realm.where(PackageModel::class.java).findAll()
                with(realm) {
                    beginTransaction()
                    packageModels.deleteAllFromRealm()
                    commitTransaction()
                }
                // When is_logged_in is false the store is left empty after the delete.
                if (activity.sessionManager.getBoolean("is_logged_in")) {
                    // Update Apps List
                    with(realm) {
                        beginTransaction()
                        insert(appTempList)
                        commitTransaction()
                        close()
                    }
                }
                if (!activity.isFinishing && !activity.isDestroyed) activity.setAppListFromAppType()
            }
            Log.e(activity.logTag, "onPostExecute: Is FIRST INSTALLED ${activity.sessionManager.getInt("is_first_install")}")
            Log.e(activity.logTag, "onPostExecute: Is DATABASE INITIALIZE ${activity.sessionManager.getBoolean("database_initialised_v1")}")
            activity.sessionManager.setBoolean("database_initialised_v1", true)
            activity.findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
        }


        /**
         * Runs the key query inside a write transaction on the calling thread's instance, then
         * shows the result; it is reached from a main-looper post, so both steps run on the main
         * thread.
         */
        fun loadAppsByKey(activity: MainActivity, key: String) {
            val realm = Realm.getDefaultInstance()

            try {
                realm.executeTransaction { transactionRealm ->
                    queryAppsByKey(activity, realm, key, transactionRealm)
                }
            } finally {
                realm.close() // Ensure the Realm is closed after operations

                // Move UI updates to the main thread
                activity.runOnUiThread {
                    showAppsList(activity, key)
                }
            }
        }

        /**
         * executeTransaction passes the same instance, so realm and transactionRealm are one
         * object. key names a boolean field, and only rows where it is true are kept.
         */
        fun queryAppsByKey(
            activity: MainActivity,
            realm: Realm,
            key: String,
            transactionRealm: Realm
        ) {
            activity.currentResults = realm.where(PackageModel::class.java).equalTo(key, true).findAll()
            activity.currentResults?.load()
            // Replaces whatever appsList already holds with the query result.
            activity.appsList.clear()
            activity.currentResults?.let { activity.appsList.addAll(it) }
        }

        // Shows the loaded apps or the empty state
        fun showAppsList(activity: MainActivity, key: String) {
            // A new adapter over appsList is made each time here, replacing any earlier one.
            if (activity.appsList.isNotEmpty()) {
                activity.appsListAdapter = AppListAdapter(activity.context, activity.appsList)
                activity.findViewById<LinearLayout>(R.id.ll_no_apps).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rv_apps_list).adapter = activity.appsListAdapter
                Log.e("MainActivity", "showAppsList: Package List Size : ${activity.appsList.size}")
            } else {
                activity.appsListAdapter?.notifyDataSetChanged()
                // isChecked selects tv_no_bloatware_app_ as the empty text; any other key selects
                // tv_no_favourite_apps.
                val message = if (key.equals("isChecked", true)) {
                    activity.getString(R.string.tv_no_bloatware_app_)
                } else {
                    activity.getString(R.string.tv_no_favourite_apps)
                }
                activity.findViewById<TextView>(R.id.tv_no_apps).text = message
                activity.findViewById<LinearLayout>(R.id.ll_no_apps).visibility = View.VISIBLE
                Log.e("MainActivity", "showAppsList: Package List NULL")
            }
            activity.findViewById<ProgressBar>(R.id.pb_load_apps).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
        }

        /**
         * Highlights the all-apps tab: themeType 0 uses the green resources, 2 the purple, other
         * values the blue.
         */
        fun applyThemeIcons(activity: MainActivity) {
            when (activity.sessionManager.getInt("themeType")) {
                0 -> {
                    activity.findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity.context,
                            R.drawable.ic_all_apps_green
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        ContextCompat.getColor(
                            activity.context,
                            R.color.color_green_ice
                        )
                    )
                }
                2 -> {
                    activity.findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity.context,
                            R.drawable.ic_all_apps_purple
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        ContextCompat.getColor(
                            activity.context,
                            R.color.color_purple_ice
                        )
                    )
                }
                else -> {
                    activity.findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        ContextCompat.getDrawable(
                            activity.context,
                            R.drawable.ic_all_apps_blue
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        ContextCompat.getColor(
                            activity.context,
                            R.color.color_blue_ice
                        )
                    )
                }
            }
        }

        /**
         * Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
         */
        fun toggleVisibility(llOtherBloatware: LinearLayout, view: View?) {
            llOtherBloatware.visibility = if (llOtherBloatware.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        /**
         * Marks the load as a refresh, which is what lets onPostExecuteApps push the added and
         * removed lists, then rescans with the progress bar shown.
         */
        fun onRefreshClick(activity: MainActivity, view: View?) {
            activity.isRefreshing = true
            Log.e("MainActivity", "Refreshing data with server...")
            activity.findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.VISIBLE
            activity.loadApplications(true)
        }

                // Switches the apps list between linear and grid layout and rebinds the adapter
                @JvmStatic
                fun toggle_apps_layout(activity: MainActivity, view: View) {
                        // The preference records which layout is showing; it is flipped together
                        // with the layout manager and icon.
                        if (activity.sessionManager.getBoolean("is_app_layout_grid_type")) {
                                activity.rv_apps_list.layoutManager = activity.linearLayoutManager
                                activity.sessionManager.setBoolean("is_app_layout_grid_type", false)
                                activity.iv_app_layout.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_app_layout))
                        } else {
                                activity.rv_apps_list.layoutManager = activity.gridLayoutManager
                                activity.sessionManager.setBoolean("is_app_layout_grid_type", true)
                                activity.iv_app_layout.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_app_layout_qwe))
                        }
                        // A new adapter over the same appsList is attached after the manager swap.
                        activity.appsListAdapter = AppListAdapter(activity.context, activity.appsList)
                        activity.rv_apps_list.adapter = activity.appsListAdapter

                        if (activity.appsList.isNotEmpty()) {
                                activity.ll_no_apps.visibility = View.GONE
                        } else {
                                // Unlike setDataInRecyclerView, this empty state uses
                                // no_rrelevant_apps and starts no fallback load.
                                activity.tv_no_apps.text = activity.getString(R.string.no_rrelevant_apps)
                                activity.ll_no_apps.visibility = View.VISIBLE
                        }
                }

                /**
                 * Done action of the bloatware dialog; the dialog is dismissed in both cases, with
                 * a toast when no type is picked.
                 */
                @JvmStatic
                fun tv_bat_filter(bloatwareAppsDialog: AppCompatDialog, activity: MainActivity, view: View) {
                        bloatwareAppsDialog.dismiss()
                        if (activity.pendingPackageNames.isEmpty()) {
                                Utils.showToast(activity.context, activity.getString(R.string.please_select_filter_to_apply))
                        } else {
                                activity.filterByBloatwareType()
                        }
                }

                /**
                 * After confirmation, clears the session through clearData and starts
                 * LoginActivity on a new task with the back stack cleared, then finishes this
                 * screen.
                 */
                @JvmStatic
                fun onLogoutClick(activity: MainActivity, view: View) {
                        Utils.showAlertDialogCallback(activity.context, "Are you sure you want to logout from app?") { dialog, _ ->
                                dialog.dismiss()
                                activity.sessionManager.clearData()
                                val intent = Intent(activity.context, LoginActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                activity.startActivity(intent)
                                activity.finish()
                        }
                }

                // Toggles all bloatware categories at once and updates the toggle icons for the current theme
                @JvmStatic
                fun toggle_all_bloatware(isAllBloatware: Ref.BooleanRef, activity: MainActivity, iv_toggle_all_bl: ImageView, ll_other_bloatwares: LinearLayout, iv_toggle_recommended_bl: ImageView, iv_toggle_unsafe_bl: ImageView, iv_toggle_advanced_bl: ImageView, iv_toggle_expert_bl: ImageView, iv_toggle_safe_bl: ImageView, view: View) {
                        // isAllBloatware holds the state before this tap: true means all were on,
                        // so the icon turns off; the flip comes below.
                        if (isAllBloatware.element) {
                                when (activity.sessionManager.getInt("themeType")) {
                                        0 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_toggle_off_blue))
                                        2 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_toggle_off_green))
                                        else -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_toggle_off))
                                }
                        } else {
                                // Turning all on also expands the other categories.
                                ll_other_bloatwares.visibility = View.VISIBLE
                                when (activity.sessionManager.getInt("themeType")) {
                                        0 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_toggle_on_blue))
                                        2 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_toggle_on_green))
                                        else -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_toggle_on))
                                }
                        }
                        isAllBloatware.element = !isAllBloatware.element
                        // The selection is replaced, not merged: all five types when turning on,
                        // none when off. Example: Safe picked alone, then select-all tapped twice,
                        // leaves nothing selected.
                        activity.pendingPackageNames.clear()
                        if (isAllBloatware.element) {
                                activity.pendingPackageNames.add("Recommended")
                                activity.pendingPackageNames.add("Advanced")
                                activity.pendingPackageNames.add("Unsafe")
                                activity.pendingPackageNames.add("Expert")
                                activity.pendingPackageNames.add("Safe")
                                when (activity.sessionManager.getInt("themeType")) {
                                        0 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, R.drawable.ic_toggle_on_blue)
                                        2 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, R.drawable.ic_toggle_on_green)
                                        else -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, R.drawable.ic_toggle_on)
                                }
                        } else {
                                when (activity.sessionManager.getInt("themeType")) {
                                        0 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, R.drawable.ic_toggle_off_blue)
                                        2 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, R.drawable.ic_toggle_off_green)
                                        else -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, R.drawable.ic_toggle_off)
                                }
                        }
                }

                /**
                 * Installed tab: sets the existing-packages title, styles the tab, and shows the
                 * appType 2 and 3 rows through loadBloatwareApps, whose applyThemeIcons then
                 * restyles the same tab with its own resources.
                 */
                @JvmStatic
                fun onInstalledTabClick(activity: MainActivity, view: View) {
                        activity.currentTitle = activity.getString(R.string.nav_item_existing_packages)
                        activity.updateBottomIconTints()
                        when (activity.sessionManager.getInt("themeType")) {
                                0 -> {
                                        activity.iv_all_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_installed_selected_blue))
                                        activity.tv_bottom_installed.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimaryBlue))
                                }
                                2 -> {
                                        activity.iv_all_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_installed_selected_green))
                                        activity.tv_bottom_installed.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimaryGreen))
                                }
                                else -> {
                                        activity.iv_all_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_installed_selected))
                                        activity.tv_bottom_installed.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimary))
                                }
                        }
                        activity.loadBloatwareApps()
                }

                /**
                 * Disabled tab: title from R.string.disabled, then the rows with isChecked true
                 * through filterDisableFavouriteAppsList.
                 */
                @JvmStatic
                fun onDisabledTabClick(activity: MainActivity, view: View) {
                        activity.currentTitle = activity.getString(R.string.disabled)
                        activity.tv_toolbar_title.text = activity.currentTitle
                        activity.updateBottomIconTints()

                        when (activity.sessionManager.getInt("themeType")) {
                                0 -> {
                                        activity.iv_disabled_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_disabled_selected_blue))
                                        activity.tv_bottom_disabled.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimaryBlue))
                                }
                                2 -> {
                                        activity.iv_disabled_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_disabled_selected_green))
                                        activity.tv_bottom_disabled.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimaryGreen))
                                }
                                else -> {
                                        activity.iv_disabled_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_disabled_selected))
                                        activity.tv_bottom_disabled.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimary))
                                }
                        }
                        activity.filterDisableFavouriteAppsList("isChecked")
                }

                /**
                 * Favourites tab: title from R.string.favourite, then the rows with isFavourite
                 * true.
                 */
                @JvmStatic
                fun onFavouritesTabClick(activity: MainActivity, view: View) {
                        activity.currentTitle = activity.getString(R.string.favourite)
                        activity.tv_toolbar_title.text = activity.currentTitle
                        activity.updateBottomIconTints()

                        when (activity.sessionManager.getInt("themeType")) {
                                0 -> {
                                        activity.iv_favourites_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_favourites_selected_blue))
                                        activity.tv_bottom_favourites.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimaryBlue))
                                }
                                2 -> {
                                        activity.iv_favourites_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_favourites_selected_green))
                                        activity.tv_bottom_favourites.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimaryGreen))
                                }
                                else -> {
                                        activity.iv_favourites_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_tab_favourites_selected))
                                        activity.tv_bottom_favourites.setTextColor(ContextCompat.getColor(activity.context, R.color.colorPrimary))
                                }
                        }

                        activity.filterDisableFavouriteAppsList("isFavourite")
                }

                /**
                 * Resets tab styling before opening AllSettingsActivity; currentTitle is not
                 * changed.
                 */
                @JvmStatic
                fun onSettingsTabClick(activity: MainActivity, view: View) {
                        activity.updateBottomIconTints()
                        activity.startActivity(Intent(activity.context, AllSettingsActivity::class.java))
                }

                // Continues only when the device is activated; otherwise leads the user to the matching activation flow
                @JvmStatic
                fun onLoadAppsClick(activity: MainActivity, importExportAppsDialog: AppCompatDialog, view: View) {
                        // The action goes ahead when either activation check passes. Example: a
                        // device where this app is owner but not license-activated goes straight
                        // to the confirmation dialog.
                        if (!Utils.isDeviceSamsungAndActivated(activity.context) && !Device.getInstance().isOwnerApp()) {
                                // Neither check passed here; the vendor test and
                                // use_owner_app_method choose between the owner-app steps and
                                // startActivation.
                                if (Utils.isDeviceSamsung()) {
                                        if (activity.sessionManager.getBoolean("use_owner_app_method")) {
                                                if (!Device.getInstance().isOwnerApp()) {
                                                        importExportAppsDialog.dismiss()
                                                        activity.ownerAppStepsDialog.showDialog()
                                                        return
                                                }
                                        } else if (!Utils.isDeviceSamsungAndActivated(activity.context)) {
                                                importExportAppsDialog.dismiss()
                                                activity.startActivation()
                                                return
                                        }
                                } else if (!Device.getInstance().isOwnerApp()) {
                                        importExportAppsDialog.dismiss()
                                        activity.ownerAppStepsDialog.showDialog()
                                        return
                                }
                        } else {
                                // disable_toast is set before the confirmation, so it stays set
                                // even when the user picks No.
                                activity.sessionManager.setBoolean("disable_toast", true)
                                DialogUtility.showYesNoDialog(activity.context, activity.getString(R.string.load_bloatware_title), activity.getString(R.string.load_bloatware_message),
                                        { dialog, _ ->
                                                dialog.dismiss()
                                                activity.loadAppsWithDialog()
                                        },
                                        { dialog, which -> activity.onDialogDismissClick(dialog, which) })
                        }
                }

                /**
                 * On API 33 and up (Utils.isTiramisu) with READ_MEDIA_IMAGES granted the checks
                 * are skipped. Otherwise read, then write storage permission are tested, and a
                 * missing one triggers a request with code 1111 and stops this tap.
                 */
                @JvmStatic
                fun onExportAppsClick(activity: MainActivity, importExportAppsDialog: AppCompatDialog, view: View) {
                        val permissions = if (Utils.isTiramisu()) arrayOf("android.permission.READ_MEDIA_IMAGES")
                        else arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        if (!(Utils.isTiramisu() && ContextCompat.checkSelfPermission(activity.context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED)) {
                                if (ContextCompat.checkSelfPermission(activity.context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(activity, permissions, 1111)
                                        return
                                }
                                if (ContextCompat.checkSelfPermission(activity.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(activity, permissions, 1111)
                                        return
                                }
                        }
                        importExportAppsDialog.dismiss()
                        val intent = Intent(activity.context, ImportExportFilesActivity::class.java)
                        // The export path adds a type extra of export; the import paths start the
                        // same activity without it.
                        intent.putExtra("type", "export")
                        activity.startActivity(intent)
                }

                /**
                 * Same permission gate as onExportAppsClick, then ImportExportFilesActivity
                 * without a type extra.
                 */
                @JvmStatic
                fun onImportAppsClick(activity: MainActivity, importExportAppsDialog: AppCompatDialog, view: View) {
                        val permissions = if (Utils.isTiramisu()) arrayOf("android.permission.READ_MEDIA_IMAGES")
                        else arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        if (!(Utils.isTiramisu() && ContextCompat.checkSelfPermission(activity.context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED)) {
                                if (ContextCompat.checkSelfPermission(activity.context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(activity, permissions, 1111)
                                        return
                                }
                                if (ContextCompat.checkSelfPermission(activity.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(activity, permissions, 1111)
                                        return
                                }
                        }
                        importExportAppsDialog.dismiss()
                        activity.startActivity(Intent(activity.context, ImportExportFilesActivity::class.java))
                }


        /**
         * Same gate and target as onImportAppsClick, written with the Manifest permission
         * constants.
         */
        @JvmStatic
        fun importExportFilesClicked(
            activity: MainActivity,
            importExportAppsDialog: AppCompatDialog,
            view: View
        ) {
            val EXTERNAL_PERMS: Array<String>

            if (Utils.isTiramisu()) {
                EXTERNAL_PERMS = arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            } else {
                EXTERNAL_PERMS = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

            val isHavePermission =
                Utils.isTiramisu() && ContextCompat.checkSelfPermission(
                    activity.context,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED

            if (!isHavePermission) {
                if (ContextCompat.checkSelfPermission(
                        activity.context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(activity, EXTERNAL_PERMS, 1111)
                    return
                }

                if (ContextCompat.checkSelfPermission(
                        activity.context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(activity, EXTERNAL_PERMS, 1111)
                    return
                }
            }

            importExportAppsDialog.dismiss()
            activity.startActivity(Intent(activity.context, ImportExportFilesActivity::class.java))
        }

        /**
         * Enable-all action. It runs resetAppDatabase when the activation route that applies to
         * the device is complete, otherwise shows the owner-app steps or starts activation.
         */
        @JvmStatic
        fun enableOwnerClicked(
            importExportAppsDialog: AppCompatDialog,
            activity: MainActivity,
            view: View
        ) {
            importExportAppsDialog.dismiss()
            if (Utils.isDeviceSamsung()) {
                if (activity.sessionManager.getBoolean("use_owner_app_method")) {
                    if (Device.getInstance().isOwnerApp()) {
                        activity.sessionManager.setBoolean("disable_toast", true)
                        activity.resetAppDatabase(activity)
                    } else {
                        activity.ownerAppStepsDialog.showDialog()
                    }
                } else {
                    if (Utils.isDeviceSamsungAndActivated(activity.context)) {
                        activity.sessionManager.setBoolean("disable_toast", true)
                        activity.resetAppDatabase(activity)
                    } else {
                        activity.startActivation()
                    }
                }
            } else {
                if (!Device.getInstance().isOwnerApp()) {
                    activity.ownerAppStepsDialog.showDialog()
                } else {
                    // Unlike the Samsung branches, this path does not set disable_toast before
                    // resetAppDatabase.
                    activity.resetAppDatabase(activity)
                }
            }
        }

        /**
         * Worker task for loadApplications. It walks getInstalledPackages(0), skipping this app
         * and, with hide_system_package, appType 1; builds a PackageModel per package; collects
         * disabled ones; merges stored disabled rows in runLoadAppsTransaction; lists server names
         * no longer present as removed; and posts onAppsLoadComplete.
         */
        @JvmStatic
        fun loadApplicationsInBackground(
            activity: MainActivity,
            serverAppsList: ArrayList<String>,
            appTempList: ArrayList<PackageModel>,
            addedAppsList: ArrayList<PackageModel>,
            handler: Handler,
            removedLisList: ArrayList<String>,
            execute: ExecutorService
        ) {
            if (!TextUtils.isEmpty(activity.sessionManager.getString("applications"))) {
                // The preference holds a JSON array of package names.
                val listType: Type = object : TypeToken<ArrayList<String?>?>() {}.type
                val gson = Gson()
                val dataList: ArrayList<String> = gson.fromJson(
                    activity.sessionManager.getString("applications"),
                    listType
                )
                //Add App List from Server Sync
                serverAppsList.addAll(dataList)
            }

            val realm = io.realm.Realm.getDefaultInstance()
            val favouriteApps =
                realm.where(PackageModel::class.java).equalTo("isFavourite", true).findAll()
            val selectedPackageList = ArrayList<PackageModel>()
            val selectedPackageNameList = ArrayList<String>()

            val existingAppList =
                realm.where(PackageModel::class.java).findAll()

            try {
                val packageManager = activity.packageManager

                // This list is read only for its size in the log; the loop below walks the package
                // list instead.
                val privateMapList = packageManager.getInstalledApplications(
                    PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.MATCH_UNINSTALLED_PACKAGES
                )


                Log.e(
                    activity.logTag,
                    "doInBackground: All Applications List : " + privateMapList.size
                )

                val packageList =
                    activity.packageManager.getInstalledPackages(0)

                Log.e(activity.logTag, "doInBackground: Package List : " + packageList.size)

                if (packageList.isNotEmpty()) {
                    for (pk in packageList) {
                        if (pk.packageName != null && !TextUtils.isEmpty(pk.packageName)) {

                            if (!pk.packageName.equals(
                                    activity.context.packageName,
                                    ignoreCase = false
                                )
                            ) {
                                Log.e(activity.logTag, "doInBackground: Package Name : " + pk.packageName)
                                try {
                                    val appType: Int = PackageHelper.getAppSource(
                                        activity.packageManager,
                                        pk.packageName
                                    );

                                    Log.e(
                                        "MainActivity",
                                        "loadAllApplications: Package Name : " + pk.packageName + " : App Type : " + appType
                                    )


                                    if (appType == 1) {
                                        if (activity.sessionManager.getBoolean("hide_system_package"))
                                            continue
                                    }

                                    val packageModel =
                                        PackageModel()
                                    packageModel.packageName = pk.packageName

                                    try {
                                        val privateMap: ApplicationInfo =
                                            activity.packageManager.getApplicationInfo(
                                                pk.packageName,
                                                0
                                            );
                                        packageModel.packageLabel =
                                            privateMap.loadLabel(activity.packageManager)
                                                .toString()
                                        if (Utils.isOreo()) {
                                            val privateCat: Int = privateMap.category
                                            val categoryTitle = ApplicationInfo.getCategoryTitle(
                                                activity,
                                                privateCat
                                            )
                                            if (categoryTitle != null) {
                                                Log.e(
                                                    "MainActivity",
                                                    "loadAllApplications: Category Title : " + categoryTitle + " : " + privateCat
                                                )
                                                packageModel.category = categoryTitle.toString()
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    try {
                                        val icon: Drawable =
                                            activity.packageManager.getApplicationIcon(pk.packageName)
                                        packageModel.packageIcon = IconConverter.fromDrawable(icon)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    packageModel.installDate =
                                        PackageHelper.getAppInstallDate(activity.context, pk.packageName)
                                    packageModel.appType = appType;
                                    packageModel.versionName = PackageHelper.getVersionName(
                                        activity.packageManager,
                                        pk.packageName
                                    )
                                    packageModel.versionCode =
                                        PackageHelper.getVersionCode(
                                            activity.packageManager,
                                            pk.packageName
                                        )

                                    if (Bloatware.INSTANCE.isBloatware(pk.packageName) && appType != 2) {
                                        packageModel.appCategory = 100
                                        packageModel.bloatWareType =
                                            Bloatware.INSTANCE.bloatWareType(pk.packageName)
                                    } else {
                                        packageModel.appCategory = 0
                                    }

                                    var isFavourite = false;
                                    if (favouriteApps != null && favouriteApps.size > 0) {
                                        for (model in favouriteApps) {
                                            if (model.packageName != null && model.packageName.equals(
                                                    pk.packageName,
                                                    ignoreCase = false
                                                )
                                            ) {
                                                isFavourite = true;
                                                break;
                                            }
                                        }
                                    }

                                    packageModel.isFavourite = isFavourite

                                    // updateCheckedState runs on this thread, before isChecked is
                                    // read below.
                                    updateCheckedState(packageModel, pk, activity)

                                    appTempList.add(packageModel)

                                    // Disabled packages are kept twice: the models for the disable
                                    // checks and the unique names for the disable_applications
                                    // preference.
                                    if (packageModel.isChecked) {
                                        selectedPackageList.add(packageModel)
                                        if (!selectedPackageNameList.contains(packageModel.packageName)) {
                                            selectedPackageNameList.add(packageModel.packageName)
                                        }
                                    }

                                    // With an empty server list every package that reaches this
                                    // point is added.
                                    if (!TextUtils.isEmpty(pk.packageName) &&
                                        !serverAppsList.contains(pk.packageName)
                                    ) {
                                        // Installed app not yet in the server list
                                        addedAppsList.add(packageModel)
                                    }
                                }catch (e : Exception){
                                    e.printStackTrace()
                                }

                            }

                        }
                    }
                }


                // executeTransaction passes its own instance as it, which runLoadAppsTransaction
                // receives for copyFromRealm.
                realm.executeTransaction {
                    runLoadAppsTransaction(
                        existingAppList,
                        activity,
                        appTempList,
                        selectedPackageList,
                        addedAppsList,
                        selectedPackageNameList,
                        serverAppsList,
                        it
                    )
                }
                // Nested-loop removal check: a server name with no matching scanned package goes
                // to removedLisList. Example: server a, b and scan b, d give removal a, while d is
                // already in addedAppsList.
                if (serverAppsList != null && serverAppsList.isNotEmpty()) {

                    if (appTempList!= null && appTempList.isNotEmpty()) {
                        for (serverApp in serverAppsList) {
                            var isAdded = false;
                            for (appModel in appTempList) {
                                if (appModel.packageName != null && appModel.packageName.equals(
                                        serverApp,
                                        ignoreCase = false
                                    )
                                ) {
                                    //if true app is added
                                    isAdded = true;
                                    break;
                                }
                            }

                            if (!isAdded) {
                                removedLisList.add(serverApp)
                            }
                        }


                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            realm.close()

            // Posted to the main looper; onAppsLoadComplete then runs onPostExecuteApps through
            // runOnUiThread, which executes at once there.
            handler.post(Runnable {
                onAppsLoadComplete(
                    activity,
                    execute,
                    handler,
                    appTempList,
                    selectedPackageNameList,
                    serverAppsList,
                    addedAppsList,
                    removedLisList,
                    selectedPackageList
                )
            })
        }

        /**
         * Disable-social-apps action. Same activation gate as onLoadAppsClick; when activated it
         * asks for confirmation, and Yes runs loadAppsInBackground.
         */
        @JvmStatic
        fun showConfirmationClicked(
            activity: MainActivity,
            importExportAppsDialog: AppCompatDialog,
            view: View
        ) {
            if (!Utils.isDeviceSamsungAndActivated(activity.context) && !Device.getInstance().isOwnerApp()) {
                if (Utils.isDeviceSamsung()) {
                    if (activity.sessionManager.getBoolean("use_owner_app_method")) {
                        if (!Device.getInstance().isOwnerApp()) {
                            importExportAppsDialog.dismiss()
                            activity.ownerAppStepsDialog.showDialog()
                        }
                    } else {
                        if (!Utils.isDeviceSamsungAndActivated(activity.context)) {
                            importExportAppsDialog.dismiss()
                            activity.startActivation()
                        }
                    }
                } else if (!Device.getInstance().isOwnerApp()) {
                    importExportAppsDialog.dismiss()
                    activity.ownerAppStepsDialog.showDialog()
                }
            } else {
                activity.sessionManager.setBoolean("disable_toast", true)
                // The yes/no outcome is handled by dismissAndRefresh and onDialogCancelClick; disable_toast is
                // set before either can run.
                DialogUtility.showYesNoDialog(
                    activity.context,
                    activity.getString(R.string.disable_social_apps_title),
                    activity.getString(R.string.disable_social_apps_message),
                    { dialog, which -> dismissAndRefresh(activity, dialog, which) },
                    { dialog, which -> activity.onDialogCancelClick(dialog, which) }
                )
            }
        }
    }
}
