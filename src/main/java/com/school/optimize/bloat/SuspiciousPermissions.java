/*
 * Tells whether a permission string is in a fixed set of permissions treated as suspicious.
 * isSuspicious does an exact, case-sensitive lookup in a set built once from the array, without
 * trimming the input.
 */
package com.school.optimize.bloat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SuspiciousPermissions {

    private static final String[] suspiciousPermissionList = new String[] {
        "android.permission.INJECT_EVENTS",
        "android.permission.CAPTURE_VIDEO_OUTPUT",
        "android.permission.CAPTURE_SECURE_VIDEO_OUTPUT",
        "android.permission.REBOOT",
        "android.permission.INSTALL_PACKAGES",
        "android.permission.READ_FRAME_BUFFER"
    };

    private static final Set<String> MY_SET = new HashSet<>(Arrays.asList(suspiciousPermissionList));

    public static boolean isSuspicious(String permission){
        return MY_SET.contains(permission);
    }
}
