/*
 * Feeds push messages into MyFirebaseMessagingService and follows them to what the user sees and
 * what the server records. setUp signs in over HTTP and stores the token, serial and an old FCM
 * token, so the service's server calls are authorised. deliver builds a RemoteMessage from
 * key/value pairs and hands it to a freshly created service. The tests cover the background path
 * (notification plus list entry), the foreground path (popup and open report), a logout message
 * and a token refresh. Each waits on the main looper for the results of background calls.
 */
package com.school.optimize.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.school.optimize.R;
import com.school.optimize.ServerRule;
import com.school.optimize.activities.MessagePopupActivity;
import com.school.optimize.activities.NotificationsListActivity;
import com.school.optimize.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Serial the server files the device under; the FCM token and device details are looked up by
     * it.
     */
    private static final String SERIAL = "SEED-SERIAL-0001";
    private AppServer server;
    private Application app;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = ServerRule.server();
        app = RuntimeEnvironment.getApplication();
        session = SessionManager.getInstance(app);
        // a signed-in device, as the login leaves it
        String login = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "app/login")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"email\":\"parent@example.com\",\"password\":\"secret123\"}"))
                .build()).execute().body().string();
        // The token sits under data.token in the login reply.
        session.setString("token", JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("token").getAsString());
        session.setBoolean("is_logged_in", true);
        session.setString("device_serial_number", SERIAL);
        session.setString("firebase_token", "old-token");
        // An empty notifications_list makes the delivered message the only row the list screen
        // shows.
        session.setString("notifications_list", "");
    }

    private void deliver(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key then value, so they must come in pairs.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A new service per message; create runs onCreate before onMessageReceived is called.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Polls at most 250 times, 20 ms apart, idling the main looper each time. It does not fail on
     * timeout, so the assertions after it do.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aDeliveredMessageIsListedAndNotifiedAndClearingEmptiesTheList() {
        // the app is in the background: the message raises a notification
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        // customData carries the notification and device ids as a JSON string; here the message
        // text is plain.
        deliver("title", "School news", "message", "Term starts Monday", "customData", "{\"notificationId\":\"n1\",\"deviceId\":\"d1\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("School news", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's PendingIntent would open MessagePopupActivity, as its saved intent
        // shows.
        assertEquals(MessagePopupActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_notifications);
        // Measuring and laying out by hand makes the RecyclerView create child views that can be
        // read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("School news", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals("Term starts Monday", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_notification_message)).getText().toString());

        list.findViewById(R.id.tv_clear_notifications).performClick();
        // Clearing takes two clicks: the clear label opens a dialog, and its button empties the
        // stored list. The empty-state view shows after that.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clear_notifications).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_notifications).getVisibility());
    }

    @Test
    public void aMessageInTheForegroundOpensThePopupWhichShowsItsLinkAndReportsTheOpen() throws Exception {
        // Without the emptied process list used in the first test, the app counts as in the
        // foreground, and the service starts the popup instead of notifying. Here message is
        // itself JSON, and its message and link fields fill separate views.
        deliver("title", "Trip", "message", "{\"message\":\"Bring a coat\",\"link\":\"https://example.com/trip\"}",
                "customData", "{\"notificationId\":\"n2\",\"deviceId\":\"d2\"}");
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePopupActivity.class.getName(), popup.getComponent().getClassName());
        MessagePopupActivity a = Robolectric.buildActivity(MessagePopupActivity.class, popup.putExtra("notification_image", "http://127.0.0.1:1/trip.png")).setup().get();
        assertEquals("Trip", ((TextView) a.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals("Bring a coat", ((TextView) a.findViewById(R.id.tv_notification_message)).getText().toString());
        assertEquals("https://example.com/trip", ((TextView) a.findViewById(R.id.tv_notification_link)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_notification_link).getVisibility());
        // Counting before the close lets both the wait and the read index pick out the report this
        // close makes.
        int before = server.getOpenedNotifications().size();
        // Closing finishes the popup and reports the open in the background with both ids from
        // customData.
        a.findViewById(R.id.iv_close_notification).performClick();
        assertTrue(a.isFinishing());
        waitFor(() -> server.getOpenedNotifications().size() > before);
        JsonObject opened = server.getOpenedNotifications().get(before);
        assertEquals("n2", opened.get("notificationId").getAsString());
        assertEquals("d2", opened.get("deviceId").getAsString());
    }

    @Test
    public void aLogoutMessageSignsTheDeviceOut() throws Exception {
        session.setString("device_serial_number", "LOGOUT-TEST-SERIAL");
        // is_logout 1 makes the service sign the device out. It calls app/logout and clears the
        // token and the logged-in flag.
        deliver("title", "Logout", "message", "Signed out", "is_logout", "1");
        waitFor(() -> session.getString("token").isEmpty());
        assertEquals("", session.getString("token"));
        assertFalse(session.getBoolean("is_logged_in"));
        assertTrue(server.getRequests().toString().contains("app/logout"));
    }

    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        // profileCounter 7 is expected to travel with the new token in the device details sent to
        // the server.
        session.setInt("profileCounter", 7);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("new-token-123");
        // Advances the main looper clock two seconds so any work posted with a delay up to that
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "new-token-123".equals(server.getFcmToken(SERIAL)));
        assertEquals("new-token-123", server.getFcmToken(SERIAL));
        // The new token also replaces old-token in the session.
        assertEquals("new-token-123", session.getString("firebase_token"));
        assertEquals(7, server.getDeviceDetails(SERIAL).get("profileCounter").getAsInt());
    }
}
