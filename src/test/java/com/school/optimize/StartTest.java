/*
 * Drives the app's start-up screens under Robolectric and checks where each one routes: the
 * startup screen, the device-admin request, the licence manager, the licence screen, the error
 * dialog and the subscription dialog. Each test builds screens through start(), reads what a
 * screen asked to open through started(), and advances the main looper so that delayed work runs.
 * setUp resets the shared SessionManager and the cached Device, so no earlier test leaves state
 * behind. followRoute() walks from the launcher intent one screen at a time. It presses each new
 * dialog's first button and grants device admin when asked, so two tests can check where an
 * unattended start ends.
 */
package com.school.optimize;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.school.optimize.activities.LoginActivity;
import com.school.optimize.activities.MainActivity;
import com.school.optimize.engine.Device;
import com.school.optimize.knox.license.LicenseManagerActivity;
import com.school.optimize.knox.license.QRCodeScannerActivity;
import com.school.optimize.knox.license.SubscriptionDialogActivity;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.knox.startup.GetAdminActivity;
import com.school.optimize.knox.startup.LicenseActivity;
import com.school.optimize.knox.startup.StartupActivity;
import com.school.optimize.knox.utils.ErrorDialogActivity;
import com.school.optimize.utils.SessionManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

/** The program's start: launcher routes, device admin, the Knox licence screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application for this test; the admin component and every shadowed system
     * service come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The admin component that the tests grant and check, and that the admin request must carry;
     * it is compared by value in assertEquals.
     */
    private final ComponentName admin = new ComponentName(app, AdminReceiver.class);
    /**
     * Set again in setUp; the tests read its base URL and the device logs that the app posted to
     * it.
     */
    private AppServer server;
    private SessionManager session;

    @Before
    public void setUp() {
        // Every test starts with ServerRule.samsung(); the test for a device without Knox switches
        // by calling ServerRule.notSamsung() after this.
        server = ServerRule.samsung();
        session = SessionManager.getInstance(app);
        session.clearData(); // the singleton outlives a test
        // Drops the cached Device, so the next lookup creates it afresh instead of reusing one
        // from an earlier test.
        Device.uniqueInstance = null;
    }

    /**
     * Makes the shadow policy manager report the admin as active, as the system does after the
     * user accepts; tests that must start past the admin step call it first.
     */
    private void grantAdmin() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
    }

    /**
     * Class name of the activity the screen asked to start, or null; getNextStartedActivity takes
     * the intent off the queue, so a second call sees the next one.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * setup() runs create, start and resume before returning the activity, so whatever a screen
     * starts in those steps is already queued.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void withoutAdminAsksForItAndStartsAgainWhenGranted() {
        // With no active admin, the startup screen goes straight to GetAdminActivity.
        assertEquals(GetAdminActivity.class.getName(), started(start(StartupActivity.class, null)));
        Activity getAdmin = start(GetAdminActivity.class, null);
        // The request must be the system's add-admin action and carry this test's admin component;
        // an OK result sends the user back to StartupActivity.
        Intent ask = shadowOf(getAdmin).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(getAdmin).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(StartupActivity.class.getName(), started(getAdmin));

        // A cancelled request finishes the screen and starts nothing, so the start stops here.
        Activity refused = start(GetAdminActivity.class, null);
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertNull(started(refused));
    }

    @Test
    public void refusedLicenceIsRetriedThenGivenUpWithDialogAndLogThenStartGoesOn() throws Exception {
        grantAdmin();
        session.setBoolean("is_logged_in", true); // the error log goes up only for a signed-in device
        session.setString("token", "token");
        // With admin granted and a signed-in session, the startup routes to the licence manager.
        assertEquals(LicenseManagerActivity.class.getName(), started(start(StartupActivity.class, null)));
        start(LicenseManagerActivity.class, null);
        // Lets delayed retries fire: up to 12 steps of 5 simulated seconds, one minute in all,
        // stopping as soon as the ignore flag is set.
        for (int i = 0; i < 12 && !session.getBoolean("ignore_knox_samsung_license"); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue(session.getBoolean("ignore_knox_samsung_license"));
        assertEquals(4, session.getInt("retry")); // three retries, then the give-up counts one more
        // Giving up shows a dialog whose title view holds the failure text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("License activation failed", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The log uploads run off the main thread, so the loop sleeps 20 ms and drains the looper
        // up to 250 times, about five seconds, until four entries with code 201 have arrived.
        long refusals = 0;
        for (int i = 0; i < 250 && refusals < 4; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            refusals = server.getDeviceLogs().stream().filter(o -> o.get("deviceActivity").getAsString()
                    .equals("CSDK Enterprise License error code 201")).count();
        }
        assertEquals(4, refusals); // the activation and each of its three retries was refused
        // With the licence ignored and a token stored, the startup goes to MainActivity.
        assertEquals(MainActivity.class.getName(), started(start(StartupActivity.class, null)));
        session.setString("token", ""); // signed in once, but the token is gone: sign in again
        assertEquals(LoginActivity.class.getName(), started(start(StartupActivity.class, null)));
    }

    @Test
    public void licenseActivityWaitsForTheBroadcastThenRetriesTheStart() {
        Activity screen = start(LicenseActivity.class, null);
        KnoxEnterpriseLicenseManager.getInstance(app).activateLicense("key"); // refused
        // Delivers the refusal to the open screen; it must show no dialog and start nothing.
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(screen));
        Button retry = screen.findViewById(R.id.button);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        // The retry button appears only after 20 simulated seconds; pressing it goes back to
        // StartupActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(StartupActivity.class.getName(), started(screen));
    }

    @Test
    public void errorDialogOffersRetryAndUninstall() {
        // Retry schedules StartupActivity, then ends the process (System.exit): it is not pressed here.
        grantAdmin();
        // Title and message come from the intent extras; the dialog's title must begin with the
        // given title and then a version line.
        Activity screen = start(ErrorDialogActivity.class,
                new Intent(app, ErrorDialogActivity.class).putExtra("title", "T").putExtra("message", "M"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("T\nVersion = 1.0"));
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Uninstall first removes the admin, since Android will not delete an app whose device
        // admin is active, and then starts the delete intent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.getSystemService(DevicePolicyManager.class).isAdminActive(admin));
        assertEquals(Intent.ACTION_DELETE, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void subscriptionDialogTakesATypedOrAScannedCode() {
        // Typed path: child 0 of the dialog's custom view is the code field; OK stores the code
        // and returns RESULT_OK with register_device set to true.
        Activity typed = start(SubscriptionDialogActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("CODE-1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("CODE-1", session.getString("subscription_code"));
        assertEquals(Activity.RESULT_OK, shadowOf(typed).getResultCode());
        assertTrue(shadowOf(typed).getResultIntent().getBooleanExtra("register_device", false));

        // The permissions are granted before this screen starts; pressing child 1 of the same view
        // must then open the QR scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Activity scan = start(SubscriptionDialogActivity.class, null);
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
        Intent toScanner = shadowOf(scan).getNextStartedActivity();
        assertEquals(QRCodeScannerActivity.class.getName(), toScanner.getComponent().getClassName());
        // The scanner's qr_code_data extra becomes the stored subscription code, and the dialog
        // screen finishes.
        shadowOf(scan).receiveResult(toScanner, Activity.RESULT_OK, new Intent().putExtra("qr_code_data", "CODE-2"));
        assertEquals("CODE-2", session.getString("subscription_code"));
        assertTrue(scan.isFinishing());
    }

    /**
     * The start command: creates the app from the manifest, launches its launcher activity with the
     * server stand-in running, and follows the route the code takes, doing the host's part (the
     * system grants device admin when asked; a dialog's button is pressed as a user would) and
     * printing each screen reached.
     */
    @Test
    public void startsAsAUserStartsIt() throws Exception {
        // Prints the application class and the server's base URL before following the route.
        System.out.println("App " + app.getClass().getName() + ", server stand-in at " + server.getBaseUrl());
        assertTrue(followRoute() instanceof LoginActivity); // the licence refused and given up, the user signs in
    }

    @Test
    public void onADeviceThatIsNoSamsungTheStartSaysKnoxIsMissingAndGoesOnToSignIn() throws Exception {
        // Called after setUp's ServerRule.samsung(); the route must still end at sign-in, and one
        // of the shown dialogs must carry the kinox_not_supported text.
        ServerRule.notSamsung();
        grantAdmin();
        assertTrue(followRoute() instanceof LoginActivity);
        // getShownDialogs keeps every dialog shown during the test, so dialogs dismissed along the
        // way are searched too.
        assertTrue(ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.textViewicon))
                .anyMatch(t -> t != null && t.getText().toString().equals(app.getString(R.string.kinox_not_supported))));
    }

    /** Follows the route from the launcher, pressing each new dialog's first button; the last screen reached. */
    private Activity followRoute() throws Exception {
        // The route begins at the manifest's launcher intent, as a home screen would start the
        // app.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Dialogs already pressed; getLatestDialog keeps returning the same dialog on later
        // rounds, and it must not be pressed twice.
        List<Dialog> seen = new ArrayList<>();
        Activity screen = null;
        // At most 8 screens, so a route that loops still ends; the walk also ends when a screen
        // starts nothing.
        for (int hop = 0; hop < 8 && intent != null; hop++) {
            // Each screen is built with the intent that named it, so that intent's extras reach
            // it.
            screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            print("Screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"", screen.getWindow().getDecorView());
            // Cleared so that the inner loop looks only for what this screen starts.
            intent = null;
            // Up to 8 rounds per screen; each round checks for a started screen, then for a new
            // dialog, then for the admin request, and otherwise lets 5 looper seconds pass.
            for (int wait = 0; wait < 8 && intent == null; wait++) {
                intent = shadowOf(screen).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a showing dialog not seen before is pressed, and only when the screen has
                // not already moved on.
                if (intent == null && dialog != null && dialog.isShowing() && !seen.contains(dialog)) {
                    seen.add(dialog);
                    print("  Dialog", dialog.getWindow().getDecorView());
                    View button = firstButton(dialog.getWindow().getDecorView());
                    if (button != null) {
                        System.out.println("  (the user presses \"" + ((Button) button).getText() + "\")");
                        button.performClick();
                        intent = shadowOf(screen).getNextStartedActivity();
                    }
                }
                // The admin request is answered here instead of becoming a screen: admin is
                // granted, OK is returned, and the screen's reply is taken as the next intent.
                if (intent != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
                    System.out.println("  (the system asks for device admin; the user grants it)");
                    grantAdmin();
                    shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
                    intent = shadowOf(screen).getNextStartedActivity();
                }
                // Nothing started yet, so time is advanced to let delayed steps such as licence
                // retries fire.
                if (intent == null) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
        }
        // The last screen built: either it started nothing within its 8 rounds, or the hop limit
        // was reached.
        return screen;
    }

    /**
     * Depth-first search for the first visible Button; an invisible view hides its whole subtree.
     */
    private static View firstButton(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof Button) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = firstButton(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    /**
     * Prints the label followed by every visible, non-empty text under the root, in tree order.
     */
    private static void print(String what, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println(what + ": " + texts);
    }

    /**
     * Walks the tree in the same depth-first order as firstButton and skips invisible branches
     * entirely.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
