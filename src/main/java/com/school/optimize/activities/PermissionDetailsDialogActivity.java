/*
 * Shows permission details in a dialog-style activity whose close icon finishes it. On each resume
 * it restyles the main container's background and the legend's text color from the stored
 * themeType: 0 gives blue, 2 gives green and any other value gives the default look. Views are
 * fetched through findCachedView, which keeps each found view in viewCache.
 */
package com.school.optimize.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.school.optimize.R;
import com.school.optimize.utils.SessionManager;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

public final class PermissionDetailsDialogActivity extends AppCompatActivity {
    /**
     * View lookup cache keyed by resource id, filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.changeTheme(this);
        // The layout must be set before the first findCachedView call, because an earlier lookup
        // would find nothing.
        setContentView(R.layout.activity_permission_details_dialog);
        ((ImageView) findCachedView(R.id.iv_close_permissions)).setOnClickListener(v -> dismissDialog(this, v));
    }

    /**
     * Closes the activity; the clicked view is ignored.
     */
    private static void dismissDialog(PermissionDetailsDialogActivity permissionDetailsDialogActivity, View view) {
        permissionDetailsDialogActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
        // Read on every resume, so a theme changed elsewhere shows once the user comes back.
        int themeType = SessionManager.getInstance(this).getInt("themeType");
        if (themeType == 0) {
            ((LinearLayout) findCachedView(R.id.ll_permission_details_main)).setBackground(ContextCompat.getDrawable(this, R.drawable.bg_permission_details_blue));

            ((TextView) findCachedView(R.id.Legend)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryBlue));

        } else if (themeType == 2) {
            ((LinearLayout) findCachedView(R.id.ll_permission_details_main)).setBackground(ContextCompat.getDrawable(this, R.drawable.bg_permission_details_green));

            ((TextView) findCachedView(R.id.Legend)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryGreen));

        } else {
            ((LinearLayout) findCachedView(R.id.ll_permission_details_main)).setBackground(ContextCompat.getDrawable(this, R.drawable.bg_permission_details));

            ((TextView) findCachedView(R.id.Legend)).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        }
    }

    // Looks a view up once by id and caches it.
    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        // A null lookup is not cached, so the next call searches again.
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                view = null;
            } else {
                cache.put(id, view);
            }
        }
        return view;
    }
}
