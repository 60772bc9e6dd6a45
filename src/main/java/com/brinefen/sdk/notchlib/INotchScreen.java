/*
 * Declares per-activity notch-screen handling: letting content draw into the notch, checking
 * whether one exists, and returning notch rectangles asynchronously through a callback.
 */
package com.brinefen.sdk.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

/**
 * 刘海屏类型接口
 */
public interface INotchScreen {

    /**
     * Pairs the presence flag with the notch rectangles, for delivery through NotchScreenCallback.
     */
    class NotchScreenInfo {
        //是否是刘海屏手机
        public boolean hasNotch;
        //矩形框在屏幕中的位置
        public List<Rect> notchRects;
    }

    /**
     * 设置内容显示到刘海区域
     */
    void setDisplayInNotch(Activity activity);

    /**
     * 判断是否是刘海屏手机
     */
    boolean hasNotch(Activity activity);

    /**
     * 获取刘海屏边界矩形尺寸
     */
    void getNotchRect(Activity activity, NotchSizeCallback callback);

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    interface HasNotchCallback {
        void onResult(boolean hasNotch);
    }

    /**
     * Receives the rectangles that getNotchRect reports.
     */
    interface NotchSizeCallback {
        void onResult(List<Rect> rects);
    }

}
