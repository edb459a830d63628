/*
 * A screen that lists the stored PackageModel records with appType 1 in a RecyclerView, sorted by
 * preferences kept in SessionManager. onCreate reads the command arguments and onCreateView
 * inflates the layout. onViewCreated then loads the session, picks a linear or grid layout, runs
 * the Realm query, builds an AppListAdapter and registers commandReceiver. Each matching broadcast
 * runs the same query again and swaps in a new adapter. The Realm instance behind the current
 * results is held in openRealm and closed when the view is destroyed. View lookups go through
 * viewCache, which is cleared at the same point.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;
import com.school.optimize.models.database.PackageModel;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PackageListFragment extends Fragment {

    /**
     * Static entry point for creating instances that carry their command arguments.
     */
    public static final Companion FACTORY = new Companion(null);
    public String commandType;
    public String commandValue;
    public AppListAdapter appsListAdapter;
    public RealmResults<PackageModel> results;
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    public SessionManager sessionManager;
    /**
     * Maps view ids to views found in the current view hierarchy; it is cleared in onDestroyView
     * so views from a destroyed hierarchy are not handed out.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * The Realm the current results were queried from; openDefaultRealm replaces it and
     * onDestroyView closes it.
     */
    private io.realm.Realm openRealm;

    /**
     * Filled from the command_type extra of the latest broadcast; it stays empty until a broadcast
     * carrying that extra arrives.
     */
    public String receivedCommandType = "";

    public String receivedCommandValue = "";


    // Reloads the package list whenever a notify broadcast arrives.
    public final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is copied only when present, so a broadcast without it keeps the previous
            // value.
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                Intrinsics.checkNotNull(bundle);
                if (bundle.getString("command_type") != null) {
                    String stringExtra = intent.getExtras().getString("command_type");
                    receivedCommandType = String.valueOf(stringExtra);
                }
                Bundle bundle1 = intent.getExtras();
                Intrinsics.checkNotNull(bundle1);
                if (bundle1.getString("command_value") != null) {
                    String stringExtra1 = intent.getExtras().getString("command_value");
                    receivedCommandValue = String.valueOf(stringExtra1);
                }
            }
            // With no view, for example after onDestroyView while the receiver is still
            // registered, the method stops before touching Realm or the RecyclerView.
            if (getView() == null) {
                return;
            }
            // Realm is initialised before the default instance is opened.
            io.realm.Realm.init(requireActivity());
            io.realm.Realm realm = openDefaultRealm();
            results = realm.where(PackageModel.class).equalTo("appType", 1)
                    .sort(getSortField(), getSortOrder()).findAll();
            RealmResults<PackageModel> realmResultList = results;
            Intrinsics.checkNotNull(realmResultList);
            // load() makes the query complete now, before the adapter reads from it.
            realmResultList.load();
            if (results != null) {
                ((RecyclerView) PackageListFragment.this.findCachedView(R.id.rv_apps_list)).setVisibility(View.VISIBLE);
                Context requireContext = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                RealmResults<PackageModel> realmResultList2 = results;
                Intrinsics.checkNotNull(realmResultList2);
                // A new adapter is built on every broadcast, replacing the one shown before.
                appsListAdapter = new AppListAdapter(requireContext, realmResultList2);
                ((RecyclerView) PackageListFragment.this.findCachedView(R.id.rv_apps_list)).setAdapter(appsListAdapter);
                return;
            }
            ((RecyclerView) PackageListFragment.this.findCachedView(R.id.rv_apps_list)).setVisibility(View.GONE);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // sessionManager must be set before getSortField and getSortOrder run, because both throw
        // when it is uninitialised.
        SessionManager instance = SessionManager.getInstance(requireActivity());
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(requireActivity())");
        sessionManager = instance;
        linearLayoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
        // Tablets get three grid columns and other devices get two; which layout is used depends
        // on the preference below.
        if (Utils.checkIsTablet(requireActivity())) {
            gridLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        } else {
            gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        }
        SessionManager sessionManager2 = sessionManager;
        if (sessionManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            sessionManager2 = null;
        }
        // When the is_app_layout_grid_type flag is set, the grid layout is used; otherwise the
        // vertical list is.
        if (sessionManager2.getBoolean("is_app_layout_grid_type")) {
            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.rv_apps_list);
            GridLayoutManager gridLayoutManager2 = gridLayoutManager;
            if (gridLayoutManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("gridLayoutManager");
                gridLayoutManager2 = null;
            }
            recyclerView.setLayoutManager(gridLayoutManager2);
        } else {
            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.rv_apps_list);
            LinearLayoutManager linearLayoutManager2 = linearLayoutManager;
            if (linearLayoutManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("linearLayoutManager");
                linearLayoutManager2 = null;
            }
            recyclerView.setLayoutManager(linearLayoutManager2);
        }
        io.realm.Realm.init(requireActivity());
        io.realm.Realm realm = openDefaultRealm();
        // The same query the receiver runs: entries with appType 1, ordered by the stored sort
        // field and direction.
        results = realm.where(PackageModel.class).equalTo("appType", 1)
                .sort(getSortField(), getSortOrder()).findAll();
        RealmResults<PackageModel> realmResultList = results;
        Intrinsics.checkNotNull(realmResultList);
        realmResultList.load();
        if (results != null) {
            ((RecyclerView) findCachedView(R.id.rv_apps_list)).setVisibility(View.VISIBLE);
            Context requireContext = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            RealmResults<PackageModel> realmResultList2 = results;
            Intrinsics.checkNotNull(realmResultList2);
            appsListAdapter = new AppListAdapter(requireContext, realmResultList2);
            ((RecyclerView) findCachedView(R.id.rv_apps_list)).setAdapter(appsListAdapter);
        } else {
            ((RecyclerView) findCachedView(R.id.rv_apps_list)).setVisibility(View.GONE);
        }
        // The receiver listens for the notify action and is unregistered in onDestroy.
        requireActivity().registerReceiver(commandReceiver, new IntentFilter("com.ospolice.packagedisablerpro.notify"));
    }

    /**
     * Maps the stored sort_by value to a model field: "0" gives installDate, "1" gives packageName
     * and "3" gives versionCode. "2", a missing value and any other value give packageLabel. For
     * example, a stored "3" sorts by versionCode.
     */
    public final String getSortField() {
        SessionManager sessionManager2 = sessionManager;
        if (sessionManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            sessionManager2 = null;
        }
        String value = TextUtils.isEmpty(sessionManager2.getString(getString(R.string.sort_by_key))) ? "packageLabel" : sessionManager2.getString(getString(R.string.sort_by_key));
        Intrinsics.checkNotNull(value);
        if (value.contentEquals("0")) {
            return "installDate";
        }
        return value.contentEquals("1") ? "packageName" : !value.contentEquals("2") && value.contentEquals("3") ? "versionCode" : "packageLabel";
    }

    /**
     * A stored "1" gives descending order; "0", a missing value (which becomes "packageLabel") and
     * any other value give ascending.
     */
    public final Sort getSortOrder() {
        SessionManager sessionManager2 = sessionManager;
        if (sessionManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionManager");
            sessionManager2 = null;
        }
        String value = TextUtils.isEmpty(sessionManager2.getString(getString(R.string.sort_order_key))) ? "packageLabel" : sessionManager2.getString(getString(R.string.sort_order_key));
        Intrinsics.checkNotNull(value);
        return value.contentEquals("0") ? Sort.ASCENDING : value.contentEquals("1") ? Sort.DESCENDING : Sort.ASCENDING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; without them, commandType and commandValue stay
        // null.
        Bundle args = getArguments();
        if (args != null) {
            commandType = args.getString("command_type");
            commandValue = args.getString("command_value");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onViewCreated.
        requireActivity().unregisterReceiver(commandReceiver);
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * This constructor simply chains to the no-argument one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both values must be non-null; they are stored under the same keys that onCreate and the
         * receiver read.
         */
        public final PackageListFragment newInstance(String commandType, String commandValue) {
            Intrinsics.checkNotNullParameter(commandType, "commandType");
            Intrinsics.checkNotNullParameter(commandValue, "commandValue");
            PackageListFragment fragment = new PackageListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("command_type", commandType);
            bundle.putString("command_value", commandValue);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * The new instance is opened before the previous one is closed and recorded, so the fragment
     * holds at most one Realm at a time.
     */
    private io.realm.Realm openDefaultRealm() {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        if (openRealm != null) {
            openRealm.close();
        }
        openRealm = realm;
        return realm;
    }

    /**
     * Returns null when there is no view or the id is not found; only views that were found are
     * cached, so a miss is looked up again on the next call.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(i);
            if (view != null) {
                map.put(Integer.valueOf(i), view);
            } else {
                return null;
            }
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_apps_list, viewGroup, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared and the Realm closed together with the view; openRealm is set to
        // null so later cleanup does not close it twice.
        clearViewCache();
        if (openRealm != null) {
            openRealm.close();
            openRealm = null;
        }
    }
}
