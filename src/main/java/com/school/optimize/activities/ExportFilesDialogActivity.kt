/*
 * Shows a result dialog after packages are exported or imported. The text comes from optional
 * intent extras, each with a default. The OK button closes the screen, and after an import it
 * first broadcasts a request to reload the apps list. The email button shares the named file
 * through the app's FileProvider.
 */
package com.school.optimize.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.school.optimize.R
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import java.io.File

class ExportFilesDialogActivity : AppCompatActivity() {

    private lateinit var appContext: Context
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeTheme(this)
        setContentView(R.layout.activity_export_files_dialog)

        appContext = this
        sessionManager = SessionManager.getInstance(appContext)

        // These defaults stay in place for any extra that is absent. With no extras at all, the
        // message reads "Total package exported Packages exported to Export".
        var totalPackagesMsg = "Total package exported"
        var filename = "Export"
        var export_import_type = "export"
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            if (extras!!.getString("filename") != null) {
                filename = extras.getString("filename").toString()
            }
            if (extras.getString("totalPackages") != null) {
                totalPackagesMsg = extras.getString("totalPackages").toString()
            }
            if (extras.getString("export_import_type") != null) {
                export_import_type = extras.getString("export_import_type").toString()
            }
        }

        // Any value other than exactly "export" is treated as an import. For example,
        // totalPackages "12" and filename "/data/x.json" give "12 Packages imported from
        // /data/x.json".
        if (export_import_type == "export") {
            findViewById<TextView>(R.id.tv_export_title).setText("Export packages")
            findViewById<TextView>(R.id.tv_error_msg).setText("$totalPackagesMsg Packages exported to $filename")
        } else {
            findViewById<TextView>(R.id.tv_export_title).setText("Import packages")
            findViewById<TextView>(R.id.tv_error_msg).setText("$totalPackagesMsg Packages imported from $filename")
        }

        // The listeners capture these read-only copies, taken after the extras are resolved, so a
        // click always uses the final filename and type.
        val filename_ = filename
        val export_import_type_ = export_import_type
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            onOkClicked(export_import_type_, this)
        }
        val filename_copy = filename_
        findViewById<TextView>(R.id.tv_email_file).setOnClickListener {
            onEmailFileClicked(filename_copy, this)
        }

    }

    override fun onResume() {
        super.onResume()
        Utils.setStatusBarColor(this)
    }

    /**
     * Only an import sends this local broadcast, so receivers reload the apps list from the
     * database. Either way the screen is then closed.
     */
    fun onOkClicked(export_import_type: String, activity: ExportFilesDialogActivity) {
        if (export_import_type != "export") {
            LocalBroadcastManager.getInstance(activity.appContext).sendBroadcast(Intent("updateAppsListFromDatabase"))
        }
        activity.finish()
    }

    fun onEmailFileClicked(filename: String, activity: ExportFilesDialogActivity) {
        // filename is treated as a filesystem path, and the stream extra carries the content URI
        // that the app's file provider gives it.
        val myFile = File(filename)
        // The authority must match the provider declared for packageName + ".provider".
        // FileProvider throws IllegalArgumentException if the file is outside the provider's
        // configured paths.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", myFile)

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Disabled Packages")
        emailIntent.putExtra(Intent.EXTRA_TEXT,
            "Attached my disabled list, get the app from play " +
                    " https://play.google.com/store/apps/details?id=" + activity.getPackageName() +
                    " Will improve battery life and performance")
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // Lets whichever app the user picks in the chooser read the content URI attached as the
        // stream.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(emailIntent, "Email:"))
    }
}
