/*
 * Moves a device's list of disabled packages in and out of this screen. Export collects packages
 * reported as not enabled, then writes them to an XML file, posts them to a server collection, or
 * both. Import reads such a file or the server collections the user selected, and disables each
 * listed package. The radio buttons set importExportType, the two check boxes choose the target,
 * and onImportExportClick reads both to pick a path. Device scans and file or cloud imports run on
 * a fresh single-thread executor, then post to a main-looper Handler that reports the result and
 * shuts that executor down.
 */
package com.school.optimize.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.school.optimize.R
import com.school.optimize.engine.Device
import com.school.optimize.helpers.APIManager
import com.school.optimize.helpers.DialogLoader
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.helpers.filelister.FileListerDialog
import com.school.optimize.models.ExportedAppsModel
import com.school.optimize.models.ImportExportSetting
import com.school.optimize.models.OldAppSetting
import com.school.optimize.models.database.PackageModel
import com.school.optimize.retrofit.RetrofitExtra
import com.school.optimize.utils.Keys
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.AppLogger
import unnamed.DeviceInfo
import unnamed.ExportedAppsAdapter
import unnamed.IconConverter

/**
 * Implements ExportedAppsAdapter.ExportedAppsListener, so rows in the collections list call back
 * into onExpandChanged and onDeleteRequested with their adapter position.
 */
class ImportExportFilesActivity : AppCompatActivity(), ExportedAppsAdapter.ExportedAppsListener {

    /**
     * Assigned to this activity in onCreate; like the other lateinit fields, reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var sessionManager: SessionManager
    private lateinit var handler: Handler
    /**
     * One loader is shared by the export, local import, cloud import and server calls, so any path
     * that shows it must reach a matching hideDialog in each success, failure and empty case.
     */
    private lateinit var dialogLoader: DialogLoader

    private lateinit var exportedAppsListAdapter: ExportedAppsAdapter
    /**
     * Empty until readIntentType or a mode radio button sets it to "export" or "import".
     * onImportExportClick tests it with contains, so an empty value makes the main button do
     * nothing.
     */
    private var importExportType: String = ""
    /**
     * Serves as the request code for the storage permission request in onCreate and as the code
     * matched in onActivityResult.
     */
    private val filePickerRequestCode = 1001

    /**
     * Server collections rebuilt by importConfigFromServer. Each ExportedAppsAdapter gets this
     * same list, so the positions passed to onExpandChanged and deleteExportedCollection index
     * straight into it.
     */
    private var exportedApps = ArrayList<ExportedAppsModel>()

    /**
     * Runs on the export executor. It gathers every package that Device reports as not
     * enabled, then uploads the list and/or writes it to XML, depending on the two check boxes.
     */
    private fun collectDisabledApps(
        activity: ImportExportFilesActivity,
        jsonArray: JsonArray,
        filePath: String,
        handler: Handler,
        service: ExecutorService
    ) {
        // Holds each disabled package name once. jsonArray gets the same name in the same step, so
        // both stay in the same order for the file and the upload.
        val disableApps = java.util.ArrayList<String>()
        val packageManager = activity.packageManager

        // The result is only used for the size logged below; the loop works on
        // getInstalledPackages instead.
        val installedAppsList = activity.packageManager.getInstalledApplications(
            PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES or PackageManager.GET_UNINSTALLED_PACKAGES
        )

        Log.e(
            "ImportExportList",
            "doInBackground: All Applications List : " + installedAppsList.size
        )

        val packageInfoList = packageManager.getInstalledPackages(0)

        Log.e("ImportExportList", "doInBackground: Package List : " + packageInfoList.size)

        if (packageInfoList.isNotEmpty()) {
            for (packageInfo in packageInfoList) {
                // Keeps a package only when it has a name and Device reports it as not enabled for
                // this context.
                if (packageInfo.packageName != null && !Device.getInstance()
                        .isPackageEnabled(packageInfo.packageName, activity.context)
                ) {
                    // Skips a name already collected, so the list and the JSON array never hold
                    // duplicates.
                    if (!disableApps.contains(packageInfo.packageName)) {
                        disableApps.add(packageInfo.packageName)
                        jsonArray.add(packageInfo.packageName)
                    }
                    Log.e("TAG", "doInBackground: Exported App : " + packageInfo.packageName)
                }
            }
        }

        // A second pass over the stored PackageModel rows adds disabled packages that the
        // PackageManager list missed. The contains check keeps a package seen in both passes to
        // one entry. The Realm instance is opened and closed on this executor thread, since Realm
        // instances belong to the thread that opened them.
        val realm = Realm.getDefaultInstance()
        val applicationModelList = realm.where(PackageModel::class.java).findAll()

        if (applicationModelList != null && applicationModelList.isNotEmpty()) {
            for (applicationModel in applicationModelList) {
                if (applicationModel!!.packageName != null && !Device.getInstance()
                        .isPackageEnabled(applicationModel.packageName, activity.context)
                ) {
                    if (!disableApps.contains(applicationModel.packageName)) {
                        disableApps.add(applicationModel.packageName)
                        jsonArray.add(applicationModel.packageName)
                    }
                    Log.e("TAG", "doInBackground: Exported App : " + applicationModel.packageName)
                }
            }
        }
        realm.close()

        // With nothing collected, no file is written and nothing is uploaded; the posted block
        // below hides the loader and shows the empty toast.
        if (disableApps.isNotEmpty()) {
            // The upload only enqueues a network call and returns. exportConfigToServer shows and
            // hides the loader itself through runOnUiThread, because this runs on the executor.
            if (activity.findViewById<CheckBox>(R.id.cb_cloud).isChecked) {
                activity.exportConfigToServer(jsonArray)
            }

            if (activity.findViewById<CheckBox>(R.id.cb_from_local_storage).isChecked) {
                // The Simple XML Persister serializes this object. importDisabledAppsFromFile
                // reads the same type back, with OldAppSetting as its fallback.
                val importExportSetting = ImportExportSetting()
                importExportSetting.disabledPackages = disableApps
                Log.e("TAG", "doInBackground: Exported App Size : " + disableApps.size)

                // The typed path is used as is when it names a file. When it names a directory, a
                // new timestamped file is created inside it. For example, a directory path
                // "/sdcard/Download" becomes "/sdcard/Download/pd_disable_apps_<millis>.xml".
                var f = File(filePath)
                if (f.isDirectory) {
                    if (!f.exists()) {
                        f.mkdir()
                    }
                    val file: File

                    // The millisecond timestamp gives each export its own name, so an older export
                    // file in the same folder is not overwritten.
                    val outFileName = "pd_disable_apps_" + System.currentTimeMillis() + ".xml"

                    file = File(f.absolutePath + "/" + outFileName)
                    // f is moved to the new file only after createNewFile succeeds. If creation
                    // throws, f still points at the directory, and the write below fails into the
                    // toast branch.
                    if (!file.exists()) {
                        try {
                            file.createNewFile()
                            f = file
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                val serializer: Serializer = Persister()
                try {
                    // On failure, the catch below reports it with a toast and the success dialog
                    // is not shown.
                    serializer.write(importExportSetting, f)
                    // Holds the file that was written, so the UI-thread block shows the path
                    // actually used.
                    val finalF = f
                    activity.runOnUiThread {
                        try {
                            val absoluteFile = finalF.absolutePath
                            // Must run on the UI thread because it inflates and shows a dialog.
                            // The count is passed as text, and type "export" selects the export
                            // titles.
                            activity.showExportDialog(
                                absoluteFile,
                                disableApps.size.toString(),
                                "export"
                            )
                        } catch (e: Exception) {
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // Covers both a bad path and a failed write: the user sees one generic message
                    // and the stack trace goes to the log.
                    activity.runOnUiThread {
                        Toast.makeText(
                            activity,
                            "Please select valid file or folder for export disable apps.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    Log.e("PD", "error")
                }
            }
        }

        // Runs on the main looper, so the runOnUiThread block inside runs at once. When cb_cloud
        // is checked the loader is left up, because exportConfigToServer hides it after its own
        // server response, or at once without a network.
        handler.post {
            activity.runOnUiThread {
                val checkBox = activity.findViewById<CheckBox>(R.id.cb_cloud)
                if (!checkBox.isChecked) {
                    activity.dialogLoader.hideDialog()
                }
                // An empty result hides the loader even when the cloud box is checked, since
                // exportConfigToServer was never called in that case.
                if (disableApps.isEmpty()) {
                    activity.dialogLoader.hideDialog()
                    Utils.showToast(activity, activity.getString(R.string.no_disabled_apps_to_export))
                }
            }
            try {
                // The block runs after the job's work is done, so shutdownNow stops an idle
                // thread. removeCallbacksAndMessages only clears this job's local Handler, not the
                // activity's field.
                if (!service.isShutdown) {
                    service.shutdownNow()
                    handler.removeCallbacksAndMessages(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the import executor and returns how many packages Device.disablePackage reported as
     * 1. It returns 0 when the path does not end in .xml, the file is missing, or neither XML
     * format parses. finishBackgroundImport uses that count to choose between the no-imports toast
     * and the success dialog.
     */
    private fun importDisabledAppsFromFile(
        filePath: String,
        file: File,
        activity: ImportExportFilesActivity
    ): Int {
        var sync = 0

        // The check ignores case, so "list.XML" passes and "list.txt" goes to the
        // please-select-XML toast.
        if (filePath.endsWith(".xml", true)) {
            if (file.exists()) {
                val serializer: Serializer = Persister()
                // Stored as true before any package is disabled; this method never resets it.
                activity.sessionManager.setBoolean("disable_toast", true)

                // The current ImportExportSetting format is tried first. If reading it throws, the
                // OldAppSetting format is tried on the same file, and if that also throws, the
                // method returns 0 at once.
                val disabledApps: List<String> = try {
                    val importExportSetting =
                        serializer.read(ImportExportSetting::class.java, file)
                    importExportSetting.disabledPackages
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        val oldAppSettings = serializer.read(OldAppSetting::class.java, file)
                        oldAppSettings.disabledPackages
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return sync
                    }
                }

                try {
                    Log.e(
                        "ImportExportFiles",
                        "doInBackground: Import App Size : " + disabledApps.size
                    )
                    if (disabledApps.isNotEmpty()) {
                        for (packageName in disabledApps) {
                            // Blank names are skipped without calling Device, so they are neither
                            // counted nor logged.
                            if (packageName.isNotEmpty()) {
                                Log.e("TAG", "importConfig: Import App Name : $packageName")
                                try {
                                    val result = Device.getInstance()
                                        .disablePackage(packageName, activity)

                                    AppLogger.Companion.log("ImportExportFilesActivity : App Name : $packageName")

                                    // Only a result of exactly 1 counts as imported and updates
                                    // the database; any other value leaves both the count and the
                                    // row unchanged.
                                    if (result == 1) {
                                        sync++
                                        val realm = Realm.getDefaultInstance()
                                        // Finds the stored row for the package. When no row
                                        // exists, the package is still counted, but nothing is
                                        // written.
                                        val applicationModel =
                                            realm.where(PackageModel::class.java)
                                                .equalTo("packageName", packageName)
                                                .findFirst() as PackageModel?

                                        if (applicationModel != null) {
                                            // Marking the row checked happens inside a write
                                            // transaction, since Realm rejects changes to managed
                                            // objects outside one.
                                            realm.beginTransaction()
                                            applicationModel.setChecked(true)
                                            realm.copyToRealmOrUpdate(applicationModel)
                                            realm.commitTransaction()
                                        }
                                        // A Realm instance is opened and closed for each disabled
                                        // package, always on the executor thread that uses it.
                                        realm.close()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Missing file: the loader is hidden here. finishBackgroundImport still runs
                // afterwards with a count of 0, so the no-imports toast also appears.
                activity.runOnUiThread {
                    activity.dialogLoader.hideDialog()
                }
            }
        } else {
            // Wrong extension: the user gets this toast, and then the no-imports toast from
            // finishBackgroundImport, since 0 is returned.
            activity.runOnUiThread {
                activity.dialogLoader.hideDialog()
                Utils.showToast(
                    activity.context,
                    activity.getString(R.string.please_select_xml_file)
                )
            }
        }

        return sync
    }

    /**
     * Runs on the main looper, posted by importDisabledAppsLocally after the file import returns.
     * It reports the count, hides the loader and ends the executor.
     */
    private fun finishBackgroundImport(
        activity: ImportExportFilesActivity,
        service: ExecutorService,
        handler: Handler,
        sync: Int,
        filePath: String
    ) {
        activity.runOnUiThread {
            // For example, 3 disabled packages show the import dialog with "3", the imported-from
            // text and the file path; 0 shows only the toast.
            if (sync == 0) {
                Utils.showToast(activity, activity.getString(R.string.no_imported_apps))
            } else {
                try {
                    activity.showExportDialog(filePath, sync.toString(), "import")
                } catch (e: Exception) {
                }
            }
            activity.dialogLoader.hideDialog()
        }
        // Runs after the import has returned, so shutdownNow stops an idle executor and the local
        // Handler's queue is cleared.
        if (!service.isShutdown) {
            service.shutdownNow()
            handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Acts only when export is selected: it switches the screen to export mode and resets every
     * choice that belonged to the previous mode.
     */
    private fun onExportModeChecked(
        activity: ImportExportFilesActivity,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        if (isChecked) {
            activity.importExportType = "export"
            // Clears the other mode; onImportModeChecked ignores the false callback this causes.
            activity.findViewById<RadioButton>(R.id.rb_import).isChecked = false
            // Unchecking a box that was checked fires its listener. With importExportType already
            // "export", that hides the collection name and collections list, and the file
            // selection row.
            activity.findViewById<CheckBox>(R.id.cb_cloud).isChecked = false
            activity.findViewById<CheckBox>(R.id.cb_from_local_storage).isChecked = false
            activity.findViewById<LinearLayout>(R.id.ll_import_export_main).visibility =
                View.VISIBLE
            activity.findViewById<Button>(R.id.btn_import_export).text =
                activity.getString(R.string.export_apps)
            activity.findViewById<TextView>(R.id.tv_files_title).text =
                activity.getString(R.string.export_files_title)
            activity.findViewById<TextView>(R.id.tv_toolbar_title).text =
                activity.getString(R.string.export_apps)
            // Clears any path chosen in the previous mode, so an import file is not reused as an
            // export target.
            activity.findViewById<EditText>(R.id.et_file_path).setText("")
            activity.findViewById<CheckBox>(R.id.cb_from_local_storage).text =
                activity.getString(R.string.export_to_local_storage)
        }
    }

    /**
     * Acts only when import is selected: it switches the screen to import mode and starts a fresh
     * fetch of the server collections.
     */
    private fun onImportModeChecked(
        activity: ImportExportFilesActivity,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        if (isChecked) {
            activity.importExportType = "import"
            activity.findViewById<RadioButton>(R.id.rb_export).isChecked = false
            activity.findViewById<CheckBox>(R.id.cb_cloud).isChecked = false
            activity.findViewById<CheckBox>(R.id.cb_from_local_storage).isChecked = false
            // The collection name is only used for cloud export, so it is hidden in import mode.
            activity.findViewById<EditText>(R.id.et_export_collection_name).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.ll_import_export_main).visibility =
                View.VISIBLE
            activity.findViewById<EditText>(R.id.et_file_path).setText("")
            activity.findViewById<Button>(R.id.btn_import_export).text =
                activity.getString(R.string.import_apps)
            activity.findViewById<TextView>(R.id.tv_files_title).text =
                activity.getString(R.string.import_files_title)
            activity.findViewById<TextView>(R.id.tv_toolbar_title).text =
                activity.getString(R.string.import_apps)
            activity.findViewById<CheckBox>(R.id.cb_from_local_storage).text =
                activity.getString(R.string.import_from_local_storage)
            // Runs on each switch to import, so the collections list is current before the cloud
            // box is checked. Without a network it only shows a toast and leaves exportedApps as
            // it was.
            activity.importConfigFromServer()
        }
    }

    /**
     * In export mode, the collection name field follows the box and the collections list stays
     * hidden. In import mode, the name field is hidden and the collections list is refreshed. With
     * no mode chosen, only the name field is hidden.
     */
    private fun onCloudCheckedChanged(
        activity: ImportExportFilesActivity,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        if (activity.importExportType.isNotEmpty()) {
            if (activity.importExportType.equals("export", ignoreCase = true)) {
                activity.findViewById<LinearLayout>(R.id.ll_exported_collections).visibility =
                    View.GONE
                if (isChecked) {
                    activity.findViewById<EditText>(R.id.et_export_collection_name).visibility =
                        View.VISIBLE
                } else {
                    activity.findViewById<EditText>(R.id.et_export_collection_name).visibility =
                        View.GONE
                }
            } else {
                activity.findViewById<EditText>(R.id.et_export_collection_name).visibility =
                    View.GONE
                // In import mode, the list is made visible even when the box is being unchecked.
                // refreshExportedCollections then reads the unchecked box and sets it back to
                // GONE, so the result follows the box.
                if (activity.importExportType.equals("import", ignoreCase = true)) {
                    activity.findViewById<LinearLayout>(R.id.ll_exported_collections).visibility =
                        View.VISIBLE
                    activity.refreshExportedCollections()
                }
            }
        } else {
            activity.findViewById<EditText>(R.id.et_export_collection_name).visibility = View.GONE
        }
    }

    /**
     * The path field and browse icon are shown only while the local storage option is checked.
     */
    private fun onLocalStorageCheckedChanged(
        activity: ImportExportFilesActivity,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        if (isChecked) {
            activity.findViewById<LinearLayout>(R.id.ll_file_selection).visibility = View.VISIBLE
        } else {
            activity.findViewById<LinearLayout>(R.id.ll_file_selection).visibility = View.GONE
        }
    }

    private fun onImportExportClick(activity: ImportExportFilesActivity, view: View) {
        // A non-empty trimmed path is saved under "import_export_file_path" before either action
        // runs; an empty path is not saved.
        val filePath = activity.findViewById<EditText>(R.id.et_file_path).text.toString().trim()
        if (!TextUtils.isEmpty(filePath)) {
            activity.sessionManager.setString("import_export_file_path", filePath)
        }
        // The branches test with contains, so only a type containing "export" reaches export. An
        // empty type skips both branches.
        if (activity.importExportType.contains("export")) {
            // Cloud export needs a collection name, because exportConfigToServer sends it as
            // exportName. Local-only export, or export with neither box checked, starts the scan
            // at once.
            if (activity.findViewById<CheckBox>(R.id.cb_cloud).isChecked) {
                if (TextUtils.isEmpty(
                        activity.findViewById<EditText>(R.id.et_export_collection_name)
                            .text
                            .toString()
                            .trim()
                    )
                ) {
                    Utils.showToast(activity.context, activity.getString(R.string.please_enter_collection_name))
                } else {
                    activity.exportDisabledApps(filePath)
                }
            } else {
                activity.exportDisabledApps(filePath)
            }
        }
        if (activity.importExportType.contains("import")) {
            // The cloud and local imports are independent. With both boxes checked, both run, each
            // on its own executor.
            if (activity.findViewById<CheckBox>(R.id.cb_cloud).isChecked) {
                // Each click creates its own executor and Handler, which
                // importFromCloudCollections shuts down and clears when done.
                val service = Executors.newSingleThreadExecutor()
                val handler = Handler(Looper.getMainLooper())
                service.execute {
                    importFromCloudCollections(activity, handler, service)
                }
            }
            if (activity.findViewById<CheckBox>(R.id.cb_from_local_storage).isChecked) {
                activity.dialogLoader.showDialog()
                activity.importDisabledAppsLocally(filePath)
            }
        }
    }

    /**
     * Runs on the executor. For every selected collection in exportedApps, it disables each named
     * package and marks its Realm row checked when Device returns 1. disableApps collects the
     * distinct names that succeeded, for the toast.
     */
    private fun importFromCloudCollections(
        activity: ImportExportFilesActivity,
        handler: Handler,
        service: ExecutorService
    ) {
        activity.runOnUiThread { activity.showLoadingDialog(activity) }
        val disableApps = ArrayList<String>()
        if (activity.exportedApps.isNotEmpty()) {
            for (exportedAppsModel in activity.exportedApps) {
                if (exportedAppsModel.isSelected()) {
                    if (exportedAppsModel.appsList != null && exportedAppsModel.appsList!!.size > 0) {
                        for (applicationModel in exportedAppsModel.appsList!!) {
                            if (applicationModel.packageName != null && !TextUtils.isEmpty(
                                    applicationModel.getPackageName()
                                )
                            ) {
                                val result = Device.getInstance().disablePackage(
                                    applicationModel.getPackageName(),
                                    activity.context
                                )
                                // Only a result of 1 counts as imported; the Realm instance is
                                // opened and closed on this executor thread for each success.
                                if (result == 1) {
                                    val realm = Realm.getDefaultInstance()
                                    val applicationModel2 =
                                        realm.where(PackageModel::class.java).equalTo(
                                            "packageName", applicationModel.getPackageName()
                                        ).findFirst() as PackageModel?
                                    if (applicationModel2 != null) {
                                        realm.beginTransaction()
                                        applicationModel2.setChecked(true)
                                        realm.copyToRealmOrUpdate(applicationModel2)
                                        realm.commitTransaction()
                                    }
                                    realm.close()
                                    // Counts names, not calls. A package listed in two selected
                                    // collections is disabled twice but counted once, so it shows
                                    // "1 app imported."
                                    if (!disableApps.contains(applicationModel.getPackageName())) disableApps.add(
                                        applicationModel.getPackageName()
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        handler.post {
            activity.runOnUiThread {
                if (disableApps.size > 0) {
                    // When the local import also runs, its success dialog's OK button sends this
                    // broadcast, so it is sent here only for a cloud-only import.
                    if (!activity.findViewById<CheckBox>(R.id.cb_from_local_storage).isChecked) {
                        LocalBroadcastManager.getInstance(activity.context)
                            .sendBroadcast(Intent("updateAppsListFromDatabase"))
                    }
                    // Picks singular or plural wording: 1 shows "1 app imported.", and 4 shows "4
                    // apps imported."
                    if (disableApps.size == 1) {
                        Utils.showToast(
                            activity.context,
                            disableApps.size.toString() + " app imported."
                        )
                    } else {
                        Utils.showToast(
                            activity.context,
                            disableApps.size.toString() + " apps imported."
                        )
                    }
                }
                activity.dialogLoader.hideDialog()
            }
            if (!service.isShutdown) {
                service.shutdownNow()
                handler.removeCallbacksAndMessages(null)
            }
        }
    }


    /**
     * Opens the in-app file browser at the external storage root, with all files listed. The
     * chosen path fills et_file_path through setFilePathFromBrowser.
     */
    private fun openFileBrowser(activity: ImportExportFilesActivity, view: View) {
        val fileListerDialog = FileListerDialog.createFileListerDialog(activity.context)
        fileListerDialog.setOnFileSelectedListener { f, path -> setFilePathFromBrowser(activity, f, path) }
        fileListerDialog.setDefaultDir(Environment.getExternalStorageDirectory().path)
        fileListerDialog.setFileFilter(FileListerDialog.FILE_FILTER.ALL_FILES)
        fileListerDialog.show()
    }

    /**
     * Only the path string is used; the File argument is ignored.
     */
    private fun setFilePathFromBrowser(activity: ImportExportFilesActivity, f: File, path: String) {
        activity.findViewById<EditText>(R.id.et_file_path).setText(path)
    }

    private fun onBackClick(activity: ImportExportFilesActivity, view: View) {
        activity.finish()
    }


    /**
     * Runs from the delete confirmation. A collection without an id only closes the dialog, with
     * no server call.
     */
    private fun deleteCollectionConfirmed(
        exportedAppsModel: ExportedAppsModel,
        activity: ImportExportFilesActivity,
        position: Int,
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        if (!TextUtils.isEmpty(exportedAppsModel.id)) {
            activity.deleteExportedCollection(exportedAppsModel.id!!, position)
        }
    }


    /**
     * Shared result dialog for file export and for imports. A null or empty filename becomes
     * "Export" and an empty type becomes "export". Any type other than exactly "export" selects
     * the import texts. It must be called on the UI thread.
     */
    @SuppressLint("SetTextI18n")
    fun showExportDialog(filename: String?, size: String, type: String) {
        var filename = filename
        var type = type
        if (TextUtils.isEmpty(filename)) {
            filename = "Export"
        }
        if (TextUtils.isEmpty(type)) {
            type = "export"
        }
        val exportFilesDialog = AppCompatDialog(
            this
        )
        exportFilesDialog.setCancelable(false)
        // ll_main is passed only to supply layout params while inflating; attachToRoot is false,
        // so the view goes into the dialog and not the screen.
        val view =
            LayoutInflater.from(this).inflate(R.layout.dialog_export_files, findViewById<LinearLayout?>(R.id.ll_main), false)
        exportFilesDialog.setContentView(view)
        val ll_main = view.findViewById<LinearLayout>(R.id.ll_export_files_dialog)
        val ll_title = view.findViewById<LinearLayout>(R.id.ll_export_title)
        val iv_error = view.findViewById<ImageView>(R.id.iv_close_export_dialog)
        val tv_export_success_title = view.findViewById<TextView>(R.id.tv_export_title)
        val tv_export_message = view.findViewById<TextView>(R.id.tv_error_msg)
        val ll_email_file = view.findViewById<LinearLayout>(R.id.ll_email_this_file)
        val btn_ok_export = view.findViewById<TextView>(R.id.tv_ok)

        // themeType 0 selects blue, 2 selects green, and any other value, including one never set,
        // selects the orange defaults. applyThemeColors uses the same mapping.
        when (sessionManager.getInt("themeType")) {
            0 -> {
                ll_main.background = ContextCompat.getDrawable(context, R.drawable.bg_export_dialog_blue)
                ll_email_file.background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                btn_ok_export.background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                ll_title.background = ContextCompat.getDrawable(context, R.drawable.bg_toolbar_blue)
            }
            2 -> {
                ll_main.background = ContextCompat.getDrawable(context, R.drawable.bg_export_dialog_green)
                ll_email_file.background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                btn_ok_export.background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                ll_title.background = ContextCompat.getDrawable(context, R.drawable.bg_toolbar_green)
            }
            else -> {
                ll_main.background = ContextCompat.getDrawable(context, R.drawable.bg_export_dialog)
                ll_email_file.background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                btn_ok_export.background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                ll_title.background = ContextCompat.getDrawable(context, R.drawable.bg_toolbar)
            }
        }

        // Reads cb_from_local_storage, so the e-mail row appears only when the local storage
        // option is checked and the filename refers to a file on disk.
        val isFromCloud = findViewById<CheckBox>(R.id.cb_from_local_storage).isChecked
        if (isFromCloud) {
            ll_email_file.visibility = View.VISIBLE
        } else {
            ll_email_file.visibility = View.GONE
        }

        iv_error.setOnClickListener { view -> dismissExportDialog(exportFilesDialog, view) }
        // The comparison is exact and case-sensitive, so "Export" would show the import title and
        // message.
        if (type.equals("export")) {
            tv_export_success_title.text = getString(R.string.export_success_title)
            tv_export_message.text = size + " " + getString(R.string.packages_exported_to) + " " + filename
        } else {
            tv_export_success_title.text = getString(R.string.import_success_title)
            tv_export_message.text = size + " " + getString(R.string.packages_imported_from) + " " + filename
        }
        // A read-only copy of type for the click lambda below.
        val finalType = type
        btn_ok_export.setOnClickListener { view -> onExportDialogOk(finalType, this@ImportExportFilesActivity, exportFilesDialog, view) }
        ll_email_file.setOnClickListener { view ->
            emailExportedFile(
                exportFilesDialog,
                filename,
                this@ImportExportFilesActivity,
                view
            )
        }
        // A transparent window background lets the themed drawable's shape show. The width fills
        // the screen and the height wraps the content.
        if (exportFilesDialog.window != null) {
            exportFilesDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            exportFilesDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            exportFilesDialog.window!!.setGravity(Gravity.CENTER)
        }
        // Background jobs can finish after the user has left. Showing a dialog on a finishing or
        // destroyed activity would throw, so it is skipped in that case.
        if (!this@ImportExportFilesActivity.isFinishing && !isDestroyed) exportFilesDialog.show()
    }

    private fun dismissExportDialog(exportFilesDialog: AppCompatDialog, v: View) {
        exportFilesDialog.dismiss()
    }

    /**
     * For any type other than "export", sends the local broadcast "updateAppsListFromDatabase" so
     * its receivers reload the states written to Realm by the import.
     */
    private fun onExportDialogOk(
        type: String,
        activity: ImportExportFilesActivity,
        exportFilesDialog: AppCompatDialog,
        view: View
    ) {
        if (!type.contentEquals("export")) {
            LocalBroadcastManager.getInstance(activity.context).sendBroadcast(Intent("updateAppsListFromDatabase"))
        }
        exportFilesDialog.dismiss()
    }

    /**
     * Shares the written XML through a content URI. The authority must be the package name plus
     * ".provider", matching a FileProvider declared for the app. getUriForFile throws
     * IllegalArgumentException when the file lies outside that provider's configured paths.
     */
    private fun emailExportedFile(
        exportFilesDialog: AppCompatDialog,
        filename: String?,
        activity: ImportExportFilesActivity,
        v: View
    ) {
        exportFilesDialog.dismiss()
        val newFile = File(filename)
        val uri = FileProvider.getUriForFile(
            activity.context,
            activity.context.applicationContext.packageName + ".provider",
            newFile
        )
        val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "My Disabled Packages")
            putExtra(
                Intent.EXTRA_TEXT,
                "Attached my disabled list, get the app from play  " +
                        "https://play.google.com/store/apps/details?id=" + activity.packageName +
                        " Will improve battery life and performance"
            )
            putExtra(Intent.EXTRA_STREAM, uri)
            // The receiving app gets temporary read access to the content URI; without this flag
            // it could not open the attachment.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The chooser lets the user pick any app that handles ACTION_SEND, not only e-mail.
        activity.startActivity(Intent.createChooser(sendIntent, "Email:"))
    }

    /**
     * Asks the server to delete a collection by id. Only on a 200 or 201 response with a body does
     * it drop the entry at position and rebind the list. Retrofit delivers these callbacks on the
     * Android main thread by default, so the views are touched directly.
     */
    fun deleteExportedCollection(id: String, position: Int) {
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showDialog()
            val call: Call<JsonObject> =
                RetrofitExtra.getApiAuthorizeInstance().deleteExportedCollection(id)
            call.enqueue(object : Callback<JsonObject> {

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e("ImportExport", "onFailure: deleteCollection")
                    t.printStackTrace()
                    hideLoadingDialog(this@ImportExportFilesActivity)
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("ImportExport", "onResponse: deleteCollection")
                    val jsonObject: JsonObject? = response.body()
                    if (jsonObject != null) {
                        Log.e(
                            "ImportExport",
                            "onResponse: deleteCollection : BODY : " + response.body().toString()
                        )
                        if (response.code() == 200 || response.code() == 201) {
                            // The list shifts after removal: deleting position 1 of 3 leaves 2
                            // entries, and the old position 2 becomes 1. The adapter is rebuilt so
                            // every row gets its new position.
                            exportedApps.removeAt(position)
                            exportedAppsListAdapter =
                                ExportedAppsAdapter(
                                    context,
                                    exportedApps, this@ImportExportFilesActivity
                                )
                            val exportedAppsRecyclerView =
                                findViewById<RecyclerView>(R.id.rv_exported_collections)
                            exportedAppsRecyclerView.adapter = exportedAppsListAdapter
                        }
                    } else if (response.errorBody() != null) {
                        // An error body is passed to APIManager.checkErrorResponse, and the list
                        // is left unchanged.
                        val responseBody: ResponseBody = response.errorBody()!!
                        val jsonResponseError: String = responseBody.string()
                        Log.e("ImportExport", "onResponse: deleteCollection : Error : $jsonResponseError")
                        val apiManager = APIManager(context)
                        apiManager.checkErrorResponse(jsonResponseError)
                    }
                    // Whatever the response, the collections section shows only while entries
                    // remain, and the loader is hidden.
                    if (exportedApps.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_exported_collections).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_exported_collections).visibility =
                            View.GONE
                    }
                    dialogLoader.hideDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.toast_no_internet))
        }
    }

    /**
     * Posts the collected names as a new named collection. The request body has serialNumber,
     * appName (falling back to "PD" when none is stored), disabledApplications and the trimmed
     * exportName. It is called from the export executor, which is why the loader and toast calls
     * go through runOnUiThread.
     */
    fun exportConfigToServer(disabledAppsArray: JsonArray) {
        if (Utils.isNetworkAvailable(context)) {
            runOnUiThread { showLoadingDialog(this) }
            val exportAny = JsonObject()
            exportAny.addProperty("serialNumber", DeviceInfo.serialNumber)
            if (!TextUtils.isEmpty(sessionManager.getString("appName"))) {
                exportAny.addProperty("appName", sessionManager.getString("appName"))
            } else {
                exportAny.addProperty("appName", "PD")
            }
            exportAny.add("disabledApplications", disabledAppsArray)
            exportAny.addProperty(
                "exportName", findViewById<EditText>(R.id.et_export_collection_name)
                    .text
                    .toString()
                    .trim()
            )

            Log.e("ImportExport", "exportConfigOnServer: Request : " + exportAny.toString())

            val call: Call<JsonObject> =
                RetrofitExtra.getApiAuthorizeInstance().postApiWithUrl("app/user/export/create", exportAny)
            call.enqueue(object : Callback<JsonObject> {

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("ImportExport", "onFailure: exportConfigOnServer")
                    runOnUiThread { hideLoadingDialog(this@ImportExportFilesActivity) }
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("ImportExport", "onResponse: exportConfigOnServer")
                    val jsonObject: JsonObject? = response.body()
                    if (jsonObject != null) {
                        Log.e(
                            "ImportExport",
                            "onResponse: exportConfigOnServer : BODY : " + response.body().toString()
                        )
                        // Only a 200 or 201 response with a body shows the success toast. Other
                        // codes with a body hide the loader silently.
                        if (response.code() == 200 || response.code() == 201) {
                            runOnUiThread {
                                Utils.showToast(
                                    context,
                                    getString(R.string.export_cloud_success)
                                )
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val responseBody: ResponseBody = response.errorBody()!!
                        val jsonResponseError: String = responseBody.string()
                        Log.e(
                            "ImportExport",
                            "onResponse: exportConfigOnServer : Error : $jsonResponseError"
                        )
                        val apiManager = APIManager(context)
                        apiManager.checkErrorResponse(jsonResponseError)
                    }
                    // Runs for every response shape, so the loader shown at the start is always
                    // hidden once the server answers.
                    runOnUiThread { hideLoadingDialog(this@ImportExportFilesActivity) }
                }
            })
        } else {
            // Without a network, the loader that collectDisabledApps left up for the cloud case is
            // hidden here.
            runOnUiThread {
                Utils.showToast(context, getString(R.string.toast_no_internet))
                hideLoadingDialog(this)
            }
        }
    }

    /**
     * Shows the loader, then runs collectDisabledApps on a new single-thread executor. The shared
     * jsonArray and the main-looper Handler are passed in so the job can upload the names and
     * report back on the UI thread.
     */
    fun exportDisabledApps(filePath: String) {
        dialogLoader.showDialog()
        val service = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        val jsonArray = JsonArray()
        service.execute {

            collectDisabledApps(this, jsonArray, filePath, handler, service)

        }

    }


    /**
     * Copies the "type" extra into importExportType when present. With no extras or no such key,
     * the field stays empty and onCreate hides the main panel.
     */
    fun readIntentType() {
        if (intent != null && intent.extras != null && intent.extras!!.getString("type") != null) {
            importExportType = intent.extras!!.getString("type")!!
        }
    }


    /**
     * Shows the loader, imports the file on a new executor, then posts the returned count to
     * finishBackgroundImport on the main looper. The count is read only after the import has fully
     * returned.
     */
    fun importDisabledAppsLocally(filePath: String) {
        dialogLoader.showDialog()

        val file = File(filePath)

        val service = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        service.execute {

            val sync = importDisabledAppsFromFile(filePath, file, this)

            handler.post {

                finishBackgroundImport(this, service, handler, sync, filePath)

            }

        }

    }


    /**
     * Fetches the user's saved collections and rebuilds exportedApps from the "data" array, one
     * ExportedAppsModel per element. Without a network it only toasts, and the current list stays.
     */
    fun importConfigFromServer() {
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showDialog()
            val call: Call<JsonObject> = RetrofitExtra.getApiAuthorizeInstance().getApiCallWithUrl(Keys.ServiceImportConfig)
            call.enqueue(object : Callback<JsonObject> {

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("ImportExport", "onFailure: importConfigFromServer")
                    dialogLoader.hideDialog()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // The list is cleared on every response, so an error response leaves no
                    // collections. A transport failure skips this and keeps the old list.
                    exportedApps.clear()
                    Log.e("ImportExport", "onResponse: importConfigFromServer")
                    val jsonObject: JsonObject? = response.body()
                    if (jsonObject != null) {
                        // The Gson body is turned back into text and parsed again with org.json,
                        // whose JSONObject and JSONArray the rest of this block uses.
                        val responseBody: String = response.body().toString()
                        Log.e(
                            "ImportExport",
                            "onResponse: importConfigFromServer : BODY : $responseBody"
                        )
                        if (response.code() == 200 || response.code() == 201) {
                            val jsonObject1 = JSONObject(responseBody)
                            // Collections are read only when "data" is present and is an array;
                            // any other shape leaves the list empty.
                            if (Utils.contains(jsonObject1, "data") && jsonObject1.get("data") is JSONArray) {
                                val importedDataArray = jsonObject1.getJSONArray("data")
                                if (importedDataArray.length() > 0) {
                                    for (i1 in 0 until importedDataArray.length()) {
                                        val dataJsonObject = importedDataArray.getJSONObject(i1)
                                        val exportedAppsModel = ExportedAppsModel()
                                        exportedAppsModel.appsList =
                                            java.util.ArrayList<PackageModel>()
                                        val applicationModelArrayList =
                                            java.util.ArrayList<PackageModel>()
                                        // A collection without "_id" keeps no id, and
                                        // deleteCollectionConfirmed then refuses to delete it.
                                        if (Utils.contains(dataJsonObject, "_id")) {
                                            exportedAppsModel.setId(dataJsonObject.getString("_id"))
                                        }
                                        if (Utils.contains(dataJsonObject, "exportName")) {
                                            exportedAppsModel.setCollectionName(
                                                dataJsonObject.getString(
                                                    "exportName"
                                                )
                                            )
                                        }
                                        exportedAppsModel.setExpand(false)
                                        // Each non-blank name is trimmed and turned into a
                                        // PackageModel. Its app info, version, icon and install
                                        // date come from the local PackageManager, so they
                                        // describe the package as installed on this device.
                                        if (Utils.contains(dataJsonObject, "disabledApplications") && dataJsonObject.get(
                                                "disabledApplications"
                                            ) is JSONArray
                                        ) {
                                            val importedAppsListArray =
                                                dataJsonObject.getJSONArray("disabledApplications")
                                            for (index in 0 until importedAppsListArray.length()) {
                                                val disabledAppName =
                                                    importedAppsListArray.getString(index)
                                                if (!TextUtils.isEmpty(disabledAppName)) {
                                                    val applicationModel = PackageModel()
                                                    applicationModel.packageName =
                                                        disabledAppName.trim()
                                                    applicationModel.setAppInfo(
                                                        PackageHelper.getAppPackageName(
                                                            context,
                                                            disabledAppName.trim())
                                                    )
                                                    applicationModel.setVersionCode(
                                                        PackageHelper.getVersionCode(
                                                            packageManager,
                                                            disabledAppName.trim())
                                                    )
                                                    applicationModel.setVersionName(
                                                        PackageHelper.getVersionName(
                                                            packageManager,
                                                            disabledAppName.trim())
                                                    )
                                                    // getApplicationIcon throws NameNotFoundException
                                                    // for a package not installed here. It is caught, so
                                                    // the entry is kept without an icon.
                                                    try {
                                                        val applicationIcon =
                                                            packageManager.getApplicationIcon(
                                                                disabledAppName.trim())
                                                        applicationModel.setPackageIcon(
                                                            IconConverter.Companion.fromDrawable(
                                                                applicationIcon
                                                            )
                                                        )
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                    applicationModel.setInstallDate(
                                                        PackageHelper.getAppInstallDate(
                                                            context,
                                                            disabledAppName.trim())
                                                    )
                                                    applicationModel.setAppType(0)
                                                    applicationModel.setVersionName(
                                                        PackageHelper.getVersionName(
                                                            packageManager,
                                                            disabledAppName.trim())
                                                    )
                                                    applicationModelArrayList.add(
                                                        applicationModel
                                                    )
                                                }
                                            }
                                        }
                                        // The names collected for this element are added to the
                                        // model's list before it is appended to exportedApps.
                                        exportedAppsModel.appsList.addAll(
                                            applicationModelArrayList
                                        )
                                        exportedApps.add(exportedAppsModel)
                                    }
                                }
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val responseBody: ResponseBody = response.errorBody()!!
                        val jsonResponseError: String = responseBody.string()
                        Log.e(
                            "ImportExport",
                            "onResponse: importConfigFromServer : Error : $jsonResponseError"
                        )
                        val apiManager = APIManager(context)
                        apiManager.checkErrorResponse(jsonResponseError)
                    }
                    // Runs after every response. The list shows only when the cloud box is checked
                    // and at least one collection was parsed.
                    refreshExportedCollections()
                    dialogLoader.hideDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.toast_no_internet))
        }
    }

    /**
     * Wires both mode radio buttons and both target check boxes to the handlers above. Setting
     * isChecked in code also fires these listeners when the state changes.
     */
    private fun bindCheckListeners() {

        val activity = this

        findViewById<RadioButton>(R.id.rb_export).setOnCheckedChangeListener { buttonView, isChecked -> onExportModeChecked(activity, buttonView, isChecked) }

        findViewById<RadioButton>(R.id.rb_import).setOnCheckedChangeListener { buttonView, isChecked -> onImportModeChecked(activity, buttonView, isChecked) }

        findViewById<CheckBox>(R.id.cb_cloud).setOnCheckedChangeListener { buttonView, isChecked -> onCloudCheckedChanged(activity, buttonView, isChecked) }

        findViewById<CheckBox>(R.id.cb_from_local_storage).setOnCheckedChangeListener { buttonView, isChecked -> onLocalStorageCheckedChanged(activity, buttonView, isChecked) }


    }

    /**
     * Wires the main action button and the browse icon.
     */
    private fun bindClickListeners() {

        val activity = this

        findViewById<Button>(R.id.btn_import_export).setOnClickListener { v -> onImportExportClick(activity, v) }

        findViewById<ImageView>(R.id.iv_select_files).setOnClickListener { v -> openFileBrowser(activity, v) }
    }


    /**
     * Stores the inverse of the state reported by the row. A row reported as expanded (true) is
     * saved as collapsed, and the adapter is rebuilt so it redraws with the new state.
     */
    override fun onExpandChanged(position: Int, isExpanded: Boolean) {
        exportedApps[position].setExpand(!isExpanded)
        exportedAppsListAdapter =
            ExportedAppsAdapter(
                context,
                exportedApps, this
            )
        val exportedAppsRecyclerView = findViewById<RecyclerView>(R.id.rv_exported_collections)
        exportedAppsRecyclerView.adapter = exportedAppsListAdapter
    }

    /**
     * Binds a new adapter over exportedApps. The section is shown only while the cloud box is
     * checked and the list has entries; otherwise it is GONE.
     */
    fun refreshExportedCollections() {
        exportedAppsListAdapter =
            ExportedAppsAdapter(
                context,
                exportedApps, this
            )
        val exportedAppsRecyclerView = findViewById<RecyclerView>(R.id.rv_exported_collections)
        exportedAppsRecyclerView.adapter = exportedAppsListAdapter
        if (findViewById<CheckBox>(R.id.cb_cloud).isChecked) {
            if (exportedApps.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.ll_exported_collections).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_exported_collections).visibility =
                    View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_exported_collections).visibility = View.GONE
        }
    }

    /**
     * Public so background paths can reach the shared loader; callers off the main thread wrap it
     * in runOnUiThread.
     */
    fun showLoadingDialog(activity: ImportExportFilesActivity) {
        activity.dialogLoader.showDialog()
    }

    private fun hideLoadingDialog(activity: ImportExportFilesActivity) {
        activity.dialogLoader.hideDialog()
    }

    /**
     * For request code 1001 with RESULT_OK, builds the path from the "GetPath" and "GetFileName"
     * extras joined by "/" and puts it in the path field. The data!! makes an OK result without an
     * intent throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == filePickerRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val filename = data!!.getStringExtra("GetFileName")
                val filePath = data.getStringExtra("GetPath") + "/" + filename
                findViewById<EditText>(R.id.et_file_path).setText(filePath)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so any theme it applies is in place when the layout
        // inflates.
        Utils.changeTheme(this)
        setContentView(R.layout.activity_import_export_files)
        // The lateinit fields are filled here, before any listener or background job can read
        // them.
        context = this@ImportExportFilesActivity
        sessionManager = SessionManager.getInstance(context)
        handler = Handler(Looper.getMainLooper())
        dialogLoader = DialogLoader(context)
        val activity: ImportExportFilesActivity = this

        findViewById<ImageView>(R.id.iv_toolbar_back).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.iv_toolbar_back).setOnClickListener { view -> onBackClick(activity, view) }

        findViewById<RecyclerView>(R.id.rv_exported_collections).layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )

        findViewById<RecyclerView>(R.id.rv_exported_collections).isNestedScrollingEnabled = false

        // Must run before the visibility block below, which reads importExportType to choose the
        // starting layout.
        readIntentType()

        bindClickListeners()

        bindCheckListeners()

        // On API 33 and above, asks for READ_MEDIA_IMAGES. On Marshmallow through API 32, asks for
        // both storage permissions whenever either one is missing. All requests use
        // filePickerRequestCode.
        if (Utils.isTiramisu()) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES),
                    filePickerRequestCode
                )
            }
        } else if (Utils.isMarshMallow()) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        filePickerRequestCode
                    )
                }
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    filePickerRequestCode
                )
            }
        }
        // Both cloud-only views start hidden; the check box listeners reveal them later.
        findViewById<EditText>(R.id.et_export_collection_name).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_exported_collections).visibility = View.GONE
        // The intent type sets the starting labels without checking either radio button. With no
        // type, the whole panel stays hidden until a mode is chosen.
        if (importExportType.contains("import")) {
            findViewById<LinearLayout>(R.id.ll_import_export_main).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_file_selection).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_import_export).text = getString(R.string.import_apps)
            findViewById<TextView>(R.id.tv_files_title).text =
                getString(R.string.import_files_title)
            findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.import_files_title)
        } else if (importExportType.contains("export")) {
            findViewById<LinearLayout>(R.id.ll_import_export_main).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_file_selection).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_import_export).text = getString(R.string.export_apps)
            findViewById<TextView>(R.id.tv_files_title).text =
                getString(R.string.export_files_title)
            findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.export_files_title)
        } else {
            findViewById<LinearLayout>(R.id.ll_import_export_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_file_selection).visibility = View.GONE
        }
    }

    /**
     * Colors are applied again on every resume, so they follow the current themeType each time the
     * screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        Utils.setStatusBarColor(this)
        applyThemeColors()
    }

    /**
     * Asks for confirmation first. Only the dialog's callback reaches deleteCollectionConfirmed,
     * which needs a non-empty id before calling the server.
     */
    override fun onDeleteRequested(position: Int, exportedAppsModel: ExportedAppsModel) {

        val activity = this

        Utils.showAlertDialogCallback(
            context, getString(R.string.delete_collection_title), getString(R.string.delete_collection_message)
        ) { dialog, which -> deleteCollectionConfirmed(exportedAppsModel, activity, position, dialog, which) }
    }

    /**
     * Tints the main controls by themeType, using the same blue, green and orange mapping as
     * showExportDialog.
     */
    fun applyThemeColors() {
        when (sessionManager.getInt("themeType")) {
            0 -> {
                findViewById<Button>(R.id.btn_import_export).background = ContextCompat.getDrawable(context, R.drawable.bg_button_blue)
                findViewById<RadioButton>(R.id.rb_export).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                findViewById<RadioButton>(R.id.rb_import).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                findViewById<CheckBox>(R.id.cb_from_local_storage).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                findViewById<CheckBox>(R.id.cb_cloud).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                findViewById<LinearLayout>(R.id.ll_main).setBackgroundColor(ContextCompat.getColor(context, R.color.colorMoreLightPrimaryBlue))
                findViewById<TextView>(R.id.tv_files_title).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
                findViewById<ImageView>(R.id.iv_select_files).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_select_file_blue))
            }
            2 -> {
                findViewById<Button>(R.id.btn_import_export).background = ContextCompat.getDrawable(context, R.drawable.bg_button_green)
                findViewById<RadioButton>(R.id.rb_export).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                findViewById<RadioButton>(R.id.rb_import).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                findViewById<CheckBox>(R.id.cb_from_local_storage).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                findViewById<CheckBox>(R.id.cb_cloud).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                findViewById<LinearLayout>(R.id.ll_main).setBackgroundColor(ContextCompat.getColor(context, R.color.colorMoreLightPrimaryGreen))
                findViewById<TextView>(R.id.tv_files_title).setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryGreen))
                findViewById<ImageView>(R.id.iv_select_files).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_select_file_green))
            }
            else -> {
                findViewById<Button>(R.id.btn_import_export).background = ContextCompat.getDrawable(context, R.drawable.bg_button_orange)
                findViewById<RadioButton>(R.id.rb_export).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<RadioButton>(R.id.rb_import).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<CheckBox>(R.id.cb_from_local_storage).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<CheckBox>(R.id.cb_cloud).buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<LinearLayout>(R.id.ll_main).setBackgroundColor(ContextCompat.getColor(context, R.color.colorMoreLightPrimary))
                findViewById<TextView>(R.id.tv_files_title).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_select_files).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_select_file))
            }
        }

    }
}
