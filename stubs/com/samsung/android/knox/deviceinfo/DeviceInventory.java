/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. Written from the app's callers, not from the SDK's source.
 */
package com.samsung.android.knox.deviceinfo;

/** The app only obtains and holds this policy; it calls none of its members. */
public class DeviceInventory {
    /** Made by EnterpriseDeviceManager.getDeviceInventory(). */
    public DeviceInventory() {
    }
}
