/*
 * Shows a notification popup built from intent extras: title, message, image, link, email, and a
 * customData JSON string that may carry notificationId and deviceId. When the user closes or
 * leaves the popup and both ids are known, openNotification reports them to the service's
 * notification/open endpoint. Without a network, the report is appended to a JSON list kept in
 * SessionManager under "customData". The next onCreate that finds the network up replays that list
 * and clears it. The id fields are shared with the network callbacks, which clear them once their
 * own ids are reported, so the same notification is not sent twice.
 */
package com.school.optimize.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.school.optimize.retrofit.RetrofitExtra;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MessagePopupActivity extends androidx.appcompat.app.AppCompatActivity {
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();
    /**
     * Popup contents copied from the intent extras; each field stays "" when its extra is absent.
     */
    public String title = "";
    public String message = "";
    public String imageUrl = "";
    /**
     * Both ids must be non-empty for a close or a leave to send a report.
     */
    public String notificationId = "";
    public String deviceId = "";
    public String email = "";
    public String link = "";
    /**
     * Cleared when the link opens WebViewActivity. Starting that activity calls onUserLeaveHint,
     * and with this flag cleared the popup stays behind the web view instead of finishing.
     */
    public boolean finishOnLeave = true;
    public SessionManager sessionManager;

    /**
     * Same lazy id-to-view cache as in the theme screen. A null lookup is not cached, and callers
     * dereference the result at once.
     */
    public View getCachedView(int i) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        if (findViewById == null) {
            return null;
        }
        map.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Must run after setContentView, because the link view is looked up in the inflated layout.
     */
    public final void bindLinkClick() {
        ((TextView) getCachedView(R.id.tv_notification_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MessagePopupActivity.onLinkClicked(MessagePopupActivity.this, view);
            }
        });
    }

    public static final void onLinkClicked(MessagePopupActivity messagePopupActivity, View view) {
        Intrinsics.checkNotNullParameter(messagePopupActivity, "this$0");
        if (!TextUtils.isEmpty(messagePopupActivity.link)) {
            // The flag is cleared before startActivity because the leave hint runs during that
            // call. That leave hint still reports the ids.
            messagePopupActivity.finishOnLeave = false;
            Intent intent = new Intent(messagePopupActivity, WebViewActivity.class);
            intent.putExtra("COLUMN_URL", messagePopupActivity.link);
            messagePopupActivity.startActivity(intent);
        }
    }

    /**
     * Copies each string extra only when it is present. customData is parsed as a JSON object only
     * when it is non-empty and starts with { and ends with }, so "[1,2]" or "id=5" are skipped
     * without error. JSONObject.getString turns a number into its text, so {"notificationId":42}
     * gives "42".
     */
    public final void parseIntentExtras() {
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Intrinsics.checkNotNull(getIntent().getExtras());
                if (getIntent().getExtras().getString("notification_title") != null) {
                    String titleExtra = getIntent().getExtras().getString("notification_title", "");
                    Intrinsics.checkNotNullExpressionValue(titleExtra, "intent.extras!!.getStrin\u2026s.notification_title, \"\")");
                    this.title = titleExtra;
                }
                if (getIntent().getExtras().getString("notification_message") != null) {
                    String messageExtra = getIntent().getExtras().getString("notification_message", "");
                    Intrinsics.checkNotNullExpressionValue(messageExtra, "intent.extras!!.getStrin\u2026notification_message, \"\")");
                    this.message = messageExtra;
                }
                if (getIntent().getExtras().getString("notification_image") != null) {
                    String imageExtra = getIntent().getExtras().getString("notification_image", "");
                    Intrinsics.checkNotNullExpressionValue(imageExtra, "intent.extras!!.getStrin\u2026s.notification_image, \"\")");
                    this.imageUrl = imageExtra;
                }
                if (getIntent().getExtras().getString("link") != null) {
                    String linkExtra = getIntent().getExtras().getString("link", "");
                    Intrinsics.checkNotNullExpressionValue(linkExtra, "intent.extras!!.getString(Keys.link, \"\")");
                    this.link = linkExtra;
                }
                if (getIntent().getExtras().getString("email") != null) {
                    String emailExtra = getIntent().getExtras().getString("email", "");
                    Intrinsics.checkNotNullExpressionValue(emailExtra, "intent.extras!!.getString(Keys.email, \"\")");
                    this.email = emailExtra;
                }
                if (getIntent().getExtras().getString("customData") != null) {
                    String customData = getIntent().getExtras().getString("customData", "");
                    if (!TextUtils.isEmpty(customData)) {
                        Intrinsics.checkNotNullExpressionValue(customData, "customData");
                        if (customData.startsWith("{")) {
                            if (customData.endsWith("}")) {
                                JSONObject customDataObj = new JSONObject(customData);
                                if (Utils.contains(customDataObj, "notificationId")) {
                                    String notificationIdValue = customDataObj.getString("notificationId");
                                    Intrinsics.checkNotNullExpressionValue(notificationIdValue, "customDataObj.getString(Keys.notificationId)");
                                    this.notificationId = notificationIdValue;
                                }
                                if (Utils.contains(customDataObj, "deviceId")) {
                                    String deviceIdValue = customDataObj.getString("deviceId");
                                    Intrinsics.checkNotNullExpressionValue(deviceIdValue, "customDataObj.getString(Keys.deviceId)");
                                    this.deviceId = deviceIdValue;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // A JSONException from a malformed object is a checked exception. rethrow lets it
            // leave the method unchanged without a throws clause.
            throw rethrow(throwable);
        }
    }

    /**
     * Online, the call posts the object asynchronously and returns at once. Offline, the object is
     * appended to the stored list and the popup finishes, so the report waits for a later onCreate
     * that has the network.
     */
    public final void openNotification(final JsonObject jsonObject) {
        if (Utils.isNetworkAvailable(this)) {
            RetrofitExtra.getApiAuthorizeInstance().postApiWithUrl(Intrinsics.stringPlus(Utils.getServiceUrl(), "notification/open"), jsonObject).enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        boolean hasBody;
                        Intrinsics.checkNotNullParameter(call, "call");
                        Intrinsics.checkNotNullParameter(response, "response");
                        Log.e("MessagePopupActivity", "openNotificationApi : onResponse: ");
                        if (response.body() != null) {
                            Log.e("MessagePopupActivity", Intrinsics.stringPlus("onResponse: BODY : ", String.valueOf(response.body())));
                            hasBody = true;
                        } else {
                            hasBody = false;
                        }
                        // The error body is read only when there is no success body.
                        // errorBody().string() consumes the stream, so it can be read only once.
                        if (!hasBody && response.errorBody() != null) {
                            ResponseBody errorBody = response.errorBody();
                            Intrinsics.checkNotNull(errorBody);
                            Log.e("MessagePopupActivity", Intrinsics.stringPlus("onResponse: ERROR : ", errorBody.string()));
                        }
                        // The ids are cleared once the call for them completes, so a later close or leave
                        // does not report the same notification again.
                        if (MessagePopupActivity.this.reportsCurrentIds(jsonObject)) {
                            MessagePopupActivity.this.notificationId = "";
                            MessagePopupActivity.this.deviceId = "";
                        }
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    Intrinsics.checkNotNullParameter(call, "p0");
                    Intrinsics.checkNotNullParameter(throwable, "p1");
                    Log.e("MessagePopupActivity", "openNotificationApi : onFailure: ");
                    throwable.printStackTrace();
                    // A failed call clears the ids as well, so that report is neither retried nor
                    // stored for later.
                    if (MessagePopupActivity.this.reportsCurrentIds(jsonObject)) {
                        MessagePopupActivity.this.notificationId = "";
                        MessagePopupActivity.this.deviceId = "";
                    }
                }
            });
            return;
        }
        // Offline: keep the event so it can be sent on a later online launch.
        SessionManager manager = this.sessionManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            manager = null;
        }
        // Gson returns null for an absent or empty stored string, for example after onCreate
        // writes "" during a replay; the list then starts empty.
        ArrayList arrayList = (ArrayList) new Gson().fromJson(manager.getString("customData"), new PendingNotificationsToken().getType());
        if (arrayList == null) {
            arrayList = new ArrayList();
        }
        arrayList.add(jsonObject);
        // The whole list is written back as JSON, so entries build up across offline reports until
        // an online onCreate replays them.
        manager.setString("customData", new Gson().toJson(arrayList));
        finish();
    }

    /**
     * Colours the popup background, title bar and link text from the stored theme: 0 is blue, 2 is
     * green, anything else is orange. It reads SessionManager.getInstance directly rather than the
     * field.
     */
    public final void applyThemeStyles() {
        int i = SessionManager.getInstance(this).getInt("themeType");
        if (i == 0) {
            ((LinearLayout) getCachedView(R.id.ll_popup_main)).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_blue));
            ((LinearLayout) getCachedView(R.id.ll_title_toolbar)).setBackgroundColor(ContextCompat.getColor(this, R.color.darkBlue));
            ((TextView) getCachedView(R.id.tv_notification_link)).setTextColor(ContextCompat.getColor(this, R.color.darkBlue));
        } else if (i != 2) {
            ((LinearLayout) getCachedView(R.id.ll_popup_main)).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_orange));
            ((LinearLayout) getCachedView(R.id.ll_title_toolbar)).setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
            ((TextView) getCachedView(R.id.tv_notification_link)).setTextColor(ContextCompat.getColor(this, R.color.orange));
        } else {
            ((LinearLayout) getCachedView(R.id.ll_popup_main)).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_green));
            ((LinearLayout) getCachedView(R.id.ll_title_toolbar)).setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            ((TextView) getCachedView(R.id.tv_notification_link)).setTextColor(ContextCompat.getColor(this, R.color.green));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_message_popup);
        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (view, insets) -> applySystemBarPadding(view, insets));
        SessionManager sessionManager = SessionManager.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(sessionManager, "getInstance(this)");
        this.sessionManager = sessionManager;
        // Extras must be parsed before the check below and before the views are filled.
        parseIntentExtras();
        // Closes a popup with nothing to show, for example a payload whose customData holds only
        // deviceId. finish() returns normally, so the rest of onCreate still runs.
        if (TextUtils.isEmpty(this.title) && TextUtils.isEmpty(this.message) && TextUtils.isEmpty(this.notificationId) && !TextUtils.isEmpty(this.deviceId)) {
            finish();
        }
        bindLinkClick();
        // Replays reports stored while offline. Each stored object with both ids is sent 500 ms
        // later through openNotification; objects missing either id are dropped.
        if (Utils.isNetworkAvailable(this)) {
            SessionManager manager = this.sessionManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
                manager = null;
            }
            // This "customData" is the SessionManager store of pending reports, not the intent
            // extra of the same name.
            ArrayList arrayList = (ArrayList) new Gson().fromJson(manager.getString("customData"), new StoredNotificationsToken().getType());
            if (arrayList != null && arrayList.size() > 0) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    final JsonObject jsonObject = (JsonObject) it.next();
                    if (jsonObject.has("notificationId") && jsonObject.has("deviceId")) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                MessagePopupActivity.openPendingNotification(MessagePopupActivity.this, jsonObject);
                            }
                        }, 500);
                    }
                }
                // The store is cleared at once, before the delayed sends run. If the network is
                // gone when one of them runs, openNotification stores that entry again and
                // finishes the popup.
                manager.setString("customData", "");
            }
        }
        ((TextView) getCachedView(R.id.tv_notification_title)).setText(this.title);
        ((TextView) getCachedView(R.id.tv_notification_message)).setText(this.message);
        ((TextView) getCachedView(R.id.tv_notification_link)).setPaintFlags(((TextView) getCachedView(R.id.tv_notification_link)).getPaintFlags() | 8);
        if (!TextUtils.isEmpty(this.link)) {
            ((TextView) getCachedView(R.id.tv_notification_link)).setText(this.link);
            ((TextView) getCachedView(R.id.tv_notification_link)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) getCachedView(R.id.tv_notification_link)).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.email)) {
            ((TextView) getCachedView(R.id.tv_notification_email)).setText(this.email);
            ((TextView) getCachedView(R.id.tv_notification_email)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) getCachedView(R.id.tv_notification_email)).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.imageUrl)) {
            ((ImageView) getCachedView(R.id.iv_notification)).setVisibility(View.VISIBLE);
            // fit() waits until the ImageView is measured, then scales the image to its bounds.
            Picasso.with(this).load(this.imageUrl).fit().into((ImageView) getCachedView(R.id.iv_notification));
        } else {
            ((ImageView) getCachedView(R.id.iv_notification)).setVisibility(View.GONE);
        }
        ((ImageView) getCachedView(R.id.iv_close_notification)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MessagePopupActivity.onCloseClicked(MessagePopupActivity.this, view);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a theme change made while the popup was in the background shows
        // when it returns.
        applyThemeStyles();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!TextUtils.isEmpty(this.notificationId) && !TextUtils.isEmpty(this.deviceId)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("notificationId", this.notificationId);
            jsonObject.addProperty("deviceId", this.deviceId);
            openNotification(jsonObject);
        }
        if (this.finishOnLeave) {
            finish();
        }
    }

    // Pads the root view so its content stays clear of the system bars.
    public static final WindowInsetsCompat applySystemBarPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(systemBars, "insets.getInsets(WindowI\u2026Compat.Type.systemBars())");
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Reports the ids only when both are known, and finishes in every case. An online report
     * completes later in its callback, which only touches this object's id fields.
     */
    public static final void onCloseClicked(MessagePopupActivity messagePopupActivity, View view) {
        Intrinsics.checkNotNullParameter(messagePopupActivity, "this$0");
        if (!TextUtils.isEmpty(messagePopupActivity.notificationId) && !TextUtils.isEmpty(messagePopupActivity.deviceId)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("notificationId", messagePopupActivity.notificationId);
            jsonObject.addProperty("deviceId", messagePopupActivity.deviceId);
            messagePopupActivity.openNotification(jsonObject);
        }
        messagePopupActivity.finish();
    }

    /**
     * Target of the delayed replays posted by onCreate.
     */
    public static final void openPendingNotification(MessagePopupActivity messagePopupActivity, JsonObject jsonObject) {
        Intrinsics.checkNotNullParameter(messagePopupActivity, "this$0");
        Intrinsics.checkNotNullParameter(jsonObject, "$it");
        messagePopupActivity.openNotification(jsonObject);
    }

    // The back key is ignored; the popup is closed through its close button.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // True when the object carries the ids of the notification shown in this popup.
    private boolean reportsCurrentIds(JsonObject jsonObject) {
        // isJsonPrimitive limits getAsString to plain values. A number 42 reads as "42", so it
        // matches an id that was parsed as "42".
        return jsonObject.has("notificationId") && jsonObject.has("deviceId")
                && jsonObject.get("notificationId").isJsonPrimitive() && jsonObject.get("deviceId").isJsonPrimitive()
                && this.notificationId.equals(jsonObject.get("notificationId").getAsString())
                && this.deviceId.equals(jsonObject.get("deviceId").getAsString());
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is.
        // The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
