/*
 * Screen shown inside a container, which forwards to it the host's resume, destroy, key, back,
 * touch, activity result and permission grant events.
 */
package com.brinefen.sdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

/**
 * 展示界面
 */
public interface IContainerView {

    void onResume();

    boolean onKeyDown(int keyCode, KeyEvent keyevent);

    void onDestory();

    void onResult(int requestCode, int resultCode, Intent data);

    void onPermissionsGranted(int requestCode, List<String> perms);

    boolean onBackPressed();

    boolean onTouchEvent(MotionEvent event);

}
