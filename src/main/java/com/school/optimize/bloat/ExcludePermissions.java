package com.school.optimize.bloat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ExcludePermissions {

    /**
     * Runtime ("dangerous") permissions that give an app no access to the user's data: posting
     * notifications and talking to nearby Bluetooth devices. The dangerous-apps filter skips them.
     */
    private static final String[] excludePermissionList = new String[] {
            "android.permission.POST_NOTIFICATIONS",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE"
    };

    /**
     * Built once at class load. Matching is exact and case-sensitive.
     */
    private static final Set<String> MY_SET = new HashSet<>(Arrays.asList(excludePermissionList));

    /**
     * Returns false for null and for any name not in the list.
     */
    public static boolean isExclude(String str){
        return MY_SET.contains(str);
    }
}
