/*
 * Runs one-time process setup in onCreate and holds static state that the screens share: the
 * application context, device and mode flags, download lists and settings. onCreate stores the
 * instance and context before anything else and then initializes AppHelper, xUtils, Util's model
 * list, ConfigManager, ToastConfig with a TextViewFactory, and CryptUtil, in that order.
 * getActivities uses reflection on framework internals to list the live activities.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.view.Gravity;

import com.pelveren.crypt.CryptUtil;
import com.pelveren.xplayer.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

import unnamed.AppHelper;
import unnamed.ConfigManager;
import unnamed.DownloadInfo;
import unnamed.ToastConfig;

public class MyApp extends Application
{
    public static MyApp instance;
    public static int versionCode;
    public static int page = 0;
    public static boolean enabled = true, isDebug;
    public static int maxBrightness = 220;
    public static String deviceName, deviceId;
    /**
     * Null until onCreate has run. getAppContext returns it as it is.
     */
    public static Context appContext;
    public static Map<String, List<Integer>> pathMap;
    public static List<String> resolutionLabels = new ArrayList<String>();
    public static List<String>  resolutionValues = new ArrayList<String>();
    public static String appName = "SportsDv";
    public static boolean downloading = false;
    public static ArrayList<String> downloadUrls = new ArrayList<String>();
    public static ArrayList<String> downloadFileNames = new ArrayList<>();
    public static List<DownloadInfo> downloadInfos = new ArrayList();
    public static boolean selectionMode = false;
    public static Map<String, String> settingsMap= new HashMap<>();
    public static boolean recording = false;
    public static boolean exitRequested = false;
    public static String mode = "1";
    public static boolean downloadStarted = false;

    /**
     * Follows the private framework fields Application.mLoadedApk, then mActivityThread, then
     * mActivities, and reads the "activity" field of each record. These fields come from the
     * platform build. Any missing field or denied access ends in the catch, which returns null
     * instead of a partial list. If mActivities is not a Map, the result is an empty list.
     */
    public static List<Activity> getActivities(Application app)
    {
        List<Activity> list = new ArrayList<Activity>();
        try
        {
            // 获取 ActivityThread 实例
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(app);

            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);

            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);

            if (mActivities instanceof Map) {
                Map<Object, Object> activitiesMap = (Map<Object, Object>) mActivities;
                for (Map.Entry<Object, Object> entry : activitiesMap.entrySet()) {
                    Object activityRecord = entry.getValue();

                    Field activityField = activityRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    // A record whose activity field is null adds a null entry to the list.
                    Activity activity = (Activity) activityField.get(activityRecord);
                    list.add(activity);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
    public static Context getAppContext()
    {
        return appContext;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A builder with no detections enabled produces a VM policy that checks nothing, and it
        // replaces the process's current VM policy.
        StrictMode.setVmPolicy(builder.build());

        instance=this;
        // Set before the initializers below so they, and the static getter, can use it.
        appContext = getApplicationContext();

        AppHelper.getInstance().init(this);

        // Must come before any x.http() call, such as the downloads started by DownloadDialog.
        x.Ext.init(this);

        Util.setModelList();

        ConfigManager.getInstance().init(instance);

        ToastConfig.init(this);
        // Toasts made through ToastConfig use views from TextViewFactory and appear at the bottom,
        // with x offset 0 and y offset 200.
        ToastConfig.setViewFactory(new TextViewFactory());
        ToastConfig.setGravity(Gravity.BOTTOM, 0, 200);

        CryptUtil.init(this);

    }

}
