package unnamed;

import android.content.pm.ApplicationInfo;

public final class HeapInspector {

    /** True when the app asks for a large heap (android:largeHeap in its manifest). */
    public static boolean isLargeHeap(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }
}
