/*
 * Shows one RecyclerView row per stored package record and turns taps on a row into enabling or
 * disabling the package, toggling a favourite flag, or opening a details screen.
 * onCreateViewHolder picks a grid or list layout from a session flag. onBindViewHolder fills the
 * holder and attaches three click listeners that capture that row's model. The enable/disable and
 * favourite listeners change device or model state, save the flipped flag through Realm, then
 * redraw or remove the row depending on whether the host is MainActivity or SearchAppsActivity,
 * and may broadcast updateAppsListFromDatabase. isPackageAdmin keeps active device administrators
 * from being disabled.
 */
package com.school.optimize.adapters

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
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
 * appsList is only read here. notifyItemRemoved tells the RecyclerView a row is gone, but the
 * model stays in appsList until the host supplies a new list, which the broadcast asks listeners
 * to do.
 */
class AppsListAdapter(
    val context: Context,
    val appsList: List<PackageModel>
) : RecyclerView.Adapter<AppsListAdapter.AppsListHolder>() {

    /**
     * Shared SessionManager read for the layout mode, the use_owner_app_method flag and the
     * retry_license counter.
     */
    val sessionManager: SessionManager = SessionManager.getInstance(context)
    /**
     * One dialog per adapter. It is shown when owner rights are missing and hidden on paths that
     * no longer need it.
     */
    val ownerAppStepsDialog: OwnerAppStepsDialog = OwnerAppStepsDialog(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppsListHolder {
        // The flag is read each time a holder is created, so a layout switch only affects holders
        // created afterwards. Both layouts must contain every view id that AppsListHolder looks
        // up.
        val view: View = if (sessionManager.getBoolean("is_app_layout_grid_type")) {
            LayoutInflater.from(context).inflate(R.layout.layout_app_grid_item, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_app_list_item, parent, false)
        }
        return AppsListHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AppsListHolder, position: Int) {
        // Holders are recycled, so each bind replaces all three listeners. Every click therefore
        // acts on the model most recently bound to that holder.
        val model = appsList[position]
        // A row without a package name hides its details block, but it still gets the colours and
        // click listeners set below.
        if (model.packageName == null || TextUtils.isEmpty(model.packageName)) {
            holder.llAppDetails.visibility = View.GONE
        } else {
            holder.llAppDetails.visibility = View.VISIBLE

            // When the stored label is empty, the displayed name comes from PackageHelper, looked
            // up from the package name.
            if (!TextUtils.isEmpty(model.packageLabel))
                holder.tvAppName.text = model.packageLabel
            else {
                holder.tvAppName.text =
                    PackageHelper.getAppPackageName(context, model.packageName)
            }

            holder.tvAppPackageName.text = model.packageName
            // For example, versionName 1.2 and versionCode 12 display as "Version : 1.2 / 12".
            holder.tvPackageInfo.text =
                "Version : " + model.versionName + " / " + model.versionCode

            // Icons are stored as encoded image bytes and decoded on every bind. If the bytes
            // cannot be decoded, decodeByteArray returns null and the image view is cleared.
            if (appsList[position].packageIcon != null) {
                val decodedByte = BitmapFactory.decodeByteArray(
                    appsList[position].packageIcon, 0, appsList[position].packageIcon.size
                )
                holder.ivAppIcon.setImageBitmap(decodedByte)
            } else {
                holder.ivAppIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.app_icon))
            }
            // Shows the filled heart for favourites and the empty heart otherwise. The favourite
            // listener below swaps the same two drawables.
            if (model.isFavourite)
                holder.ivFavourites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favourite_icon))
            else
                holder.ivFavourites.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favourite_icon_empty))
        }

        // Every branch sets a name colour, so a recycled row never keeps the previous row's
        // colour. In category 100 the colour follows the bloatware type, compared without case, so
        // "unsafe" and "Unsafe" both give red, and an empty or unknown type gives magenta. Outside
        // category 100, appType 2 or 3 gives teal #009688 and every other row is black.
        if (model.appCategory == 100) {
            if (!TextUtils.isEmpty(model.bloatWareType)) {
                if (model.bloatWareType.equals("Unsafe", ignoreCase = true)) {
                    holder.tvAppName.setTextColor(Color.RED)
                } else if (model.bloatWareType.equals("Advanced", ignoreCase = true)) {
                    holder.tvAppName.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimaryBloatware
                        )
                    )
                } else if (model.bloatWareType.equals("Expert", ignoreCase = true)) {
                    holder.tvAppName.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorBloatwareAppsType
                        )
                    )
                } else if (model.bloatWareType.equals("Safe", ignoreCase = true)) {
                    holder.tvAppName.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorBloatwareAppsSafeType
                        )
                    )
                } else {
                    holder.tvAppName.setTextColor(Color.MAGENTA)
                }
            } else {
                holder.tvAppName.setTextColor(Color.MAGENTA)
            }
        } else if (model.appType == 2 || model.appType == 3) {
            holder.tvAppName.setTextColor(Color.parseColor("#009688"))
        } else {
            holder.tvAppName.setTextColor(Color.BLACK)
        }

        // Because && binds tighter than ||, the live enabled state is read when the app has owner
        // rights, or when both isDeviceSamsung and isDeviceSamsungAndActivated hold. In every
        // other case the row shows the remove icon and primary colour, whatever state the package
        // is in.
        if (Device.getInstance().isOwnerApp() || Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(
                context
            )
        ) {
            // Enabled packages show the remove icon in the primary colour. Disabled packages show
            // the cancel icon in the installation-type colour.
            if (Device.getInstance().isPackageEnabled(model.packageName, context)) {
                holder.ivEnableDisableApp.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_app_remove
                    )
                )
                holder.tvAppPackageName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryApps
                    )
                )
            } else {
                holder.ivEnableDisableApp.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_apps_cancel
                    )
                )
                holder.tvAppPackageName.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryAppsInstallationType
                    )
                )
            }
        } else {
            holder.ivEnableDisableApp.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_app_remove
                )
            )
            holder.tvAppPackageName.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryApps
                )
            )
        }

        holder.ivEnableDisableApp.setOnClickListener {
            // The position is read at click time because the position seen at bind time can shift
            // after rows are inserted or removed. All notify calls in this listener use this
            // value.
            val position = holder.adapterPosition
            // Without an activated Samsung licence or owner rights, the stored flag stands in for the real state
            val status =
                if (Utils.isDeviceSamsungAndActivated(context) || Device.getInstance()
                        .isOwnerApp()
                ) {
                    Device.getInstance().isPackageEnabled(model.packageName, context)
                } else {
                    model.isChecked
                }

            // A false status sends the tap down the enable path, and true sends it down the
            // disable path.
            if (!status) {
                if (Utils.isDeviceSamsung()) {
                    // With the owner-app method selected, the steps dialog appears only while
                    // owner rights are missing. Otherwise the dialog is hidden, the retry counter
                    // goes up and the host is asked to activate.
                    if (sessionManager.getBoolean("use_owner_app_method")) {
                        if (!Device.getInstance().isOwnerApp()) {
                            ownerAppStepsDialog.showDialog()
                        }
                    } else {
                        ownerAppStepsDialog.hideDialog()
                        // The pre-increment makes the saved value the new count. For example, a
                        // stored 2 is saved back as 3.
                        var retryLicense = sessionManager.getInt("retry_license")
                        sessionManager.setInt("retry_license", ++retryLicense)
                        // Only MainActivity and SearchAppsActivity start the licence activation; any
                        // other host skips activation.
                        if (context is MainActivity) {
                            context.startActivation()
                        }
                        if (context is SearchAppsActivity) {
                            context.checkAdminAndKnoxLicense()
                        }
                    }
                } else {
                    // On devices failing isDeviceSamsung, owner rights are the only route to
                    // control, so the dialog shows exactly when those rights are missing.
                    if (!Device.getInstance().isOwnerApp()) {
                        ownerAppStepsDialog.showDialog()
                    } else {
                        ownerAppStepsDialog.hideDialog()
                    }
                }

                // Enabling package
                if (Device.getInstance().isApplicationInstalled(model.packageName, context)) {
                    // Both branches set the remove icon, so the icon changes even when the package
                    // is not installed and nothing was enabled.
                    Device.getInstance().enablePackage(model.packageName, context)
                    holder.ivEnableDisableApp.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_remove
                        )
                    )
                } else {
                    holder.ivEnableDisableApp.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_app_remove
                        )
                    )
                }
            } else {
                // Disable package
                if (!isPackageAdmin(model.packageName, context)) {
                    // Disabling needs the activated licence or owner rights. Without them the tap
                    // only starts the licence or owner-app prompt and leaves the device unchanged.
                    if (Utils.isDeviceSamsungAndActivated(context) || Device.getInstance().isOwnerApp()) {
                        if (Device.getInstance().isApplicationInstalled(model.packageName, context)) {
                            // Confirmation is asked only for system apps listed as bloatware whose
                            // type is not "Recommended", compared without case. Other installed
                            // packages are disabled at once in the else branch.
                            if (Bloatware.INSTANCE.isBloatware(model.packageName)
                                && PackageHelper.isSystemApp(context, model.packageName)
                                && !Bloatware.INSTANCE.bloatWareType(model.packageName).equals(
                                    "Recommended",
                                    ignoreCase = true
                                )
                            ) {
                                // Everything in this lambda runs only when showAlertDialogCallback
                                // invokes it, and it dismisses the dialog first. It repeats the
                                // same disable, save and refresh steps that the listener performs
                                // after this branch.
                                Utils.showAlertDialogCallback(
                                    context,
                                    context.resources.getString(R.string.disable_package),
                                    context.resources.getString(R.string.disabling_system_apps_may_fix_performance_issues)
                                ) { d, _ ->
                                    d.dismiss()
                                    Device.getInstance()
                                        .disablePackage(model.packageName, context)
                                    holder.ivEnableDisableApp.setImageDrawable(
                                        ContextCompat.getDrawable(
                                            context,
                                            R.drawable.ic_apps_cancel
                                        )
                                    )
                                    try {
                                        // use closes the Realm instance whether the block ends
                                        // normally or throws. Exceptions are only printed, so the
                                        // row refresh below still runs.
                                        Realm.getDefaultInstance().use { realm ->
                                        realm.beginTransaction()
                                        // With live state available, isChecked is saved as the
                                        // inverse of the enabled state, so a package that is now
                                        // disabled saves true. Without live state, the stored flag
                                        // is just flipped.
                                        val appStatus = if (Utils.isDeviceSamsungAndActivated(
                                                context
                                            ) || Device.getInstance().isOwnerApp()
                                        ) {
                                            !Device.getInstance()
                                                .isPackageEnabled(model.packageName, context)
                                        } else {
                                            !model.isChecked
                                        }
                                        model.isChecked = appStatus
                                        realm.insertOrUpdate(model)
                                        realm.commitTransaction()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    // SearchAppsActivity always redraws the row and broadcasts
                                    // updateAppsListFromDatabase so listeners reload the list from
                                    // the database.
                                    if (context is SearchAppsActivity) {
                                        notifyItemChanged(position)
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                            Intent("updateAppsListFromDatabase")
                                        )
                                    } else if (context is MainActivity) {

                                        // Only when app are enabled and clicked on disabled button..not otherwise.
                                        if (!TextUtils.isEmpty(context.currentTitle) && context.currentTitle.equals(
                                                context.resources.getString(
                                                    R.string.apps_type_bloatware
                                                ), ignoreCase = true
                                            )
                                        ) {
                                            // In the bloatware view, a package that is still
                                            // enabled leaves the list: its row is removed and a
                                            // reload is broadcast. Otherwise the row is only
                                            // redrawn.
                                            if (Device.getInstance()
                                                    .isPackageEnabled(
                                                        model.packageName,
                                                        context
                                                    )
                                            ) {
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
                            } else {
                                // Installed packages outside the confirmation rule are disabled
                                // with no prompt, and the cancel icon is shown straight away.
                                Device.getInstance().disablePackage(model.packageName, context)
                                holder.ivEnableDisableApp.setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context,
                                        R.drawable.ic_apps_cancel
                                    )
                                )
                            }
                        }
                    } else {
                        // Without control, the licence path is taken only on devices passing
                        // isDeviceSamsung with the owner-app method turned off. All other devices
                        // get the owner-app steps dialog.
                        if (Utils.isDeviceSamsung() && !sessionManager.getBoolean("use_owner_app_method")) {
                            var retryLicense = sessionManager.getInt("retry_license")
                            sessionManager.setInt("retry_license", ++retryLicense)
                            if (context is MainActivity) {
                                context.startActivation()
                            }
                            if (context is SearchAppsActivity) {
                                context.checkAdminAndKnoxLicense()
                            }
                        } else {
                            ownerAppStepsDialog.showDialog()
                        }
                    }
                } else {
                    // Active device administrators cannot be disabled here. The user is told to
                    // remove the admin rights first, and the device state is left unchanged.
                    Utils.showToast(
                        context,
                        context.resources.getString(R.string.disable_device_admin_apps_first)
                    )
                }
            }

            // This save runs on every tap, whichever branch ran above, including the enable path,
            // the admin toast and the prompt-only paths. isChecked follows the same rule as in the
            // confirm callback: the inverse of the live enabled state, or a flip of the stored
            // flag.
            try {
                Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                val appStatus =
                    if (Utils.isDeviceSamsungAndActivated(context) || Device.getInstance()
                            .isOwnerApp()
                    ) {
                        !Device.getInstance().isPackageEnabled(model.packageName, context)
                    } else {
                        !model.isChecked
                    }
                model.isChecked = appStatus
                realm.insertOrUpdate(model)
                realm.commitTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (context is SearchAppsActivity) {
                notifyItemChanged(position)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("updateAppsListFromDatabase"))
            } else if (context is MainActivity) {
                // The host's current title is compared with the bloatware title without case. The
                // favourites listener below compares titles exactly.
                if (!TextUtils.isEmpty(context.currentTitle) && context.currentTitle.equals(
                        context.resources.getString(
                            R.string.apps_type_bloatware
                        ), ignoreCase = true
                    )
                ) {
                    // A package that is enabled again no longer belongs in the bloatware view, so
                    // its row is removed and a reload is broadcast. A package that is still
                    // disabled only gets its row redrawn.
                    if (Device.getInstance().isPackageEnabled(model.packageName, context)) {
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

        holder.ivFavourites.setOnClickListener {
            val position = holder.adapterPosition
            // The icon is chosen from the flag before it flips in the transaction below, so it
            // shows the new state. For example, a favourite gets the empty heart.
            if (model.isFavourite)
                holder.ivFavourites.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favourite_icon_empty
                    )
                )
            else
                holder.ivFavourites.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_favourite_icon
                    )
                )
            try {
                Realm.getDefaultInstance().use { realm ->
                realm.beginTransaction()
                // Unlike the enable listener, this is a plain flip of the stored flag, with no
                // device state involved. False becomes true and true becomes false.
                val appStatus = !model.isFavourite
                model.isFavourite = appStatus
                realm.insertOrUpdate(model)
                realm.commitTransaction()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (context is SearchAppsActivity) {
                notifyItemChanged(position)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("updateAppsListFromDatabase"))
            } else if (context is MainActivity) {
                // In the favourites view, a row that is no longer a favourite is removed and a
                // reload is broadcast. The title must match the favourites string exactly,
                // including case.
                if (!TextUtils.isEmpty(context.currentTitle) && context.currentTitle == context.resources.getString(
                        R.string.apps_type_favourites
                    )
                ) {
                    if (!model.isFavourite) {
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

        holder.itemView.setOnClickListener {
            // Logs at error level on every row tap, whatever the row's state.
            Log.e(
                "AppListAdapter",
                "onBindViewHolder: App Name : " + model.appInfo + " : Package Name : " + model.packageName
            )
            // The extra "name" comes from appInfo, not from the label shown in the row.
            // "package_name" carries the package id.
            val intent = Intent(context, PackageDetailsActivity::class.java)
            intent.putExtra("name", model.appInfo)
            intent.putExtra("package_name", model.packageName)
            // No FLAG_ACTIVITY_NEW_TASK is set, so context has to be an Activity for this start to
            // succeed.
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return appsList.size
    }

    /**
     * All seven views are looked up once, when the holder is built. Each view is declared
     * non-null, so a layout missing any of these ids fails at construction.
     */
    inner class AppsListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAppIcon: ImageView = itemView.findViewById(R.id.iv_app_icon)
        val tvAppName: TextView = itemView.findViewById(R.id.tv_app_name)
        val tvAppPackageName: TextView = itemView.findViewById(R.id.tv_package_name)
        val ivEnableDisableApp: ImageView = itemView.findViewById(R.id.iv_enable_disable_app)
        val ivFavourites: ImageView = itemView.findViewById(R.id.iv_favourite)
        val tvPackageInfo: TextView = itemView.findViewById(R.id.tv_package_info)
        val llAppDetails: LinearLayout = itemView.findViewById(R.id.ll_app_details)
    }

    /**
     * Scans the active device administrators for one whose package matches packageName exactly and
     * with case, via contentEquals. It returns false when activeAdmins is null or when no admin
     * matches. The scan stops with false at the first admin whose package name is empty, before
     * checking any later admins.
     */
    fun isPackageAdmin(packageName: String, context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val admins: List<ComponentName>? = dpm.activeAdmins
        if (admins != null) {
            for (adminResult in admins) {
                val pckName = adminResult.packageName
                if (pckName.isEmpty()) {
                    return false
                }
                if (pckName.contentEquals(packageName)) {
                    return true
                }
            }
        }
        return false
    }
}
