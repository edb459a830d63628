/*
 * Tests the import/export screen end to end against the test server. It covers export of disabled
 * apps to a local file and to a cloud collection, import from a file or from selected collections,
 * the offline case, e-mailing an export and deleting a collection. setUp makes the admin a device
 * owner, installs and stores two packages, resets the Device singleton and signs in, so every
 * later call() sends the token. Work runs off the main thread, so waitFor polls while draining the
 * looper. A package's hidden flag in the policy manager is what every test checks for "disabled".
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.school.optimize.R;
import com.school.optimize.ServerRule;
import com.school.optimize.engine.Device;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * The two installed packages; each test disables or imports one of them and checks the other
     * stays as it was.
     */
    private static final String GAME = "com.example.game", READER = "com.example.reader";
    private AppServer server;
    private Application app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        server = ServerRule.server();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens can read and write external storage in these tests.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(app, AdminReceiver.class);
        shadowOf(dpm).setDeviceOwner(admin);
        Device.uniqueInstance = null; // chosen once per process: this test's application and policy manager
        for (String pkg : new String[]{GAME, READER}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            // the main list keeps every app it shows in Realm (a hidden app is missing from getInstalledPackages)
            PackageModel model = new PackageModel();
            model.setPackageName(pkg);
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(model);
            realm.commitTransaction();
        }
        // Signs in through the server's login endpoint and stores data.token where both the app
        // and call() read it.
        SessionManager.getInstance(app).setString("token", call("POST", "app/login",
                "{\"email\":\"parent@example.com\",\"password\":\"secret123\"}").getAsJsonObject("data").get("token").getAsString());
    }

    /**
     * Sends JSON with the stored token as the Authorization header and parses the reply body as a
     * JSON object; it blocks, so it runs on the test thread.
     */
    private JsonObject call(String method, String path, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(server.getBaseUrl() + path)
                .header("Authorization", SessionManager.getInstance(app).getString("token"));
        // GET passes a null body, as OkHttp requires for that method; the other methods send the
        // JSON.
        b.method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json));
        return JsonParser.parseString(new OkHttpClient().newCall(b.build()).execute().body().string()).getAsJsonObject();
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, then returns without asserting; callers
     * assert afterwards, so a timeout surfaces as that assertion failing.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns the screen set to import from local storage; callers then change the sources or the
     * path.
     */
    private ImportExportFilesActivity startImport() {
        // MainActivity opens the import screen without a type; the user then picks import
        ImportExportFilesActivity a = Robolectric.buildActivity(ImportExportFilesActivity.class).setup().get();
        ((RadioButton) a.findViewById(R.id.rb_import)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_from_local_storage)).setChecked(true);
        return a;
    }

    @Test
    public void exportThenImportRoundTripsTheDisabledApps() throws Exception {
        // GAME is disabled first, so the export holds exactly that one app.
        Device.getInstance().disablePackage(GAME, app);
        File dir = Environment.getExternalStorageDirectory();
        ImportExportFilesActivity a = Robolectric.buildActivity(ImportExportFilesActivity.class,
                new Intent(app, ImportExportFilesActivity.class).putExtra("type", "export")).setup().get();
        ((CheckBox) a.findViewById(R.id.cb_cloud)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_export_collection_name)).setText("Term 1");
        ((CheckBox) a.findViewById(R.id.cb_from_local_storage)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_file_path)).setText(dir.getPath());
        // Exports both to a file in the chosen directory and to a cloud collection named "Term 1".
        a.findViewById(R.id.btn_import_export).performClick();
        String exported = a.getString(R.string.export_cloud_success);
        // The file and the cloud toast finish separately, so the wait requires both.
        waitFor(() -> dir.list((d, n) -> n.startsWith("pd_disable_apps_")).length > 0 && exported.equals(ShadowToast.getTextOfLatestToast()));
        File[] files = dir.listFiles((d, n) -> n.startsWith("pd_disable_apps_"));
        assertEquals(1, files.length);
        // The server's list must hold the collection with GAME as its only disabled app.
        assertTrue(call("GET", "app/user/export/list", null).toString().contains("\"exportName\":\"Term 1\",\"disabledApplications\":[\"" + GAME + "\"]"));

        // GAME is re-enabled so that the import has something to change.
        Device.getInstance().enablePackage(GAME, app);
        assertFalse(dpm.isApplicationHidden(admin, GAME));
        a = startImport();
        // the file is picked with the file lister, which opens at the storage root
        a.findViewById(R.id.iv_select_files).performClick();
        ShadowLooper.idleMainLooper();
        // the export's own result dialog may show later than the lister: take the lister itself
        androidx.appcompat.app.AlertDialog lister = null;
        // getShownDialogs keeps every dialog shown; the last appcompat AlertDialog among them is
        // taken as the lister.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog) lister = (androidx.appcompat.app.AlertDialog) d;
        }
        // The first child of the lister's custom view is the RecyclerView of file rows.
        RecyclerView rows = (RecyclerView) ((ViewGroup) lister.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Rows become children only after layout, so the list is measured and laid out by hand.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Selects the row whose name matches the exported file.
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(files[0].getName())) row.performClick();
        }
        lister.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK writes the chosen file's absolute path into the path field.
        assertEquals(files[0].getAbsolutePath(), ((EditText) a.findViewById(R.id.et_file_path)).getText().toString());
        a.findViewById(R.id.btn_import_export).performClick();
        // GAME must be hidden again, while READER, which is not in the file, stays visible.
        waitFor(() -> dpm.isApplicationHidden(admin, GAME));
        assertTrue(dpm.isApplicationHidden(admin, GAME));
        assertFalse(dpm.isApplicationHidden(admin, READER));
    }

    @Test
    public void cloudExportWithoutANetworkSaysSoAndTakesTheLoaderDown() throws Exception {
        Device.getInstance().disablePackage(GAME, app);
        // With no active network, the cloud export must stop and say so.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ImportExportFilesActivity a = Robolectric.buildActivity(ImportExportFilesActivity.class,
                new Intent(app, ImportExportFilesActivity.class).putExtra("type", "export")).setup().get();
        ((CheckBox) a.findViewById(R.id.cb_cloud)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_export_collection_name)).setText("Term 1");
        ((CheckBox) a.findViewById(R.id.cb_from_local_storage)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_file_path)).setText(Environment.getExternalStorageDirectory().getPath());
        a.findViewById(R.id.btn_import_export).performClick();
        // The dialog shown on the press is the loader; it must be dismissed once the offline toast
        // appears.
        android.app.Dialog loader = ShadowDialog.getLatestDialog();
        String offline = a.getString(R.string.toast_no_internet);
        waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertFalse(loader.isShowing());
    }

    @Test
    public void emailFromTheExportResultAttachesTheFileThroughTheAppsProvider() {
        // The file is never written; only the attached URI is checked.
        File list = new File(Environment.getExternalStorageDirectory(), "apps.xml");
        ExportFilesDialogActivity a = Robolectric.buildActivity(ExportFilesDialogActivity.class,
                new Intent(app, ExportFilesDialogActivity.class).putExtra("filename", list.getPath())).setup().get();
        a.findViewById(R.id.tv_email_file).performClick();
        // The started intent carries the send intent in EXTRA_INTENT; its stream must be a content
        // URI, not a file path.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void importOfAFileThatIsNoSettingsFileImportsNothing() throws Exception {
        // XML that is not in the settings-file shape; naming GAME inside it shows the name alone
        // does not disable the app.
        File notes = new File(app.getExternalFilesDir(null), "notes.xml");
        try (FileWriter w = new FileWriter(notes)) {
            w.write("<notes><note>" + GAME + "</note></notes>");
        }
        ImportExportFilesActivity a = startImport();
        ((EditText) a.findViewById(R.id.et_file_path)).setText(notes.getPath());
        // Reset so the wait below sees only this import's toast.
        ShadowToast.reset();
        a.findViewById(R.id.btn_import_export).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.no_imported_apps), ShadowToast.getTextOfLatestToast());
        assertFalse(dpm.isApplicationHidden(admin, GAME));
    }

    @Test
    public void deletingACollectionRemovesItFromTheServer() throws Exception {
        // A collection is created directly on the server before the screen loads its list.
        call("POST", "app/user/export/create", "{\"exportName\":\"Old list\",\"disabledApplications\":[\"" + READER + "\"]}");
        ImportExportFilesActivity a = startImport();
        ((CheckBox) a.findViewById(R.id.cb_cloud)).setChecked(true);
        RecyclerView list = a.findViewById(R.id.rv_exported_collections);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_exported_collections).getVisibility());
        // Lays the list out by hand so the first row exists as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.tv_export_collection_name)).getText().toString();
        assertTrue(call("GET", "app/user/export/list", null).toString().contains("\"exportName\":\"" + name + "\""));
        list.getChildAt(0).findViewById(R.id.iv_delete_collection).performClick();
        // Delete asks for confirmation first; OK removes the collection.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Counted after the confirmation, so the wait watches for the count to drop by one.
        int before = list.getAdapter().getItemCount();
        waitFor(() -> list.getAdapter().getItemCount() < before);
        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertFalse(call("GET", "app/user/export/list", null).toString().contains("\"exportName\":\"" + name + "\""));
    }

    /**
     * Lays the list out again before each search, since a rebuild replaces the row views; fails
     * the test when no row has the name.
     */
    private static View collection(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_export_collection_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no collection " + name);
    }

    @Test
    public void importFromTheServerDisablesTheAppsOfTheSelectedCollections() throws Exception {
        call("POST", "app/user/export/create", "{\"exportName\":\"Reading\",\"disabledApplications\":[\"" + READER + "\"]}");
        ImportExportFilesActivity a = startImport();
        ((CheckBox) a.findViewById(R.id.cb_from_local_storage)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cb_cloud)).setChecked(true);
        RecyclerView list = a.findViewById(R.id.rv_exported_collections);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // with nothing selected nothing is disabled, and the loader goes away
        a.findViewById(R.id.btn_import_export).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((CheckBox) collection(list, "Reading").findViewById(R.id.cb_export_collection)).setChecked(true);
        collection(list, "Reading").performClick(); // expanding it rebuilds the list: the tick stays
        assertTrue(((CheckBox) collection(list, "Reading").findViewById(R.id.cb_export_collection)).isChecked());
        a.findViewById(R.id.btn_import_export).performClick();
        // One ticked collection holding one app gives the toast "1 app imported.".
        waitFor(() -> "1 app imported.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dpm.isApplicationHidden(admin, READER));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
