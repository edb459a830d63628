/*
 * Checks which Device implementation getInstance picks and what its package and key calls do. With
 * the app's AdminReceiver set as device owner it gets OwnerAppDevice: its calls return 1, and
 * their effects show in the package manager and in user restrictions. With the manufacturer set to
 * samsung and Knox inactive it gets SamsungDevice: its calls return 0 and leave the app enabled.
 * Every test first installs one package and clears the session and the cached Device.
 */
package com.school.optimize.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.UserManager;
import android.view.KeyEvent;

import com.school.optimize.ServerRule;
import com.school.optimize.knox.startup.AdminReceiver;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The device layer: Device.getInstance() on the device-owner path and on the Samsung Knox path. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private static final String APP = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's DevicePolicyManager, whose shadow is given the device owner in the owner test.
     */
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);

    @Before
    public void setUp() {
        ServerRule.server();
        SessionManager.getInstance(app).clearData(); // the singleton outlives a test
        Device.uniqueInstance = null; // chosen once per process otherwise
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        // Installs the package on the shadow package manager so enable and disable have a real
        // target.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void ownerDisablesAndEnablesAnAppAndBlocksAKey() {
        // Making AdminReceiver the device owner is what steers getInstance to OwnerAppDevice.
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, AdminReceiver.class));
        Device device = Device.getInstance();
        assertTrue(device instanceof OwnerAppDevice);
        // A return of 1 means the call succeeded. The resulting state is read back through
        // isPackageEnabled rather than taken from the return value.
        assertEquals(1, device.disablePackage(APP, app));
        assertFalse(device.isPackageEnabled(APP, app));
        assertEquals(1, device.enablePackage(APP, app));
        assertTrue(device.isPackageEnabled(APP, app));

        // Blocking volume-up appears as the DISALLOW_ADJUST_VOLUME user restriction.
        assertEquals(1, device.allowHardwareKeys(false, KeyEvent.KEYCODE_VOLUME_UP, app));
        assertTrue(app.getSystemService(UserManager.class).hasUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME));
        assertTrue(device.isHardwareKeyAllowed(KeyEvent.KEYCODE_VOLUME_UP, app) != 1); // read as blocked (APIManager)
    }

    @Test
    public void samsungRefusedLicenceLeavesTheAppEnabled() {
        ShadowBuild.setManufacturer("samsung"); // the Knox stand-in's licence is never active
        assertFalse(Utils.isDeviceSamsungAndActivated(app));

        Device device = Device.getInstance();
        assertTrue(device instanceof SamsungDevice);
        // A return of 0 means refused, and the package stays enabled afterwards.
        assertEquals(0, device.disablePackage(APP, app));
        assertTrue(device.isPackageEnabled(APP, app));
        assertEquals(0, device.enablePackage(APP, app));
    }
}
