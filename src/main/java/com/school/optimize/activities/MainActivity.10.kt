package com.school.optimize.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.R
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.util.concurrent.Executors
import unnamed.AppDialog
import unnamed.DeviceOwnerHelper
import unnamed.ObjectHolder
import unnamed.ResultLauncher
import unnamed.se

class MainActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {
    private lateinit var context: Context
    private var isRefreshing: Boolean = false
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var sessionManager: SessionManager
    private var downloadApkLoader: DownloadApkLoader?=null
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()
    var currentTitle: String = ""

    private val activityResultLauncher: ResultLauncher<Intent>

    private fun onDialogDismissClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onDialogCancelClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    fun onEmptyClick(view: View) {}

    fun setupLayoutAndToolbar() {
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Tablets get three grid columns and other devices two. Both managers are built here, so
        // either can be attached later without rebuilding.
        gridLayoutManager =
            if (Utils.checkIsTablet(context)) GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false) else GridLayoutManager(
                context,
                2,
                GridLayoutManager.VERTICAL,
                false
            )
        // The saved preference decides which manager the list starts with, and the icon beside it
        // matches that choice.
        if (sessionManager.getBoolean("is_app_layout_grid_type")) {
            (findCachedView(R.id.rv_apps_list) as RecyclerView).layoutManager = gridLayoutManager
            // grid layout icon
            (findCachedView(R.id.iv_app_layout) as ImageView).setImageDrawable(se.e(context, 2131230988))
        } else {
            (findCachedView(R.id.rv_apps_list) as RecyclerView).layoutManager = linearLayoutManager
            // linear layout icon
            (findCachedView(R.id.iv_app_layout) as ImageView).setImageDrawable(se.e(context, 2131230969))
        }
        // 2131230839: active status icon, 2131230857: inactive status icon
        if (Utils.isDeviceSamsung()) {
            // Samsung devices take their status icon from Samsung activation. Other devices take
            // it from whether the device-owner helper reports active.
            if (Utils.isDeviceSamsungAndActivated(context))
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    se.e(
                        context,
                        2131230839
                    )
                )
            else
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    se.e(
                        context,
                        2131230857
                    )
                )
        } else {
            if (DeviceOwnerHelper.getInstance().isActive())
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    se.e(
                        context,
                        2131230839
                    )
                )
            else
                (findCachedView(R.id.iv_toolbar_status) as ImageView).setImageDrawable(
                    se.e(
                        context,
                        2131230857
                    )
                )
        }

        (findCachedView(R.id.tv_toolbar_email) as TextView).text = sessionManager.getString("email")
        var deviceName: String?
        if (TextUtils.isEmpty(sessionManager.getString("deviceName"))) {
            // The global "device_name" setting is read only on API 25 and above. Older releases,
            // or any exception from the read, fall back to the hardware model.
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
     * z only controls whether the progress bar shows during the load; the load itself runs either
     * way.
     */
    fun loadApplications(z: Boolean) {
        Log.e("MainActivity", "loadAllApplications: ")
        if (z) {
            (findCachedView(R.id.pb_load_apps) as ProgressBar).visibility = View.VISIBLE
        } else
            (findCachedView(R.id.pb_load_apps) as ProgressBar).visibility = View.GONE
        // The flag is cleared before the background load is queued, so it reads false from here
        // until something sets it again.
        sessionManager.setBoolean("database_initialised_v1", false)
        // Each call creates its own single-thread executor and its own result lists, so
        // overlapping calls never share lists.
        val executors = Executors.newSingleThreadExecutor()
        // Bound to the main looper, so anything posted through this handler runs on the UI thread
        // rather than on the executor thread.
        val handler = Handler(Looper.getMainLooper())

        val appTempList = ObjectHolder<Any>()
        val serverAppsList = ArrayList<Any>()
        val addedAppsList = ArrayList<Any>()
        val removedAppsList = ArrayList<Any>()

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

    fun setAppStartCount(startCount: Int) {
        // The value is stored exactly as given; counting happens in the caller.
        sessionManager.setInt("app_start_count", startCount)
    }

    fun getAppStartCount(): Int {
        return sessionManager.getInt("app_start_count")
    }


    private fun onImportExportDialogCancel(importExportAppsDialog: AppDialog, view: View) {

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

    private fun onFilterDialogCancel(filterOptionsDialog: AppDialog, view: View) {

        filterOptionsDialog.dismiss()

    }

    private fun onBloatwareDialogCancel(bloatwareAppsDialog: AppDialog, view: View) {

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
     * Any non-null result refreshes the list, whatever its result code.
     */
    private fun onSearchResult(result: ActivityResult?) {
        if (result != null) {
            setAppListFromAppType()
        }
    }

    override fun onDrawerItemSelected(first: View?, second: Int) {

    }

    // Looks up a view by id and caches it after the first successful lookup
    fun findCachedView(resId: Int): View? {
        val m = viewCache
        var v: View? = m[resId]
        if (v == null) {
            v = findViewById<View?>(resId)
            // Only a non-null view is stored, so an id that is missing from the layout is looked
            // up again on every call rather than cached as null.
            if (v != null)  m[resId] = v
        }
        return v
    }

}
