/*
 * Tests the app detail screen, the device-info screen and the home-screen widget under
 * Robolectric. details() stores the package in Realm and opens PackageDetailsActivity with its
 * name and package extras. When stats are given, it registers them before setup so the screen
 * finds them while it starts. Each test prepares shadowed system state (packages, device owner,
 * battery, build model, widgets), then checks the texts a screen shows or the intent it starts.
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.school.optimize.R;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.widget.SimpleWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DetailsScreensTest {

    /** Opens the details screen of a package as the apps list does: the list keeps each app it shows in Realm. */
    private static PackageDetailsActivity details(String packageName, String name, StorageStats stats) {
        // The screen looks the package up in Realm, so the model is committed in its own
        // transaction before the activity is built.
        PackageModel model = new PackageModel();
        model.setPackageName(packageName);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Insert-or-update on the model's primary key, so a second call for the same package
        // replaces the row and does not fail.
        realm.copyToRealmOrUpdate(model);
        realm.commitTransaction();
        ActivityController<PackageDetailsActivity> screen = Robolectric.buildActivity(PackageDetailsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PackageDetailsActivity.class).putExtra("name", name).putExtra("package_name", packageName));
        // Registered after the controller exists but before setup(), so the stats are there while
        // the screen runs create and resume; null skips this step.
        if (stats != null) shadowOf(screen.get().getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats); // what the system counts
        return screen.setup().get();
    }

    @Test
    public void detailsOfAnAppShowItsPermissionsAlsoWhenTheDeviceOwnerDisabledIt() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.reader";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/com.example.reader/base.apk";
        info.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.INTERNET"};
        // Matches the volume the stats are registered under, so a lookup by the app's storage UUID
        // finds them.
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app.getPackageManager()).installPackage(info);
        // StorageStats has no public constructor, so it and its field are set by reflection; 3 ×
        // 1024 × 1024 data bytes must read as "3 MB".
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "dataBytes", 3L * 1024 * 1024);
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        // As device owner, the admin hides the package; the detail screen must still open and list
        // both requested permissions.
        shadowOf(dpm).setDeviceOwner(admin);
        dpm.setApplicationHidden(admin, info.packageName, true);

        PackageDetailsActivity a = details(info.packageName, "Example Reader", stats);
        assertFalse(a.isFinishing());
        assertEquals("Example Reader", ((TextView) a.findViewById(R.id.tv_app_name)).getText().toString());
        String permissions = ((TextView) a.findViewById(R.id.tv_permissions)).getText().toString();
        // The full text is the assertion message, so a failure shows what was listed.
        assertTrue(permissions, permissions.contains("android.permission.CAMERA") && permissions.contains("android.permission.INTERNET"));
        assertEquals("3 MB", ((TextView) a.findViewById(R.id.tv_data_size)).getText().toString());
        // tapping the list opens the legend of its colours
        a.findViewById(R.id.tv_permissions).performClick();
        Intent legend = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionDetailsDialogActivity.class.getName(), legend.getComponent().getClassName());
        // Only checks that the legend screen sets up from that intent without throwing.
        Robolectric.buildActivity(PermissionDetailsDialogActivity.class, legend).setup();
    }

    @Test
    public void deviceInfoShowsTheModelAndTheBatteryCapacity() throws Exception {
        ShadowBuild.setModel("SM-T510");
        BatteryManager battery = RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class);
        // The expected "4000 mAh" is this counter scaled from 50 % to full charge: 2,000,000 × 100
        // / 50 = 4,000,000 µAh.
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2_000_000); // µAh, at half charge
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        TextView model = a.findViewById(R.id.tv_model);
        // the name lookup runs on a worker thread and answers on the main looper
        for (int i = 0; i < 250 && !model.getText().toString().equals("SM-T510"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("SM-T510", model.getText().toString());
        assertEquals("4000 mAh", ((TextView) a.findViewById(R.id.tv_battery_capacity)).getText().toString());
    }

    @Test
    public void widgetPinnedFromAnAppsDetailsIsConfiguredAndOpensThatApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the package a launcher activity, so the widget has something to open.
        ComponentName main = new ComponentName("com.example.pinned", "com.example.pinned.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ((CheckBox) details(main.getPackageName(), "Pinned", null).findViewById(R.id.cb_widget)).setChecked(true);

        // the home screen places the widget, then starts its configure screen
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Plays the home screen's part in placing the widget; the configure screen receives the
        // returned id.
        int id = shadowOf(widgets).createWidget(SimpleWidgetProvider.class, R.layout.new_example_widget);
        Activity a = Robolectric.buildActivity(ExampleAppWidgetConfigure.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // The configure screen completes on start: it returns RESULT_OK with the same widget id
        // and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());
        // A tap on the widget's image must launch the package's launcher activity.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.imgClicker).performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
