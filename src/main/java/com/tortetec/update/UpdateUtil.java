/*
 * Checks whether the server offers a newer version than the installed app and keeps what it learns
 * in shared preferences. checkAppUpdate fetches the update info over the given network, or without
 * one when none is given. It stores the server version and its three localized release notes, and
 * posts the version to a live data holder only when it is newer. The other methods read those
 * stored values back: the notes for the device locale, whether the stored server version beats the
 * installed one, and whether a prompt is still due given the last prompted version.
 */
package com.tortetec.update;

import android.content.Context;
import android.net.Network;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.tortetec.update.bean.UpdateInfo;
import com.tortetec.update.livedata.MyLiveData;
import com.tortetec.update.net.NetUtil;

public class UpdateUtil {
    private static final String TAG = "UpdateUtil";

    /**
     * 比较版本大小
     *
     * @param targetVersion 云端版本
     * @param oldVersion    本地版本
     * @return <br> true  云端版本更高      </br> <br> false 云端版本相等或更低    </br>
     */
    private static boolean compareAppVersion(String targetVersion, String oldVersion) {
        // An empty or null string on either side yields false, so an unknown version never counts
        // as newer.
        boolean result = false;
        if (!TextUtils.isEmpty(targetVersion) &&
                !TextUtils.isEmpty(oldVersion)) {
            int res = 0;
            String[] vals = targetVersion.split("\\.");
            String[] oldVals = oldVersion.split("\\.");
            int minlen = Math.min(vals.length, oldVals.length);
            for (int index = 0; index < minlen; ++index) {
                // Segments are compared first by length, then lexically, which gives numeric order
                // for digits without leading zeros: "1.10" against "1.9" gives length 2 - 1 = 1,
                // so the target is higher.
                res = vals[index].length() - oldVals[index].length();
                if (res != 0) {
                    break;
                }
                res = vals[index].compareTo(oldVals[index]);
                if (res != 0) {
                    break;
                }
            }
            // When every shared segment matches, the version with more segments wins: "1.2.1"
            // beats "1.2", while equal versions give 0 and so false.
            res = res != 0 ? res : vals.length - oldVals.length;
            result = res > 0;
        }
        return result;
    }

    /**
     * 检查APP版本，新增版本提示 Http Get请求获取网络数据
     *
     * @param network
     */
    public static void checkAppUpdate(Context context, Network network) {
        UpdateInfo updateInfo;
        // A null network makes the fetch use the overload without a network; otherwise the given
        // network is passed on.
        if (network == null) {
            updateInfo = NetUtil.getAppUpdateInfo();
        } else {
            updateInfo = NetUtil.getAppUpdateInfo(network);
        }
        String curAppVersion = getLocalAppVersion(context);
        // Nothing is stored or posted when the fetch yields null or the installed version could
        // not be read.
        if (null != updateInfo && !curAppVersion.isEmpty()) {
            String targetVersion = updateInfo.getData().getVersionName();
            boolean res = compareAppVersion(targetVersion, curAppVersion);
            Log.e(TAG, "checkAppUpdate: " + targetVersion + " compareTo: " + res);
            // The server version and notes are stored even when they are not newer. Each dash in
            // the notes becomes a line break, so "-Fix A-Fix B" shows as two lines after a leading
            // empty one.
            UpdateSharedPreferencesUtils.getInstance().putString("versionName", targetVersion);
            UpdateSharedPreferencesUtils.getInstance().putString("detailZHTW", updateInfo.getData().getDetailZHTW().replace("-", "\n"));
            UpdateSharedPreferencesUtils.getInstance().putString("detailZH", updateInfo.getData().getDetailZH().replace("-", "\n"));
            UpdateSharedPreferencesUtils.getInstance().putString("detailEN", updateInfo.getData().getDetailEN().replace("-", "\n"));
            // Only a newer version is posted, so observers of the live data react just to real
            // updates.
            if (res) {
                MyLiveData.getInstance().postString(targetVersion);
            }
        }

    }

    /**
     * 获取本地app版本号
     *
     * @return
     */
    private static String getLocalAppVersion(Context context) {
        // Stays empty if the package lookup throws, which callers treat as an unknown version.
        String curAppVersion = "";
        try {                                                           //  0代表普通信息
            curAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Log.e(TAG, "getLocalAppVersion : " + curAppVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curAppVersion;
    }

    /**
     * 获取版本更新详情
     *
     * @return
     */
    public static String getUpdateDetail() {
        // The first preferred locale decides. A Traditional script or a TW or HK region picks the
        // ZHTW notes, and a Simplified script or zh_CN picks ZH. Anything else gets English; for
        // example, "zh_TW_#Hant" takes the first branch. Each branch returns an empty string if
        // nothing is stored.
        String local = LocaleList.getDefault().get(0).toString();
        if (local.contains("Hant") || local.contains("TW") || local.contains("HK")) {
            return UpdateSharedPreferencesUtils.getInstance().getString("detailZHTW", "");
        } else if (local.contains("Hans") || local.contains("zh_CN")) {
            return UpdateSharedPreferencesUtils.getInstance().getString("detailZH", "");
        } else {
            return UpdateSharedPreferencesUtils.getInstance().getString("detailEN", "");
        }
    }

    /**
     * 更新对话框弹窗状态，只显示一次
     *
     * @param appVersion
     */
    public static boolean showUpdateDialog(Context context, String appVersion) {
        String promptedVersion = getPromptedVersion();
        String localVersion = getLocalAppVersion(context);
        // A prompt is due only if the given version is newer than the installed one and, when a
        // version was prompted before, newer than that too. After a prompt for 2.0, "2.1" returns
        // true and "2.0" returns false.
        if (!compareAppVersion(appVersion, localVersion)) {
            return false;
        }
        if (TextUtils.isEmpty(promptedVersion)) {
            return true;
        }
        return compareAppVersion(appVersion, promptedVersion);
    }

    public static boolean getUpdateStatus(Context context) {
        // Uses the version stored by the last checkAppUpdate, so it is false until a check has
        // stored one.
        return compareAppVersion(getServerVersion(), getLocalAppVersion(context));
    }

    /**
     * Recording the shown version here is what keeps showUpdateDialog from prompting again for
     * that version.
     */
    public static void setPromptedVersion(String version) {
        UpdateSharedPreferencesUtils.getInstance().putString(UpdateConstant.UPDATE_TIPPED_VERSION,
                version);
    }

    public static String getPromptedVersion() {
        return UpdateSharedPreferencesUtils.getInstance().getString(UpdateConstant.UPDATE_TIPPED_VERSION, "");
    }

    public static String getServerVersion() {
        return UpdateSharedPreferencesUtils.getInstance().getString(UpdateConstant.UPDATE_VERSION_NAME, "");
    }

}
