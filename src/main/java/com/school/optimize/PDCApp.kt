/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * onCreate records the instance and a main-thread Handler, configures the default Realm database,
 * and fills the Bloatware lists from JSON cached in SessionManager or, failing that, from the
 * bundled file. The companion object holds in-memory session values that other code sets and
 * reads, applies device restrictions through Device and, on activated Samsung devices,
 * KnoxPolicyManager, and restarts the app through an alarm. Accessors that go through instance
 * return null until onCreate has run.
 */
package com.school.optimize

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.school.optimize.bloat.Bloatware
import com.school.optimize.engine.Device
import com.school.optimize.knox.startup.StartupActivity
import com.school.optimize.models.BloatwareDetails
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlin.system.exitProcess
import unnamed.AppLogger
import unnamed.KnoxPolicyManager

class PDCApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so that getInstance, getAppContext and restartApp work for anything onCreate
        // or later code triggers; before this line they see null.
        instance =this
        mainHandler = Handler(Looper.getMainLooper())
      val    sessionManager = SessionManager.getInstance(this)
      Log.e("PDCApp", "onCreate: Use Owner App Method : ${SessionManager.getInstance(instance).getBoolean("use_owner_app_method")}")

        // Realm must be initialised before any other Realm call, and DrawerActivity's background
        // load later opens Realm.getDefaultInstance, which uses the configuration set below. With
        // deleteRealmIfMigrationNeeded, a schema change without a matching migration wipes the
        // stored file instead of failing, so package rows get rebuilt rather than migrated.
        Realm.init(this)
        val realmConfig = RealmConfiguration.Builder()
        realmConfig.name("default.realm")
        realmConfig.schemaVersion(1)
        realmConfig.deleteRealmIfMigrationNeeded()
        realmConfig.allowWritesOnUiThread(true).allowQueriesOnUiThread(true)
        val databaseConfig = realmConfig.build()
        Realm.setDefaultConfiguration(databaseConfig)


        // Only an empty list is refilled; entries already in the static list are kept as they are.
        if (Bloatware.bloatWareList.isEmpty()) {
            Log.e("PDCApp", "onCreate: Bloatware list EMPTY" )
            AppLogger.log("PDCApp onCreate: Bloatware list EMPTY")
            // Restore the cached bloatware data before falling back to the bundled file
            if (!TextUtils.isEmpty(sessionManager.getString("bloatware_apps_list"))) {
                Log.e("PDCApp", "onCreate: Bloatware list data exist in preference" )
                AppLogger.log("PDCApp onCreate: Bloatware list data exist in preference")
                // Gson needs the TypeToken subclass to know the element type; the parsed entries
                // are appended to the existing empty list rather than replacing the list object.
                Bloatware.bloatWareList.addAll(Gson().fromJson<ArrayList<BloatwareDetails>>(sessionManager.getString("bloatware_apps_list"),BloatwareListType().type))
            }

            // The map is restored independently of the list: a fresh HashMap replaces whatever was
            // held before the cached entries are copied in.
            if (!TextUtils.isEmpty(sessionManager.getString("bloatware_maps_list"))) {
                Bloatware.bloatWareMapList = HashMap()
                Bloatware.bloatWareMapList.putAll(Gson().fromJson<HashMap<String,BloatwareDetails>>(sessionManager.getString("bloatware_maps_list"),
                    BloatwareMapType().type))
            }

            // Reached when the list cache held nothing, e.g. on a first start with no saved
            // preference; the map may still have been filled from its own key above.
            if (Bloatware.bloatWareList.isEmpty()) {
                Bloatware.INSTANCE.readBloatWareFile(this)
            }

        } else {
            Log.e("PDCApp", "onCreate: Bloatware list NOT empty" )

            AppLogger.log("PDCApp onCreate: Bloatware list NOT EMPTY")
        }

        Log.e("PDCApp", "onCreate: Force Update : ${sessionManager.getBoolean("forceUpdate")} : App Update : ${sessionManager.getBoolean("appUpdate")} : Last App Use Time : ${sessionManager.getLong("last_used_app_time")} : Offline Counter : ${sessionManager.getInt("offline_counter")}" )

    }

    /**
     * Subclassing TypeToken keeps the generic arguments available at runtime, which a plain
     * ArrayList class reference would lose to erasure.
     */
    private class BloatwareListType :
        TypeToken<ArrayList<BloatwareDetails?>?>()


    private class BloatwareMapType : TypeToken<HashMap<String?, BloatwareDetails?>?>()

    companion object {
        private var mainHandler: Handler? = null

        private var instance: PDCApp? = null
        var isInitialized = false
        private var isCacheFlag = false

        /**
         * Applies the Device restrictions in the same sequence on every call, then adds the Knox
         * restrictions only when the device is a Samsung device reported as activated and
         * KnoxPolicyManager returns an instance; a null manager silently skips that second group.
         */
        fun applyPolicies(context: Context){
            Device.getInstance().disablePackage("com.samsung.android.bixby.service", context)
            Device.getInstance().disablePackage("com.samsung.android.app.settings.bixby", context)
            Device.getInstance().hideStatusBar(true, context)
            Device.getInstance().allowOTAUpgrade(false, context)
            // Hardware keys to restrict
            Device.getInstance().allowHardwareKeys(false, KeyEvent.KEYCODE_HOME, context)
            Device.getInstance().allowHardwareKeys(false, KeyEvent.KEYCODE_BACK, context)
            Device.getInstance().allowHardwareKeys(false, KeyEvent.KEYCODE_APP_SWITCH, context)
            Device.getInstance().allowHardwareKeys(false, KeyEvent.KEYCODE_MENU, context)
            Device.getInstance().allowHardwareKeys(false, KeyEvent.KEYCODE_POWER, context)
            Device.getInstance().allowHardwareKeys(false, KeyEvent.KEYCODE_VOLUME_UP, context)
            Device.getInstance().allowHardwareKeys(false, KeyEvent.KEYCODE_VOLUME_DOWN, context)

            if(isDeviceSamsungActivated(context)){

                KnoxPolicyManager.getInstance(context)?.let { enterpriseDeviceManager ->
                    enterpriseDeviceManager.setStatusBarRestricted(true)
                    enterpriseDeviceManager.setSettingsRestricted(true)
                    enterpriseDeviceManager.setPowerOffRestricted(true)
                    enterpriseDeviceManager.setFactoryResetRestricted(true)
                }
            }


        }

        fun setSessionKey(sessionKey: String) {
            Companion.sessionKey = sessionKey
        }

        private var sessionKey: String = ""

        fun isDeviceSamsungActivated(context: Context): Boolean {
            return Utils.isDeviceSamsungAndActivated(context)
        }

        private var widgetPackageName: String = ""

        fun setWidgetPackageName(widgetPackageName: String) {
            Companion.widgetPackageName = widgetPackageName
        }

        fun getWidgetPackageName(): String {
            return widgetPackageName
        }

        fun getSessionKey(): String {
            return sessionKey
        }


        fun setCacheFlag(cacheFlag: Boolean) {
            isCacheFlag = cacheFlag
        }

        fun getMainHandler(): Handler? {
            return mainHandler
        }

        fun getInstance(): PDCApp? {
            return instance
        }

        fun getAppContext(): Context? = instance?.applicationContext

        fun getContext(): Context? = getAppContext()

        /** Ready once onCreate has run (Realm configured, bloatware list loaded). */
        fun isAppReady(): Boolean = instance != null

        /**
         * Set when a push message asks for a fetch while the app is in the background; the fetch
         * (APIManager) then broadcasts GET_LIST_FROM_NOTIFICATION and clears it.
         */
        var isFetchFromNotification = false

        fun setFetchRequired(fetchRequired: Boolean) {
            isFetchFromNotification = fetchRequired
        }

        private var isLoggedIn = false

        fun setLoggedIn(loggedIn: Boolean) {
            isLoggedIn = loggedIn
        }

        /** Drops the in-memory session key and widget package; the stored session is cleared by the caller. */
        fun deleteSessionData(context: Context) {
            sessionKey = ""
            widgetPackageName = ""
        }

        /**
         * Compares Build.MANUFACTURER ignoring case, so "Samsung" and "SAMSUNG" both match; it
         * says nothing about Knox activation, which isDeviceSamsungActivated covers.
         */
        val isSamsungDevice: Boolean
            get() = Build.MANUFACTURER.equals("samsung", ignoreCase = true)

        // Relaunches StartupActivity through the alarm manager, then ends the process
        fun restartApp(context: Context) {
            // getInstance()!! throws if onCreate has not run yet; the intent targets
            // StartupActivity from the application's base context.
            val mStartActivity =
                Intent(getInstance()!!.baseContext, StartupActivity::class.java)
            val mPendingIntentId = 192837
            // FLAG_ONE_SHOT lets this pending intent be used once, and FLAG_IMMUTABLE supplies the
            // mutability flag that recent Android versions demand; the fixed request code
            // identifies this pending intent.
            val mPendingIntent = PendingIntent.getActivity(
                getInstance()!!.baseContext,
                mPendingIntentId,
                mStartActivity,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The indexed assignment calls AlarmManager.set with ELAPSED_REALTIME_WAKEUP and a
            // trigger 1000 ms after boot, a time already passed on a running device, so the alarm
            // is due at once and may wake the device.
            mgr[AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000] = mPendingIntent

            // The process ends here with status 2, and no later code runs. StartupActivity comes
            // back only through the alarm registered above.
            exitProcess(2)

        }
    }
}
