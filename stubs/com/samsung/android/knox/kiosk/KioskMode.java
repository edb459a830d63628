/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. It acts as a Samsung device whose policy state lives in memory, one
 * shared state per process, behind a licence that this stand-in never activates: every policy
 * change is refused with a SecurityException (reads answer the state). Written from the callers, not from the SDK's source.
 */
package com.samsung.android.knox.kiosk;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Kiosk policy of the stand-in device: blocked hardware keys (Android KeyEvent key codes, such
 * as 3 home, 4 back, 24/25 volume, 26 power, 82 menu, 187 app switch), a hidden status bar and
 * multi-window mode. Nothing is blocked or hidden at first, and multi-window is allowed.
 */
public class KioskMode {
    private static final Object LOCK = new Object();
    private static final Set<Integer> BLOCKED_KEYS = new LinkedHashSet<>();
    private static boolean statusBarHidden = false;
    private static boolean multiWindowAllowed = true;

    /** Made by EnterpriseDeviceManager.getKioskMode(). */
    public KioskMode() {
    }

    /**
     * Allows (allow true) or blocks (allow false) each listed key. Returns the keys whose state
     * was applied, which here is every non-null key given.
     */
    public List<Integer> allowHardwareKeys(List<Integer> hwKeyIds, boolean allow) {
        EnterpriseDeviceManager.checkLicence();
        List<Integer> applied = new ArrayList<>();
        if (hwKeyIds == null) {
            return applied;
        }
        synchronized (LOCK) {
            for (Integer key : hwKeyIds) {
                if (key == null) {
                    continue;
                }
                if (allow) {
                    BLOCKED_KEYS.remove(key);
                } else {
                    BLOCKED_KEYS.add(key);
                }
                applied.add(key);
            }
        }
        return applied;
    }

    public boolean isHardwareKeyAllowed(int hwKeyId) {
        synchronized (LOCK) {
            return !BLOCKED_KEYS.contains(hwKeyId);
        }
    }

    /** The blocked keys in the order they were blocked; a new list on each call. */
    public List<Integer> getAllBlockedHardwareKeys() {
        synchronized (LOCK) {
            return new ArrayList<>(BLOCKED_KEYS);
        }
    }

    public boolean hideStatusBar(boolean hide) {
        EnterpriseDeviceManager.checkLicence();
        synchronized (LOCK) {
            statusBarHidden = hide;
        }
        return true;
    }

    public boolean isStatusBarHidden() {
        synchronized (LOCK) {
            return statusBarHidden;
        }
    }

    public boolean allowMultiWindowMode(boolean allow) {
        EnterpriseDeviceManager.checkLicence();
        synchronized (LOCK) {
            multiWindowAllowed = allow;
        }
        return true;
    }

    public boolean isMultiWindowModeAllowed() {
        synchronized (LOCK) {
            return multiWindowAllowed;
        }
    }
}
