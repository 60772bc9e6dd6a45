// Stand-in for AppsFlyer's AppsFlyerLib: logs what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStub";
    private static AppsFlyerLib instance;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void setImeiData(String imei) {
        Log.d(TAG, "setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        Log.d(TAG, "setAndroidIdData " + androidId);
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        Log.d(TAG, "setCustomerIdAndLogSession " + id);
    }

    public void start(Context context) {
        Log.d(TAG, "start");
    }

    /**
     * Only logs here; AppsFlyer's logEvent sends the in-app event to AppsFlyer.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
