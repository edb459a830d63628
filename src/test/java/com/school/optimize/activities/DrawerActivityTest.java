/*
 * Tests the drawer screen and the app-list upload worker. The first test makes the admin a device
 * owner and installs a package flagged as a system app. It then waits for the background scan to
 * fill PackageListFragment and taps that package's row twice, checking that the package is hidden
 * and then shown again. The second test stores a package in Realm, runs UploadDataWorker through
 * WorkManager and waits until the server lists that package under the stored serial.
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.school.optimize.R;
import com.school.optimize.ServerRule;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.workers.UploadDataWorker;

import io.realm.Realm;
import standin.AppServer;
import unnamed.PackageListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * Polls up to 250 times with a 20 ms sleep, draining the main looper so that posted results
     * land, and fails if the condition still does not hold after about five seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void drawerListsTheScannedAppsAndTogglesOneOnADeviceOwnerThatIsNoSamsung() throws Exception {
        ServerRule.notSamsung();
        DevicePolicyManager dpm = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), AdminReceiver.class);
        shadowOf(dpm).setDeviceOwner(admin);
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setBoolean("is_logged_in", true);
        PackageInfo preloaded = new PackageInfo();
        preloaded.packageName = "com.example.preloaded";
        preloaded.applicationInfo = new ApplicationInfo();
        preloaded.applicationInfo.packageName = preloaded.packageName;
        // FLAG_SYSTEM marks the package as preloaded; the scan must still list it.
        preloaded.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(preloaded);

        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        RecyclerView drawer = activity.findViewById(R.id.rv_drawer_list);
        // The drawer must show one row per entry in nav_drawer_labels.
        assertEquals(activity.getResources().getStringArray(R.array.nav_drawer_labels).length,
                drawer.getAdapter().getItemCount());

        // the scan runs in the background and the fragment reloads on its completion broadcast
        RecyclerView apps = activity.findViewById(R.id.rv_apps_list);
        PackageListFragment fragment = (PackageListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_body);
        // Both checks are needed: the package must be in the results, and the adapter must have
        // caught up to the same size, so the rows show the reload.
        await(() -> fragment.results.stream().anyMatch(m -> "com.example.preloaded".equals(m.getPackageName()))
                && apps.getAdapter().getItemCount() == fragment.results.size());
        View toggle = null;
        // Only laid-out rows are children, so the package's row must be visible; otherwise toggle
        // stays null and the click throws.
        for (int i = 0; i < apps.getChildCount(); i++) {
            TextView name = apps.getChildAt(i).findViewById(R.id.tv_app_name);
            if ("com.example.preloaded".contentEquals(name.getText())) toggle = apps.getChildAt(i).findViewById(R.id.iv_enable_disable_app);
        }
        // Each tap flips the package's hidden state in the policy manager: hidden first, then
        // shown again.
        toggle.performClick();
        assertTrue(dpm.isApplicationHidden(admin, "com.example.preloaded"));
        toggle.performClick();
        assertFalse(dpm.isApplicationHidden(admin, "com.example.preloaded"));
    }

    @Test
    public void uploadWorkerSendsTheAppListToTheServer() throws Exception {
        AppServer server = ServerRule.samsung();
        server.reset(); // the seeded device as it starts, whatever an earlier class did to it
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // The serial the server files the upload under; the wait below queries by it.
        session.setString("device_serial_number", "SEED-SERIAL-0001");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        PackageModel model = new PackageModel();
        model.setPackageName("com.example.uploaded");
        model.setAppType(3);
        model.setInstallDate(new java.util.Date());
        realm.insertOrUpdate(model);
        realm.commitTransaction();

        // The worker's effect is seen only on the server, hence the polling until the package
        // appears there.
        WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .enqueue(new OneTimeWorkRequest.Builder(UploadDataWorker.class).build());
        await(() -> server.getAppPackages("SEED-SERIAL-0001").contains("com.example.uploaded"));
    }
}
