/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into one outcome: a forced
 * logout, a profile refresh, a saved entry in a locally stored notification list, a system
 * notification, or a sound plus an in-app popup. onMessageReceived only logs the message and hands
 * it to sendNotification, which reads the "message", "title", "is_logout" and "customData" keys
 * and picks a branch. onNewToken stores a refreshed registration token and, when the user is
 * logged in, sends device data to the server through APIManager. SessionManager holds the state
 * these paths share, and its "is_logged_in", "token", "themeType" and "notifications_list" entries
 * steer or record each decision.
 */
package com.school.optimize.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.school.optimize.PDCApp;
import com.school.optimize.R;
import com.school.optimize.activities.MainActivity;
import com.school.optimize.activities.MessagePopupActivity;
import com.school.optimize.helpers.APIManager;
import com.school.optimize.models.NotificationsListModel;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;
import com.school.optimize.workers.NotificationWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;


public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The same id is used to create the channel and to build each notification, so on API 26 and
     * above notifications are posted to the channel created here.
     */
    public String channelId = "package_disabler_channel";
    public String channelName = "PD Channel";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Every message reaches sendNotification, including notification-only ones with no data;
        // these get an empty title and message and end up as a notification that opens
        // MainActivity.
        sendNotification(remoteMessage);
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SessionManager sessionManager = SessionManager.getInstance(this);
        Log.e(TAG, "Refreshed token received");

        // No stored token or no login means the token is saved at once with no delay; a
        // replacement for an existing logged-in token waits 2000 ms before it is saved and sent.
        boolean isTokenEmpty = TextUtils.isEmpty(sessionManager.getString("firebase_token"));
        long ms = 0;
        if (isTokenEmpty || !sessionManager.getBoolean("is_logged_in")) {
            sessionManager.setBoolean("empty_device_token", true);
        } else {
            sessionManager.setBoolean("empty_device_token", false);
            ms = 2000;
        }

        // The delayed work runs on the main thread, because the Handler is bound to the main
        // Looper.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            saveTokenAndUpdate(sessionManager, token);
        }, ms);

    }

    /**
     * The token is always stored, even when logged out, so it can be used after a later login; the
     * login flag is read again here, so a logout during the delay skips the server update.
     */
    private void saveTokenAndUpdate(SessionManager sessionManager, String token) {
        sessionManager.setString("firebase_token", token);
        if (sessionManager.getBoolean("is_logged_in")) {
            new APIManager(MyFirebaseMessagingService.this).updateDataOnServer();
        }
    }

    /**
     * Builds a nine-digit string used as the notification tag. nextInt(max) gives 0 to 999999998,
     * and adding min + max (1099999999) keeps the sum between 1099999999 and 2099999997. That is
     * below Integer.MAX_VALUE, so the sum is positive and always ten digits long. For example, a
     * draw of 0 gives 1099999999, and its first nine digits, "109999999", become the tag.
     */
    public final String generateNotificationId() {
        int min = 100000000;
        int max = 999999999;
        Random randomObj = new Random();
        int ts = randomObj.nextInt(max) + min + max;

        ts = Math.abs(ts);
        String tsString = String.valueOf(ts);
        return tsString.substring(0, 9);
    }

    /**
     * Returns null below API 26, so it may only be called on API 26 or above, as sendNotification
     * does. On those versions the importance ternary always yields IMPORTANCE_HIGH.
     */
    public final NotificationChannel createChannel() {
        NotificationChannel notificationChannel = null;
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_HIGH : 0;
        //NotificationChannels are required for Notifications on O (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelName, importance);
            //Boolean value to set if lights are enabled for Notifications from this Channel
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            //Sets the pattern of vibrations.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }
        return notificationChannel;
    }

    public final void sendNotification(RemoteMessage remoteMessage) {
        // customData stays empty unless the payload carries a "customData" key, and that emptiness
        // later selects the sound-only branch.
        String message, title, customData = "", email = "", link = "";

        int notifyIcon;
        int isLogout = 0;
        // true when the notification opens MainActivity instead of the message popup
        boolean openMainActivity = false;
        SessionManager sessionManager = SessionManager.getInstance(this);

        // A missing "message" or "title" key becomes an empty string, so later checks can rely on
        // both being non-null; any failure while reading them drops the whole message.
        try {
            if (!remoteMessage.getData().isEmpty() && remoteMessage.getData().containsKey("message")) {
                message = remoteMessage.getData().get("message");
                Log.e(TAG, "sendNotification: Message Body : " + message);
            } else {
                message = "";
            }
            if (!remoteMessage.getData().isEmpty() && remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
                Log.e(TAG, "sendNotification: Title : " + title);
            } else {
                title = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // A value that is not a number, such as "yes", leaves isLogout at 0 rather than
            // aborting; only the exact value 1 requests a logout.
            try {
                if (!remoteMessage.getData().isEmpty() && remoteMessage.getData().containsKey("is_logout")
                        && remoteMessage.getData().get("is_logout") != null) {
                    isLogout = Integer.parseInt(remoteMessage.getData().get("is_logout"));
                    Log.e(TAG, "sendNotification: Is Logout : " + isLogout);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Everything past this point needs an active login: on a logged-out device every
            // message is dropped here, with no sound and no notification.
            if (!sessionManager.getBoolean("is_logged_in")) {
                return;
            }
            boolean isServerLogout = !TextUtils.isEmpty(message) && message.equalsIgnoreCase("Logout from other devices");

            // The logout branch leaves customData empty and openMainActivity false, so after the
            // logout work it only plays the ringtone below.
            if (isServerLogout || isLogout == 1) {
                sessionManager.setBoolean("is_logged_in", false);

                // With a server session token, the logout is reported and done through the API.
                // Without one, the app state decides: in the background or not running, the local
                // flags are cleared; in the foreground, enableAllAppsAndLogout runs instead.
                if (!TextUtils.isEmpty(sessionManager.getString("token"))) {
                    new APIManager(this).uploadErrorLogsOnServer("Logout", "Logout notification received in firebase. From server. " + message);
                    new APIManager(this).logoutUser(null);
                } else {
                    if (Utils.isAppRunning(getApplicationContext(), getApplicationContext().getPackageName())) {
                        if (Utils.isAppIsInBackground(getApplicationContext())) {
                            sessionManager.setBoolean("is_logged_in", false);
                            sessionManager.setString("token", "");
                        } else {
                            new APIManager(getApplicationContext()).enableAllAppsAndLogout();
                        }
                    } else {
                        sessionManager.setBoolean("is_logged_in", false);
                        sessionManager.setString("token", "");
                    }
                }
            } else if (!TextUtils.isEmpty(message) && message.contains("Profile updated successfully") || !TextUtils.isEmpty(title) && title.contains("Profile Updated")) {
                // Reached when either the message contains "Profile updated successfully" or the
                // title contains "Profile Updated", since && binds tighter than ||. In the
                // background the data is fetched at once; in the foreground a flag is set and the
                // fetch is left to a NotificationWorker job. Like logout, this ends with only a
                // ringtone.
                Utils.sendFetchDataBroadcast(getApplicationContext(), true);
                if (Utils.isAppIsInBackground(getApplicationContext())) {
                    new APIManager(this).getProfileDetails(false);
                    new APIManager(this).getApplicationList();
                } else {
                    PDCApp.Companion.setFetchRequired(true);
                    OneTimeWorkRequest otw = new OneTimeWorkRequest.Builder(NotificationWorker.class).build();
                    WorkManager.getInstance(getApplicationContext()).enqueue(otw);
                }
            } else if (!remoteMessage.getData().isEmpty() && remoteMessage.getData().containsKey("customData")) {
                Log.e(TAG, "sendNotification: Custom Data : " + remoteMessage.getData().get("customData"));
                String receivedCustomData = remoteMessage.getData().get("customData");

                // The message may be a JSON object carrying the message, email and link
                if (!TextUtils.isEmpty(message) && message.trim().startsWith("{") && message.trim().endsWith("}")) {
                    // A message that looks like a JSON object is unpacked, and only the keys
                    // present overwrite message, email and link. Malformed JSON throws into the
                    // outer catch, and nothing is shown.
                    JSONObject messageObject = new JSONObject(message);
                    if (Utils.contains(messageObject, "message")) {
                        message = messageObject.getString("message");
                    }
                    if (Utils.contains(messageObject, "email")) {
                        email = messageObject.getString("email");
                    }
                    if (Utils.contains(messageObject, "link")) {
                        link = messageObject.getString("link");
                    }
                }

                // Only a customData value shaped like a JSON object is saved to the notification
                // list. Any other value, including an empty one, sends the message to a
                // MainActivity notification instead.
                if (receivedCustomData != null && !TextUtils.isEmpty(receivedCustomData)
                        && receivedCustomData.startsWith("{") && receivedCustomData.endsWith("}")) {
                    NotificationsListModel model = new NotificationsListModel();
                    model.setTitle(title);
                    model.setMessage(message);
                    model.setLink(link);
                    model.setEmail(email);
                    model.setDateTime(System.currentTimeMillis());

                    // The stored list is read, appended to and written back whole. A null or empty
                    // result is replaced by a new list, so the first saved notification starts a
                    // list of one.
                    List<NotificationsListModel> notificationsList = new Gson().fromJson(sessionManager.getString("notifications_list"),
                            new TypeToken<ArrayList<NotificationsListModel>>() {
                            }.getType());
                    if (notificationsList == null || notificationsList.isEmpty()) {
                        notificationsList = new ArrayList<>();
                    }
                    notificationsList.add(model);
                    sessionManager.setString("notifications_list", new Gson().toJson(notificationsList));
                    // Listeners registered for "notifications_list" can reload the list that was
                    // just saved.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notifications_list"));
                } else {
                    openMainActivity = true;
                }
                // The raw value is kept even when it is not JSON, so it is passed on in the intent
                // extras.
                customData = receivedCustomData;
            } else {
                openMainActivity = true;
            }

            // themeType 0 picks the blue logo and 2 the green one; any other value, including 1 or
            // an unset value, falls back to the default logo.
            switch (sessionManager.getInt("themeType")) {
                case 0:
                    notifyIcon = R.drawable.theme_logo_blue;
                    break;
                case 2:
                    notifyIcon = R.drawable.theme_logo_green;
                    break;
                default:
                    notifyIcon = R.drawable.theme_logo;
                    break;
            }

            // Only the logout and profile-update branches reach here, since every other path sets
            // customData or openMainActivity; they play the default notification sound and post
            // nothing.
            if (TextUtils.isEmpty(customData) && !openMainActivity) {
                Intent intent = new Intent(this, MainActivity.class).addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                try {
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!Utils.isAppOnForeground(this) || openMainActivity) {
                // Reached when the app is not in the foreground or the target is MainActivity.
                // Using the current time in milliseconds as the request code gives each
                // PendingIntent its own extras, so a later notification does not replace an
                // earlier one's. FLAG_ONE_SHOT lets each one fire once.
                int code = (int) System.currentTimeMillis();

                Intent intent;
                if (openMainActivity) {
                    intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                } else {
                    intent = new Intent(MyFirebaseMessagingService.this, MessagePopupActivity.class);
                }
                intent.putExtra("notification_title", title);
                intent.putExtra("notification_message", message);
                intent.putExtra("customData", customData);
                intent.putExtra("email", email);
                intent.putExtra("link", link);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, code, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Priority 1 is NotificationCompat.PRIORITY_HIGH, which orders the notification on
                // versions below API 26, where channels don't exist.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(notifyIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(1)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // The channel is created again on every notification; any exception here is
                // swallowed, so the notification is still issued.
                try {
                    //NotificationChannel is required on Android O and above
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = createChannel();
                        //Add the Notification Channel to the Notification Builder
                        notificationBuilder.setChannelId(channelId);
                        //Create the Notification Channel
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Issue the notification
                int notificationID = (int) System.currentTimeMillis();
                // The random tag and the millisecond id together identify the notification, so two
                // arriving in the same millisecond are unlikely to replace each other.
                String rand_note_id = generateNotificationId();
                notificationManager.notify(rand_note_id, notificationID, notificationBuilder.build());
            } else {
                try {
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Intent intentLogoutPopup = new Intent(this, MessagePopupActivity.class);
                    intentLogoutPopup.putExtra("notification_title", title);
                    intentLogoutPopup.putExtra("notification_message", message);
                    intentLogoutPopup.putExtra("customData", customData);
                    intentLogoutPopup.putExtra("email", email);
                    intentLogoutPopup.putExtra("link", link);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    intentLogoutPopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentLogoutPopup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other failure ends the handling without a notification, but logout or list
            // changes made before the failure remain.
            e.printStackTrace();
        }
    }
}
