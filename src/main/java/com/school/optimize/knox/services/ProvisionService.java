/*
 * Reports a provisioning status string to the server for the device's provision id, then releases
 * the ProvisionManager and stops. onHandleIntent reads the "ProvisionStatus" extra into a field.
 * sendStatus builds the URL from that field and sends an asynchronous GET whose success and
 * failure callbacks both call shutdown. When there is no provision id, no request is made and the
 * manager is only released.
 */
package com.school.optimize.knox.services;

import android.app.IntentService;
import android.content.Intent;

import com.school.optimize.retrofit.RetrofitExtra;
import com.school.optimize.retrofit.RetrofitService;
import com.school.optimize.utils.Constants;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ProvisionManager;

public final class ProvisionService extends IntentService {
    public ProvisionManager provisionManager;
    /**
     * Shared between onHandleIntent and sendStatus; empty when the intent carries no
     * "ProvisionStatus" extra.
     */
    public String provisionStatus = "";

    public ProvisionService() {
        super(ProvisionService.class.getSimpleName());
    }

    public final void shutdown() {
        ProvisionManager manager = this.provisionManager;
        Intrinsics.checkNotNull(manager);
        manager.release();
        stopSelf();
    }

    public final void sendStatus() {
        ProvisionManager manager = this.provisionManager;
        Intrinsics.checkNotNull(manager);
        String provisionId = manager.getProvisionId();
        if (provisionId != null && provisionId.length() > 0) {
            // Status and id become the last two path segments. Status "S" and id "7" give the base
            // URL followed by "S/7"; an empty status puts "/7" right after the base.
            String url = Constants.INSTANCE.getDEVICE_PROVISION_STATUS() + this.provisionStatus + "/" + provisionId;
            RetrofitService service = RetrofitExtra.getInstance().create(RetrofitService.class);
            // enqueue returns at once, so these callbacks run after onHandleIntent has returned.
            service.getApiCallWithStringValue(url).enqueue(new Callback<String>() {
                @Override
                public void onResponse( Call<String> call,  Response<String> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    ProvisionService.shutdownFrom(ProvisionService.this);
                }

                @Override
                public void onFailure( Call<String> call,  Throwable t) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(t, "t");
                    t.printStackTrace();
                    ProvisionService.shutdownFrom(ProvisionService.this);
                }
            });
        } else {
            // No callback follows in this branch, so the manager is released here without
            // stopSelf.
            manager.release();
        }
    }

    @Override
    public void onHandleIntent( Intent intent) {
        // Intents without extras are ignored entirely: no manager is acquired and nothing is sent.
        if (intent != null && intent.getExtras() != null) {
            this.provisionManager = ProvisionManager.Companion.getInstance();
            if (intent.getStringExtra("ProvisionStatus") != null) {
                String stringExtra = intent.getStringExtra("ProvisionStatus");
                Intrinsics.checkNotNull(stringExtra);
                Intrinsics.checkNotNullExpressionValue(stringExtra, "intent.getStringExtra(\"ProvisionStatus\")!!");
                this.provisionStatus = stringExtra;
            } else {
                this.provisionStatus = "";
            }
            sendStatus();
        }
    }

    public static final void shutdownFrom(ProvisionService service) {
        service.shutdown();
    }
}
