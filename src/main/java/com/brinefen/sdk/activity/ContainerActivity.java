/*
 * Generic host activity whose content comes from an IContainerView built by SDKLoader's view
 * builder from the launching intent's extras. Lifecycle, key, touch, activity-result and
 * permission events are forwarded to that view, which can claim back presses and non-back keys.
 * The function code read from the extras is kept here for others to read or replace.
 */
package com.brinefen.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 内容容器Activity
 */
public class ContainerActivity extends YofiBaseActivity implements EasyPermissions.PermissionCallbacks{

    private IContainerView view;

    private int functionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        // The intent must carry extras: createView reads FUNCTION_CODE from them and passes them
        // to the view builder.
        createView(bundle);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    public int getFunctionCode(){
        return functionCode;
    }
    public void setFunctionCode(int code){
        this.functionCode = code;
    }

    @Override
    protected void onResume() {
        // The view resumes before super.onResume runs.
        view.onResume();
        super.onResume();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    private void createView(Bundle bundle){
        functionCode = bundle.getInt(Constants.FUNCTION_CODE);
        view = SDKLoader.instance().getViewBuilder().create(this,bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes to super so that onBackPressed can ask the view; other keys
        // reach super only when the view returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode, event);
        }else {
            return view.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // The view returns true to consume the back press and keep the activity open.
        if(!view.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Panda","=============onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        view.onResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        // The view is torn down before super.onDestroy.
        view.onDestory();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The touch result comes only from the view; super.onTouchEvent is never consulted.
        return view.onTouchEvent(ev);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        view.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw results into onPermissionsGranted or onPermissionsDenied
        // on this activity; grants reach the view, while denials do nothing here.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }
}
