/*
 * Lets an activity's window draw into the display cutout on the short screen edges; below API 28,
 * where the attribute does not exist, it returns without changing anything.
 */
package com.brinefen.sdk.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 刘海屏: 让内容显示到刘海区域 (API 28 及以上)
 */
public class NotchScreenManager {

    private static NotchScreenManager instance;

    private NotchScreenManager() {
    }

    public static synchronized NotchScreenManager getInstance() {
        if (instance == null) {
            instance = new NotchScreenManager();
        }
        return instance;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // Changing the attributes object alone has no effect; setAttributes applies it to the
        // window.
        window.setAttributes(lp);
    }
}
