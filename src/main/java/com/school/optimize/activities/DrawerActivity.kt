/*
 * Hosts the navigation drawer and a package list fragment, and rebuilds the stored table of
 * installed packages whenever it is created or asked to refresh. refreshPackageData clears the
 * database_initialised_v1 flag and starts loadInstalledPackages on a new single-thread executor;
 * that wipes and refills PackageModel rows in Realm, then posts FinishedLoading to a main-thread
 * Handler, which runs onPostLoad and shuts the executor down. onPostLoad picks WorkManager jobs
 * from the session flags and refreshPending, sets the flag again and announces completion. Local
 * broadcasts either swap in a certificate-match fragment or set refreshPending and start another
 * rebuild.
 */
package com.school.optimize.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.school.optimize.PDCApp
import com.school.optimize.R
import com.school.optimize.bloat.Bloatware
import com.school.optimize.fragments.DrawerFragment
import com.school.optimize.helpers.PackageHelper
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import com.school.optimize.workers.NotificationWorker
import com.school.optimize.workers.UploadDataWorker
import io.realm.Realm
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.IconConverter
import unnamed.KnoxPolicyManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import unnamed.PackageListFragment

class DrawerActivity : AppCompatActivity(), DrawerFragment.DrawerItemListener {
    /**
     * Set to the activity itself in onCreate; the background load and onPostLoad use it for
     * PackageHelper and WorkManager calls.
     */
    lateinit var appContext: Context
    val tag: String = MainActivity::class.java.simpleName


    private lateinit var sessionManager: SessionManager
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    lateinit var appLayoutIcon: ImageView
    lateinit var settingsIcon: ImageView

    override fun onDrawerItemSelected(view: View?, position: Int) {

    }

    val handler = Handler(Looper.getMainLooper())


    /**
     * Both icons live inside the toolbar, so they are looked up through it; this must run after
     * setContentView.
     */
    private fun initViews() {
        appLayoutIcon = findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.iv_app_layout)
        settingsIcon = findViewById<Toolbar>(R.id.toolbar).findViewById<ImageView>(R.id.iv_settings)
    }
    /**
     * Clearing the flag first makes onPostLoad treat each rebuild as an uninitialised database
     * unless something sets it again while the load runs. Each call creates its own executor and
     * Handler, and FinishedLoading shuts that executor down afterwards.
     */
    private fun refreshPackageData() {
        sessionManager.setBoolean(
            "database_initialised_v1",
            false
        )
        val service = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        val appTempList = ArrayList<PackageModel>()
        service.execute { loadInstalledPackages(this@DrawerActivity, appTempList, handler, service) }
    }
    /**
     * Expects a DrawerFragment at fragment_drawer in the layout; the cast throws if it is absent
     * or of another type.
     */
    private fun setupDrawer() {
        val drawerFragment =
            this.supportFragmentManager.findFragmentById(R.id.fragment_drawer) as DrawerFragment
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        drawerFragment.setUp(R.id.fragment_drawer, drawerLayout, findViewById(R.id.toolbar))
        drawerFragment.setDrawerListener(this)
    }
    /**
     * Sends a global broadcast with the split-status action and a raw flag value; onCreate calls
     * it only when the stored start count is not positive.
     */
    fun sendSplitStatus() {
        val i = Intent()
        i.action = "com.pdp.split.status"
        i.addFlags(0x20)
        sendBroadcast(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeTheme(this)
        setContentView(R.layout.activity_drawer)
         appContext = this


         sessionManager = SessionManager.getInstance(appContext)
        initViews()


        // A count of zero or below only sends the broadcast and is not written back, so the same
        // branch runs on the next start unless a count is stored elsewhere; a stored 3 becomes 4.
        var count = getAppStartCount()
        if (count <= 0) {
            sendSplitStatus()
        } else {
            count++
            setAppStartCount(count)

        }
        setupDrawer()
        // The first fragment uses the certificate-match list type with empty data; the receiver
        // below replaces it with the same type once a certificate is supplied.
        val fragment = newFragment(
            "command_list_match_all_certificate",
            ""
        )
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container_body, fragment)
        fragmentTransaction.commit()

        // Only in-process broadcasts sent through LocalBroadcastManager arrive here, and onDestroy
        // unregisters the same receiver. update_database_complete comes from onPostLoad itself.
        val messageFilterPackageCertificate = IntentFilter()
        messageFilterPackageCertificate.addAction("update_database_complete")
        messageFilterPackageCertificate.addAction("show_certificate_match")
        messageFilterPackageCertificate.addAction("refresh_database")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(certificateReceiver, messageFilterPackageCertificate)

        // Runs on every creation, including recreation after a configuration change, so each one
        // wipes and reloads the package table.
        refreshPackageData()


    }
    /**
     * True while a rebuild requested by refresh_database is in progress; onPostLoad reads it to
     * skip the NotificationWorker and compare the server list, then resets it.
     */
    var refreshPending = false
    /**
     * Writes the field of the given activity rather than of this one; the receiver passes its own
     * activity.
     */
    fun setRefreshPending(activity :DrawerActivity,refreshPending: Boolean) {
        activity.refreshPending = refreshPending
    }
    private fun refreshData() {
        refreshPackageData()
    }

    override fun onResume() {
        super.onResume()
        Utils.setStatusBarColor(this)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(certificateReceiver)
        super.onDestroy()
    }
    /**
     * Initialised when the activity is constructed, so it already exists when onCreate registers
     * it even though it is declared further down.
     */
    private val certificateReceiver :BroadcastReceiver= object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("show_certificate_match", ignoreCase = false)) {
                // A missing extra gives null, which toString turns into the text "null" passed as
                // fragment data.
                val certificate: String? = intent.getStringExtra("package_certificate")
                val fragment = createFragment(
                    this@DrawerActivity,
                    "command_list_match_all_certificate",
                    certificate.toString()
                )
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.container_body, fragment)
                fragmentTransaction.commit()

                supportActionBar?.title = getString(R.string.side_menu_match_all_certificates)
            } else if (intent.action
                    .equals("update_database_complete", ignoreCase = false)
            ) {
                // Nothing to do once the database update is reported
            } else if (intent.action.equals("refresh_database", ignoreCase = false)) {
                // The flag must be set before refreshData so that the coming onPostLoad takes the
                // refresh path.
                setRefreshPending(this@DrawerActivity,true)
                refreshData()
            }
        }
    }

    companion object {
        fun createFragment(activity: DrawerActivity,fragmentType: String, data: String): Fragment {
         return   activity.newFragment(fragmentType, data)
        }

        /**
         * Runs on the executor thread and opens its own Realm instance there, because Realm
         * instances are bound to the thread that opened them. Every stored PackageModel row is
         * deleted first, then one model is built per installed application; new rows are inserted
         * only when is_logged_in is set, so a logged-out rebuild leaves the table empty. The
         * result is posted to the main Handler even after a caught exception, with whatever
         * entries were collected.
         */
        fun loadInstalledPackages(
            activity: DrawerActivity,
            appTempList: ArrayList<PackageModel>,
            handler: Handler,
            executor: ExecutorService
        ) {
            var openRealm: Realm? = null
            try {
                Realm.init(activity)
                val realm = Realm.getDefaultInstance()
                openRealm = realm
                val storedPackages = realm.where(PackageModel::class.java).findAll()
                realm.beginTransaction()
                storedPackages.deleteAllFromRealm()
                realm.commitTransaction()
                val packageList = activity.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                Log.e(activity.tag,
                    "doInBackground: Package List : ${packageList.size}"
                )
                for (app in packageList) {
                    if (app.packageName != null && !TextUtils.isEmpty(app.packageName)) {
                        Log.e(activity.tag, "doInBackground: Package Name : ${app.packageName}")
                        // Per-package try: a package that throws, for example because it was
                        // removed between listing and lookup, is skipped without stopping the
                        // loop.
                        try {
                            val appSource = PackageHelper.getAppSource(
                                activity.packageManager,
                                app.packageName
                            )
                            // Source 1 is skipped when the matching preference is set
                            if (appSource == 1 && activity.sessionManager.getBoolean(
                                    activity.getString(
                                        R.string.is_include_preinstalled_key
                                    )
                                )
                            ) {
                                continue
                            }
                            val pd = PackageModel()
                            pd.packageName = app.packageName
                            val app_info: ApplicationInfo =
                                activity.packageManager.getApplicationInfo(app.packageName, 0)
                            pd.packageLabel = app_info.loadLabel(activity.packageManager).toString()
                            // A failed icon conversion only leaves packageIcon unset; the entry is
                            // still added.
                            try {
                                pd.packageIcon =
                                    IconConverter.fromDrawable(
                                        activity.packageManager.getApplicationIcon(
                                            app.packageName
                                        )
                                    )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            pd.installDate = PackageHelper.getAppInstallDate(
                                activity.appContext ,app.packageName
                            )
                            pd.appType = appSource
                            pd.versionName = PackageHelper.getVersionName(
                                activity.packageManager,
                                app.packageName
                            )
                            pd.versionCode = PackageHelper.getVersionCode(
                                activity.packageManager,
                                app.packageName
                            )
                            // Category 100 marks a package that isBloatware reports, unless its
                            // source is 2: a reported package with source 1 gets 100 plus its
                            // bloatware type, the same package with source 2 gets 0.
                            if (Bloatware.INSTANCE.isBloatware(app.packageName) && appSource != 2) {
                                pd.appCategory = 100
                                pd.bloatWareType = Bloatware.INSTANCE.bloatWareType(app.packageName)
                            } else {
                                pd.appCategory = 0
                            }
                            bindPackageChecked(pd, activity,app)
                            appTempList.add(pd)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // The whole list goes in one transaction and the Realm is closed here; otherwise
                // the finally block closes it.
                if (activity.sessionManager.getBoolean("is_logged_in")) {
                    realm.beginTransaction()
                    realm.insert(appTempList)
                    realm.commitTransaction()
                    realm.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Cancels a transaction left open by an exception between beginTransaction and
                // commitTransaction, and closes the instance unless the logged-in branch already
                // did.
                openRealm?.let {
                    if (it.isInTransaction) it.cancelTransaction()
                    if (!it.isClosed) it.close()
                }
            }
            // The list is complete before this post, and the main thread reads it only afterwards.
            handler.post {FinishedLoading(
                    activity,
                    executor,
                    handler,
                    appTempList
                )
            }
        }

        /**
         * isChecked is true when the policy manager reports the package as not enabled. Without Knox
         * (no policy manager) it stays false.
         */
        private fun bindPackageChecked(pd: PackageModel, activity: DrawerActivity,app: ApplicationInfo) {
            val pelm = KnoxPolicyManager.getInstance(activity)
            pd.isChecked = pelm?.isApplicationEnabled(app.packageName) == false
        }

        /**
         * Called on the main looper through the Handler, so runOnUiThread runs onPostLoad at once
         * on that thread. The executor is then shut down and remaining callbacks of this load's
         * own Handler are removed; an executor already shut down is left alone.
         */
        private fun FinishedLoading(
            activity: DrawerActivity,
            executor: ExecutorService,
            handler: Handler,
            appTempList: ArrayList<PackageModel>
        ) {
            activity.runOnUiThread { onPostLoad(activity,appTempList) }
            try {
                if (!executor.isShutdown) {
                    executor.shutdownNow()
                    handler.removeCallbacksAndMessages(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Decides follow-up work from is_first_install, database_initialised_v1 and
         * refreshPending. On a normal start the flag was just cleared, so a logged-in user gets
         * PDCApp.isInitialized set and a NotificationWorker enqueued; on a refresh that worker is
         * skipped and the server list is compared instead.
         */
        private fun onPostLoad(activity: DrawerActivity, appTempList: ArrayList<PackageModel>) {

            Log.e(
                activity.tag,
                "onPostExecute: Is FIRST INSTALLED ${activity.sessionManager.getInt("is_first_install")}"
            )
            Log.e(
                activity.tag,
                "onPostExecute: Is DATABASE INITIALIZE ${activity.sessionManager.getBoolean(
                    "database_initialised_v1"
                )}"
            )
            // First install, or the database has not been built yet
            if (activity.sessionManager.getInt("is_first_install") == 1 || !activity.sessionManager.getBoolean(
                    "database_initialised_v1"
                )
            ) {
                if (!activity.refreshPending) {
                    if (activity.sessionManager.getBoolean("is_logged_in")) {
                        PDCApp.isInitialized = true
                        val mWork =
                            OneTimeWorkRequest.Builder(NotificationWorker::class.java).build()
                        WorkManager.getInstance(activity.appContext).enqueue(mWork)
                    }
                }
            }
            // Compares the number of names stored under applications with the number just loaded:
            // 40 stored against 42 loaded enqueues an UploadDataWorker, 42 against 42 does not,
            // and an empty stored array always enqueues one. An empty preference string enqueues
            // nothing.
            if (activity.refreshPending) {
                if (activity.sessionManager.getBoolean("is_logged_in")) {
                    if (!TextUtils.isEmpty(activity.sessionManager.getString("applications"))) {
                        val applications = ArrayList<String>()
                        val gson = Gson()
                        applications.addAll(
                            gson.fromJson(
                                activity.sessionManager.getString("applications"),
                                object : TypeToken<java.util.ArrayList<String?>?>() {}.type
                            )
                        )
                        if (applications.size > 0) {
                            Log.e(
                                "DrawerActivity",
                                "loadAllApplications: Server Apps Size : " + applications.size + " : App Size List : " + appTempList.size
                            )
                            if (applications.size != appTempList.size) {
                                val mWork =
                                    OneTimeWorkRequest.Builder(UploadDataWorker::class.java)
                                        .build()
                                WorkManager.getInstance(activity.appContext).enqueue(mWork)
                            }
                        } else {
                            val mWork =
                                OneTimeWorkRequest.Builder(UploadDataWorker::class.java)
                                    .build()
                            WorkManager.getInstance(activity.appContext).enqueue(mWork)
                        }
                    }
                }
            }
            // Done on every path, so the next refresh starts from a cleared flag and later readers
            // see an initialised database.
            activity.refreshPending = false
            activity.sessionManager.setBoolean("database_initialised_v1", true)
            LocalBroadcastManager.getInstance(activity.appContext)
                .sendBroadcast(Intent("update_database_complete"))
            // A failure of this global notify broadcast is only logged and leaves the stored data
            // untouched.
            try {
                val i = Intent()
                i.action = "com.ospolice.packagedisablerpro.notify"
                activity.sendBroadcast(i)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Both the initial fragment and the certificate-match fragment come from this factory call
     * with a type string and data.
     */
    fun newFragment(fragmentType: String, data: String): Fragment {
        return PackageListFragment.FACTORY.newInstance(fragmentType, data)
    }

    fun getAppStartCount() :Int{ return sessionManager.getInt("app_start_count")}

    fun setAppStartCount(count: Int) {
        sessionManager.setInt("app_start_count",count)
    }
}
