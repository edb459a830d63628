/*
 * Handles the reply to the full application list upload started by
 * UploadAppsService.updateAppList. A failure, a non-logout reply with a body, and a readable error
 * body each send one timing line through APIManager.uploadErrorLogsOnServer under
 * UploadAllApplications. That line holds the elapsed whole seconds since startTime, the default
 * locale's country and, when not empty, serialNumber. A 200 or 201 reply with a body rewrites the
 * session key applications with the package names now in Realm, which the service's next sync
 * reads as the server list. Every branch ends in shutdownService on the owning service.
 */
package com.school.optimize.services

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.school.optimize.helpers.APIManager
import com.school.optimize.models.database.PackageModel
import io.realm.Realm
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * startTime is the wall-clock millisecond value taken just before the call was enqueued.
 * serialNumber is the JSON text of the request's serialNumber element, or empty when the request
 * had none.
 */
internal class UpdateAppsCallback(
    private val startTime: Long,
    private val uploadAppsService: UploadAppsService,
    private val serialNumber: String
) : Callback<JsonObject?> {
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        t.printStackTrace()

        // Elapsed time is truncated to whole seconds, so 2999 ms reports 2 and any call under one
        // second reports 0.
        val estimatedTime = System.currentTimeMillis() - startTime
        val seconds = TimeUnit.MILLISECONDS.toSeconds(estimatedTime)

        var failedError = ""

        // Two checks give four message shapes: whether the throwable carries a non-empty message,
        // and whether a serial number is known; when present, the serial number comes last.
        failedError = if (t.message != null && !TextUtils.isEmpty(t.message)) {
            if (!TextUtils.isEmpty(serialNumber)) {
                "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Failed Status : ${t.message} : Serial Number : $serialNumber"
            } else {
                "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Failed Status : ${t.message}"
            }
        } else {
            if (!TextUtils.isEmpty(serialNumber)) {
                "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Serial Number : $serialNumber"
            } else {
                "Total Seconds took $seconds : Country : ${Locale.getDefault().country}"
            }
        }

        // A new APIManager is built on the service's application context for each log, and the
        // UploadAllApplications tag keeps these lines apart from the AddRemoveApplications ones
        // written for the diff upload.
        APIManager(uploadAppsService.applicationContext).uploadErrorLogsOnServer("UploadAllApplications", "FAILED : $failedError")

        Log.e("UploadAppsService","onFailure: ")
        // The foreground service ends here after a network or conversion failure; this callback
        // makes no new attempt.
        uploadAppsService.shutdownService()
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        Log.e("UploadAppsService","updateAppList : onResponse: ")
        // Retrofit fills body() only for a successful status whose body converted, so a null body
        // is handled as an error reply in the else branch.
        if (response.body() != null) {
            /*Create Time to Check response timing ERROR*/
            val estimatedTime = System.currentTimeMillis() - startTime
            val seconds = TimeUnit.MILLISECONDS.toSeconds(estimatedTime)

            Log.e("UploadAppsService","updateAppList : onResponse : BODY : " + response.body())

            /*CHECK IF THE LOGOUT ERROR RECEIVED***/
            val status = APIManager(uploadAppsService.applicationContext).isLogoutErrorReceived(response.body().toString())
            // A logout error stops the service before anything is logged or saved, so the stored
            // applications list keeps its old value.
            if (status) {
                uploadAppsService.shutdownService()
                return
            }

            var successError = ""

            /*CHECK IF SERIAL NUMBER IS NOT EMPTY THEN ATTACH SERIAL NUMBER WITH ERROR DETAILS...*/
            successError = if (!TextUtils.isEmpty(serialNumber)) {
                "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Serial Number : $serialNumber"
            } else {
                "Total Seconds took $seconds : Country : ${Locale.getDefault().country}"
            }

            // This success line is sent for every non-null, non-logout body, before the status
            // code is checked.
            APIManager(uploadAppsService.applicationContext).uploadErrorLogsOnServer("UploadAllApplications", "Response SUCCESS: $successError")

            /*For The Success Response of Api...*/
            if (response.code() == 200 || response.code() == 201) {
                // On 200 or 201 the Realm package table is taken as what the server now holds, and
                // rows with an empty name are dropped; an empty table leaves the stored list
                // untouched. The instance is closed only after the loop because the results are
                // readable only while it is open.
                val realm = Realm.getDefaultInstance()
                val packagesList = realm.where(PackageModel::class.java).findAll()

                if (packagesList != null && packagesList.isNotEmpty()) {

                    val packageArrayList = ArrayList<String>()
                    for (packageModel in packagesList) {
                        if (!TextUtils.isEmpty(packageModel.packageName)) {
                            packageArrayList.add(packageModel.packageName!!)
                        }
                    }

                    /*FOR SAVING ALL APPLICATION LIST IN SESSION...*/
                    uploadAppsService.sessionManager.setString("applications", Gson().toJson(packageArrayList))
                }
                realm.close()
            }
        } else {
            try { /*UPLOAD ERROR LOGS FOR AN ERROR RESPONSE...*/
                if (response.errorBody() != null) {
                    // string() consumes the error body and can throw while reading; the catch
                    // below keeps such a failure from skipping the shutdown.
                    val errorBody = response.errorBody()!!.string()
                    Log.e("UploadAppsService","updateAppList : onResponse: ERROR : $errorBody")
                    val estimatedTime = System.currentTimeMillis() - startTime
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(estimatedTime)
                    var error = ""

                    /*CHECK IF SERIAL NUMBER IS NOT EMPTY THEN ATTACH SERIAL NUMBER WITH ERROR DETAILS...*/
                    error = if (!TextUtils.isEmpty(serialNumber)) {
                        "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Error : $errorBody : Serial Number : $serialNumber"
                    } else {
                        "Total Seconds took $seconds : Country : ${Locale.getDefault().country} : Error : $errorBody"
                    }

                    APIManager(uploadAppsService.applicationContext).uploadErrorLogsOnServer("UploadAllApplications", "Response Error: $error")
                    APIManager(uploadAppsService.applicationContext).checkErrorResponse(errorBody)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Every non-logout reply reaches this call, whatever its body, so the service stops once
        // the upload has an answer.
        uploadAppsService.shutdownService()
    }
}
