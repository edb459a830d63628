/*
 * Shows the user-installed apps stored in Realm in a RecyclerView, sorted by preferences read from
 * SessionManager, as either a list or a grid. onViewCreated builds both layout managers and picks
 * one from a saved flag. When hosted by MainActivity it also wires that activity's layout-toggle
 * and settings icons. It then opens the default Realm, queries PackageModel rows whose appType is
 * 1, and registers a broadcast receiver. Each broadcast stores its command extras, swaps in a
 * fresh Realm and reruns the same query with a new adapter. The Realm is closed in onDestroyView,
 * while the receiver stays registered until onDestroy.
 */
package com.school.optimize.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.school.optimize.R
import com.school.optimize.activities.MainActivity
import com.school.optimize.activities.PremiumFeaturesActivity
import com.school.optimize.adapters.AppsListAdapter
import com.school.optimize.models.database.PackageModel
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.Utils
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

/**
 * Runs findViewById on every read, so each use looks the RecyclerView up again in the given view.
 */
private val View.rv_apps_list: RecyclerView get() = findViewById(R.id.rv_apps_list)

class AppsListFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var gridLayoutManager: GridLayoutManager
    private var mPackageList: RealmResults<PackageModel>? = null
    private var mRealm: Realm? = null
    private lateinit var sessionManager: SessionManager
    private lateinit var appsListAdapter: AppsListAdapter
    // Set only from broadcast extras; a broadcast lacking an extra leaves the previous value in
    // place.
    var commandType = ""
    var commandValue = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The values come from the bundle built in newInstance; without arguments both fields stay
        // null.
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM_COMMAND_TYPE)
            param2 = requireArguments().getString(ARG_PARAM_COMMAND_VALUE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_apps_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager.getInstance(requireActivity())
        linearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // Tablets get three grid columns and other devices two.
        if (Utils.checkIsTablet(requireActivity())) {
            gridLayoutManager = GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false)
        } else {
            gridLayoutManager = GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false)
        }
        // Both managers are created up front so the toggle below can swap between them without
        // rebuilding them.
        if (sessionManager.getBoolean("is_app_layout_grid_type")) {
            getView()!!.rv_apps_list.layoutManager = gridLayoutManager
        } else {
            getView()!!.rv_apps_list.layoutManager = linearLayoutManager
        }
        if (requireActivity() is MainActivity) {
            requireActivity().findViewById<ImageView>(R.id.iv_app_layout).visibility = View.VISIBLE
            requireActivity().findViewById<ImageView>(R.id.iv_settings).visibility = View.VISIBLE
            // Each click flips between the two managers and saves the new flag, so the next
            // onViewCreated restores the same layout.
            requireActivity().findViewById<ImageView>(R.id.iv_app_layout).setOnClickListener {
                if (sessionManager.getBoolean("is_app_layout_grid_type")) {
                    getView()!!.rv_apps_list.layoutManager = linearLayoutManager
                    sessionManager.setBoolean("is_app_layout_grid_type", false)
                } else {
                    getView()!!.rv_apps_list.layoutManager = gridLayoutManager
                    sessionManager.setBoolean("is_app_layout_grid_type", true)
                }
            }
            requireActivity().findViewById<ImageView>(R.id.iv_settings).setOnClickListener {
                startActivity(
                    Intent(
                        requireActivity(),
                        PremiumFeaturesActivity::class.java
                    )
                )
            }
        }
        // The instance is kept in mRealm because the query results below stay readable only while
        // it is open.
        Realm.init(requireActivity())
        var realm = Realm.getDefaultInstance()
        mRealm = realm

        // Only user-installed apps (appType 1)
        mPackageList = realm.where(PackageModel::class.java)
            .equalTo("appType", 1)
            .sort(getSortFieldName(), getSortOrder())
            .findAll()
        // load() runs the query now, so the adapter starts with filled results.
        mPackageList!!.load()

        if (mPackageList != null) {
            getView()!!.rv_apps_list.visibility = View.VISIBLE
            // The adapter is handed the results themselves rather than a copy of their rows.
            appsListAdapter = AppsListAdapter(requireContext(), mPackageList!!)
            getView()!!.rv_apps_list.adapter = appsListAdapter
        } else {
            getView()!!.rv_apps_list.visibility = View.GONE
        }

        // Only broadcasts whose action matches this exact string reach the receiver.
        requireActivity().registerReceiver(
            fetchAppsListReceiver,
            IntentFilter("com.ospolice.packagedisablerpro.notify")
        )
    }

    // Maps the stored sort-by preference to a PackageModel field: "0" gives installDate, "1"
    // packageName, "2" packageLabel and "3" versionCode. An empty value is replaced with
    // "packageLabel", which matches no case, so the default field stays packageLabel; the same
    // holds for any other unknown value.
    fun getSortFieldName(): String {
        var sortFieldName = "packageLabel"

        var sortType = "packageLabel"
        if (!TextUtils.isEmpty(sessionManager.getString(getString(R.string.sort_by_key)))) {
            sortType = sessionManager.getString(getString(R.string.sort_by_key))
        }

        if (sortType.contentEquals("0")) {
            sortFieldName = "installDate"
        } else if (sortType.contentEquals("1")) {
            sortFieldName = "packageName"
        } else if (sortType.contentEquals("2")) {
            sortFieldName = "packageLabel"
        } else if (sortType.contentEquals("3")) {
            sortFieldName = "versionCode"
        }
        return sortFieldName
    }

    // A stored "1" gives descending order. "0", an empty value or anything else gives ascending,
    // since the fallback "packageLabel" matches neither case.
    fun getSortOrder(): Sort {
        var sortOrder = Sort.ASCENDING

        var sortType = "packageLabel"
        if (!TextUtils.isEmpty(sessionManager.getString(getString(R.string.sort_order_key)))) {
            sortType = sessionManager.getString(getString(R.string.sort_order_key))
        }

        if (sortType.contentEquals("0")) {
            sortOrder = Sort.ASCENDING
        } else if (sortType.contentEquals("1")) {
            sortOrder = Sort.DESCENDING
        }
        return sortOrder
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After closing, results read from this Realm can no longer be used. Clearing mRealm keeps
        // the receiver from closing the same instance again.
        mRealm?.close()
        mRealm = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy rather than onDestroyView, so between those calls the receiver can
        // still fire while no view exists.
        requireActivity().unregisterReceiver(fetchAppsListReceiver)
    }

    private val fetchAppsListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Extras are stored before the view check, so they are kept even when no list refresh
            // follows.
            if (intent?.extras != null) {
                if (intent.extras!!.getString("command_type") != null) {
                    commandType = intent.extras!!.getString("command_type").toString()
                }
                if (intent.extras!!.getString("command_value") != null) {
                    commandValue = intent.extras!!.getString("command_value").toString()
                }
            }

            // Every step below dereferences getView()!!, so a broadcast that arrives while there
            // is no view only updates the command fields.
            if (getView() == null) return
            Realm.init(requireActivity())
            var realm = Realm.getDefaultInstance()
            // The new instance is opened before the old one is closed. The old results then become
            // unusable, which is why a new adapter is attached below.
            mRealm?.close()
            mRealm = realm

            mPackageList = realm.where(PackageModel::class.java)
                .equalTo("appType", 1)
                .sort(getSortFieldName(), getSortOrder())
                .findAll()
            mPackageList!!.load()

            if (mPackageList != null) {
                getView()!!.rv_apps_list.visibility = View.VISIBLE
                // A new adapter is built instead of updating the old one, because the old one
                // holds results from the closed Realm.
                appsListAdapter = AppsListAdapter(requireContext(), mPackageList!!)
                getView()!!.rv_apps_list.adapter = appsListAdapter
            } else {
                getView()!!.rv_apps_list.visibility = View.GONE
            }
        }
    }

    companion object {
        private const val ARG_PARAM_COMMAND_TYPE = "command_type"
        private const val ARG_PARAM_COMMAND_VALUE = "command_value"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param commandType  Parameter 1.
         * @param commandValue Parameter 2.
         * @return A new instance of fragment AppsListFragment.
         */
        fun newInstance(commandType: String, commandValue: String): AppsListFragment {
            // Placing the values in the arguments bundle lets them survive fragment recreation;
            // onCreate reads them back under the same keys.
            val fragment = AppsListFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_COMMAND_TYPE, commandType)
            args.putString(ARG_PARAM_COMMAND_VALUE, commandValue)
            fragment.arguments = args
            return fragment
        }
    }
}
