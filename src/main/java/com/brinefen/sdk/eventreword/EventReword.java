/*
 * Sends one named event with its Bundle values to both AppsFlyer and Facebook App Events.
 * setEventRecordInit stores the application context, which eventRecord uses whenever it is given a
 * null context.
 */
package com.brinefen.sdk.eventreword;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件上报: AppsFlyer 和 Facebook App Events
 */
public class EventReword {
    private static final String TAG = "EventReword";

    private static EventReword instance;
    private Context context;

    private EventReword() {
    }

    public static synchronized EventReword getInstance() {
        if (instance == null) {
            instance = new EventReword();
        }
        return instance;
    }

    public void setEventRecordInit(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public void eventRecord(String eventName, Bundle bundle, Context context) {
        if (context == null) {
            context = this.context;
        }
        Map<String, Object> values = new HashMap<>();
        if (bundle != null) {
            // The Bundle is copied into a map because AppsFlyer's logEvent takes a Map; Facebook
            // gets the original Bundle, which may be null.
            for (String key : bundle.keySet()) {
                values.put(key, bundle.get(key));
            }
        }
        Log.d(TAG, "eventRecord " + eventName + " " + values);
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
        AppEventsLogger.newLogger(context).logEvent(eventName, bundle);
    }
}
