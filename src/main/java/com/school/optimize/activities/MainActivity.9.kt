package com.school.optimize.activities

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.school.optimize.R
import com.school.optimize.bloat.Bloatware
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.APIManager
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.helpers.OwnerAppStepsDialog
import com.school.optimize.models.BloatwareDetails
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import unnamed.AppDialog
import unnamed.DeviceOwnerHelper
import unnamed.FilterAppsAdapter
import unnamed.LocalBroadcaster
import io.realm.RealmResults
import unnamed.se

class MainActivity : AppCompatActivity(),
    DrawerFragment.DrawerItemListener {

    lateinit var context: Context
    lateinit var downloadApkLoader: DownloadApkLoader
    lateinit var ownerAppStepsDialog: OwnerAppStepsDialog
    lateinit var sessionManager: SessionManager
    var fetchInProgress: Boolean = false
    var currentResults: RealmResults<PackageModel>? = null
    var drawerLabels = ArrayList<String>()
    var currentTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme must be applied before setContentView so the layout inflates with it.
        Utils.changeTheme(this)
        setContentView(2131558438)

        context = this
        sessionManager = SessionManager.getInstance(this)
        downloadApkLoader = DownloadApkLoader(context)
        ownerAppStepsDialog = OwnerAppStepsDialog(context)
        currentTitle = getString(R.string.nav_item_all_packages)

        // This is registered on the platform and removed in onDestroy. Both calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(fileDownloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        setupToolbarIcons()
        setupLayoutAndToolbar()

        val appStartCount = getAppStartCount()
        // A count of zero or less sends the split-status broadcast and leaves the count unchanged.
        // Only a positive count is incremented.
        if (appStartCount <= 0) {
            sendSplitStatusBroadcast()
        } else {
            setAppStartCount(appStartCount + 1)
        }

        setupClickListeners()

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

        // This and the three local receivers below are all unregistered in onDestroy. Any receiver
        // added here needs a matching removal there.
        LocalBroadcaster.getInstance(this).registerReceiver(certificateReceiver, filter)

        val appsListReceiverFilter: IntentFilter = IntentFilter("updateAppsListFromDatabase")
        LocalBroadcaster.getInstance(this).registerReceiver(appsListReceiver, appsListReceiverFilter)

        val notificationWorkerReceiverFilter: IntentFilter = IntentFilter("GET_LIST_FROM_NOTIFICATION")
        LocalBroadcaster.getInstance(this).registerReceiver(notificationWorkerReceiver, notificationWorkerReceiverFilter)

        val fetchCompleteReceiverFilter: IntentFilter = IntentFilter("FETCH_DETAILS_COMPLETE")
        LocalBroadcaster.getInstance(this).registerReceiver(finishFetchDataReceiver, fetchCompleteReceiverFilter)

        // Get the intent extras and check if this is a first launch
        if (intent != null && intent.extras != null) {
            val extras: Bundle = intent.extras!!
            // getBoolean returns false when the extra is absent, so a launch without it is not
            // treated as a first launch.
            fetchInProgress = extras.getBoolean("is_first_launch")

            // The force-update popup takes priority over the app-update dialog, and both take
            // priority over the password screen. At most one of them is shown.
            if (fetchInProgress) {
                if (sessionManager.getBoolean("forceUpdate")) {
                    Utils.showForceUpdatePopup(this) { di, index -> downloadAppUpdate(this, di, index) }
                } else if (sessionManager.getBoolean("appUpdate")) {
                    Utils.showAppUpdateDialog(this,
                        { di, index -> downloadAppUpdateFromDialog(this, di, index) },
                        { di, index -> openKioskPasswordIfSet(this, di, index) }
                    )
                } else if (!sessionManager.getBoolean("password_status") &&
                    !TextUtils.isEmpty(sessionManager.getString("kiosk_password"))) {
                    startActivity(Intent(this, PasswordActivity::class.java))
                }
            }
        }

        // While forceUpdate is set, the token request, the list load and the first-install setup
        // are all skipped.
        if (!sessionManager.getBoolean("forceUpdate")) {
            FirebaseMessaging.l().o().b { task -> onFcmTokenComplete(this, task) }

            if (currentResults != null && currentResults!!.size > 0) {
                loadAllPackages()
            }

            // This records whether the query produced a result object, so it is true even for an
            // empty list.
            sessionManager.setBoolean("database_initialised_v1", currentResults != null)
            // Exceptions here are printed and swallowed, so onCreate still reaches the line that
            // clears the first-launch flag.
            try {
                if (currentResults != null && !currentResults!!.isEmpty()) {
                    Log.e("MainActivity", "onCreate: Device packages list are NOT empty :  " + sessionManager.getInt("is_first_install"))
                    if (fetchInProgress && currentResults != null && !currentResults!!.isEmpty()) {
                        fetchAndLoadAllApplications()
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
                    Log.e("MainActivity", "onCreate: Device packages list are EMPTY.")
                    sessionManager.setInt("is_first_install", 1)
                    APIManager(context).updateDataOnServer()
                    APIManager(context).getProfileDetails(false)
                    // The argument is always true here, because this branch is only reached with a
                    // null or empty list.
                    loadApplications(currentResults == null || currentResults!!.size <= 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // The first-launch flag only steers the update dialogs and the fetch above. It is cleared
        // before the activity reaches onResume.
        fetchInProgress = false
    }

    override fun onBackPressed() {
        Log.e("MainActivity", "onBackPressed: ")
        super.onBackPressed()
    }

    override fun onDestroy() {
        Log.e("MainActivity", "onDestroy: ")
        unregisterReceiver(fileDownloadReceiver)
        LocalBroadcaster.getInstance(this).unregisterReceiver(certificateReceiver)
        LocalBroadcaster.getInstance(this).unregisterReceiver(notificationWorkerReceiver)
        LocalBroadcaster.getInstance(this).unregisterReceiver(appsListReceiver)
        LocalBroadcaster.getInstance(this).unregisterReceiver(finishFetchDataReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        Log.e("MainActivity", "onPause: " + sessionManager.getBoolean("upload_system_package"))
        // The upload service is toggled 1.5 s after pausing, on the main looper. The posted task
        // is not cancelled if the activity resumes or is destroyed first.
        Handler(Looper.getMainLooper()).postDelayed({ toggleUploadService(this) }, 1500L)
    }

    override fun onResume() {
        super.onResume()
        // The title chosen through the filter dialog is restored whenever the activity resumes.
        findViewById<TextView>(R.id.tv_toolbar_title).text = currentTitle
        Utils.setStatusBarColor(this)

        applyThemeToViews()

        if (TextUtils.isEmpty(sessionManager.getString("token"))) {
            val loginIntent = Intent(applicationContext, LoginActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(loginIntent)
            finish()
        }

        // Samsung devices rely on either the owner-app method or Samsung activation. All other
        // devices need this app to be device owner.
        if (Utils.isDeviceSamsung()) {
            if (sessionManager.getBoolean("use_owner_app_method")) {
                if (!DeviceOwnerHelper.getInstance().isDeviceOwner) {
                    ownerAppStepsDialog.showDialog()
                }
            } else {
                if (!Utils.isDeviceSamsungAndActivated(context) && fetchInProgress) {
                    startActivation()
                }
            }
        } else if (!DeviceOwnerHelper.getInstance().isDeviceOwner) {
            ownerAppStepsDialog.showDialog()
        }

        if (Utils.isNetworkAvailable(context)) {
            // Having network clears the offline counter and stamps the last-use time that the
            // offline check measures from.
            sessionManager.setInt("offline_counter", 0)
            sessionManager.setLong("last_used_app_time", System.currentTimeMillis())
        } else {
            // Offline: stop apps after 24 hours without network or after more than 5 offline uses
            findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
            // A stored time of zero or less means no use has been recorded. The current time is
            // stored and apps are stopped at once.
            if (sessionManager.getLong("last_used_app_time") > 0) {
                val currentTime = System.currentTimeMillis()
                // Elapsed milliseconds are cut to whole hours by integer division by 3,600,000.
                // For example, 90,000,000 ms gives 25 hours, which stops apps; 86,399,999 ms gives
                // 23 and does not. The timestamp is reset first, so the 24-hour window starts
                // again.
                if (((currentTime - sessionManager.getLong("last_used_app_time")) / (1000 * 60 * 60)).toInt() >= 24) {
                    sessionManager.setLong("last_used_app_time", System.currentTimeMillis())
                    Utils.processAppStopOffline(context)
                } else if (sessionManager.getInt("offline_counter") > 5) {
                    Utils.processAppStopOffline(context)
                }
            } else {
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

        // The bloatware data is loaded once per process from cached JSON. The bundled file is read
        // only if the list is still empty after that.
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
                // The map is replaced before filling, so entries from a previous load are dropped.
                Bloatware.bloatWareMapList = HashMap()
                Bloatware.bloatWareMapList.putAll(
                    Gson().fromJson(
                        sessionManager.getString("bloatware_maps_list"),
                        object : TypeToken<Map<String, BloatwareDetails>>() {}.type
                    )
                )
            }

            if (Bloatware.bloatWareList.isEmpty()) {
                Bloatware.readBloatWareFile(this)
            }
        }
    }
    fun showFilterDialog() {
        val filterOptionsDialog = AppDialog(this)
        // The dialog is not cancelable, so back presses and outside taps do not close it. Only the
        // close icon or choosing an option dismisses it.
        filterOptionsDialog.setCancelable(false)

        val dialogView = LayoutInflater.from(this).inflate(2131558487, findViewById<LinearLayout>(R.id.ll_main), false)
        filterOptionsDialog.setContentView(dialogView)

        val rvFilterApps = dialogView.findViewById<RecyclerView>(R.id.rv_filter_apps)
        val ivCancelPopup = dialogView.findViewById<ImageView>(R.id.iv_cancel_popup)

        rvFilterApps.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The labels are rebuilt before the adapter receives the list.
        loadDrawerLabels()

        rvFilterApps.adapter = FilterAppsAdapter(
            context,
            currentTitle,
            drawerLabels,
            object : FilterAppsAdapter.OptionSelectListener {
                override fun onOptionSelected(position: Int, option: String) {
                    // The query must be stored first, because the refresh and the title below read
                    // it back.
                    setSearchQuery(option)
                    refreshAppsList(this@MainActivity)
                    findViewById<TextView>(R.id.tv_toolbar_title).text = getSearchQuery()

                    // The chosen option is matched against this string ignoring case. The title
                    // then shows the string's own text.
                    if (getSearchQuery().equals(getString(2131886465), ignoreCase = true)) {
                        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(2131886465)
                        showUninstalledPackages(this@MainActivity)
                    } else {
                        showFilteredPackages(this@MainActivity)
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
        // Showing a dialog for a finishing or destroyed activity fails with a window-token error,
        // so the dialog is skipped.
        if (!isFinishing && !isDestroyed) {
            filterOptionsDialog.show()
        }
    }

    fun showImportExportDialog() {
        val importExportAppsDialog = AppDialog(this)
        importExportAppsDialog.setCancelable(false)

        val dialogView = LayoutInflater.from(this).inflate(2131558473, findViewById<LinearLayout>(R.id.ll_main), false)
        importExportAppsDialog.setContentView(dialogView)

        val ivCancelImportExport = dialogView.findViewById<ImageView>(R.id.iv_cancel_import_export)
        val tvDisableAllBloatware = dialogView.findViewById<TextView>(R.id.tv_disable_all_bloatware)
        val tvExportToXml = dialogView.findViewById<TextView>(R.id.tv_export_to_xml)
        val tvImportFromXml = dialogView.findViewById<TextView>(R.id.tv_import_from_xml)
        val tvEnableAllApps = dialogView.findViewById<TextView>(R.id.tv_enable_all_apps)
        val tvDisableAllSocialApps = dialogView.findViewById<TextView>(R.id.tv_disable_all_social_apps)
        val tvImportExportApps = dialogView.findViewById<TextView>(R.id.tv_import_export_apps)

        ivCancelImportExport.setOnClickListener { onImportExportDialogCancel(importExportAppsDialog, it) }

        // Theme 0 and theme 2 each get their own tint for the close icon. Every other theme value
        // gets the third tint.
        when (sessionManager.getInt("themeType")) {
            0 -> ivCancelImportExport.setColorFilter(se.c(context, 2131099718), PorterDuff.Mode.MULTIPLY)
            2 -> ivCancelImportExport.setColorFilter(se.c(context, 2131099722), PorterDuff.Mode.MULTIPLY)
            else -> ivCancelImportExport.setColorFilter(se.c(context, 2131099717), PorterDuff.Mode.MULTIPLY)
        }

        tvDisableAllBloatware.setOnClickListener { startImportExport(this, importExportAppsDialog, it) }
        tvExportToXml.setOnClickListener { exportAppsWithPermission(this, importExportAppsDialog, it) }
        tvImportExportApps.setOnClickListener { importAppsWithPermission(this, importExportAppsDialog, it) }
        tvImportFromXml.setOnClickListener { onImportFilesClicked(this, importExportAppsDialog, it) }
        tvEnableAllApps.setOnClickListener { onEnableOwnerClicked(importExportAppsDialog, this, it) }
        tvDisableAllSocialApps.setOnClickListener { onDeviceAdminClicked(this, importExportAppsDialog, it) }

        importExportAppsDialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
        }
        if (!isFinishing && !isDestroyed) {
            importExportAppsDialog.show()
        }
    }

    fun setupToolbarIcons() {
        findViewById<ImageView>(R.id.iv_settings).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_app_layout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_filter_apps).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_logout).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_bloatware_apps).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
    }


}
