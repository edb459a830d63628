package com.school.optimize.activities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.R
import com.school.optimize.helpers.DownloadApkLoader
import com.school.optimize.models.ProfileListModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.util.ArrayList
import unnamed.ProfileSelectAdapter
import unnamed.TransferLicenseClickListener

class LoginActivity : AppCompatActivity() {

    /**
     * Must be set before setupLicenseLayout, which uses it for every drawable and colour lookup.
     */
    lateinit var context: Context

    lateinit var downloadApkLoader: DownloadApkLoader
    /**
     * Must be set before setupLicenseLayout, which reads the theme and every license count from
     * it.
     */
    lateinit var sessionManager: SessionManager

    /**
     * Backs the list shown in rvNonSubsDeviceList. The selection handlers index it by adapter
     * position.
     */
    var nonSubsProfilesList: ArrayList<ProfileListModel> = ArrayList()
    /**
     * Backs the list shown in rvSubsDeviceList. The selection handlers index it by adapter
     * position.
     */
    var nonSubscriptionProfiles: ArrayList<ProfileListModel> = ArrayList()

    /**
     * Both fields are assigned in setupLicenseLayout. Reading them earlier throws
     * UninitializedPropertyAccessException, as with any lateinit property.
     */
    lateinit var etSubsDeviceName: EditText
    lateinit var etNonSubsDeviceName: EditText

    /**
     * Shows the subscription and non-subscription license sections, styles them by theme
     * and wires the profile selection and button handlers.
     */
    @SuppressLint("SetTextI18n")
    fun setupLicenseLayout() {
        findCachedViewById(R.id.ll_login_existing_profiles_list).visibility = View.VISIBLE
        val llSubsProfileList: LinearLayout = findViewById(R.id.ll_subs_profile_list)
        val rbSubscription: RadioButton = findViewById(R.id.rb_subscription)
        val rvSubsDeviceList: RecyclerView = findViewById(R.id.rv_subs_device_list)
        val llSubsEnterDeviceName: LinearLayout = findViewById(R.id.ll_subs_enter_device_name)
        etSubsDeviceName = findViewById(R.id.et_subs_device_name)
        val btnSubsSubmitDevice: Button = findViewById(R.id.btn_subs_submit_device)
        val tvSubsUsedAvailable: TextView = findViewById(R.id.tv_subs_used_available)
        val llNonSubsProfileList: LinearLayout = findViewById(R.id.ll_non_subs_profile_list)
        val rbNonSubscription: RadioButton = findViewById(R.id.rb_non_subscription)
        val rvNonSubsDeviceList: RecyclerView = findViewById(R.id.rv_non_subs_device_list)
        val llNonSubsEnterDeviceName: LinearLayout =
            findViewById(R.id.ll_non_subs_enter_device_name)
        etNonSubsDeviceName = findViewById(R.id.et_non_subs_device_name)
        val btnNonSubSubmitDevice: Button = findViewById(R.id.btn_non_sub_submit_device)
        val tvNonSubsUsedAvailable: TextView =
            findViewById(R.id.tv_non_subs_used_available)
        val llPurchasePlan: LinearLayout = findViewById(R.id.ll_purchase_plan)
        val btnPurchasePlan: Button = findViewById(R.id.btn_purchase_plan)
        val llMainSubsNonSubs: LinearLayout = findViewById(R.id.ll_main_subs_non_subs)
        val ivProfileHelp: ImageView = findViewById(R.id.iv_profile_help)
        val nestedScrollSubs: NestedScrollView =
            findViewById(R.id.nested_scroll_subs)
        val nestedScrollNonSubs: NestedScrollView =
            findViewById(R.id.nested_scroll_non_subs)
        val tvTransferLicense: TextView = findViewById(R.id.tv_transfer_license)
        val llTransferLicense: LinearLayout = findViewById(R.id.ll_transfer_license)
        val tvPopupDevices: TextView = findViewById(R.id.tv_popup_devices)
        val tvSubNonSubsTopBar: TextView = findViewById(R.id.tv_sub_non_subs_top_bar)
        val llSubNonSubDevicesList: LinearLayout =
            findViewById(R.id.ll_sub_non_sub_devices_list)
        val tvBuyMoreMessage: TextView = findViewById(R.id.tv_buy_more_message)
        val tvBuyMoreSubMessage: TextView = findViewById(R.id.tv_buy_more_sub_message)

        // Apply the drawables and colours of the selected theme
        when (sessionManager.getInt("themeType")) {
            0 -> {
                btnPurchasePlan.background = ContextCompat.getDrawable(context, 2131230832)
                btnSubsSubmitDevice.background = ContextCompat.getDrawable(context, 2131230832)
                btnNonSubSubmitDevice.background = ContextCompat.getDrawable(context, 2131230832)
                tvPopupDevices.background = ContextCompat.getDrawable(context, 2131230832)
                tvTransferLicense.setTextColor(
                    ContextCompat.getColor(
                        context,
                        2131099718
                    )
                )
                etSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    2131230827
                )
                etNonSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    2131230827
                )
                tvSubNonSubsTopBar.visibility = View.GONE
                llSubNonSubDevicesList.background =
                    ContextCompat.getDrawable(context, 2131230834)
                // The help icon is tinted with the theme colour using MULTIPLY, which keeps its
                // shape and transparency.
                ivProfileHelp.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        2131099718
                    ), PorterDuff.Mode.MULTIPLY
                )
            }
            2 -> {
                btnPurchasePlan.background = ContextCompat.getDrawable(context, 2131230837)
                btnSubsSubmitDevice.background = ContextCompat.getDrawable(context, 2131230837)
                btnNonSubSubmitDevice.background = ContextCompat.getDrawable(context, 2131230837)
                tvPopupDevices.background = ContextCompat.getDrawable(context, 2131230837)
                tvTransferLicense.setTextColor(
                    ContextCompat.getColor(
                        context,
                        2131099722
                    )
                )
                etSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    2131230828
                )
                etNonSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    2131230828
                )
                tvSubNonSubsTopBar.visibility = View.GONE
                llSubNonSubDevicesList.background =
                    ContextCompat.getDrawable(context, 2131230835)
                ivProfileHelp.setColorFilter(
                    ContextCompat.getColor(context, 2131099722),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            else -> {
                btnPurchasePlan.background = ContextCompat.getDrawable(context, 2131230838)
                btnSubsSubmitDevice.background = ContextCompat.getDrawable(context, 2131230838)
                btnNonSubSubmitDevice.background = ContextCompat.getDrawable(context, 2131230838)
                tvPopupDevices.background = ContextCompat.getDrawable(context, 2131230838)
                tvTransferLicense.setTextColor(
                    ContextCompat.getColor(
                        context,
                        2131099717
                    )
                )
                etSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    2131230826
                )
                etNonSubsDeviceName.background = ContextCompat.getDrawable(
                    context,
                    2131230826
                )
                tvSubNonSubsTopBar.visibility = View.VISIBLE
                llSubNonSubDevicesList.background =
                    ContextCompat.getDrawable(context, 2131230833)
                ivProfileHelp.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        2131099717
                    ), PorterDuff.Mode.MULTIPLY
                )
            }
        }

        // Tablets get two columns. Other devices get one.
        if (Utils.checkIsTablet(this))
            rvSubsDeviceList.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        else
            rvSubsDeviceList.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)

        if (Utils.checkIsTablet(this))
            rvNonSubsDeviceList.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        else
            rvNonSubsDeviceList.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)

        // The remaining count is purchased minus enrolled. For example, 5 purchased and 3 enrolled
        // gives 2, and the label reads "License: Used (3)/Available (2)". The value is computed
        // once here and not refreshed.
        var remainedSubsDevices =
            sessionManager.getInt("purchasedDevices") - sessionManager.getInt(
                "enrolledDevices"
            )
        tvSubsUsedAvailable.text = "License: Used (" + sessionManager.getInt(
            "enrolledDevices"
        ) + ")/Available (" + remainedSubsDevices + ")"
        var remainedNonSubsDevices =
            sessionManager.getInt("nonSubscriptionPurchasedDevices") - sessionManager.getInt(
                "nonSubscriptionEnrolledDevices"
            )
        tvNonSubsUsedAvailable.text = "License: Used (" + sessionManager.getInt(
            "nonSubscriptionEnrolledDevices"
        ) + ")/Available (" + remainedNonSubsDevices + ")"
        // Both name fields start with the device model name, so submitting without editing still
        // sends a name.
        etSubsDeviceName.setText(Utils.getDeviceModelName())
        etNonSubsDeviceName.setText(Utils.getDeviceModelName())

        if (sessionManager.getInt("enrolledDevices") == 0 &&
            sessionManager.getInt("nonSubscriptionEnrolledDevices") == 0
        ) {
            rbSubscription.visibility = View.VISIBLE
            rbNonSubscription.visibility = View.VISIBLE
            rbSubscription.isChecked = true
            if (remainedSubsDevices == 0) {
                llSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llSubsEnterDeviceName.visibility = View.GONE
            }
            if (remainedNonSubsDevices == 0) {
                llNonSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llNonSubsEnterDeviceName.visibility = View.GONE
            }
        } else {
            rbSubscription.visibility = View.GONE
            rbNonSubscription.visibility = View.GONE
        }

        // The remaining counts are passed as plain Int values. The listener keeps what was
        // computed at setup and never sees later session changes.
        tvTransferLicense.setOnClickListener(
            TransferLicenseClickListener(
                this, remainedSubsDevices, llSubsProfileList, remainedNonSubsDevices,
                llNonSubsProfileList, llMainSubsNonSubs, llTransferLicense
            )
        )

        // Each listener receives the other radio button along with the changed one.
        rbSubscription.setOnCheckedChangeListener { compoundButton, aBoolean ->
            onSubscriptionCheckedChanged(
                rbNonSubscription,
                compoundButton,
                aBoolean
            )
        }
        rbNonSubscription.setOnCheckedChangeListener { compoundButton, aBoolean ->
            onNonSubscriptionCheckedChanged(
                rbSubscription,
                compoundButton,
                aBoolean
            )
        }

        if (nonSubscriptionProfiles.size > 0) {
            rvSubsDeviceList.visibility = View.VISIBLE
            // nonSubscriptionProfiles backs rvSubsDeviceList. The user name is trimmed and passed
            // once, when the adapter is built, so later edits to the field don't reach this
            // argument.
            val profileSelectAdapter: ProfileSelectAdapter =
                ProfileSelectAdapter(this, nonSubscriptionProfiles, (findCachedViewById(R.id.et_user_name) as EditText).text.toString().trim(), object : ProfileSelectAdapter.OnProfileClickListener {
                    override fun onProfileClick(
                        position: Int,
                        profile: ProfileListModel,
                        isClicked: Boolean
                    ) {
                        if (isClicked) {
                            showConfirmationPopup(
                                "Device selection", getString(R.string.device_select_popup_message),
                                View.OnClickListener {
                                    // `i` is the adapter position and must index the current
                                    // nonSubscriptionProfiles. It marks that entry selected and
                                    // clears every other entry, so exactly one stays selected.
                                    fun onSubsProfileSelected(activity: LoginActivity, i: Int, llSubsProfileList: LinearLayout, view: View) {
                                        if (activity.confirmationDialog != null) {
                                            activity.confirmationDialog!!.dismiss()
                                        }
                                        activity.nonSubscriptionProfiles.get(i).setSelected(true)
                                        var n = 0
                                        val size: Int = activity.nonSubscriptionProfiles.size
                                        while (n < size) {
                                            if (n != i) {
                                                activity.nonSubscriptionProfiles.get(n).setSelected(false)
                                            }
                                            ++n
                                        }
                                        if (activity.nonSubscriptionProfiles.size > 0) {
                                            activity.selectedName =
                                                activity.nonSubscriptionProfiles[i].getName()
                                            activity.selectedProfileName =
                                                activity.nonSubscriptionProfiles[i].getProfile_name()
                                            // A profile with an empty name is still marked
                                            // selected and the dialog still dismissed, but no
                                            // request is sent.
                                            if (!TextUtils.isEmpty(activity.nonSubscriptionProfiles[i].getName())) {
                                                // The user name is read again at click time, not
                                                // taken from the value given to the adapter. An
                                                // empty or whitespace-only name shows a toast and
                                                // sends nothing.
                                                val booleanValue: Boolean =
                                                    (activity.findCachedViewById(R.id.et_user_name) as EditText)
                                                        .text.toString().trim().length == 0
                                                if (booleanValue) {
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(2131886251)
                                                    )
                                                } else if (llSubsProfileList.visibility == View.VISIBLE && TextUtils.isEmpty(
                                                        activity.licenseKey
                                                    )
                                                ) {
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(2131886541)
                                                    )
                                                } else {
                                                    activity.selectedProfileId =
                                                        activity.nonSubscriptionProfiles[i].getId()
                                                    activity.selectedProfile =
                                                        activity.nonSubscriptionProfiles[i]
                                                    // The loader is shown before the request goes out.
                                                    // The request code is "PDOW" or "PD", chosen by
                                                    // Utils.isDeviceSamsung().
                                                    activity.dialogLoader.showDialog()
                                                    if (!Utils.isDeviceSamsung()) {
                                                        activity.sendProfileRequest(
                                                            activity.profileRequestKey,
                                                            "PDOW"
                                                        )
                                                    } else {
                                                        activity.sendProfileRequest(
                                                            activity.profileRequestKey,
                                                            "PD"
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    onSubsProfileSelected(this@LoginActivity, position, llSubsProfileList, it)
                                },
                                View.OnClickListener {
                                    // Cancelling clears the selection in both lists, not just this
                                    // one, and refreshes both adapters so no row stays highlighted
                                    // in either list.
                                    fun clearProfileSelections(activity: LoginActivity, rvSubsDeviceList: RecyclerView, rvNonSubsDeviceList: RecyclerView, view: View) {
                                        if (!activity.nonSubscriptionProfiles.isEmpty()) {
                                            for (element in activity.nonSubscriptionProfiles) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (!activity.nonSubsProfilesList.isEmpty()) {
                                            for (element in activity.nonSubsProfilesList) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (activity.confirmationDialog != null) {
                                            activity.confirmationDialog!!.dismiss()
                                        }
                                        if (rvSubsDeviceList.adapter != null) {
                                            rvSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                        if (rvNonSubsDeviceList.adapter != null) {
                                            rvNonSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                    }
                                    clearProfileSelections(this@LoginActivity, rvSubsDeviceList, rvNonSubsDeviceList, it)
                                }
                            )
                        }
                    }
                })
            rvSubsDeviceList.adapter = profileSelectAdapter
        } else {
            rvSubsDeviceList.visibility = View.GONE
            if (remainedSubsDevices > 0) {
                llSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llSubsEnterDeviceName.visibility = View.GONE
            }
        }

        if (nonSubsProfilesList.size > 0) {
            rvNonSubsDeviceList.visibility = View.VISIBLE
            // nonSubsProfilesList backs rvNonSubsDeviceList, with the user name captured the same
            // way as for the other adapter.
            val adapter =
                ProfileSelectAdapter(this, nonSubsProfilesList, (findCachedViewById(R.id.et_user_name) as EditText).text.toString().trim(), object : ProfileSelectAdapter.OnProfileClickListener {
                    override fun onProfileClick(
                        position: Int,
                        deviceModelName: ProfileListModel,
                        isClicked: Boolean
                    ) {
                        if (isClicked) {
                            showConfirmationPopup(
                                "Device selection", getString(R.string.device_select_popup_message),
                                View.OnClickListener {
                                    // `i` must index the current nonSubsProfilesList. The
                                    // selection rules match onSubsProfileSelected.
                                    fun onNonSubsProfileSelected(activity: LoginActivity, i: Int, llNonSubsProfileList: LinearLayout, view: View) {
                                        if (activity.confirmationDialog != null) {
                                            activity.confirmationDialog!!.dismiss()
                                        }
                                        activity.nonSubsProfilesList.get(i).setSelected(true)
                                        var n = 0
                                        val size: Int = activity.nonSubsProfilesList.size
                                        while (n < size) {
                                            if (n != i) {
                                                activity.nonSubsProfilesList.get(n).setSelected(false)
                                            }
                                            ++n
                                        }
                                        if (activity.nonSubsProfilesList.size > 0) {
                                            activity.selectedName =
                                                activity.nonSubsProfilesList[i].getName()
                                            activity.selectedProfileName =
                                                activity.nonSubsProfilesList[i].getProfile_name()
                                            if (!TextUtils.isEmpty(activity.nonSubsProfilesList[i].getName())) {
                                                val booleanValue: Boolean =
                                                    (activity.findCachedViewById(R.id.et_user_name) as EditText)
                                                        .text.toString().trim().length == 0
                                                if (booleanValue) {
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(2131886251)
                                                    )
                                                } else if (llNonSubsProfileList.visibility == View.VISIBLE && TextUtils.isEmpty(
                                                        activity.licenseKey
                                                    )
                                                ) {
                                                    Utils.showToast(
                                                        activity.context,
                                                        activity.getResources().getString(2131886541)
                                                    )
                                                } else {
                                                    activity.selectedProfileId =
                                                        activity.nonSubsProfilesList[i].getId()
                                                    activity.selectedProfile =
                                                        activity.nonSubsProfilesList[i]
                                                    activity.dialogLoader.showDialog()
                                                    // The non-subscription list sends its own pair of
                                                    // codes, "PDOWOT" or "PDOT", chosen by the same
                                                    // device check as the subscription list.
                                                    if (!Utils.isDeviceSamsung()) {
                                                        activity.sendProfileRequest(
                                                            activity.profileRequestKey,
                                                            "PDOWOT"
                                                        )
                                                    } else {
                                                        activity.sendProfileRequest(
                                                            activity.profileRequestKey,
                                                            "PDOT"
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    onNonSubsProfileSelected(this@LoginActivity, position, llNonSubsProfileList, it)
                                },
                                View.OnClickListener {
                                    // This mirrors clearProfileSelections, but it refreshes the
                                    // adapters before dismissing the dialog.
                                    fun clearNonSubsProfileSelections(activity: LoginActivity, rvSubsDeviceList: RecyclerView, rvNonSubsDeviceList: RecyclerView, view: View) {
                                        if (!activity.nonSubscriptionProfiles.isEmpty()) {
                                            for (element in activity.nonSubscriptionProfiles) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (!activity.nonSubsProfilesList.isEmpty()) {
                                            for (element in activity.nonSubsProfilesList) {
                                                element.setSelected(false)
                                            }
                                        }
                                        if (rvSubsDeviceList.adapter != null) {
                                            rvSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                        if (rvNonSubsDeviceList.adapter != null) {
                                            rvNonSubsDeviceList.adapter!!.notifyDataSetChanged()
                                        }
                                        if (activity.confirmationDialog != null) {
                                            activity.confirmationDialog!!.dismiss()
                                        }
                                    }
                                    clearNonSubsProfileSelections(this@LoginActivity, rvSubsDeviceList, rvNonSubsDeviceList, it)
                                }
                            )
                        }
                    }
                })
            rvNonSubsDeviceList.adapter = adapter
        } else {
            rvNonSubsDeviceList.visibility = View.GONE
            if (remainedNonSubsDevices > 0) {
                llNonSubsEnterDeviceName.visibility = View.VISIBLE
            } else {
                llNonSubsEnterDeviceName.visibility = View.GONE
            }
        }

        // This block runs after the adapter blocks above, so the visibility it sets for the
        // profile lists, the name-entry rows and the device lists overrides what those blocks set.
        // Moving it earlier would let the adapter branches have the final say.
        if (sessionManager.getInt("purchasedDevices") > 0) {
            llSubsProfileList.visibility = View.VISIBLE

            // Equal purchased and enrolled counts leave zero remaining. So the profile list stays
            // visible and the name-entry row is hidden.
            if (sessionManager.getInt("purchasedDevices") == sessionManager.getInt(
                    "enrolledDevices"
                )
            ) {
                llSubsEnterDeviceName.visibility = View.GONE
                if (remainedSubsDevices == 0) {
                    llSubsProfileList.visibility = View.VISIBLE
                } else {
                    llSubsProfileList.visibility = View.GONE
                }
            } else {
                // With licenses left, the device list is hidden and the name-entry row shown
                // instead. This overrides the visibility set when the adapter was attached.
                if (remainedSubsDevices > 0) {
                    rvSubsDeviceList.visibility = View.GONE
                }
                llSubsEnterDeviceName.visibility = View.VISIBLE
            }

            if (sessionManager.getInt("nonSubscriptionPurchasedDevices") == 0) {
                rbSubscription.visibility = View.GONE
                rbNonSubscription.visibility = View.GONE
            }
        } else {
            llSubsProfileList.visibility = View.GONE
        }

        if (sessionManager.getInt("nonSubscriptionPurchasedDevices") > 0) {
            llNonSubsProfileList.visibility = View.VISIBLE

            if (sessionManager.getInt("nonSubscriptionPurchasedDevices") == sessionManager.getInt(
                    "nonSubscriptionEnrolledDevices"
                )
            ) {
                llNonSubsEnterDeviceName.visibility = View.GONE
                if (remainedNonSubsDevices == 0) {
                    llNonSubsProfileList.visibility = View.VISIBLE
                } else {
                    llNonSubsProfileList.visibility = View.GONE
                }
            } else {
                if (remainedNonSubsDevices > 0) {
                    rvNonSubsDeviceList.visibility = View.GONE
                }
                llNonSubsEnterDeviceName.visibility = View.VISIBLE
            }

            if (sessionManager.getInt("purchasedDevices") == 0) {
                rbSubscription.visibility = View.GONE
                rbNonSubscription.visibility = View.GONE
            }
        } else {
            llNonSubsProfileList.visibility = View.GONE
        }

        // With nothing purchased of either kind, both the main section and the transfer section
        // are hidden, whatever the enrolled counts are.
        if (sessionManager.getInt("purchasedDevices") == 0 &&
            sessionManager.getInt("nonSubscriptionPurchasedDevices") == 0
        ) {
            llMainSubsNonSubs.visibility = View.GONE
            llTransferLicense.visibility = View.GONE
        } else {
            // When both kinds have no licenses left, the transfer section appears only if at least
            // one device is enrolled. Otherwise the main section stays. In both cases the buy-more
            // texts and the purchase plan are shown.
            if (remainedSubsDevices == 0 && remainedNonSubsDevices == 0) {
                if (sessionManager.getInt("enrolledDevices") > 0 || sessionManager.getInt(
                        "nonSubscriptionEnrolledDevices"
                    ) > 0
                ) {
                    llTransferLicense.visibility = View.VISIBLE
                    llMainSubsNonSubs.visibility = View.GONE
                } else {
                    llTransferLicense.visibility = View.GONE
                    llMainSubsNonSubs.visibility = View.VISIBLE
                }

                tvBuyMoreMessage.text = getString(2131886675)
                tvBuyMoreSubMessage.visibility = View.VISIBLE
                llPurchasePlan.visibility = View.VISIBLE
            } else {
                tvBuyMoreMessage.text = getString(2131886673)
                tvBuyMoreSubMessage.visibility = View.GONE
                llPurchasePlan.visibility = View.GONE
                // This applies only when one kind still has licenses and the other has none. The
                // exhausted kind's list is hidden. When both kinds have licenses left, both lists
                // stay as set above.
                if (remainedSubsDevices > 0 && remainedNonSubsDevices == 0) {
                    llNonSubsProfileList.visibility = View.GONE
                } else if (remainedNonSubsDevices > 0 && remainedSubsDevices == 0) {
                    llSubsProfileList.visibility = View.GONE
                }

                llTransferLicense.visibility = View.GONE
                llMainSubsNonSubs.visibility = View.VISIBLE
            }
        }

        // The scroll runs 500 ms later on the main thread. By then this method has returned and
        // the visibility changes above have been applied.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ scrollDeviceLists(nestedScrollSubs, nestedScrollNonSubs) }, 500)

        // Each submit button passes its own name-entry row to its handler.
        btnSubsSubmitDevice.setOnClickListener {
            onSubsEnterDeviceClick(llSubsEnterDeviceName, this, it)
        }

        btnNonSubSubmitDevice.setOnClickListener {
            onEnterDeviceClick(llNonSubsEnterDeviceName, this, it)

        }
        btnPurchasePlan.setOnClickListener {
            onPaymentDialogOkClick(this, it)
        }

        ivProfileHelp.setOnClickListener {
            onBuyMoreInfoClick(this, it)

        }
    }

}
