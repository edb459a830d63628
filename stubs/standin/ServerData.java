/*
 * Stand-in of the app's server for the tests: the in-memory data it keeps.
 *
 * Everything lives in memory and starts from a seed file (seed.json next to this source) with
 * this shape, every key optional:
 *
 *   { "basicPassword": "...",                 // the Knox register/authenticate password (URL-safe Base64 in the URL)
 *     "accounts": [ { "_id", "email", "password", "name", "stripeCustomerId", "emailVerify",
 *                     "purchasedDevices", "nonSubscriptionPurchasedDevices",
 *                     "qrLogins": [ { "iv", "encryptedData" } ] } ],
 *     "profiles": [ { "_id", "userId", "profileName", "pin", "appName", "subscription",
 *                     "serialNumber", "profileCounter", "advancedSettings": { ... } } ],
 *     "devices":  [ { "serialNumber", "userId", "profileId", "status",
 *                     "fcmToken", "applications": [ { "package_name", "app_disable", ... } ] } ],
 *     "subscriptionCodes": [ { "code", "email", "seats" } ],
 *     "exports": [ { "_id", "userId", "exportName", "disabledApplications": [] } ] }
 *
 * Every plan starts unpaid, whatever the seed says: only setPaid(email, true), called by a test,
 * makes an account paid. Unpaid accounts report 0 purchased devices and are refused device
 * registration with "Please purchase plan".
 *
 * The public methods are the test-facing accessors and switches. They lock on this object, as the
 * request dispatch in AppServer does.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ServerData {

    /** The advancedSettings keys the app sends and reads (utils/Keys). */
    static final String[] SETTING_KEYS = {
            "disableFactoryReset", "disableHomeKey", "disableBackKey", "disableRecentsKey",
            "disablePowerKey", "disableVolumeUpKey", "disableVolumeDownKey", "DisableOSUpdates",
            "DisableBluetooth", "disableWiFi", "disableGPS", "disableMultiWindow",
            "disableUsbDebugging", "disableUnknownSource", "disableStatusBar",
            "disbableBixbyPackages", "disableCarboardAppsOnGearVR", "disableOverTheAir",
            "disableFirmwareUpgrades"};

    static final class Account {
        String id, email, password, name, stripeCustomerId = "";
        boolean paid, emailVerify = true;
        int purchasedDevices, nonSubscriptionPurchasedDevices;
        final List<String[]> qrLogins = new ArrayList<>();
    }

    static final class Profile {
        String id, userId, profileName = "", pin = "", appName = "PD";
        boolean subscription = true;
        String serialNumber; // the device it is registered to, or null
        int profileCounter = 1;
        JsonObject advancedSettings = defaultSettings();
    }

    static final class Device {
        String serialNumber, userId, profileId;
        String status = "active"; // active | loggedOut | deleted
        final List<String> fcmTokens = new ArrayList<>();
        final JsonObject details = new JsonObject();
        final LinkedHashMap<String, JsonObject> applications = new LinkedHashMap<>();
    }

    static final class Session {
        String token, userId, serialNumber = "";
        boolean valid = true;
    }

    static final class Code {
        String code, email;
        int seats;
        final List<String> deviceIds = new ArrayList<>();
    }

    static final class KnoxDevice {
        String code;
        JsonObject systemInfo;
    }

    static final class Export {
        String id, userId, exportName;
        JsonArray disabledApplications = new JsonArray();
    }

    String basicPassword = "YOUR_BASIC_PASSWORD";

    final LinkedHashMap<String, Account> accounts = new LinkedHashMap<>(); // by id
    final LinkedHashMap<String, Profile> profiles = new LinkedHashMap<>(); // by id
    final LinkedHashMap<String, Device> devices = new LinkedHashMap<>(); // by serial
    final LinkedHashMap<String, Session> sessions = new LinkedHashMap<>(); // by token
    final LinkedHashMap<String, Code> codes = new LinkedHashMap<>();
    final LinkedHashMap<String, KnoxDevice> knoxDevices = new LinkedHashMap<>(); // by deviceId
    final LinkedHashMap<String, Export> exports = new LinkedHashMap<>();
    final LinkedHashMap<String, String> provisionStatus = new LinkedHashMap<>(); // provisionId -> status
    final List<JsonObject> deviceLogs = new ArrayList<>();
    final List<JsonObject> cloudLogs = new ArrayList<>();
    final List<JsonObject> openedNotifications = new ArrayList<>();
    final List<String> requests = new ArrayList<>();
    private long idCounter = 0x5f0000;
    private String seed;

    // ---------------------------------------------------------------- seed

    /** Finds stubs/standin/seed.json in the working dir or one of its parents. */
    static String readDefaultSeed() throws IOException {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (int up = 0; dir != null && up < 4; up++, dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/standin/seed.json");
            if (f.isFile()) return readFile(f);
        }
        throw new IOException("stubs/standin/seed.json not found");
    }

    static String readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    synchronized void loadSeed(String json) {
        this.seed = json;
        JsonObject seed = JsonParser.parseString(json).getAsJsonObject();
        if (seed.has("basicPassword")) basicPassword = str(seed, "basicPassword");
        for (JsonObject o : objects(seed, "accounts")) {
            Account a = new Account();
            a.id = has(o, "_id") ? str(o, "_id") : newId();
            a.email = str(o, "email").trim().toLowerCase(Locale.ROOT);
            a.password = str(o, "password");
            a.name = str(o, "name");
            a.stripeCustomerId = str(o, "stripeCustomerId");
            a.emailVerify = !o.has("emailVerify") || o.get("emailVerify").getAsBoolean();
            a.purchasedDevices = intOf(o, "purchasedDevices", 0);
            a.nonSubscriptionPurchasedDevices = intOf(o, "nonSubscriptionPurchasedDevices", 0);
            a.paid = false; // see the file comment: only setPaid makes a plan paid
            for (JsonObject q : objects(o, "qrLogins")) a.qrLogins.add(new String[]{str(q, "iv"), str(q, "encryptedData")});
            accounts.put(a.id, a);
        }
        for (JsonObject o : objects(seed, "profiles")) {
            Profile p = new Profile();
            p.id = has(o, "_id") ? str(o, "_id") : newId();
            p.userId = str(o, "userId");
            p.profileName = str(o, "profileName");
            p.pin = str(o, "pin");
            if (has(o, "appName")) p.appName = str(o, "appName");
            p.subscription = !o.has("subscription") || o.get("subscription").getAsBoolean();
            p.serialNumber = has(o, "serialNumber") ? str(o, "serialNumber") : null;
            p.profileCounter = intOf(o, "profileCounter", 1);
            if (o.has("advancedSettings") && o.get("advancedSettings").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("advancedSettings").entrySet()) {
                    p.advancedSettings.add(e.getKey(), e.getValue().deepCopy());
                }
            }
            profiles.put(p.id, p);
        }
        for (JsonObject o : objects(seed, "devices")) {
            Device d = new Device();
            d.serialNumber = str(o, "serialNumber");
            d.userId = str(o, "userId");
            d.profileId = str(o, "profileId");
            if (has(o, "status")) d.status = str(o, "status");
            if (has(o, "fcmToken")) d.fcmTokens.add(str(o, "fcmToken"));
            for (JsonObject app : objects(o, "applications")) putApp(d, app);
            devices.put(d.serialNumber, d);
        }
        for (JsonObject o : objects(seed, "subscriptionCodes")) {
            Code c = new Code();
            c.code = str(o, "code");
            c.email = str(o, "email").trim().toLowerCase(Locale.ROOT);
            c.seats = intOf(o, "seats", 1);
            codes.put(c.code, c);
        }
        for (JsonObject o : objects(seed, "exports")) {
            Export x = new Export();
            x.id = has(o, "_id") ? str(o, "_id") : newId();
            x.userId = str(o, "userId");
            x.exportName = str(o, "exportName");
            if (o.has("disabledApplications") && o.get("disabledApplications").isJsonArray()) {
                x.disabledApplications = o.getAsJsonArray("disabledApplications").deepCopy();
            }
            exports.put(x.id, x);
        }
    }

    // ---------------------------------------------------------------- helpers used by AppServer

    static JsonObject defaultSettings() {
        JsonObject s = new JsonObject();
        for (String k : SETTING_KEYS) s.addProperty(k, false);
        return s;
    }

    String newId() {
        return String.format("%024x", ++idCounter);
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    /** The value as text: "" when absent or null, the JSON text for objects and arrays. */
    static String str(JsonObject o, String key) {
        if (!has(o, key)) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String key, int dflt) {
        try {
            return has(o, key) ? Integer.parseInt(str(o, key).trim()) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        }
        return list;
    }

    Account accountByEmail(String email) {
        String e = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        for (Account a : accounts.values()) if (a.email.equals(e)) return a;
        return null;
    }

    /** Profiles of one account, subscription or not. */
    List<Profile> profilesOf(String userId, Boolean subscription) {
        List<Profile> list = new ArrayList<>();
        for (Profile p : profiles.values()) {
            if (p.userId.equals(userId) && (subscription == null || p.subscription == subscription)) list.add(p);
        }
        return list;
    }

    int enrolled(Account a, boolean subscription) {
        int n = 0;
        for (Profile p : profilesOf(a.id, subscription)) if (p.serialNumber != null && !p.serialNumber.isEmpty()) n++;
        return n;
    }

    int purchased(Account a, boolean subscription) {
        if (!a.paid) return 0;
        return subscription ? a.purchasedDevices : a.nonSubscriptionPurchasedDevices;
    }

    /** Stores one uploaded application entry, keyed by package_name; entries without one are dropped. */
    static void putApp(Device d, JsonObject app) {
        String pkg = str(app, "package_name").trim();
        if (pkg.isEmpty()) return;
        JsonObject copy = app.deepCopy();
        copy.addProperty("package_name", pkg);
        copy.addProperty("device_application_installed_dates", installDate(str(app, "device_application_installed_dates")));
        if (!has(copy, "app_disable")) copy.addProperty("app_disable", false);
        d.applications.put(pkg, copy);
    }

    /** The app sends Date.toString() and reads back "yyyy-MM-dd HH:mm:ss". */
    static String installDate(String sent) {
        if (sent == null || sent.trim().isEmpty()) return now();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy"};
        for (String p : patterns) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(p, Locale.US);
                in.setLenient(false);
                Date d = in.parse(sent.trim());
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
            } catch (java.text.ParseException ignored) {
                // next pattern
            }
        }
        return sent;
    }

    static void setFcm(Device d, String token) {
        if (token == null || token.isEmpty()) return;
        if (d.fcmTokens.isEmpty() || !d.fcmTokens.get(d.fcmTokens.size() - 1).equals(token)) d.fcmTokens.add(token);
    }

    // ---------------------------------------------------------------- test switches

    /** Back to the seed: forgets every change made by requests and by tests. */
    public synchronized void reset() {
        accounts.clear();
        profiles.clear();
        devices.clear();
        sessions.clear();
        codes.clear();
        knoxDevices.clear();
        exports.clear();
        provisionStatus.clear();
        deviceLogs.clear();
        cloudLogs.clear();
        openedNotifications.clear();
        requests.clear();
        loadSeed(seed);
    }

    /** The only way to make a plan paid. Returns false for an unknown email. */
    public synchronized boolean setPaid(String email, boolean paid) {
        Account a = accountByEmail(email);
        if (a == null) return false;
        a.paid = paid;
        return true;
    }

    /** Marks a device deleted (as from the dashboard); its profile is freed. Its next request gets deviceDeleted. */
    public synchronized boolean deleteDevice(String serialNumber) {
        Device d = devices.get(serialNumber);
        if (d == null) return false;
        d.status = "deleted";
        for (Profile p : profiles.values()) if (serialNumber.equals(p.serialNumber)) p.serialNumber = null;
        for (Session s : sessions.values()) if (serialNumber.equals(s.serialNumber)) s.valid = false;
        return true;
    }

    /** Changes one advanced setting (as from the dashboard); the profile counter goes up by one. */
    public synchronized boolean setAdvancedSetting(String profileId, String key, boolean value) {
        Profile p = profiles.get(profileId);
        if (p == null) return false;
        p.advancedSettings.addProperty(key, value);
        p.profileCounter++;
        return true;
    }

    // ---------------------------------------------------------------- read accessors

    /** active, loggedOut, deleted, or null for an unknown serial. */
    public synchronized String getDeviceStatus(String serialNumber) {
        Device d = devices.get(serialNumber);
        return d == null ? null : d.status;
    }

    /** What app/device/update last reported (battery, osVersion, location, macAddress, ...). */
    public synchronized JsonObject getDeviceDetails(String serialNumber) {
        Device d = devices.get(serialNumber);
        return d == null ? null : d.details.deepCopy();
    }

    /** Package names of the app list the device uploaded, in upload order. */
    public synchronized List<String> getAppPackages(String serialNumber) {
        Device d = devices.get(serialNumber);
        return d == null ? new ArrayList<String>() : new ArrayList<>(d.applications.keySet());
    }

    /** The last FCM token the device sent (login, register, app/device/update, app/update/user). */
    public synchronized String getFcmToken(String serialNumber) {
        Device d = devices.get(serialNumber);
        return d == null || d.fcmTokens.isEmpty() ? null : d.fcmTokens.get(d.fcmTokens.size() - 1);
    }

    /** app/device/log entries (serialNumber, deviceActivity, activityResult, time). */
    public synchronized List<JsonObject> getDeviceLogs() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : deviceLogs) list.add(o.deepCopy());
        return list;
    }

    /** notification/open entries (notificationId, deviceId, time). */
    public synchronized List<JsonObject> getOpenedNotifications() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : openedNotifications) list.add(o.deepCopy());
        return list;
    }

    /** setdevicelog/ entries (deviceName, log, result, provisionId, time). */
    public synchronized List<JsonObject> getCloudLogs() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : cloudLogs) list.add(o.deepCopy());
        return list;
    }

    static JsonObject exportJson(Export x) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", x.id);
        o.addProperty("exportName", x.exportName);
        o.add("disabledApplications", x.disabledApplications.deepCopy());
        return o;
    }

    public synchronized JsonObject getAdvancedSettings(String profileId) {
        Profile p = profiles.get(profileId);
        return p == null ? null : p.advancedSettings.deepCopy();
    }

    public synchronized boolean isKnoxDeviceRegistered(String deviceId) {
        return knoxDevices.containsKey(deviceId);
    }

    /** setdevicedetails/ segments by name (deviceId, appVersion, appName, androidVersion, iccid, model, ...). */
    public synchronized JsonObject getSystemInfo(String deviceId) {
        KnoxDevice k = knoxDevices.get(deviceId);
        if (k != null && k.systemInfo != null) return k.systemInfo.deepCopy();
        return null;
    }

    /** The last setdeviceprovisionstatus/ status sent for a provision id. */
    public synchronized String getProvisionStatus(String provisionId) {
        return provisionStatus.get(provisionId);
    }

    /** Every request received, as "METHOD /raw/path". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Removes the array's string values from the device's apps. */
    static void removeApps(Device d, JsonArray names) {
        for (JsonElement e : names) d.applications.remove(e.getAsString().trim());
    }

    /** Drops invalid sessions' tokens from lookups without losing history. */
    Session session(String token) {
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        return s != null && s.valid ? s : null;
    }
}
