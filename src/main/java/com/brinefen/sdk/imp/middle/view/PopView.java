/*
 * Shows one chat picture full screen inside a ContainerActivity. The constructor builds a black,
 * fit-centred ImageView, makes it the activity's whole content and loads the bundle's "path" into
 * it with Glide. A tap on the picture finishes the activity. The other callbacks do nothing and
 * report their events as not handled.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.interfaces.IContainerView;

import java.util.List;

/**
 * 聊天图片大图展示，点击或返回关闭
 */
public class PopView implements IContainerView {

    /**
     * Kept so the click listener can finish the activity that hosts the picture.
     */
    private ContainerActivity containerActivity;

    public PopView(ContainerActivity activity, Bundle sBundle) {
        containerActivity = activity;
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerActivity.finish();
            }
        });
        // Replaces the activity's whole layout, so the picture is its only view.
        activity.setContentView(imageView);
        //发送的图片为本地路径，接收的图片为网络地址
        Glide.with(activity).load(sBundle.getString("path")).into(imageView);
    }

    @Override
    public void onResume() {
    }

    /**
     * Like onBackPressed and onTouchEvent, this returns false without acting, so this view claims
     * no input.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        return false;
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
