/*
 * Waits for the Knox license activation result before startup goes on. onCreate checks integrity,
 * hides the retry controls, registers LicenseStatusReceiver for two license-status actions, gets
 * the SuperLockState instance and shows a blocking progress dialog, then starts a 20-second
 * timeout. Any license broadcast dismisses the dialog, and a successful one, once
 * isESDKLicenseActivacted() confirms it, hands control back to StartupActivity and finishes. If no
 * success comes in time, the timeout reveals the retry button and status text, and retry
 * relaunches StartupActivity.
 */
package com.school.optimize.knox.startup

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.school.optimize.R

import unnamed.IntegrityChecker

class LicenseActivity : Activity() {
    private var context: Context? = null
    private var statusText: TextView? = null
    private var retryButton: Button? = null
    /**
     * Stays null when onCreate returns early after a failed integrity check, so onStop skips
     * unregistering.
     */
    private var statusReceiver: LicenseStatusReceiver? = null
    val dialogHelper = AlertDialogManager()

    /**
     * Handles both actions the same way: any result dismisses the progress dialog, and only the
     * string "success" together with isESDKLicenseActivacted() returning true moves on; any other
     * result leaves the screen open until the timeout shows retry.
     */
    inner class LicenseStatusReceiver() : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var action = intent.action

            if (action == "com.samsung.android.knox.intent.action.LICENSE_STATUS") {
                val kLicenseResult =
                    intent.getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS")
                // The !! holds because broadcasts reach this receiver on the main thread, which is
                // only free after onCreate has finished and assigned progressDialog.
                getProgressDialog()!!.dismiss()
                if (kLicenseResult == "success") {
                    if (getLicenseManager()?.isESDKLicenseActivacted() == true) {
                        val intent = Intent(applicationContext, StartupActivity::class.java)
                        // Started through the stored activity context, and then this screen
                        // finishes so back does not return to it.
                        this@LicenseActivity.context!!.startActivity(intent)
                        finish()
                    }
                }
            }
            // Same handling as the first action, reading the extra key that belongs to this
            // action.
            if (action == "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS") {
                val kLicenseResult =
                    intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS")
                getProgressDialog()!!.dismiss()
                if (kLicenseResult == "success") {
                    if (getLicenseManager()?.isESDKLicenseActivacted() == true) {
                        val intent = Intent(applicationContext, StartupActivity::class.java)
                        this@LicenseActivity.context!!.startActivity(intent)
                        finish()
                    }
                }
            }
        }
    }

    fun onClickRetry(view: View?) {
        try {
            val intent =
                Intent(applicationContext, StartupActivity::class.java)
            // The flags are given as a raw integer; exceptions from the launch are only printed.
            intent.setFlags(268468224)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        context = this
        // When isIntact() returns false, only the alert is shown and setup stops: no receiver, no
        // progress dialog and no timeout.
        if(!IntegrityChecker(this).isIntact()){
            dialogHelper.showAlertDialog(this, getString(R.string.file_corrupted), getString(R.string.file_corrupted_msg),false)
            return
        }
        context = this
        retryButton = findViewById(R.id.button)
        statusText = findViewById(R.id.textView10)
        // Retry controls start hidden and are made visible only by the callback posted in
        // scheduleTimeout.
        retryButton!!.setVisibility(View.INVISIBLE)
        statusText!!.setVisibility(View.INVISIBLE)
        statusReceiver = LicenseStatusReceiver()
        val licenseFilter = IntentFilter()
        licenseFilter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS")
        licenseFilter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")
        // Registered here and unregistered in onStop, so results that arrive after the activity
        // stops are not handled.
        registerReceiver(statusReceiver, licenseFilter)
        licenseManager =
            SuperLockState.getInstance(
                this
            )
        progressDialog = ProgressDialog.show(
            this,
            getString(R.string.progress_please),
            getString(R.string.progress_setting_complete),
            true
        )
        // 20000 ms: if no success broadcast finishes the activity within 20 seconds, the retry
        // controls appear.
        scheduleTimeout(20000, progressDialog)
    }

    override fun onStop() {
        try {
            // Exceptions from unregistering, for example when the receiver is no longer
            // registered, are caught and printed.
            statusReceiver?.let { unregisterReceiver(it) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }

    private var progressDialog: ProgressDialog? = null

    fun getProgressDialog(): ProgressDialog? {
        return progressDialog
    }

    private var licenseManager: SuperLockState? = null

    fun getLicenseManager(): SuperLockState? {
        return licenseManager
    }

    /**
     * Posts a one-shot callback on the calling thread's looper and acts on the dialog passed in at
     * scheduling time; dismiss is skipped if a broadcast already closed that dialog.
     */
    fun scheduleTimeout(timeout: Long, progressDialog: ProgressDialog?) {
        val handler = Handler()
        handler.postDelayed({
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            retryButton!!.setVisibility(View.VISIBLE)
            statusText!!.setVisibility(View.VISIBLE)
        }, timeout)
    }
}
