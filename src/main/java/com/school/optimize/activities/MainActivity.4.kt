package com.school.optimize.activities

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.school.optimize.R
import com.school.optimize.bloat.Bloatware
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import unnamed.AppListAdapter
import unnamed.DeviceOwnerHelper
import unnamed.IconConverter
import unnamed.cl0
import io.realm.RealmResults
import unnamed.se

class MainActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {

    private val logTag = MainActivity::class.java.simpleName
    private lateinit var context: Context
    private lateinit var sessionManager: SessionManager
    private var isRefreshing = false

    private var appsList: MutableList<PackageModel> = ArrayList()
    private var appsListAdapter: AppListAdapter? = null
    private var currentResults: RealmResults<PackageModel>? = null
    private var downloadApkLoader: DownloadApkLoader? = null

    companion object {
        fun updateCheckedState2(pd: PackageModel, info: ApplicationInfo, activity: MainActivity) {
            // A package counts as checked when the device owner helper does not report it hidden.
            pd.isChecked = !DeviceOwnerHelper.getInstance().isPackageHidden(info.packageName, activity.context)
        }

        fun loadInstalledApps(
            activity: MainActivity,
            serverAppsList: ArrayList<String>,
            size: Ref.IntRef,
            appTempList: cl0<PackageModel>,
            addedAppsList: ArrayList<PackageModel>,
            handler: Handler,
            removedAppsList: ArrayList<String>,
            executor: ExecutorService
        ) {
            // "applications" holds a JSON array of package-name strings. A missing or empty value
            // leaves serverAppsList unchanged.
            if (!TextUtils.isEmpty(activity.sessionManager.getString("applications"))) {
                serverAppsList.addAll(Gson().fromJson<ArrayList<String>>(activity.sessionManager.getString("applications"), object : TypeToken<ArrayList<String>>() {}.type))
            }
            // Open a Realm instance
            val realm = Realm.getDefaultInstance()
            val exportedAppsList = realm.where(PackageModel::class.java).equalTo("isFavourite", true).findAll()
            val allExportedApps = realm.where(PackageModel::class.java).findAll()
            allExportedApps?.let {
                // Records how many PackageModel rows were stored before this scan, so that
                // onAppsLoaded can decide whether to rebuild.
                size.element = it.size
            }

            try {
                val flags = PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_UNINSTALLED_PACKAGES
                val allApplications = activity.packageManager.getInstalledApplications(flags)
                Log.e(activity.logTag, "doInBackground: All Applications List : ${allApplications.size}")
                val packageList = activity.packageManager.getInstalledPackages(0)
                Log.e(activity.logTag, "doInBackground: Package List : ${packageList.size}")
                if (allApplications.isNotEmpty()) {
                    for (packageInfo in allApplications) {
                        // Skips blank names and this app's own package.
                        if (packageInfo.packageName != null && !TextUtils.isEmpty(packageInfo.packageName) && !packageInfo.packageName.equals(activity.context.packageName, false)) {
                            Log.e(activity.logTag, "doInBackground: Package Name : ${packageInfo.packageName}")
                            try {
                                // Get Application Type
                                val appsType = PackageHelper.getAppSource(activity.packageManager, packageInfo.packageName)
                                Log.e("MainActivity", "loadAllApplications: Package Name : ${packageInfo.packageName} : App Type : $appsType")
                                // Type 1 packages are dropped entirely when hide_system_package is
                                // set, so they appear in none of the lists.
                                if (appsType == 1 && activity.sessionManager.getBoolean("hide_system_package")) continue

                                val packageModel = PackageModel()
                                packageModel.packageName = packageInfo.packageName

                                var packageManager1: PackageManager? = null
                                try {
                                    packageManager1 = activity.packageManager
                                } catch (e: Exception) {
                                }
                                // If label or category lookup fails, those fields stay unset, but
                                // the package is still added.
                                if (packageManager1 != null) {
                                    try {
                                        val appInfo = packageManager1.getApplicationInfo(packageInfo.packageName, 0)
                                        packageModel.packageLabel = appInfo.loadLabel(activity.packageManager).toString()
                                        // ApplicationInfo.category and getCategoryTitle exist only
                                        // from API 26, so older devices leave category unset.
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

                                // A failed icon lookup leaves packageIcon unset, and the package
                                // is still kept.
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
                                if (Bloatware.isBloatware(packageInfo.packageName) && appsType != 2) {
                                    packageModel.appCategory = 100
                                    packageModel.bloatWareType = Bloatware.bloatWareType(packageInfo.packageName)
                                } else {
                                    packageModel.appCategory = 0
                                }

                                // Favourites are matched by exact, case-sensitive package name
                                // against stored rows flagged isFavourite.
                                val isFav = exportedAppsList != null && exportedAppsList.size > 0 && exportedAppsList.any { it.packageName != null && it.packageName.equals(packageInfo.packageName, false) }
                                packageModel.isFavourite = isFav

                                // isChecked is assigned on the UI thread, not in this loop.
                                activity.runOnUiThread {
                                    updateCheckedState2(packageModel, packageInfo, activity)
                                }

                                // Add to lists
                                appTempList.add(packageModel)
                                // An app counts as added only when a server list exists and lacks
                                // its trimmed name. With an empty server list, nothing is ever
                                // reported as added.
                                if (!TextUtils.isEmpty(packageInfo.packageName) && !serverAppsList.isEmpty() && !serverAppsList.contains(packageInfo.packageName.trim())) {
                                    addedAppsList.add(packageModel)
                                }
                                // Moves to the next package after success. An exception anywhere
                                // in this block only prints and skips that one package, so one bad
                                // package never aborts the scan.
                                continue
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }
                }

                realm.executeTransaction { transactionRealm ->
                    addExportedApps(allExportedApps, activity, appTempList, serverAppsList, addedAppsList, transactionRealm)
                }

                // Server names with no matching loaded package are reported as removed. This is
                // skipped when either list is empty.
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

            // The outer catch swallows scan failures, so the loader is always shut down and
            // onAppsLoaded is always reached, even after an error.
            handler.post {
                shutdownLoader(activity, executor, handler, size, appTempList)
            }
        }

        private fun addExportedApps(
            exportedApps: RealmResults<PackageModel>?, activity: MainActivity, appTempList: cl0<PackageModel>,
            serverAppsList: ArrayList<String>, addedAppsList: ArrayList<PackageModel>, realm: Realm
        ) {
            if (exportedApps != null && !exportedApps.isEmpty()) {
                for (packageModel in exportedApps) {
                    if (packageModel.packageName != null) {
                        // Stored apps reported hidden are skipped. Others are added only when the
                        // scan produced apps and none of them has the same name.
                        if (!DeviceOwnerHelper.getInstance().isPackageHidden(packageModel.packageName, activity.context)) {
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

        fun shutdownLoader(
            activity: MainActivity,
            executor: ExecutorService,
            handler: Handler,
            size: Ref.IntRef,
            appTempList: cl0<PackageModel>
        ) {
            // The UI callback is queued before shutdownNow. removeCallbacksAndMessages(null) then
            // drops every other pending post on this handler. Both steps run only if the executor
            // is not already shut down.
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

        fun onAppsLoaded(size: Ref.IntRef, appTempList: cl0<PackageModel>, activity: MainActivity) {
            val realm = Realm.getDefaultInstance()
            // Only the counts are compared: the stored row count taken before the scan against the
            // number of apps just loaded. For example, 120 stored and 121 loaded triggers a
            // rebuild, while 120 and 120 leaves stored data and the list untouched.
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
                // Stored rows have already been cleared at this point. They are written back from
                // appTempList only for a logged-in session.
                if (activity.sessionManager.getBoolean("is_logged_in")) {
                    // Update Apps List
                    with(realm) {
                        beginTransaction()
                        insert(appTempList)
                        commitTransaction()
                        close()
                    }
                }
                // Rebuilding the list touches views, which is skipped once the activity is
                // finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) activity.setAppListFromAppType()
            }
            Log.e(activity.logTag, "onPostExecute: Is FIRST INSTALLED ${activity.sessionManager.getInt("is_first_install")}")
            Log.e(activity.logTag, "onPostExecute: Is DATABASE INITIALIZE ${activity.sessionManager.getBoolean("database_initialised_v1")}")
            // Set after every load, whether or not a rebuild happened.
            activity.sessionManager.setBoolean("database_initialised_v1", true)
            activity.findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
        }


        fun loadAppsByKey(activity: MainActivity, key: String) {
            val realm = Realm.getDefaultInstance()

            try {
                realm.executeTransaction { transactionRealm ->
                    queryAppsByKey(activity, realm, key, transactionRealm)
                }
            } finally {
                // Runs even if the query throws, so the Realm is closed and the list or empty
                // state is still shown.
                realm.close() // Ensure the Realm is closed after operations

                // Move UI updates to the main thread
                activity.runOnUiThread {
                    showAppsList(activity, key)
                }
            }
        }

        fun queryAppsByKey(
            activity: MainActivity,
            realm: Realm,
            key: String,
            transactionRealm: Realm
        ) {
            activity.currentResults = realm.where(PackageModel::class.java).equalTo(key, true).findAll()
            activity.currentResults?.load()
            // Appends to whatever appsList already holds. It does not clear it.
            activity.currentResults?.let { activity.appsList.addAll(it) }
        }

        // Shows the loaded apps or the empty state
        fun showAppsList(activity: MainActivity, key: String) {
            if (activity.appsList.isNotEmpty()) {
                // A new adapter is created for every non-empty result. The empty branch only
                // notifies the existing adapter, if any.
                activity.appsListAdapter = AppListAdapter(activity.context, activity.appsList)
                activity.findViewById<LinearLayout>(R.id.ll_no_apps).visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.rv_apps_list).adapter = activity.appsListAdapter
                Log.e("MainActivity", "showAppsList: Package List Size : ${activity.appsList.size}")
            } else {
                activity.appsListAdapter?.notifyDataSetChanged()
                // The key "isChecked", in any case, selects the bloatware message. Every other key
                // selects the favourites message.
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

        fun applyThemeIcons(activity: MainActivity) {
            // themeType 0 selects green and 2 selects purple. Any other value, including 1 or an
            // unset default, falls back to blue.
            when (activity.sessionManager.getInt("themeType")) {
                0 -> {
                    activity.findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        se.e(
                            activity.context,
                            R.drawable.ic_all_apps_green
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        se.c(
                            activity.context,
                            R.color.color_green_ice
                        )
                    )
                }
                2 -> {
                    activity.findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        se.e(
                            activity.context,
                            R.drawable.ic_all_apps_purple
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        se.c(
                            activity.context,
                            R.color.color_purple_ice
                        )
                    )
                }
                else -> {
                    activity.findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        se.e(
                            activity.context,
                            R.drawable.ic_all_apps_blue
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        se.c(
                            activity.context,
                            R.color.color_blue_ice
                        )
                    )
                }
            }
        }

        fun toggleVisibility(llOtherBloatware: LinearLayout, view: View?) {
            // Anything other than VISIBLE, including INVISIBLE, switches to VISIBLE.
            llOtherBloatware.visibility = if (llOtherBloatware.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        fun onRefreshClick(activity: MainActivity, view: View?) {
            // The flag is set before loading starts, so the load already sees a refresh in
            // progress.
            activity.isRefreshing = true
            Log.e("MainActivity", "Refreshing data with server...")
            activity.findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.VISIBLE
            activity.loadApplications(true)
        }
    }
}
