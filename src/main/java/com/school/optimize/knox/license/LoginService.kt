/*
 * A started Service that authenticates the device on a single worker thread. The request URL is
 * built from DeviceInfo.deviceId and the encoded basic password. When the response carries a
 * non-empty token, the token is stored in TokenManager and in the session under "api_token", an
 * upload log is sent, SystemInfoService is started and the service stops. A failed call, a missing
 * body, a missing token or malformed JSON instead goes to checkSubscription and then stops.
 * Creating this service stops SubscriptionService, and creating SubscriptionService stops this
 * one.
 */
package com.school.optimize.knox.license

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.school.optimize.PDCApp
import com.school.optimize.helpers.APIManager
import com.school.optimize.knox.services.SystemInfoService
import com.school.optimize.helpers.NetConnectivity
import com.school.optimize.utils.Constants
import com.school.optimize.utils.SessionManager
import com.school.optimize.retrofit.RetrofitExtra
import com.school.optimize.retrofit.RetrofitService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.DeviceInfo

class LoginService : Service() {
    private var thread: Thread? = null
    private var licenseManager: TokenManager? = null
    /**
     * Guards thread.start, because a Thread may be started only once; a second start throws
     * IllegalThreadStateException.
     */
    private var running = false
    lateinit var context: Context
    private lateinit var sessionManager: SessionManager

    override fun onCreate() {
        super.onCreate()
        context = this
        sessionManager =
            SessionManager.getInstance(context)
        running = false
        licenseManager = TokenManager.getInstance()
        // startTask is a property initializer, so it already exists when onCreate runs, even
        // though it is declared later in the class.
        thread = Thread(startTask)
        stopService(Intent(applicationContext, SubscriptionService::class.java))
    }

    fun checkSubscription() {
        var subscriptionCode: String? = ""
        // A null stored code is treated as empty.
        subscriptionCode = if (sessionManager.getString("subscription_code") != null) {
            sessionManager.getString("subscription_code")
        } else {
            ""
        }
        Log.e("Splash", "Subscription Code Is : $subscriptionCode")
        try {
            // The code is trimmed, so a code made only of spaces counts as missing and leads to
            // the dialog branch.
            if (!TextUtils.isEmpty(subscriptionCode!!.trim())) {
                val intent = Intent(baseContext, SubscriptionService::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                baseContext.startService(intent)
                stopThis()
            } else {
                val intent = Intent(
                    applicationContext,
                    SubscriptionDialogActivity::class.java
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    fun authenticateDevice() {
        val deviceId = DeviceInfo.deviceId()
        // Resulting form: AUTHENTICATE value + deviceId + "/" + encoded password.
        val url = Constants.INSTANCE.getAUTHENTICATE() + deviceId + "/" + DeviceInfo.encode(Constants.INSTANCE.getBASIC_PASSWORD())
        val apiService = RetrofitExtra.getInstance().create(RetrofitService::class.java)

        apiService.getApiCallWithUrl(url).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                t.printStackTrace()
                checkSubscription()
                stopThis()
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.body() != null) {
                    try {
                        // The parsed JsonObject is turned back into text and mapped onto Tocken
                        // with Gson.
                        val authResponse = Gson().fromJson(response.body().toString(), Tocken::class.java)
                        // A null token and an empty token are both treated as no token.
                        if (authResponse != null && authResponse.token?.isNotEmpty() == true) {
                            TokenManager.token = authResponse.token!!
                            sessionManager.setString("api_token", authResponse.token)
                            APIManager(
                                applicationContext
                            ).uploadErrorLogsOnServer("Device added to system ", getString(android.R.string.ok))

                            startService(Intent(context, SystemInfoService::class.java))
                            finishSetup()
                            // The return skips the checkSubscription and stop calls below;
                            // finishSetup stops the service instead.
                            return
                        }
                        checkSubscription()
                        stopThis()
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        checkSubscription()
                        stopThis()
                    }
                } else {
                    checkSubscription()
                    stopThis()
                }
            }
        })
    }

    fun finishSetup() {
        PDCApp.setLoggedIn(false)
        stopThis()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        running = false
    }

    /**
     * Connectivity is checked here on the caller's thread, and checked again on the worker thread
     * in startTask.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (!NetConnectivity.isOnline(context)) {
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_SHORT).show()
            stopThis()
        } else if (!running) {
            running = true
            thread!!.start()
        }
        return START_STICKY
    }

    private val startTask = Runnable {
        if (!NetConnectivity.isOnline(context)) {
            // startTask runs on the worker thread, so the toast is posted to the main looper.
            Handler(Looper.getMainLooper()).post { Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_SHORT).show() }
            stopThis()
        } else {
            authenticateDevice()
        }
    }

    fun stopThis() {
        stopSelf()
    }
}
