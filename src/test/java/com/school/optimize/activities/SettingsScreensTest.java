/*
 * Exercises the settings-side screens against one shared SessionManager: the sort dialogs, the
 * kiosk PIN, the theme, a premium switch, PIN upload, and the help and payment web views. Each
 * test starts from a cleared session with theme type 1 and no cached Device. It drives a screen
 * with clicks on real views and dialogs and idles the main looper so posted work runs. It then
 * reads the session, the next screen, or the server that ServerRule returns. Whatever one screen
 * writes to the session is what MainActivity or the next screen reads.
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.school.optimize.R;
import com.school.optimize.ServerRule;
import com.school.optimize.engine.Device;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private Application app;
    private SessionManager session;

    @Before
    public void setUp() {
        ServerRule.server();
        app = RuntimeEnvironment.getApplication();
        // Clearing the cached Device makes each test pick it again from the device state that test
        // sets up.
        Device.uniqueInstance = null;
        session = SessionManager.getInstance(app);
        session.clearData();
        // Theme type 1 is the baseline, so the theme test can see the change to 2 after green is
        // picked.
        session.setInt("themeType", 1);
    }

    /**
     * Runs the tasks queued on the main looper, such as work posted by dialog buttons and click
     * handlers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 250 times, 20 ms apart (about 5 seconds), idling the main looper between
     * checks so results posted back from background work get applied. It returns quietly on
     * timeout and leaves the check to the assertions that follow.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Opens a sort dialog from its settings row, checks one choice and confirms. */
    private static void pickSort(SettingsPWActivity s, int row, int choice) {
        s.findViewById(row).performClick();
        // The latest dialog is the one the row click just opened; the cast assumes the row builds
        // an AppCompat AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) d.findViewById(choice)).setChecked(true);
        // The pick is committed through the positive button; the cancelled pick below shows that
        // an unconfirmed choice is dropped.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sortChosenInSettingsOrdersTheAppList() {
        SettingsPWActivity s = Robolectric.buildActivity(SettingsPWActivity.class).setup().get();
        pickSort(s, R.id.ll_sort_item, R.id.rb_package_name);
        pickSort(s, R.id.ll_sort_order, R.id.rb_descending);
        // Snapshot of the sort item stored by the confirmed package-name choice, compared again
        // after the cancelled dialog.
        String kept = session.getString("app_sorting_item");
        s.findViewById(R.id.ll_sort_item).performClick(); // a choice then cancelled is not kept
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) d.findViewById(R.id.rb_app_name)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(kept, session.getString("app_sorting_item"));

        // MainActivity is only created, not set up, so no lifecycle loads apps. The list is filled
        // by hand and sorted with the session the settings just wrote.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.setSessionManager(session);
        // Added out of order so the sort must move them. Package name descending gives com.c,
        // com.b, com.a, so com.c ends up first and com.a last.
        for (String p : new String[]{"com.b", "com.c", "com.a"}) {
            PackageModel m = new PackageModel();
            m.setPackageName(p);
            m.setPackageLabel(p);
            main.getAppsList().add(m);
        }
        main.sortPackagesByMode();
        assertEquals("com.c", main.getAppsList().get(0).getPackageName());
        assertEquals("com.a", main.getAppsList().get(2).getPackageName());
    }

    @Test
    public void kioskPasswordRefusesWrongAndAcceptsStored() {
        // The PIN screen checks input against kiosk_password in the session.
        session.setString("kiosk_password", "4321");
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        EditText pin = p.findViewById(R.id.et_kiosk_pin);
        pin.setText("1111");
        p.findViewById(R.id.btn_submit_pin).performClick();
        // A wrong PIN keeps the screen open, shows the enter-valid-pin toast and empties the
        // field. Only the stored 4321 finishes the activity.
        assertFalse(p.isFinishing());
        assertEquals(p.getString(R.string.enter_valid_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("", pin.getText().toString());
        pin.setText("4321");
        p.findViewById(R.id.btn_submit_pin).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void themeChosenIsKeptAndTakenByNextScreen() {
        ChangeThemeActivity t = Robolectric.buildActivity(ChangeThemeActivity.class).setup().get();
        // The green row stores theme type 2. The next activity built reads it at creation and gets
        // AppTheme_Green.
        t.findViewById(R.id.ll_green_theme).performClick();
        idle();
        assertEquals(2, session.getInt("themeType"));
        PasswordActivity next = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // callGetThemeResId reads the theme actually applied to the new activity, not the value
        // stored in the session.
        assertEquals(R.style.AppTheme_Green, (int) shadowOf(next).callGetThemeResId());
    }

    @Test
    public void premiumSwitchIsStoredWhileUnlicensedKnoxRefusesIt() {
        ServerRule.samsung();
        session.setBoolean("is_logged_in", true);
        PremiumFeaturesActivity a = Robolectric.buildActivity(PremiumFeaturesActivity.class).setup().get();
        // The switch is flipped while the device layer is the Samsung one. The value is still
        // saved as 1 in home_key_status, the switch stays on, and no toast appears.
        CompoundButton home = a.findViewById(R.id.switch_home_key);
        home.setChecked(true);
        assertEquals(1, session.getInt("home_key_status"));
        assertTrue(home.isChecked());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinChangedInSettingsReachesServer() throws Exception {
        AppServer server = ServerRule.server();
        // Signs in with a plain HttpURLConnection to get a token. The session is then seeded as a
        // signed-in device with a profile and PIN 1234.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "app/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write("{\"email\":\"parent@example.com\",\"password\":\"secret123\"}".getBytes());
        }
        // The \A delimiter makes the Scanner return the whole response body as a single token.
        String body = new Scanner(c.getInputStream()).useDelimiter("\\A").next();
        // Cuts the token value out of the JSON text with a regex. The greedy leading .* means the
        // last token field wins if several appear.
        session.setString("token", body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1"));
        session.setBoolean("is_logged_in", true);
        session.setString("profileId", "64b000000000000000000001");
        session.setString("kiosk_password", "1234");
        session.setInt("gps_status", 1); // device state goes up with the pin as profile settings

        AllSettingsActivity a = Robolectric.buildActivity(AllSettingsActivity.class).setup().get();
        // Entering 5678 and closing the dialog stores kiosk_password at once. The upload runs in
        // the background and writes pin only when the server answers, hence the wait.
        a.findViewById(R.id.ll_change_pin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_pin)).setText("5678");
        d.findViewById(R.id.iv_close_popup).performClick();
        assertEquals("5678", session.getString("kiosk_password"));
        waitFor(() -> "5678".equals(session.getString("pin")));
        assertEquals("5678", session.getString("pin"));
        // The gps_status of 1 arrives in the profile's advanced settings as disableGPS true.
        assertTrue(server.getAdvancedSettings("64b000000000000000000001").get("disableGPS").getAsBoolean());
    }

    @Test
    public void helpRowOpensItsPageInTheWebView() {
        AllSettingsActivity a = Robolectric.buildActivity(AllSettingsActivity.class).setup().get();
        a.findViewById(R.id.ll_help).performClick();
        // The help row starts WebViewActivity. Building it from the recorded intent shows which
        // URL it loads.
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("https://app-home.example/help", shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void paymentPageOpensKioskStartPageAndBlocksBlacklist() {
        // Registers a provider under the kiosk authority whose query returns one row: the start
        // URL, the blacklist term casino and an empty whitelist. The payment screen loads that URL
        // when it is set up.
        ShadowContentResolver.registerProviderInternal("com.packagemanager.cloud.kiosk", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{"COLUMN_URL", "COLUMN_BLACK_LIST_URL", "COLUMN_WHITE_LIST_URL"});
                c.addRow(new Object[]{"https://pay.example/plan", "casino", ""});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        PaymentWebViewActivity p = Robolectric.buildActivity(PaymentWebViewActivity.class).setup().get();
        WebView web = p.findViewById(R.id.webView);
        assertEquals("https://pay.example/plan", shadowOf(web).getLastLoadedUrl());
        // A URL containing the blacklisted term is intercepted, so shouldOverrideUrlLoading
        // returns true, and the Can't access toast is shown.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://casino.example/"));
        assertEquals("Can't access", ShadowToast.getTextOfLatestToast());
    }
}
