/*
 * Shows the navigation drawer: the titles come from a string-array resource in onCreate and appear
 * in a RecyclerView with a version label in onViewCreated. A tap reports its view and adapter
 * position to the DrawerItemListener, then closes the drawer. The host must call setUp and
 * setDrawerListener before the first tap, because the click handler uses drawerListener,
 * drawerLayout and containerView. Views are found through a per-id cache that onDestroyView
 * clears. Touches go through TouchListener, whose GestureDetector uses GestureListener to spot
 * single taps and long presses.
 */
package com.school.optimize.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.school.optimize.R;
import com.school.optimize.models.NavDrawerItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.fragment.app.FragmentActivity;

import com.school.optimize.adapters.NavigationDrawerAdapter;

public final class DrawerFragment extends Fragment {
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    /**
     * Set by setUp; this is the view closed after an item is tapped.
     */
    public View containerView;
    public String[] menuTitles;

    /**
     * Maps resource ids to views of the current view hierarchy only; it is emptied when that
     * hierarchy is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();


    /**
     * Makes one item per title, in resource order; with no titles loaded it returns an empty list.
     */
    public final ArrayList<NavDrawerItem> getDrawerItems() {
        ArrayList<NavDrawerItem> list = new ArrayList<>();

        if (menuTitles != null) {
            for (String s : menuTitles) {
                NavDrawerItem navDrawerItem = new NavDrawerItem();
                navDrawerItem.setTitle(s);
                list.add(navDrawerItem);
            }
        }

        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // If the package lookup fails, the version label keeps its layout text, and the list is
        // still set up below.
        String versionName = "";
        try {
            PackageManager manager = requireActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    requireActivity().getPackageName(), 0);
            versionName = info.versionName;
            ((TextView) findCachedView(R.id.tv_version)).setText(requireActivity().getResources().getString(R.string.version) + " : " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final FragmentActivity activity = requireActivity();
        // Each call to getDrawerItems builds new items, so the adapter gets its own list.
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(activity, getDrawerItems());
        ((RecyclerView) findCachedView(R.id.rv_drawer_list)).setAdapter(adapter);
        ((RecyclerView) findCachedView(R.id.rv_drawer_list))
                .setLayoutManager(new LinearLayoutManager(getContext()));
        ((RecyclerView) findCachedView(R.id.rv_drawer_list)).addOnItemTouchListener(new TouchListener(activity,
                ((RecyclerView) findCachedView(R.id.rv_drawer_list)), new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // drawerListener must already be set by setDrawerListener, and drawerLayout and
                // containerView by setUp.
                drawerListener.onDrawerItemSelected(view, position);
                drawerLayout.closeDrawer(containerView);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    /**
     * fragmentId is looked up in the activity's layout, not the fragment's own. syncState is
     * posted so it runs after the current layout pass and matches the toolbar icon to the drawer's
     * restored state.
     */
    public final void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerToggle = new DrawerToggle(drawerLayout, toolbar, this, this.getActivity());
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerLayout.post(() -> drawerToggle.syncState());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The titles are loaded here because onCreate runs before onViewCreated, which builds the
        // list from them.
        menuTitles = getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a recreated view would get stale views from the destroyed hierarchy.
        clearViewCache();
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view if present, otherwise looks it up in the fragment's root view. It
     * returns null when there is no view yet or the id is absent, and misses are not cached, so a
     * later call tries again.
     */
    public View findCachedView(int resId) {
        Map<Integer, View> cache = viewCache;
        View v = cache.get(resId);
        if (v == null) {
            View view = getView();
            v = view != null ? view.findViewById(resId) : null;
            if (v != null) {
                viewCache.put(resId, v);
                return v;
            }
        }
        return v;
    }

    /**
     * Creating Item click listener For clicking drawer items and
     * perform action according to the position of items shown
     */
    public DrawerItemListener drawerListener;

    public final void setDrawerListener(DrawerItemListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Long clicks arrive through GestureListener.onLongPress, and single taps through
     * TouchListener.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


    /**
     * onInterceptTouchEvent always returns false, so the RecyclerView keeps handling scrolls. A click fires only
     * when a child is under the touch and the detector reports a single tap. The position may be
     * RecyclerView.NO_POSITION.
     */
    public static final class TouchListener implements RecyclerView.OnItemTouchListener {
        /**
         * The detector gets this listener itself, so GestureListener can reach clickListener for
         * long presses.
         */
        public final GestureDetector gestureDetector;
        public final ItemClickListener clickListener;

        public TouchListener(Context context, RecyclerView recyclerView, ItemClickListener clickListener) {
            this.clickListener = clickListener;
            this.gestureDetector = new GestureDetector(context, new GestureListener(recyclerView, this));
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Events over empty space never reach the detector, because of the short-circuit. The
            // detector returns true on the up event of a single tap, which is when the click
            // fires.
            if (child != null && this.gestureDetector.onTouchEvent(e)) {
                this.clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


    /**
     * Implemented by the host to act on a tapped drawer entry; position is the adapter position of
     * the tapped row.
     */
    public interface DrawerItemListener {
        void onDrawerItemSelected(View view, int position);
    }
}
