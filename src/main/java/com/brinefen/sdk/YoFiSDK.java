/*
 * Static facade that forwards each game-facing call to the SDK object returned by
 * SDKLoader.instance().getSDK(), so callers never hold that object themselves. Only
 * getServerState, login and pay check for a null SDK and report SDKError.ERR_NULL_SDK through
 * their callback; the others call through it directly and so need the loader to already hold an
 * SDK. init hands CommonUtils the Activity and checks the network before asking the SDK to
 * initialize. Orientation is read from the server through WebAPI and kept locally in the "YoFiSdk"
 * shared preferences.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK引用中间类
 */
public class YoFiSDK {

    public static String getLanguage(Activity context) {
        return SDKLoader.instance().getSDK().getLanguage(context);
    }

    public static void querySkuDetailsAsync(Activity context, ArrayList<String> skuList, final OnQuerySkuDetailsCallback onQuerySkuDetailsCallback){
        SDKLoader.instance().getSDK().querySkuDetailsAsync(context,skuList,onQuerySkuDetailsCallback);
    }

    public static void getCurrencyCode(Activity context, String skuId, final IFlashCallback iFlashCallback) {
        SDKLoader.instance().getSDK().getCurrencyCode(context, skuId, iFlashCallback);
    }

    public static void getServerState(Activity context, IFlashCallback iFlashCallback) {
        // A missing SDK becomes a callback failure here instead of an exception on the next call.
        if (SDKLoader.instance().getSDK() == null)
            iFlashCallback.onFailed(SDKError.ERR_NULL_SDK);
        else
            SDKLoader.instance().getSDK().getServerState(context, iFlashCallback);
    }

    /**
     * 初始化
     */
    public static void init(Activity context, boolean isLandscape, SDKInitCallback sdkInitCallback) {
        // CommonUtils gets the Activity before its isNetWorkActive check on the next line.
        CommonUtils.instance().init(context);
        boolean isAvailable = CommonUtils.instance().isNetWorkActive();
        // Without a network, initialize is never called and the callback gets
        // SDKError.ERR_NETWORK.
        if (isAvailable) {
            int checkresult = SDKLoader.instance().getSDK().initialize(context, isLandscape, sdkInitCallback);
            // initialize returns 0 on success; any other value is passed unchanged to onFailed as
            // the error code, while success records sdkStage(10) before onSuccess with an empty
            // string.
            if (checkresult != 0) {
                sdkInitCallback.onFailed(checkresult);
            } else {
                //SDK初始化成功
                YoFiSdkImp.instance().sdkStage(10);
                sdkInitCallback.onSuccess("");
            }
        } else sdkInitCallback.onFailed(SDKError.ERR_NETWORK);
    }


    public static void destory(Activity context) {
        SDKLoader.instance().getSDK().destory(context);
    }


    /**
     * 注销,退出登录
     */
    public static void logout() {
        SDKLoader.instance().getSDK().logout();
    }


    /**
     * 登陆验证
     */
    public static void login(Activity context, OnLoginCallback onLoginCallback) {
        if (SDKLoader.instance().getSDK() == null)
            onLoginCallback.onLoginFailed(SDKError.ERR_NULL_SDK);
        else
            SDKLoader.instance().getSDK().login(context, onLoginCallback);
    }

    public static void setIsLandScape(boolean isLandScape) {
        SDKLoader.instance().getSDK().setScreenIsLandScape(isLandScape);
    }

    public static void onResume(Activity context) {
        SDKLoader.instance().getSDK().onResume(context);
    }

    public static void onPause(Activity context) {
        SDKLoader.instance().getSDK().onPause(context);
    }


    /**
     * 数据统计
     */
    public static void eventRecord(String eventName, Bundle bundle) {
        SDKLoader.instance().getSDK().eventRecord(eventName, bundle);
    }


    /**
     * 谷歌商店评论
     */
    public static void googleComment(Activity context) {
        SDKLoader.instance().getSDK().googleComment(context);
    }

    /**
     * 显示用户中心
     */
    public static void showUserCenter(Activity context) {
        SDKLoader.instance().getSDK().showUserCenter(context);
    }

    /**
     * 是否绑定了账号
     */
    public static boolean isBind() {
        return SDKLoader.instance().getSDK().isBind();
    }

    /**
     * 绑定邮箱账号
     */
    public static void bindEmail(Activity context, IFlashCallback iFlashCallback) {
        SDKLoader.instance().getSDK().bindEmail(context,iFlashCallback);
    }

    /**
     * 支付
     *
     * @param payInfo  商品信息
     */
    public static void pay(Context activity, PayInfo payInfo,
                           PayCallback callback) {
        // A missing SDK reports ERR_NULL_SDK with an empty message.
        if (SDKLoader.instance().getSDK() == null)
            callback.onFailed(SDKError.ERR_NULL_SDK, "");
        else
            SDKLoader.instance().getSDK().pay(activity, payInfo, callback);
    }

    public static void showContact(String roleId, String roleName, String serverId, String serverName) {
        SDKLoader.instance().getSDK().showChat(roleId, roleName, serverId, serverName);
    }

    public static void submitGameData(GameData gameData, int gameScene) {
        SDKLoader.instance().getSDK().submitGameData(gameData, gameScene);
    }

    public static void gameStage(int stage) {
        SDKLoader.instance().getSDK().gameStage(stage);
    }

    public static void getOrientation(Activity context, IFlashCallback iFlashCallback) {
        // The result falls back to "2" when the server code is non-zero or data has no
        // "orientation" key, so only a JSON error or a transport failure reaches onFailed.
        WebAPI.getOrientation(context, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String res = "2";
                // A missing "code", or a missing "data" when code is 0, throws JSONException,
                // which becomes onFailed(-1) and returns so onSuccess is not also called.
                try {
                    int code = response.getInt("code");
                    if(code == 0){
                       JSONObject data = response.getJSONObject("data");
                       if(data.has("orientation")){
                           res = data.getString("orientation");
                       }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    iFlashCallback.onFailed(-1);
                    return;
                }

                iFlashCallback.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport failures pass the WebAPI code through unchanged.
                iFlashCallback.onFailed(code);
            }
        });

    }

    public static void saveOrientation(int orp, Activity activity){
        // Saves under key "orientien" in the private "YoFiSdk" preferences; getOriention reads the
        // same key, so the spelling must match in both, and commit() writes synchronously before
        // returning.
        SharedPreferences sp = activity.getSharedPreferences("YoFiSdk",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("orientien",orp);
        editor.commit();
    }

    public static int getOriention(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences("YoFiSdk",Context.MODE_PRIVATE);
        // Returns 2 when nothing has been saved, the same default getOrientation uses for the
        // server value.
        int value = sp.getInt("orientien",2);
        return value;
    }
}
