/*
 * Sends one snapshot of device and app details to the server on a background thread when the
 * service is started, then stops itself. onCreate prepares the context, the ProvisionManager and a
 * Thread that wraps runnable, and the first onStartCommand starts that thread. The thread checks
 * for a provision id. Without one it shuts down at once; with one it builds a slash-separated URL
 * of device values and sends it as an asynchronous GET. Both response and failure call shutdown,
 * which releases the manager and stops the service, and onDestroy then clears the started flag.
 */
package com.school.optimize.knox.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.school.optimize.helpers.PackageHelper;
import com.school.optimize.retrofit.RetrofitExtra;
import com.school.optimize.retrofit.RetrofitService;
import com.school.optimize.utils.Constants;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.DeviceInfo;
import unnamed.ProvisionManager;
import unnamed.SystemUtils;

public final class SystemInfoService extends Service {
    public Context mContext;
    public ProvisionManager provisionManager;
    public Thread thread;
    /**
     * Guards the single Thread instance; set in onStartCommand and cleared in onCreate and
     * onDestroy.
     */
    public boolean started;
    /**
     * Body of the worker thread; it runs once per thread start.
     */
    public final Runnable runnable = () -> sendIfProvisioned(this);

    @Override
    public IBinder onBind( Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return null;
    }

    /**
     * With no provision id there is nothing to report, so the service shuts down without a network
     * call.
     */
    public static final void sendIfProvisioned(SystemInfoService this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ProvisionManager manager = this$0.provisionManager;
        Intrinsics.checkNotNull(manager);
        String provisionId = manager.getProvisionId();
        if (provisionId == null || provisionId.length() <= 0) {
            this$0.shutdown();
        } else {
            this$0.sendDeviceDetails();
        }
    }

    public final void shutdown() {
        ProvisionManager manager = this.provisionManager;
        Intrinsics.checkNotNull(manager);
        manager.release();
        stopSelf();
    }

    public final void sendDeviceDetails() {
        ProvisionManager manager = this.provisionManager;
        Intrinsics.checkNotNull(manager);
        String provisionId = manager.getProvisionId();
        // The id is read again here, so a direct call also shuts down when it is missing.
        if (provisionId != null && provisionId.length() > 0) {
            String deviceDetails = Constants.INSTANCE.getDEVICE_DEVICE_DETAILS();
            SystemUtils systemUtils = SystemUtils.INSTANCE;
            // Segments are read by position: device id, app version, app name, Android version,
            // ICCID, model, internal storage, external storage, internal storage again,
            // profileCounter, provision id.
            String url = deviceDetails + DeviceInfo.INSTANCE.deviceId() + "/"
                    + PackageHelper.getVersionName(getMContext().getPackageManager(), getApplicationContext().getPackageName()) + "/"
                    + PackageHelper.getAppPackageName(getMContext(), getApplicationContext().getPackageName()) + "/"
                    + systemUtils.getAndroidVersion() + "/" + systemUtils.getIccid() + "/"
                    + systemUtils.getDeviceModel() + "/" + systemUtils.getInternalStorage(getMContext()) + "/"
                    + systemUtils.getExternalStorage(getMContext()) + "/" + systemUtils.getInternalStorage(getMContext()) + "/"
                    + systemUtils.getStoredValue(getMContext(), "profileCounter") + "/" + provisionId;
            RetrofitService service = RetrofitExtra.getInstance().create(RetrofitService.class);
            // Only spaces are encoded, so a value "A B" becomes "A%20B"; other characters,
            // including "/", pass through unchanged.
            String encodedUrl = new Regex(" ").replace(url, "%20");
            // These callbacks run after the worker thread's run has returned, and each one ends
            // the service.
            service.getApiCallWithStringValue(encodedUrl).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    SystemInfoService.shutdownFrom(SystemInfoService.this);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(t, "t");
                    t.printStackTrace();
                    SystemInfoService.shutdownFrom(SystemInfoService.this);
                }
            });
            return;
        }
        shutdown();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SystemInfoService service = this;
        // mContext is the service itself; getMContext throws if it is read before this assignment.
        service.setMContext(service);
        this.started = false;
        this.provisionManager = ProvisionManager.Companion.getInstance();
        // The thread is created here but started only in onStartCommand.
        this.thread = new Thread(this.runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag as the service is torn down; a new instance starts from onCreate with a
        // fresh thread.
        this.started = false;
    }

    @Override
    public int onStartCommand( Intent intent,int flags,int startId) {
        // intent is unused: it is null when the system restarts this sticky service.
        // A Thread can be started only once. Later start commands are ignored while this flag is
        // set.
        if (!this.started) {
            this.started = true;
            Thread worker = this.thread;
            Intrinsics.checkNotNull(worker);
            worker.start();
        }
        return 1;
    }

    public static final void shutdownFrom(SystemInfoService service) {
        service.shutdown();
    }

    /**
     * Returns the context set in onCreate and throws UninitializedPropertyAccessException when
     * none has been set.
     */
    public final Context getMContext() {
        Context context = this.mContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mContext");
        return null;
    }

    public final void setMContext( Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.mContext = context;
    }
}
