/*
 * Search screen that filters the stored PackageModel records as the user types. onCreate opens the
 * default Realm, loads every package once into allPackages and focuses the search box. Each text
 * change goes through the companion's applyFilter into filterApps, which rebuilds filteredPackages
 * and swaps in a new adapter. The Realm stays open until onDestroy closes it, so the loaded
 * records remain usable while the screen is alive. checkAdminAndKnoxLicense is a separate flow
 * that steps through device admin and license activation and records the outcome in the session.
 */
package com.school.optimize.activities

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.PDCApp
import com.school.optimize.R
import com.school.optimize.knox.license.LicenseManagerActivity
import com.school.optimize.knox.startup.GetAdminActivity
import com.school.optimize.models.database.PackageModel
import com.school.optimize.knox.startup.AdminReceiver
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import unnamed.AppListAdapter
import com.school.optimize.knox.startup.SuperLockState

class SearchAppsActivity : AppCompatActivity() {

    private lateinit var appContext: Context
    private lateinit var sessionManager: SessionManager

    private lateinit var appsListAdapter: AppListAdapter
    private lateinit var realm: Realm
    /**
     * Filled once in onCreate. Edits made to the database later do not show up in search until the
     * screen is recreated.
     */
    private var allPackages = ArrayList<PackageModel>()
    /**
     * Rebuilt from scratch on every filter pass; the current adapter displays this same list.
     */
    private var filteredPackages = ArrayList<PackageModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeTheme(this)
        setContentView(R.layout.activity_search_apps)

        appContext = this
        sessionManager = SessionManager.getInstance(appContext)

        // Realm must be initialised with a context before getDefaultInstance is called.
        Realm.init(appContext)
        realm = Realm.getDefaultInstance()
        val packagesBestResult = realm.where(PackageModel::class.java).findAll()
        // load() makes sure the query has finished before its results are copied into allPackages.
        packagesBestResult.load()
        allPackages.addAll(packagesBestResult)

        setupRecyclerView()
        setupListeners()

        findViewById<EditText>(R.id.et_search_app).requestFocus()
    }

    override fun onResume() {
        super.onResume()
        Utils.setStatusBarColor(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard avoids an UninitializedPropertyAccessException if onCreate never reached the
        // Realm setup.
        if (::realm.isInitialized) realm.close()
    }

    /**
     * Only runs once PDCApp reports it is ready. If SuperLockState is supported but unlicensed, it
     * sets is_knox_support to 0 and asks for device admin first, then license activation. A
     * licensed device gets is_knox_support 1 and is_first_install 1. An unsupported device gets
     * only is_first_install 1.
     */
    fun checkAdminAndKnoxLicense() {
        if (PDCApp.isAppReady()) {
            val knoxManager = SuperLockState(appContext)
            if (knoxManager.supportedActivation()) {
                if (!knoxManager.isESDKLicenseActivacted()) {
                    sessionManager.setInt("is_knox_support", 0)
                    Log.d("LoginActivity","Getting admin permissions")
                    val mDPM =
                        getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                    val deviceAdmin = ComponentName(appContext, AdminReceiver::class.java)
                    // License activation is started only once device admin is active. Without it,
                    // GetAdminActivity is opened instead and no license step runs during this
                    // call.
                    if (mDPM.isAdminActive(deviceAdmin)) {
                        Log.d("tag", "We have admin")
                        if (!knoxManager.isESDKLicenseActivacted()) {
                            val intent = Intent(
                                appContext,
                                LicenseManagerActivity::class.java
                            )
                            // CLEAR_TOP reuses an existing LicenseManagerActivity in the task and
                            // closes any activities above it, instead of stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                        }
                    } else {
                        Log.d("tag", "We need admin")
                        val intent = Intent(appContext, GetAdminActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    sessionManager.setInt("is_first_install", 1)
                    sessionManager.setInt("is_knox_support", 1)
                }
            } else {
                sessionManager.setInt("is_first_install", 1)
            }
        }
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClicked(this)
        }

        findViewById<EditText>(R.id.et_search_app).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // A filter is applied only after at least two non-space characters. For
                    // example, "a" or " a " sends an empty filter, which empties the list and
                    // shows "no apps found". " ab" is passed on untrimmed.
                    if (s.toString().trim().length > 1) {
                        applyFilter(this@SearchAppsActivity, s.toString())
                    } else {
                        applyFilter(this@SearchAppsActivity, "")
                    }
                } else {
                    applyFilter(this@SearchAppsActivity, "")
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    companion object {
        /**
         * Companion entry point that hands off to the private filterApps.
         */
        fun applyFilter(activity: SearchAppsActivity, filter: String) {
            activity.filterApps(filter)
        }

        fun onBackClicked(activity: SearchAppsActivity) {
            activity.finish()
        }
    }

    private fun filterApps(filter: String) {
        // Cleared before the lifecycle check, so the list is emptied even when the screen is
        // finishing and the views are left unchanged.
        filteredPackages.clear()

        if (!isFinishing && !isDestroyed) {
            if (!TextUtils.isEmpty(filter)) {
                val filteredList = ArrayList<PackageModel>()
                for (packageModel in allPackages) {
                    // A package matches if its label or its name contains the filter, either raw
                    // or trimmed, ignoring case. For example, " chr" matches the label "Chrome"
                    // only through the trimmed form. Empty labels or names are skipped before
                    // contains is called.
                    if ((!TextUtils.isEmpty(packageModel.packageLabel) && packageModel.packageLabel.contains(
                            filter,
                            true
                        )) ||
                        (!TextUtils.isEmpty(packageModel.packageLabel) && packageModel.packageLabel.contains(
                            filter.trim(),
                            true
                        )) ||
                        (!TextUtils.isEmpty(packageModel.packageName) && packageModel.packageName.contains(
                            filter,
                            true
                        )) ||
                        (!TextUtils.isEmpty(packageModel.packageName) && packageModel.packageName.contains(
                            filter.trim(),
                            true
                        ))
                    ) {
                        filteredList.add(packageModel)
                    }
                }

                if (!filteredList.isEmpty()) {
                    filteredPackages.addAll(filteredList)
                }
            }

            // A new adapter is attached on every keystroke rather than notifying the old one of
            // changes.
            appsListAdapter = AppListAdapter(appContext, filteredPackages)
            findViewById<RecyclerView>(R.id.rv_search_apps).adapter = appsListAdapter

            // An empty filter always ends up here with an empty list, so the "no apps found" text
            // also shows before any real search.
            if (filteredPackages.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_no_app_found).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_no_app_found).text = getString(R.string.no_apps_found)
                findViewById<TextView>(R.id.tv_no_app_found).visibility = View.VISIBLE
            }
        }
    }

    private fun setupRecyclerView() {
        // Set once in onCreate. filterApps only replaces the adapter, so this vertical layout
        // manager stays in place.
        findViewById<RecyclerView>(R.id.rv_search_apps).layoutManager = LinearLayoutManager(appContext, RecyclerView.VERTICAL, false)
    }
}
