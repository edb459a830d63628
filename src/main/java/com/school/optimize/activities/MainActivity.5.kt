package com.school.optimize.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.school.optimize.R
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.OwnerAppStepsDialog
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.DialogUtility
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.jvm.internal.Ref
import unnamed.AppDialog
import unnamed.AppListAdapter
import unnamed.DeviceOwnerHelper

class MainActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {

        lateinit var context: Context
        lateinit var sessionManager: SessionManager
        lateinit var appsListAdapter: AppListAdapter
        lateinit var linearLayoutManager: LinearLayoutManager
        lateinit var gridLayoutManager: GridLayoutManager

        lateinit var ownerAppStepsDialog: OwnerAppStepsDialog

        // Selected bloatware categories used by the filter dialog
        var pendingPackageNames: ArrayList<String> = arrayListOf()

        var appsList: List<PackageModel> = arrayListOf()

        var currentTitle: String = ""

        companion object {
                // Switches the apps list between linear and grid layout and rebinds the adapter
                @JvmStatic
                fun toggle_apps_layout(activity: MainActivity, view: View) {
                        // The stored flag holds the layout shown before this tap, so grid switches
                        // to linear and linear switches to grid. The saved flag and the icon are
                        // updated together so the next tap reads the new state.
                        if (activity.sessionManager.getBoolean("is_app_layout_grid_type")) {
                                activity.rv_apps_list.layoutManager = activity.linearLayoutManager
                                activity.sessionManager.setBoolean("is_app_layout_grid_type", false)
                                activity.iv_app_layout.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_app_layout))
                        } else {
                                activity.rv_apps_list.layoutManager = activity.gridLayoutManager
                                activity.sessionManager.setBoolean("is_app_layout_grid_type", true)
                                activity.iv_app_layout.setImageDrawable(ContextCompat.getDrawable(activity.context, R.drawable.ic_app_layout_qwe))
                        }
                        // A new adapter is built from the current appsList each time the layout
                        // manager changes, so items are laid out again for the new manager.
                        activity.appsListAdapter = AppListAdapter(activity.context, activity.appsList)
                        activity.rv_apps_list.adapter = activity.appsListAdapter

                        // An empty list shows the no-apps panel with its message instead of an
                        // empty grid or list.
                        if (activity.appsList.isNotEmpty()) {
                                activity.ll_no_apps.visibility = View.GONE
                        } else {
                                activity.tv_no_apps.text = activity.getString(R.string.no_rrelevant_apps)
                                activity.ll_no_apps.visibility = View.VISIBLE
                        }
                }

                @JvmStatic
                fun tv_bat_filter(bloatwareAppsDialog: AppDialog, activity: MainActivity, view: View) {
                        // The dialog is dismissed before the check, so an empty selection closes
                        // it and only shows a toast. No filter is applied in that case.
                        bloatwareAppsDialog.dismiss()
                        if (activity.pendingPackageNames.isEmpty()) {
                                Utils.showToast(activity.context, activity.getString(R.string.please_select_filter_to_apply))
                        } else {
                                activity.filterByBloatwareType()
                        }
                }

                @JvmStatic
                fun onLogoutClick(activity: MainActivity, view: View) {
                        Utils.showAlertDialogCallback(activity.context, "Are you sure you want to logout from app?") { dialog, _ ->
                                dialog.dismiss()
                                // Session data is cleared before LoginActivity starts. The
                                // clear-task flags drop this activity from the back stack, so Back
                                // cannot return to it after logout.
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
                        // The icon is chosen from the state before the flip below. Turning the
                        // toggle on also makes the other-bloatware section visible. Turning it off
                        // leaves that section's visibility as it is.
                        if (isAllBloatware.element) {
                                // themeType picks one of three drawable sets: 0, 2, or any other
                                // value, which falls to the else branch.
                                when (activity.sessionManager.getInt("themeType")) {
                                        0 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230928))
                                        2 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230930))
                                        else -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230927))
                                }
                        } else {
                                ll_other_bloatwares.visibility = View.VISIBLE
                                when (activity.sessionManager.getInt("themeType")) {
                                        0 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230932))
                                        2 -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230933))
                                        else -> iv_toggle_all_bl.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230931))
                                }
                        }
                        // The flip happens after the icon is set and before the selection is
                        // rebuilt. The code below reads the new state.
                        isAllBloatware.element = !isAllBloatware.element
                        // The selection is always rebuilt from scratch. Turning on selects all
                        // five categories. Turning off leaves pendingPackageNames empty, so a
                        // later filter tap only shows the select-a-filter toast.
                        activity.pendingPackageNames.clear()
                        if (isAllBloatware.element) {
                                activity.pendingPackageNames.add("Recommended")
                                activity.pendingPackageNames.add("Advanced")
                                activity.pendingPackageNames.add("Unsafe")
                                activity.pendingPackageNames.add("Expert")
                                activity.pendingPackageNames.add("Safe")
                                when (activity.sessionManager.getInt("themeType")) {
                                        // All five category icons get the same drawable as the
                                        // master toggle for the new state and theme.
                                        0 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, 2131230932)
                                        2 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, 2131230933)
                                        else -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, 2131230931)
                                }
                        } else {
                                when (activity.sessionManager.getInt("themeType")) {
                                        0 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, 2131230928)
                                        2 -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, 2131230930)
                                        else -> activity.setFiveImageDrawables(iv_toggle_recommended_bl, iv_toggle_unsafe_bl, iv_toggle_advanced_bl, iv_toggle_expert_bl, iv_toggle_safe_bl, 2131230927)
                                }
                        }
                }

                @JvmStatic
                fun onInstalledTabClick(activity: MainActivity, view: View) {
                        activity.currentTitle = activity.getString(R.string.nav_item_existing_packages)
                        // All bottom tabs are reset before the chosen tab is highlighted. Calling
                        // this after the highlight would undo it.
                        activity.updateBottomIconTints()
                        when (activity.sessionManager.getInt("themeType")) {
                                0 -> {
                                        activity.iv_all_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230981))
                                        activity.tv_bottom_installed.setTextColor(ContextCompat.getColor(activity.context, 2131099718))
                                }
                                2 -> {
                                        activity.iv_all_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230982))
                                        activity.tv_bottom_installed.setTextColor(ContextCompat.getColor(activity.context, 2131099722))
                                }
                                else -> {
                                        activity.iv_all_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230980))
                                        activity.tv_bottom_installed.setTextColor(ContextCompat.getColor(activity.context, 2131099717))
                                }
                        }
                        // The title is stored here, but the toolbar text is not set in this
                        // handler.
                        activity.loadBloatwareApps()
                }

                @JvmStatic
                fun onDisabledTabClick(activity: MainActivity, view: View) {
                        activity.currentTitle = activity.getString(R.string.disabled)
                        activity.tv_toolbar_title.text = activity.currentTitle
                        activity.updateBottomIconTints()

                        when (activity.sessionManager.getInt("themeType")) {
                                0 -> {
                                        activity.iv_disabled_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230947))
                                        activity.tv_bottom_disabled.setTextColor(ContextCompat.getColor(activity.context, 2131099718))
                                }
                                2 -> {
                                        activity.iv_disabled_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230948))
                                        activity.tv_bottom_disabled.setTextColor(ContextCompat.getColor(activity.context, 2131099722))
                                }
                                else -> {
                                        activity.iv_disabled_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230946))
                                        activity.tv_bottom_disabled.setTextColor(ContextCompat.getColor(activity.context, 2131099717))
                                }
                        }
                        // "isChecked" is the key used to filter this list, while the favourites
                        // tab uses "isFavourite".
                        activity.filterDisableFavouriteAppsList("isChecked")
                }

                @JvmStatic
                fun onFavouritesTabClick(activity: MainActivity, view: View) {
                        activity.currentTitle = activity.getString(R.string.favourite)
                        activity.tv_toolbar_title.text = activity.currentTitle
                        activity.updateBottomIconTints()

                        when (activity.sessionManager.getInt("themeType")) {
                                0 -> {
                                        activity.iv_favourites_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230957))
                                        activity.tv_bottom_favourites.setTextColor(ContextCompat.getColor(activity.context, 2131099718))
                                }
                                2 -> {
                                        activity.iv_favourites_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230958))
                                        activity.tv_bottom_favourites.setTextColor(ContextCompat.getColor(activity.context, 2131099722))
                                }
                                else -> {
                                        activity.iv_favourites_apps.setImageDrawable(ContextCompat.getDrawable(activity.context, 2131230956))
                                        activity.tv_bottom_favourites.setTextColor(ContextCompat.getColor(activity.context, 2131099717))
                                }
                        }

                        activity.filterDisableFavouriteAppsList("isFavourite")
                }

                @JvmStatic
                fun onSettingsTabClick(activity: MainActivity, view: View) {
                        // No tab is highlighted after the reset, because settings opens in a
                        // separate activity.
                        activity.updateBottomIconTints()
                        activity.startActivity(Intent(activity.context, AllSettingsActivity::class.java))
                }

                // Continues only when the device is activated; otherwise leads the user to the matching activation flow
                @JvmStatic
                fun onLoadAppsClick(activity: MainActivity, importExportAppsDialog: AppDialog, view: View) {
                        // This branch runs only when the device is neither Samsung-activated nor a
                        // device owner. Each path that leads to activation closes the dialog and
                        // returns without loading apps.
                        if (!Utils.isDeviceSamsungAndActivated(activity.context) && !DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                                if (Utils.isDeviceSamsung()) {
                                        // On Samsung, the saved use_owner_app_method preference
                                        // chooses the owner-app steps. Without that preference,
                                        // the Samsung activation flow starts instead.
                                        if (activity.sessionManager.getBoolean("use_owner_app_method")) {
                                                if (!DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                                                        importExportAppsDialog.dismiss()
                                                        activity.ownerAppStepsDialog.showDialog()
                                                        return
                                                }
                                        } else if (!Utils.isDeviceSamsungAndActivated(activity.context)) {
                                                importExportAppsDialog.dismiss()
                                                activity.startActivation()
                                                return
                                        }
                                } else if (!DeviceOwnerHelper.getInstance().isDeviceOwner()) {
                                        importExportAppsDialog.dismiss()
                                        activity.ownerAppStepsDialog.showDialog()
                                        return
                                }
                        } else {
                                // disable_toast is set before the confirmation dialog is shown, so
                                // it stays set whether the user confirms or dismisses.
                                activity.sessionManager.setBoolean("disable_toast", true)
                                // The dialog strings come from resources and are loaded by numeric
                                // ID. Only the positive button loads the apps.
                                DialogUtility.showYesNoDialog(activity.context, activity.getString(2131886406), activity.getString(2131886404),
                                        { dialog, _ ->
                                                dialog.dismiss()
                                                activity.loadAppsWithDialog()
                                        },
                                        { dialog, which -> onDialogDismissClick(dialog, which) })
                        }
                }

                @JvmStatic
                fun onExportAppsClick(activity: MainActivity, importExportAppsDialog: AppDialog, view: View) {
                        // On Tiramisu the request asks only for READ_MEDIA_IMAGES. Otherwise it
                        // asks for both legacy storage permissions.
                        val permissions = if (Utils.isTiramisu()) arrayOf("android.permission.READ_MEDIA_IMAGES")
                        else arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        // On Tiramisu, a granted READ_MEDIA_IMAGES skips the legacy checks. In
                        // every other case, both legacy read and write must be granted before the
                        // export screen opens.
                        if (!(Utils.isTiramisu() && ContextCompat.checkSelfPermission(activity.context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED)) {
                                if (ContextCompat.checkSelfPermission(activity.context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        // The request returns without dismissing the dialog, so
                                        // the user taps export again after granting. Import uses
                                        // the same request code, 1111, so a permission result
                                        // cannot tell the two apart by code.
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
                        // "type" = "export" selects export mode. Import starts the same activity
                        // without this extra.
                        intent.putExtra("type", "export")
                        activity.startActivity(intent)
                }

                @JvmStatic
                fun onImportAppsClick(activity: MainActivity, importExportAppsDialog: AppDialog, view: View) {
                        val permissions = if (Utils.isTiramisu()) arrayOf("android.permission.READ_MEDIA_IMAGES")
                        else arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        // These are the same permission rules as export: on Tiramisu a granted
                        // READ_MEDIA_IMAGES is enough; otherwise both legacy storage permissions
                        // are required.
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
                        // No "type" extra is passed here, unlike export.
                        activity.startActivity(Intent(activity.context, ImportExportFilesActivity::class.java))
                }
        }
}
