/*
 * A started Service that registers the saved subscription code. A worker thread first checks
 * connectivity, then calls a register URL built from the device id, the encoded password, the code
 * and a description prefix. A response body that contains "success", in any letter case, starts
 * LoginService. Any other body, a missing body, an exception or a failed call clears the saved
 * code and opens SubscriptionDialogActivity. Each of these outcomes ends in releaseAndStop, which
 * releases TokenManager's reference and stops the service. Creating this service stops
 * LoginService.
 */
package com.school.optimize.knox.license

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import com.school.optimize.helpers.NetConnectivity
import com.school.optimize.utils.Constants
import com.school.optimize.utils.SessionManager
import com.school.optimize.retrofit.RetrofitExtra
import com.school.optimize.retrofit.RetrofitService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.DeviceInfo
import java.util.Locale

class SubscriptionService : Service() {
    private lateinit var thread: Thread
    private lateinit var licenseManager: TokenManager
    /**
     * Ensures the single Thread is started at most once, even across repeated onStartCommand
     * calls.
     */
    private var running = false
    lateinit var context: Context
    lateinit var sessionManager: SessionManager

    override fun onCreate() {
        super.onCreate()
        context = this
        sessionManager = SessionManager.getInstance(context)
        licenseManager = TokenManager.getInstance()!!
        running = false
        thread = Thread(startTask)
        stopService(Intent(applicationContext, LoginService::class.java))
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (!running) {
            running = true
            thread.start()
        }
        return START_STICKY
    }

    private val startTask = Runnable {
        if (!NetConnectivity.isOnline(context)) {
            // The toast is posted to the main looper because this Runnable runs on the worker
            // thread.
            Handler(Looper.getMainLooper()).post { Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_SHORT).show() }
            releaseAndStop()
        } else {
            registerSubscription()
        }
    }

    /**
     * Written over the saved "subscription_code" to clear it. LoginService.checkSubscription then
     * treats the code as missing and opens the dialog.
     */
    val emptyCode: String = ""

    fun showSubscriptionDialog() {
        val intent = Intent(context, SubscriptionDialogActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }


    fun registerSubscription() {
        val deviceId = DeviceInfo.deviceId()
        val subscriptionCode = sessionManager.getString("subscription_code")
        // When no code is saved, no request is made.
        if (subscriptionCode != null && subscriptionCode.isNotEmpty()) {
            // Last URL segment is the part of the code before the first "-"
            val description = if (subscriptionCode.contains("-")) {
                // Example: "SCH-42-9" splits into SCH, 42 and 9, so the description is "SCH". A
                // code with no "-" leaves the last URL segment empty.
                subscriptionCode.split("-".toRegex()).toTypedArray()[0]
            } else {
                ""
            }
            val encode = DeviceInfo.encode(Constants.INSTANCE.getBASIC_PASSWORD())
            // Form: REGISTER value + deviceId + "/" + encoded password + "/" + code + "/" +
            // description.
            val url = Constants.INSTANCE.getREGISTER() + deviceId + "/" + encode + "/" + subscriptionCode + "/" + description
            val apiService = RetrofitExtra.getInstance().create(RetrofitService::class.java)
            apiService.getApiCallWithStringValue(url).enqueue(object : Callback<String?> {
                override fun onFailure(call: Call<String?>, t: Throwable) {
                    t.printStackTrace()
                    showSubscriptionDialog()
                    releaseAndStop()
                }

                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    val body = response.body()
                    if (body != null) {
                        // Lower-casing lets "Success" and "SUCCESS" match the contains check
                        // below.
                        val updatedResponse = body.toString().lowercase(Locale.getDefault())
                        try {
                            if (updatedResponse.contains("success")) {
                                // On success, LoginService takes over and authenticates the
                                // device; creating it stops this service again.
                                startService(Intent(context, LoginService::class.java))
                                releaseAndStop()
                            } else {
                                sessionManager.setString("subscription_code", emptyCode)
                                showSubscriptionDialog()
                                releaseAndStop()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            sessionManager.setString("subscription_code", emptyCode)
                            showSubscriptionDialog()
                            releaseAndStop()
                        }
                    } else {
                        sessionManager.setString("subscription_code", emptyCode)
                        showSubscriptionDialog()
                        releaseAndStop()
                    }
                }
            })
        }
    }

    private fun releaseAndStop() {
        // The token reference is released before stopSelf on every path that ends this service.
        TokenManager.releaseTokenRef()
        stopSelf()
    }


}
