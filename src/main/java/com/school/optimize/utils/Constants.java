/*
 * Gathers the app's fixed values in one holder: theme numbers, string keys and labels, result
 * codes, app-type numbers and package ids as compile-time constants, plus service endpoint
 * strings. The endpoints are private static fields, each built once from Utils.getServiceUrl()
 * during class initialization and then read or replaced through getter/setter pairs on the single
 * INSTANCE. Because every setter writes a static field, a change made through INSTANCE is seen by
 * all later reads, but it changes only that one field and leaves the other endpoint strings as
 * they were.
 */
package com.school.optimize.utils;

/**
 * common constants for application
 */

public final class Constants {
    /**
     * INSTANCE is created before the static endpoint fields below are set, but its getters read
     * those statics on each call. Class initialization finishes before another class can use
     * INSTANCE, so callers always see the built values.
     */
    public static final Constants INSTANCE = new Constants();

    /**
     * The private constructor makes INSTANCE the only way to reach the instance getters and
     * setters.
     */
    private Constants() {
    }

    /**
     * Theme ids are 0, 1 and 2; a stored theme value outside that range matches none of them.
     */
    public static final int BLUE_THEME = 0;
    public static final int ORANGE_THEME = 1;
    public static final int GREEN_THEME = 2;

    /**
     * A static final String with a literal initializer is a compile-time constant, so the compiler
     * copies its text into every class that uses it. A changed value therefore reaches those
     * callers only after they are recompiled as well.
     */
    public static final String exitApp = "exitApp";
    public static final String enable_dark_mode = "enable_dark_mode";
    public static final String disable_toast = "disable_toast";
    public static final String is_app_layout_grid_type = "is_app_layout_grid_type";
    public static final String IGNORE_KNOX_LICENSE = "ignore_knox_samsung_license";
    public static final String IS_FIRST_INSTALLED = "is_first_install";
    public static final String import_export_file_path = "import_export_file_path";
    public static final String export_import_type = "export_import_type";
    public static final String export = "export";
    public static final String import_ = "import";

    public static final String Safe = "Safe";
    public static final String Recommended = "Recommended";
    public static final String Advanced = "Advanced";
    public static final String Expert = "Expert";
    public static final String Unsafe = "Unsafe";
    public static final String suspicious = "suspicious";
    public static final String command_type = "command_type";
    public static final String command_value = "command_value";
    public static final String notification_title = "notification_title";
    public static final String notification_message = "notification_message";
    public static final String notification_image = "notification_image";
    public static final String isRestarts = "isRestarts";
    public static final String updateAppsListFromDatabase = "updateAppsListFromDatabase";
    public static final String bloatware_apps_list = "bloatware_apps_list";
    public static final String bloatware_maps_list = "bloatware_maps_list";
    public static final String totalPackages = "totalPackages";
    public static final String startup_apps = "startup_apps";
    public static final String qr_code_data = "qr_code_data";
    public static final String dangerous = "dangerous";
    public static final String is_premium_features = "is_premium_features";
    public static final String is_subscription = "is_subscription";
    public static final String large_heap = "large_heap";
    public static final String serial_number = "serial_number";
    public static final String register_device = "register_device";
    public static final String error = "error";
    public static final String respones_msg = "respones_msg";
    /**
     * responseMessage holds the same text as respones_msg, so the two names give equal strings and
     * are interchangeable as keys.
     */
    public static final String responseMessage = respones_msg;
    public static final String msg = "msg";
    public static final String message = "message";
    public static final String native_libs = "native_libs";
    public static final String device_serial_number = "device_serial_number";
    public final static String MC_SUBSCRIPTION_KEY = "subscription_code";
    /**
     * The value is the plain int 5; no unit is attached to it.
     */
    public final static int FIVE_DAYS_LIMITATION = 5;
    public static final String ask_install_package_permission = "ask_install_package_permission";
    public static final String app_start_count = "app_start_count";
    public final static String AUTHORITY = "com.packagemanager.cloud.kiosk";
    public static final String PDP_SERVICE_PATH = "PDP_SERVICE_PATH";
    public static final String app_permission_done = "app_permission_done";
    public static final String PREF_SIGNATURE = "notshow_signature";

    public static final String filename = "filename";
    public static final String serialNumberFile = "serial_number.txt";
    public static final String themeType = "themeType";
    public static final String type = "type";

    public static final String PDC = "PDC";
    public static final String PDOT = "PDOT";
    public static final String PDOW = "PDOW";
    public static final String PDOWOT = "PDOWOT";
    public static final String PD = "PD";
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String faqPageUrl = "https://www.vendor.example/faq";
    public static final String privacyPolicy = "https://vendor.example/privacy-policy";
    public static final String termsConditionUrl = "https://vendor.example/privacy-policy";
    public static final String helpPageUrl = "https://vendor.example/package-disabler";

    /**
     * The result codes overlap: RESULT_SUCCESS and RESULT_TRUE are both 1, and RESULT_FAILED and
     * RESULT_FALSE are both 0. An int of 1 alone therefore cannot tell a success from a true
     * answer, while RESULT_NOT_SUPPORTED (-1) stays distinct from all four.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_NOT_SUPPORTED = -1;
    public static final int RESULT_TRUE = 1;
    public static final int RESULT_FALSE = 0;
    public static final String GEAR_VR_PACKAGE = "com.samsung.android.hmt.vrsvc";

    public static final String PLAY_STORE_APP_ID = "com.android.vending";

    public static final String latest_version_code = "latest_version_code";
    public static final String GMS_PACKAGE = "com.google.android.gms";
    public static final String BIXBY_PACKAGE_ID = "com.samsung.android.bixby.service";

    public static final String BIXBY_SETTINGS_PACKAGE_ID = "com.samsung.android.app.settings.bixby";
    public static final String COMMAND_LIST_ALL_MATCH_CERTIFICATE = "command_list_match_all_certificate";

    public static final String OWNER_APP_HELP_LINK = "http://www.vendor.example/";
    public static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";
    public static final String TOKEN_INVALID = "TOKEN_INVALID";

    public static final String PDC_APK_URL = "https://vendor.example/PDC.apk";

    public static final String AUTO_START_BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";
    public static final String SAMSUNG_KNOX_LICENSE_KEY = "YOUR_KNOX_LICENSE_KEY";

    public static final String IS_KNOX_SUPPORT = "IS_KNOX_SUPPORT";

    public static final String defaultKioskPassword = "0000";

    /**
     * App types run from 1 to 4, while PACKAGE_CATEGORY_BLOATWARE is 100, outside that range, so
     * comparing it against any app type never matches.
     */
    public static final int APP_TYPE_PRELOADED = 1;
    public static final int APP_TYPE_PLAY_STORE = 2;
    public static final int APP_TYPE_OUTSIDE_PLAY = 3;
    public static final int APP_TYPE_UNKNOWN = 4;
    public static final int PACKAGE_CATEGORY_BLOATWARE = 100;

    /**
     * Reads the static field on each call, so the result reflects any value last written by
     * setServiceUrl.
     */
    public final String getServiceUrl() {
        return ServiceUrl;
    }

    /**
     * Changing the base here does not rebuild REGISTER, AUTHENTICATE or the other endpoint
     * strings, because each was concatenated once during class initialization. Callers that need
     * the new base must set each of those as well.
     */
    public final void setServiceUrl(String value) {
        ServiceUrl = value;
    }

    /**
     * This initializer and each endpoint initializer below call Utils.getServiceUrl() separately,
     * in textual order, during class initialization.
     */
    private static String ServiceUrl = Utils.getServiceUrl();

    public final String getREGISTER() {
        return REGISTER;
    }

    public final void setREGISTER(String value) {
        REGISTER = value;
    }

    /**
     * Each endpoint is the base followed by its path. For example, with a base of "B/", REGISTER
     * becomes "B/register/".
     */
    private static String REGISTER = "" + Utils.getServiceUrl() + "register/";

    public final String getBASIC_PASSWORD() {
        return BASIC_PASSWORD;
    }

    public final void setBASIC_PASSWORD(String value) {
        BASIC_PASSWORD = value;
    }

    private static String BASIC_PASSWORD = "YOUR_BASIC_PASSWORD";

    public final String getAUTHENTICATE() {
        return AUTHENTICATE;
    }

    /**
     * Replaces only AUTHENTICATE; ServiceUrl and the other endpoints keep their current values.
     */
    public final void setAUTHENTICATE(String value) {
        AUTHENTICATE = value;
    }

    private static String AUTHENTICATE = "" + Utils.getServiceUrl() + "authenticate/";

    public final String getDEVICE_DEVICE_DETAILS() {
        return DEVICE_DEVICE_DETAILS;
    }

    public final void setDEVICE_DEVICE_DETAILS(String value) {
        DEVICE_DEVICE_DETAILS = value;
    }

    /**
     * Built the same way as REGISTER, so with base "B/" this is "B/setdevicedetails/".
     */
    private static String DEVICE_DEVICE_DETAILS = "" + Utils.getServiceUrl() + "setdevicedetails/";

    public final String getDEVICE_PROVISION_STATUS() {
        return DEVICE_PROVISION_STATUS;
    }

    public final void setDEVICE_PROVISION_STATUS(String value) {
        DEVICE_PROVISION_STATUS = value;
    }

    private static String DEVICE_PROVISION_STATUS = "" + Utils.getServiceUrl() + "setdeviceprovisionstatus/";

    public final String getDEVICE_LOG_TO_CLOUD() {
        return DEVICE_LOG_TO_CLOUD;
    }

    /**
     * Like every setter here, this writes the static field, so the new value is seen by all code
     * reading through INSTANCE.
     */
    public final void setDEVICE_LOG_TO_CLOUD(String value) {
        DEVICE_LOG_TO_CLOUD = value;
    }

    private static String DEVICE_LOG_TO_CLOUD = "" + Utils.getServiceUrl() + "setdevicelog/";

    public final String getDEVICE_FCM_TOKEN() {
        return DEVICE_FCM_TOKEN;
    }

    public final void setDEVICE_FCM_TOKEN(String value) {
        DEVICE_FCM_TOKEN = value;
    }

    /**
     * This path is appended without a trailing slash, so with base "B/" the result is
     * "B/setdevicefcmcode".
     */
    private static String DEVICE_FCM_TOKEN = "" + Utils.getServiceUrl() + "setdevicefcmcode";

}
