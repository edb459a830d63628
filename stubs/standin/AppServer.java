/*
 * Stand-in of the app's server for the tests. It is not the real server: it answers
 * the paths the app calls (retrofit/RetrofitService, utils/Keys, utils/Constants, helpers/APIManager
 * and the activities and services that call the server) with the JSON fields the app reads, and it
 * keeps accounts, profiles, devices, app lists, logs and exported collections in memory
 * (ServerData), seeded from seed.json.
 *
 * Plain JDK HttpServer + Gson, Java 8. Binds 127.0.0.1 only.
 *
 *   AppServer server = new AppServer();   // loads seed.json (see ServerData.readDefaultSeed)
 *   server.start(0);                      // 0 = a free port
 *   String base = server.getBaseUrl();    // "http://127.0.0.1:PORT/"
 *   ... server.setPaid("parent@example.com", true); server.getAppPackages(serial); ...
 *
 * Matching is on the end of the path, so any base prefix works ("http://h/", "http://h/api/v1/").
 * Paths that carry parameters in segments (register/, authenticate/, setdevicedetails/,
 * setdeviceprovisionstatus/, setdevicelog/) are found by that segment, and empty segments ("a//b")
 * are kept as empty values.
 *
 * Who is calling: the Authorization header (the token app/login returned), else the serialNumber of
 * a registered device.
 *
 * Answers: success is {"status":1,"respones_msg":..,"data":..} with 200 or 201.
 * Errors are non-2xx with {"status":0,"respones_msg":..}; for device requests an
 * unknown serial adds "deviceNotExist":true (404), a deleted device "deviceDeleted":true (410) and a
 * device logged out from the server "is_logout":1 (401), which is what APIManager.checkErrorResponse
 * looks for. The Knox paths that the app reads as Call<String> answer a JSON string literal
 * ("Success", or the refusal text).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class AppServer extends ServerData {

    private HttpServer http;

    /** Loads stubs/standin/seed.json (see ServerData.readDefaultSeed). */
    public AppServer() throws IOException {
        loadSeed(readDefaultSeed());
    }

    public AppServer start(int port) throws IOException {
        if (http != null) throw new IllegalStateException("already started");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String getBaseUrl() {
        if (http == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Makes a QR login for an account, as the dashboard would show it: {apiUrl, email, iv,
     * encryptedData}. app/login with this iv and encryptedData (and a serialNumber) logs in
     * without the password. The pair is an opaque credential here; the real encryption is unknown.
     */
    public synchronized JsonObject issueQrLogin(String email) {
        Account a = accountByEmail(email);
        if (a == null) return null;
        Random r = new Random();
        byte[] iv = new byte[16], data = new byte[32];
        r.nextBytes(iv);
        r.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte x : iv) hex.append(String.format("%02x", x));
        String enc = Base64.getEncoder().encodeToString(data);
        a.qrLogins.add(new String[]{hex.toString(), enc});
        JsonObject o = new JsonObject();
        o.addProperty("apiUrl", http != null ? getBaseUrl() : "");
        o.addProperty("email", a.email);
        o.addProperty("iv", hex.toString());
        o.addProperty("encryptedData", enc);
        return o;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // Not URI.getRawPath(): "//setdevicelog/..." would be read as an authority.
            String target = ex.getRequestURI().toString();
            int hash = target.indexOf('#');
            if (hash >= 0) target = target.substring(0, hash);
            int qm = target.indexOf('?');
            String rawQuery = qm < 0 ? null : target.substring(qm + 1);
            String rawPath = qm < 0 ? target : target.substring(0, qm);
            Map<String, String> query = parseQuery(rawQuery);
            String text = readAll(ex.getRequestBody());
            JsonObject body = parseBody(text);
            String authHeader = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + rawPath + (rawQuery != null ? "?" + rawQuery : ""));
                reply = route(rawPath, query, body, authHeader);
            }
        } catch (RuntimeException e) {
            reply = err(500, "Server error: " + e);
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k.replace('+', ' ')), decode(v.replace('+', ' ')));
        }
        return map;
    }

    /** A JSON object body; anything else gives an empty object. */
    static JsonObject parseBody(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON
        }
        return new JsonObject();
    }

    /** Percent-decoding for path segments and query parts ("+" stays "+" in paths). */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                    // keep the '%'
                }
            }
            int cp = s.codePointAt(i);
            byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
            i += Character.charCount(cp) - 1;
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static JsonObject msg(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("respones_msg", message);
        return o;
    }

    static Reply ok(int code, String message, JsonElement data) {
        JsonObject o = msg(1, message);
        if (data != null) o.add("data", data);
        return new Reply(code, o.toString());
    }

    static Reply err(int code, String message) {
        return new Reply(code, msg(0, message).toString());
    }

    /** For the Call<String> paths: a JSON string literal, readable by a Gson or a scalars converter. */
    static Reply text(int code, String s) {
        return new Reply(code, new JsonPrimitive(s).toString());
    }

    static boolean endsWith(List<String> seg, String route) {
        String[] r = route.split("/");
        if (seg.size() < r.length) return false;
        for (int i = 0; i < r.length; i++) {
            if (!seg.get(seg.size() - r.length + i).equals(r[i])) return false;
        }
        return true;
    }

    /** Values after the first segment equal to key, empty ones kept; null when key is absent. */
    static List<String> after(List<String> raw, String key) {
        int i = raw.indexOf(key);
        return i < 0 ? null : new ArrayList<>(raw.subList(i + 1, raw.size()));
    }

    static String param(List<String> p, int i) {
        return p != null && i < p.size() ? p.get(i) : "";
    }

    // ---------------------------------------------------------------- dispatch

    Reply route(String rawPath, Map<String, String> q, JsonObject b, String authHeader) {
        List<String> raw = new ArrayList<>();
        String[] parts = rawPath.split("/", -1);
        for (int i = 1; i < parts.length; i++) raw.add(decode(parts[i]));
        List<String> seg = new ArrayList<>();
        for (String s : raw) if (!s.isEmpty()) seg.add(s);
        Session s = session(authHeader == null ? "" : authHeader.trim());

        if (endsWith(seg, "app/login")) return login(b);
        if (endsWith(seg, "app/user/send/forget-password-link")) return forgotPassword(b);
        if (endsWith(seg, "app/device/register")) return registerDevice(b, s);
        if (endsWith(seg, "app/device/detail")) return deviceDetail(q, b, s);
        if (endsWith(seg, "app/device/profile/detail")) return profileDetail(q, b, s);
        if (endsWith(seg, "app/device/profile/update")) return profileUpdate(q, b, s);
        if (endsWith(seg, "app/device/update")) return deviceUpdate(q, b, s);
        if (endsWith(seg, "app/update/user")) return updateUser(q, b, s);
        if (endsWith(seg, "app/device/log")) return deviceLog(q, b, s);
        if (endsWith(seg, "app/logout")) return logout(q, b, s);
        if (endsWith(seg, "app/device/application/updateDeviceApplicationStatus")) return appStatus(q, b, s);
        if (endsWith(seg, "app/device/application/create") || endsWith(seg, "app/device/application/update")) return appsUpload(q, b, s);
        if (endsWith(seg, "app/user/export/create")) return exportCreate(q, b, s);
        if (endsWith(seg, "app/user/export/list")) return exportList(q, b, s);
        if (seg.size() >= 2 && endsWith(seg.subList(0, seg.size() - 1), "app/user/export/delete")) return exportDelete(seg.get(seg.size() - 1), q, b, s);
        if (endsWith(seg, "app/user/bloatware/create")) return bloatwareCreate(b);
        if (endsWith(seg, "notification/open")) return notificationOpen(b);

        if (raw.contains("register")) return knoxRegister(after(raw, "register"));
        if (raw.contains("authenticate")) return knoxAuthenticate(after(raw, "authenticate"));
        if (raw.contains("setdevicedetails")) return systemInfo(after(raw, "setdevicedetails"));
        if (raw.contains("setdeviceprovisionstatus")) return provision(after(raw, "setdeviceprovisionstatus"));
        if (raw.contains("setdevicelog")) return cloudLog(after(raw, "setdevicelog"));
        return err(404, "Not found: " + rawPath);
    }

    // ---------------------------------------------------------------- identity

    static String serialOf(Map<String, String> q, JsonObject b, Session s) {
        if (!str(b, "serialNumber").trim().isEmpty()) return str(b, "serialNumber").trim();
        if (q.get("serialNumber") != null && !q.get("serialNumber").trim().isEmpty()) return q.get("serialNumber").trim();
        return s != null ? s.serialNumber : "";
    }

    /** The calling account: session, else the device's owner. */
    Account userOf(Session s, String serial) {
        if (s != null) return accounts.get(s.userId);
        Device d = serial.isEmpty() ? null : devices.get(serial);
        return d != null && !"deleted".equals(d.status) ? accounts.get(d.userId) : null;
    }

    /** Null when the device may be served, else the error answer checkErrorResponse acts on. */
    Reply deviceProblem(String serial) {
        if (serial == null || serial.isEmpty()) return err(400, "Invalid serial number.");
        Device d = devices.get(serial);
        JsonObject o;
        if (d == null) {
            o = msg(0, "Device does not exist.");
            o.addProperty("deviceNotExist", true);
            return new Reply(404, o.toString());
        }
        if ("deleted".equals(d.status)) {
            o = msg(0, "Device has been deleted.");
            o.addProperty("deviceDeleted", true);
            return new Reply(410, o.toString());
        }
        if ("loggedOut".equals(d.status)) {
            o = msg(0, "Device has been logged out.");
            o.addProperty("is_logout", 1);
            return new Reply(401, o.toString());
        }
        return null;
    }

    static JsonObject profileJson(Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", p.id);
        o.addProperty("profileId", p.id);
        o.addProperty("userId", p.userId);
        o.addProperty("name", p.serialNumber == null ? "" : p.serialNumber); // the app reads it as the device serial (oldSerialNumber)
        o.addProperty("profileName", p.profileName);
        o.addProperty("pin", p.pin);
        o.addProperty("appName", p.appName);
        o.addProperty("profileCounter", p.profileCounter);
        o.add("advancedSettings", p.advancedSettings.deepCopy());
        return o;
    }

    // ---------------------------------------------------------------- account and login

    /** POST app/login {email, password, fcmToken, serialNumber, appName, appVersion[, iv, encryptedData]} */
    Reply login(JsonObject b) {
        String email = str(b, "email").trim();
        if (email.isEmpty()) return err(400, "Please enter email.");
        Account a = accountByEmail(email);
        if (a == null) return err(404, "User not found with this email.");
        String serial = str(b, "serialNumber").trim();
        String iv = str(b, "iv"), enc = str(b, "encryptedData");
        if (!iv.isEmpty() && !enc.isEmpty()) {
            if (serial.isEmpty()) return err(400, "Invalid serial number.");
            boolean found = false;
            for (String[] pair : a.qrLogins) found |= pair[0].equals(iv) && pair[1].equals(enc);
            if (!found) return err(401, "Invalid QR code. Please scan again.");
        } else if (!a.password.equals(str(b, "password"))) {
            return err(401, "Invalid password");
        }
        Session s = new Session();
        s.token = newToken();
        s.userId = a.id;
        s.serialNumber = serial;
        sessions.put(s.token, s);

        JsonObject data = new JsonObject();
        data.addProperty("token", s.token);
        JsonObject user = new JsonObject();
        user.addProperty("_id", a.id);
        user.addProperty("name", a.name);
        user.addProperty("email", a.email);
        user.addProperty("stripeCustomerId", a.stripeCustomerId);
        user.addProperty("email_verify", a.emailVerify);
        user.addProperty("enable_two_step_email_verification", false);
        data.add("user", user);

        if (!serial.isEmpty() && a.paid) {
            for (Profile p : profilesOf(a.id, null)) {
                Device d = devices.get(serial);
                if (serial.equals(p.serialNumber) && d != null && !"deleted".equals(d.status)) {
                    d.status = "active";
                    setFcm(d, str(b, "fcmToken"));
                    data.add("deviceProfile", profileJson(p));
                    break;
                }
            }
        }
        data.addProperty("purchasedDevices", purchased(a, true));
        data.addProperty("enrolledDevices", enrolled(a, true));
        data.addProperty("nonSubscriptionPurchasedDevices", purchased(a, false));
        data.addProperty("nonSubscriptionEnrolledDevices", enrolled(a, false));
        JsonArray subs = new JsonArray(), nonSubs = new JsonArray();
        for (Profile p : profilesOf(a.id, true)) subs.add(profileJson(p));
        for (Profile p : profilesOf(a.id, false)) nonSubs.add(profileJson(p));
        data.add("userProfiles", subs);
        data.add("nonSubscriptionUserProfiles", nonSubs);
        return ok(200, "Login successful", data);
    }

    /** POST app/user/send/forget-password-link {email} */
    Reply forgotPassword(JsonObject b) {
        String email = str(b, "email").trim();
        if (email.isEmpty()) return err(400, "Please enter email.");
        if (accountByEmail(email) == null) return err(404, "This email is not registered with us.");
        return ok(200, "Password reset link has been sent to your email.", null);
    }

    /**
     * POST app/device/register {oldSerialNumber, serialNumber, appVersion, appName, deviceName,
     * appVersionCode, fcmToken}. appName ending in "OT" (PDOT, PDOWOT) uses the non-subscription
     * seats, others (PD, PDOW) the subscription seats.
     */
    Reply registerDevice(JsonObject b, Session s) {
        String serial = str(b, "serialNumber").trim();
        String fcm = str(b, "fcmToken");
        Account a = userOf(s, "");
        if (a == null) return err(401, "Session expired. Please login again.");
        if (serial.isEmpty()) return err(400, "Invalid serial number.");
        Device d = devices.get(serial);
        if (d != null && "active".equals(d.status) && !a.id.equals(d.userId)) {
            return err(409, "Please logout from another device before registering this one.");
        }
        if (!a.paid) return err(402, "Please purchase plan to add this device.");
        String appName = str(b, "appName");
        boolean subscription = !appName.toUpperCase(Locale.ROOT).endsWith("OT");
        String deviceName = str(b, "deviceName").trim();
        String oldSerial = str(b, "oldSerialNumber").trim();

        Profile chosen = null;
        if (!oldSerial.isEmpty() && !oldSerial.equals(serial)) { // licence transfer from the old device
            for (Profile p : profilesOf(a.id, null)) {
                if (oldSerial.equals(p.serialNumber)) chosen = p;
            }
            if (chosen != null) {
                Device old = devices.get(oldSerial);
                if (old != null) old.status = "deleted";
                for (Session x : sessions.values()) if (oldSerial.equals(x.serialNumber)) x.valid = false;
            }
        }
        if (chosen == null) {
            for (Profile p : profilesOf(a.id, null)) if (serial.equals(p.serialNumber)) chosen = p;
        }
        if (chosen == null) {
            if (enrolled(a, subscription) >= purchased(a, subscription)) {
                return err(403, "You can not add more device. Please upgrade your plan.");
            }
            for (Profile p : profilesOf(a.id, subscription)) {
                if (p.serialNumber == null && !deviceName.isEmpty() && deviceName.equalsIgnoreCase(p.profileName)) chosen = p;
            }
            if (chosen == null) {
                chosen = new Profile();
                chosen.id = newId();
                chosen.userId = a.id;
                chosen.profileName = deviceName;
                chosen.appName = appName.isEmpty() ? "PD" : appName;
                chosen.subscription = subscription;
                profiles.put(chosen.id, chosen);
            }
        }
        for (Profile p : profiles.values()) if (p != chosen && serial.equals(p.serialNumber)) p.serialNumber = null;
        chosen.serialNumber = serial;
        if (!deviceName.isEmpty()) chosen.profileName = deviceName;

        if (d == null) {
            d = new Device();
            d.serialNumber = serial;
            devices.put(serial, d);
        }
        if (!a.id.equals(d.userId)) d.applications.clear();
        d.userId = a.id;
        d.profileId = chosen.id;
        d.status = "active";
        setFcm(d, fcm);
        s.serialNumber = serial;
        JsonObject data = new JsonObject();
        data.addProperty("profileId", chosen.id);
        return ok(201, "Device registered successfully", data);
    }

    /** POST app/logout {serialNumber} */
    Reply logout(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        Device d = devices.get(serial);
        if (d != null && !"deleted".equals(d.status)) d.status = "loggedOut";
        for (Session x : sessions.values()) if (x == s || (!serial.isEmpty() && serial.equals(x.serialNumber))) x.valid = false;
        return ok(200, "Logged out successfully", null);
    }

    // ---------------------------------------------------------------- device, profile, apps

    /** GET app/device/detail?serialNumber= : the app list and profile data of the device. */
    Reply deviceDetail(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        Reply problem = deviceProblem(serial);
        if (problem != null) return problem;
        Device d = devices.get(serial);
        Profile p = profiles.get(d.profileId);
        JsonObject data = new JsonObject();
        data.addProperty("userId", d.userId);
        data.addProperty("profileId", d.profileId == null ? "" : d.profileId);
        if (p != null) data.addProperty("profileCounter", p.profileCounter);
        int battery = intOf(d.details, "batteryLevel", Integer.MIN_VALUE);
        if (battery != Integer.MIN_VALUE) data.addProperty("batteryLevel", battery);
        if (has(d.details, "appInstallationDate")) data.addProperty("appInstallationDate", str(d.details, "appInstallationDate"));
        JsonArray apps = new JsonArray();
        for (JsonObject app : d.applications.values()) {
            JsonObject o = app.deepCopy();
            o.addProperty("appIcon", str(app, "application_icon"));
            apps.add(o);
        }
        data.add("applications", apps);
        return ok(200, "Device details", data);
    }

    /** GET app/device/profile/detail?profileId= */
    Reply profileDetail(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        if (!serial.isEmpty() && devices.containsKey(serial)) {
            Reply problem = deviceProblem(serial);
            if (problem != null) return problem;
        }
        String id = q.containsKey("profileId") ? q.get("profileId") : "";
        if (id.isEmpty()) return err(400, "profileId is required.");
        Profile p = profiles.get(id);
        if (p == null) {
            JsonObject o = msg(0, "Profile does not exist.");
            o.addProperty("deviceNotExist", true);
            return new Reply(404, o.toString());
        }
        if (p.serialNumber != null) {
            Reply problem = deviceProblem(p.serialNumber);
            if (problem != null) return problem;
        } else {
            for (Device d : devices.values()) {
                if (p.id.equals(d.profileId) && "deleted".equals(d.status)) return deviceProblem(d.serialNumber);
            }
        }
        return ok(200, "Profile details", profileJson(p));
    }

    /** POST app/device/profile/update {profileId, pin, advancedSettings{...}} */
    Reply profileUpdate(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        if (!serial.isEmpty() && devices.containsKey(serial)) {
            Reply problem = deviceProblem(serial);
            if (problem != null) return problem;
        }
        String id = str(b, "profileId");
        if (id.isEmpty() && devices.containsKey(serial)) id = devices.get(serial).profileId;
        Profile p = id == null ? null : profiles.get(id);
        if (p == null) {
            JsonObject o = msg(0, "Profile does not exist.");
            o.addProperty("deviceNotExist", true);
            return new Reply(404, o.toString());
        }
        if (b.has("pin")) p.pin = str(b, "pin");
        if (b.has("advancedSettings") && b.get("advancedSettings").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("advancedSettings").entrySet()) {
                p.advancedSettings.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return ok(200, "Profile updated successfully", profileJson(p));
    }

    /** POST app/device/update {serialNumber, profileCounter, batteryLevel, osVersion, ..., location, fcmToken} */
    Reply deviceUpdate(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        Reply problem = deviceProblem(serial);
        if (problem != null) return problem;
        Device d = devices.get(serial);
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().equals("serialNumber")) d.details.add(e.getKey(), e.getValue().deepCopy());
        }
        setFcm(d, str(b, "fcmToken"));
        return ok(200, "Device details updated successfully", null);
    }

    /** POST app/update/user {fcmToken}: the caller's device (session or serialNumber) gets the new token. */
    Reply updateUser(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        String fcm = str(b, "fcmToken");
        if (fcm.isEmpty()) return err(400, "fcmToken is required.");
        if (serial.isEmpty()) {
            if (s == null) return err(401, "Unauthorized. Please login again.");
            return ok(200, "User updated successfully", null); // logged in, no device registered yet
        }
        Reply problem = deviceProblem(serial);
        if (problem != null) return problem;
        setFcm(devices.get(serial), fcm);
        return ok(200, "User updated successfully", null);
    }

    /** POST app/device/log {serialNumber, deviceActivity, activityResult}: always recorded. */
    Reply deviceLog(Map<String, String> q, JsonObject b, Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("serialNumber", serialOf(q, b, s));
        o.addProperty("deviceActivity", str(b, "deviceActivity"));
        o.addProperty("activityResult", str(b, "activityResult"));
        o.addProperty("time", now());
        deviceLogs.add(o);
        return ok(200, "Log saved", null);
    }

    /** POST notification/open {notificationId, deviceId}: the open is recorded. */
    Reply notificationOpen(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("notificationId", str(b, "notificationId"));
        o.addProperty("deviceId", str(b, "deviceId"));
        o.addProperty("time", now());
        openedNotifications.add(o);
        return ok(200, "Notification opened", null);
    }

    /**
     * The app-list upload: "applications" replaces the whole list; "newApplications" adds or
     * replaces entries and "removedApplications" (names) removes them. Served on
     * app/device/application/create and app/device/application/update.
     */
    Reply appsUpload(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        Reply problem = deviceProblem(serial);
        if (problem != null) return problem;
        Device d = devices.get(serial);
        if (b.has("applications") && b.get("applications").isJsonArray()) {
            d.applications.clear();
            for (JsonObject app : objects(b, "applications")) putApp(d, app);
        }
        for (JsonObject app : objects(b, "newApplications")) putApp(d, app);
        if (b.has("removedApplications") && b.get("removedApplications").isJsonArray()) {
            removeApps(d, b.getAsJsonArray("removedApplications"));
        }
        return ok(201, "Applications saved successfully", null);
    }

    /** POST app/device/application/updateDeviceApplicationStatus {serialNumber, appDisable, profileId}: every app of the device. */
    Reply appStatus(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        Reply problem = deviceProblem(serial);
        if (problem != null) return problem;
        Device d = devices.get(serial);
        boolean disable = "true".equalsIgnoreCase(str(b, "appDisable"));
        for (JsonObject app : d.applications.values()) app.addProperty("app_disable", disable);
        return ok(200, "Application status updated successfully", null);
    }

    // ---------------------------------------------------------------- exported collections

    /** POST app/user/export/create {serialNumber, appName, disabledApplications[], exportName} */
    Reply exportCreate(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        if (devices.containsKey(serial)) {
            Reply problem = deviceProblem(serial);
            if (problem != null) return problem;
        }
        Account a = userOf(s, serial);
        if (a == null) return err(401, "Unauthorized. Please login again.");
        String name = str(b, "exportName").trim();
        if (name.isEmpty()) return err(400, "Please enter collection name.");
        Export x = new Export();
        x.id = newId();
        x.userId = a.id;
        x.exportName = name;
        if (b.has("disabledApplications") && b.get("disabledApplications").isJsonArray()) {
            x.disabledApplications = b.getAsJsonArray("disabledApplications").deepCopy();
        }
        exports.put(x.id, x);
        return ok(201, "Collection exported successfully", null);
    }

    /** GET app/user/export/list : data is the array of the caller's collections. */
    Reply exportList(Map<String, String> q, JsonObject b, Session s) {
        String serial = serialOf(q, b, s);
        if (devices.containsKey(serial)) {
            Reply problem = deviceProblem(serial);
            if (problem != null) return problem;
        }
        Account a = userOf(s, serial);
        if (a == null) return err(401, "Unauthorized. Please login again.");
        JsonArray list = new JsonArray();
        for (Export x : exports.values()) if (x.userId.equals(a.id)) list.add(exportJson(x));
        return ok(200, "Exported collections", list);
    }

    /** DELETE app/user/export/delete/{id} */
    Reply exportDelete(String id, Map<String, String> q, JsonObject b, Session s) {
        Export x = exports.get(id);
        Account a = userOf(s, serialOf(q, b, s));
        if (x == null || (a != null && !a.id.equals(x.userId))) return err(404, "Collection not found.");
        exports.remove(id);
        return ok(200, "Collection deleted successfully", null);
    }

    // ---------------------------------------------------------------- reports and notifications

    /** POST app/user/bloatware/create {packageName, isBloatware, reason} */
    Reply bloatwareCreate(JsonObject b) {
        if (str(b, "packageName").trim().isEmpty()) return err(400, "packageName is required.");
        return ok(201, "Thank you for reporting", null);
    }

    // ---------------------------------------------------------------- Knox licence paths (Call<String> / AuthResponse)

    /** The app sends the password URL-safe Base64 encoded. */
    boolean basicPasswordOk(String given) {
        try {
            return new String(Base64.getUrlDecoder().decode(given), StandardCharsets.UTF_8).equals(basicPassword);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** register/{deviceId}/{encodedPassword}/{subscriptionCode}/{description}: "Success" or the refusal. */
    Reply knoxRegister(List<String> p) {
        String deviceId = param(p, 0), password = param(p, 1), code = param(p, 2).trim();
        if (deviceId.isEmpty()) return text(400, "Invalid device id");
        if (!basicPasswordOk(password)) return text(401, "Invalid credentials");
        Code c = codes.get(code);
        if (c == null) return text(404, "Invalid subscription code");
        Account a = accountByEmail(c.email);
        if (a == null || !a.paid) return text(402, "Please purchase plan");
        if (!c.deviceIds.contains(deviceId)) {
            if (c.deviceIds.size() >= c.seats) return text(403, "You can not add more device");
            c.deviceIds.add(deviceId);
        }
        KnoxDevice k = knoxDevices.get(deviceId);
        if (k == null) {
            k = new KnoxDevice();
            knoxDevices.put(deviceId, k);
        }
        k.code = code;
        return text(200, "Success");
    }

    /** authenticate/{deviceId}/{encodedPassword}: {"token": ...} for a device registered with a paid code. */
    Reply knoxAuthenticate(List<String> p) {
        String deviceId = param(p, 0);
        if (!basicPasswordOk(param(p, 1))) return err(401, "Invalid credentials");
        KnoxDevice k = knoxDevices.get(deviceId);
        if (k == null) return err(404, "Device not registered");
        Code c = codes.get(k.code);
        Account a = c == null ? null : accountByEmail(c.email);
        if (a == null || !a.paid) return err(402, "Please purchase plan");
        JsonObject o = new JsonObject();
        o.addProperty("token", newToken());
        return new Reply(200, o.toString());
    }

    static final String[] SYSTEM_INFO_FIELDS = {"deviceId", "appVersion", "appName", "androidVersion", "iccid",
            "model", "internalStorage", "externalStorage", "internalStorage2", "profileCounter", "provisionId"};

    /** setdevicedetails/{11 segments, see SYSTEM_INFO_FIELDS} */
    Reply systemInfo(List<String> p) {
        if (p.size() < SYSTEM_INFO_FIELDS.length) return text(400, "Invalid request");
        KnoxDevice k = knoxDevices.get(p.get(0));
        if (k == null) return text(404, "Unknown device");
        JsonObject o = new JsonObject();
        for (int i = 0; i < SYSTEM_INFO_FIELDS.length; i++) o.addProperty(SYSTEM_INFO_FIELDS[i], p.get(i));
        o.addProperty("time", now());
        k.systemInfo = o;
        return text(200, "Success");
    }

    /** setdeviceprovisionstatus/{status}/{provisionId} */
    Reply provision(List<String> p) {
        String status = param(p, 0), id = param(p, 1);
        if (id.isEmpty()) return text(400, "Invalid provision id");
        provisionStatus.put(id, status);
        return text(200, "Success");
    }

    /** setdevicelog/{deviceName}/{log}/{result}/{provisionId} */
    Reply cloudLog(List<String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceName", param(p, 0));
        o.addProperty("log", param(p, 1));
        o.addProperty("result", param(p, 2));
        o.addProperty("provisionId", param(p, 3));
        o.addProperty("time", now());
        cloudLogs.add(o);
        return text(200, "Success");
    }
}
