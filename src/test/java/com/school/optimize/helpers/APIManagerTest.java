/*
 * Runs APIManager's server jobs and UploadAppsService against the server ServerRule returns. Each
 * test checks both what the server records and the device state the job leaves. Every test starts
 * with a reset server and a cleared session, signs in through the Retrofit login call, and saves
 * the serial and profile the jobs read. Helpers then make the app a device owner with installed
 * packages, put PackageModel rows into Realm as the local app list, and poll the main looper until
 * a condition holds. Owner-device results are read as hidden apps and user restrictions on
 * DevicePolicyManager.
 */
package com.school.optimize.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.UserManager;


import com.google.gson.JsonObject;
import com.school.optimize.ServerRule;
import com.school.optimize.engine.Device;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.retrofit.RetrofitExtra;
import com.school.optimize.retrofit.RetrofitService;
import com.school.optimize.services.UploadAppsService;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.UsefulUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import unnamed.DeviceInfo;
import standin.AppServer;

/** The server jobs of APIManager and UploadAppsService against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class APIManagerTest {
    /**
     * SERIAL is the device's key on the server, and PROFILE is the profile whose advanced settings
     * the tests change.
     */
    static final String SERIAL = "SEED-SERIAL-0001", PROFILE = "64b000000000000000000001";
    AppServer server;
    Context context;
    SessionManager session;
    APIManager api;

    /** Signs in as LoginActivity does (app/login) and keeps what its success path stores. */
    @Before
    public void signIn() throws Exception {
        server = ServerRule.server();
        server.reset();
        context = RuntimeEnvironment.getApplication();
        // Clearing the cached Device lets each test's owner or Samsung setup decide it again.
        Device.uniqueInstance = null;
        session = SessionManager.getInstance(context);
        session.clearData();
        JsonObject body = new JsonObject();
        body.addProperty("email", "parent@example.com");
        body.addProperty("password", "secret123");
        body.addProperty("serialNumber", SERIAL);
        // execute runs the login synchronously, and the token is read from data.token of the
        // reply.
        JsonObject reply = RetrofitExtra.getInstanceV().create(RetrofitService.class).login(body).execute().body();
        session.setString("token", reply.getAsJsonObject("data").get("token").getAsString());
        UsefulUtils.writeToFile(context, SERIAL); // the device's saved serial (DeviceInfo)
        session.setString("profileId", PROFILE);
        session.setBoolean("is_logged_in", true);
        // APIManager is built only once the session holds the token, profile and logged-in flag.
        api = new APIManager(context);
    }

    /**
     * Polls at most 250 times, 20 ms apart, idling the main looper so callbacks posted there run.
     * It then fails the test if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app's device-owner admin, with the given packages installed. */
    ComponentName owner(String... packages) {
        // The same component becomes both active admin and device owner, so DevicePolicyManager
        // calls made on its behalf succeed.
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        return admin;
    }

    static PackageModel model(String pkg) {
        PackageModel m = new PackageModel();
        m.setPackageName(pkg);
        m.setPackageLabel(pkg);
        // Every stored row gets app type 2, the current date as install date and its package name
        // as label.
        m.setAppType(2);
        m.setInstallDate(new Date());
        return m;
    }

    static void store(String... packages) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate requires a primary key and replaces an existing row with the same
        // key rather than adding a second one.
        for (String p : packages) realm.copyToRealmOrUpdate(model(p));
        realm.commitTransaction();
    }

    /**
     * An app disabled through the owner Device reads as hidden here, as the logout test shows.
     */
    boolean hidden(ComponentName admin, String pkg) {
        return context.getSystemService(DevicePolicyManager.class).isApplicationHidden(admin, pkg);
    }

    @Test
    public void installedAppsUploadedThenAddedAndRemoved() throws Exception {
        store("com.example.a", "com.example.b");
        api.checkAndUpdateAppsList();
        // The two stored packages are uploaded and kept on the server in the order a, b.
        await(() -> server.getAppPackages(SERIAL).equals(Arrays.asList("com.example.a", "com.example.b")));
        // The first list is added and the second removed: c comes in and a goes out, leaving b
        // then c.
        api.removeAppsListOnServer(new ArrayList<>(Collections.singletonList(model("com.example.c"))), new ArrayList<>(Collections.singletonList("com.example.a")));
        await(() -> server.getAppPackages(SERIAL).equals(Arrays.asList("com.example.b", "com.example.c")));
    }

    @Test
    public void uploadAppsServiceUploadsInstalledList() throws Exception {
        store("com.example.a");
        // Creating the service alone starts the upload of the Realm list; no start command is
        // sent.
        Robolectric.buildService(UploadAppsService.class).create();
        await(() -> server.getAppPackages(SERIAL).equals(Collections.singletonList("com.example.a")));
    }

    @Test
    public void serverListDisablesAppsOnOwnerDevice() throws Exception {
        ComponentName admin = owner("com.example.game", "com.example.reader");
        // The fetched list is stored in the session under applications and applied to the
        // installed apps: game ends up hidden, reader does not.
        api.getApplicationList();
        await(() -> session.getString("applications").contains("com.example.reader"));
        assertTrue(hidden(admin, "com.example.game"));
        assertFalse(hidden(admin, "com.example.reader"));
    }

    @Test
    public void fcmTokenReachesServer() throws Exception {
        api.updateFCMToken("fcm-new");
        await(() -> "fcm-new".equals(server.getFcmToken(SERIAL)));
    }

    @Test
    public void profileSettingsAppliedOnOwnerDevice() throws Exception {
        // The vrsvc package is installed so disableCarboardAppsOnGearVR has an app to hide.
        // disableVolumeDownKey appears as the DISALLOW_ADJUST_VOLUME restriction.
        ComponentName admin = owner("com.samsung.android.hmt.vrsvc");
        server.setAdvancedSetting(PROFILE, "disableVolumeDownKey", true);
        server.setAdvancedSetting(PROFILE, "disableCarboardAppsOnGearVR", true);
        // The profile fetch also stores the profile's kiosk password, which is 1234 here.
        api.getProfileDetails(false);
        await(() -> hidden(admin, "com.samsung.android.hmt.vrsvc"));
        assertTrue(context.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME));
        assertEquals("1234", session.getString("kiosk_password"));
    }

    @Test
    public void profileSettingsRefusedOnSamsung() throws Exception {
        ServerRule.samsung();
        server.setAdvancedSetting(PROFILE, "disableStatusBar", true);
        api.getProfileDetails(false);
        // On Samsung the setting is still saved, as status_bar_status 1. The device layer still
        // reports 0 for the status bar, so the setting is not applied.
        await(() -> session.getInt("status_bar_status") == 1);
        assertEquals(0, Device.getInstance().isDisabledStatusBar(context));
    }

    @Test
    public void logoutEnablesAllAppsAndClearsSession() throws Exception {
        ComponentName admin = owner("com.example.game");
        store("com.example.game");
        // Hiding the app first lets the test see logout bring it back.
        Device.getInstance().disablePackage("com.example.game", context);
        assertTrue(hidden(admin, "com.example.game"));
        // Logout unhides the stored apps, clears the token and the logged-in flag, and leaves the
        // saved serial in place.
        api.enableAllAppsAndLogout();
        await(() -> !session.getBoolean("is_logged_in"));
        assertFalse(hidden(admin, "com.example.game"));
        assertEquals("", session.getString("token"));
        assertEquals(SERIAL, DeviceInfo.INSTANCE.getSerialNumber()); // the next sign-in is this device again
    }

    @Test
    public void deletedDeviceIsLoggedOut() throws Exception {
        // Once the server forgets the device, the next update takes the logout path: the token is
        // cleared and POST /app/logout is sent.
        server.deleteDevice(SERIAL);
        api.updateDataOnServer();
        await(() -> session.getString("token").isEmpty());
        assertTrue(server.getRequests().contains("POST /app/logout"));
    }
}
