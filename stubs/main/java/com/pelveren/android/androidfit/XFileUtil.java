package com.pelveren.android.androidfit;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Stand-in for the vendor's file helper, which no registry serves (see README): it deletes the
 * files, then gives the activity onActivityResult(110, RESULT_OK, null) on its main thread.
 */
public class XFileUtil {

    public static void delete(Activity activity, Object[] paths) {
        for (Object path : paths) {
            new File(String.valueOf(path)).delete();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, 110, Activity.RESULT_OK, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
