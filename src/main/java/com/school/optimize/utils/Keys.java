/*
 * Gathers the string keys, service paths and small integer codes that the rest of the app refers
 * to by name instead of repeating literals. Because they sit on an interface, every field is
 * implicitly public, static and final, and is read as Keys.X or by implementing Keys. Most values
 * are compile-time constants, copied into each class that reads them, so changing one means
 * recompiling those classes. The few built from Utils.getServiceUrl() are computed once instead,
 * when the interface is first initialized.
 */
package com.school.optimize.utils;

/**
 * Declares no methods, so implementing it only brings these names into scope.
 */
public interface Keys {


    //standard values start here
    String MainBaseUrl = "https://app.service.example:3000/";


    /**
     * Java code only ever sees the value, so renaming a field changes nothing at run time, while
     * editing its text does.
     */
    String GET_LIST_FROM_NOTIFICATION = "GET_LIST_FROM_NOTIFICATION";

    String checkForDeviceExist = "checkForDeviceExist";
    String deviceDeleted = "deviceDeleted";
    String deviceNotExist = "deviceNotExist";
    String profileCounter = "profileCounter";
    String forceUpdate = "forceUpdate";
    String apiUrl = "apiUrl";
    String encryptedData = "encryptedData";
    /**
     * The value is hyphenated and differs from the field name, unlike the camel-case neighbours
     * where name and value match.
     */
    String updateProfilePin = "update-profile-pin";
    String saveDeviceApplication = "saveDeviceApplication";
    String updateDeviceApplicationStatus = "updateDeviceApplicationStatus";

    String FETCH_DETAILS_COMPLETE = "FETCH_DETAILS_COMPLETE";
    String UPDATE_ADVANCE_SETTINGS = "UPDATE_ADVANCE_SETTINGS";

    /**
     * These codes cover 1 to 18 with each used once, but they are not declared in numeric order:
     * VOLUME_UP_KEY is 8, BLUETOOTH 9, and WIFI, declared further down, is 10. A new code has to
     * avoid all of 1 to 18, since two equal int constants cannot be told apart by any comparison.
     */
    int STATUS_BAR = 1;
    int HOME_KEY = 2;
    int BACK_KEY = 3;
    int RECENTS_KEY = 4;
    int POWER_KEY = 5;
    int FIRMWARE_UPGRADE = 6;
    int FACTORY_RESET = 7;
    int BLUETOOTH = 9;
    int VOLUME_UP_KEY = 8; //Volume Up key
    int GPS = 11;
    int MULTI_WINDOW = 12; //Multi-Window
    int USB_DEBUGGING = 13; //USB Debugging
    int UNKNOWN_SOURCE = 14;
    int VOLUME_DOWN_KEY = 15;
    int WIFI = 10;
    int BIXBY_STATUS = 16;
    int OTA_STATUS = 17;
    int GEAR_VR = 18;
    //standard values end here

    int roleId = 115; // role id
    /**
     * These names echo the int codes above by wording, but nothing in this interface ties a string
     * to a code.
     */
    String disableStatusBar = "disableStatusBar";
    String disableHomeKey = "disableHomeKey";
    String disableBackKey = "disableBackKey";
    String disableRecentsKey = "disableRecentsKey";
    String disablePowerKey = "disablePowerKey";
    String disableFirmwareUpgrades = "disableFirmwareUpgrades";
    String disableFactoryReset = "disableFactoryReset";
    String disableVolumeUpKey = "disableVolumeUpKey"; //Volume Up key
    /**
     * Capitalised in both name and value, as is DisableOSUpdates; String.equals is case-sensitive,
     * so the exact capitals matter.
     */
    String DisableBluetooth = "DisableBluetooth";
    String disableWiFi = "disableWiFi";
    String disableGPS = "disableGPS";
    String disableMultiWindow = "disableMultiWindow"; //Multi-Window
    String disableUsbDebugging = "disableUsbDebugging"; //USB Debugging
    String disableUnknownSource = "disableUnknownSource";
    String disableVolumeDownKey = "disableVolumeDownKey";
    String disableCarboardAppsOnGearVR = "disableCarboardAppsOnGearVR";
    String disableOverTheAir = "disableOverTheAir";
    String DisableOSUpdates = "DisableOSUpdates";

    String fcmToken = "fcmToken";

    /**
     * Concatenated with Utils.getServiceUrl(), so this is not a compile-time constant. It is
     * computed when Keys is initialized, which the first read of such a field triggers. It then
     * keeps that text even if the service URL changes later. The trailing slash makes anything
     * appended a new path segment.
     */
    String DEVICE_LOG_TO_CLOUD = Utils.getServiceUrl() + "setdevicelog/";
    String hide_system_package = "hide_system_package";
    String advancedSettings = "advancedSettings";
    String appVersionCode = "appVersionCode";

    String ServiceUpdateDeviceDetails = Utils.getServiceUrl() + "app/device/update";

    String appName = "appName";
    String last_used_app_time = "last_used_app_time";
    String profiles = "profiles";
    String max_device = "max_device";
    String kiosk_password = "kiosk_password";
    /**
     * The value adds a kiosk suffix to the field name, and browser does the same, so the field
     * name alone is not the stored text.
     */
    String professional = "professionalkiosk";
    String browser = "browserkiosk";
    String is_logged_in = "is_logged_in";
    String is_loading = "is_loading";
    String disabledApplications = "disabledApplications";
    String categories = "categories";

    /**
     * A bare identifier rather than a path, unlike the Service* fields around it.
     */
    String SERVICE_USER_AUTHENTICATION = "deviceLogin";
    /**
     * Built by the same one-time concatenation as DEVICE_LOG_TO_CLOUD, giving a full URL rather
     * than a relative path.
     */
    String ServiceEnableAllApps = Utils.getServiceUrl() + "app/device/application/updateDeviceApplicationStatus";
    String ServiceGetProfileDetails = Utils.getServiceUrl() + "app/device/profile/detail";
    /**
     * A relative path with no base prepended, unlike the absolute Service* URLs beside it, so a
     * caller has to supply the base before use.
     */
    String ServiceLogout = "app/logout";
    String ServiceCreateDeviceLog = Utils.getServiceUrl() + "app/device/log";
    String ServiceRegisterDevice = Utils.getServiceUrl() + "app/device/register";
    String ServiceUpdateProfile = Utils.getServiceUrl() + "app/device/profile/update";


    String purchasedDevices = "purchasedDevices";
    String enrolledDevices = "enrolledDevices";
    /**
     * Also a relative path despite its get prefix; no base URL is attached.
     */
    String getExistUserProfiles = "profile/list";


    String disable_applications = "disable_applications";
    String bluetooth_status = "bluetooth_status";
    String wifi_status = "wifi_status";
    String gps_status = "gps_status";
    String status_bar_status = "status_bar_status";
    String over_the_air_status = "over_the_air_status";
    String volume_key_status = "volume_key_status";
    String home_key_status = "home_key_status";
    String bixby_status = "bixby_status";
    String back_key_status = "back_key_status";
    String multi_window_status = "multi_window_status";
    String multi_window_menu_status = "multi_window_menu_status";
    String recents_key_status = "recents_key_status";
    String power_key_status = "power_key_status";
    String usb_debugging_status = "usb_debugging_status";
    String firmware_upgrade_status = "firmware_upgrade_status";
    String factory_reset_status = "factory_reset_status";
    String unknown_source_status = "unknown_source_status";
    String volume_down_key_status = "volume_down_key_status";
    String volume_up_key_status = "volume_up_key_status";
    String gear_vr_status = "gear_vr_status";

    String hide_list_activities = "hide_list_activities";
    String hide_list_services = "hide_list_services";
    String hide_list_provides = "hide_list_provides";
    String hide_list_receivers = "hide_list_receivers";
    String hide_list_permissions = "hide_list_permissions";
    String hide_list_shared_libs = "hide_list_shared_libs";
    String disbableBixbyPackages = "disbableBixbyPackages";

    String use_owner_app_method = "use_owner_app_method";
    String upload_system_package = "upload_system_package";
    String get_all_packages_hidden_packages = "get_all_packages_hidden_packages";


    //API Link
    String updateDeviceSettings = "update-kids-profile-setting";


    String Installed = "Installed";
    String Uninstalled = "Uninstalled";

    /**
     * Relative like ServiceLogout, so it needs a base joined on before use.
     */
    String ServiceGetDevicesList = "app/device/list";

    String api_auth_token = "api_auth_token";
    String active_user_profiles = "active_user_profiles";
    String customData = "customData";
    String active_access_token = "active_access_token";
    String id = "id";
    String deviceId = "deviceId";
    String appVersion = "appVersion";
    String deviceName = "deviceName";
    String user = "user";
    String userId = "userId";
    String userProfiles = "userProfiles";
    String is_first_launch = "is_first_launch";
    String device_counter = "device_counter";
    String profile_counter = "profile_counter";


    /**
     * Ends with a slash, as do getProfileList and getProfileApplicationList, so text appended to
     * it starts its own path segment.
     */
    String getProfileCounterCommand = "getProfileCounter_Command/";
    String getProfileList = "getProfileList/";
    String name = "name";
    String profileName = "profileName";
    String profileId = "profileId";
    String pin = "pin";
    String serialNumber = "serialNumber";
    String profile_name = "profile_name";
    String profile_id = "profile_id";
    String data = "data";
    String batteryLevel = "batteryLevel";
    String localIpAddress = "localIpAddress";
    String deviceActivity = "deviceActivity";
    String deviceProfile = "deviceProfile";
    String appDisable = "appDisable";
    String appUpdate = "appUpdate";
    String message = "message";
    String notificationId = "notificationId";
    String notifications_list = "notifications_list";
    String title = "title";
    String status = "status";
    String applications = "applications";
    String action_type = "action_type";
    String offline_counter = "offline_counter";
    /**
     * Relative, unlike the prefixed ServiceUpdateDeviceDetails, although both paths start with
     * app/device.
     */
    String ServiceUpdateAppsList = "app/device/application/update";
    String getProfileApplicationList = "getProfileApplicationList/";
    String nonSubscriptionEnrolledDevices = "nonSubscriptionEnrolledDevices";
    String nonSubscriptionPurchasedDevices = "nonSubscriptionPurchasedDevices";
    String nonSubscriptionUserProfiles = "nonSubscriptionUserProfiles";
    String checkUserSubscription = "user/subscription/detail";
    String macAddress = "macAddress";
    String images = "images";
    String packageName = "packageName";
    String deviceModel = "deviceModel";
    String osVersion = "osVersion";
    String forgotPassword = "forgotPassword";
    String isBloatware = "isBloatware";
    String ServiceUpdateNotification = "notification/open";
    String ServiceGetApplicationList = "app/device/detail";
    String ServiceUpdateFcmToken = "app/update/user";
    String ServiceLogin = "app/login"; /// Login\\
    String ServiceUploadDeviceApps = "app/device/application/create";
    String ServiceReportBloatware = "app/user/bloatware/create";
    String getBloatwareList = "bloatware-app/list";
    String getDeviceFcmToken = "device/get-fcm-token";
    String authenticate = "authenticate";
    String register = "register";
    String oldSerialNumber = "oldSerialNumber";
    String old_device_serial_number = "old_device_serial_number";
    String stripeCustomerId = "stripeCustomerId";
    String newApplications = "newApplications";
    String removedApplications = "removedApplications";


    String ServiceExportConfig = "app/user/export/create";
    String ServiceDeleteConfig = "app/user/export/delete";
    String ServiceForgetPassword = "app/user/send/forget-password-link";
    /**
     * The only export path here that carries the service URL; ServiceExportConfig,
     * ServiceDeleteConfig and ServiceForgetPassword above are relative.
     */
    String ServiceImportConfig = Utils.getServiceUrl() + "app/user/export/list";
    String exportName = "exportName";


    /**
     * The value is COLUMN_URL, not url, so a search for the field name's text will not find it.
     */
    String url = "COLUMN_URL";
    String email = "email";
    String device_gcm_token = "device_gcm_token";
    String app_name = "app_name";
    String application_size = "application_size";
    String application_name = "application_name";
    String is_widget_enabled = "is_widget_enabled";
    String _id = "_id";
    String screen = "screen";
    String application_icon = "application_icon";
    String application_type = "application_type";
    String row = "row";
    String package_name = "package_name";
    String app_disable = "app_disable";
    String added_to_dashboard = "added_to_dashboard";
    String version_number = "version_number";
    String serial_number = "serial_number";
    String device_application_package_name = "device_application_package_name";
    String device_application_sdk_version = "device_application_sdk_version";
    String device_application_additional_info = "device_application_additional_info";
    String device_application_version = "device_application_version";
    String is_logout = "is_logout";
    String error = "error";
    String device_application_install_status = "device_application_install_status";
    String device_application_active_status = "device_application_active_status";
    /**
     * Shares its value with device_application_installed_dates on the next line, so String.equals
     * treats the two fields as the same key.
     */
    String device_application_date_installed = "device_application_installed_dates";
    String device_application_installed_dates = "device_application_installed_dates";
    String device_user_name = "device_user_name";
    String device_serial_number = "device_serial_number";
    String respones_msg = "respones_msg";
    String sdk_version = "sdk_version";
    String image = "image";
    String app_download_link = "app_download_link";
    String email_verify = "email_verify";
    String password = "password";
    /**
     * The field names are upper case but the values lower case, and IS_FIRST_INSTALLED maps to
     * is_first_install, not is_first_installed.
     */
    String IS_KNOX_SUPPORT = "is_knox_support";
    String IS_FIRST_INSTALLED = "is_first_install";


    String token = "token";
    String app_version = "app_version";
    String retry_license = "retry_license";
    String app_sorting_item = "app_sorting_item";
    String app_sorting_order = "app_sorting_order";
    String is_app_locked = "is_app_locked";
    String enable_two_step_email_verification = "enable_two_step_email_verification";
    String password_status = "password_status";
    String appIcon = "appIcon";
    String appType = "appType";
    String appid = "appid";
    String apkLink = "apkLink";
    String appInstallationDate = "appInstallationDate";
    String ask_all_files_permission = "ask_all_files_permission";
    String empty_device_token = "empty_device_token";
    String is_knox_activated = "is_knox_activated";
    String version_code = "version_code";
    String app_status = "app_status";
    String refresh_all_apps = "refresh_all_apps";
    String is_plan_expired = "is_plan_expired";
    String role_id = "role_id";
    String expiration_date = "expiration_date";
    String plan_expiry_date = "plan_expiry_date";



    String additional_info = "additional_info";
    String appStartUpApi = "app/startup";
    String force_update_message = "force_update_message";
    String scanBaseUrl = "scanBaseUrl";
    String iv = "iv";

    /**
     * The underscore is needed because long is a Java keyword and cannot name a field; the value
     * itself is the plain word.
     */
    String _long = "long";
    String latitude = "latitude";
    /**
     * lat and latitude are different strings, so they are separate keys rather than aliases.
     */
    String lat = "lat";
    String longitude = "longitude";
    String location = "location";

    /**
     * Matches the standard HTTP Authorization header name exactly, capital included.
     */
    String Authorization = "Authorization";

    String activityResult = "activityResult";
    String link = "link";
    String orientation = "orientation";
    String position = "position";
    String reason = "reason";
    /**
     * Same value as respones_msg, so the two fields are aliases for one key.
     */
    String responseMessage = "respones_msg";
    /**
     * Field name and value differ, and the value is distinct from fcmToken above, so the two are
     * separate keys.
     */
    String FIREBASE_TOKEN_PREF = "firebase_token";

}
