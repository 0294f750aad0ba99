/*
 * Holds the JSON field names and preference keys that the update check reads and writes, and
 * builds the address it queries for the newest version of this app on the Android platform.
 */
package com.tortetec.update;

public class UpdateConstant {
    public static final String UPDATE_DATA = "data";
    public static final String UPDATE_APP_NAME = "appName";
    public static final String UPDATE_DETAIL_EN = "detailEN";
    public static final String UPDATE_DETAIL_ZH = "detailZH";
    public static final String UPDATE_DETAIL_ZH_TW = "detailZHTW";
    public static final String UPDATE_VERSION_ID = "versionId";
    public static final String UPDATE_VERSION_NAME = "versionName";
    public static final String UPDATE_CREATE_TIME = "createTime";
    public static final String UPDATE_STATUS_ID = "statusId";
    public static final String UPDATE_STATUS = "status";
    public static final String UPDATE_TIPPED_VERSION = "updateTippedVersion";
    public static final String UPDATE = "update";
    //"1"：安卓，"2"：IOS
    private static final String SYSTEM_ANDROID = "1";
    private static final String SYSTEM_IOS = "2";
    //厂商应用名
    private static final String APP_NAME = "LuckyCam";
    private static final String URL_IP = "http://203.0.113.10:8864/";
    private static final String URL_IP_TEST = "http://203.0.113.11:8864/";
    /**
     * 返回更新URI
     *
     * @return
     */
    public static String getUpdateUri() {
        // Joins the base address, the Android platform code and the app name into the
        // newest-version path, so changing either constant changes which server or platform is
        // asked.
        return URL_IP + "/app_base/api/v1/platforms/" + SYSTEM_ANDROID + "/apps/" + APP_NAME +
                "/versions/newest";
    }

    /**
     * Public mutable flag shared by any caller; it starts false and nothing in this class sets it.
     */
    public static boolean isCheckedUpdate = false;
}
