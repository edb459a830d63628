/*
 * Activates the Samsung Knox enterprise license for this app, then sends the user on to login or
 * the main screen. onCreate shows a progress dialog, registers licenseReceiver for the two Knox
 * license status broadcasts and calls activateKnoxLicense; the result arrives only through that
 * receiver. On success the receiver grants runtime permissions, adds the app to the battery
 * optimization whitelist, starts ProvisionService and routes onward. On failure it posts
 * retryRunnable on the main-thread handler, and retryActivation either re-activates or, once the
 * stored "retry" count passes 2, shows a failure dialog whose buttons also route onward.
 */
package com.school.optimize.knox.license;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.school.optimize.PDCApp;
import com.school.optimize.R;
import com.school.optimize.activities.LoginActivity;
import com.school.optimize.activities.MainActivity;
import com.school.optimize.helpers.APIManager;
import com.school.optimize.knox.startup.SuperLockState;
import com.school.optimize.knox.services.ProvisionService;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.text.StringsKt;

public final class LicenseManagerActivity extends Activity {
    /**
     * Created and shown in onCreate and dismissed by the receiver on success; it is null until
     * onCreate runs.
     */
    public ProgressDialog progressDialog;
    public SessionManager sessionManager;

    public Context mContext;

    /**
     * Holds the latest failure text written by the receiver, such as "No response" when the
     * license state check fails.
     */
    public String errorMessage = "";
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public boolean isFirstLaunch;
    public boolean receiverRegistered;
    /**
     * Bound to the main looper, so retryRunnable, and through it activateKnoxLicense and
     * showFailureDialog, always run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable retryRunnable = () -> LicenseManagerActivity.retryActivation(LicenseManagerActivity.this);
    /**
     * Registered in onCreate before activation starts and unregistered in onDestroy; each license
     * status broadcast enters here.
     */
    public BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.samsung.android.knox.intent.action.LICENSE_STATUS".equals(action)) {
                Bundle extras = intent.getExtras();
                extras.getString("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
                int errorCode = extras.getInt("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE");
                // Code 601 takes its own path: it grants permissions and sets the app cache flag,
                // then returns before the license state check, so no retry is scheduled and no
                // navigation happens.
                if (errorCode == 601) {
                    applyRuntimePermissions(LicenseManagerActivity.this.getContext());
                    PDCApp.Companion.setCacheFlag(true);
                    return;
                }

                // Any other nonzero code schedules a retry in 5 seconds and reports the code to
                // the server, but finishPermissionSetup still runs below; it does nothing unless
                // SuperLockState already reports the license as active.
                if (errorCode != 0) {
                    errorMessage = "Enterprise License error code : " + errorCode;
                    handler.postDelayed(retryRunnable, 5000L);
                    new APIManager(LicenseManagerActivity.this).uploadErrorLogsOnServer("Enterprise License error code " + errorCode, "failed");
                }
                finishPermissionSetup(context);
            } else if ("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS".equals(action)) {
                Bundle extras2 = intent.getExtras();
                String info2 = extras2.getString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                int errorCode2 = extras2.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE");
                if (errorCode2 == 601) {
                    applyRuntimePermissions(LicenseManagerActivity.this.getContext());
                    PDCApp.Companion.setCacheFlag(true);
                    return;
                }

                // Success needs both a "success" status, compared ignoring case, and error code 0;
                // a nonzero code with any status is handled as a failure.
                if (!TextUtils.isEmpty(info2) && StringsKt.equals(info2, "success", true) && errorCode2 == 0) {
                    finishPermissionSetup(context);
                } else if (errorCode2 != 0) {
                    errorMessage = "Knox Enterprise License error code : " + errorCode2;
                    handler.postDelayed(retryRunnable, 5000L);
                    new APIManager(LicenseManagerActivity.this).uploadErrorLogsOnServer("CSDK Enterprise License error code " + errorCode2, "failed");
                }
            }
            // Reached by every action that did not return early, including an unrecognised one.
            // SuperLockState decides the outcome here, not the broadcast's error code.
            SuperLockState.Companion companion = SuperLockState.Companion;
            SuperLockState knoxLicenseState = companion.getInstance(LicenseManagerActivity.this.getContext());
            if (knoxLicenseState != null && knoxLicenseState.isESDKLicenseActivacted()) {
                SuperLockState knoxLicenseState2 = companion.getInstance(LicenseManagerActivity.this.getContext());
                if (knoxLicenseState2.isESDKLicenseActivacted()) {
                    // On success the handler's pending retries are dropped first, so a retry
                    // posted above for the same broadcast cannot fire after the activity has moved
                    // on.
                    sessionManager.setBoolean("use_owner_app_method", false);
                    handler.removeCallbacks(retryRunnable);
                    Intent intentService = new Intent(context, ProvisionService.class);
                    intentService.putExtra("ProvisionStatus", "Provisioned");
                    context.startService(intentService);

                    new APIManager(LicenseManagerActivity.this).uploadErrorLogsOnServer("License all ok (C + E )", "OK");

                    // The dismiss is guarded because the activity may already be finishing when
                    // the broadcast arrives.
                    if (!LicenseManagerActivity.this.isFinishing() && !LicenseManagerActivity.this.isDestroyed()) {
                        LicenseManagerActivity.this.getProgressDialog().dismiss();
                    }
                    // The user goes to MainActivity only when "is_logged_in" is true and the
                    // stored token is non-empty; for example, a logged-in session with an empty
                    // token goes to LoginActivity.
                    Class cls = !(sessionManager.getBoolean("is_logged_in") && !TextUtils.isEmpty(sessionManager.getString("token"))) ? LoginActivity.class : MainActivity.class;
                    Intent intent3 = new Intent(LicenseManagerActivity.this.getApplicationContext(), (Class<?>) cls);
                    intent3.putExtra("is_first_launch", LicenseManagerActivity.this.isFirstLaunch());
                    intent3.setFlags(335577088);
                    LicenseManagerActivity.this.startActivity(intent3);
                    LicenseManagerActivity.this.finish();
                    return;
                }
            }
            // removeCallbacks before postDelayed leaves exactly one retry pending, even when the
            // error branch above has already posted one for this broadcast.
            errorMessage = "No response";
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 5000L);
        }
    };

    // Retries the activation up to three times, then gives up and shows the failure dialog.
    public static final void retryActivation(LicenseManagerActivity licenseManagerActivity) {
        // The count is kept in SessionManager under "retry", not in a field, so it outlives this
        // activity instance; getRetryCount reads the same key for the log.
        int i = licenseManagerActivity.sessionManager.getInt("retry");
        Log.e("LicenseManagerActivity", "Retry Count : " + i + " : Global Count : " + licenseManagerActivity.getRetryCount());
        // With a stored count of 2 this call re-activates and stores 3; the next failure sees 3,
        // marks the Knox license as ignored, sets "isRestarts" to 1 and shows the failure dialog
        // instead of activating again.
        if (i > 2) {
            Utils.showToast(licenseManagerActivity, "License activation failed.");
            licenseManagerActivity.sessionManager.setBoolean("ignore_knox_samsung_license", true);
            licenseManagerActivity.sessionManager.setInt("isRestarts", 1);
            licenseManagerActivity.sessionManager.setInt("retry", i + 1);
            licenseManagerActivity.showFailureDialog(licenseManagerActivity);
            return;
        }
        // The count is raised before activateKnoxLicense, and the outcome of that new attempt
        // comes back through licenseReceiver, which may schedule the next retry.
        Utils.showToast(licenseManagerActivity, "License activation failed.");
        new APIManager(licenseManagerActivity).uploadErrorLogsOnServer("Retrying License Activation", "Error");
        licenseManagerActivity.sessionManager.setInt("retry", i + 1);
        licenseManagerActivity.activateKnoxLicense();
    }

    /**
     * Click handler for the dialog's background image: it dismisses the dialog, then routes with
     * the same login check the receiver uses and finishes this activity.
     */
    public static final void closeDialogAndContinue(AppCompatDialog appCompatDialog, LicenseManagerActivity licenseManagerActivity, View view) {
        appCompatDialog.dismiss();
        Class cls = !(licenseManagerActivity.sessionManager.getBoolean("is_logged_in") && !TextUtils.isEmpty(licenseManagerActivity.sessionManager.getString("token"))) ? LoginActivity.class : MainActivity.class;
        Intent intent = new Intent(licenseManagerActivity.getApplicationContext(), (Class<?>) cls);
        intent.putExtra("is_first_launch", licenseManagerActivity.isFirstLaunch);
        intent.setFlags(335577088);
        licenseManagerActivity.startActivity(intent);
        licenseManagerActivity.finish();
    }

    /**
     * Click handler for the cancel button: it routes with the same login check without dismissing
     * the dialog, and finish() then closes the activity that owns it.
     */
    public static final void continueFromDialog(LicenseManagerActivity licenseManagerActivity, View view) {
        Class cls = !(licenseManagerActivity.sessionManager.getBoolean("is_logged_in") && !TextUtils.isEmpty(licenseManagerActivity.sessionManager.getString("token"))) ? LoginActivity.class : MainActivity.class;
        Intent intent = new Intent(licenseManagerActivity.getApplicationContext(), (Class<?>) cls);
        intent.putExtra("is_first_launch", licenseManagerActivity.isFirstLaunch);
        intent.setFlags(335577088);
        licenseManagerActivity.startActivity(intent);
        licenseManagerActivity.finish();
    }

    /**
     * Only starts the activation; the status comes back later as a broadcast handled by
     * licenseReceiver, so nothing is returned here.
     */
    public final void activateKnoxLicense() {
        try {
            KnoxEnterpriseLicenseManager.getInstance(getApplicationContext()).activateLicense("YOUR_KNOX_LICENSE_KEY");
        } catch (Exception e) {
            // A thrown exception is only reported to the server. No retry is scheduled from here,
            // so after a throw the flow waits for a broadcast.
            if (e.getMessage() != null) {
                new APIManager(this).uploadErrorLogsOnServer("CSDK Exception ", "Check system : " + e.getMessage());
            } else {
                new APIManager(this).uploadErrorLogsOnServer("CSDK Exception ", "Check system. While enable license exception occured.");
            }
        }
    }

    /**
     * Whitelists each signing certificate of this package, paired with the package name, in the
     * Knox battery optimization whitelist.
     */
    public final void addSignaturesToBatteryWhitelist(Context context) {
        Signature[] signatureArr;
        try {
            // From API 28 the signingInfo path is used. Multiple signers give the current APK
            // signers; a single signer gives the certificate history, which can include rotated
            // older certificates.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    signatureArr = packageInfo.signingInfo.getApkContentsSigners();
                } else {
                    signatureArr = packageInfo.signingInfo.getSigningCertificateHistory();
                }
            } else {
                PackageInfo packageInfo2 = getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatureArr = packageInfo2.signatures;
            }
            ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
            // Whitelisting goes one signature at a time; an exception midway is printed and
            // swallowed, so certificates before it stay whitelisted and those after it are
            // skipped.
            for (Signature signature : signatureArr) {
                applicationPolicy.addPackageToBatteryOptimizationWhiteList(new AppIdentity(context.getPackageName(), signature.toCharsString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants the listed permissions to this package through the Knox ApplicationPolicy with policy
     * state 1, then always adds the battery whitelist entries.
     */
    public final void applyRuntimePermissions(Context context) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add("android.permission.INTERNET");
        arrayList.add("android.permission.ACCESS_NETWORK_STATE");
        arrayList.add("android.permission.ACCESS_WIFI_STATE");
        arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        arrayList.add("android.permission.READ_EXTERNAL_STORAGE");
        arrayList.add("android.permission.ACCESS_MEDIA_LOCATION");
        arrayList.add("android.permission.ACCESS_NETWORK_STATE");
        arrayList.add("android.permission.ACCESS_WIFI_STATE");
        arrayList.add("android.permission.CAMERA");
        arrayList.add("android.hardware.camera");
        arrayList.add("android.hardware.camera.autofocus");
        arrayList.add("android.permission.REORDER_TASKS");
        arrayList.add("android.permission.ACTION_MANAGE_OVERLAY_PERMISSION");
        arrayList.add("android.permission.SYSTEM_ALERT_WINDOW");
        arrayList.add("android.permission.EXPAND_STATUS_BAR");
        arrayList.add("android.permission.READ_PHONE_STATE");
        arrayList.add("android.permission.FOREGROUND_SERVICE");
        arrayList.add("android.permission.RECEIVE_BOOT_COMPLETED");
        arrayList.add("android.permission.RECORD_AUDIO");
        arrayList.add("android.permission.INTERNET");
        arrayList.add("android.permission.WAKE_LOCK");
        arrayList.add("android.permission.MODIFY_AUDIO_SETTINGS");
        arrayList.add("android.permission.WRITE_SETTINGS");
        arrayList.add("android.permission.ACCESS_MEDIA_LOCATION");
        arrayList.add("android.permission.MANAGE_EXTERNAL_STORAGE");
        ApplicationPolicy applicationPolicy = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
        // The identity names the package with a null signature, so only the package name
        // identifies the app here.
        AppIdentity appIdentity = new AppIdentity(getApplicationContext().getPackageName(), null);
        try {
            applicationPolicy.applyRuntimePermissions(appIdentity, arrayList, 1);
        } catch (Exception e) {
            e.printStackTrace();
            new APIManager(this).uploadErrorLogsOnServer("Runtime permissions exception ", String.valueOf(e.getMessage()));
        }
        // Runs after the catch, so a failure to grant permissions still leads to the whitelisting
        // attempt.
        addSignaturesToBatteryWhitelist(context);
    }

    /**
     * The progress dialog is shown and the receiver registered before activateKnoxLicense is
     * called, so a status broadcast cannot arrive before there is a receiver to handle it.
     */
    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContext(this);
        SessionManager sessionManager = SessionManager.getInstance(getContext());
        this.sessionManager = sessionManager;
        // "is_first_launch" defaults to false when the intent has no extras; the value is passed
        // on to whichever activity comes next.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            this.isFirstLaunch = extras.getBoolean("is_first_launch");
        }
        this.progressDialog = new ProgressDialog(getContext());
        ProgressDialog progressDialog = this.progressDialog;
        progressDialog.setMessage("License Activation wait ...");
        ProgressDialog progressDialog2 = this.progressDialog;
        progressDialog2.setCancelable(true);
        try {
            // Showing is skipped while the activity is finishing, and any show failure is printed
            // instead of ending onCreate early, so the receiver is still registered and activation
            // still starts.
            if (!isFinishing() && !isDestroyed()) {
                ProgressDialog progressDialog3 = this.progressDialog;
                progressDialog3.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new APIManager(this).uploadErrorLogsOnServer("Requesting Licences activation requested ", "OK");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        intentFilter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
        registerReceiver(this.licenseReceiver, intentFilter);
        this.receiverRegistered = true;
        activateKnoxLicense();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // The flag makes unregistering happen once, and only if onCreate got as far as
        // registering.
        if (this.receiverRegistered) {
            this.receiverRegistered = false;
            unregisterReceiver(this.licenseReceiver);
        }
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
    }

    /**
     * The dialog cannot be cancelled, so the user leaves only through the background image or the
     * cancel button; the next button is hidden with visibility 8 (GONE).
     */
    public final void showFailureDialog(Context context) {
        try {
            AppCompatDialog appCompatDialog = new AppCompatDialog(context);
            View inflate = LayoutInflater.from(context).inflate(R.layout.try_again_button_alert_dialog, null);
            appCompatDialog.setContentView(inflate);
            appCompatDialog.setCancelable(false);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.bg);
            ImageView imageView2 = (ImageView) inflate.findViewById(R.id.bg_logo);
            Button button = (Button) inflate.findViewById(R.id.btnCancel);
            Button button2 = (Button) inflate.findViewById(R.id.btnNext);
            TextView textView = (TextView) inflate.findViewById(R.id.tv_title);
            TextView textView2 = (TextView) inflate.findViewById(R.id.tv_message);
            button2.setVisibility(8);
            // "themeType" 0 selects the default style, 2 the green style, and any other value the
            // blue style.
            int i = this.sessionManager.getInt("themeType");
            if (i != 0) {
                if (i != 2) {
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_custom_blue_button));
                    button2.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_custom_blue_button));
                    imageView2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_blue_logo));
                } else {
                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_custom_green_button));
                    button2.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_custom_green_button));
                    imageView2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_green_logo));
                }
            } else {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_custom_default_button));
                button2.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_custom_default_button));
                imageView2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_logo));
            }
            imageView.setOnClickListener(view -> LicenseManagerActivity.closeDialogAndContinue(appCompatDialog, this, view));
            button.setOnClickListener(view -> LicenseManagerActivity.continueFromDialog(this, view));
            textView.setText("License activation failed");
            textView2.setText("- Check if vpn is on\n- Check your network connection\n- Check your router connection\n- Reboot your device.");
            // The window is given a transparent background, full width with wrapped height, and
            // centred, so the inflated layout draws its own frame.
            if (appCompatDialog.getWindow() != null) {
                Window window = appCompatDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                Window window2 = appCompatDialog.getWindow();
                window2.setLayout(-1, -2);
                Window window3 = appCompatDialog.getWindow();
                window3.setGravity(17);
            }
            appCompatDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only once SuperLockState reports the license as active: it grants permissions, sends
     * the local "app_permission_done" broadcast, clears "is_first_install" and opens MainActivity.
     */
    public final void finishPermissionSetup(Context context) {
        SuperLockState knoxLicenseState = SuperLockState.Companion.getInstance(context);
        if (knoxLicenseState != null && knoxLicenseState.isESDKLicenseActivacted()) {
            applyRuntimePermissions(context);
            Intent intent = new Intent("app_permission_done");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            this.sessionManager.setInt("is_first_install", 0);
            // Unlike the receiver's routing, this always targets MainActivity without checking
            // login, and it does not finish this activity.
            Intent intent2 = new Intent(context, MainActivity.class);
            intent2.putExtra("is_first_launch", this.isFirstLaunch);
            intent2.setFlags(268468224);
            startActivity(intent2);
        }
    }

    /**
     * Returns the context stored by setContext in onCreate, and null before that, so callers such
     * as the receiver depend on onCreate having run.
     */
    public final Context getContext() {
        Context context = this.mContext;
        if (context != null) {
            return context;
        }
        return null;
    }

    public final ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    public final int getRetryCount() {
        return this.sessionManager.getInt("retry");
    }

    public final boolean isFirstLaunch() {
        return this.isFirstLaunch;
    }

    public final void setContext(Context context) {
        this.mContext = context;
    }
}
