package com.garnevo.gatandroid;

import android.app.Application;

/**
 * The shell app's Application (named in the manifest).
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        // Adds nothing beyond the framework's own start-up.
        super.onCreate();
    }
}
