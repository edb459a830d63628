/*
 * Stand-in of the Samsung Knox SDK (the device's SDK is not available off-device), holding only
 * the members the app calls. Written from the app's callers, not from the SDK's source.
 */
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

/**
 * Licence manager of the stand-in device. It refuses every licence: activateLicense always
 * answers with a failure broadcast, and there is no key, setting or call that activates one.
 *
 * <p>The broadcast is the one the app's receivers listen for (LicenseManagerActivity,
 * LicenseActivity): action {@link #ACTION_LICENSE_STATUS} with {@link #EXTRA_LICENSE_STATUS}
 * "fail" and {@link #EXTRA_LICENSE_ERROR_CODE}. It is sent with the context given to
 * getInstance and addressed to that context's package.
 */
public class KnoxEnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS =
            "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS =
            "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE =
            "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";

    /** Value of EXTRA_LICENSE_STATUS on a refusal. */
    public static final String LICENSE_STATUS_FAIL = "fail";

    /**
     * Error code sent on every refusal. The app reads 0 as no error and treats 601 on its own
     * path; this code is neither, so it takes the app's failure path.
     */
    public static final int ERROR_INVALID_LICENSE = 201;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return new KnoxEnterpriseLicenseManager(context);
    }

    /** Refuses the key, whatever it is, by sending the failure broadcast. */
    public void activateLicense(String licenseKey) {
        Intent result = new Intent(ACTION_LICENSE_STATUS);
        result.setPackage(context.getPackageName());
        result.putExtra(EXTRA_LICENSE_STATUS, LICENSE_STATUS_FAIL);
        result.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
        context.sendBroadcast(result);
    }
}
