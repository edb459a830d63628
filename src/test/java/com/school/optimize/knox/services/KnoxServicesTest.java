/*
 * Runs the Knox licence services by hand and checks what reaches the server and which service each
 * one starts next. Setup uses the Samsung server from ServerRule, fixes ANDROID_ID so the server
 * files the device under DEVICE_ID, and starts with an empty session. The main chain is
 * SubscriptionService, then LoginService, then SystemInfoService, each built after the previous
 * one's recorded start. Other tests cover an unpaid code, no network, and the provision and
 * cloud-log services, which send their intent extras under the stored api_token.
 */
package com.school.optimize.knox.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.school.optimize.ServerRule;
import com.school.optimize.knox.license.LoginService;
import com.school.optimize.knox.license.SubscriptionDialogActivity;
import com.school.optimize.knox.license.SubscriptionService;
import com.school.optimize.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.AppServer;

/** The Knox licence services (register, authenticate, device details, provision status, cloud log) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KnoxServicesTest {
    /**
     * Written into Settings.Secure ANDROID_ID; the server keys registration and system info by it.
     */
    static final String DEVICE_ID = "a1b2c3d4e5f60708";
    AppServer server;
    Application app;
    SessionManager session;

    @Before
    public void setUp() {
        server = ServerRule.samsung();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        session = SessionManager.getInstance(app);
        session.clearData();
    }

    /**
     * Polls at most 250 times, 20 ms apart, idling the main looper, then fails if the condition is
     * still unmet.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the next service the app starts and tells its class. */
    String nextService() throws InterruptedException {
        // peek leaves the intent queued so the loop can poll; get then removes it, so each call
        // reports exactly one start.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void codeRegistersDeviceThenTokenAndDetailsFollow() throws Exception {
        // The account is marked paid so the stored code registers the device.
        server.setPaid("parent@example.com", true);
        session.setString("subscription_code", "SUBS-1234-ABCD");
        Robolectric.buildService(SubscriptionService.class).create().startCommand(0, 1);
        await(() -> server.isKnoxDeviceRegistered(DEVICE_ID));
        // Robolectric only records a started service and does not run it, so each step in the
        // chain is built here after its start is seen.
        assertEquals(LoginService.class.getName(), nextService());
        Robolectric.buildService(LoginService.class).create().startCommand(0, 1);
        assertEquals(SystemInfoService.class.getName(), nextService());
        Robolectric.buildService(SystemInfoService.class).create().startCommand(0, 1);
        await(() -> server.getSystemInfo(DEVICE_ID) != null);
        // The provisionId sent with the system info equals the api_token the chain stored.
        assertEquals(session.getString("api_token"), server.getSystemInfo(DEVICE_ID).get("provisionId").getAsString());

        session.setString("api_token", "prov-2"); // the system restarts the sticky service with no intent
        // The null intent is passed straight to onStartCommand; the service still sends, now with
        // prov-2 taken from the session.
        Robolectric.buildService(SystemInfoService.class).create().get().onStartCommand(null, 0, 1);
        await(() -> "prov-2".equals(server.getSystemInfo(DEVICE_ID).get("provisionId").getAsString()));
    }

    @Test
    public void unpaidCodeIsDroppedAndAskedAgain() throws Exception {
        // Without setPaid the code is refused: it is cleared from the session and the subscription
        // dialog is started to ask again.
        session.setString("subscription_code", "SUBS-1234-ABCD");
        Robolectric.buildService(SubscriptionService.class).create().startCommand(0, 1);
        await(() -> session.getString("subscription_code").isEmpty());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(SubscriptionDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineRegistrationStopsWithMessage() throws Exception {
        // A null active network makes the service see no connection, so it stops itself and shows
        // the No Internet Connection toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        session.setString("subscription_code", "SUBS-1234-ABCD");
        SubscriptionService service = Robolectric.buildService(SubscriptionService.class).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle(); // the toast is posted to the main thread
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void provisionStatusReachesServer() throws Exception {
        session.setString("api_token", "prov-1");
        // The ProvisionStatus extra is reported under the session's api_token, prov-1.
        Robolectric.buildService(ProvisionService.class, new Intent().putExtra("ProvisionStatus", "Provisioned")).create().startCommand(0, 1);
        await(() -> "Provisioned".equals(server.getProvisionStatus("prov-1")));
    }

    @Test
    public void cloudLogReachesServer() throws Exception {
        session.setString("api_token", "prov-1");
        Robolectric.buildService(WebLoggingService.class, new Intent().putExtra("CloudLog", "boot ok").putExtra("CloudResult", "a/b")).create().startCommand(0, 1);
        await(() -> !server.getCloudLogs().isEmpty());
        JsonObject log = server.getCloudLogs().get(0);
        assertEquals("boot ok", log.get("log").getAsString());
        // CloudResult a/b arrives on the server as a-b, with its slash turned into a dash.
        assertEquals("a-b", log.get("result").getAsString());
        assertEquals("prov-1", log.get("provisionId").getAsString());
    }
}
