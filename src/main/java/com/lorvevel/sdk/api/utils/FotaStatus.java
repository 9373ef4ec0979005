package com.lorvevel.sdk.api.utils;

/**
 * Where a firmware update stands, as told to the app.
 */
public enum FotaStatus {
    STATUS_STARTED("Started"),
    STATUS_SUCCEED("Succeed"),
    STATUS_REBOOT("Reboot"),
    BATTERY_LOW("BatteryLow"),
    USER_CANCELLED("UserCancelled");

    private final String mName;

    FotaStatus(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
