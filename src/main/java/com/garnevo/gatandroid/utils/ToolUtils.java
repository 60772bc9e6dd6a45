package com.garnevo.gatandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brinefen.sdk.utils.CommonUtils;


public class ToolUtils {

    private static final String TAG = "ToolUtils";

    // Meta-data value of the application as a String, null when absent.
    public static String getMetaDataFromAppication(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            Log.e(TAG, "getMetaDataFromAppication failed: " + name, e);
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        return CommonUtils.instance().getAppVersionName(context);
    }

    // Lower-case hex md5 of the string (OkHttp's Cache names an entry by md5 hex of the url).
    public static String md5(String str) {
        return CommonUtils.instance().md5(str);
    }

    // Closes the game and ends the process.
    public static void juHeExitGame(Activity activity) {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
