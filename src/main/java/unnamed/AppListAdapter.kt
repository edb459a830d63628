/*
 * Drives a RecyclerView of PackageModel rows. onCreateViewHolder picks a grid or list row layout.
 * onBindViewHolder paints the label, version, icon, colours and state icons from the model, Device
 * and the SessionManager theme, then attaches three click handlers. The state button goes through
 * onEnableDisableClick, which starts activation or the owner-app steps dialog, enables the
 * package, or disables it (first asking through a warning dialog whose confirmation runs
 * onEnableDisableConfirm); the star goes through onFavouriteClick, and the row body opens
 * PackageDetailsActivity. Each state-changing handler writes the model to the default Realm in its
 * own transaction and then rebinds the row, or removes it from appsList when the MainActivity tab
 * no longer fits it.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.school.optimize.R
import com.school.optimize.activities.MainActivity
import com.school.optimize.activities.PackageDetailsActivity
import com.school.optimize.activities.SearchAppsActivity
import com.school.optimize.bloat.Bloatware
import com.school.optimize.engine.Device
import com.school.optimize.helpers.OwnerAppStepsDialog
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils

import io.realm.Realm

/**
 * Binds PackageModel rows, hides or unhides packages through Device, and writes
 * isChecked and isFavourite back to Realm. Each handler ends by refreshing the touched row
 * according to which activity hosts the list.
 */
class AppListAdapter(
    private val context: Context,
    private val appsList: MutableList<PackageModel>
) :
    RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

    /**
     * One shared SessionManager supplies every preference read here: themeType (0 picks the black
     * drawables, 2 the night ones, any other value the default ones), use_owner_app_method, the
     * retry_license counter and is_app_layout_grid_type.
     */
    private val sessionManager: SessionManager = SessionManager.getInstance(context)
    /**
     * A single dialog instance serves all rows; onEnableDisableClick shows it when owner-app
     * rights are needed and missing, and hides it once they are present.
     */
    private val ownerAppStepsDialog = OwnerAppStepsDialog(context)

    /**
     * Looks up each row widget once when the holder is created, so a recycled row can be repainted
     * without further findViewById calls; every id must exist in both row layouts that
     * onCreateViewHolder may inflate.
     */
    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val appIconView: ImageView = itemView.findViewById(R.id.iv_app_icon)
        val appNameView: TextView = itemView.findViewById(R.id.tv_app_name)
        val packageNameView: TextView = itemView.findViewById(R.id.tv_package_name)
        val packageInfoView: TextView = itemView.findViewById(R.id.tv_package_info)
        // onBindViewHolder hides this layout for models whose package name is null or empty.
        val appDetailsLayout: LinearLayout = itemView.findViewById(R.id.ll_app_details)
        // The state button: onBindViewHolder gives a package that Device reports as not enabled an
        // ic_app_enabled variant, and an enabled package an ic_app_disabled variant.
        val enableDisableView: ImageView = itemView.findViewById(R.id.iv_enable_disable_app)
        val favouriteView: ImageView = itemView.findViewById(R.id.iv_favourite)
    }

    /**
     * Runs only from the callback passed to Utils.showAlertDialogCallback, after the user accepts
     * disabling bloatware whose type is not Recommended. It disables the package, then saves and
     * refreshes exactly as onEnableDisableClick does. position is the adapter position captured
     * when the button was tapped; it is not re-read at confirmation.
     */
    private fun onEnableDisableConfirm(
        appModel: PackageModel,
        holder: AppViewHolder,
        position: Int,
        dialog: DialogInterface?,
        which: Int
    ) {
        // A null dialog skips the dismiss; the rest of the method still runs.
        dialog?.dismiss()
        Device.getInstance()
            .disablePackage(appModel.packageName, context)
        // Unthemed drawable, the one onBindViewHolder uses for a non-enabled package under the
        // default theme; the refresh below rebinds or removes the row, replacing it.
        holder.enableDisableView.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_app_enabled
            )
        )
        try {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            // isChecked means disabled through a working control method. It is true only when
            // Samsung activation or owner-app rights are present and Device now reports the
            // package as not enabled. Example: owner app with the package disabled gives true;
            // with neither method it is false whatever the package state, so the next tap takes
            // the enable branch of onEnableDisableClick.
            appModel.isChecked = (Utils.isDeviceSamsungAndActivated(context) || Device.getInstance()
                .isOwnerApp()) && !Device.getInstance().isPackageEnabled(
                appModel.packageName,
                context
            )
            // copyToRealmOrUpdate stores the model under its primary key, replacing the existing
            // row instead of adding a second one. Any exception in this block is only printed, and
            // the UI refresh below still runs.
            realm.copyToRealmOrUpdate(appModel)
            realm.commitTransaction()
            realm.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The refresh depends on the host. SearchAppsActivity rebinds the row and broadcasts so
        // listeners reload from the database. MainActivity drops the row only on the Disabled tab
        // when the package is still enabled, and otherwise rebinds it. Any other host just rebinds
        // it.
        if (context is SearchAppsActivity) {
            notifyItemChanged(position)
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("updateAppsListFromDatabase"))
        } else if (context is MainActivity) {
            // The title is compared with label_disabled, ignoring case; a null or empty title goes
            // straight to a plain rebind.
            if (!TextUtils.isEmpty((context as MainActivity).currentTitle) && (context as MainActivity).currentTitle
                    .equals(
                        (context as MainActivity).resources.getString(R.string.label_disabled),
                        ignoreCase = true
                    )
            ) {
                if (Device.getInstance()
                        .isPackageEnabled(appModel.packageName, context)
                ) {
                    // The row leaves appsList and the view, and the broadcast is sent alongside.
                    appsList.removeAt(position)
                    notifyItemRemoved(position)
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("updateAppsListFromDatabase"))
                } else {
                    // The package is now disabled, so it stays on the Disabled tab and is only
                    // rebound.
                    notifyItemChanged(position)
                }
            } else {
                notifyItemChanged(position)
            }
        } else {
            notifyItemChanged(position)
        }
    }

    /**
     * Handles a tap on the state button. The outer test takes the enable path when the package
     * currently counts as disabled, and the disable path otherwise. Both paths end with the same
     * Realm write and host-dependent refresh, which re-read the package state from Device instead
     * of relying on what the branch did.
     */
    private fun onEnableDisableClick(
        appModel: PackageModel,
        holder: AppViewHolder,
        position: Int,
        v: View?
    ) {
        // Without Samsung activation or owner-app rights the stored isChecked decides; with
        // either, the live state from Device decides. The write at the end stores false when no
        // method is present, so such a device always lands in this enable branch. Example: owner
        // app and package disabled gives !isPackageEnabled true, which takes the enable path.
        if (if ((!Utils.isDeviceSamsungAndActivated(context)) && !Device.getInstance()
                .isOwnerApp()
        ) !appModel.isChecked else !Device.getInstance().isPackageEnabled(
                appModel.packageName,
                context
            )
        ) {
            // On Samsung devices use_owner_app_method chooses the route. The owner-app route shows
            // the steps dialog when rights are missing. Otherwise the dialog is hidden,
            // retry_license counts another attempt, and the host activity is asked to start
            // activation.
            if (Utils.isDeviceSamsung()) {
                if (sessionManager.getBoolean("use_owner_app_method")) {
                    if (!Device.getInstance().isOwnerApp()) {
                        ownerAppStepsDialog.showDialog()
                    }
                } else {
                    ownerAppStepsDialog.hideDialog()
                    // Each activation started from a row tap adds one to retry_license. The two
                    // hosts are checked separately, so a context that is neither still raises the
                    // count but starts nothing.
                    val retryCount = sessionManager.getInt("retry_license")
                    sessionManager.setInt("retry_license", retryCount + 1)
                    if (context is MainActivity) {
                        (context as MainActivity).startActivation()
                    }
                    if (context is SearchAppsActivity) {
                        (context as SearchAppsActivity).checkAdminAndKnoxLicense()
                    }
                }
            } else if (!Device.getInstance().isOwnerApp()) {
                ownerAppStepsDialog.showDialog()
            } else {
                ownerAppStepsDialog.hideDialog()
            }
            // The dialog and activation calls above do not return early, so this installed check
            // runs in every case, and enablePackage is tried only for installed packages.
            if (Device.getInstance().isApplicationInstalled(
                    appModel.packageName,
                    context
                )
            ) {
                Device.getInstance().enablePackage(
                    appModel.packageName,
                    context
                )
                // Whatever is set here or in the else branch is replaced at once by the theme
                // switch below, which decides what the button finally shows.
                holder.enableDisableView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_disabled
                    )
                )
            } else {
                holder.enableDisableView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_disabled
                    )
                )
            }
            // Theme 0 takes the black variant, 2 the night variant, and any other value the
            // default. Example: themeType 1 ends on ic_app_disabled, the drawable onBindViewHolder
            // uses for an enabled package.
            when (sessionManager.getInt("themeType")) {
                0 -> {
                    holder.enableDisableView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_disabled_black
                        )
                    )
                }
                2 -> {
                    holder.enableDisableView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_disabled_night
                        )
                    )
                }
                else -> {
                    holder.enableDisableView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_disabled
                        )
                    )
                }
            }
        } else {
            // Disable path. A package found among DevicePolicyManager's active admins is refused
            // with a toast, and only the save and refresh at the end follow.
            if (!isPackageDeviceAdmin(packageName = appModel.packageName, context = context)) {
                // Reaching the disable path with no control method means the stored isChecked was
                // true. The same activation or owner-app prompt as in the enable path is shown
                // instead of disabling.
                if ((!Utils.isDeviceSamsungAndActivated(context)) && !Device.getInstance()
                        .isOwnerApp()
                ) {
                    // Samsung without the owner-app choice starts activation and counts the
                    // attempt; every other case, including non-Samsung devices, gets the steps
                    // dialog.
                    if (Utils.isDeviceSamsung() && !sessionManager.getBoolean("use_owner_app_method")) {
                        val retryCount = sessionManager.getInt("retry_license")
                        sessionManager.setInt("retry_license", retryCount + 1)
                        if (context is MainActivity) {
                            (context as MainActivity).startActivation()
                        }
                        if (context is SearchAppsActivity) {
                            (context as SearchAppsActivity).checkAdminAndKnoxLicense()
                        }
                    } else {
                        ownerAppStepsDialog.showDialog()
                    }
                } else if (Device.getInstance()
                        .isApplicationInstalled(
                            appModel.packageName,
                            context
                        )
                ) {
                    // Logs the bloatware flag, the system-app flag and whether the type differs
                    // from Recommended; it has no effect on the decision below.
                    Log.e(
                        AppListAdapter::class.java.simpleName,
                        "onBindViewHolder: " + Bloatware.INSTANCE.isBloatware(appModel.packageName) +
                                " : " + PackageHelper.isSystemApp(
                            context,
                            appModel.packageName
                        ) + " : " + !(Bloatware.INSTANCE.bloatWareType(
                            appModel.packageName
                        ).equals("Recommended", ignoreCase = true))
                    )
                    // A warning is required when the package is listed as bloatware with a type
                    // other than Recommended. The second clause adds a system-app test to those
                    // same two conditions, so it can be true only when the first is. Example: type
                    // Unsafe shows the danger dialog, while type Recommended or an unlisted
                    // package is disabled at once.
                    if ((Bloatware.INSTANCE.isBloatware(appModel.packageName) && !Bloatware.INSTANCE.bloatWareType(
                            appModel.packageName
                        ).equals("Recommended", ignoreCase = true)) ||
                        (Bloatware.INSTANCE.isBloatware(appModel.packageName) && !Bloatware.INSTANCE.bloatWareType(
                            appModel.packageName
                        ).equals("Recommended", ignoreCase = true) && PackageHelper.isSystemApp(
                            context,
                            appModel.packageName
                        ))
                    ) {
                        // Nothing is disabled in this method on this path: execution goes on to
                        // the Realm write and refresh below. The callback calls
                        // onEnableDisableConfirm with this tap's model, holder and position, which
                        // disables the package and repeats the write and refresh.
                        Utils.showAlertDialogCallback(
                            context,
                            context.resources.getString(R.string.label_danger),
                            context.resources.getString(R.string.label_device_may_not_work),
                            { dialogInterface, i ->
                                onEnableDisableConfirm(
                                    appModel = appModel,
                                    holder = holder,
                                    position = position,
                                    dialog = dialogInterface,
                                    which = i
                                )
                            }
                        )
                    } else {
                        // No warning needed: the package is disabled immediately, and the button
                        // gets the themed ic_app_disabled variant until the refresh below rebinds
                        // the row.
                        Device.getInstance()
                            .disablePackage(
                                appModel.packageName,
                                context
                            )
                        when (sessionManager.getInt("themeType")) {
                            0 -> {
                                holder.enableDisableView.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.ic_app_disabled_black
                                    )
                                )
                            }
                            2 -> {
                                holder.enableDisableView.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.ic_app_disabled_night
                                    )
                                )
                            }
                            else -> {
                                holder.enableDisableView.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.ic_app_disabled
                                    )
                                )
                            }
                        }
                    }
                }
            } else {
                Utils.showToast(
                    context,
                    context.resources.getString(R.string.msg_cannot_uninstall_admin_apps)
                )
            }
        }
        // The same write as in onEnableDisableConfirm, made after every outcome above (including
        // the toast and the prompts), so isChecked follows the state Device reports at this
        // moment.
        try {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            appModel.isChecked = (Utils.isDeviceSamsungAndActivated(context) || Device.getInstance()
                .isOwnerApp()) && !Device.getInstance().isPackageEnabled(
                appModel.packageName,
                context
            )
            realm.copyToRealmOrUpdate(appModel)
            realm.commitTransaction()
            realm.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The same host-dependent refresh as in onEnableDisableConfirm. On MainActivity's Disabled
        // tab, a package that this tap enabled is removed from appsList and from the view.
        if (context is SearchAppsActivity) {
            notifyItemChanged(position)
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("updateAppsListFromDatabase"))
        } else if (context is MainActivity) {
            if (!TextUtils.isEmpty((context as MainActivity).currentTitle) && (context as MainActivity).currentTitle
                    .equals(
                        (context as MainActivity).resources.getString(R.string.label_disabled),
                        ignoreCase = true
                    )
            ) {
                if (Device.getInstance()
                        .isPackageEnabled(appModel.packageName, context)
                ) {
                    appsList.removeAt(position)
                    notifyItemRemoved(position)
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("updateAppsListFromDatabase"))
                } else {
                    notifyItemChanged(position)
                }
            } else {
                notifyItemChanged(position)
            }
        } else {
            notifyItemChanged(position)
        }
    }

    /**
     * Toggles isFavourite. The star is set to the state after the toggle before the Realm write,
     * and the refresh below rebinds from the model afterwards.
     */
    private fun onFavouriteClick(
        appModel: PackageModel,
        holder: AppViewHolder,
        position: Int,
        v: View?
    ) {
        // The package is a favourite and is about to be cleared, so the disabled star is shown;
        // the else branch shows the enabled star for the opposite case.
        if (appModel.isFavourite) {
            holder.favouriteView.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favourite_disabled
                )
            )
        } else {
            holder.favouriteView.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_favourite_enabled
                )
            )
        }
        try {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            // The flip happens inside the transaction. If getting the Realm or starting the
            // transaction throws, the model keeps its old value, and the rebind below paints the
            // star from that value.
            appModel.isFavourite = !appModel.isFavourite
            realm.copyToRealmOrUpdate(appModel)
            realm.commitTransaction()
            realm.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (context is SearchAppsActivity) {
            notifyItemChanged(position)
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("updateAppsListFromDatabase"))
        } else if (context is MainActivity) {
            // On the Favourites tab, a package that is no longer a favourite is removed from the
            // list. Unlike the Disabled check, this title comparison is case-sensitive.
            if (!TextUtils.isEmpty((context as MainActivity).currentTitle) && (context as MainActivity).currentTitle
                    .equals((context as MainActivity).resources.getString(R.string.label_favourites))
            ) {
                if (!appModel.isFavourite) {
                    appsList.removeAt(position)
                    notifyItemRemoved(position)
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("updateAppsListFromDatabase"))
                } else {
                    notifyItemChanged(position)
                }
            } else {
                notifyItemChanged(position)
            }
        } else {
            notifyItemChanged(position)
        }
    }

    /**
     * Opens PackageDetailsActivity for the row, passing appInfo under "name" and the package name
     * under "package_name". The log line carries an onBindViewHolder label although it runs on
     * click.
     */
    private fun onItemDetailsClick(appModel: PackageModel, v: View?) {
        Log.e(
            AppListAdapter::class.java.simpleName, "onBindViewHolder: " +
                    "App Name : " + appModel.appInfo + " : Package Name : " + appModel.packageName
        )
        val intent = Intent(context, PackageDetailsActivity::class.java)
        intent.putExtra("name", appModel.appInfo)
        intent.putExtra("package_name", appModel.packageName)
        context.startActivity(intent)
    }

    /**
     * Returns true when packageName belongs to one of the device's active admin components. A null
     * list from DevicePolicyManager yields false. The scan stops with false at the first admin
     * whose package name is empty, so admins after it are not compared. Example: admins [a.b, c.d]
     * with packageName c.d give true; ["", c.d] give false.
     */
    fun isPackageDeviceAdmin(packageName: String, context: Context): Boolean {
        val devicePolicyManager =
            context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val activeAdmins =
            devicePolicyManager.activeAdmins
        if (activeAdmins != null) {
            for (admin in activeAdmins) {
                if (admin.packageName.isEmpty()) {
                    return false
                } else if (admin.packageName.contentEquals(packageName)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Repaints a possibly recycled row from appsList[position], Device and the theme, then
     * replaces the click listeners. The name colour, the package-name colour and the state icon
     * are set on every branch of their tests, so none of them keeps a value from the row's
     * previous item. SetTextI18n is suppressed for the concatenated version text.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val appModel = appsList[position]

        // A model with a null or empty package name hides the details layout, but the name colour,
        // state icon and listeners below are still set for it.
        if (appModel.packageName != null && !TextUtils.isEmpty(appModel.packageName)) {
            holder.appDetailsLayout.visibility = View.VISIBLE
            // An empty label falls back to the name PackageHelper.getAppPackageName returns for
            // the package.
            if (!TextUtils.isEmpty(appModel.packageLabel)) {
                holder.appNameView.text = appModel.packageLabel
            } else {
                holder.appNameView.text = PackageHelper.getAppPackageName(
                    context,
                    appModel.packageName
                )
            }
            holder.packageNameView.text = appModel.packageName
            // Example: versionName 2.1 and versionCode 21 are shown as "Version : 2.1 / 21".
            holder.packageInfoView.text =
                "Version : " + appModel.versionName + " / " + appModel.versionCode
            // Stored icon bytes are decoded into a bitmap on every bind; without them a themed
            // default icon is used.
            if ((appsList[position].packageIcon != null)) {
                holder.appIconView.setImageBitmap(
                    BitmapFactory.decodeByteArray(
                        appsList[position].packageIcon,
                        0,
                        appsList[position].packageIcon!!.size
                    )
                )
            } else {
                when (sessionManager.getInt("themeType")) {
                    0 -> {
                        holder.appIconView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_default_icon_black
                            )
                        )
                    }
                    2 -> {
                        holder.appIconView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_default_icon_night
                            )
                        )
                    }
                    else -> {
                        holder.appIconView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_default_icon
                            )
                        )
                    }
                }
            }
            // The favourite star is painted only for models with a package name.
            if (appModel.isFavourite) {
                holder.favouriteView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favourite_enabled
                    )
                )
            } else {
                holder.favouriteView.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favourite_disabled
                    )
                )
            }
        } else {
            holder.appDetailsLayout.visibility = View.GONE
        }
        // Name colour. Category 100 rows whose appType is not 2 are coloured by bloatWareType,
        // ignoring case: Unsafe red, Advanced orange, Expert yellow, Safe yellow-green, and any
        // other or empty type magenta. Other rows get the fixed parsed colour for app types 2 and
        // 3 and black otherwise. Example: category 100, appType 1, type "advanced" gives orange.
        if (appModel.appCategory == 100 && appModel.appType != 2) {
            if (!TextUtils.isEmpty(appModel.bloatWareType)) {
                if (appModel.bloatWareType.equals("Unsafe", ignoreCase = true))
                    holder.appNameView.setTextColor(Color.RED)
                else if (appModel.bloatWareType.equals("Advanced", ignoreCase = true))
                    holder.appNameView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorOrange
                        )
                    )
                else if (appModel.bloatWareType.equals("Expert", ignoreCase = true))
                    holder.appNameView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorYellow
                        )
                    )
                else if (appModel.bloatWareType.equals("Safe", ignoreCase = true))
                    holder.appNameView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorYellowGreen
                        )
                    )
                else
                    holder.appNameView.setTextColor(Color.MAGENTA)
            } else {
                holder.appNameView.setTextColor(Color.MAGENTA)
            }
        } else {
            if (appModel.appType == 2 || appModel.appType == 3) {
                holder.appNameView.setTextColor(Color.parseColor("#009688"))
            } else
                holder.appNameView.setTextColor(Color.BLACK)
        }
        // The state icon follows Device only when owner-app rights are present, or when both
        // isDeviceSamsung and isDeviceSamsungAndActivated hold. A package that is not enabled gets
        // an ic_app_enabled variant and colorDisabled package text; an enabled one gets an
        // ic_app_disabled variant and grey text chosen by theme.
        if ((Device.getInstance().isOwnerApp()) || (Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                context
            ))
        ) {
            if (!Device.getInstance()
                    .isPackageEnabled(appModel.packageName, context)
            ) {
                when (sessionManager.getInt("themeType")) {
                    0 -> {
                        holder.enableDisableView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_app_enabled_black
                            )
                        )
                    }
                    2 -> {
                        holder.enableDisableView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_app_enabled_night
                            )
                        )
                    }
                    else -> {
                        holder.enableDisableView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_app_enabled
                            )
                        )
                    }
                }
                holder.packageNameView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorDisabled
                    )
                )
            } else {
                when (sessionManager.getInt("themeType")) {
                    0 -> {
                        holder.enableDisableView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_app_disabled_black
                            )
                        )
                        holder.packageNameView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorGreyBlack
                            )
                        )
                    }
                    2 -> {
                        holder.enableDisableView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_app_disabled_night
                            )
                        )
                        holder.packageNameView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorGreyDark
                            )
                        )
                    }
                    else -> {
                        holder.enableDisableView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_app_disabled
                            )
                        )
                        holder.packageNameView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.colorGrey
                            )
                        )
                    }
                }
            }
        } else {
            // With no control method, every row is painted like an enabled package, whatever its
            // real state.
            when (sessionManager.getInt("themeType")) {
                0 -> {
                    holder.enableDisableView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_disabled_black
                        )
                    )
                    holder.packageNameView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorGreyBlack
                        )
                    )
                }
                2 -> {
                    holder.enableDisableView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_disabled_night
                        )
                    )
                    holder.packageNameView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorGreyDark
                        )
                    )
                }
                else -> {
                    holder.enableDisableView.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_disabled
                        )
                    )
                    holder.packageNameView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorGrey
                        )
                    )
                }
            }
        }
        // The listeners capture this bind's model and holder, take the row's position when
        // clicked, and are replaced on the next bind.
        holder.enableDisableView.setOnClickListener { view ->
            onEnableDisableClick(
                appModel = appModel,
                holder = holder,
                position = holder.adapterPosition,
                v = view
            )
        }
        holder.favouriteView.setOnClickListener { view ->
            onFavouriteClick(
                appModel = appModel,
                holder = holder,
                position = holder.adapterPosition,
                v = view
            )
        }
        holder.itemView.setOnClickListener { view ->
            onItemDetailsClick(
                appModel = appModel,
                v = view
            )
        }
    }

    /**
     * The layout comes from is_app_layout_grid_type alone: true inflates the vertical row, false
     * the horizontal one. The preference is read only when a holder is created, so existing
     * holders keep their layout until the RecyclerView creates new ones.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view: View =
            if (sessionManager.getBoolean("is_app_layout_grid_type")) {
                LayoutInflater.from(context)
                    .inflate(R.layout.row_app_packages_vertical, parent, false)
            } else {
                LayoutInflater.from(context)
                    .inflate(R.layout.row_app_packages_horizontal, parent, false)
            }
        return AppViewHolder(itemView = view)
    }

    /**
     * Counts appsList directly. The click handlers shrink it with removeAt before calling
     * notifyItemRemoved, which keeps the count in step with the notifications.
     */
    override fun getItemCount(): Int {
        return appsList.size
    }
}
