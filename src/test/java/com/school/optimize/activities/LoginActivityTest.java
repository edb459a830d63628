/*
 * Robolectric tests drive the sign-in screen against a local HTTP server from ServerRule, and
 * check what the session stores, which screen starts next, and which toasts or dialogs appear.
 * setUp resets the server, drops the Device singleton and wipes the shared session, so each test
 * starts signed out with unpaid plans. Each test opens the screen with start(), fills and clicks
 * the form with signIn(), and uses waitFor() to pump the main looper while the network reply
 * arrives on another thread. post() calls the server directly, as another device of the account
 * would, to set up state the screen must then react to.
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.school.optimize.R;
import com.school.optimize.engine.Device;
import com.school.optimize.ServerRule;
import com.school.optimize.knox.license.QRCodeScannerActivity;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.utils.SessionManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * One server serves the whole process; every test reads and changes its state through this
     * reference.
     */
    private AppServer server;
    private SessionManager session;

    @Before
    public void setUp() {
        server = ServerRule.server();
        // Clears paid flags and registered devices left by an earlier test, so a test such as the
        // unpaid sign-in can rely on the account being unpaid.
        server.reset();
        Device.uniqueInstance = null; // chosen once per process: this test's device
        // The session is a singleton bound to the application, so this is the same store that the
        // activity reads and writes.
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so keys such as firebase_token and is_logged_in are
        // already empty when the activity starts.
        session.editor.clear().commit();
    }

    @After
    public void tearDown() {
        server.reset(); // plans unpaid again for whatever runs next
    }

    /**
     * setup() runs the activity through create, start and resume; idle() then runs the work those
     * steps posted, such as storing the Firebase token that the first test checks.
     */
    private static LoginActivity start() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Only the click's field checks run at once; any server reply comes later and needs waitFor().
     */
    private static void signIn(Activity a, String email, String password) {
        ((EditText) a.findViewById(R.id.et_user_name)).setText(email);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Runs at most 250 rounds; each sleeps 20 ms of real time so background HTTP threads can
     * finish, then advances the looper by 20 ms so their posted callbacks run, giving about 5
     * seconds in all.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the newest AlertDialog's message, or null if none has been shown; tests use this to
     * detect that a server reply was handled.
     */
    private static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /**
     * Waits until some activity has been queued and then takes it off the queue, so a later call
     * sees only activities started after this one.
     */
    private static Intent next(Activity a) throws InterruptedException {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** A request as another device of the account would send it. */
    private String post(String path, String token, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(server.getBaseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) b.header("Authorization", token);
        // try-with-resources closes the response once its body has been read into a string.
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }

    @Test
    public void signInStoresSessionAndOpensNextScreen() throws Exception {
        // Without a paid plan the server refuses sign-in, as the last test in this class shows.
        server.setPaid("parent@example.com", true);
        // The serial is the one the server already knows, so the final assertion can look up the
        // FCM token the server recorded for this device.
        session.setString("serial_number", "SEED-SERIAL-0001");
        Context app = RuntimeEnvironment.getApplication();
        // With the app set as device owner, a successful sign-in goes to MainActivity; the
        // transfer and QR tests instead end on OwnerWelcomeActivity.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setDeviceOwner(new ComponentName(app, AdminReceiver.class));
        LoginActivity a = start();
        // The token that start() stored must match what Firebase returns, and sign-in must send
        // that same value to the server.
        String fcm = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(fcm, session.getString("firebase_token"));
        signIn(a, "parent@example.com", "secret123");
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(session.getBoolean("is_logged_in"));
        assertFalse(session.getString("token").isEmpty());
        // The profile id and the PIN come from the server's seeded account, so they prove the
        // sign-in reply was copied into the session.
        assertEquals("64b000000000000000000001", session.getString("profileId"));
        assertEquals("1234", session.getString("pin"));
        assertEquals(fcm, server.getFcmToken("SEED-SERIAL-0001"));
    }

    @Test
    public void emptyFieldShowsItsMessageAndStays() {
        LoginActivity a = start();
        // A single space is reported as an empty user name, so the field is trimmed before it is
        // checked.
        signIn(a, " ", "secret123");
        assertEquals(a.getString(R.string.empty_user_name), ShadowToast.getTextOfLatestToast());
        signIn(a, "parent@example.com", "");
        assertEquals(a.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The login button is still visible, so the user can correct the fields and retry.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void signInWithoutFirebaseTokenStopsWithDialog() {
        LoginActivity a = start();
        // The token is cleared only after start(), because starting the screen stores a token.
        session.setString("firebase_token", "");
        int before = server.getRequests().size();
        signIn(a, "parent@example.com", "secret123");
        assertTrue(alertMessage().startsWith("Firebase token is empty"));
        // An unchanged request count shows that the missing token stops sign-in before any HTTP
        // call is made.
        assertEquals(before, server.getRequests().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_login).getVisibility()); // the user can try again
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() throws Exception {
        LoginActivity a = start();
        signIn(a, "parent@example.com", "wrong");
        waitFor(() -> alertMessage() != null);
        assertEquals("Invalid password", alertMessage());
        // After a rejected password the password field is emptied while the user name is kept.
        assertEquals("", ((EditText) a.findViewById(R.id.et_password)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(session.getBoolean("is_logged_in"));
    }

    @Test
    public void eyeIconShowsAndHidesPassword() {
        LoginActivity a = start();
        EditText password = a.findViewById(R.id.et_password);
        // The first click shows the password as plain text, and the second click masks it again.
        a.findViewById(R.id.iv_hide_visible_pw).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.findViewById(R.id.iv_hide_visible_pw).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordSendsRequest() throws Exception {
        LoginActivity a = start();
        a.findViewById(R.id.tv_forogt_password).performClick();
        // The forgot-password form opens in a dialog rather than a new activity.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_email)).setText("parent@example.com");
        d.findViewById(R.id.btn_send).performClick();
        // The success panel is shown only after the server has answered.
        waitFor(() -> d.findViewById(R.id.ll_success_message).getVisibility() == View.VISIBLE);
        // The server logs each call as the method and the path, so this checks that the request
        // really reached it.
        assertTrue(server.getRequests().contains("POST /app/user/send/forget-password-link"));
        assertTrue(((TextView) d.findViewById(R.id.tv_forgot_pwd_email_success)).getText().toString()
                .contains("parent@example.com"));
    }

    @Test
    public void pickingAProfileMovesItsLicenceHere() throws Exception {
        server.setPaid("other@example.com", true);
        // The account's only licence is held by another device
        String token = JsonParser.parseString(post("app/login", null,
                "{\"email\":\"other@example.com\",\"password\":\"other123\"}"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        // Registering a device with the other account's token makes it hold the account's licence;
        // the profile id returned here must later show up in this device's session.
        String profileId = JsonParser.parseString(post("app/device/register", token,
                "{\"serialNumber\":\"OTHER-OLD-1\",\"appName\":\"PD\",\"deviceName\":\"Old Phone\",\"fcmToken\":\"t\"}"))
                .getAsJsonObject().getAsJsonObject("data").get("profileId").getAsString();
        LoginActivity a = start();
        signIn(a, "other@example.com", "other123");
        // The transfer option appears because the sign-in reply reports that the licence is
        // already in use.
        waitFor(() -> a.findViewById(R.id.ll_transfer_license).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_transfer_license).performClick();
        // Advances the looper by 600 ms so that the delayed work after the click runs and the
        // profile list is filled before row 0 is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = a.findViewById(R.id.rv_subs_device_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_profile_name).performClick();
        // Picking a profile opens a confirmation dialog, and its OK button performs the transfer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals(OwnerWelcomeActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(profileId, session.getString("profileId"));
        assertEquals("Old Phone", session.getString("deviceName"));
        // The transfer deletes the old device on the server and moves its profile and device name
        // to this device.
        assertEquals("deleted", server.getDeviceStatus("OTHER-OLD-1"));
    }

    @Test
    public void scannedCodeRegistersDevice() throws Exception {
        server.setPaid("parent@example.com", true);
        // With both permissions granted, tapping scan opens the scanner at once instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        LoginActivity a = start();
        a.findViewById(R.id.ll_scan_qr_code).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QRCodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The server issues a login code for the account; it is returned to the screen as the
        // scanner's result in the qr_code_data extra.
        JsonObject code = server.issueQrLogin("parent@example.com");
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qr_code_data", code.toString()));
        // Clears the scanner intent from the queue, so that next() below sees only the screen
        // started after submitting.
        shadowOf(a).clearNextStartedActivities();
        waitFor(() -> a.findViewById(R.id.ll_login_existing_profiles_list).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_subs_submit_device).performClick();
        assertEquals(OwnerWelcomeActivity.class.getName(), next(a).getComponent().getClassName());
        // The serial that this device registered under is read from the session, and the server
        // must mark it active.
        String serial = session.getString("device_serial_number");
        assertEquals("active", server.getDeviceStatus(serial));
        assertFalse(session.getString("profileId").isEmpty());
    }

    @Test
    public void themeChoiceIsStored() {
        LoginActivity a = start();
        // Each pair is a theme option view and the themeType value it must store, for example
        // green gives 2.
        int[][] choices = {{R.id.ll_green_theme, 2}, {R.id.ll_orange_theme, 1}, {R.id.ll_blue_theme, 0}};
        for (int[] c : choices) {
            // The theme dialog has to be reopened each round, because picking an option closes it.
            a.findViewById(R.id.iv_change_app_theme).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(c[0]).performClick();
            assertEquals(c[1], session.getInt("themeType"));
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void sendDetailsMailsTheDeviceDetails() {
        LoginActivity a = start();
        a.findViewById(R.id.tv_send_details).performClick();
        // The started activity is a chooser whose EXTRA_INTENT holds the mail intent, so the text
        // is read from that inner intent.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device Model: " + android.os.Build.MODEL));
    }

    @Test
    public void unpaidSignInIsRefusedAndPurchaseLinkOpensPayment() throws Exception {
        LoginActivity a = start();
        // After setUp and the previous tearDown the account is unpaid, so the server refuses this
        // sign-in.
        signIn(a, "parent@example.com", "secret123");
        waitFor(() -> alertMessage() != null);
        assertTrue(alertMessage().startsWith("Please purchase plan"));
        assertFalse(session.getBoolean("is_logged_in"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The purchase link is in the layout of this screen, and clicking it opens the payment web
        // view.
        a.findViewById(R.id.tv_purchase).performClick();
        assertEquals(PaymentWebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
