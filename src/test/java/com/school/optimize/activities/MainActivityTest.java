/*
 * Robolectric tests of the app list screen as a signed-in device owner reaches it. Before each
 * test, signIn() logs in over HTTP, copies the token from the reply into the session together with
 * the seeded serial and profile, sets device owner and installs two user apps and one system app.
 * start() builds the screen and waits until all three apps are listed. row() finds a visible row
 * by label so tests can tap its icons and then check the list or DevicePolicyManager's hidden
 * state. The static fields let the static helpers and the tests share one application, policy
 * manager and admin component.
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;
import com.school.optimize.ServerRule;
import com.school.optimize.bloat.Bloatware;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The main screen as a signed-in device owner (not Samsung) reaches it, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Static so that the static helpers can use it; signIn() sets it again before every test.
     */
    static Application app;
    static DevicePolicyManager dpm;
    static ComponentName admin;

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    /** Signs in on the stand-in as the seeded device, makes the app device owner, installs three apps. */
    static void signIn() throws Exception {
        String url = ServerRule.server().getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        Device.uniqueInstance = null;
        SessionManager session = SessionManager.getInstance(app);
        // Removes the previous test's token, sorting choice and favourites before new values are
        // written.
        session.clearData();
        HttpURLConnection c = (HttpURLConnection) new URL(url + "app/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            // The body also carries the seeded serial number, unlike the login that
            // LoginActivityTest sends.
            o.write("{\"email\":\"parent@example.com\",\"password\":\"secret123\",\"serialNumber\":\"SEED-SERIAL-0001\"}".getBytes());
        }
        // The \A delimiter makes the Scanner return the whole stream as one token, so the entire
        // body is read.
        String body = new Scanner(c.getInputStream()).useDelimiter("\\A").next();
        // The greedy pattern keeps only the token value, so a reply such as
        // {"data":{"token":"abc"}} stores abc; if no token field matches, the whole body is stored
        // unchanged.
        session.setString("token", body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1"));
        session.setBoolean("is_logged_in", true);
        session.setString("device_serial_number", "SEED-SERIAL-0001");
        session.setString("profileId", "64b000000000000000000001");
        dpm = app.getSystemService(DevicePolicyManager.class);
        admin = new ComponentName(app, AdminReceiver.class);
        shadowOf(dpm).setDeviceOwner(admin);
        // Waits until the bloatware list knows flipboard.app, so that app counts as bloatware in
        // the tests below. Unlike the LoginActivityTest helper, this waitFor does not assert at
        // the end.
        waitFor(() -> Bloatware.INSTANCE.isBloatware("flipboard.app"));
        install("com.example.a", "Zebra", false);
        install("com.example.b", "Apple", false);
        install("flipboard.app", "Flipboard", true);
    }

    /**
     * A system app gets FLAG_SYSTEM and a /system/app path, while a user app gets flags 0 and a
     * /data/app path; nonLocalizedLabel is the name the list shows.
     */
    static void install(String pkg, String label, boolean system) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.sourceDir = (system ? "/system/app/" : "/data/app/") + pkg + ".apk";
        p.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /**
     * idle() runs only the tasks already due and does not move the clock, so the real 20 ms sleeps
     * are what give background loads time to finish.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the screen and waits until the first load has listed the installed apps. */
    static MainActivity start() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three is the number of packages signIn() installs; the bloatware test installs a fourth
        // and waits for four itself.
        waitFor(() -> a.getAppsList().size() == 3);
        return a;
    }

    static List<String> labels(List<PackageModel> list) {
        List<String> out = new ArrayList<>();
        for (PackageModel m : list) out.add(m.getPackageLabel());
        return out;
    }

    /**
     * Searches only the rows the RecyclerView has attached, so the row must be on screen; a
     * missing row throws AssertionError.
     */
    static View row(MainActivity a, String label) {
        RecyclerView rv = a.findViewById(R.id.rv_apps_list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (label.contentEquals(((TextView) v.findViewById(R.id.tv_app_name)).getText())) return v;
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void listsTheInstalledAppsSortedByName() throws Exception {
        // as the app-list settings store "sort by app name"
        SessionManager.getInstance(app).setString("app_sorting_item", app.getString(R.string.app_name_str));
        MainActivity a = start();
        // The list is sorted by label, not by package name.
        assertEquals(Arrays.asList("Apple", "Flipboard", "Zebra"), labels(a.getAppsList()));
        // Confirms that the sorted first row is really shown, not only held in the data list.
        row(a, "Apple");
    }

    @Test
    public void userAppsInTheFilterDialogLeavesOutThePreloadedApps() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.iv_filter_apps).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.rv_filter_apps);
        // Lets the dialog's RecyclerView bind its option rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i).findViewById(R.id.tv_filter_option);
            if (option.getText().toString().equals(app.getString(R.string.user_apps_grid_title))) option.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the choice is taken after its highlight
        List<String> listed = labels(a.getAppsList());
        // The order is not under test, so the labels are sorted first; Flipboard, the only
        // FLAG_SYSTEM package, must be missing.
        listed.sort(null);
        assertEquals(Arrays.asList("Apple", "Zebra"), listed);
    }

    @Test
    public void disablingAnAppInTheListMovesItToTheDisabledTabAndEnablingTakesItOut() throws Exception {
        MainActivity a = start();
        // Apple is com.example.b; tapping its icon hides the package through DevicePolicyManager.
        row(a, "Apple").findViewById(R.id.iv_enable_disable_app).performClick();
        assertTrue(dpm.isApplicationHidden(admin, "com.example.b"));
        a.findViewById(R.id.ll_disabled_apps).performClick();
        // The disabled tab reloads asynchronously, so the test waits until it holds the one hidden
        // app.
        waitFor(() -> a.getAppsList().size() == 1);
        assertEquals(Arrays.asList("Apple"), labels(a.getAppsList()));

        row(a, "Apple").findViewById(R.id.iv_enable_disable_app).performClick();
        assertTrue(a.getAppsList().isEmpty()); // the list loses the row with the view
        // The empty state appears only after the list has been reloaded.
        waitFor(() -> a.findViewById(R.id.ll_no_apps).getVisibility() == View.VISIBLE);
        assertFalse(dpm.isApplicationHidden(admin, "com.example.b"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_apps).getVisibility());
    }

    @Test
    public void anAppTakenOutOfFavouritesLeavesTheFavouritesTabsList() throws Exception {
        MainActivity a = start();
        // The first tap marks Apple as a favourite, so the favourites tab then holds one app; the
        // second tap removes it.
        row(a, "Apple").findViewById(R.id.iv_favourite).performClick();
        a.findViewById(R.id.ll_favourite_apps).performClick();
        waitFor(() -> a.getAppsList().size() == 1);
        row(a, "Apple").findViewById(R.id.iv_favourite).performClick();
        assertTrue(a.getAppsList().isEmpty());
    }

    @Test
    public void withoutDeviceOwnerTheListShowsTheOwnerStepsInsteadOfDisabling() throws Exception {
        // Clears device owner after signIn(), so the screen cannot hide packages.
        shadowOf(dpm).setDeviceOwner(null);
        MainActivity a = start();
        ShadowDialog.getLatestDialog().dismiss(); // the owner steps shown on resume
        row(a, "Apple").findViewById(R.id.iv_enable_disable_app).performClick();
        // The tap opens the owner steps again instead of hiding the app.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.ll_disabled_apps).performClick();
        waitFor(() -> a.findViewById(R.id.ll_no_apps).getVisibility() == View.VISIBLE);
        // Nothing was hidden, so the disabled tab is empty.
        assertTrue(a.getAppsList().isEmpty());
    }

    @Test
    public void disableAllBloatwareDisablesOnlyTheRecommendedLevel() throws Exception {
        install("tv.peel.app", "Peel", true); // a "Safe" level bloatware
        // Built directly instead of through start(), because start() waits for three apps and four
        // are installed here.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.getAppsList().size() == 4);
        a.findViewById(R.id.iv_extra_options).performClick();
        // The action is in the extra-options dialog and must be confirmed in an alert before
        // anything is hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disable_all_bloatware).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dpm.isApplicationHidden(admin, "flipboard.app"));
        assertTrue(dpm.isApplicationHidden(admin, "flipboard.app"));
        // Peel is bloatware but not of the recommended level, so it stays visible; the user app is
        // untouched too.
        assertFalse(dpm.isApplicationHidden(admin, "tv.peel.app"));
        assertFalse(dpm.isApplicationHidden(admin, "com.example.b"));
    }

    @Test
    public void aBloatwareFilterWithNoMatchShowsTheEmptyState() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.iv_bloatware_apps).performClick();
        // None of the installed apps matches the unsafe filter, so the list is empty and shows the
        // bloatware empty-state text.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_unsafe_bloatware).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done_bloatware).performClick();
        assertTrue(a.getAppsList().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_apps).getVisibility());
        assertEquals("No bloatware apps found.", ((TextView) a.findViewById(R.id.tv_no_apps)).getText().toString());
    }

    @Test
    public void withoutASavedTokenTheScreenSendsTheUserToLogin() {
        // An empty token sends the user back to login, and this screen finishes.
        SessionManager.getInstance(app).setString("token", "");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
