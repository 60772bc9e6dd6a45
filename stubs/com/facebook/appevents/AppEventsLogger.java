// Stand-in for Facebook App Events' AppEventsLogger: logs what it is given.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "FacebookStub";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.d(TAG, "newLogger");
        return new AppEventsLogger();
    }

    /**
     * Only logs here; the Facebook SDK records the event and sends it.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }
}
