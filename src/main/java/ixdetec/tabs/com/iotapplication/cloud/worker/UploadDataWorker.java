/*
 * Uploads the device's stored list of installed apps to the cloud as a background WorkManager job,
 * and reports success or a retry. doWork reads every InstalledApp row from the default Realm and
 * passes them to uploadApps. uploadApps turns them into one JSON request with the saved token and
 * sends it asynchronously through Retrofit. The worker thread then blocks on a one-shot latch
 * until the callback or an exception path releases it. The callback sets a shared volatile flag
 * only on HTTP 200, and doWork reads that flag to choose its result.
 */
package ixdetec.tabs.com.iotapplication.cloud.worker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;

import iotcloud.model.InstalledApp;

import iotcloud.network.ApiClient;
import iotcloud.network.ApiService;

import java.util.concurrent.CountDownLatch;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;

import io.realm.RealmResults;
import io.realm.Realm;

import ixdetec.tabs.com.iotapplication.cloud.app.AppController;
import ixdetec.tabs.com.iotapplication.cloud.startup.AppStatusChecker;

public class UploadDataWorker extends Worker {
    /**
     * Starts at one, and each exit path of uploadApps counts it down; once at zero it stays at
     * zero, so extra countDown calls do nothing.
     */
    private final CountDownLatch uploadDone = new CountDownLatch(1);
    /**
     * Written on the Retrofit callback thread before the latch is released, and read by the worker
     * thread after await returns.
     */
    private volatile boolean uploadSucceeded;

    public UploadDataWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {

        // Closed in finally only after await returns, so the results stay open while the request
        // is being built.
        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmResults<InstalledApp> results = mRealm.where(InstalledApp.class).findAll();
             // An empty table makes no network call and falls through to success.
             if(results!=null && results.size()>0) {
                 uploadApps(results);
                 // Blocks the worker's background thread until a callback or catch block counts
                 // the latch down; an interrupt during the wait leads to a retry.
                 uploadDone.await();
                 if (!uploadSucceeded) {
                     return Result.retry();
                 }
            }
        } catch (InterruptedException e) {
            return Result.retry();
        } finally {
            mRealm.close();
        }
        // Success is returned when the table is empty or the upload succeeded; a failed upload
        // reported by the Retrofit callback asks WorkManager for a retry.
        return Result.success();
    }

    /**
     * Builds the request synchronously, then enqueues it and returns at once; the outcome reaches
     * doWork only through the flag and the latch.
     */
    public void uploadApps(RealmResults<InstalledApp> listapps){
        try {
            JsonArray appsArray = new JsonArray();
            if(listapps.size()>0) {
                for (int i = 0; i < listapps.size(); i++) {
                    JsonObject dataObj = new JsonObject();

                    dataObj.addProperty("package_name", listapps.get(i).getPackageName());
                    dataObj.addProperty("app_name", listapps.get(i).getAppName());
                    dataObj.addProperty("application_name", listapps.get(i).getAppName());
                    dataObj.addProperty("version_number", listapps.get(i).getVersionNumber());
                    // version_code, application_size, device_application_install_status and
                    // action_type are fixed values, the same for every row.
                    dataObj.addProperty("version_code", "1");
                    dataObj.addProperty("application_type", listapps.get(i).getApplicationType());
                    dataObj.addProperty("application_size", 0);
                    dataObj.addProperty("device_application_install_status", 1);
                    dataObj.addProperty("action_type", 1);

                    // A null or empty sdk_version is sent as an empty string rather than being
                    // left out; additional_info and application_icon below follow the same rule.
                    if(listapps.get(i).getSdkVersion()!=null && !TextUtils.isEmpty(listapps.get(i).getSdkVersion())){
                        dataObj.addProperty("sdk_version",listapps.get(i).getSdkVersion());
                    }else{
                        dataObj.addProperty("sdk_version","");
                    }if(listapps.get(i).getAdditionalInfo()!=null && !TextUtils.isEmpty(listapps.get(i).getAdditionalInfo())){
                        dataObj.addProperty("additional_info",listapps.get(i).getAdditionalInfo());
                    }else{
                        dataObj.addProperty("additional_info","");
                    }
                    String packageName = listapps.get(i).getPackageName();
                    // An app that is not inactive is sent with 1, 1 and 2 for active status,
                    // dashboard and lock; an inactive one gets 0 for all three.
                    if(!AppStatusChecker.getInstance(getApplicationContext()).isAppInactive(packageName)){
                        dataObj.addProperty("device_application_active_status", 1);
                        dataObj.addProperty("added_to_dashboard", 1);
                        dataObj.addProperty("is_app_locked", 2);
                    }else{
                        dataObj.addProperty("device_application_active_status", 0);
                        dataObj.addProperty("added_to_dashboard", 0);
                        dataObj.addProperty("is_app_locked",0);
                    }

                    if(listapps.get(i).getApplicationIcon()!=null && !TextUtils.isEmpty(listapps.get(i).getApplicationIcon())){
                        dataObj.addProperty("application_icon",listapps.get(i).getApplicationIcon());
                    }else{
                        dataObj.addProperty("application_icon","");
                    }
                    dataObj.addProperty("device_application_installed_dates", String.valueOf(listapps.get(i).getInstalledDate()));
                    appsArray.add(dataObj);
                }
            }
            // The payload's shape is {"token": ..., "applications": [ ... ]}, with one object for
            // each Realm row.
            JsonObject jobj = new JsonObject();
            jobj.addProperty("token", AppController.getPreference(getApplicationContext(),"token"));
            jobj.add("applications", appsArray);
            // the token is left out of the log
            Log.e("reqObj",appsArray.toString());


            try {
                Retrofit retrofit = ApiClient.getClient();
                ApiService feedApi = retrofit.create(ApiService.class);
                Call<JsonObject> calls = feedApi.uploadApplications(jobj);
                Log.e("url",calls.request().toString());
                calls.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        // Only exactly 200 counts as success; a 201 or 500 both go to the else
                        // branch and leave the flag false, so doWork returns retry.
                        if(response.code()==200){
                            uploadSucceeded = true;
                            uploadDone.countDown();

                            response.body().toString();
                            Log.e("respCounter",response.body()+"");
                        }else {
                            // The latch is released before the error body is read, so the worker
                            // resumes with the flag still false while the logging below runs on
                            // the callback thread.
                            uploadDone.countDown();
                            try {
// error case
                                String resp = response.errorBody().string();
                                Log.d("tag", "onResponse - Status : "+response.code());
                                Log.e("regErr->",resp);

                                Gson googleJson = new Gson();

                                TypeAdapter jobjAdapterError = googleJson.getAdapter(JsonObject.class);
                                JsonObject m1 = null;
                                if (response.errorBody() != null) {
                                    m1 = (JsonObject) jobjAdapterError.fromJson(resp);
                                }



                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure such as no connection releases the latch with the
                        // flag unset, which leads to a retry.
                        uploadDone.countDown();
                        t.printStackTrace();

                        if (t.getMessage()!=null) {
                            if (t.getMessage().equalsIgnoreCase("timeout")) {

                            }
                        }

                    }
                });
            } catch (Exception e) {
                // Covers errors while building or enqueuing the call; the count down keeps doWork
                // from waiting forever.
                e.printStackTrace();
                uploadDone.countDown();
            }

        } catch (Exception io) {
            io.printStackTrace();
            // Covers errors while building the JSON, such as a failing getter, with the same
            // release of the latch.
            uploadDone.countDown();
        }
    }
}
