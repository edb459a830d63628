/*
 * Robolectric tests cover the welcome screen shown after sign-in, the update download started from
 * the login screen, and the LG support notice. setUp makes sure the server from ServerRule is
 * running, drops the Device singleton and clears the session, so each test starts signed out and
 * without device owner unless it sets these itself. The update test follows the download from the
 * alert button through DownloadManager and its completion broadcast to the install intent.
 */
package com.school.optimize.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.school.optimize.R;
import com.school.optimize.ServerRule;
import com.school.optimize.engine.Device;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class OwnerAppTest {
    private Application app;
    private SessionManager session;

    @Before
    public void setUp() {
        // Called only so that the server is running; the update test later asks it for its base
        // URL.
        ServerRule.server();
        app = RuntimeEnvironment.getApplication();
        Device.uniqueInstance = null;
        session = SessionManager.getInstance(app);
        session.clearData();
    }

    @Test
    public void continueWithoutDeviceOwnerAsksToSetIt() {
        OwnerWelcomeActivity a = Robolectric.buildActivity(OwnerWelcomeActivity.class).setup().get();
        // Without device owner, continuing shows the please_set_device_owner alert, and the screen
        // neither moves on nor finishes.
        a.findViewById(R.id.btn_continue).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.please_set_device_owner), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void continueAsDeviceOwnerGoesOnToMainScreen() {
        // Device owner, a login flag and a token together let Continue go on to the main screen.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(new ComponentName(app, AdminReceiver.class));
        session.setBoolean("is_logged_in", true);
        session.setString("token", "signed-in");
        Intent start = new Intent(app, OwnerWelcomeActivity.class).putExtra("is_first_launch", true);
        OwnerWelcomeActivity a = Robolectric.buildActivity(OwnerWelcomeActivity.class, start).setup().get();
        a.findViewById(R.id.btn_continue).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The is_first_launch extra is passed on to MainActivity.
        assertTrue(next.getBooleanExtra("is_first_launch", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateDownloadIsHandedToTheInstaller() {
        // The APK is served by the local server, so the request URI can be compared exactly.
        String link = ServerRule.server().getBaseUrl() + "PDC.apk";
        // forceUpdate and the download link make the login screen show an update alert at start;
        // its positive button queues the download.
        session.setBoolean("forceUpdate", true);
        session.setString("app_download_link", link);
        Intent start = new Intent(app, LoginActivity.class).putExtra("is_first_launch", true);
        Robolectric.buildActivity(LoginActivity.class, start).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // Exactly one download is queued, and it uses the stored link.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(link, request.getUri().toString());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting its id lets the app's completion
        // receiver handle it as a finished download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        // Skips any started activity that is not ACTION_VIEW, until the install intent is found.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's content provider under the Download folder, with its
        // file name taken from the link.
        assertEquals("content://com.school.optimize.provider/external_files/Download/PDC.apk", install.getData().toString());
    }

    @Test
    public void lgSupportNoticeIsShown() {
        DialogLGESupportActivity a = Robolectric.buildActivity(DialogLGESupportActivity.class).setup().get();
        // The notice only has to show some warning text; its wording is not checked.
        assertTrue(((TextView) a.findViewById(R.id.lge_warning_message)).getText().length() > 0);
    }
}
