/*
 * Handles the result of the asynchronous Retrofit call that uploads the application list, and
 * reports its timing and outcome through apiManager.uploadErrorLogsOnServer under the
 * "UploadAllApplications" tag. Each path builds its message from the whole seconds elapsed since
 * callTime, the default locale's country and, when set, the serial number held in the shared Ref.
 * On a 200 or 201 response with a body, it reads every PackageModel from the default Realm and
 * saves their non-empty package names as a JSON array under "applications" in the session manager.
 * Both callbacks send a fetch-data broadcast with false.
 */
package com.school.optimize.helpers

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.Utils
import io.realm.Realm
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.realm.RealmResults
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * serialNumber is a Ref, so its element is read only when a callback runs. A serial number written
 * into the Ref after this object is built still appears in the log messages.
 */
class AppListCallback(
    private val callTime: Long, private val apiManager: APIManager,
    private val serialNumber: Ref.ObjectRef<String>
) : Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Utils.sendFetchDataBroadcast(apiManager.context, false)
        t.printStackTrace()
        val totalTime = System.currentTimeMillis() - callTime
        // Whole seconds, truncated: 2999 ms elapsed gives 2.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(totalTime)
        var totalTime1 = ""
        // A null or empty exception message drops the "Failed Status" part of the message. An
        // empty serial number drops the "Serial Number" part.
        totalTime1 = if (t.message != null && !TextUtils.isEmpty(t.message)) {
            if (!TextUtils.isEmpty(serialNumber.element)) {
                "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country + " : Failed Status : " + t.message + " : Serial Number : " + serialNumber.element
            } else {
                "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country + " : Failed Status : " + t.message
            }
        } else {
            if (!TextUtils.isEmpty(serialNumber.element)) {
                "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country + " : Serial Number : " + serialNumber.element
            } else {
                "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country
            }
        }
        // This failure log is sent after the broadcast on the first line, so listeners are told
        // before the upload is attempted.
        apiManager.uploadErrorLogsOnServer("UploadAllApplications", "FAILED : $totalTime1")
        Log.e("UploadDataWorker", "onFailure: ")
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        Log.e("APIManager", "updateAppList : onResponse: ")
        if (response.body() != null) {
            val totalTime = System.currentTimeMillis() - callTime
            val seconds = TimeUnit.MILLISECONDS.toSeconds(totalTime)
            Log.e("APIManager", "updateAppList : onResponse : BODY : " + response.body())
            // A logout-type error in the body triggers a profile refresh instead of the success
            // log. The status-code check below still runs either way.
            if (apiManager.isLogoutErrorReceived(response.body().toString())) {
                apiManager.getProfileDetails(false)
            } else {
                var totalTime1 = ""
                totalTime1 =
                    if (!TextUtils.isEmpty(serialNumber.element)) {
                        "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country + " : Serial Number : " + serialNumber.element
                    } else {
                        "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country
                    }
                apiManager.uploadErrorLogsOnServer("UploadAllApplications", "Response SUCCESS: $totalTime1")
            }
            // The status code is checked only when a body was parsed. Error responses take the
            // else branch further down.
            if (response.code() == 200 || response.code() == 201) {
                val realm = Realm.getDefaultInstance()
                val applications: RealmResults<PackageModel?>? = realm.where(
                    PackageModel::class.java
                ).findAll()
                // If the table is empty, the stored "applications" value is left as it was.
                if (applications != null && !applications.isEmpty()) {
                    val applicationsList = ArrayList<String?>()
                    for (applications1 in applications) {
                        if (!TextUtils.isEmpty(applications1!!.packageName)) {
                            applicationsList.add(applications1.packageName)
                        }
                    }
                    // Example: packages "a.b" and "c.d" are stored as the string ["a.b","c.d"].
                    apiManager.sessionManager.setString("applications", Gson().toJson(applicationsList))
                }
                // Closes the Realm instance opened above. No RealmResults may be used after this
                // point.
                realm.close()
            }
        } else {
            try {
                if (response.errorBody() != null) {
                    // An OkHttp response body can be read only once, so the text is kept here and
                    // reused for the log, the message and checkErrorResponse.
                    val errorResponse = response.errorBody()!!.string()
                    Log.e("UploadDataWorker", "updateAppList : onResponse: ERROR : $errorResponse")
                    val totalTime = System.currentTimeMillis() - callTime
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(totalTime)
                    var totalTime1 = ""
                    totalTime1 =
                        if (!TextUtils.isEmpty(serialNumber.element)) {
                            "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country + " : Error : " + errorResponse + " : Serial Number : " + serialNumber.element
                        } else {
                            "Total Seconds took " + seconds + " : Country : " + Locale.getDefault().country + " : Error : " + errorResponse
                        }
                    apiManager.uploadErrorLogsOnServer("UploadAllApplications", "Response Error: $totalTime1")
                    apiManager.checkErrorResponse(errorResponse)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        // Runs after both the body branch and the error branch.
        Utils.sendFetchDataBroadcast(apiManager.context, false)
    }
}
