package com.school.optimize.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.R
import com.school.optimize.bloat.ExcludePermissions
import com.school.optimize.bloat.SuspiciousPermissions
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import io.realm.Realm
import java.io.File
import kotlin.jvm.internal.Ref
import unnamed.AppDialog
import unnamed.AppListAdapter
import unnamed.HeapInspector
import io.realm.RealmResults

/**
 * Main list screen. Every loader and filter refills appsList in place and then calls
 * setDataInRecyclerView, which updates the list, the empty-state view and the toolbar title.
 */
class MainActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {

    /**
     * The result set of the most recent query. The feature and permission filters walk this set by
     * index, not appsList.
     */
    var currentResults: RealmResults<PackageModel>? = null

    lateinit var sessionManager: SessionManager

    lateinit var context: Context

    val logTag = MainActivity::class.java.simpleName

    /**
     * Filters clear and refill this same list instead of assigning a new one. The adapter is
     * created from it once and is later only refreshed with notifyDataSetChanged, never rebuilt.
     */
    var appsList = mutableListOf<PackageModel>()

    var drawerLabels = ArrayList<String>()

    /**
     * Drives the toolbar title and the fallback check in setDataInRecyclerView, which reloads all
     * packages only while this differs from the all-packages label.
     */
    var currentTitle: String = ""

    /**
     * Emptied each time the bloatware dialog opens, so selections from an earlier dialog do not
     * carry over.
     */
    var pendingPackageNames = arrayListOf<String>()

    var appsListAdapter: AppListAdapter? = null



    /**
     * A non-empty message is shown as-is when the list is empty. An empty or null message shows
     * the generic text and, unless all packages are already shown, switches to them.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setDataInRecyclerView(message: String?) {
        Log.e(logTag, "setDataInRecyclerView: ${appsList.size}")
        if (appsList.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.ll_no_apps).visibility = View.GONE
            sortPackagesByMode()
            if (appsListAdapter != null) {
                appsListAdapter!!.notifyDataSetChanged()
            } else {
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
            // The list was already cleared by the caller, so the adapter is told at once to drop
            // its old rows.
            appsListAdapter?.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.ll_no_apps).visibility = View.VISIBLE
            if (!TextUtils.isEmpty(message)) {
                findViewById<TextView>(R.id.tv_no_apps).text = message
            } else {
                findViewById<TextView>(R.id.tv_no_apps).text = getString(R.string.no_apps_found)
                // The title is set before the reload. loadAllPackages calls back here with "", so
                // on the second pass the titles match and an empty table stops after one reload
                // instead of looping.
                if (!currentTitle.equals(getString(R.string.nav_item_all_packages), ignoreCase = true)) {
                    currentTitle = getString(R.string.nav_item_all_packages)
                    loadAllPackages()
                }
            }
            Log.e("MainActivity", "showAppsList: Package List NULL")
        }
        // Runs on both branches, so the loading views are hidden and the title is refreshed even
        // when nothing matched.
        findViewById<ProgressBar>(R.id.pb_load_apps).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_fetch_data).visibility = View.GONE
        findViewById<TextView>(R.id.tv_toolbar_title).text = currentTitle
    }

    // Loads the drawer labels from the array resource
    fun loadDrawerLabels() {
        val arrayString = resources.getStringArray(R.array.nav_drawer_labels)
        // The list is emptied before being replaced, so a reload never leaves old labels behind.
        drawerLabels.clear()
        drawerLabels = arrayListOf()
        for (s in arrayString) {
            drawerLabels.add(s)
        }
    }

    fun loadAllPackages() {
        currentResults = Realm.getDefaultInstance().where(PackageModel::class.java).findAll()
        currentResults!!.load()
        appsList.clear()
        currentResults?.let { appsList.addAll(it) }
        // The empty message lets an empty table fall through to the generic "no apps found" text.
        setDataInRecyclerView("")
    }

    fun loadBloatwareApps() {
        // runOnUiThread runs the block immediately on the main thread and queues it from any other
        // thread.
        this.runOnUiThread { applyThemeIcons(this) }
        // Queries appType values 3 and 2, the same query as resetPackageList. The feature and
        // permission filters start from that set.
        currentResults =
            Realm.getDefaultInstance().where(PackageModel::class.java).equalTo("appType", 3)
                .or()
                .equalTo("appType", 2).findAll()
        currentResults!!.load()
        appsList.clear()
        currentResults?.let { appsList.addAll(it) }
        setDataInRecyclerView("")
    }


    @SuppressLint("NotifyDataSetChanged")
    fun filterByCertificate(certificate: String) {
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(2131886629)
        currentResults = Realm.getDefaultInstance().where(PackageModel::class.java).findAll()
        appsList.clear()

        // appsList was just emptied. Notifying now keeps the adapter's item count in step with the
        // list before the scan refills it.
        appsListAdapter?.notifyDataSetChanged()

        currentResults?.let {
            it.load()
            for (index in it.indices) {
                // Each package has its own try, so one package whose certificate cannot be read is
                // skipped and the scan goes on.
                try {
                    val model = it[index]
                    model?.let { obtainedModel ->
                        val packageName = obtainedModel.packageName
                        val cert = PackageHelper.getCertificate(packageName, context)
                        // Exact string match against the given certificate. Packages with a
                        // different or unreadable certificate are not listed.
                        if (certificate.contentEquals(cert)) {
                            appsList.add(obtainedModel)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // This text appears only when no installed package carries the given certificate.
        setDataInRecyclerView(getString(R.string.no_match_certificate_app_found))
    }

    /**
     * Matches depend on featureMode, compared ignoring case. An unknown mode adds nothing and
     * keeps the generic empty message.
     */
    fun filterByFeature(featureMode: String) {
        var message = getString(R.string.no_apps_found)
        // Re-queries before the loop, so currentResults is non-null for the !! below.
        resetPackageList()
        currentResults!!.let {
            for (index in currentResults!!.indices) {
                try {
                    val obtainedModel = it[index]
                    obtainedModel?.let { model ->
                        val applicationInfo = packageManager.getApplicationInfo(
                            it[index]!!.packageName, 0
                        )
                        if (featureMode.equals("large_heap", ignoreCase = true)) {
                            // The message is set inside the loop, so with no results at all the
                            // generic message from the top is kept.
                            message = "No large heap apps found."
                            if (HeapInspector.isLargeHeap(applicationInfo)) {
                                appsList.add(model)
                            }
                        } else if (featureMode.equals("native_libs", ignoreCase = true)) {
                            message = "No apps found with native library."
                            // File(null) throws when there is no native library directory. The
                            // outer catch then skips the package.
                            val nativeLibraryDir = File(applicationInfo.nativeLibraryDir)
                            val nativeLibFiles = nativeLibraryDir.list()
                            // list() returns null when the directory is missing or unreadable. An
                            // empty directory also counts as having no native libraries.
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
     * Fills appsList without refreshing the view. Callers must call setDataInRecyclerView
     * themselves.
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

    fun filterByPermission(permissionMode: String) {
        var message = getString(R.string.no_apps_found)
        resetPackageList()
        // Cleared after the reset, so the list holds only packages that match the permission rule.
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
                        val reqPermissions = packageInfo.requestedPermissions
                        // Null when the package requests no permissions. Such a package is never
                        // listed.
                        if (reqPermissions != null) {
                            for (permission in reqPermissions) {
                                // The mode is checked per permission, so the mode-specific message
                                // is set only once some package with permissions is seen.
                                if (permissionMode.equals("dangerous", ignoreCase = true)) {
                                    message = getString(R.string.no_dangerous_app_found)
                                    val permissionInfo: PermissionInfo = try {
                                        packageManager.getPermissionInfo(
                                            permission,
                                            PackageManager.GET_META_DATA
                                        )
                                    } catch (ex: Exception) {
                                        // getPermissionInfo throws for a permission not defined on
                                        // this device. Only that permission is skipped and the
                                        // next one is checked.
                                        continue
                                    }
                                    try {
                                        if (!ExcludePermissions.isExclude(permission) &&
                                            permissionInfo.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS
                                        ) {
                                            appsList.add(obtainedModel)
                                            // Stops at the first matching permission, so each
                                            // package is added at most once.
                                            break
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        // An error ends the check for this package without adding
                                        // it.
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

    fun setupClickListeners() {
        // The activity is captured once and passed to every click handler.
        val activity = this
        findViewById<View>(R.id.ll_fetch_data).setOnClickListener { onEmptyClick(it) }
        findViewById<ImageView>(R.id.iv_filter_apps)
            .setOnClickListener { onOptionsClick(activity, it) }
        findViewById<ImageView>(R.id.iv_bloatware_apps)
            .setOnClickListener { onSettingsClick(activity, it) }
        findViewById<ImageView>(R.id.iv_settings)
            .setOnClickListener { onAllSettingsClick(activity, it) }
        findViewById<View>(R.id.ll_search_app).setOnClickListener { onSearchClick(activity, it) }
        findViewById<ImageView>(R.id.iv_toolbar_search).setOnClickListener {
            onSearchButtonClick(
                activity,
                it
            )
        }
        findViewById<View>(R.id.ll_extra_options).setOnClickListener { onRetryClick(activity, it) }
        findViewById<View>(R.id.iv_refresh).setOnClickListener { onRefreshClick(activity, it) }
        findViewById<View>(R.id.iv_app_layout)
            .setOnClickListener { toggleAppLayout(activity, it) }
        findViewById<View>(R.id.iv_logout).setOnClickListener { onLogoutClick(activity, it) }
        findViewById<View>(R.id.ll_all_apps)
            .setOnClickListener { showExistingPackages(activity, it) }
        findViewById<View>(R.id.ll_disabled_apps)
            .setOnClickListener { showDisabledApps(activity, it) }
        findViewById<View>(R.id.ll_favourite_apps)
            .setOnClickListener { showFavouriteApps(activity, it) }
        findViewById<View>(R.id.ll_bottom_settings).setOnClickListener { openSettings(activity, it) }
        findViewById<View>(R.id.iv_extra_options)
            .setOnClickListener { onRefreshClick2(activity, it) }
        findViewById<View>(R.id.iv_toolbar_notification)
            .setOnClickListener { onNotificationsClick(activity, it) }
    }

    // Shows the bloatware dialog with the recommended, unsafe,
    // advanced, expert and safe bloatware options
    fun showBloatwareDialog() {
        // A shared mutable flag captured by the select-all handler, so its state persists across
        // clicks within this dialog. A new dialog starts a new flag.
        val selectAll = Ref.BooleanRef()
        this.pendingPackageNames.clear()
        val bloatwareAppsDialog = AppDialog(this)
        // Back and outside touches do not close the dialog. Only the cancel and done handlers do.
        bloatwareAppsDialog.setCancelable(false)
        val bloatwareAppsView: View =
            LayoutInflater.from(this)
                .inflate(
                    2131558489,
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
        // The extra bloatware options start expanded. The down arrow toggles them.
        llOtherBloatware.visibility = View.VISIBLE
        // Theme-specific button background, checkbox drawable and cancel tint
        when (sessionManager.getInt("themeType")) {
            0 -> {
                mbtnDoneBloatware.background =
                    ContextCompat.getDrawable(context, 2131230832)
                ivSelectAll.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230928
                    )
                )
                ivRecommended.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230928
                    )
                )
                ivUnSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230928
                    )
                )
                ivAdvancedBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230928
                    )
                )
                ivExpertBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230928
                    )
                )
                ivSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230928
                    )
                )
                ivCancel.setColorFilter(
                    ContextCompat.getColor(context, 2131099718),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            2 -> {
                mbtnDoneBloatware.background =
                    ContextCompat.getDrawable(context, 2131230837)
                ivSelectAll.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230930
                    )
                )
                ivRecommended.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230930
                    )
                )
                ivUnSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230930
                    )
                )
                ivAdvancedBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230930
                    )
                )
                ivExpertBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230930
                    )
                )
                ivSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230930
                    )
                )
                ivCancel.setColorFilter(
                    ContextCompat.getColor(context, 2131099722),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            else -> {
                mbtnDoneBloatware.background =
                    ContextCompat.getDrawable(context, 2131230838)
                ivSelectAll.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230927
                    )
                )
                ivRecommended.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230927
                    )
                )
                ivUnSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230927
                    )
                )
                ivAdvancedBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230927
                    )
                )
                ivExpertBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230927
                    )
                )
                ivSafeBloatware.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        2131230927
                    )
                )
                ivCancel.setColorFilter(
                    ContextCompat.getColor(context, 2131099717),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }
        ivDownArrow.setOnClickListener { v: View -> toggleVisibility(llOtherBloatware, v) }
        ivCancel.setOnClickListener { v: View -> onBloatwareDialogCancel(bloatwareAppsDialog, v) }
        val activity = this
        mbtnDoneBloatware.setOnClickListener { v: View ->
            confirmBloatwareSelection(
                bloatwareAppsDialog, activity, v
            )
        }
        ivSelectAll.setOnClickListener { v: View ->
            toggleAllBloatware(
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
                activity, ivRecommended, v
            )
        }
        ivUnSafeBloatware.setOnClickListener { v: View ->
            onUnsafeBloatwareClick(
                activity, ivUnSafeBloatware, v
            )
        }
        ivAdvancedBloatware.setOnClickListener { v: View ->
            onAdvancedBloatwareClick(
                activity, ivAdvancedBloatware, v
            )
        }
        ivExpertBloatware.setOnClickListener { v: View ->
            onExpertBloatwareClick(
                activity, ivExpertBloatware, v
            )
        }
        ivSafeBloatware.setOnClickListener { v: View ->
            onSafeBloatwareClick(
                activity, ivSafeBloatware, v
            )
        }
        // A transparent window background lets the inflated layout supply its own background, and
        // MATCH_PARENT makes the dialog fill the screen.
        if (bloatwareAppsDialog.window != null) {
            bloatwareAppsDialog.window!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            bloatwareAppsDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            bloatwareAppsDialog.window!!.setGravity(Gravity.CENTER)
        }
        // Showing a dialog for a finishing or destroyed activity throws a window token error, so
        // it is skipped then.
        if (!isFinishing && !isDestroyed) {
            bloatwareAppsDialog.show()
        }
    }

}
