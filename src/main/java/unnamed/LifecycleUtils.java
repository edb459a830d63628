/*
 * Attaches the given lifecycle host to a view, stored under the view-tree lifecycle-owner tag.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.runtime.R;

public class LifecycleUtils {
    public static void setLifecycleOwner(View view, LifecycleHost lifecycleOwner) {
        view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }
}
