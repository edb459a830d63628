/*
 * Stores one settings record for the Realm database: sixteen int values plus the String id and
 * pin, each reached through a public getX/setX pair. Each getX forwards to its realmGet$ accessor
 * and each setX to its realmSet$ accessor. A Realm-generated proxy subclass overrides those
 * accessors to read and write the stored object, while a plain instance just uses its own fields.
 * Callers should go through the getters and setters rather than the public fields, since only the
 * accessor path reaches the proxy overrides.
 */
package com.school.optimize.models.database;

import io.realm.RealmObject;
import io.realm.com_school_optimize_models_database_SettingsModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SettingsModel extends RealmObject implements com_school_optimize_models_database_SettingsModelRealmProxyInterface {
    /**
     * On an object made with new, every int field starts at 0 and id and pin start at null until a
     * setter runs. On a managed proxy these fields do not hold the database values, so read them
     * only through the getters.
     */
    public int backKey;
    public int bluetoothKey;
    public int factoryReset;
    public int firmwareUpgrade;
    public int gpsStatus;
    public int homeKey;
    /**
     * No annotation marks id as a key here, so nothing in this class enforces that it is unique or
     * non-null.
     */
    public String id;
    public int isPinEnable;
    public int multiWindowStatus;
    /**
     * The pin is kept exactly as given, with no check on length or content. isPinEnable is a
     * separate int, so the two can disagree unless callers set them together.
     */
    public String pin;
    public int powerKey;
    public int recentKey;
    public int statusBar;
    public int unknownSrc;
    public int usbDebuggingStatus;
    public int volumeDownKey;
    public int volumeKey;
    public int wifiKey;

    /**
     * This runs from the superclass constructor. A proxy subclass gets realm$injectObjectContext()
     * before its own field initializers and constructor body run.
     */
    public SettingsModel() {
        // managed proxy subclasses attach their database context on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each getter calls realmGet$ instead of reading the field directly, which lets a proxy
     * subclass's override supply the stored value.
     */
    public int getBackKey() {
        return realmGet$backKey();
    }

    public int getBluetoothKey() {
        return realmGet$bluetoothKey();
    }

    public int getFactoryReset() {
        return realmGet$factoryReset();
    }

    public int getFirmwareUpgrade() {
        return realmGet$firmwareUpgrade();
    }

    public int getGpsStatus() {
        return realmGet$gpsStatus();
    }

    public int getHomeKey() {
        return realmGet$homeKey();
    }

    /**
     * Returns null when no id has been set on an unmanaged instance.
     */
    public String getId() {
        return realmGet$id();
    }

    public int getIsPinEnable() {
        return realmGet$isPinEnable();
    }

    public int getMultiWindowStatus() {
        return realmGet$multiWindowStatus();
    }

    /**
     * Returns the pin as last set, or null if it was never set.
     */
    public String getPin() {
        return realmGet$pin();
    }

    public int getPowerKey() {
        return realmGet$powerKey();
    }

    public int getRecentKey() {
        return realmGet$recentKey();
    }

    public int getStatusBar() {
        return realmGet$statusBar();
    }

    public int getUnknownSrc() {
        return realmGet$unknownSrc();
    }

    public int getUsbDebuggingStatus() {
        return realmGet$usbDebuggingStatus();
    }

    public int getVolumeDownKey() {
        return realmGet$volumeDownKey();
    }

    public int getVolumeKey() {
        return realmGet$volumeKey();
    }

    public int getWifiKey() {
        return realmGet$wifiKey();
    }

    /**
     * These realmGet$ accessors implement the Realm proxy interface. Here they only return the backing
     * field.
     */
    @Override
    public int realmGet$backKey() {
        return this.backKey;
    }

    @Override
    public int realmGet$bluetoothKey() {
        return this.bluetoothKey;
    }

    @Override
    public int realmGet$factoryReset() {
        return this.factoryReset;
    }

    @Override
    public int realmGet$firmwareUpgrade() {
        return this.firmwareUpgrade;
    }

    @Override
    public int realmGet$gpsStatus() {
        return this.gpsStatus;
    }

    @Override
    public int realmGet$homeKey() {
        return this.homeKey;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$isPinEnable() {
        return this.isPinEnable;
    }

    @Override
    public int realmGet$multiWindowStatus() {
        return this.multiWindowStatus;
    }

    @Override
    public String realmGet$pin() {
        return this.pin;
    }

    @Override
    public int realmGet$powerKey() {
        return this.powerKey;
    }

    @Override
    public int realmGet$recentKey() {
        return this.recentKey;
    }

    @Override
    public int realmGet$statusBar() {
        return this.statusBar;
    }

    @Override
    public int realmGet$unknownSrc() {
        return this.unknownSrc;
    }

    @Override
    public int realmGet$usbDebuggingStatus() {
        return this.usbDebuggingStatus;
    }

    @Override
    public int realmGet$volumeDownKey() {
        return this.volumeDownKey;
    }

    @Override
    public int realmGet$volumeKey() {
        return this.volumeKey;
    }

    @Override
    public int realmGet$wifiKey() {
        return this.wifiKey;
    }

    /**
     * On a managed object Realm requires writes through these accessors to happen inside a write
     * transaction; on a plain instance they simply assign the field.
     */
    public void realmSet$backKey(int backKey) {
        this.backKey = backKey;
    }

    public void realmSet$bluetoothKey(int bluetoothKey) {
        this.bluetoothKey = bluetoothKey;
    }

    public void realmSet$factoryReset(int factoryReset) {
        this.factoryReset = factoryReset;
    }

    public void realmSet$firmwareUpgrade(int firmwareUpgrade) {
        this.firmwareUpgrade = firmwareUpgrade;
    }

    public void realmSet$gpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void realmSet$homeKey(int homeKey) {
        this.homeKey = homeKey;
    }

    /**
     * Accepts null and stores it as is.
     */
    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$isPinEnable(int isPinEnable) {
        this.isPinEnable = isPinEnable;
    }

    public void realmSet$multiWindowStatus(int multiWindowStatus) {
        this.multiWindowStatus = multiWindowStatus;
    }

    public void realmSet$pin(String pin) {
        this.pin = pin;
    }

    public void realmSet$powerKey(int powerKey) {
        this.powerKey = powerKey;
    }

    public void realmSet$recentKey(int recentKey) {
        this.recentKey = recentKey;
    }

    public void realmSet$statusBar(int statusBar) {
        this.statusBar = statusBar;
    }

    public void realmSet$unknownSrc(int unknownSrc) {
        this.unknownSrc = unknownSrc;
    }

    public void realmSet$usbDebuggingStatus(int usbDebuggingStatus) {
        this.usbDebuggingStatus = usbDebuggingStatus;
    }

    public void realmSet$volumeDownKey(int volumeDownKey) {
        this.volumeDownKey = volumeDownKey;
    }

    public void realmSet$volumeKey(int volumeKey) {
        this.volumeKey = volumeKey;
    }

    public void realmSet$wifiKey(int wifiKey) {
        this.wifiKey = wifiKey;
    }

    /**
     * Setters pass the int through unchanged with no range check, so any value, negative included,
     * is stored; for example setBackKey(-3) leaves getBackKey() returning -3 on a plain instance.
     */
    public void setBackKey(int i) {
        realmSet$backKey(i);
    }

    public void setBluetoothKey(int i) {
        realmSet$bluetoothKey(i);
    }

    public void setFactoryReset(int i) {
        realmSet$factoryReset(i);
    }

    public void setFirmwareUpgrade(int i) {
        realmSet$firmwareUpgrade(i);
    }

    public void setGpsStatus(int i) {
        realmSet$gpsStatus(i);
    }

    public void setHomeKey(int i) {
        realmSet$homeKey(i);
    }

    /**
     * Routes through realmSet$id, so on a managed proxy the new id is written by the proxy's
     * override rather than by the field assignment shown above.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    public void setIsPinEnable(int i) {
        realmSet$isPinEnable(i);
    }

    public void setMultiWindowStatus(int i) {
        realmSet$multiWindowStatus(i);
    }

    /**
     * Like setId, this stores null when given null and does not check the text.
     */
    public void setPin(String pin) {
        realmSet$pin(pin);
    }

    public void setPowerKey(int i) {
        realmSet$powerKey(i);
    }

    public void setRecentKey(int i) {
        realmSet$recentKey(i);
    }

    public void setStatusBar(int i) {
        realmSet$statusBar(i);
    }

    public void setUnknownSrc(int i) {
        realmSet$unknownSrc(i);
    }

    public void setUsbDebuggingStatus(int i) {
        realmSet$usbDebuggingStatus(i);
    }

    public void setVolumeDownKey(int i) {
        realmSet$volumeDownKey(i);
    }

    /**
     * volumeKey and volumeDownKey are independent ints, so setting one never changes the other.
     */
    public void setVolumeKey(int i) {
        realmSet$volumeKey(i);
    }

    public void setWifiKey(int i) {
        realmSet$wifiKey(i);
    }
}
