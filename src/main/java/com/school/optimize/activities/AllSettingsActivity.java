/*
 * Shows the app's settings screen, a list of rows that open other screens, show dialogs or change
 * stored settings. onCreate must run first: it sets context, sessionManager and dialogLoader,
 * registers the broadcast receiver, wires every row to a static handler and hides rows that do not
 * apply to the device. onResume then redraws the row icons and the dark-mode label from the stored
 * themeType and enable_dark_mode values, and toggleDarkMode and the PIN dialog write back to the
 * same SessionManager keys. The sync actions show the shared loader, and only
 * finishFetchDataReceiver hides it again. Any handler that runs before onCreate throws on its
 * first uninitialized field.
 */
package com.school.optimize.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.school.optimize.R;
import com.school.optimize.engine.Device;
import com.school.optimize.helpers.APIManager;
import com.school.optimize.helpers.DialogLoader;
import com.school.optimize.utils.DialogUtility;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.DeviceInfo;

/**
 * Each click handler is a public static method that takes the activity as a parameter, and
 * setupClickListeners binds them through lambdas. Every handler reaches state through that
 * parameter (activity.context, activity.sessionManager, activity.dialogLoader) rather than through
 * this. Any new handler written the same way must run only after onCreate has set those fields.
 */
public final class AllSettingsActivity extends AppCompatActivity {
    /**
     * Filled lazily by findViewByIdCached and keyed by layout id. Nothing in this class removes
     * entries, so each view found after setContentView stays cached for the life of this activity
     * instance. A LinkedHashMap keeps insertion order, but no code here iterates it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * onCreate sets this to the activity itself. Every read is followed by an Intrinsics guard
     * that throws when it is still null, so any use before onCreate fails at once instead of
     * passing null to ContextCompat or Intent.
     */
    public Context context;
    /**
     * Created once in onCreate and shared. uploadChangesToServer and pullChangesFromServer show
     * it, and finishFetchDataReceiver hides it. confirmLogout creates its own separate
     * DialogLoader and does not use this one.
     */
    public DialogLoader dialogLoader;
    /**
     * Listens for FETCH_DETAILS_COMPLETE through LocalBroadcastManager between onCreate and onDestroy.
     * It hides the loader that the upload and pull actions show, and reads dialogLoader, which
     * onCreate sets before registering this receiver.
     */
    public final BroadcastReceiver finishFetchDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs at error level on every delivery, whether or not the intent has the extras that
            // the next checks look for.
            Log.e("AllSettingsActivity", "onReceive: finishFetchDataReceiver");
            // getExtras can return null, so both checks must pass. An intent without extras is
            // ignored and leaves the loader showing.
            if (intent != null && intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                Intrinsics.checkNotNull(extras);
                // Only the key's presence is tested. The boolean read next is only logged, so
                // is_loading=true and is_loading=false both hide the loader.
                if (extras.containsKey("is_loading")) {
                    extras = intent.getExtras();
                    Intrinsics.checkNotNull(extras);
                    boolean loading = extras.getBoolean("is_loading");
                    Log.e("AllSettingsActivity", Intrinsics.stringPlus("onReceive: finishFetchDataReceiver : ", loading));
                    // Dialog work is posted to the UI thread, so the hide runs on the main thread
                    // whichever thread delivered the broadcast.
                    AllSettingsActivity.this.runOnUiThread(() -> {
                        DialogLoader loader = dialogLoader;
                        if (loader == null) {
                            // Intrinsics.throwUninitializedProperty always throws, so the null
                            // assignment after it is never reached. The same guard-then-throw
                            // pattern protects every read of context, sessionManager and
                            // dialogLoader in this class.
                            Intrinsics.throwUninitializedProperty("dialogLoader");
                            loader = null;
                        }

                        // hideDialog runs even when the loader was never shown, for example if
                        // another component broadcasts FETCH_DETAILS_COMPLETE while no sync is
                        // running.
                        loader.hideDialog();
                    });
                }
            }

        }

    };
    /**
     * Persistent key/value store obtained in onCreate. The keys read and written here are
     * themeType, enable_dark_mode, password_status, kiosk_password, use_owner_app_method, token,
     * email and appName. Values written here persist beyond this activity, so other screens and
     * later launches see them.
     */
    public SessionManager sessionManager;

    /**
     * The lint suppression covers the concatenated version string set below.
     */
    @SuppressLint("SetTextI18n")
    public final void setupToolbar() {
        ((ImageView) this.findViewByIdCached(R.id.iv_toolbar_back)).setVisibility(View.VISIBLE);
        ((TextView) this.findViewByIdCached(R.id.tv_toolbar_title)).setVisibility(View.VISIBLE);
        ((TextView) this.findViewByIdCached(R.id.tv_toolbar_title)).setText(this.getString(R.string.all_settings));
        ((TextView) this.findViewByIdCached(R.id.tv_settings_version)).setText(this.getString(R.string.app_version) + " : " + Utils.getAppVersion(this));
    }

    /**
     * Binds each settings row to its handler by passing this activity and the clicked view. Every
     * id must exist in activity_all_settings: a missing one makes findViewByIdCached return null
     * and setOnClickListener throw a NullPointerException. Rows are wired even when onCreate later
     * hides them, so a row set to GONE keeps its listener.
     */
    public final void setupClickListeners() {
        ((ImageView) this.findViewByIdCached(R.id.iv_toolbar_back)).setOnClickListener((view) -> {
            // Back arrow only finishes this activity and passes no result back.
            onBackClick(this, view);
        });

        (this.findViewByIdCached(R.id.ll_general_settings)).setOnClickListener((view) -> {
            // The ll_general_settings row opens PremiumFeaturesActivity. Whether the row is
            // visible is decided in onCreate after this call.
            openPremiumFeatures(this, view);
        });
        (this.findViewByIdCached(R.id.ll_system_info)).setOnClickListener((view) -> {
            openDeviceInfo(this, view);
        });
        (this.findViewByIdCached(R.id.ll_device_pw_settings)).setOnClickListener((view) -> {
            openPasswordSettings(this, view);
        });
        (this.findViewByIdCached(R.id.ll_help)).setOnClickListener((view) -> {
            openHelpPage(this, view);
        });
        (this.findViewByIdCached(R.id.ll_feedback)).setOnClickListener((view) -> {
            sendFeedback(this, view);
        });
        (this.findViewByIdCached(R.id.ll_faq)).setOnClickListener((view) -> {
            openFaqPage(this, view);
        });
        (this.findViewByIdCached(R.id.ll_more_info)).setOnClickListener((view) -> {
            openMoreInfo(this, view);
        });
        (this.findViewByIdCached(R.id.ll_share)).setOnClickListener((view) -> {
            onShareClick(this, view);
        });
        (this.findViewByIdCached(R.id.ll_dark_mode)).setOnClickListener((view) -> {
            onDarkModeClick(this, view);
        });
        (this.findViewByIdCached(R.id.ll_about)).setOnClickListener((view) -> {
            showAboutDialog(this, view);
        });
        (this.findViewByIdCached(R.id.ll_logout)).setOnClickListener((view) -> {
            onLogoutClick(this, view);
        });
        (this.findViewByIdCached(R.id.ll_uninstall)).setOnClickListener((view) -> {
            uninstallApp(this, view);
        });
        (this.findViewByIdCached(R.id.ll_sync_server)).setOnClickListener((view) -> {
            // The sync row opens the upload/pull dialog rather than starting a sync itself.
            onSyncClick(this, view);
        });
        (this.findViewByIdCached(R.id.ll_privacy_policy)).setOnClickListener((view) -> {
            openPrivacyPolicy(this, view);
        });
        (this.findViewByIdCached(R.id.ll_change_pin)).setOnClickListener((view) -> {
            // The PIN row opens a dialog whose close icon saves its contents.
            onChangePinClick(this, view);
        });
        (this.findViewByIdCached(R.id.ll_change_app_theme)).setOnClickListener((view) -> {
            openChangeTheme(this, view);
        });
        (this.findViewByIdCached(R.id.ll_all_notification)).setOnClickListener((view) -> {
            openNotifications(this, view);
        });
    }

    /**
     * Redraws the forward arrows beside each row and the dark-mode row to match the stored
     * themeType. themeType 0 uses the white drawables, 2 uses the dark drawables, and 1 or any
     * other value uses the grey ones. onResume calls it, so a themeType changed while another
     * screen was in front shows when the user returns. It writes nothing to SessionManager; only
     * toggleDarkMode changes enable_dark_mode.
     */
    public final void refreshThemeIcons() {
        SessionManager manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        // getInt is read once per call. A value outside 0, 1 and 2 falls to the default branch, so
        // for example themeType 7 draws the grey set.
        switch (manager.getInt("themeType")) {
            case 0: {
                ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_theme_color);
                Context ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                // The same white arrow goes on the nine rows below, one ImageView each. A new row
                // with its own arrow must be added to all three theme branches or it keeps its
                // layout drawable.
                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_premium_features);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_system_info);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_pin);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_package_settings);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_sync_upload);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_help);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_faq);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_more_info);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_white));
                manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                // A stored, non-empty enable_dark_mode wins over the system setting. Only the
                // exact string "NO" counts as off; "YES", "no" or any other non-empty value shows
                // the turn-off label with the dark_mode_on icon.
                if (!TextUtils.isEmpty(manager.getString("enable_dark_mode"))) {
                    manager = this.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    if (manager.getString("enable_dark_mode").equals("NO")) {
                        ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                        imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off));
                    } else {
                        ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                        imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on));
                    }
                } else {
                    // With nothing stored, the label follows the current night-mode bits of the
                    // configuration. UI_MODE_NIGHT_UNDEFINED matches neither case, so the text and
                    // icon keep whatever the layout or an earlier call left there.
                    switch (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                            imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off));
                            break;
                        // The last case of this inner switch has no break, which is harmless
                        // because nothing follows it.
                        case Configuration.UI_MODE_NIGHT_YES:
                            ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                            imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on));
                    }
                }

                Unit instance = Unit.INSTANCE;
                break;
            }
            // Case 1 and default share one body, so themeType 1 and any unlisted value both get
            // the grey arrows and the *_grey dark-mode icons.
            case 1:
            default: {
                ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_theme_color);
                Context ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_premium_features);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_system_info);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_pin);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_package_settings);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_sync_upload);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_help);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_faq);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_more_info);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_grey));
                manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                // Same precedence as the white branch: a stored non-empty value decides, and "NO"
                // alone means off. Only the drawables differ.
                if (!TextUtils.isEmpty(manager.getString("enable_dark_mode"))) {
                    manager = this.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    if (manager.getString("enable_dark_mode").equals("NO")) {
                        ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                        imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_grey));
                    } else {
                        ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                        imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_grey));
                    }
                } else {
                    // System fallback for the grey set; an undefined night mode again leaves the
                    // row unchanged.
                    switch (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                            imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_grey));
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                            ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                            imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_grey));
                    }
                }

                Unit instance = Unit.INSTANCE;
                break;
            }
            // Dark variant of the same steps. As the last case it needs no break, and the *_dark
            // drawables are used throughout, including both dark-mode icons.
            case 2: {
                ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_theme_color);
                Context ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_premium_features);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_system_info);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_pin);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_package_settings);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_sync_upload);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_help);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_faq);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                imageView = (ImageView) this.findViewByIdCached(R.id.iv_next_more_info);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_arrow_forward_dark));
                manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                // Stored-preference check for the dark set, with the same "NO" rule as the other
                // two branches.
                if (!TextUtils.isEmpty(manager.getString("enable_dark_mode"))) {
                    manager = this.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    if (manager.getString("enable_dark_mode").equals("NO")) {
                        ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                        imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_dark));
                    } else {
                        ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                        imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_dark));
                    }
                } else {
                    // System fallback for the dark set. As in the other branches, only the NO and
                    // YES night values change the row.
                    switch (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                            imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_dark));
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                            ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                            imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_dark));
                    }
                }

                Unit instance = Unit.INSTANCE;
            }
        }

    }

    /**
     * Sends a plain-text share through the system chooser. The subject and body are fixed
     * literals, so nothing from SessionManager or the device goes into the message.
     */
    public final void shareApp() {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "An excellent app to get Apps/Packages info");
        intent.putExtra("android.intent.extra.TEXT", "Get full info about your apps https://play.google.com/store/apps/details?id=YOUR_APP_ID It clearly shows Permissions, Activities, Services, hidden libs etc ... ");
        // createChooser makes the system show its picker even when the user has set a default app
        // for ACTION_SEND.
        this.startActivity(Intent.createChooser(intent, "Share this app"));
    }

    /**
     * Flips dark mode, stores the new choice and applies it app-wide with
     * AppCompatDelegate.setDefaultNightMode, which can recreate running AppCompat activities,
     * including this one. The label and icon are also set here directly, choosing the icon by
     * themeType with the same 0, 2 and other mapping as refreshThemeIcons. A later onResume
     * redraws them from the stored value anyway.
     */
    public final void toggleDarkMode() {
        SessionManager manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        // When a preference is already stored, it alone decides the direction and the system night
        // mode is ignored.
        if (!TextUtils.isEmpty(manager.getString("enable_dark_mode"))) {
            manager = this.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedProperty("sessionManager");
                manager = null;
            }

            // "NO" becomes "YES" with MODE_NIGHT_YES. Any other stored value, including "YES" or
            // an unexpected string, goes to the else branch and becomes "NO" with MODE_NIGHT_NO.
            if (manager.getString("enable_dark_mode").equals("NO")) {
                manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                // The value is stored before the mode is applied, so if setDefaultNightMode
                // recreates the activity, the new instance already reads "YES" in
                // refreshThemeIcons.
                manager.setString("enable_dark_mode", "YES");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                // Only the icon depends on the theme here; the label was set just above. themeType
                // 1 and unlisted values use the grey icon through default.
                switch (manager.getInt("themeType")) {
                    case 0: {
                        ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        Context ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on));
                        break;
                    }
                    case 2: {
                        ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        Context ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_dark));
                        break;
                    }
                    default: {
                        ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        Context ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_grey));
                    }
                }
            } else {
                manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                // Written before the mode change for the same reason as the "YES" branch: a
                // recreated activity reads "NO".
                manager.setString("enable_dark_mode", "NO");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                manager = this.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                switch (manager.getInt("themeType")) {
                    case 0: {
                        ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        Context ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off));
                        break;
                    }
                    case 2: {
                        ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        Context ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_dark));
                        break;
                    }
                    default: {
                        ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                        Context ctx = this.context;
                        if (ctx == null) {
                            Intrinsics.throwUninitializedProperty("context");
                            ctx = null;
                        }

                        imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_grey));
                    }
                }
            }
        } else {
            // With no stored preference, the direction comes from the current night mode: light
            // switches to dark and dark switches to light. Either case writes enable_dark_mode, so
            // every later toggle takes the stored branch above. With an undefined night mode,
            // nothing is written or applied and the click has no effect.
            switch (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    manager = this.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    manager.setString("enable_dark_mode", "YES");
                    // From here this branch repeats the stored-"NO" path: apply night mode, set
                    // the turn-off label, then choose the on icon by themeType.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_off_dark_mode));
                    manager = this.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    switch (manager.getInt("themeType")) {
                        case 0: {
                            ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            Context ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on));
                            break;
                        }
                        case 2: {
                            ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            Context ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_dark));
                            break;
                        }
                        default: {
                            ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            Context ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_on_grey));
                        }
                    }
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    manager = this.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    // Mirrors the stored-"YES" path: store "NO", apply day mode, and choose the
                    // off icon by theme.
                    manager.setString("enable_dark_mode", "NO");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    ((TextView) this.findViewByIdCached(R.id.tv_dark_mode)).setText(this.getString(R.string.turn_on_dark_mode));
                    manager = this.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    switch (manager.getInt("themeType")) {
                        case 0: {
                            ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            Context ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off));
                            break;
                        }
                        case 2: {
                            ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            Context ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_dark));
                            break;
                        }
                        default: {
                            ImageView imageView = (ImageView) this.findViewByIdCached(R.id.iv_dark_mode);
                            Context ctx = this.context;
                            if (ctx == null) {
                                Intrinsics.throwUninitializedProperty("context");
                                ctx = null;
                            }

                            imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.dark_mode_off_grey));
                        }
                    }
            }
        }

    }

    /**
     * Builds a logout confirmation dialog styled by themeType. The whole body is inside a
     * try/catch that only prints the stack trace, so a failure such as a missing view id in
     * logout_alert_dialog means no dialog appears and nothing else tells the user.
     */
    public final void showLogoutDialog() {
        try {
            Context ctx = this.context;
            if (ctx == null) {
                Intrinsics.throwUninitializedProperty("context");
                ctx = null;
            }

            // The dialog is built on the activity context, so this method relies on onCreate
            // having run; the guard above throws otherwise.
            final AppCompatDialog appCompatDialog = new AppCompatDialog(ctx);
            ctx = this.context;
            if (ctx == null) {
                Intrinsics.throwUninitializedProperty("context");
                ctx = null;
            }

            // Inflated with a null parent, so the root's own layout params are not applied. The
            // window size is set explicitly further down instead.
            View view = LayoutInflater.from(ctx).inflate(R.layout.logout_alert_dialog, null);
            appCompatDialog.setContentView(view);
            // Back presses and outside taps cannot close the dialog; only the cancel icon or the
            // logout button dismiss it.
            appCompatDialog.setCancelable(false);
            ImageView ivCancelLogout = (ImageView) view.findViewById(R.id.iv_cancel_logout);
            ImageView ivLogout = (ImageView) view.findViewById(R.id.iv_logout);
            Button btnLogout = (Button) view.findViewById(R.id.btn_logout);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
            SessionManager manager = this.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedProperty("sessionManager");
                manager = null;
            }

            // themeType 0 gets the red gradient and grey cancel tint, 2 the dark gradient with the
            // bgScore tint, and any other value the theme gradient with the appColor tint.
            switch (manager.getInt("themeType")) {
                case 0:
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    btnLogout.setBackground(ContextCompat.getDrawable(ctx, R.drawable.bg_gradient_red));
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    ivLogout.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_logout));
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    // MULTIPLY multiplies the icon's pixels by the colour, so the cancel icon
                    // takes on the theme tint.
                    ivCancelLogout.setColorFilter(ContextCompat.getColor(ctx, R.color.appGrey), PorterDuff.Mode.MULTIPLY);
                    break;
                case 2:
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    btnLogout.setBackground(ContextCompat.getDrawable(ctx, R.drawable.bg_gradient_dark));
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    ivLogout.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_logout_dark));
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    ivCancelLogout.setColorFilter(ContextCompat.getColor(ctx, R.color.bgScore), PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    btnLogout.setBackground(ContextCompat.getDrawable(ctx, R.drawable.bg_gradient_theme));
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    ivLogout.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_logout_theme));
                    ctx = this.context;
                    if (ctx == null) {
                        Intrinsics.throwUninitializedProperty("context");
                        ctx = null;
                    }

                    ivCancelLogout.setColorFilter(ContextCompat.getColor(ctx, R.color.appColor), PorterDuff.Mode.MULTIPLY);
            }

            // The button and the title both use the logout string. The message comes from
            // logout_alert.
            btnLogout.setText((CharSequence) this.getString(R.string.logout));
            // Both listeners capture the final dialog so their static handlers can dismiss it.
            // confirmLogout also gets the activity for its context and sessionManager.
            ivCancelLogout.setOnClickListener((clickedView) -> {
                cancelDialog(appCompatDialog, clickedView);
            });
            btnLogout.setOnClickListener((clickedView) -> {
                confirmLogout(appCompatDialog, this, clickedView);
            });
            tvTitle.setText((CharSequence) this.getString(R.string.logout));
            tvMessage.setText((CharSequence) this.getString(R.string.logout_alert));
            // getWindow is null-checked once and then fetched again for each call.
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // shows. -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, and 17 is
            // Gravity.CENTER.
            if (appCompatDialog.getWindow() != null) {
                Window window = appCompatDialog.getWindow();
                Intrinsics.checkNotNull(window);
                window.setBackgroundDrawable(new ColorDrawable(0));
                window = appCompatDialog.getWindow();
                Intrinsics.checkNotNull(window);
                window.setLayout(-1, -2);
                window = appCompatDialog.getWindow();
                Intrinsics.checkNotNull(window);
                window.setGravity(17);
            }

            appCompatDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the sync chooser: a cancel icon tinted by themeType and two text actions, upload and
     * pull. Both actions dismiss the dialog before they start work. Unlike showLogoutDialog, this
     * method has no try/catch, so an inflation or lookup failure propagates to the click that
     * opened it.
     */
    public final void showSyncDialog() {
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
        appCompatDialog.setCancelable(false);
        // ll_main is passed only so the root's layout params can be resolved. attachToRoot is
        // false, so the view is not added to the activity layout.
        View view = LayoutInflater.from(this).inflate(R.layout.sync_changes, (LinearLayout) this.findViewByIdCached(R.id.ll_main), false);
        appCompatDialog.setContentView(view);
        ImageView cancelChanges = (ImageView) view.findViewById(R.id.iv_cancel_sync_changes);
        TextView uploadChanges = (TextView) view.findViewById(R.id.tv_upload_changes_on_server);
        TextView pullChanges = (TextView) view.findViewById(R.id.tv_pull_changes_from_server);

        SessionManager manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        // context is read once before the switch, and each branch checks it before use. Branches
        // are 0 for the appGrey tint, 2 for bgScore, and anything else for appColor.
        Context ctx = this.context;
        switch (manager.getInt("themeType")) {
            case 0:
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                cancelChanges.setColorFilter(ContextCompat.getColor(ctx, R.color.appGrey), PorterDuff.Mode.MULTIPLY);
                break;
            case 2:
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                cancelChanges.setColorFilter(ContextCompat.getColor(ctx, R.color.bgScore), PorterDuff.Mode.MULTIPLY);
                break;
            default:
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                cancelChanges.setColorFilter(ContextCompat.getColor(ctx, R.color.appColor), PorterDuff.Mode.MULTIPLY);
        }

        // closeDialog only dismisses the dialog, while the two actions dismiss it and then show
        // the shared loader.
        cancelChanges.setOnClickListener((clickedView) -> {
            closeDialog(appCompatDialog, clickedView);
        });
        uploadChanges.setOnClickListener((clickedView) -> {
            uploadChangesToServer(appCompatDialog, this, clickedView);
        });
        pullChanges.setOnClickListener((clickedView) -> {
            pullChangesFromServer(appCompatDialog, this, clickedView);
        });
        if (appCompatDialog.getWindow() != null) {
            Window window = appCompatDialog.getWindow();
            Intrinsics.checkNotNull(window);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window = appCompatDialog.getWindow();
            Intrinsics.checkNotNull(window);
            window.setLayout(-1, -2);
            window = appCompatDialog.getWindow();
            Intrinsics.checkNotNull(window);
            window.setGravity(17);
        }

        // Showing a window for an activity that is finishing or destroyed can fail with a
        // window-token error, so the dialog is then silently not shown.
        if (!this.isFinishing() && !this.isDestroyed()) {
            appCompatDialog.show();
        }

    }

    /**
     * Opens the PIN editor with the stored PIN and state filled in. The close icon is its only
     * exit, and that icon saves instead of discarding, through savePinFromDialog. Its background,
     * close-icon tint and checkbox tint follow themeType with the same 0, 2 and other split as the
     * other dialogs.
     */
    public final void showPinDialog() {
        final AppCompatDialog appCompatDialog = new AppCompatDialog(this);
        appCompatDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.pin_settings_dialog, (LinearLayout) this.findViewByIdCached(R.id.ll_main), false);
        // Throws a NullPointerException if inflate returned null. The string is only the message
        // carried by that exception.
        Intrinsics.checkNotNullExpressionValue(view, "from(this)\n             \u2026n_dialog, ll_main, false)");
        appCompatDialog.setContentView(view);
        // These three views are final because the close-icon lambda captures them and reads their
        // state when it is clicked.
        final ImageView ivClosePopup = (ImageView) view.findViewById(R.id.iv_close_popup);
        final EditText etPin = (EditText) view.findViewById(R.id.et_pin);
        final CheckBox cbDisablePin = (CheckBox) view.findViewById(R.id.cb_disable_pin);
        LinearLayout llPinSettingsPopup = (LinearLayout) view.findViewById(R.id.ll_pin_settings_popup);

        SessionManager manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        // password_status true dims the field to half opacity and disables it, and the checkbox
        // below starts ticked from the same flag. Saving with the box ticked clears
        // kiosk_password; the flag itself is not changed there.
        if (manager.getBoolean("password_status")) {
            etPin.setAlpha(0.5F);
            etPin.setEnabled(false);
        } else {
            etPin.setAlpha(1.0F);
            etPin.setEnabled(true);
        }

        manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        cbDisablePin.setChecked(manager.getBoolean("password_status"));
        manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        // A PIN is prefilled only when one is stored. Otherwise the field keeps the layout's
        // initial text, so closing at once stores an empty PIN through the empty-input branch of
        // savePinFromDialog.
        if (!TextUtils.isEmpty(manager.getString("kiosk_password"))) {
            manager = this.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedProperty("sessionManager");
                manager = null;
            }

            etPin.setText(manager.getString("kiosk_password"));
        }

        // The listener is set before the theme styling below, but nothing can click it until
        // show() runs at the end.
        ivClosePopup.setOnClickListener((clickedView) -> {
            savePinFromDialog(appCompatDialog, etPin, cbDisablePin, this, clickedView);
        });

        manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        Context ctx;
        // Only the popup background, the close-icon tint and the checkbox tint change per theme.
        // The input field keeps its layout styling in all three cases.
        switch (manager.getInt("themeType")) {
            case 0:
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                llPinSettingsPopup.setBackground(ContextCompat.getDrawable(ctx, R.drawable.bg_grey_round_corner_rounded));
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                ivClosePopup.setColorFilter(ContextCompat.getColor(ctx, R.color.appGrey), PorterDuff.Mode.MULTIPLY);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                cbDisablePin.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.appGrey)));
                break;
            case 2:
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                llPinSettingsPopup.setBackground(ContextCompat.getDrawable(ctx, R.drawable.bg_dark_round_corner_rounded));
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                ivClosePopup.setColorFilter(ContextCompat.getColor(ctx, R.color.bgScore), PorterDuff.Mode.MULTIPLY);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                cbDisablePin.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.bgScore)));
                break;
            default:
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                llPinSettingsPopup.setBackground(ContextCompat.getDrawable(ctx, R.drawable.bg_round_corner_rounded));
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                ivClosePopup.setColorFilter(ContextCompat.getColor(ctx, R.color.appColor), PorterDuff.Mode.MULTIPLY);
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                cbDisablePin.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.appColor)));
        }

        if (appCompatDialog.getWindow() != null) {
            Window window = appCompatDialog.getWindow();
            Intrinsics.checkNotNull(window);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window = appCompatDialog.getWindow();
            Intrinsics.checkNotNull(window);
            window.setLayout(-1, -2);
            window = appCompatDialog.getWindow();
            Intrinsics.checkNotNull(window);
            window.setGravity(17);
        }

        // Same guard as showSyncDialog: no dialog is shown for an activity that is finishing or
        // destroyed.
        if (!this.isFinishing() && !this.isDestroyed()) {
            appCompatDialog.show();
        }

    }

    /**
     * The steps run in a fixed order. The theme is applied and the layout inflated first, then the
     * fields are set, the receiver registered, the toolbar and listeners set up, and finally rows
     * are hidden for this device. Setup that depends on context, sessionManager or dialogLoader
     * has to come after those assignments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, since theme attributes are resolved when the layout
        // inflates; calling it afterwards would leave the views already built with the previous
        // theme.
        Utils.changeTheme(this);
        this.setContentView(R.layout.activity_all_settings);
        // Assigned before any guarded read of context below. Every later guard depends on this
        // line.
        this.context = this;
        SessionManager instance = SessionManager.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(context)");
        // SessionManager.getInstance returns a shared instance, so values written here are seen by
        // other users of getInstance. The null check throws if the factory ever returned null.
        this.sessionManager = instance;
        Context ctx = this.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        // Created after context is set, since DialogLoader takes it in its constructor. The
        // receiver registered next reads this field, so the order matters.
        this.dialogLoader = new DialogLoader(ctx);
        // Matches the unregister in onDestroy. The filter accepts only the FETCH_DETAILS_COMPLETE
        // action, and only broadcasts sent through LocalBroadcastManager in this process arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishFetchDataReceiver, new IntentFilter("FETCH_DETAILS_COMPLETE"));
        this.setupToolbar();
        this.setupClickListeners();
        SessionManager manager;
        // The ll_general_settings row is visible only when Utils.isDeviceSamsung is true,
        // use_owner_app_method is false, and either Utils.isDeviceSamsungAndActivated is true or
        // Device is not the owner app. For example, with the vendor check true, the flag false,
        // not activated and owner app true, the row is hidden. In every other case where the
        // vendor check is false or the flag is true, the row is also hidden.
        if (Utils.isDeviceSamsung()) {
            manager = this.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedProperty("sessionManager");
                manager = null;
            }

            if (!manager.getBoolean("use_owner_app_method")) {
                ctx = this.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                if (Utils.isDeviceSamsungAndActivated(ctx)) {
                    ((LinearLayout) this.findViewByIdCached(R.id.ll_general_settings)).setVisibility(View.VISIBLE);
                } else if (Device.getInstance().isOwnerApp()) {
                    ((LinearLayout) this.findViewByIdCached(R.id.ll_general_settings)).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) this.findViewByIdCached(R.id.ll_general_settings)).setVisibility(View.VISIBLE);
                }
            } else {
                ((LinearLayout) this.findViewByIdCached(R.id.ll_general_settings)).setVisibility(View.GONE);
            }
        } else {
            ((LinearLayout) this.findViewByIdCached(R.id.ll_general_settings)).setVisibility(View.GONE);
        }

        // The dark-mode row is shown only on API level 28 and higher. Below that it is hidden but
        // still has its click listener.
        if (Build.VERSION.SDK_INT >= 28) {
            ((LinearLayout) this.findViewByIdCached(R.id.ll_dark_mode)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) this.findViewByIdCached(R.id.ll_dark_mode)).setVisibility(View.GONE);
        }

        manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        // Logs the raw stored value; an empty value means the screen follows the system night
        // mode.
        Log.e("AllSettingsActivity", Intrinsics.stringPlus("onCreate: Dark Mode : ", manager.getString("enable_dark_mode")));
        // The uninstall row is the reverse of the vendor check: visible when Utils.isDeviceSamsung
        // is false, hidden when it is true. The return only ends the method early, as nothing
        // follows the if/else.
        if (!Utils.isDeviceSamsung()) {
            ((LinearLayout) this.findViewByIdCached(R.id.ll_uninstall)).setVisibility(View.VISIBLE);
            return;
        } else {
            ((LinearLayout) this.findViewByIdCached(R.id.ll_uninstall)).setVisibility(View.GONE);
        }
    }

    /**
     * The unregister pairs with the register in onCreate. Without it, LocalBroadcastManager would
     * keep a reference to the receiver, and through it to this destroyed activity, and could still
     * call hideDialog on its loader.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishFetchDataReceiver);
    }

    /**
     * Runs after onCreate and again on every return to this screen, so the status bar colour and
     * row icons follow any theme or dark-mode change made elsewhere in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
        this.refreshThemeIcons();
    }

    /**
     * The view argument is unused. It exists only so the signature fits the click-listener lambda,
     * as in the other static handlers.
     */
    public static final void onBackClick(AllSettingsActivity activity, View view) {
        activity.finish();
    }

    /**
     * Each opener builds an explicit Intent from the activity context and starts the target
     * screen. The settings screen stays on the back stack underneath.
     */
    public static final void openDeviceInfo(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        activity.startActivity(new Intent(ctx, DeviceInfoActivity.class));
    }

    public static final void openPasswordSettings(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        activity.startActivity(new Intent(ctx, SettingsPWActivity.class));
    }

    public static final void openNotifications(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        activity.startActivity(new Intent(ctx, NotificationsListActivity.class));
    }

    public static final void openChangeTheme(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        activity.startActivity(new Intent(ctx, ChangeThemeActivity.class));
    }

    /**
     * The general-settings row calls this. It can run only while onCreate has left that row
     * visible.
     */
    public static final void openPremiumFeatures(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        activity.startActivity(new Intent(ctx, PremiumFeaturesActivity.class));
    }

    /**
     * Builds a multi-line text block and shows it with Utils.showAlertDialog. For example, version
     * code 12 and version name "1.2.0" start it with "• <app_version> : 12 | 1.2.0". The status,
     * device ID, email and app-type lines are appended after it, each starting with " \n• ".
     * Values from SessionManager are concatenated as returned, so an empty email gives "Email : "
     * and a null would appear as the text "null".
     */
    public static final void showAboutDialog(AllSettingsActivity activity, View view) {
        String message = "\u2022 " + activity.getString(R.string.app_version) + " : " + Utils.getAppVersionCode(activity) + " | " + Utils.getAppVersion(activity);
        String status;
        if (Utils.isDeviceSamsung()) {
            Context ctx = activity.context;
            if (ctx == null) {
                Intrinsics.throwUninitializedProperty("context");
                ctx = null;
            }

            // On devices where Utils.isDeviceSamsung is true, the status reflects the activation
            // check; on all others it reflects Device.isOwnerApp. Exactly one of the four fixed
            // status texts appears.
            status = Utils.isDeviceSamsungAndActivated(ctx) ? "Knox Activated" : "Knox NOT Activated";
        } else {
            status = Device.getInstance().isOwnerApp() ? "Owner app activated" : "Owner app NOT activated";
        }

        message = message + " \n\u2022 " + status + " \n\u2022 ID : " + DeviceInfo.INSTANCE.getDeviceId();
        SessionManager manager = activity.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        message = message + " \n\u2022 Email : " + manager.getString("email");
        manager = activity.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        message = message + " \n\u2022 App type : " + manager.getString("appName");

        // substring(0, length - 6) keeps all but the last six characters. A 30-character base URL
        // keeps its first 24. A URL shorter than six characters, or a null from getBaseUrl,
        // throws; the catch logs it and the message simply has no server-url line.
        try {
            String baseUrl = Utils.getBaseUrl();
            // drop the last six characters of the base url
            String serverUrl = baseUrl.substring(0, Utils.getBaseUrl().length() - 6);
            message = message + " \n\u2022 Server url : " + serverUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        // Shown with the activity context, so it appears over this screen and closes independently
        // of it.
        Utils.showAlertDialog(ctx, message);
    }

    /**
     * The four web pages differ only in the address put in COLUMN_URL. WebViewActivity reads that
     * extra.
     */
    public static final void openHelpPage(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("COLUMN_URL", "https://app-home.example/help");
        activity.startActivity(intent);
    }

    public static final void openFaqPage(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("COLUMN_URL", "https://www.app-home.example/faq");
        activity.startActivity(intent);
    }

    public static final void openPrivacyPolicy(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("COLUMN_URL", "https://app-home.example/privacy-policy");
        activity.startActivity(intent);
    }

    public static final void openMoreInfo(AllSettingsActivity activity, View view) {
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("COLUMN_URL", "http://www.app-home.example/");
        activity.startActivity(intent);
    }

    /**
     * Delegates to Utils.sendFeedbackMail with an empty second argument, so whatever that
     * parameter fills in starts blank.
     */
    public static final void sendFeedback(AllSettingsActivity activity, View view) {
        Log.e("SettingsPwActivity", "initViewsClickListener: Feedback");
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        Utils.sendFeedbackMail(ctx, "");
    }

    /**
     * Takes one of two uninstall paths depending on whether the app is the device owner. If it is
     * not, it asks the system uninstaller through ACTION_DELETE for its own package. If it is, it
     * calls Device.uninstallApplication directly.
     */
    public static final void uninstallApp(AllSettingsActivity activity, View view) {
        if (!Device.getInstance().isOwnerApp()) {
            // The "package:" URI names this app's own package, so the system prompt offers to
            // remove this app.
            Uri packageUri = Uri.parse("package:" + activity.getApplicationContext().getPackageName());

            try {
                Intent uninstallIntent = new Intent("android.intent.action.DELETE");
                uninstallIntent.setData(packageUri);
                // startActivity returns at once. enableAllDisabledApps and finish therefore run
                // before the user answers the system uninstall prompt, and whether or not they
                // confirm it.
                activity.startActivity(uninstallIntent);
                Context ctx = activity.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                new APIManager(ctx).enableAllDisabledApps();
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                Context ctx = activity.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                DialogUtility.showAlertDialogMessage(ctx, "Cannot uninstall", "DeviceOwner App can only uninstall by factory reset (Google policy restriction)");
            }
        } else {
            Device helper = Device.getInstance();
            String packageName = activity.getPackageName();
            Context ctx = activity.context;
            if (ctx == null) {
                Intrinsics.throwUninitializedProperty("context");
                ctx = null;
            }

            // The second argument is passed as false. Only the results -1 and 0 show the alert;
            // any other return value leaves the screen as it is, with no message.
            int result = helper.uninstallApplication(packageName, false, ctx);
            if (result == -1 || result == 0) {
                ctx = activity.context;
                if (ctx == null) {
                    Intrinsics.throwUninitializedProperty("context");
                    ctx = null;
                }

                DialogUtility.showAlertDialogMessage(ctx, "Cannot uninstall", "DeviceOwner App can only uninstall by factory reset (Google policy restriction)");
            }

        }
    }

    /**
     * Only closes the logout dialog; nothing is stored or sent.
     */
    public static final void cancelDialog(AppCompatDialog appCompatDialog, View view) {
        appCompatDialog.dismiss();
    }

    /**
     * Dismisses the dialog first, so the logout flow never runs with it still on screen. When a
     * token is stored, a log entry titled with the logout string is uploaded before logoutUser
     * runs. With an empty token, only logoutUser runs. A separate DialogLoader is built for
     * logoutUser, so the activity's own loader and the broadcast receiver play no part in logout.
     */
    public static final void confirmLogout(AppCompatDialog appCompatDialog, AllSettingsActivity activity, View view) {
        appCompatDialog.dismiss();
        SessionManager manager = activity.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedProperty("sessionManager");
            manager = null;
        }

        Context ctx;
        if (!TextUtils.isEmpty(manager.getString("token"))) {
            ctx = activity.context;
            if (ctx == null) {
                Intrinsics.throwUninitializedProperty("context");
                ctx = null;
            }

            // Each API action in this class creates its own APIManager from the activity context;
            // no APIManager instance is shared between calls.
            APIManager apiManager = new APIManager(ctx);
            String title = activity.getString(R.string.logout);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.logout)");
            String description = activity.getString(R.string.user_logout_from_settings_screen);
            Intrinsics.checkNotNullExpressionValue(description, "getString(R.string.user_\u2026out_from_settings_screen)");
            apiManager.uploadErrorLogsOnServer(title, description);
        }

        ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        DialogLoader dialogLoader = new DialogLoader(ctx);
        ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        new APIManager(ctx).logoutUser(dialogLoader);
    }

    /**
     * Dismisses the sync dialog, shows the shared loader and then starts two server calls on
     * separate APIManager instances, in order. Within this file only finishFetchDataReceiver hides
     * that loader, so it stays up until a FETCH_DETAILS_COMPLETE broadcast with an is_loading
     * extra arrives.
     */
    public static final void uploadChangesToServer(AppCompatDialog appCompatDialog, AllSettingsActivity activity, View view) {
        appCompatDialog.dismiss();
        DialogLoader loader = activity.dialogLoader;
        if (loader == null) {
            Intrinsics.throwUninitializedProperty("dialogLoader");
            loader = null;
        }

        // The loader is shown before the calls start, so it is already visible if either call
        // reports back quickly.
        loader.showDialog();
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        new APIManager(ctx).updateDataOnServer();
        ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        new APIManager(ctx).checkAndUpdateAppsList();
    }

    /**
     * Pull counterpart of uploadChangesToServer: it shows the same shared loader and makes one
     * getProfileDetails(true) call. The loader is hidden the same way, through
     * finishFetchDataReceiver.
     */
    public static final void pullChangesFromServer(AppCompatDialog appCompatDialog, AllSettingsActivity activity, View view) {
        appCompatDialog.dismiss();
        DialogLoader loader = activity.dialogLoader;
        if (loader == null) {
            Intrinsics.throwUninitializedProperty("dialogLoader");
            loader = null;
        }

        loader.showDialog();
        Context ctx = activity.context;
        if (ctx == null) {
            Intrinsics.throwUninitializedProperty("context");
            ctx = null;
        }

        new APIManager(ctx).getProfileDetails(true);
    }

    /**
     * Cancel action of the sync dialog; it dismisses without showing the loader or calling the
     * server.
     */
    public static final void closeDialog(AppCompatDialog appCompatDialog, View view) {
        appCompatDialog.dismiss();
    }

    /**
     * Decision order: an empty trimmed input clears the PIN, a ticked checkbox clears it too, and
     * otherwise a changed value is stored. Only kiosk_password is written here; password_status is
     * not changed by this method.
     */
    public static final void savePinFromDialog(AppCompatDialog appCompatDialog, EditText etPin, CheckBox cbDisablePin, AllSettingsActivity activity, View view) {
        // Dismisses first, so the dialog closes whichever branch runs. For example, input "  "
        // trims to empty and clears the PIN with a profile update. "1234" with the box unticked
        // and "0000" stored writes "1234" and updates the profile. "1234" with the box ticked
        // clears the PIN and updates the profile.
        appCompatDialog.dismiss();
        SessionManager manager;
        // Trimming runs before the emptiness test, so input made only of spaces counts as empty
        // and clears the stored PIN, whatever the checkbox shows.
        if (TextUtils.isEmpty(StringsKt.trim(etPin.getText().toString()).toString())) {
            manager = activity.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedProperty("sessionManager");
                manager = null;
            }

            manager.setString("kiosk_password", "");
            // The application context is used for the profile push, not the activity, so the
            // APIManager holds no reference to this activity.
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            new APIManager(applicationContext).updateProfileDetails();
        } else if (!cbDisablePin.isChecked()) {
            if (!TextUtils.isEmpty(StringsKt.trim(etPin.getText().toString()).toString())) {
                String pin = StringsKt.trim(etPin.getText().toString()).toString();
                manager = activity.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                // A value that StringsKt.equals(..., false) reports as equal to
                // the stored one writes nothing and makes no profile call. Only a differing value
                // is stored and pushed with updateProfileDetails.
                if (!StringsKt.equals(pin, manager.getString("kiosk_password"), false)) {
                    manager = activity.sessionManager;
                    if (manager == null) {
                        Intrinsics.throwUninitializedProperty("sessionManager");
                        manager = null;
                    }

                    manager.setString("kiosk_password", StringsKt.trim(etPin.getText().toString()).toString());
                    Context applicationContext = activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                    new APIManager(applicationContext).updateProfileDetails();
                }
            }

            if (TextUtils.isEmpty(StringsKt.trim(etPin.getText().toString()).toString())) {
                return;
            }

            // Runs after the equality branch above. For a trimmed PIN of four or more characters,
            // kiosk_password is written again without a profile update. For example, "12" stored
            // as a new value gets no second write, while "1234" is stored a second time with the
            // same value.
            if (StringsKt.trim(etPin.getText().toString()).toString().length() >= 4) {
                manager = activity.sessionManager;
                if (manager == null) {
                    Intrinsics.throwUninitializedProperty("sessionManager");
                    manager = null;
                }

                manager.setString("kiosk_password", StringsKt.trim(etPin.getText().toString()).toString());
            }
        } else {
            // A ticked checkbox with a non-empty input ends here. The PIN is cleared and the
            // profile updated exactly as for empty input, and the typed text is discarded.
            manager = activity.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedProperty("sessionManager");
                manager = null;
            }

            manager.setString("kiosk_password", "");
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            new APIManager(applicationContext).updateProfileDetails();
        }

    }

    /**
     * The handlers from here on only forward the click to the matching instance method on the
     * activity they were given.
     */
    public static final void onSyncClick(AllSettingsActivity activity, View view) {
        activity.showSyncDialog();
    }

    public static final void onShareClick(AllSettingsActivity activity, View view) {
        activity.shareApp();
    }

    public static final void onDarkModeClick(AllSettingsActivity activity, View view) {
        activity.toggleDarkMode();
    }

    public static final void onChangePinClick(AllSettingsActivity activity, View view) {
        activity.showPinDialog();
    }

    public static final void onLogoutClick(AllSettingsActivity activity, View view) {
        activity.showLogoutDialog();
    }

    // Looks up a view once and keeps it for later calls
    public View findViewByIdCached(int id) {
        // The lookup costs one map access once cached. Ids are boxed to Integer keys, so any int
        // id works.
        Map<Integer, View> viewCache = this.viewCache;
        View value = viewCache.get(id);
        View result;
        // A cache miss falls through to findViewById. A view that is found is stored; a null
        // result is not stored, so a missing id is searched again on every call and keeps
        // returning null to callers that cast and use it.
        if (value == null) {
            value = this.findViewById(id);
            if (value == null) {
                result = null;
            } else {
                viewCache.put(id, value);
                result = value;
            }
        } else {
            // A cached view is returned without checking that it is still in the current layout.
            // Views cached before a second setContentView would go stale, but this class calls
            // setContentView only once, in onCreate.
            result = value;
        }

        return result;
    }

}
