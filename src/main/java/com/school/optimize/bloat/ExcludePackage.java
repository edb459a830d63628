/*
 * Tells whether a package name is on a fixed exclusion list. isExclude strips every space from the
 * name and then does an exact, case-sensitive lookup in a set built once from the array; a null
 * name throws.
 */
package com.school.optimize.bloat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ExcludePackage {

    private static final String[] excludeList = new String[] {
            "com.sec.esdk.elm",
            "com.samsung.klmsagent",
            "com.sec.android.emergencymode.service",
            "com.sec.android.provider.emergencymode",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.sec.android.emergencylauncher"
    };

    private static final Set<String> MY_SET = new HashSet<>(Arrays.asList(excludeList));

    public static boolean isExclude(String packageName){
        packageName = packageName.replace(" ", "");
        return MY_SET.contains(packageName);
    }
}
