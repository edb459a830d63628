package com.school.optimize.bloat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ExcludePermissions {

    /**
     * Permissions the dangerous-permissions filter does not count. No caller or resource names
     * any, so none is listed and every dangerous permission counts.
     */
    private static final String[] excludePermissionList = new String[] {
    };

    private static final Set<String> MY_SET = new HashSet<>(Arrays.asList(excludePermissionList));

    public static boolean isExclude(String permission){
        return MY_SET.contains(permission);
    }
}
