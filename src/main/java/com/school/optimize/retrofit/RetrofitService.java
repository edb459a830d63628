/*
 * Declares the backend's HTTP endpoints as Retrofit calls. Annotated relative paths resolve
 * against the base URL given to the Retrofit that creates it, such as those built in
 * RetrofitExtra. Bodies are Gson JsonObject values, and every response but one is typed
 * JsonObject.
 */
package com.school.optimize.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitService {
    @POST("app/startup")
    Call<JsonObject> appStartUpApi(@Body JsonObject jsonObject);

    @POST("app/device/application/create")
    Call<JsonObject> uploadDeviceApplication(@Body JsonObject jsonObject);

    @GET
    Call<JsonObject> getApiCallWithUrl(@Url String url);

    /**
     * profileId is appended to the caller's URL as a query parameter.
     */
    @GET
    Call<JsonObject> getProfile(@Url String url, @Query("profileId") String profileId);

    /**
     * Unlike the other methods, the response type here is String, not JsonObject.
     */
    @GET
    Call<String> getApiCallWithStringValue(@Url String url);

    @POST("update-profile-pin")
    Call<JsonObject> updatePin(@Body JsonObject jsonObject);

    @POST("app/user/send/forget-password-link")
    Call<JsonObject> forgotPassword(@Body JsonObject jsonObject);

    @GET("app/device/detail")
    Call<JsonObject> getDetailsApplicationList(@Query("serialNumber") String string);

    @GET("device/get-fcm-token")
    Call<JsonObject> getDeviceFcmToken(@Query("token") String token);

    @GET("user/subscription/detail")
    Call<JsonObject> checkUserSubscription(@Query("token") String token);

    @POST("app/device/application/update")
    Call<JsonObject> updateDeviceApplication(@Body JsonObject jsonObject);

    @POST("app/login")
    Call<JsonObject> login(@Body JsonObject jsonObject);

    @POST
    Call<JsonObject> postApiWithUrl(@Url String url, @Body JsonObject object);

    /**
     * The id argument fills the {id} segment of the path.
     */
    @DELETE("app/user/export/delete/{id}")
    Call<JsonObject> deleteExportedCollection(@Path("id") String id);

}
