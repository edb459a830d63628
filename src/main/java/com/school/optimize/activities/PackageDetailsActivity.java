/*
 * Shows the details screen for one installed package. It reads the label and package name from the
 * launching intent, loads the matching PackageModel record from Realm and a PackageDetails
 * snapshot, and fills the views before revealing the main layout. The checkboxes write the
 * favourite, widget and disabled flags back to that record in short transactions, and broadcast
 * "updateAppsListFromDatabase" so list screens can reload. Buttons hand off to system intents, to
 * Device for uninstalling and wiping data, or to a Retrofit call that reports a bloatware verdict.
 * Every method reaches views through findViewCached, so they all share one id-to-view map.
 */
package com.school.optimize.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.school.optimize.PDCApp;
import com.school.optimize.R;
import com.school.optimize.bloat.Bloatware;
import com.school.optimize.engine.Device;
import com.school.optimize.helpers.APIManager;
import com.school.optimize.helpers.DialogLoader;
import com.school.optimize.helpers.OwnerAppStepsDialog;
import com.school.optimize.helpers.PackageHelper;
import com.school.optimize.models.PackageDetails;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.retrofit.RetrofitExtra;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.UsefulUtils;
import com.school.optimize.utils.Utils;
import com.school.optimize.widget.SimpleWidgetProvider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.realm.Realm;
import kotlin.text.StringsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PackageDetailsActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate, and used by the listeners, dialogs and Device calls that
     * need a Context.
     */
    public Context context;
    public SessionManager sessionManager;
    /**
     * Stays empty when the intent carries no "name" extra; loadPackageDetails then shows the
     * package name as the title.
     */
    public String appName = "";
    /**
     * Stays empty when the intent lacks "package_name". loadPackageDetails then skips the Realm
     * query, packageModel stays null, and the screen closes.
     */
    public String packageName = "";
    /**
     * Record found by loadPackageDetails through detailsRealm; each checkbox listener sets one
     * field on it and copies it back with copyToRealmOrUpdate.
     */
    public PackageModel packageModel;
    public PackageDetails packageDetails;
    public OwnerAppStepsDialog ownerAppStepsDialog;
    /**
     * Kept open for the activity's lifetime because packageModel is read from it, and closed in
     * onDestroy.
     */
    private Realm detailsRealm;
    /**
     * Filled lazily by findViewCached, keyed by view id, so repeated lookups in the long fill and
     * theme methods avoid findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any theme Utils.changeTheme sets is already in place when
        // the layout is inflated.
        Utils.changeTheme(PackageDetailsActivity.this);
        setContentView(R.layout.activity_package_details);
        Log.e("PackageDetails", "onCreate: ");
        context = this;

        sessionManager = SessionManager.getInstance(this);
        ownerAppStepsDialog = new OwnerAppStepsDialog(context);

        // Order matters. readIntentExtras fills packageName, which loadPackageDetails needs.
        // loadPackageDetails sets the checkbox states before bindClickListeners attaches the
        // listeners, so that initial setChecked calls trigger no Realm writes or enable/disable
        // calls. bindClickListeners still runs after loadPackageDetails has called finish(),
        // because finish does not stop onCreate.
        readIntentExtras();
        initPlaceholder();
        loadPackageDetails();
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(PackageDetailsActivity.this);
        // Runs on every resume, not only once in onCreate, so the colours follow whatever
        // "themeType" holds when the screen comes back to the front.
        applyThemeColors();
    }

    @Override
    protected void onDestroy() {
        // detailsRealm is still null when loadPackageDetails returned early after
        // PackageDetails.getInstance failed, hence the null check before closing.
        if (detailsRealm != null && !detailsRealm.isClosed()) {
            detailsRealm.close();
        }
        super.onDestroy();
    }

    /**
     * Each of the three listeners opens its own default Realm instance. Inside one transaction it
     * sets a field on packageModel and upserts it by primary key with copyToRealmOrUpdate. On an
     * exception it cancels the transaction only if one is still open, so a failed commit is not
     * cancelled twice. The finally block always closes that instance.
     */
    public final void bindCheckBoxListeners() {
        ((CheckBox) findViewCached(R.id.cb_widget)).setOnCheckedChangeListener((compoundButton, isWidget) -> {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                packageModel.setWidget(isWidget);
                realm.copyToRealmOrUpdate(packageModel);
                realm.commitTransaction();

                // Only ticking the box asks for a widget; unticking just stores false and removes
                // nothing from the home screen.
                if (isWidget) {
                    addWidget();
                }
            } catch (Exception e) {
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                e.printStackTrace();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
        });

        ((CheckBox) findViewCached(R.id.cb_favourite)).setOnCheckedChangeListener((compoundButton, isFavourite) -> {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                packageModel.setFavourite(isFavourite);
                realm.copyToRealmOrUpdate(packageModel);
                realm.commitTransaction();
            } catch (Exception e) {
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                e.printStackTrace();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
            // This broadcast sits outside the try block, so it is sent whether or not the
            // favourite write succeeded.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateAppsListFromDatabase"));
        });

        ((CheckBox) findViewCached(R.id.cb_disable)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            int result;
            // When the owner-app method is chosen in settings, or the device is not a Samsung, and
            // this app is not the device owner, the setup steps dialog is shown. The enable or
            // disable call below still runs right after it.
            if (sessionManager.getBoolean("use_owner_app_method") || !Utils.isDeviceSamsung()) {
                if (!Device.getInstance().isOwnerApp()) {
                    ownerAppStepsDialog.showDialog();
                }
            }
            // Device returns a status code; only 1 is treated as success further down, where it
            // gates the list-refresh broadcast.
            if (isChecked) {
                result = Device.getInstance().disablePackage(packageModel.getPackageName(), context);
            } else {
                result = Device.getInstance().enablePackage(packageModel.getPackageName(), context);
            }
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // The stored flag comes from the package's real state, not from isChecked. It is
                // true only when a control path exists (an activated Samsung device or owner-app
                // mode) and the package now reports as disabled. For example, on a non-Samsung
                // device without owner mode it stores false even after the user ticks the box.
                packageModel.setChecked(((Utils.isDeviceSamsung() && Utils.isDeviceSamsungAndActivated(context))
                        || Device.getInstance().isOwnerApp())
                        && !Device.getInstance().isPackageEnabled(packageModel.getPackageName(), context));
                realm.copyToRealmOrUpdate(packageModel);
                realm.commitTransaction();
            } catch (Exception e) {
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                e.printStackTrace();
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }
            // The list is told to reload only when the enable or disable call returned 1.
            if (result == 1) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateAppsListFromDatabase"));
            }
        });
    }

    /**
     * Attaches the checkbox listeners first, then one click handler per button or icon. Each
     * handler that starts an external activity or calls Device catches exceptions and only prints
     * them, so a missing handler app or a failed call leaves the screen open and unchanged.
     */
    public final void bindClickListeners() {
        bindCheckBoxListeners();
        final PackageDetailsActivity activity = this;

        ((ImageView) findViewCached(R.id.iv_close_package_details)).setOnClickListener(
                (view) -> {
                    finish();
                }
        );

        ((TextView) findViewCached(R.id.tv_permissions)).setOnClickListener(
                (view) -> {
                    // The permissions screen is started with FLAG_ACTIVITY_NEW_TASK and no extras
                    // from here.
                    Intent intent = new Intent(context, PermissionDetailsDialogActivity.class);
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(intent);
                }
        );

        ((TextView) findViewCached(R.id.tv_run)).setOnClickListener(
                (view) -> {
                    try {
                        // Builds an explicit launcher intent from packageName and
                        // getLaunchActivityName. When no launch activity exists, the class name is
                        // empty and the failure is caught; loadPackageDetails also disables tv_run
                        // in that case.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(new ComponentName(packageName, getLaunchActivityName()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        );

        ((ImageView) findViewCached(R.id.iv_uninstall)).setOnClickListener(
                (view) -> {
                    try {

                        // Asks Device to uninstall with the flag false. A return of 1 closes this
                        // screen; any other value shows a toast and keeps it open.
                        int sts = Device.getInstance().uninstallApplication(packageName, false, context);

                        if (sts == 1)
                            activity.finish();
                        else
                            Utils.showToast(context, "Uninstall not supported.");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        );

        ((ImageView) findViewCached(R.id.iv_package_info)).setOnClickListener(
                (view) -> {
                    showBloatwareDescription();
                }
        );

        ((ImageView) findViewCached(R.id.iv_app_size_settings)).setOnClickListener((v) -> {
            try {
                // Opens the system App info page for this package through a "package:" data URI.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ((ImageView) findViewCached(R.id.iv_share)).setOnClickListener((v) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Package Details");
                // The shared text is whatever PackageDetails.extractInfoToFile() returns, turned
                // into a string.
                intent.putExtra(Intent.EXTRA_TEXT, packageDetails.extractInfoToFile().toString());
                startActivity(Intent.createChooser(intent, "Share package info"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ((Button) findViewCached(R.id.btn_google_it)).setOnClickListener((v) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                // For example, appName "Camera" and packageName "com.example.cam" give the query
                // "What is Camera com.example.cam Android".
                intent.putExtra(SearchManager.QUERY,
                        "What is " + appName + " " + packageName + " Android");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ((Button) findViewCached(R.id.btn_clear_data)).setOnClickListener(view -> {

            try {

                // Like uninstall, a status of 1 closes the screen because the shown data is now
                // stale; other values show "Not supported".
                int sts = Device.getInstance().wipeApplicationData(packageName, context);

                if (sts == 1) {
                    finish();
                } else {
                    Toast.makeText(context, "Not supported", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ((Button) findViewCached(R.id.btn_report)).setOnClickListener(view -> {

            try {
                // Passes only the opening of the message; showReportDialog appends the question,
                // which depends on whether the package is already listed as bloatware.
                showReportDialog("Please help us to identify bloatwares\nWhy the app\n"
                        + appName + "(" + packageName + ")\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        ((ImageView) findViewCached(R.id.iv_list_signature)).setOnClickListener(view -> {
            // Once the user has ticked skip in the signature dialog, "notshow_signature" is true
            // and later taps go straight to the certificate match.
            if (sessionManager.getBoolean("notshow_signature")) {
                showCertificateMatch();
            } else {
                showSignatureDialog();
            }
        });


    }

    /**
     * Returns the class name from the package's launch intent, or an empty string when the package
     * has no launcher entry. loadPackageDetails and the run handler use that empty value to mean
     * "cannot be launched".
     */
    public final String getLaunchActivityName() {
        String activityName = "";
        Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (mIntent != null && mIntent.getComponent() != null) {
            activityName = mIntent.getComponent().getClassName();
        }
        return activityName;
    }

    public final void readIntentExtras() {
        // Only extras that are present and non-null replace the empty defaults; a missing bundle
        // leaves both fields as "".
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("name") != null) {
                appName = String.valueOf(getIntent().getExtras().getString("name"));
            }
            if (getIntent().getExtras().getString("package_name") != null) {
                packageName = String.valueOf(getIntent().getExtras().getString("package_name"));
            }
        }
    }

    /**
     * Hides the main layout and shows the progress bar until every view is filled, then reverses
     * both at the end. The early exits through finish() return before that reversal.
     */
    public final void loadPackageDetails() {
        ((LinearLayout) findViewCached(R.id.ll_package_details_main)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewCached(R.id.progress_bar)).setVisibility(View.VISIBLE);
        try {
            // If details cannot be built for this package the screen closes at once, before any
            // Realm instance is opened.
            packageDetails = PackageDetails.getInstance(PackageDetailsActivity.this, packageName);
        } catch (Exception e) {
            finish();
            return;
        }

        Realm.init(context);
        // Realm.init must precede getDefaultInstance. The instance is also stored in detailsRealm
        // so that packageModel, which stays tied to it, remains readable until onDestroy.
        Realm realm = detailsRealm = Realm.getDefaultInstance();
        try {
            // An empty package name skips the query, and query exceptions are swallowed; both
            // cases leave packageModel null and lead to the exit just below.
            if (packageName != null && !TextUtils.isEmpty(packageName)) {
                packageModel = realm.where(PackageModel.class).equalTo("packageName", packageName).findFirst();
            }
        } catch (Exception ignored) {
        }
        if (packageModel == null) {
            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // From here on packageModel is non-null. The title falls back to the record's package name
        // when the intent gave no label.
        Log.e("PackageDetails", "initViews: Package Details Found : " + packageModel);

        ((TextView) findViewCached(R.id.tv_app_name)).setText(!TextUtils.isEmpty(appName) ? appName : packageModel.getPackageName());

        ((TextView) findViewCached(R.id.tv_package_name)).setText(packageName);
        ((TextView) findViewCached(R.id.tv_app_package_name)).setText(packageName);

        // The combined version line is built by reading back and trimming the two fields just set,
        // code first. For example, code 42 and name "1.2.0" give "42 | 1.2.0".
        if (!TextUtils.isEmpty(packageName)) {
            ((TextView) findViewCached(R.id.tv_version_name)).setText(PackageHelper.getVersionName(getPackageManager(), packageName));
            ((TextView) findViewCached(R.id.tv_version_code)).setText(String.valueOf(PackageHelper.getVersionCode(getPackageManager(), packageName)));
            ((TextView) findViewCached(R.id.tv_app_version_name)).setText(
                    StringsKt.trim(((TextView) findViewCached(R.id.tv_version_code)).getText().toString()).toString() + " | "
                            + StringsKt.trim(((TextView) findViewCached(R.id.tv_version_name)).getText().toString()).toString()
            );
        } else if (packageModel != null && !TextUtils.isEmpty(packageModel.getPackageName())) {
            ((TextView) findViewCached(R.id.tv_version_name)).setText(PackageHelper.getVersionName(getPackageManager(), packageModel.getPackageName()));
            ((TextView) findViewCached(R.id.tv_version_code)).setText(String.valueOf(PackageHelper.getVersionCode(getPackageManager(), packageModel.getPackageName())));
            ((TextView) findViewCached(R.id.tv_app_version_name)).setText(
                    StringsKt.trim(((TextView) findViewCached(R.id.tv_version_code)).getText().toString()).toString() + " | "
                            + StringsKt.trim(((TextView) findViewCached(R.id.tv_version_name)).getText().toString()).toString()
            );
        } else {
            ((TextView) findViewCached(R.id.tv_version_name)).setText("0");
            ((TextView) findViewCached(R.id.tv_version_code)).setText("-1");
            ((TextView) findViewCached(R.id.tv_app_version_name)).setText("-");
        }

        ((CheckBox) findViewCached(R.id.cb_favourite)).setChecked(packageModel.isFavourite());
        ((CheckBox) findViewCached(R.id.cb_disable)).setChecked(
                !Device.getInstance().isPackageEnabled(packageModel.getPackageName(), PackageDetailsActivity.this)
        );
        ((CheckBox) findViewCached(R.id.cb_widget)).setChecked(packageModel.isWidget());

        // The clear-data button shows on Samsung devices or when Utils.isPie() holds, and is
        // removed from the layout otherwise.
        if (Utils.isDeviceSamsung()) {
            ((Button) findViewCached(R.id.btn_clear_data)).setVisibility(View.VISIBLE);
        } else if (Utils.isPie()) {
            ((Button) findViewCached(R.id.btn_clear_data)).setVisibility(View.VISIBLE);
        } else {
            ((Button) findViewCached(R.id.btn_clear_data)).setVisibility(View.GONE);
        }

        // A package without a launch activity gets a disabled run button dimmed to half opacity.
        if (!getLaunchActivityName().isEmpty()) {
            ((TextView) findViewCached(R.id.tv_run)).setEnabled(true);
            ((TextView) findViewCached(R.id.tv_run)).setAlpha(1.0f);
        } else {
            ((TextView) findViewCached(R.id.tv_run)).setEnabled(false);
            ((TextView) findViewCached(R.id.tv_run)).setAlpha(0.5f);
        }
        // An appType of 1 disables and dims the uninstall icon; any other value enables it.
        if (packageModel.getAppType() != 1) {
            ((ImageView) findViewCached(R.id.iv_uninstall)).setEnabled(true);
            ((ImageView) findViewCached(R.id.iv_uninstall)).setAlpha(1.0f);
        } else {
            ((ImageView) findViewCached(R.id.iv_uninstall)).setEnabled(false);
            ((ImageView) findViewCached(R.id.iv_uninstall)).setAlpha(0.5f);
        }

        // The info icon appears only for packages the Bloatware list knows, since its click shows
        // that list's type and description.
        if (Bloatware.INSTANCE.isBloatware(packageName)) {
            ((ImageView) findViewCached(R.id.iv_package_info)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewCached(R.id.iv_package_info)).setVisibility(View.GONE);
        }

        // Each empty date or path is shown as "-" instead of blank text.
        if (!TextUtils.isEmpty(packageDetails.installedOn()))
            ((TextView) findViewCached(R.id.tv_app_installed_date)).setText(packageDetails.installedOn());
        else
            ((TextView) findViewCached(R.id.tv_app_installed_date)).setText("-");

        if (!TextUtils.isEmpty(packageDetails.updatedOn()))
            ((TextView) findViewCached(R.id.tv_app_updated_date)).setText(packageDetails.updatedOn());
        else
            ((TextView) findViewCached(R.id.tv_app_updated_date)).setText("-");

        if (!TextUtils.isEmpty(packageDetails.getApkDir()))
            ((TextView) findViewCached(R.id.tv_apk_path)).setText(packageDetails.getApkDir());
        else
            ((TextView) findViewCached(R.id.tv_apk_path)).setText("-");

        Log.e("PackageDetails", "initViews: BEFORE Read CODE size ");

        // Code and data sizes are read only when an activated Samsung device or owner-app mode is
        // available; otherwise the fields are left blank. getFileSize formats the byte count that
        // Device returns.
        if (Utils.isDeviceSamsungAndActivated(context) || Device.getInstance().isOwnerApp())
            ((TextView) findViewCached(R.id.tv_app_size)).setText(UsefulUtils.getFileSize(Device.getInstance().getApplicationCodeSize(this, packageName)));
        else
            ((TextView) findViewCached(R.id.tv_app_size)).setText("");

        Log.e("PackageDetails", "initViews: AFTER Read CODE size ");

        Log.e("PackageDetails", "initViews: BEFORE Read DATA size ");

        if (Utils.isDeviceSamsungAndActivated(context) || Device.getInstance().isOwnerApp())
            ((TextView) findViewCached(R.id.tv_data_size)).setText(UsefulUtils.getFileSize(Device.getInstance().getApplicationDataSize(this, packageName)));
        else
            ((TextView) findViewCached(R.id.tv_data_size)).setText("");

        Log.e("PackageDetails", "initViews: BEFORE Read DATA size ");

        // An absent or empty app source is shown as "-".
        if (packageDetails != null && packageDetails.getAppSource() != null && !TextUtils.isEmpty(packageDetails.getAppSource()))
            ((TextView) findViewCached(R.id.tv_app_type)).setText(packageDetails.getAppSource());
        else
            ((TextView) findViewCached(R.id.tv_app_type)).setText("-");

        // parseHtml returns null for empty text or a failed parse, so either case falls through to
        // "-".
        Spanned span = parseHtml(packageDetails.getCertificate());

        if (span != null && span.length() > 0) {
            ((TextView) findViewCached(R.id.tv_signature)).setText(span);
        } else {
            ((TextView) findViewCached(R.id.tv_signature)).setText("-");
        }

        try {
            Drawable drawable = getPackageManager().getApplicationIcon(packageName);
            ((ImageView) findViewCached(R.id.iv_app_icon)).setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("PackageDetails", "initViews: BEFORE get details from package details.");


        // Each component section follows the same rule. A session flag hides the whole section;
        // otherwise its HTML list is parsed. A result of at most one character counts as empty and
        // shows the matching "no ..." string. The activities, services, receivers and providers
        // blocks below repeat this pattern with their own flags and strings.
        if (sessionManager.getBoolean("hide_list_permissions")) {
            ((LinearLayout) findViewCached(R.id.ll_permissions)).setVisibility(View.GONE);
        } else {
            span = parseHtml(packageDetails.getRequestedPermissionsColor());

            if (span != null && span.toString().length() > 1) {
                ((TextView) findViewCached(R.id.tv_permissions)).setText(span);
            } else {
                ((TextView) findViewCached(R.id.tv_permissions)).setText(getString(R.string.no_permissions));
            }
        }

        if (sessionManager.getBoolean("hide_list_activities")) {
            ((LinearLayout) findViewCached(R.id.ll_activities)).setVisibility(View.GONE);
        } else {
            span = parseHtml(packageDetails.getRequestedActivitiesColor());

            if (span != null && span.toString().length() > 1) {
                ((TextView) findViewCached(R.id.tv_activities)).setText(span);
            } else {
                ((TextView) findViewCached(R.id.tv_activities)).setText(getString(R.string.no_activities));
            }
        }

        if (sessionManager.getBoolean("hide_list_services")) {
            ((LinearLayout) findViewCached(R.id.ll_services)).setVisibility(View.GONE);
        } else {
            span = parseHtml(packageDetails.getRequestedServesColor());

            if (span != null && span.toString().length() > 1) {
                ((TextView) findViewCached(R.id.tv_services)).setText(span);
            } else {
                ((TextView) findViewCached(R.id.tv_services)).setText(getString(R.string.no_services));
            }
        }

        if (sessionManager.getBoolean("hide_list_receivers")) {
            ((LinearLayout) findViewCached(R.id.ll_receivers)).setVisibility(View.GONE);
        } else {
            span = parseHtml(packageDetails.getRequestedBroadcastReceiversColor());

            if (span != null && span.toString().length() > 1) {
                ((TextView) findViewCached(R.id.tv_receivers)).setText(span);
            } else {
                ((TextView) findViewCached(R.id.tv_receivers)).setText(getString(R.string.no_receivers));
            }
        }

        if (sessionManager.getBoolean("hide_list_shared_libs")) {
            ((LinearLayout) findViewCached(R.id.ll_shared_libraries)).setVisibility(View.GONE);
        } else {
            // Shared and native libraries are joined as plain text, without HTML parsing. The
            // section counts as empty only when the joined string is empty.
            String libs = packageDetails.getSharedLibraries() + packageDetails.getNaiveLibs();
            if (!TextUtils.isEmpty(libs)) {
                ((TextView) findViewCached(R.id.tv_shared_libraries)).setText(libs);
            } else {
                ((TextView) findViewCached(R.id.tv_shared_libraries)).setText(getString(R.string.no_shared_libraries));
            }
        }

        if (sessionManager.getBoolean("hide_list_provides")) {
            ((LinearLayout) findViewCached(R.id.ll_content_provides)).setVisibility(View.GONE);
        } else {
            span = parseHtml(packageDetails.getRequestedContentProviderColor());

            if (span != null && span.toString().length() > 1) {
                ((TextView) findViewCached(R.id.tv_content_provides)).setText(span);
            } else {
                ((TextView) findViewCached(R.id.tv_content_provides)).setText(getString(R.string.no_providers));
            }
        }


        // Reached only when nothing above exited early; this reveals the filled layout.
        Log.e("PackageDetails", "initViews: All Details SET");
        ((ProgressBar) findViewCached(R.id.progress_bar)).setVisibility(View.GONE);
        ((LinearLayout) findViewCached(R.id.ll_package_details_main)).setVisibility(View.VISIBLE);
    }


    /**
     * Sends this package's certificate in a "show_certificate_match" local broadcast and closes
     * the screen, leaving the comparison to whatever receiver is registered for that action.
     */
    public final void showCertificateMatch() {
        Intent intent = new Intent("show_certificate_match");
        intent.putExtra("package_certificate", PackageHelper.getCertificate(packageName,PackageDetailsActivity.this));
        LocalBroadcastManager.getInstance(PackageDetailsActivity.this).sendBroadcast(intent);
        finish();
    }

    /**
     * Does nothing but show a toast when no network is available. Otherwise it shows a loader and
     * posts the package name, verdict and reason as a JSON body through an asynchronous Retrofit
     * call. The loader is hidden at the end of onResponse and in onFailure.
     */
    public final void reportBloatware(String packageName, String isBloatware, String reason) {
        if (Utils.isNetworkAvailable(context)) {
            DialogLoader loader = new DialogLoader(context);
            loader.showDialog();

            JsonObject body = new JsonObject();
            body.addProperty("packageName", packageName);
            body.addProperty("isBloatware", isBloatware);
            body.addProperty("reason", reason);

            RetrofitExtra.getApiAuthorizeInstance().postApiWithUrl("app/user/bloatware/create", body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            Log.e("PackageDetails", "onResponse: reportBloatwareReason");

                            if (response.body() != null) {
                                Log.e("PackageDetails", "onResponse: reportBloatwareReason : BODY : " + response.body());
                                // A thank-you toast appears only when the body is present and the
                                // status is 200 or 201; other successful codes stay silent.
                                if (response.code() == 200 || response.code() == 201) {
                                    Utils.showToast(context, getString(R.string.thanks_for_report));
                                }
                            } else if (response.errorBody() != null) {
                                String error;
                                try {
                                    error = response.errorBody().string();
                                } catch (IOException e) {
                                    throw rethrow(e);
                                }
                                Log.e("PackageDetails", "onResponse: reportBloatwareReason : Error : " + error);
                                APIManager apiManager = new APIManager(context);
                                apiManager.checkErrorResponse(error);
                            }
                            loader.hideDialog();
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            t.printStackTrace();
                            Log.e("PackageDetails", "onFailure: reportBloatwareReason");
                            loader.hideDialog();
                        }

                        // Rethrows a checked exception unchanged, since the callback cannot declare it
                        @SuppressWarnings("unchecked")
                        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    });

        } else {
            Utils.showToast(context, getString(R.string.toast_no_internet));
        }
    }


    /**
     * Picks the dialog icon from "themeType": 0 selects the blue logo, 2 the green one, and any
     * other value the default. The same mapping is repeated in showReportDialog,
     * showSignatureDialog and applyThemeColors.
     */
    @SuppressLint("SetTextI18n")
    public final void showBloatwareDescription() {
        int theme;

        int sessionThemeType = sessionManager.getInt("themeType");

        switch (sessionThemeType) {
            case 0:
                theme = R.drawable.theme_logo_blue;
                break;

            case 2:
                theme = R.drawable.theme_logo_green;
                break;

            default:
                theme = R.drawable.theme_logo;
                break;

        }
        // Inflates with the main layout as parent so layout parameters resolve, but does not
        // attach the view there; AlertDialog.setView attaches it instead.
        final View burstAlertLayout = LayoutInflater.from(PackageDetailsActivity.this).inflate(
                R.layout.dialog_bloatware_description,
                (LinearLayout) findViewCached(R.id.ll_package_details_main),
                false
        );

        TextView multiSelectPackageTV = burstAlertLayout.findViewById(R.id.tv_multi_selected_package_message);

        // The message is the Bloatware type, then a blank line, then its description, both looked
        // up by the package name PackageDetails reports.
        String msg = Bloatware.INSTANCE.bloatWareType(packageDetails.getPackageName())
                + "\n\n" +
                Bloatware.INSTANCE.bloatWareDescription(packageDetails.getPackageName());
        multiSelectPackageTV.setText(msg);

        AlertDialog.Builder action = new AlertDialog.Builder(PackageDetailsActivity.this);
        action.setIcon(theme);
        action.setTitle(
                "Description"
        );
        action.setView(burstAlertLayout);
        action.setPositiveButton(
                getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss();
                }
        );

        action.show();
    }

    /**
     * The question always challenges the current classification. An unlisted package is asked
     * about as "is a bloatware ?" with verdict "Yes"; a listed one as "is not a bloatware ?" with
     * "No". For example, the final text ends "Camera(com.example.cam)\nis a bloatware ?".
     */
    public final void showReportDialog(String finalReportMsg) {

        String finalIsBloatware;

        if (!Bloatware.INSTANCE.isBloatware(packageName)) {
            finalReportMsg += "is a bloatware ?";
            finalIsBloatware = "Yes";
        } else {
            finalReportMsg += "is not a bloatware ?";
            finalIsBloatware = "No";
        }

        final AppCompatDialog appCompatDialog = new AppCompatDialog(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View inflatedLayout = inflater.inflate(R.layout.dialog_report_package, null);
        appCompatDialog.setContentView(inflatedLayout);
        // Back presses and outside taps do not close this dialog; only the close icon and the
        // report button dismiss it.
        appCompatDialog.setCancelable(false);

        final ImageView closeDialogIV = inflatedLayout.findViewById(R.id.iv_close_report_dialog);
        final ImageView infoImageView = inflatedLayout.findViewById(R.id.iv_info_report_dialog);
        final Button reportBtn = inflatedLayout.findViewById(R.id.btn_report_details_dialog);
        final TextView reportMsgTV = inflatedLayout.findViewById(R.id.tv_report_msg);
        final EditText reportET = inflatedLayout.findViewById(R.id.et_package_problem);

        closeDialogIV.setOnClickListener(v -> appCompatDialog.dismiss());

        switch (sessionManager.getInt("themeType")) {
            case 0:
                reportBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_border_blue));
                infoImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.theme_logo_blue));
                break;
            case 2:
                reportBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_border_green));
                infoImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.theme_logo_green));
                break;
            default:
                reportBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_border));
                infoImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.theme_logo));
                break;
        }

        reportBtn.setOnClickListener(v -> {
            appCompatDialog.dismiss();

            // An empty reason is sent as the literal "None", so the request always carries a
            // non-empty reason.
            String reason = reportET.getText().toString();

            if (reason.isEmpty()) {
                reason = "None";
            }

            reportBloatware(
                    packageName,
                    finalIsBloatware,
                    reason
            );
        });

        reportMsgTV.setText(finalReportMsg);

        // getWindow() can be null, hence the check. The window gets a transparent background, full
        // width, content height and centred placement.
        if (appCompatDialog.getWindow() != null) {
            appCompatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            appCompatDialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            appCompatDialog.getWindow().setGravity(Gravity.CENTER);
        }

        appCompatDialog.show();
    }
    /**
     * Explains the certificate check once before running it, and lets the user choose to skip this
     * explanation on later taps.
     */
    public final void showSignatureDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_signature_alert);

        TextView messageTV = (TextView) dialog.findViewById(R.id.tv_alert_message);
        messageTV.setText(getString(R.string.signature_dialog_message));

        Button confirmBtn = (Button) dialog.findViewById(R.id.btn_alert_confirm);
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox_skip);


        switch (sessionManager.getInt("themeType")) {
            case 0:
                confirmBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_border_blue));
                checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue)));
                break;
            case 2:
                confirmBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_border_green));
                checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen)));
                break;
            default:
                confirmBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_border));
                checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
                break;
        }

        confirmBtn.setOnClickListener((view) -> {
            dialog.dismiss();

            // Looks up the same skip checkbox again. Its state is stored under
            // "notshow_signature", so ticking it sends every later tap straight to
            // showCertificateMatch.
            CheckBox cbSkip = (CheckBox) dialog.findViewById(R.id.checkbox_skip);

            boolean isSkippable = cbSkip.isChecked();

            sessionManager.setBoolean("notshow_signature", isSkippable);

            showCertificateMatch();
        });

        dialog.show();
    }

    /**
     * Recolours buttons, icons, checkbox tints and the main background from "themeType" each time
     * onResume runs. Case 0 uses the blue resources, 2 the green ones, and any other value the
     * orange and default ones.
     */
    public final void applyThemeColors() {

        switch (sessionManager.getInt("themeType")) {
            case 0:
                ((Button) findViewCached(R.id.btn_report)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_blue));
                ((Button) findViewCached(R.id.btn_clear_data)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_blue));

                ((Button) findViewCached(R.id.btn_google_it)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_blue));

                ((LinearLayout) findViewCached(R.id.ll_package_details_main)).setBackgroundColor(ContextCompat.getColor(context,
                        R.color.colorMoreLightPrimaryBlue));

                ((ImageView) findViewCached(R.id.iv_package_info)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_package_info_blue));

                ((ImageView) findViewCached(R.id.iv_app_size_settings)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_settings_blue));

                ((ImageView) findViewCached(R.id.iv_share)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_share_blue));

                ((ImageView) findViewCached(R.id.iv_list_signature)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_certificate_blue));

                ((CheckBox) findViewCached(R.id.cb_widget)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue)));
                ((CheckBox) findViewCached(R.id.cb_favourite)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue)));
                ((CheckBox) findViewCached(R.id.cb_disable)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue)));

                break;

            case 2:
                ((Button) findViewCached(R.id.btn_report)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_green));
                ((Button) findViewCached(R.id.btn_clear_data)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_green));

                ((Button) findViewCached(R.id.btn_google_it)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_green));

                ((LinearLayout) findViewCached(R.id.ll_package_details_main)).setBackgroundColor(
                        ContextCompat.getColor(
                                context,
                                R.color.colorMoreLightPrimaryGreen
                        )
                );

                ((ImageView) findViewCached(R.id.iv_package_info)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_package_info_green));

                ((ImageView) findViewCached(R.id.iv_app_size_settings)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_settings_green));

                ((ImageView) findViewCached(R.id.iv_share)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_share_green));

                ((ImageView) findViewCached(R.id.iv_list_signature)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_certificate_green));

                ((CheckBox) findViewCached(R.id.cb_widget)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen)));
                ((CheckBox) findViewCached(R.id.cb_favourite)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen)));
                ((CheckBox) findViewCached(R.id.cb_disable)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen)));

                break;

            default:
                ((Button) findViewCached(R.id.btn_report)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_orange));
                ((Button) findViewCached(R.id.btn_clear_data)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_orange));

                ((Button) findViewCached(R.id.btn_google_it)).setBackground(ContextCompat.getDrawable(context,
                        R.drawable.bg_button_orange));

                ((LinearLayout) findViewCached(R.id.ll_package_details_main)).setBackgroundColor(
                        ContextCompat.getColor(
                                context,
                                R.color.colorMoreLightPrimary
                        )
                );

                ((ImageView) findViewCached(R.id.iv_package_info)).setImageDrawable(ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_package_info
                ));

                ((ImageView) findViewCached(R.id.iv_app_size_settings)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_settings));

                ((ImageView) findViewCached(R.id.iv_share)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_share));

                ((ImageView) findViewCached(R.id.iv_list_signature)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_certificate));

                ((CheckBox) findViewCached(R.id.cb_widget)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
                ((CheckBox) findViewCached(R.id.cb_favourite)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
                ((CheckBox) findViewCached(R.id.cb_disable)).setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));

                break;
        }
    }

    public final void addWidget() {
        // Asks the launcher to pin the app widget for this package when none is placed yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the package name, and the app icon when it is not empty, are
            // stored on PDCApp's companion before any pin request is made.
            PDCApp.Companion.setWidgetPackageName(packageName);
            if (packageModel.getAppIcon() != null && !TextUtils.isEmpty(packageModel.getAppIcon()))
                PDCApp.Companion.setSessionKey(packageModel.getAppIcon());
            int[] ids = AppWidgetManager.getInstance(this)
                    .getAppWidgetIds(new ComponentName(this, SimpleWidgetProvider.class));

            Log.e("PackageDetails", "addRemoveWidgetApp: IDs : " + ids.length);

            // A pin request is made only when no SimpleWidgetProvider widget exists yet. When one
            // or more are already placed, only a toast is shown.
            if (ids.length == 0) {

                // The class-based getSystemService overload exists from API 23, which the outer
                // version check guarantees.
                final AppWidgetManager mAppWidgetManager = getSystemService(AppWidgetManager.class);
                final ComponentName myProvider = new ComponentName(
                        context,
                        SimpleWidgetProvider.class
                );

                // Pinning also needs API 26 and a launcher that supports it; otherwise nothing
                // further happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                        Intent pinnedWidgetCallbackIntent = new Intent();

                        pinnedWidgetCallbackIntent.putExtra("package_name", packageName);

                        Bundle extras = new Bundle();
                        extras.putString("package_name", packageModel.getPackageName());
                        if (packageModel.getAppIcon() != null && !TextUtils.isEmpty(packageModel.getAppIcon()))
                            extras.putString("application_icon", packageModel.getAppIcon());
                        // The callback carries package_name. FLAG_IMMUTABLE stops a receiver from
                        // changing it, and FLAG_UPDATE_CURRENT replaces the extras of an existing
                        // broadcast PendingIntent with request code 0.
                        PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                                pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        mAppWidgetManager.requestPinAppWidget(myProvider, extras, successCallback);
                    }
                }

            } else {
                Toast.makeText(this, getString(R.string.app_name) + " widget added to Home Screen.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns null for empty input or when parsing throws, and callers treat null as "show the
     * fallback text". API 24 and above use the legacy mode flag; older releases use the
     * one-argument form.
     */
    public final Spanned parseHtml(String html) {
        if (html.length() == 0) {
            return null;
        }
        Spanned spanned = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            else
                spanned = Html.fromHtml(html);
        } catch (Exception e) {
            spanned = null;
        }
        return spanned;
    }

    // Looks a view up once and keeps it for later calls
    public View findViewCached(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(id);
        // Only non-null results are stored, so an id that is absent from the layout is looked up
        // again on every call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            }
        }
        return view;
    }

    public final void initPlaceholder() {}
}
