package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.school.optimize.R;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.widget.SimpleWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DetailsScreensTest {

    @Test
    public void detailsOfAnInstalledAppShowItsPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.reader";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = "/data/app/com.example.reader/base.apk";
        info.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(info);
        // the apps list keeps each app it shows in Realm; the details screen reads that row
        PackageModel model = new PackageModel();
        model.setPackageName(info.packageName);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(model);
        realm.commitTransaction();

        PackageDetailsActivity a = Robolectric.buildActivity(PackageDetailsActivity.class, new Intent(app, PackageDetailsActivity.class)
                .putExtra("name", "Example Reader").putExtra("package_name", info.packageName)).setup().get();
        assertFalse(a.isFinishing());
        assertEquals("Example Reader", ((TextView) a.findViewById(R.id.tv_app_name)).getText().toString());
        String permissions = ((TextView) a.findViewById(R.id.tv_permissions)).getText().toString();
        assertTrue(permissions, permissions.contains("android.permission.CAMERA") && permissions.contains("android.permission.INTERNET"));
        // tapping the list opens the legend of its colours
        a.findViewById(R.id.tv_permissions).performClick();
        Intent legend = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionDetailsDialogActivity.class.getName(), legend.getComponent().getClassName());
        Robolectric.buildActivity(PermissionDetailsDialogActivity.class, legend).setup();
    }

    @Test
    public void deviceInfoShowsTheModel() throws Exception {
        ShadowBuild.setModel("SM-T510");
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        TextView model = a.findViewById(R.id.tv_model);
        // the name lookup runs on a worker thread and answers on the main looper
        for (int i = 0; i < 250 && !model.getText().toString().equals("SM-T510"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("SM-T510", model.getText().toString());
    }

    @Test
    public void widgetConfigureReturnsItsId() {
        // the home screen places the widget, then starts its configure screen
        int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(SimpleWidgetProvider.class, R.layout.new_example_widget);
        Activity a = Robolectric.buildActivity(ExampleAppWidgetConfigure.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());
    }
}
