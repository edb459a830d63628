package com.school.optimize.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.school.optimize.R
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.APIManager
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import unnamed.AppListAdapter
import unnamed.cl0
import unnamed.sb
import unnamed.se

/**
 * Hosts the app list screen and its drawer. The list shown is chosen by the title in currentTitle,
 * and the icons are chosen by the "themeType" preference.
 */
class MainActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {
    val logTag: String = MainActivity::class.java.simpleName

    lateinit var context: Context;
    lateinit var sessionManager: SessionManager;

    var currentTitle: String = ""

    var pendingPackageNames: ArrayList<String> = ArrayList()
    var appsList: MutableList<PackageModel> = ArrayList<PackageModel>()
    lateinit var appsListAdapter: AppListAdapter

    /**
     * Sorts appsList in place by the mode stored under "app_sorting_item". An unset or empty
     * value, or one matching none of the four labels, leaves the order unchanged.
     */
    fun sortPackagesByMode() {
        // TextUtils.isEmpty is true for both null and "", so either one skips sorting.
        if (!TextUtils.isEmpty(sessionManager.getString("app_sorting_item"))) {
            val selectedApp = sessionManager.getString("app_sorting_item")

            // Stored values are compared with localised labels, so a value saved under another
            // locale matches nothing.
            if (selectedApp == getString(R.string.package_name)) {
                sb.h(appsList, { app1, app2 -> compareByPackageName(this, app1, app2) })
            } else if (selectedApp == getString(R.string.app_name)) {
                sb.h(appsList, { app1, app2 -> compareByPackageLabel(this, app1, app2) })
            } else if (selectedApp == getString(R.string.install_date)) {
                sb.h(appsList, { app1, app2 -> compareByInstallDate(this, app1, app2) })
            } else if (selectedApp == getString(R.string.version_code)) {
                sb.h(appsList, { app1, app2 -> compareByVersionCode(this, app1, app2) })
            }
        }
    }

    /**
     * Shows the loader first, then runs the work on a new single-thread executor. The main-looper
     * handler is passed along so results can be posted back to the UI thread.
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
     * Broadcasts the "com.pdp.split.status" action. It carries no extras and no target package.
     */
    fun sendSplitStatusBroadcast() {
        val setIntent = Intent().apply {
            action = "com.pdp.split.status"
            addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES) // also reach receivers of stopped apps
        }
        sendBroadcast(setIntent)  // Send the broadcast
    }

    /**
     * "themeType" 0 selects the light drawables and 2 selects charcoal. Every other value,
     * including an unset default, falls to the dark branch.
     */
    fun applyThemeToViews() {
        // Set icons based on theme
        when (sessionManager.getInt("themeType")) {
            0 -> {
                val ivSearchToolbar = findViewById<ImageView>(R.id.iv_toolbar_search)
                ivSearchToolbar.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.light_ic_search_24dp
                    )
                )

                val toolbarLayout = findViewById<View>(R.id.toolbar)
                toolbarLayout.background =
                    se.e(context, R.drawable.light_toolbar_background)

                val ivLogoToolbar = findViewById<CircleImageView>(R.id.iv_toolbar_logo)
                ivLogoToolbar.setImageDrawable(se.e(context, R.drawable.light_app_logo))

                val ivNoAppsFolder = findViewById<ImageView>(R.id.iv_no_apps_folder)
                ivNoAppsFolder.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.light_no_apps_folder
                    )
                )

                val tvNoApps = findViewById<TextView>(R.id.tv_no_apps)
                tvNoApps.setTextColor(se.c(context, R.color.light_text_color))

                // This must run before the highlight below. It resets all four bottom items, so
                // calling it afterwards would wipe out the highlighted tab.
                updateBottomIconTints()

                if (currentTitle == getString(R.string.disabled_apps)) {
                    findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.light_ic_disbaled_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
                        se.c(context!!, R.color.light_text_color)
                    )
                } else if (currentTitle == getString(R.string.favourite)) {
                    findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.light_ic_favourites_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
                        se.c(
                            context!!,
                            R.color.light_text_color
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.light_ic_all_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        se.c(context!!, R.color.light_text_color)
                    )
                }
            }

            2 -> {
                findViewById<ImageView>(R.id.iv_toolbar_search).setImageDrawable(
                    se.e(
                        context!!,
                        R.drawable.charcoal_ic_search_24dp
                    )
                )
                findViewById<View>(R.id.toolbar).background = se.e(
                    context!!,
                    R.drawable.charcoal_toolbar_background
                )
                findViewById<CircleImageView>(R.id.iv_toolbar_logo).setImageDrawable(
                    se.e(
                        context!!,
                        R.drawable.charcoal_app_logo
                    )
                )
                findViewById<ImageView>(R.id.iv_no_apps_folder).setImageDrawable(
                    se.e(
                        context!!,
                        R.drawable.charcoal_no_apps_folder
                    )
                )
                findViewById<TextView>(R.id.tv_no_apps).setTextColor(
                    se.c(context!!, R.color.charcoal_text_color)
                )

                updateBottomIconTints()

                if (currentTitle == getString(R.string.disabled_apps)) {
                    findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.charcoal_ic_disbaled_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
                        se.c(context!!, R.color.charcoal_text_color)
                    )
                } else if (currentTitle == getString(R.string.favourite)) {
                    findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.charcoal_ic_favourites_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
                        se.c(context!!, R.color.charcoal_text_color)
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.charcoal_ic_all_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        se.c(context!!, R.color.charcoal_text_color)
                    )
                }
            }

            else -> {
                findViewById<ImageView>(R.id.iv_toolbar_search).setImageDrawable(
                    se.e(
                        context!!,
                        R.drawable.dark_ic_search_24dp
                    )
                )
                findViewById<View>(R.id.toolbar).background = se.e(
                    context!!,
                    R.drawable.dark_toolbar_background
                )
                findViewById<CircleImageView>(R.id.iv_toolbar_logo).setImageDrawable(
                    se.e(
                        context!!,
                        R.drawable.dark_app_logo
                    )
                )
                findViewById<ImageView>(R.id.iv_no_apps_folder).setImageDrawable(
                    se.e(
                        context!!,
                        R.drawable.dark_no_apps_folder
                    )
                )
                findViewById<TextView>(R.id.tv_no_apps).setTextColor(
                    se.c(context!!, R.color.dark_text_color)
                )

                updateBottomIconTints()

                if (currentTitle == getString(R.string.disabled_apps)) {
                    findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.dark_ic_disbaled_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
                        se.c(context!!, R.color.dark_text_color)
                    )
                } else if (currentTitle == getString(R.string.favourite)) {
                    findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.dark_ic_favourites_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
                        se.c(
                            context!!,
                            R.color.dark_text_color
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
                        se.e(
                            context!!,
                            R.drawable.dark_ic_all_apps_24dp
                        )
                    )
                    findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
                        se.c(context!!, R.color.dark_text_color)
                    )
                }
            }
        }

        // The theme can be applied before the list is built. Touching an uninitialised lateinit
        // adapter would throw, so the refresh is skipped until it exists.
        if (::appsListAdapter.isInitialized) {
            appsListAdapter.notifyDataSetChanged()
        }

    }


    /**
     * Sets "disable_toast" before the rescan starts, then processes installed apps on a new
     * single-thread executor. The loader dialog and a main-thread handler are handed to that work.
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
                this,
                resetHandler,
                resetExecutor,
                dialogLoader
            )
        })
    }

    /**
     * If both lists are empty, this asks the server to check and update the apps list. Otherwise
     * both lists go to removeAppsListOnServer together.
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
     * Puts all four bottom-bar items back to their default icons and text colour. Callers then
     * highlight the active tab on top of this.
     */
    fun updateBottomIconTints() {
        findViewById<ImageView>(R.id.iv_all_apps).setImageDrawable(
            se.e(
                context!!,
                R.drawable.ic_all_apps_24dp
            )
        )
        findViewById<ImageView>(R.id.iv_disabled_apps).setImageDrawable(
            se.e(
                context!!,
                R.drawable.ic_disbaled_apps_24dp
            )
        )
        findViewById<ImageView>(R.id.iv_favourites_apps).setImageDrawable(
            se.e(
                context!!,
                R.drawable.ic_favourites_24dp
            )
        )
        findViewById<ImageView>(R.id.iv_bottom_settings).setImageDrawable(
            se.e(
                context!!,
                R.drawable.ic_settings_24dp
            )
        )

        // Adjust text color
        findViewById<TextView>(R.id.tv_bottom_installed).setTextColor(
            se.c(context!!, R.color.dark_text_icon_color)
        )
        findViewById<TextView>(R.id.tv_bottom_disabled).setTextColor(
            se.c(context!!, R.color.dark_text_icon_color)
        )
        findViewById<TextView>(R.id.tv_bottom_favourites).setTextColor(
            se.c(context!!, R.color.dark_text_icon_color)
        )
        findViewById<TextView>(R.id.tv_bottom_settings).setTextColor(
            se.c(context!!, R.color.dark_text_icon_color)
        )
    }

    /**
     * Marks the database as not initialised and loads all installed applications
     * on a background executor; the handler is passed along for work on the main thread.
     */
    fun fetchAndLoadAllApplications() {
        Log.e("MainActivity", "fetchAndLoadAllApplications: ")
        // The flag is cleared before the background scan is queued, so anything reading it in the
        // meantime sees an uninitialised database.
        sessionManager.setBoolean("database_initialised_v1", false)
        val fetchAllAppsExecutor: ExecutorService =
            Executors.newSingleThreadExecutor()
        val fetchAllAppsHandler: Handler = Handler(Looper.getMainLooper())
        // These containers are created here and passed into the worker, which fills them on the
        // executor thread.
        val scannedAppsList: cl0<Any> = cl0<Any>()
        val hashes: ArrayList<Any> = ArrayList<Any>()
        val existingDBApps: ArrayList<Any> = ArrayList<Any>()
        val deletedDBApps: ArrayList<Any> = ArrayList<Any>()
        // Ref.IntRef is a mutable int box. It lets the called function update a count that the
        // caller's references also see.
        var deletedCount: Ref.IntRef = Ref.IntRef()

        fetchAllAppsExecutor.execute(
            Runnable {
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
     * Applies the same drawable resource to five views. se.e is called once for each view.
     */
    fun setFiveImageDrawables(
        ivDrawable1: ImageView,
        ivDrawable2: ImageView,
        ivDrawable3: ImageView,
        ivDrawable4: ImageView,
        ivDrawable5: ImageView,
        resId: Int,
    ) {
        ivDrawable1.setImageDrawable(se.e(context!!, resId))
        ivDrawable2.setImageDrawable(se.e(context!!, resId))
        ivDrawable3.setImageDrawable(se.e(context!!, resId))
        ivDrawable4.setImageDrawable(se.e(context!!, resId))
        ivDrawable5.setImageDrawable(se.e(context!!, resId))
    }

    /**
     * The title is compared with localised resource strings, so the match follows the current
     * locale. An empty or unrecognised title falls back to loading all packages.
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
     * Toggles filterType in pendingPackageNames, then shows the selected or unselected dot for the
     * current theme. An entry is added only when absent, so each filter appears at most once.
     */
    fun toggleFilterSelection(filterType: String, rightDrawableImgView: ImageView) {
        // state change of the item on tap

        if (pendingPackageNames.contains(filterType)) {
            pendingPackageNames.remove(filterType)
        } else {
            pendingPackageNames.add(filterType)
        }

        // Membership is re-read after the toggle, so the icon always reflects the new state.
        val isSelected = pendingPackageNames.contains(filterType)

        if (isSelected) {
            // The theme mapping matches applyThemeToViews: 0 is light, 2 is charcoal, anything
            // else is dark.
            when (sessionManager.getInt("themeType")) {
                0 -> rightDrawableImgView.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.light_dot_selected
                    )
                )

                2 -> rightDrawableImgView.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.charcoal_dot_selected
                    )
                )

                else -> rightDrawableImgView.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.dark_dot_selected
                    )
                )

            }
        } else {
            when (sessionManager.getInt("themeType")) {
                0 -> rightDrawableImgView.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.light_dot_unselected
                    )
                )

                2 -> rightDrawableImgView.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.charcoal_dot_unselected
                    )
                )

                else -> rightDrawableImgView.setImageDrawable(
                    se.e(
                        context,
                        R.drawable.dark_dot_unselected
                    )
                )
            }
        }
    }

    /**
     * This suppresses the lint warning for full-list refreshes.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterDisableFavouriteAppsList(filterType: String) {
        Log.e("MainActivity", "filterDisableFavouriteAppsList: ")
        // The list is emptied at once but only refilled by the posted task. Until that task runs,
        // appsList stays empty.
        appsList.clear()
        // Posting to the main looper defers loadAppsByKey until the current main-thread message
        // has finished.
        Handler(Looper.getMainLooper()).post { loadAppsByKey(this, filterType) }
    }

    /**
     * Rebuilds appsList from every PackageModel in the default Realm, keeping only the bloatware
     * types named in pendingPackageNames.
     */
    fun filterByBloatwareType() {
        val allApps = Realm.getDefaultInstance().where(PackageModel::class.java).findAll()
        // The matches are copied into a plain list so the filters below work on one fixed
        // snapshot.
        val temp: ArrayList<PackageModel> = ArrayList(allApps)

        appsList.clear()

        // Results are grouped in the fixed order Recommended, Advanced, Expert, Safe, Unsafe, not
        // in database order. The match ignores case, and packages with a null or empty type never
        // match. If nothing is selected, the list ends up empty.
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
        setDataInRecyclerView("No bloatware apps found.")
    }

}
