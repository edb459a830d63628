/*
 * Handles the result of the logout request: on a failure or on any response, it hides the optional
 * loader dialog and calls apiManager.enableAllAppsAndLogout, so the local logout goes ahead
 * whatever the server returns.
 */
package com.school.optimize.helpers

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutUserCallback(private val dialogLoader: DialogLoader?, private val apiManager: APIManager) :
    Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        t.printStackTrace()
        Log.e("APIManager", "onFailure: logoutUser")
        dialogLoader?.hideDialog()
        apiManager.enableAllAppsAndLogout()
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        dialogLoader?.hideDialog()
        Log.e("APIManager", "onResponse: logoutUser")
        if (response.body() != null) {
            Log.e("APIManager", "onResponse: logoutUser : Body : " + response.body())
        } else if (response.errorBody() != null) {
            // The error body is read a single time, here, only for the log.
            Log.e("APIManager", "onResponse: logoutUser : Error : " + response.errorBody()!!.string())
        }
        apiManager.enableAllAppsAndLogout()
    }
}
