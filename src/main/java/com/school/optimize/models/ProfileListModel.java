package com.school.optimize.models;

import com.google.gson.annotations.SerializedName;

/**
 * One profile (device) of the account, filled from the login reply's userProfiles and
 * nonSubscriptionUserProfiles. selected marks the row picked in the login screen's lists.
 */
public class ProfileListModel {
    private String id;
    private String profile_id;
    private String name;
    private String profile_name;
    private String pin;
    private String appName;
    private String userId;
    private int profileCounter;
    private AdvanceSettings advanceSettings;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getProfileCounter() {
        return profileCounter;
    }

    public void setProfileCounter(int profileCounter) {
        this.profileCounter = profileCounter;
    }

    public AdvanceSettings getAdvanceSettings() {
        return advanceSettings;
    }

    public void setAdvanceSettings(AdvanceSettings advanceSettings) {
        this.advanceSettings = advanceSettings;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The profile's advancedSettings object, read by Gson under the server's key names.
     */
    public static class AdvanceSettings {
        private boolean disableFactoryReset;
        private boolean disableHomeKey;
        private boolean disableBackKey;
        private boolean disableRecentsKey;
        private boolean disablePowerKey;
        private boolean disableVolumeUpKey;
        private boolean disableVolumeDownKey;
        @SerializedName("DisableOSUpdates")
        private boolean disableOSUpdates;
        @SerializedName("DisableBluetooth")
        private boolean disableBluetooth;
        private boolean disableWiFi;
        private boolean disableGPS;
        private boolean disableMultiWindow;
        private boolean disableUsbDebugging;
        private boolean disableUnknownSource;

        public boolean isDisableFactoryReset() {
            return disableFactoryReset;
        }

        public boolean isDisableHomeKey() {
            return disableHomeKey;
        }

        public boolean isDisableBackKey() {
            return disableBackKey;
        }

        public boolean isDisableRecentsKey() {
            return disableRecentsKey;
        }

        public boolean isDisablePowerKey() {
            return disablePowerKey;
        }

        public boolean isDisableVolumeUpKey() {
            return disableVolumeUpKey;
        }

        public boolean isDisableVolumeDownKey() {
            return disableVolumeDownKey;
        }

        public boolean isDisableOSUpdates() {
            return disableOSUpdates;
        }

        public boolean isDisableBluetooth() {
            return disableBluetooth;
        }

        public boolean isDisableWiFi() {
            return disableWiFi;
        }

        public boolean isDisableGPS() {
            return disableGPS;
        }

        public boolean isDisableMultiWindow() {
            return disableMultiWindow;
        }

        public boolean isDisableUsbDebugging() {
            return disableUsbDebugging;
        }

        public boolean isDisableUnknownSource() {
            return disableUnknownSource;
        }
    }
}
