/*
 * Holds the data part of the upgrade reply, one URL and one integer version per earbud. Gson fills
 * the private fields by name, so the names must match the server's JSON keys.
 */
package com.telrotra.contro.gearphone.net;

/**
 * 在线升级信息：左右耳固件的下载地址和版本号.
 */
public class UpgradeInfo {
    private String leftUrl;
    private String rightUrl;
    private int leftVersion;
    private int rightVersion;

    public String getLeftRul() {
        return leftUrl;
    }

    public String getRightUrl() {
        return rightUrl;
    }

    public int getLeftVersion() {
        return leftVersion;
    }

    public int getRightVersion() {
        return rightVersion;
    }
}
