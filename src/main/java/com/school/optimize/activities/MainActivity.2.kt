package com.school.optimize.activities

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.school.optimize.R
import com.school.optimize.bloat.Bloatware
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.DialogUtility
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import unnamed.AppLogger
import unnamed.DeviceOwnerHelper
import unnamed.DrawableUtils
import unnamed.PackageModelList

class MainActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {
    private val logTag = MainActivity::class.java.simpleName
    private lateinit var sessionManager: SessionManager
    private var downloadApkLoader: DownloadApkLoader? = null
    private lateinit var context: Context

    companion object {
        /**
         * Async Task to View All Installed Applications in
         * current Device
         */
        fun loadAllApplications(activity: MainActivity,
                                serverAppsList: ArrayList<String>,
                                appTempList: PackageModelList,
                                addedAppsList: ArrayList<PackageModel>,
                                handler: Handler,
                                removedAppsList: ArrayList<String>,
                                executor: ExecutorService) {
            // The server list is stored in the session under "applications" as a JSON array of
            // strings. When it is empty, serverAppsList stays as passed in.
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
                    // MATCH_UNINSTALLED_PACKAGES also lists packages that were removed while
                    // keeping their data, so such apps can appear in the list.
                    val installedApplications = activity.packageManager.getInstalledApplications(PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.MATCH_UNINSTALLED_PACKAGES)
                    Log.e(activity.logTag, "doInBackground: All Applications List : " + installedApplications.size)
                    installedApplications.let {
                        if (it.isNotEmpty()) {
                            for (applicationInfo in it) {
                                // The app's own package is left out. The comparison is exact and
                                // case-sensitive.
                                if (applicationInfo.packageName != null && !TextUtils.isEmpty(applicationInfo.packageName) && !applicationInfo.packageName.equals(activity.context.packageName, false)) {
                                    Log.e(activity.logTag, "doInBackground: Package Name : " + applicationInfo.packageName)

                                    try {
                                        val applicationModelCl = PackageModel()
                                        val appSourceType = PackageHelper.getAppSource(activity.packageManager, applicationInfo.packageName)
                                        Log.e("MainActivity", "loadAllApplications: Package Name : " + applicationInfo.packageName + " : App Type : " + appSourceType)
                                        // When "hide_system_package" is set, packages with source
                                        // type 1 are skipped through the else branch and never
                                        // reach appTempList or the other lists.
                                        if (!(appSourceType == 1 && activity.sessionManager.getBoolean("hide_system_package"))) {
                                            applicationModelCl.packageName = applicationInfo.packageName
                                            try {
                                                // A lookup failure is swallowed, so label and
                                                // category keep their defaults while the rest of the
                                                // model is still filled.
                                                val appInfo: ApplicationInfo? = activity.packageManager.getApplicationInfo(applicationInfo.packageName, 0)
                                                if (appInfo != null) {
                                                    applicationModelCl.packageLabel = appInfo.loadLabel(activity.packageManager).toString()
                                                    // ApplicationInfo.category and getCategoryTitle
                                                    // exist only from API 26, hence the Oreo check.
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
                                                applicationModelCl.packageIcon = DrawableUtils.encode(appIcon)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            applicationModelCl.installDate = PackageHelper.getAppInstallDate(activity.context, applicationInfo.packageName)
                                            applicationModelCl.appType = appSourceType
                                            applicationModelCl.versionName = PackageHelper.getVersionName(activity.packageManager, applicationInfo.packageName)
                                            applicationModelCl.versionCode = PackageHelper.getVersionCode(activity.packageManager, applicationInfo.packageName)
                                            // Only packages not of source type 2 can be flagged;
                                            // appCategory 100 marks bloatware and 0 marks
                                            // everything else.
                                            if (Bloatware.isBloatware(applicationInfo.packageName) && appSourceType != 2) {
                                                applicationModelCl.appCategory = 100
                                                applicationModelCl.bloatWareType = Bloatware.bloatWareType(applicationInfo.packageName)
                                            } else {
                                                applicationModelCl.appCategory = 0
                                            }

                                            var isFavourite = false
                                            // Favourites are matched by exact package name against
                                            // the stored favourites, scanning the whole list for
                                            // each package.
                                            favouriteList.takeIf { r -> r != null && r.size > 0 }?.let {
                                                for (model in it) {
                                                    if (model.packageName != null && model.packageName.equals(applicationInfo.packageName, false)) {
                                                        isFavourite = true
                                                        break
                                                    }
                                                }
                                            }
                                            applicationModelCl.isFavourite = isFavourite

                                            // isChecked is assigned inside a UI-thread block,
                                            // while the checks on disableList below read it on the
                                            // current thread.
                                            activity.runOnUiThread {
                                                applicationModelCl.isChecked = !(DeviceOwnerHelper.getInstance().isPackageEnabled(applicationInfo.packageName, activity.context))
                                            }
                                        } else {
                                            continue
                                        }

                                        appTempList.add(applicationModelCl)

                                        if (applicationModelCl.isChecked) {
                                            disableList.add(applicationModelCl)
                                            // Both branches add the name once; disableAppsList
                                            // never holds duplicates.
                                            if (disableAppsList.isNotEmpty()) {
                                                if (!disableAppsList.contains(applicationModelCl.packageName)) {
                                                    disableAppsList.add(applicationModelCl.packageName)
                                                }
                                            } else {
                                                disableAppsList.add(applicationModelCl.packageName)
                                            }
                                        }



                                        // addedAppsList collects loaded packages that the server
                                        // list does not contain yet.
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
                    // Stored packages that are currently not enabled and absent from the loaded
                    // list are appended, so apps the device no longer reports still show up.
                    // Nothing is merged when appTempList is empty.
                    if (storedList != null && !storedList.isEmpty()) {
                        for (model in storedList) {
                            if (model.packageName != null && !(DeviceOwnerHelper.getInstance().isPackageEnabled(model.packageName, activity.context))) {
                                if (appTempList.isNotEmpty()) {
                                    val isExists: Boolean = appTempList.any { item -> item.packageName != null && item.packageName.equals(model.packageName, false) }
                                    if (!isExists) {
                                        appTempList.add(model)
                                        // A merged model goes into disableList only when it was
                                        // stored as checked and disableList already holds at least
                                        // one entry.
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

                // removedAppsList gets every server package with no match in appTempList. For
                // example, with server ["a","b"] and loaded ["a"], it gets "b". The step is
                // skipped when either list is empty.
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
            // removeCallbacksAndMessages(null) clears everything still queued on this handler. The
            // executor is stopped only if it is still running, so a repeated call does nothing.
            handler.post {
                activity.runOnUiThread {
                    refreshAppsAfterLoad(activity, appTempList, serverAppsList, addedAppsList, removedAppsList, disableAppsList, disableList)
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
            activity.runOnUiThread{
                dialogLoader.hideDialog()
                DialogUtility.showAlertDialogMessage(activity.context, "Bloatware", activity.getString(2131886132) + count)
                AppLogger.log("MainActivity : Total Disabled Bloatware apps Size : " + count)
                activity.setAppListFromAppType()
            }
            try {
                // Shutdown and clearing the handler happen only once, while the service is still
                // running.
                if (service.isShutdown.not()) {
                    service.shutdownNow()
                    handler.removeCallbacksAndMessages(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Despite the name check, a null label on either side makes the pair compare as equal (0).
         * Otherwise names are ordered by String.compareTo, e.g. "a" before "b" ascending.
         */
        fun compareByPackageName(activity: MainActivity, lhs: PackageModel, rhs: PackageModel): Int {
            return if (rhs.packageLabel != null && lhs.packageLabel != null) {
                // The order is descending only when "app_sorting_order" matches
                // R.string.descending_order, ignoring case; any other or empty value sorts
                // ascending.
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
         * A null label on either side returns 0, which leaves such entries unordered relative to
         * the rest.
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
         * Install dates are compared with no null check; the sort direction follows the same
         * session setting as the other comparators.
         */
        fun compareByInstallDate(activity: MainActivity, lhs: PackageModel, rhs: PackageModel): Int {
            return if (!TextUtils.isEmpty(activity.sessionManager.getString("app_sorting_order")) &&
                    activity.sessionManager.getString("app_sorting_order").equals(activity.getString(R.string.descending_order), true)) {
                rhs.installDate.compareTo(lhs.installDate)
            } else {
                lhs.installDate.compareTo(rhs.installDate)
            }
        }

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
                // Only apps whose category equals "Social & Communication", ignoring case, are
                // disabled; all others are logged and kept.
                if (category != null && !TextUtils.isEmpty(category) && category.equals("Social & Communication", true)) {
                    Log.e("MainActivity", "Disable all social media apps : " + item.packageName)
                    // Only a result of 1 counts as disabled. Then the stored model is marked
                    // checked and the count is raised.
                    if (DeviceOwnerHelper.getInstance().disablePackage(item.packageName, activity.context) == 1) {
                        val realm = io.realm.Realm.getDefaultInstance()
                        val disable = realm.where(PackageModel::class.java).equalTo("packageName", item.packageName).findFirst()
                        if (disable != null) {
                            realm.beginTransaction()
                            disable.isChecked = true
                            realm.commitTransaction()
                        }
                        Log.e("MainActivity", "run: Before Count  : $count")
                        ++count
                        Log.e("MainActivity", "run: After Count  : $count")
                    }
                } else {
                    Log.e("MainActivity", "run: disableAllBloatware : App is not a System App. :  " + item.category)
                }
            }
            // The count is reported through the handler after the loop, so it covers every package
            // in the list.
            handler.post {
                finishDisableAllSocialApps(activity, service, handler, dialogLoader, count)
            }
        }
    }
}
