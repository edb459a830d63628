/*
 * Sends one log entry to the server, made of a message and a result taken from the intent and
 * filed under the device name and provision id, then releases the ProvisionManager and stops.
 * onHandleIntent normalises both values into fields: absent or empty values become "NA", "/"
 * becomes "-", and "%", "?" and "#" are percent-encoded. sendLog adds them as path segments and
 * sends an asynchronous GET. Both callbacks, and the branch without a provision id, end in
 * shutdown.
 */
package com.school.optimize.knox.services;

import android.app.IntentService;
import android.content.Intent;

import com.school.optimize.retrofit.RetrofitExtra;
import com.school.optimize.retrofit.RetrofitService;
import com.school.optimize.utils.Constants;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.DeviceInfo;
import unnamed.ProvisionManager;

public final class WebLoggingService extends IntentService {
    /**
     * Message and result segments, written by onHandleIntent and read by sendLog.
     */
    public String cloudLog = "";
    public String cloudResult = "";
    public ProvisionManager manager;

    public WebLoggingService() {
        super(WebLoggingService.class.getSimpleName());
    }

    public final void shutdown() {
        ProvisionManager provisionManager = this.manager;
        Intrinsics.checkNotNull(provisionManager);
        provisionManager.release();
        stopSelf();
    }

    public final void sendLog() {
        ProvisionManager provisionManager = this.manager;
        Intrinsics.checkNotNull(provisionManager);
        String provisionId = provisionManager.getProvisionId();
        // Without a provision id nothing is sent and the service shuts down at once.
        if (provisionId != null && provisionId.length() > 0) {
            Constants constants = Constants.INSTANCE;
            StringBuilder builder = new StringBuilder().append(constants.getDEVICE_LOG_TO_CLOUD());
            // Spaces are encoded last, after the per-value encoding in onHandleIntent. For
            // example, a message "a/b 50%?" arrives here as "a-b 50%25%3F" and goes out as
            // "a-b%2050%25%3F".
            String url = new Regex(" ").replace(builder.append(DeviceInfo.INSTANCE.getDeviceName()).append("/").append(this.cloudLog).append("/").append(this.cloudResult).append("/").append(provisionId).toString(), "%20");
            RetrofitService service = RetrofitExtra.getInstance().create(RetrofitService.class);
            // These callbacks run after onHandleIntent has returned, and each one ends the
            // service.
            service.getApiCallWithStringValue(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse( Call<String> call,  Response<String> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    WebLoggingService.shutdownFrom(WebLoggingService.this);
                }

                @Override
                public void onFailure( Call<String> call,  Throwable t) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(t, "t");
                    t.printStackTrace();
                    WebLoggingService.shutdownFrom(WebLoggingService.this);
                }
            });
        } else {
            shutdown();
        }
    }

    @Override
    public void onHandleIntent( Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            this.manager = ProvisionManager.Companion.getInstance();
            // Reset for every intent so a value from an earlier intent handled by this instance
            // never carries into the next.
            this.cloudLog = "";
            this.cloudResult = "";
            if (intent.getStringExtra("CloudLog") != null) {
                String stringExtra = intent.getStringExtra("CloudLog");
                Intrinsics.checkNotNull(stringExtra);
                Intrinsics.checkNotNullExpressionValue(stringExtra, "intent.getStringExtra(\"CloudLog\")!!");
                this.cloudLog = stringExtra;
            }
            // Empty or absent values become "NA" so neither segment is ever empty.
            if (this.cloudLog.length() == 0) {
                this.cloudLog = "NA";
            }
            if (intent.getStringExtra("CloudResult") != null) {
                String resultExtra = intent.getStringExtra("CloudResult");
                Intrinsics.checkNotNull(resultExtra);
                Intrinsics.checkNotNullExpressionValue(resultExtra, "intent.getStringExtra(\"CloudResult\")!!");
                this.cloudResult = resultExtra;
            }
            if (this.cloudResult.length() == 0) {
                this.cloudResult = "NA";
            }
            // Slashes become dashes first so a value cannot add path segments. In the encoding
            // below, "%" must be replaced before "?" and "#"; otherwise the "%" in "%3F" and "%23"
            // would be encoded again into "%253F" and "%2523".
            this.cloudLog = StringsKt.replace(this.cloudLog, "/", "-", false);
            this.cloudResult = StringsKt.replace(this.cloudResult, "/", "-", false);
            // Percent, question mark and hash are percent-encoded so they stay inside their segment.
            this.cloudLog = StringsKt.replace(StringsKt.replace(StringsKt.replace(this.cloudLog, "%", "%25", false), "?", "%3F", false), "#", "%23", false);
            this.cloudResult = StringsKt.replace(StringsKt.replace(StringsKt.replace(this.cloudResult, "%", "%25", false), "?", "%3F", false), "#", "%23", false);
            sendLog();
        }
    }

    public static final void shutdownFrom(WebLoggingService service) {
        service.shutdown();
    }
}
