/*
 * Settings screen that keeps its choices in SessionManager. It covers the kiosk password and its
 * disable flag, the package fetch and upload flags, the flags for which package detail lists to
 * show, and the saved sort item and sort order for the app list. onCreate first restores every
 * checkbox from SessionManager and only then attaches the listeners, so restoring state does not
 * write back or open dialogs. Each listener then saves its change at once. Some changes send the
 * local "updateAppsListFromDatabase" broadcast so other screens reload the app list. A saved
 * "themeType" picks one of three color sets, and all layout views are reached through a small
 * id-keyed cache.
 */
package com.school.optimize.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.school.optimize.R;
import com.school.optimize.helpers.PackageHelper;
import com.school.optimize.knox.startup.SuperLockState;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Activity whose static on* helpers take the activity as an explicit first argument; the lambdas
 * registered in initClickListeners, initCheckedChangeListeners, bindSortRadio and the dialogs all
 * forward to these helpers.
 */
public final class SettingsPWActivity extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate; every later use of context depends on onCreate
     * having run first.
     */
    public Context context;
    /**
     * Obtained from SessionManager.getInstance in onCreate; every preference read and write on
     * this screen goes through it, so it must be assigned before initViewsState runs.
     */
    public SessionManager sessionManager;
    /**
     * Set to true by the password field's TextWatcher on any edit and back to false by
     * updateReceiver; onDestroy writes its value to the log.
     */
    public boolean isPasswordChange;
    /**
     * Registered in onCreate for the local "update-profile-pin" action and unregistered in
     * onDestroy; on each broadcast it reloads the trimmed "kiosk_password" into the password
     * field.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((EditText) findCachedView(R.id.et_password)).setText(StringsKt.trim(getSessionManager(SettingsPWActivity.this).getString("kiosk_password")).toString());
            // Must come after setText: filling the field fires the TextWatcher, which sets
            // isPasswordChange to true, so this reset makes a reload from storage count as
            // unchanged.
            setPasswordChanged(SettingsPWActivity.this, false);
        }
    };
    /**
     * Maps a view id to its view for findCachedView; it fills up lazily as views are first looked
     * up and lives as long as the activity.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Checking the box does not save anything yet; the confirm dialog saves true only if the user
     * presses its button, and its close icon unticks the box again.
     */
    public static final void onGetAllPackagesChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        // An unchecked box is saved as false at once, with no dialog; this path also runs when the
        // dialog's close icon unticks the box.
        if (isChecked) {
            CheckBox checkBox = (CheckBox) settingsPWActivity.findCachedView(R.id.cb_get_all_packages);
            settingsPWActivity.showConfirmDialog("Fetch system packages", "If you will select this option then your all device packages will fetch with include hidden packages and it will make your system slow.", "get_all_packages_hidden_packages", checkBox);
            return;
        }
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("get_all_packages_hidden_packages", false);
    }

    /**
     * Clicking the feedback row writes an error-level log entry and then builds the feedback mail
     * through sendFeedbackEmail.
     */
    public static final void onFeedbackClick(SettingsPWActivity settingsPWActivity, View view) {
        Log.e("SettingsPwActivity", "initViewsClickListener: Feedback");
        settingsPWActivity.sendFeedbackEmail();
    }

    /**
     * Opens the shared sort dialog in item mode (false), which shows only the date, package name,
     * app name and version code choices.
     */
    public static final void onSortItemClick(SettingsPWActivity settingsPWActivity, View view) {
        Log.e("SettingsPwActivity", "initViewsClickListener: Sort Item");
        settingsPWActivity.showSortDialog(false);
    }

    /**
     * Opens the same dialog in order mode (true), which shows only the ascending and descending
     * choices.
     */
    public static final void onSortOrderClick(SettingsPWActivity settingsPWActivity, View view) {
        Log.e("SettingsPwActivity", "initViewsClickListener: Sort Order");
        settingsPWActivity.showSortDialog(true);
    }

    /**
     * This handler and the next two differ only in the address passed under "COLUMN_URL"; each
     * opens WebViewActivity, which reads that extra.
     */
    public static final void onFaqClick(SettingsPWActivity settingsPWActivity, View view) {
        Context activityContext = settingsPWActivity.context;
        Intent intent = new Intent(activityContext, WebViewActivity.class);
        intent.putExtra("COLUMN_URL", "https://www.vendor.example/faq");
        settingsPWActivity.startActivity(intent);
    }

    public static final void onVisitWebClick(SettingsPWActivity settingsPWActivity, View view) {
        Context activityContext = settingsPWActivity.context;
        Intent intent = new Intent(activityContext, WebViewActivity.class);
        intent.putExtra("COLUMN_URL", "http://www.vendor.example/");
        settingsPWActivity.startActivity(intent);
    }

    public static final void onTermsClick(SettingsPWActivity settingsPWActivity, View view) {
        Context activityContext = settingsPWActivity.context;
        Intent intent = new Intent(activityContext, WebViewActivity.class);
        intent.putExtra("COLUMN_URL", "https://vendor.example/privacy-policy");
        settingsPWActivity.startActivity(intent);
    }

    /**
     * Runs on the sort dialog's OK button. Only the half of the dialog matching isSortOrder is
     * written; the other key keeps whatever it held.
     */
    public static final void onSortDialogConfirm(boolean isSortOrder, RadioButton rbAscending, SettingsPWActivity settingsPWActivity, RadioButton rbDescending, RadioButton rbDate, RadioButton rbPackageName, RadioButton rbAppName, RadioButton rbVersionCode, DialogInterface dialogInterface, int i) {
        // Dismisses the dialog first; the remaining steps only read the radio buttons and write
        // preferences, so the buttons stay readable after dismissal.
        dialogInterface.dismiss();
        // Radio listeners from bindSortRadio have already saved a checked choice; this branch
        // writes it again, and writes "" when nothing is checked, clearing the key.
        if (isSortOrder) {
            if (rbAscending.isChecked()) {
                SessionManager manager = settingsPWActivity.sessionManager;
                manager.setString("app_sorting_order", settingsPWActivity.getString(R.string.ascending));
            } else if (rbDescending.isChecked()) {
                SessionManager manager = settingsPWActivity.sessionManager;
                manager.setString("app_sorting_order", settingsPWActivity.getString(R.string.descending));
            } else {
                SessionManager manager = settingsPWActivity.sessionManager;
                manager.setString("app_sorting_order", "");
            }
        } else if (rbDate.isChecked()) {
            SessionManager manager = settingsPWActivity.sessionManager;
            manager.setString("app_sorting_item", settingsPWActivity.getString(R.string.date));
        } else if (rbPackageName.isChecked()) {
            SessionManager manager = settingsPWActivity.sessionManager;
            manager.setString("app_sorting_item", settingsPWActivity.getString(R.string.package_name));
        } else if (rbAppName.isChecked()) {
            SessionManager manager = settingsPWActivity.sessionManager;
            manager.setString("app_sorting_item", settingsPWActivity.getString(R.string.app_name_str));
        } else if (rbVersionCode.isChecked()) {
            SessionManager manager = settingsPWActivity.sessionManager;
            manager.setString("app_sorting_item", settingsPWActivity.getString(R.string.version_code));
        } else {
            SessionManager manager = settingsPWActivity.sessionManager;
            manager.setString("app_sorting_item", "");
        }
        // The app list is only asked to reload when both item and order are set. Example: item
        // "Date" with order "" saves the item but sends nothing, until the order dialog also gets
        // a choice.
        SessionManager itemManager = settingsPWActivity.sessionManager;
        if (!TextUtils.isEmpty(itemManager.getString("app_sorting_item"))) {
            SessionManager orderManager = settingsPWActivity.sessionManager;
            if (!TextUtils.isEmpty(orderManager.getString("app_sorting_order"))) {
                Context activityContext = settingsPWActivity.context;
                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(new Intent("updateAppsListFromDatabase"));
            }
        }
    }

    /**
     * Close-icon path of the confirm dialog: saves false for the key and unticks the checkbox;
     * unticking fires that checkbox's listener, which saves false again through its unchecked
     * branch.
     */
    public static final void onConfirmDisable(AppCompatDialog appDialog, SettingsPWActivity settingsPWActivity, String key, CheckBox checkBox, View view) {
        appDialog.dismiss();
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean(key, false);
        // Without this the box would stay ticked while the stored flag is false, and the screen
        // would disagree with the stored value.
        checkBox.setChecked(false);
    }

    /**
     * Button path of the confirm dialog: the only place true is stored for "upload_system_package"
     * or "get_all_packages_hidden_packages"; the checkbox is already ticked, so it is left alone.
     */
    public static final void onConfirmEnable(AppCompatDialog appDialog, SettingsPWActivity settingsPWActivity, String key, View view) {
        appDialog.dismiss();
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean(key, true);
    }

    /**
     * A checked box means the password is switched off; the flag is saved under "password_status"
     * and the field is locked so it cannot be edited meanwhile.
     */
    public static final void onPasswordToggled(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("password_status", isChecked);
        ((EditText) settingsPWActivity.findCachedView(R.id.et_password)).setEnabled(!isChecked);
        if (!isChecked) {
            ((EditText) settingsPWActivity.findCachedView(R.id.et_password)).setAlpha(1.0f);
        } else {
            ((EditText) settingsPWActivity.findCachedView(R.id.et_password)).setAlpha(0.5f);
        }
    }

    /**
     * Besides saving the flag, sends "updateAppsListFromDatabase" with "refresh_all_apps" set to
     * true, unlike the sort confirm, which sends the action with no extra.
     */
    public static final void onHideSystemChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("hide_system_package", isChecked);
        Context activityContext = settingsPWActivity.context;
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activityContext);
        Intent intent = new Intent("updateAppsListFromDatabase");
        // This extra marks the request as a full refresh.
        intent.putExtra("refresh_all_apps", true);
        instance.sendBroadcast(intent);
    }

    /**
     * Same pattern as onGetAllPackagesChanged: ticking opens the confirm dialog and saves nothing
     * until OK, while unticking saves false at once.
     */
    public static final void onUploadSystemChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            CheckBox checkBox = (CheckBox) settingsPWActivity.findCachedView(R.id.cb_upload_system_package);
            settingsPWActivity.showConfirmDialog("Upload system packages", "If you will select this option then your all system packages will upload on server and your system will get slow.", "upload_system_package", checkBox);
            return;
        }
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("upload_system_package", false);
    }

    /**
     * Copies saved preferences into the views. It must run before initCheckedChangeListeners,
     * because calling setChecked on a box with a listener would write preferences, open confirm
     * dialogs for the upload and fetch boxes, or broadcast a list refresh.
     */
    public final void initViewsState() {
        ((ImageView) findCachedView(R.id.iv_toolbar_back)).setVisibility(View.VISIBLE);
        ((TextView) findCachedView(R.id.tv_toolbar_title)).setText(getString(R.string.settings_title));
        // The version label shows the version name that PackageHelper reads from this app's own
        // package.
        TextView versionView = (TextView) findCachedView(R.id.tv_version);
        String packageName = getPackageName();
        versionView.setText(PackageHelper.getVersionName(getPackageManager(), packageName));
        getWindow().setSoftInputMode(3);
        // The password field is locked and dimmed when "password_status" is true, matching what
        // onPasswordToggled does when the box is changed later.
        if (this.sessionManager.getBoolean("password_status")) {
            ((EditText) findCachedView(R.id.et_password)).setAlpha(0.5f);
            ((EditText) findCachedView(R.id.et_password)).setEnabled(false);
        } else {
            ((EditText) findCachedView(R.id.et_password)).setAlpha(1.0f);
            ((EditText) findCachedView(R.id.et_password)).setEnabled(true);
        }
        ((CheckBox) findCachedView(R.id.cb_disable_password)).setChecked(this.sessionManager.getBoolean("password_status"));
        ((CheckBox) findCachedView(R.id.cb_hide_system_package)).setChecked(this.sessionManager.getBoolean("hide_system_package"));
        ((CheckBox) findCachedView(R.id.cb_show_list_activities)).setChecked(this.sessionManager.getBoolean("hide_list_activities"));
        ((CheckBox) findCachedView(R.id.cb_show_list_permission)).setChecked(this.sessionManager.getBoolean("hide_list_permissions"));
        ((CheckBox) findCachedView(R.id.cb_show_list_services)).setChecked(this.sessionManager.getBoolean("hide_list_services"));
        ((CheckBox) findCachedView(R.id.cb_show_list_receivers)).setChecked(this.sessionManager.getBoolean("hide_list_receivers"));
        ((CheckBox) findCachedView(R.id.cb_show_libs_size)).setChecked(this.sessionManager.getBoolean("hide_list_shared_libs"));
        ((CheckBox) findCachedView(R.id.cb_show_content_provides)).setChecked(this.sessionManager.getBoolean("hide_list_provides"));
        ((CheckBox) findCachedView(R.id.cb_upload_system_package)).setChecked(this.sessionManager.getBoolean("upload_system_package"));
        ((CheckBox) findCachedView(R.id.cb_get_all_packages)).setChecked(this.sessionManager.getBoolean("get_all_packages_hidden_packages"));
    }

    /**
     * Registers all click and text listeners and ends by attaching the checkbox listeners;
     * onCreate calls it after initViewsState so the restored state triggers none of them.
     */
    public final void initClickListeners() {
        ((ImageView) findCachedView(R.id.iv_toolbar_back)).setOnClickListener(view -> onBackClick(this, view));
        ((LinearLayout) findCachedView(R.id.ll_feedback)).setOnClickListener(view -> onFeedbackClick(this, view));
        ((LinearLayout) findCachedView(R.id.ll_sort_item)).setOnClickListener(view -> onSortItemClick(this, view));
        ((LinearLayout) findCachedView(R.id.ll_sort_order)).setOnClickListener(view -> onSortOrderClick(this, view));
        ((LinearLayout) findCachedView(R.id.ll_faq)).setOnClickListener(view -> onFaqClick(this, view));
        ((TextView) findCachedView(R.id.tv_visit_web)).setOnClickListener(view -> onVisitWebClick(this, view));
        ((TextView) findCachedView(R.id.tv_terms_conditions)).setOnClickListener(view -> onTermsClick(this, view));
        EditText passwordField = (EditText) findCachedView(R.id.et_password);
        // Any edit, including setText from onResume or from updateReceiver, counts as a password
        // change; the watcher does not compare against the stored password.
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only afterTextChanged does anything; the other two TextWatcher callbacks are
                // left empty.
                setPasswordChanged(SettingsPWActivity.this, true);
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        // Called last so the checkboxes are already set from initViewsState when their listeners
        // go on.
        initCheckedChangeListeners();
    }

    /** Opens an email chooser with device and license details in the body. */
    public final void sendFeedbackEmail() {
        // Despite its name, this local holds the whole details text from deviceDetails, which
        // becomes the mail body; the message/rfc822 type limits the chooser to mail apps.
        String versionName = deviceDetails(this.context);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        String[] recipients = {"support@vendor.example"};
        intent.putExtra("android.intent.extra.EMAIL", recipients);
        intent.putExtra("android.intent.extra.SUBJECT", "Query from android app");
        intent.putExtra("android.intent.extra.TEXT", versionName);
        startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client)));
    }

    /**
     * The device and license details of a feedback mail. If the package info lookup throws, they
     * are empty. If collecting the details throws, they are only the version name.
     */
    public static String deviceDetails(Context context) {
        String versionName;
        try {
            // Outer try: if looking up this app's package info throws, the catch below returns ""
            // and no device details are built.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            try {
                // Inner try: versionName is only replaced once the whole text is built, so a
                // failure partway leaves just the version name. Example: if
                // SuperLockState.getInstance throws, the body is only that version name.
                StringBuilder sb = new StringBuilder();
                sb.append("\n            -----------------------------\n            Please don't remove this information\n            Device OS: Android \n            Device OS version: ");
                sb.append(Build.VERSION.RELEASE);
                sb.append("\n            App Version: ");
                sb.append(versionName);
                sb.append("\n            Device Brand: ");
                sb.append(Build.BRAND);
                sb.append("\n            Device Model: ");
                sb.append(Build.MODEL);
                sb.append("\n            Device Manufacturer: ");
                sb.append(Build.MANUFACTURER);
                sb.append("\n            Device License type : ");
                sb.append(Utils.getDeviceModelName());
                sb.append("\n            Device License Activated : ");
                Context activityContext = context;
                SuperLockState licenseStore = SuperLockState.Companion.getInstance(activityContext);
                // A null license store counts as not activated, so the line reads "No" instead of
                // throwing.
                sb.append(licenseStore != null && licenseStore.isESDKLicenseActivacted() ? "Yes" : "No");
                versionName = sb.toString();
            } catch (Exception e) {
                // the bare version name is sent when the device details cannot be collected
            }
        } catch (Exception e) {
            // Lookup failed, so the feedback mail is sent with an empty body.
            versionName = "";
        }
        return versionName;
    }

    /**
     * Builds one dialog for both sort settings; isSortOrder picks which radio buttons are visible
     * and which preference key is loaded, reset and cancelled.
     */
    public final void showSortDialog(boolean isSortOrder) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_sort_apps, (LinearLayout) findCachedView(R.id.ll_settings_pw_main), false);
        View dateView = view.findViewById(R.id.rb_date);
        View packageNameView = view.findViewById(R.id.rb_package_name);
        View appNameView = view.findViewById(R.id.rb_app_name);
        View versionCodeView = view.findViewById(R.id.rb_version_code);
        View ascendingView = view.findViewById(R.id.rb_ascending);
        View descendingView = view.findViewById(R.id.rb_descending);
        SessionManager manager = this.sessionManager;
        // Theme type 0 tints the radio buttons blue, 2 tints them green, and any other value, for
        // example 1, uses colorPrimary.
        int i = manager.getInt("themeType");
        if (i != 0) {
            if (i != 2) {
                Context context3 = this.context;
                ((RadioButton) dateView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context3, R.color.colorPrimary)));
                Context context4 = this.context;
                ((RadioButton) packageNameView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context4, R.color.colorPrimary)));
                Context context5 = this.context;
                ((RadioButton) appNameView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context5, R.color.colorPrimary)));
                Context context6 = this.context;
                ((RadioButton) versionCodeView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context6, R.color.colorPrimary)));
                Context context7 = this.context;
                ((RadioButton) ascendingView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context7, R.color.colorPrimary)));
                Context context8 = this.context;
                ((RadioButton) descendingView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context8, R.color.colorPrimary)));
            } else {
                Context context9 = this.context;
                ((RadioButton) dateView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context9, R.color.colorPrimaryGreen)));
                Context context10 = this.context;
                ((RadioButton) packageNameView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context10, R.color.colorPrimaryGreen)));
                Context context11 = this.context;
                ((RadioButton) appNameView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context11, R.color.colorPrimaryGreen)));
                Context context12 = this.context;
                ((RadioButton) versionCodeView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context12, R.color.colorPrimaryGreen)));
                Context context13 = this.context;
                ((RadioButton) ascendingView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context13, R.color.colorPrimaryGreen)));
                Context context14 = this.context;
                ((RadioButton) descendingView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context14, R.color.colorPrimaryGreen)));
            }
        } else {
            Context context15 = this.context;
            ((RadioButton) dateView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context15, R.color.colorPrimaryBlue)));
            Context context16 = this.context;
            ((RadioButton) packageNameView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context16, R.color.colorPrimaryBlue)));
            Context context17 = this.context;
            ((RadioButton) appNameView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context17, R.color.colorPrimaryBlue)));
            Context context18 = this.context;
            ((RadioButton) versionCodeView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context18, R.color.colorPrimaryBlue)));
            Context context19 = this.context;
            ((RadioButton) ascendingView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context19, R.color.colorPrimaryBlue)));
            Context context20 = this.context;
            ((RadioButton) descendingView).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context20, R.color.colorPrimaryBlue)));
        }
        // All six buttons are unchecked before any listener is bound, so these calls write nothing
        // to SessionManager.
        RadioButton rbDate = (RadioButton) dateView;
        rbDate.setChecked(false);
        RadioButton rbPackageName = (RadioButton) packageNameView;
        rbPackageName.setChecked(false);
        RadioButton rbAppName = (RadioButton) appNameView;
        rbAppName.setChecked(false);
        RadioButton rbVersionCode = (RadioButton) versionCodeView;
        rbVersionCode.setChecked(false);
        RadioButton rbAscending = (RadioButton) ascendingView;
        rbAscending.setChecked(false);
        RadioButton rbDescending = (RadioButton) descendingView;
        rbDescending.setChecked(false);
        // Only one half is shown: order mode hides the four item buttons, and item mode hides the
        // two order buttons.
        if (isSortOrder) {
            rbDate.setVisibility(View.GONE);
            rbPackageName.setVisibility(View.GONE);
            rbAppName.setVisibility(View.GONE);
            rbVersionCode.setVisibility(View.GONE);
            rbAscending.setVisibility(View.VISIBLE);
            rbDescending.setVisibility(View.VISIBLE);
        } else {
            rbDate.setVisibility(View.VISIBLE);
            rbPackageName.setVisibility(View.VISIBLE);
            rbAppName.setVisibility(View.VISIBLE);
            rbVersionCode.setVisibility(View.VISIBLE);
            rbAscending.setVisibility(View.GONE);
            rbDescending.setVisibility(View.GONE);
        }
        // Loads the saved order into the buttons. Saved values are compared with the localized
        // label strings, so a stored value must equal one of those strings to be recognized.
        if (isSortOrder) {
            SessionManager orderManager = this.sessionManager;
            if (!TextUtils.isEmpty(orderManager.getString("app_sorting_order"))) {
                SessionManager savedOrderManager = this.sessionManager;
                String string = savedOrderManager.getString("app_sorting_order");
                if (TextUtils.equals(string, getString(R.string.ascending))) {
                    rbAscending.setChecked(true);
                } else if (TextUtils.equals(string, getString(R.string.descending))) {
                    rbDescending.setChecked(true);
                } else {
                    // A saved order that matches neither label is cleared to "". Example: a stored
                    // "Newest" is reset and both order buttons stay unchecked.
                    SessionManager resetManager = this.sessionManager;
                    resetManager.setString("app_sorting_order", "");
                    rbAscending.setChecked(false);
                    rbDescending.setChecked(false);
                }
            } else {
                SessionManager resetManager = this.sessionManager;
                resetManager.setString("app_sorting_order", "");
                rbAscending.setChecked(false);
                rbDescending.setChecked(false);
            }
        } else {
            // Same matching for the sort item over its four labels; an unknown value is reset to
            // "" in the else branches below.
            SessionManager itemManager = this.sessionManager;
            if (!TextUtils.isEmpty(itemManager.getString("app_sorting_item"))) {
                SessionManager savedItemManager = this.sessionManager;
                String savedItem = savedItemManager.getString("app_sorting_item");
                if (TextUtils.equals(savedItem, getString(R.string.date))) {
                    rbDate.setChecked(true);
                } else if (TextUtils.equals(savedItem, getString(R.string.package_name))) {
                    rbPackageName.setChecked(true);
                } else if (TextUtils.equals(savedItem, getString(R.string.app_name_str))) {
                    rbAppName.setChecked(true);
                } else if (TextUtils.equals(savedItem, getString(R.string.version_code))) {
                    rbVersionCode.setChecked(true);
                } else {
                    SessionManager resetManager = this.sessionManager;
                    resetManager.setString("app_sorting_item", "");
                    rbDate.setChecked(false);
                    rbPackageName.setChecked(false);
                    rbAppName.setChecked(false);
                    rbVersionCode.setChecked(false);
                }
            } else {
                // An empty saved item is written back as "", so the key ends up stored as ""
                // whether it was empty or not found.
                SessionManager resetManager = this.sessionManager;
                resetManager.setString("app_sorting_item", "");
                rbDate.setChecked(false);
                rbPackageName.setChecked(false);
                rbAppName.setChecked(false);
                rbVersionCode.setChecked(false);
            }
        }
        // Taken after the reset steps above, so Cancel restores these values; a value that was
        // cleared as unknown stays "" even after Cancel.
        String previousItem = this.sessionManager.getString("app_sorting_item");
        String previousOrder = this.sessionManager.getString("app_sorting_order");
        String dateLabel = getString(R.string.date);
        // Listeners go on only now, after the checks above, so loading the saved state does not
        // write. From here on, checking a button saves its label at once under its key, before OK
        // is pressed.
        bindSortRadio(rbDate, "app_sorting_item", dateLabel);
        String packageNameLabel = getString(R.string.package_name);
        bindSortRadio(rbPackageName, "app_sorting_item", packageNameLabel);
        String appNameLabel = getString(R.string.app_name_str);
        bindSortRadio(rbAppName, "app_sorting_item", appNameLabel);
        String versionCodeLabel = getString(R.string.version_code);
        bindSortRadio(rbVersionCode, "app_sorting_item", versionCodeLabel);
        String ascendingLabel = getString(R.string.ascending);
        bindSortRadio(rbAscending, "app_sorting_order", ascendingLabel);
        String descendingLabel = getString(R.string.descending);
        bindSortRadio(rbDescending, "app_sorting_order", descendingLabel);
        // The dialog has a title, the inflated radio layout, an OK button and a Cancel button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sort_by));
        builder.setView(view);
        // Back and outside taps are ignored, so the dialog can only close through OK, which saves,
        // or Cancel, which restores.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> onSortDialogConfirm(isSortOrder, rbAscending, this, rbDescending, rbDate, rbPackageName, rbAppName, rbVersionCode, dialogInterface, which));
        // Cancel undoes any choice the radio listeners saved while the dialog was open by writing
        // back both captured values, and then dismisses the dialog.
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, which) -> {
            this.sessionManager.setString("app_sorting_item", previousItem);
            this.sessionManager.setString("app_sorting_order", previousOrder);
            onSortDialogCancel(dialogInterface, which);
        });
        builder.show();
    }

    /**
     * Runs on every onResume, so a theme type saved in the meantime is applied to the toolbar, the
     * section cards, the checkbox tints and the icons when the screen returns.
     */
    public final void applyThemeColors() {
        int toolbarBackground;
        int sectionBackground;
        int tintColor;
        int nextIcon;
        int settingsIcon;
        // drawables and tints differ per saved theme type
        int i = this.sessionManager.getInt("themeType");
        // Same three-way choice as the dialogs: 0 picks the blue drawables and tint, 2 the green
        // ones, and any other value the default set.
        if (i != 0) {
            if (i != 2) {
                toolbarBackground = R.drawable.bg_toolbar;
                sectionBackground = R.drawable.bg_section_card;
                tintColor = R.color.colorPrimary;
                nextIcon = R.drawable.ic_next;
                settingsIcon = R.drawable.ic_settings_pw;
            } else {
                toolbarBackground = R.drawable.bg_toolbar_green;
                sectionBackground = R.drawable.bg_section_card_green;
                tintColor = R.color.colorPrimaryGreen;
                nextIcon = R.drawable.ic_next_green;
                settingsIcon = R.drawable.ic_settings_pw_green;
            }
        } else {
            toolbarBackground = R.drawable.bg_toolbar_blue;
            sectionBackground = R.drawable.bg_section_card_blue;
            tintColor = R.color.colorPrimaryBlue;
            nextIcon = R.drawable.ic_next_blue;
            settingsIcon = R.drawable.ic_settings_pw_blue;
        }
        ((LinearLayout) findCachedView(R.id.ll_toolbar)).setBackground(ContextCompat.getDrawable(this.context, toolbarBackground));
        ((LinearLayout) findCachedView(R.id.ll_package_settings)).setBackground(ContextCompat.getDrawable(this.context, sectionBackground));
        ((LinearLayout) findCachedView(R.id.ll_sorting)).setBackground(ContextCompat.getDrawable(this.context, sectionBackground));
        ((LinearLayout) findCachedView(R.id.ll_check_package_details)).setBackground(ContextCompat.getDrawable(this.context, sectionBackground));
        ((LinearLayout) findCachedView(R.id.ll_about)).setBackground(ContextCompat.getDrawable(this.context, sectionBackground));
        ((CheckBox) findCachedView(R.id.cb_hide_system_package)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((CheckBox) findCachedView(R.id.cb_upload_system_package)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((CheckBox) findCachedView(R.id.cb_show_list_permission)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((CheckBox) findCachedView(R.id.cb_show_list_activities)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((CheckBox) findCachedView(R.id.cb_show_list_services)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((CheckBox) findCachedView(R.id.cb_show_list_receivers)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((CheckBox) findCachedView(R.id.cb_show_libs_size)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((CheckBox) findCachedView(R.id.cb_show_content_provides)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, tintColor)));
        ((ImageView) findCachedView(R.id.iv_next_sort_item)).setImageDrawable(ContextCompat.getDrawable(this.context, nextIcon));
        ((ImageView) findCachedView(R.id.iv_next_sort_order)).setImageDrawable(ContextCompat.getDrawable(this.context, nextIcon));
        ((ImageView) findCachedView(R.id.iv_settings_pw)).setImageDrawable(ContextCompat.getDrawable(this.context, settingsIcon));
    }

    /**
     * Shared by the upload and fetch-all checkboxes; the key and checkbox passed in decide which
     * flag the dialog's buttons save and which box the close icon unticks.
     */
    public final void showConfirmDialog(String title, String message, String key, CheckBox checkBox) {
        Context dialogContext = this.context;
        AppCompatDialog appDialog = new AppCompatDialog(dialogContext);
        Context inflaterContext = this.context;
        View view = LayoutInflater.from(inflaterContext).inflate(R.layout.dialog_confirm_action, null);
        appDialog.setContentView(view);
        // Not cancelable, so the dialog can only be left through the close icon, which saves
        // false, or the button, which saves true; the flag is therefore never left pending.
        appDialog.setCancelable(false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgClose);
        ImageView iconView = (ImageView) view.findViewById(R.id.imgAppIcon);
        Button button = (Button) view.findViewById(R.id.btnAppDisableEnable);
        TextView textView = (TextView) view.findViewById(R.id.tvAppTitle);
        TextView descriptionView = (TextView) view.findViewById(R.id.tvAppDescription);
        button.setText(getString(R.string.ok));
        SessionManager manager = this.sessionManager;
        // Theme type picks the button background and logo: 0 blue, 2 green, and any other value
        // the orange button with the default logo.
        int i = manager.getInt("themeType");
        if (i != 0) {
            if (i != 2) {
                Context context5 = this.context;
                button.setBackground(ContextCompat.getDrawable(context5, R.drawable.bg_button_orange));
                Context context6 = this.context;
                iconView.setImageDrawable(ContextCompat.getDrawable(context6, R.drawable.theme_logo));
            } else {
                Context context7 = this.context;
                button.setBackground(ContextCompat.getDrawable(context7, R.drawable.bg_button_green));
                Context context8 = this.context;
                iconView.setImageDrawable(ContextCompat.getDrawable(context8, R.drawable.theme_logo_green));
            }
        } else {
            Context context9 = this.context;
            button.setBackground(ContextCompat.getDrawable(context9, R.drawable.bg_button_blue));
            Context context10 = this.context;
            iconView.setImageDrawable(ContextCompat.getDrawable(context10, R.drawable.theme_logo_blue));
        }
        // The close icon is the decline path: onConfirmDisable saves false and unticks the
        // checkbox that opened the dialog.
        imageView.setOnClickListener(clicked -> onConfirmDisable(appDialog, this, key, checkBox, clicked));
        // The OK button is the accept path: onConfirmEnable saves true and leaves the checkbox
        // ticked.
        button.setOnClickListener(clicked -> onConfirmEnable(appDialog, this, key, clicked));
        textView.setText(title);
        descriptionView.setText(message);
        // The window can be null, so its background, size and gravity are only changed when it
        // exists.
        if (appDialog.getWindow() != null) {
            Window window = appDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            Window window2 = appDialog.getWindow();
            window2.setLayout(-1, -2);
            Window window3 = appDialog.getWindow();
            window3.setGravity(17);
        }
        appDialog.show();
    }

    /**
     * Order matters: context must be set before SessionManager and the receiver use it, and
     * initViewsState must run before initClickListeners so restoring the checkboxes triggers no
     * listeners.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme helper runs before setContentView, ahead of layout inflation.
        Utils.changeTheme(this);
        setContentView(R.layout.activity_settings_pw);
        // The cached views and later code all read context, so it is assigned before anything that
        // uses it.
        this.context = this;
        SessionManager instance = SessionManager.getInstance(this);
        this.sessionManager = instance;
        Context activityContext = this.context;
        // Local broadcasts only; the matching unregisterReceiver is in onDestroy, and both calls
        // use the same receiver instance.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(this.updateReceiver, new IntentFilter("update-profile-pin"));
        Utils.hideSoftKeyboard(this);
        initViewsState();
        initClickListeners();
    }

    @Override
    public void onDestroy() {
        Context activityContext = this.context;
        // Unregistering here pairs with the registration in onCreate, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(this.updateReceiver);
        StringBuilder sb = new StringBuilder();
        sb.append("onDestroy: isPasswordChange : ");
        sb.append(this.isPasswordChange);
        Log.e("SettingsPWActivity", sb.toString());
        super.onDestroy();
    }

    /**
     * Reloads the stored password and reapplies the theme each time the screen comes to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        SessionManager manager = this.sessionManager;
        // An empty stored password leaves the field as it is; otherwise it is overwritten, which
        // also fires the password TextWatcher and sets isPasswordChange to true.
        if (!TextUtils.isEmpty(manager.getString("kiosk_password"))) {
            EditText editText = (EditText) findCachedView(R.id.et_password);
            SessionManager passwordManager = this.sessionManager;
            editText.setText(passwordManager.getString("kiosk_password"));
        }
        Utils.setStatusBarColor(this);
        // Colors are applied here, not in onCreate, so they follow the saved theme type whenever
        // the screen resumes.
        applyThemeColors();
    }

    /**
     * Ten checkboxes, each forwarding to one static handler; only the upload and fetch-all boxes
     * open a confirm dialog, and the rest save their flag directly.
     */
    public final void initCheckedChangeListeners() {
        ((CheckBox) findCachedView(R.id.cb_disable_password)).setOnCheckedChangeListener((compoundButton, isChecked) -> onPasswordToggled(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_hide_system_package)).setOnCheckedChangeListener((compoundButton, isChecked) -> onHideSystemChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_upload_system_package)).setOnCheckedChangeListener((compoundButton, isChecked) -> onUploadSystemChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_get_all_packages)).setOnCheckedChangeListener((compoundButton, isChecked) -> onGetAllPackagesChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_show_list_permission)).setOnCheckedChangeListener((compoundButton, isChecked) -> onShowPermissionsChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_show_list_activities)).setOnCheckedChangeListener((compoundButton, isChecked) -> onShowActivitiesChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_show_list_services)).setOnCheckedChangeListener((compoundButton, isChecked) -> onShowServicesChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_show_list_receivers)).setOnCheckedChangeListener((compoundButton, isChecked) -> onShowReceiversChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_show_libs_size)).setOnCheckedChangeListener((compoundButton, isChecked) -> onShowSharedLibsChanged(this, compoundButton, isChecked));
        ((CheckBox) findCachedView(R.id.cb_show_content_provides)).setOnCheckedChangeListener((compoundButton, isChecked) -> onShowProvidersChanged(this, compoundButton, isChecked));
    }

    /**
     * This handler and the five after it save the checkbox state under their key as is, with no
     * dialog and no broadcast.
     */
    public static final void onShowPermissionsChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("hide_list_permissions", isChecked);
    }

    public static final void onShowActivitiesChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("hide_list_activities", isChecked);
    }

    public static final void onShowServicesChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("hide_list_services", isChecked);
    }

    public static final void onShowReceiversChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("hide_list_receivers", isChecked);
    }

    public static final void onShowSharedLibsChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("hide_list_shared_libs", isChecked);
    }

    public static final void onShowProvidersChanged(SettingsPWActivity settingsPWActivity, CompoundButton compoundButton, boolean isChecked) {
        SessionManager manager = settingsPWActivity.sessionManager;
        manager.setBoolean("hide_list_provides", isChecked);
    }

    /**
     * The toolbar back icon simply closes the activity; no preference is written on the way out.
     */
    public static final void onBackClick(SettingsPWActivity settingsPWActivity, View view) {
        settingsPWActivity.finish();
    }

    /**
     * Saves only when a button becomes checked; unchecking writes nothing, so the newly checked
     * button alone decides the stored value.
     */
    public static final void saveSortChoice(SettingsPWActivity settingsPWActivity, String key, String value, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            SessionManager manager = settingsPWActivity.sessionManager;
            manager.setString(key, value);
        }
    }

    /**
     * Cancel helper; the preference rollback happens in the lambda in showSortDialog before this
     * is called.
     */
    public static final void onSortDialogCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * This getter and the next one return fields as they are; both are null until onCreate has
     * run.
     */
    public static final Context getContext(SettingsPWActivity settingsPWActivity) {
        return settingsPWActivity.context;
    }

    public static final SessionManager getSessionManager(SettingsPWActivity settingsPWActivity) {
        return settingsPWActivity.sessionManager;
    }

    /**
     * Called by the TextWatcher with true and by updateReceiver with false.
     */
    public static final void setPasswordChanged(SettingsPWActivity settingsPWActivity, boolean changed) {
        settingsPWActivity.isPasswordChange = changed;
    }

    /**
     * Binds one radio button to one preference key and the label saved when it is checked;
     * showSortDialog calls it only after setting the initial checked states.
     */
    public final void bindSortRadio(RadioButton radioButton, String key, String value) {
        radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> saveSortChoice(this, key, value, compoundButton, isChecked));
    }

    /**
     * Looks a view up once and returns the cached one on later calls with the same id; the result
     * is null when the id is not in the layout.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        // A miss falls back to findViewById; only found views are stored, so a missing id is
        // searched again on every call.
        if (view == null) {
            view = findViewById(i);
            // A null result is never put in the map, so a view that becomes available later can
            // still be found and cached.
            if (view != null) {
                map.put(Integer.valueOf(i), view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
