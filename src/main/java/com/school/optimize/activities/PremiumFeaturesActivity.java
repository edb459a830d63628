/*
 * Shows a screen of switches, each turning one device restriction on or off. Each choice is stored
 * in SessionManager as a 1/0 int under its own key and pushed to the device through
 * HandlerContext. onCreate builds the screen, then syncSwitchStates sets every switch from what
 * the device reports and from the stored values, and re-applies each stored value through
 * applyDeviceSetting; only after that are the change listeners attached. Toggling a switch runs a
 * static handler that stores the new status first and then calls applyDeviceSetting with that
 * setting's number, which unchecks the switch and shows a toast when the device call fails. A
 * local UPDATE_ADVANCE_SETTINGS broadcast repeats the sync, and onResume sends the user to
 * LoginActivity when the session is not logged in.
 */
package com.school.optimize.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.school.optimize.PDCApp;
import com.school.optimize.R;
import com.school.optimize.helpers.APIManager;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.text.StringsKt;

import unnamed.HandlerContext;

/**
 * The int passed to applyDeviceSetting names a setting, and each toggle handler passes the same
 * number that syncSwitchStates uses: 1 status bar, 2 home, 3 back, 4 recents, 5 power, 6 firmware,
 * 7 factory reset, 8 volume up, 9 Bluetooth, 10 Wi-Fi, 11 GPS, 12 multi window, 13 USB debugging,
 * 14 unknown source, 15 volume down, 16 Bixby, 17 OTA, 18 Gear VR.
 */
public final class PremiumFeaturesActivity extends AppCompatActivity {
    /**
     * Views found by findCachedView, keyed by resource id, so after the first successful lookup an
     * id is served from here instead of searching the layout again.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Set to this activity in onCreate and used for HandlerContext creation, toasts and the
     * Samsung check; it is null until then, so every method that reads it depends on onCreate
     * having run first.
     */
    public Context appContext;
    public final String TAG = "PremiumFeatures";
    /**
     * Stays false when the intent carries no extras, since readIntentExtras then returns before
     * assigning it.
     */
    public boolean isPremiumFeatures;
    /**
     * Holds the per-setting 1/0 statuses that the toggle handlers write and syncSwitchStates
     * reads; assigned in onCreate before the first method that reads it.
     */
    public SessionManager sessionManager;
    /**
     * Listens for the UPDATE_ADVANCE_SETTINGS local broadcast; registered in onCreate and
     * unregistered in onDestroy so it never outlives the activity.
     */
    public final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once bindSwitchListeners has run, any switch whose checked state changes during this
            // re-sync also fires its toggle handler, which rewrites that status and applies it
            // again.
            syncSwitchStates();
        }
    };

    public final void readIntentExtras() {
        // Without an intent or extras the method leaves isPremiumFeatures as it was; a missing key
        // inside extras makes getBoolean return false.
        if (getIntent() == null || getIntent().getExtras() == null) return;
        Bundle extras = getIntent().getExtras();
        isPremiumFeatures = extras.getBoolean("is_premium_features");
    }

    /**
     * Shows the back arrow, the title and the Bixby, OTA and Gear VR rows, then may hide the Bixby
     * row again on devices that pass the Samsung check.
     */
    public final void configureToolbarAndRows() {
        ((ImageView) findCachedView(R.id.iv_toolbar_back)).setVisibility(View.VISIBLE);
        ((TextView) findCachedView(R.id.tv_toolbar_title)).setText(getString(R.string.premium_features));
        ((LinearLayout) findCachedView(R.id.ll_disable_bixby)).setVisibility(View.VISIBLE);
        ((LinearLayout) findCachedView(R.id.ll_disable_ota)).setVisibility(View.VISIBLE);
        ((LinearLayout) findCachedView(R.id.ll_disable_gear_vr)).setVisibility(View.VISIBLE);

        // On devices failing this check the three rows stay visible as set above.
        if (Utils.isDeviceSamsungAndActivated(appContext)) {
            HandlerContext deviceRestrictions = HandlerContext.factory.create(appContext);
            // The row is hidden only when both Bixby packages are absent; for example, with the
            // service package installed and the settings package missing, the else branch keeps it
            // visible.
            if ((!deviceRestrictions.isApplicationInstalled("com.samsung.android.bixby.service")) &&
                    (!HandlerContext.factory.create(appContext).isApplicationInstalled("com.samsung.android.app.settings.bixby"))) {
                ((LinearLayout) findCachedView(R.id.ll_disable_bixby)).setVisibility(View.GONE);
            } else {
                ((LinearLayout) findCachedView(R.id.ll_disable_bixby)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A switch is checked when its stored status is 1 or, for most rows, when HandlerContext
     * already reports the restriction in force, such as a package missing or a key or feature not
     * allowed. The unknown-source and GPS switches follow the stored status alone. Each setChecked
     * is followed by applyDeviceSetting with the stored value (true for 1), so this pass also
     * brings the device back in line with what was stored.
     */
    public final void syncSwitchStates() {
        // One HandlerContext instance answers every device query in this pass.
        HandlerContext deviceRestrictions = new HandlerContext(appContext);

        ((SwitchCompat) findCachedView(R.id.switch_disable_bixby)).setChecked(
                (!deviceRestrictions.isApplicationInstalled("com.samsung.android.bixby.service") ||
                        (!deviceRestrictions.isApplicationInstalled("com.samsung.android.app.settings.bixby"))) ||
                        sessionManager.getInt("bixby_status") == 1);
        // Bixby is applied as restricted only when its status is 1 and at least one Bixby package
        // is installed; for example, status 1 with neither package present passes false, so case
        // 16 calls enableApplication on both names.
        applyDeviceSetting(
                16,
                sessionManager.getInt("bixby_status") == 1 &&
                        (deviceRestrictions.isApplicationInstalled("com.samsung.android.bixby.service") ||
                                (deviceRestrictions.isApplicationInstalled("com.samsung.android.app.settings.bixby"))));

        ((SwitchCompat) findCachedView(R.id.switch_disable_ota)).setChecked(
                !deviceRestrictions.isOTAUpgradeAllowed() ||
                        sessionManager.getInt("over_the_air_status") == 1);
        // Status 1 passes true, which case 17 turns into allowOTAUpgrade(false).
        applyDeviceSetting(
                17,
                sessionManager.getInt("over_the_air_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_gear_vr)).setChecked(
                (!deviceRestrictions.isApplicationInstalled("com.samsung.android.hmt.vrsvc")) ||
                        sessionManager.getInt("gear_vr_status") == 1);
        // As with Bixby, a missing Gear VR package forces false here, so case 18 takes its
        // enableApplication branch.
        applyDeviceSetting(
                18,
                sessionManager.getInt("gear_vr_status") == 1 &&
                        deviceRestrictions.isApplicationInstalled("com.samsung.android.hmt.vrsvc"));

        ((SwitchCompat) findCachedView(R.id.switch_status_bar)).setChecked(
                !deviceRestrictions.isStatusBarExpansionAllowed() ||
                        deviceRestrictions.isStatusBarHidden(appContext) ||
                        sessionManager.getInt("status_bar_status") == 1);
        // The status bar switch is also checked whenever isStatusBarHidden reports true, whatever
        // the stored status.
        applyDeviceSetting(
                1,
                sessionManager.getInt("status_bar_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_home_key)).setChecked(
                !deviceRestrictions.isHomeAllowed() ||
                        sessionManager.getInt("home_key_status") == 1);
        applyDeviceSetting(
                2,
                sessionManager.getInt("home_key_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_back_key)).setChecked(
                !deviceRestrictions.isBackAllowed() ||
                        sessionManager.getInt("back_key_status") == 1);
        applyDeviceSetting(
                3,
                sessionManager.getInt("back_key_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_recents_key)).setChecked(
                !deviceRestrictions.isMenuAndRecentsAllowed() ||
                        sessionManager.getInt("recents_key_status") == 1);
        // Status 1 restricts both the menu and the app switch key in case 4.
        applyDeviceSetting(
                4,
                sessionManager.getInt("recents_key_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_power_key)).setChecked(
                !deviceRestrictions.isPowerAllowed() ||
                        sessionManager.getInt("power_key_status") == 1);
        applyDeviceSetting(
                5,
                sessionManager.getInt("power_key_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_firmware_upgrade)).setChecked(
                !deviceRestrictions.isFirmwareRecoveryAllowed() ||
                        sessionManager.getInt("firmware_upgrade_status") == 1);
        // Display comes from isFirmwareRecoveryAllowed, while case 6 acts through
        // allowFirmwareRecovery with the inverse of the stored flag.
        applyDeviceSetting(
                6,
                sessionManager.getInt("firmware_upgrade_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_factory_reset)).setChecked(
                !deviceRestrictions.isFactoryResetAllowed() ||
                        sessionManager.getInt("factory_reset_status") == 1);
        applyDeviceSetting(
                7,
                sessionManager.getInt("factory_reset_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_volume_up_key)).setChecked(
                !deviceRestrictions.isVolumeUpAllowed() ||
                        sessionManager.getInt("volume_up_key_status") == 1);
        applyDeviceSetting(
                8,
                sessionManager.getInt("volume_up_key_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_volume_down_key)).setChecked(
                !deviceRestrictions.isVolumeDownAllowed() ||
                        sessionManager.getInt("volume_down_key_status") == 1);
        // Volume down uses setting 15 because 9 belongs to Bluetooth, so setting numbers do not
        // follow the order of the rows.
        applyDeviceSetting(
                15,
                sessionManager.getInt("volume_down_key_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_bluetooth)).setChecked(
                !deviceRestrictions.isBluetoothEnabled() ||
                        sessionManager.getInt("bluetooth_status") == 1);
        // The Bluetooth switch shows checked whenever isBluetoothEnabled returns false, even with
        // a stored status of 0.
        applyDeviceSetting(
                9,
                sessionManager.getInt("bluetooth_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_wifi)).setChecked(
                !deviceRestrictions.isWifiEnabled() ||
                        sessionManager.getInt("wifi_status") == 1);
        // Wi-Fi likewise shows checked whenever isWifiEnabled returns false.
        applyDeviceSetting(
                10,
                sessionManager.getInt("wifi_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_multi_window)).setChecked(
                !deviceRestrictions.isMultiWindowAllowed() ||
                        sessionManager.getInt("multi_window_status") == 1);
        applyDeviceSetting(
                12,
                sessionManager.getInt("multi_window_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_usb_debugging)).setChecked(
                (!deviceRestrictions.isUsbDebuggingOn()) ||
                        sessionManager.getInt("usb_debugging_status") == 1);
        // USB debugging shows checked whenever isUsbDebuggingOn returns false.
        applyDeviceSetting(
                13,
                sessionManager.getInt("usb_debugging_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_unknown_source)).setChecked(
                (sessionManager.getInt("unknown_source_status") == 1));
        // Unknown source and GPS have no device query, so their switches mirror only the stored
        // status.
        applyDeviceSetting(
                14,
                sessionManager.getInt("unknown_source_status") == 1);

        ((SwitchCompat) findCachedView(R.id.switch_gps)).setChecked(
                (sessionManager.getInt("gps_status") == 1));
        applyDeviceSetting(
                11,
                sessionManager.getInt("gps_status") == 1);

    }

    /**
     * Order matters: appContext and sessionManager are set before the three setup calls that read
     * them, and syncSwitchStates runs before bindSwitchListeners so its setChecked calls do not
     * fire the toggle handlers and overwrite stored statuses.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.changeTheme(this);
        // The layout must be inflated before findCachedView can resolve any of the ids used below.
        setContentView(R.layout.activity_premium_feature);

        this.appContext = this;
        SessionManager instance = SessionManager.getInstance(this);
        this.sessionManager = instance;

        readIntentExtras();
        configureToolbarAndRows();
        // On every creation this both draws the switches and re-applies each stored status to the
        // device.
        syncSwitchStates();

        ((ImageView) findCachedView(R.id.iv_toolbar_back)).setOnClickListener(view -> {
            // The back arrow simply finishes the activity; nothing is saved here because each
            // toggle already stored its status.
            finish();
        });

        // Registered before the listeners are bound, but a broadcast that arrives later re-syncs
        // with the listeners already attached.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                settingsReceiver,
                new IntentFilter("UPDATE_ADVANCE_SETTINGS")
        );
        bindSwitchListeners();
    }

    /**
     * Unregisters the receiver added in onCreate and, while the session is logged in, calls
     * updateProfileDetails on a new APIManager built from this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
        if (sessionManager.getBoolean("is_logged_in")) {
            new APIManager(this).updateProfileDetails();
        }
    }

    /**
     * Each return to the screen rechecks is_logged_in, so the switches are never left usable after
     * the session has been logged out elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
        if (!sessionManager.getBoolean("is_logged_in")) {
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK, so both are added and the login
            // screen starts in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Finishing keeps this screen from being reachable with back once the login screen has
            // replaced it.
            finish();
        }
    }

    /**
     * Pushes one setting to the device: deviceSetting picks the feature, and isEnable true means
     * restrict it, which most cases pass on as the inverse to an allow call. On a failed call the
     * matching switch is unchecked and a toast is shown; when the listeners are bound and the
     * switch was checked, that setChecked(false) fires the toggle handler, which stores 0 and
     * calls this method again with false.
     */
    public final void applyDeviceSetting(int deviceSetting, boolean isEnable) {
        try {
            // Toggle handlers store the status before calling here, so this early return, like the
            // ones below, leaves the stored value to be applied by a later sync.
            if (!PDCApp.Companion.isAppReady()) return;
            // A fresh HandlerContext comes from the factory on every call; syncSwitchStates builds
            // its own instance for its queries.
            HandlerContext deviceRestrictions = HandlerContext.factory.create(this);
            if (deviceRestrictions == null) return;

            // Without the custom device manager nothing is attempted and no toast is shown.
            if (!deviceRestrictions.isCustomDeviceManagerAvailable()) return;

            // A false result from refreshStatusBarExpansion also ends the call before any setting
            // is applied.
            if (!deviceRestrictions.refreshStatusBarExpansion()) return;


            // Worked example: checking the home key switch stores home_key_status 1 and reaches
            // case 2. That calls allowHardwareKey(false, 3, ...) to turn the key off, and unchecking
            // calls it with true.
            switch (deviceSetting) {
                case 16:
                    if (isEnable) {
                        // With isEnable true both Bixby packages are disabled, and if neither
                        // call succeeds the switch is reverted with a toast. With isEnable false
                        // both packages are enabled again.
                        if (!deviceRestrictions.disableApplication("com.samsung.android.bixby.service") & !deviceRestrictions.disableApplication("com.samsung.android.app.settings.bixby")) {
                            ((SwitchCompat) findCachedView(R.id.switch_disable_bixby)).setChecked(false);
                            Utils.showToast(appContext, getString(R.string.your_device_not_supported));
                        }
                    } else {
                        // Re-enabling ignores both results, so this branch never reverts the
                        // switch or shows a toast.
                        deviceRestrictions.enableApplication("com.samsung.android.bixby.service");
                        deviceRestrictions.enableApplication("com.samsung.android.app.settings.bixby");
                    }
                    break;

                case 17:
                    // isEnable true means block updates, so allowOTAUpgrade receives false.
                    String status = deviceRestrictions.allowOTAUpgrade(!isEnable);
                    // The comparison ignores case; any other result, including null, counts as
                    // failure.
                    if (!StringsKt.equals(status, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_disable_ota)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 18:
                    if (isEnable) {
                        if (!deviceRestrictions.disableApplication("com.samsung.android.hmt.vrsvc")) {
                            ((SwitchCompat) findCachedView(R.id.switch_gear_vr)).setChecked(false);
                            Utils.showToast(appContext, getString(R.string.your_device_not_supported));
                        }
                    } else {
                        deviceRestrictions.enableApplication("com.samsung.android.hmt.vrsvc");
                    }
                    break;

                case 1:
                    // hideStatusBar takes isEnable directly, unlike the allow calls in the other
                    // cases, which take its inverse.
                    String status2 = deviceRestrictions.hideStatusBar(isEnable);
                    if (!StringsKt.equals(status2, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_status_bar)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 2:
                    // The second argument of allowHardwareKey is an Android KeyEvent code: 3 home, 4
                    // back, 26 power, 24 volume up, 25 volume down.
                    String jobData = deviceRestrictions.allowHardwareKey(!isEnable, 3, appContext);
                    if (!StringsKt.equals(jobData, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_home_key)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 3:
                    status2 = deviceRestrictions.allowHardwareKey(!isEnable, 4, appContext);
                    if (!StringsKt.equals(status2, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_back_key)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 4:
                    // Recents covers both the menu key (82) and the app switch key (187)
                    if (isEnable) {
                        status2 = deviceRestrictions.allowHardwareKey(false, 82, appContext);
                        jobData = deviceRestrictions.allowHardwareKey(false, 187, appContext);
                        // The switch reverts only when both calls fail; if either key was blocked
                        // it stays checked.
                        if (!StringsKt.equals(status2, "OK", true) && !StringsKt.equals(jobData, "OK", true)) {
                            ((SwitchCompat) findCachedView(R.id.switch_recents_key)).setChecked(false);
                            Utils.showToast(appContext, getString(R.string.err_not_supported));
                        }
                    } else {
                        // Re-allowing ignores both results, as in the Bixby branch.
                        deviceRestrictions.allowHardwareKey(true, 82, appContext);
                        deviceRestrictions.allowHardwareKey(true, 187, appContext);
                    }
                    break;

                case 5:
                    status2 = deviceRestrictions.allowHardwareKey(!isEnable, 26, appContext);
                    if (!StringsKt.equals(status2, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_power_key)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 6:
                    // allowFirmwareRecovery, like allowBluetooth, returns a boolean rather than a
                    // status string; false counts as failure.
                    if (!deviceRestrictions.allowFirmwareRecovery(!isEnable)) {
                        ((SwitchCompat) findCachedView(R.id.switch_firmware_upgrade)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 8:
                    status2 = deviceRestrictions.allowHardwareKey(!isEnable, 24, appContext);
                    if (!StringsKt.equals(status2, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_volume_up_key)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 9:
                    // Same boolean handling as case 6: a false return unchecks the Bluetooth
                    // switch.
                    if (!deviceRestrictions.allowBluetooth(!isEnable)) {
                        ((SwitchCompat) findCachedView(R.id.switch_bluetooth)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 12:
                    // isEnable true blocks multi window, so allowMultiWindowMode receives false.
                    status2 = deviceRestrictions.allowMultiWindowMode(!isEnable);
                    if (!StringsKt.equals(status2, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_multi_window)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;

                case 15:
                    status2 = deviceRestrictions.allowHardwareKey(!isEnable, 25, appContext);
                    if (!StringsKt.equals(status2, "OK", true)) {
                        ((SwitchCompat) findCachedView(R.id.switch_volume_down_key)).setChecked(false);
                        Utils.showToast(appContext, getString(R.string.err_not_supported));
                    }
                    break;
            }

        } catch (Exception exception) {
            // Any exception is printed and swallowed, so the switch and the stored status keep the
            // user's choice without a toast.
            exception.printStackTrace();
        }
    }

    /**
     * Attaches one listener per switch, each forwarding the activity, the button and the new state
     * to the static handler for that setting; it runs last in onCreate so the earlier setChecked
     * calls stay silent.
     */
    public final void bindSwitchListeners() {
        SwitchCompat switchCompat = (SwitchCompat) findCachedView(R.id.switch_disable_bixby);
        // Captured by the lambdas below and handed to each static handler, which reads
        // sessionManager and calls applyDeviceSetting through it.
        PremiumFeaturesActivity activity = this;

        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Bixby
            onBixbyToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_disable_ota);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable OTA
            onOtaToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_gear_vr);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Gear VR
            onGearVrToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_status_bar);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Status bar
            onStatusBarToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_home_key);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Home key
            onHomeKeyToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_back_key);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Back key
            onBackKeyToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_recents_key);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Recents key
            onRecentsKeyToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_power_key);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Power key
            onPowerKeyToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_firmware_upgrade);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Firmware upgrade
            onFirmwareUpgradeToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_factory_reset);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Factory reset
            onFactoryResetToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_volume_up_key);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Volume up
            onVolumeUpToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_volume_down_key);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Volume down
            onVolumeDownToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_bluetooth);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Bluetooth
            onBluetoothToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_wifi);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Wi-Fi
            onWifiToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_multi_window);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Multi Window
            onMultiWindowToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_usb_debugging);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable USB Debugging
            onUsbDebuggingToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_unknown_source);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable Unknown Source
            onUnknownSourceToggled(activity, buttonView, isChecked);
        });

        switchCompat = (SwitchCompat) findCachedView(R.id.switch_gps);
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Disable GPS
            onGpsToggled(activity, buttonView, isChecked);
        });

    }

    /**
     * Static form of the back arrow's action: finishes the given activity.
     */
    public static final void onBackClicked(PremiumFeaturesActivity activity, View view) {
        activity.finish();
    }

    /**
     * Static form of the broadcast receiver's action: re-syncs the given activity's switches.
     */
    public static final void onSettingsUpdated(PremiumFeaturesActivity activity) {
        activity.syncSwitchStates();
    }

    /**
     * Every toggle handler has the same shape: write the new status as 1 or 0 first, then apply
     * it, so a later syncSwitchStates reads the same value the device was given. For example,
     * checking the Bixby switch stores bixby_status 1 and calls case 16 with true.
     */
    public static final void onBixbyToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("bixby_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(16, isChecked);
    }

    /**
     * Checking stores over_the_air_status 1 and reaches case 17, which calls
     * allowOTAUpgrade(false).
     */
    public static final void onOtaToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("over_the_air_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(17, isChecked);
    }

    public static final void onGearVrToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("gear_vr_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(18, isChecked);
    }

    /**
     * Checking stores status_bar_status 1 and reaches case 1, which calls hideStatusBar(true).
     */
    public static final void onStatusBarToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("status_bar_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(1, isChecked);
    }

    public static final void onHomeKeyToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("home_key_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(2, isChecked);
    }

    public static final void onBackKeyToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("back_key_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(3, isChecked);
    }

    /**
     * Setting 4 handles both recents keys, so a single status value covers the menu and app switch
     * keys.
     */
    public static final void onRecentsKeyToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("recents_key_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(4, isChecked);
    }

    public static final void onPowerKeyToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("power_key_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(5, isChecked);
    }

    public static final void onFirmwareUpgradeToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("firmware_upgrade_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(6, isChecked);
    }

    public static final void onFactoryResetToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("factory_reset_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(7, isChecked);
    }

    public static final void onVolumeUpToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("volume_up_key_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(8, isChecked);
    }

    /**
     * Writes the same 1/0 under two keys; syncSwitchStates reads only volume_down_key_status when
     * drawing this switch.
     */
    public static final void onVolumeDownToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("volume_down_key_status", isChecked ? 1 : 0);

        SessionManager sessionManager2 = activity.sessionManager;
        sessionManager2.setInt("volume_key_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(15, isChecked);
    }

    public static final void onBluetoothToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("bluetooth_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(9, isChecked);
    }

    public static final void onWifiToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("wifi_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(10, isChecked);
    }

    public static final void onMultiWindowToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("multi_window_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(12, isChecked);
    }

    public static final void onUsbDebuggingToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("usb_debugging_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(13, isChecked);
    }

    public static final void onUnknownSourceToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("unknown_source_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(14, isChecked);
    }

    public static final void onGpsToggled(
            PremiumFeaturesActivity activity,
            CompoundButton buttonView,
            boolean isChecked) {
        SessionManager sessionManager = activity.sessionManager;
        sessionManager.setInt("gps_status", isChecked ? 1 : 0);
        activity.applyDeviceSetting(11, isChecked);
    }

    /**
     * Returns the view for id i from viewCache when present, otherwise from findViewById. Only a
     * non-null result is cached, so an id that is not in the layout returns null on every call and
     * is searched again each time.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        View view_t = view;
        if (view == null) {
            view_t = findViewById(i);
            // Returning early here keeps a null out of the map, which would otherwise be read back
            // as a miss anyway.
            if (view_t == null) {
                return null;
            }
            map.put(Integer.valueOf(i), view_t);
        }
        return view_t;
    }
}
