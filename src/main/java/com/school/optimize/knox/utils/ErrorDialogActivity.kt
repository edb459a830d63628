/*
 * Shows a non-cancelable error dialog that offers two ways out, titled from intent extras plus the
 * app version. Retry resets the stored license index and retry counter, schedules StartupActivity
 * through an alarm and kills the process so startup runs from scratch. Uninstall removes the
 * device-admin registration and then, after a short delay, asks the system to delete the package.
 */
package com.school.optimize.knox.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock

import com.school.optimize.PDCApp
import com.school.optimize.R
import com.school.optimize.knox.startup.AdminReceiver
import com.school.optimize.knox.startup.StartupActivity
import com.school.optimize.utils.SessionManager

class ErrorDialogActivity : Activity() {

    /**
     * Used only to delay the uninstall request.
     */
    private val handler = Handler()

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.intent.extras
        var titleText = "Error"
        var message = "Contact administrator"

        // The defaults apply only when there are no extras; with a bundle, a missing title or
        // message becomes an empty string.
        if (bundle != null) {
            titleText = bundle.getString("title", "")
            message = bundle.getString("message", "")
        }

        var iconId: Int = R.drawable.ic_dialog_alert
        // themeType 0 and 2 pick themed icons; any other value keeps the generic alert icon.
        when (SessionManager.getInstance(this).getInt("themeType")) {
            0 -> iconId = R.drawable.ic_knox_license_blue
            2 -> iconId = R.drawable.ic_knox_license_orange
        }

        val alertDialog = AlertDialog.Builder(this).create()
        var suffix = ""
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            // For example, versionName 1.2 with versionCode 5 appends a new line reading Version =
            // 1.2 - Code = 5; if the package lookup fails, the title gets no suffix.
            suffix = "\nVersion = " + info.versionName + " - Code = " + info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        alertDialog.setTitle("$titleText$suffix")
        alertDialog.setMessage(message)
        alertDialog.setIcon(iconId)
        // Back presses and outside taps do not dismiss the dialog, so its two buttons are the ways
        // out.
        alertDialog.setCancelable(false)
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE, "Retry"
        ) { dialog, which -> onRetryClicked(dialog, which) }
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, "Uninstall"
        ) { dialog, which -> onUninstallClicked(dialog, which) }
        try {
            // Showing a dialog on a finishing or destroyed activity fails, so it is skipped then,
            // and any other exception from show is only printed.
            if (!isFinishing && !isDestroyed)
                alertDialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun onRetryClicked(dialog: DialogInterface, which: Int) {
        saveLicenseIndex(0)
        saveRetryCount(0)
        finish()
        val mStartActivity = Intent(PDCApp.getInstance()?.baseContext, StartupActivity::class.java)
        // Request code for the PendingIntent.
        val mPendingIntentId = 192837
        val mPendingIntent = PendingIntent.getActivity(
            PDCApp.getInstance()?.baseContext, mPendingIntentId, mStartActivity,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val mgr = getSystemService(ALARM_SERVICE) as AlarmManager
        // Fires 3000 + 12000 = 15000 ms from now on the elapsed-time clock; ELAPSED_REALTIME does
        // not wake a sleeping device, so the launch may wait until the device wakes.
        mgr[AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000 + 12000.toLong()] = mPendingIntent
        // Ends the process; the alarm later starts StartupActivity in a fresh process, with
        // license_index and retry already stored as 0.
        System.exit(2)
    }

    private fun onUninstallClicked(dialog: DialogInterface, which: Int) {
        uninstallApp()
    }
    private fun saveLicenseIndex(index: Int) {
        SessionManager.getInstance(PDCApp.getInstance()).setInt(
            "license_index", index
        )
    }

    private fun saveRetryCount(retryCount: Int) {
        SessionManager.getInstance(PDCApp.getInstance()).setInt(
            "retry", retryCount
        )
    }


    private fun deactivateAdmin() {
        val mAdminComponentName = ComponentName(
            this,
            AdminReceiver::class.java
        )
        val mDPM = getSystemService(DEVICE_POLICY_SERVICE) as DevicePolicyManager
        mDPM.removeActiveAdmin(mAdminComponentName)
    }
    private fun uninstallApp() {
        // Android will not uninstall a package while it is an active device admin, so the admin is
        // removed first.
        deactivateAdmin()
        val packageUri = Uri.parse("package:${applicationContext.packageName}")
        // The system uninstall screen for this package opens 1000 ms after the admin removal is
        // requested.
        handler.postDelayed({ startActivity(Intent(Intent.ACTION_DELETE, packageUri)) }, 1000)
    }
}
