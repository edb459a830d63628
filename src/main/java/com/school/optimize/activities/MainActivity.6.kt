package com.school.optimize.activities

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.school.optimize.PDCApp
import com.school.optimize.bloat.Bloatware
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.OwnerAppStepsDialog
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.knox.license.LicenseManagerActivity
import com.school.optimize.knox.startup.GetAdminActivity
import com.school.optimize.models.database.PackageModel
import com.school.optimize.receivers.AdminReceiver
import com.school.optimize.utils.DialogUtility
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.activity_main.*
import unnamed.ActivityPermissions
import unnamed.AppDialog
import unnamed.ContextPermissions
import unnamed.DeviceOwnerHelper
import unnamed.DrawableUtils
import unnamed.ItemList
import unnamed.KnoxHelper
import io.realm.RealmResults

/**
 * Lists installed packages and starts the activation path: device owner via the owner-app method,
 * or Knox admin plus license on Samsung devices.
 */
class MainActivity : AppCompatActivity(),
    DrawerFragment.DrawerItemListener {

    val logTag = MainActivity::class.java.simpleName
    lateinit var context: Context
    var appsList: MutableList<PackageModel> = ArrayList()
    lateinit var ownerAppStepsDialog: OwnerAppStepsDialog
    lateinit var sessionManager: SessionManager
    /**
     * Holds the most recent query; showSystemApps and showOutsidePlayApps replace it and copy it
     * into appsList.
     */
    var currentResults: RealmResults<PackageModel>? = null
    var downloadApkLoader: DownloadApkLoader? = null

    fun refreshAppList() {
        resetPackageList()
        setDataInRecyclerView("")
    }

    /**
     * Before PDCApp is initialized, only the device-owner check runs. After that,
     * use_owner_app_method picks between the device-owner path and the Knox path.
     */
    fun startActivation() {
        if (PDCApp.isInitialized) {
            if (sessionManager.getBoolean("use_owner_app_method")) {
                if (!DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                    ownerAppStepsDialog.showDialog()
                }
            } else {
                val mdmManger = KnoxHelper(context)
                if (mdmManger.isKnoxSupported()) {
                    if (!mdmManger.isLicenseActivated()) {
                        sessionManager.setInt("is_knox_support", 0)
                        Log.d("LoginActivity", "Getting admin permissions")
                        val dpm: DevicePolicyManager =
                            getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
                        // Without device admin, activation hands over to GetAdminActivity and this
                        // activity finishes. The return stops the rest of the method from running
                        // on a finishing activity.
                        if (!dpm.isAdminActive(ComponentName(context, AdminReceiver::class.java))) {
                            Log.d("tag", "We need admin")
                            startActivity(Intent(context, GetAdminActivity::class.java))
                            finish()
                            return
                        } else {
                            Log.d("tag", "We have admin")

                            // The license state is queried again rather than reusing the first
                            // result, so a license that became active in the meantime skips the
                            // license screen.
                            if (!mdmManger.isLicenseActivated()) {
                                val licenseManger =
                                    Intent(context, LicenseManagerActivity::class.java)
                                // CLEAR_TOP combined with finish() keeps this activity from
                                // remaining under the license screen.
                                licenseManger.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(licenseManger)
                                finish()
                                return
                            }
                        }
                    } else {
                        // Knox is supported and the license is already active, so both flags are
                        // set.
                        sessionManager.setInt("is_first_install", 1)
                        sessionManager.setInt("is_knox_support", 1)
                    }
                } else {
                    // Without Knox support only is_first_install is written; is_knox_support keeps
                    // whatever value it had.
                    sessionManager.setInt("is_first_install", 1)
                }
            }
        } else {
            if (!DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                ownerAppStepsDialog.showDialog()
            }
        }
    }

    fun showOutsidePlayApps() {
        Log.e(logTag, "showOutsidePlayAppsList: ")
        // appType holds the values returned by PackageHelper.getAppSource. Here 3 is matched;
        // showSystemApps matches 1.
        val realm = io.realm.Realm.getDefaultInstance()
        currentResults = realm.where(PackageModel::class.java)
            .equalTo("appType", 3).findAll()

        currentResults!!.load()
        // The list is cleared before the copy, so the screen shows exactly the query result and
        // never stale rows.
        appsList.clear()
        if (currentResults != null) {
            appsList.addAll(currentResults!!)
        }
        setDataInRecyclerView("")
    }

    fun loadAppsWithDialog() {
        // Set before the bulk work starts; the Samsung branches of enableOwnerClicked do the same
        // before onPermissionReady.
        sessionManager.setBoolean("disable_toast", true)
        val dialog = DialogLoader(context)
        dialog.showDialog()
        val execute = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        execute.execute {
            disableRecommendedBloatware(this, handler, execute, dialog)
        }
    }

    fun loadHiddenPackageApps() {
        pb_load_apps.visibility = View.GONE
        Log.e("MainActivity", "loadAllApplicationsWithHiddenPackages: ")
        ll_fetch_data.visibility = View.VISIBLE
        // Marked as not initialised before the reload starts. The four lists are new on every call
        // and are filled only on the worker thread.
        sessionManager.setBoolean("database_initialised_v1", false)
        val execute = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        val serverAppsList = ArrayList<String>()
        val appTempList = ItemList<PackageModel>()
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

    companion object {

        @JvmStatic
        fun importExportFilesClicked(
            activity: MainActivity,
            importExportAppsDialog: AppDialog,
            view: View
        ) {
            // API 33 and above asks for READ_MEDIA_IMAGES; older levels ask for read and write
            // external storage.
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

            // Only a granted media permission on API 33+ skips the legacy checks. Otherwise
            // READ_EXTERNAL_STORAGE is checked even on 33+, but the request always uses the
            // EXTERNAL_PERMS array of the running level.
            val isHavePermission =
                Utils.isTiramisu() && ContextPermissions.checkSelfPermission(
                    activity.context,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED

            if (!isHavePermission) {
                if (ContextPermissions.checkSelfPermission(
                        activity.context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Both requests share code 1111. Returning here leaves the dialog open and
                    // does not open ImportExportFilesActivity.
                    ActivityPermissions.requestPermissions(activity, EXTERNAL_PERMS, 1111)
                    return
                }

                if (ContextPermissions.checkSelfPermission(
                        activity.context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityPermissions.requestPermissions(activity, EXTERNAL_PERMS, 1111)
                    return
                }
            }

            importExportAppsDialog.dismiss()
            activity.startActivity(Intent(activity.context, ImportExportFilesActivity::class.java))
        }

        @JvmStatic
        fun enableOwnerClicked(
            importExportAppsDialog: AppDialog,
            activity: MainActivity,
            view: View
        ) {
            // The dialog is dismissed before any branch runs, so every outcome starts without it.
            importExportAppsDialog.dismiss()
            if (Utils.isDeviceSamsung()) {
                if (activity.sessionManager.getBoolean("use_owner_app_method")) {
                    if (DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                        activity.sessionManager.setBoolean("disable_toast", true)
                        activity.onPermissionReady(activity)
                    } else {
                        activity.ownerAppStepsDialog.showDialog()
                    }
                } else {
                    if (Utils.isDeviceSamsungAndActivated(activity.context)) {
                        activity.sessionManager.setBoolean("disable_toast", true)
                        activity.onPermissionReady(activity)
                    } else {
                        activity.startActivation()
                    }
                }
            } else {
                if (!DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                    activity.ownerAppStepsDialog.showDialog()
                } else {
                    // Unlike the Samsung branches, this path does not set disable_toast before
                    // onPermissionReady.
                    activity.onPermissionReady(activity)
                }
            }
        }

        /**
         * Runs on the executor thread and fills the caller's lists in place. The results go back
         * to the main thread through the handler.
         */
        @JvmStatic
        fun loadApplicationsInBackground(
            activity: MainActivity,
            serverAppsList: ArrayList<String>,
            appTempList: ItemList<PackageModel>,
            addedAppsList: ArrayList<PackageModel>,
            handler: Handler,
            removedLisList: ArrayList<String>,
            execute: ExecutorService
        ) {
            // "applications" holds a Gson JSON array of package names. An empty or missing value
            // leaves serverAppsList empty, so nothing can be reported as removed.
            if (!TextUtils.isEmpty(activity.sessionManager.getString("applications"))) {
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

                // This result is only logged for its size; the loop below walks
                // getInstalledPackages.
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

                            // This app's own package is never listed.
                            if (!pk.packageName.equals(
                                    activity.context.packageName,
                                    ignoreCase = false
                                )
                            ) {
                                Log.e(activity.logTag, "doInBackground: Package Name : " + pk.packageName)
                                // Each package is wrapped separately, so one failing package is
                                // dropped without stopping the scan of the rest.
                                try {
                                    val appType: Int = PackageHelper.getAppSource(
                                        activity.packageManager,
                                        pk.packageName
                                    );

                                    Log.e(
                                        "MainActivity",
                                        "loadAllApplications: Package Name : " + pk.packageName + " : App Type : " + appType
                                    )


                                    // With hide_system_package set, type 1 packages are skipped
                                    // completely. Because they never reach appTempList, any of
                                    // them in the server list end up in removedLisList.
                                    if (appType == 1) {
                                        if (activity.sessionManager.getBoolean("hide_system_package"))
                                            continue
                                    }

                                    val packageModel =
                                        PackageModel()
                                    packageModel.packageName = pk.packageName

                                    // If the label or category lookup fails, those fields stay
                                    // unset but the package is still added.
                                    // ApplicationInfo.category exists only from API 26.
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

                                    // An icon failure leaves packageIcon unset and does not drop
                                    // the package.
                                    try {
                                        val icon: Drawable =
                                            activity.packageManager.getApplicationIcon(pk.packageName)
                                        packageModel.packageIcon = DrawableUtils.encodeIcon(icon)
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

                                    // A package listed as bloatware gets category 100 unless its
                                    // type is 2. All other packages get 0.
                                    if (Bloatware.isBloatware(pk.packageName) && appType != 2) {
                                        packageModel.appCategory = 100
                                        packageModel.bloatWareType =
                                            Bloatware.bloatWareType(pk.packageName)
                                    } else {
                                        packageModel.appCategory = 0
                                    }

                                    // Favourite state comes from stored rows, matched by exact,
                                    // case-sensitive package name. This is a linear scan for each
                                    // installed package.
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

                                    // updatePackageState runs later on the main thread. isChecked
                                    // below is read on this thread without waiting for it.
                                    activity.runOnUiThread {
                                        updatePackageState(packageModel, pk, activity)
                                    }

                                    appTempList.add(packageModel)

                                    if (packageModel.isChecked) {
                                        selectedPackageList.add(packageModel)
                                        // Names are kept unique here, but selectedPackageList can
                                        // still hold repeats.
                                        if (!selectedPackageNameList.contains(packageModel.packageName)) {
                                            selectedPackageNameList.add(packageModel.packageName)
                                        }
                                    }

                                    // Example: server list [a, b] and installed [b, c] gives added
                                    // [c]. The matching removed list from the loop below is [a].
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


                // The rows read before the scan are passed along with the lists built here, so the
                // save step can compare old state with new.
                realm.executeTransaction {
                    saveSelectedPackages(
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
                // A server entry is removed when no scanned package has that exact name. If the
                // scan produced nothing, this step is skipped and removedLisList stays empty.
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

            // Posted outside the try, so completion always runs, even after a failure, with
            // whatever the lists hold at that point.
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

        @JvmStatic
        fun showConfirmationClicked(
            activity: MainActivity,
            importExportAppsDialog: AppDialog,
            view: View
        ) {
            // The confirmation dialog appears only when the device is Samsung-activated or this
            // app is device owner. Otherwise the dialog is closed and the matching activation path
            // starts.
            if (!Utils.isDeviceSamsungAndActivated(activity.context) && !DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                if (Utils.isDeviceSamsung()) {
                    if (activity.sessionManager.getBoolean("use_owner_app_method")) {
                        if (!DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                            importExportAppsDialog.dismiss()
                            activity.ownerAppStepsDialog.showDialog()
                        }
                    } else {
                        if (!Utils.isDeviceSamsungAndActivated(activity.context)) {
                            importExportAppsDialog.dismiss()
                            activity.startActivation()
                        }
                    }
                } else if (!DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                    importExportAppsDialog.dismiss()
                    activity.ownerAppStepsDialog.showDialog()
                }
            } else {
                activity.sessionManager.setBoolean("disable_toast", true)
                // The yes/no outcome is handled by onYesClicked and onNoClicked; disable_toast is
                // set before either can run.
                DialogUtility.showYesNoDialog(
                    activity.context,
                    activity.getString(2131886225),
                    activity.getString(2131886231),
                    { dialog, which -> onYesClicked(activity, dialog, which) },
                    { dialog, which -> onNoClicked(dialog, which) }
                )
            }
        }
    }
}
