package com.brinefen.sdk.imp.middle.manager;

import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONObject;

public class LittleApiImp {
    static final String LOG_TAG = "LittleApi";

    public static void deviceModel(){
        WebAPI.deviceModel();
    }

    public static void logout(String userId, final IFlashCallback cb) {
        WebAPI.logout(userId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.has("error")) {
                    cb.onFailed(-1006);
                } else {
                    cb.onSuccess("");
                }
            }

            @Override
            public void onFailure(int errorCode, String info) {
                Log.e(LOG_TAG, "Logout Failed");
                cb.onFailed(errorCode);
            }
        });
    }

    public static void createOrder(String userId, PayInfo payInfo, String other, final WebAPICallback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();

        WebAPI.createOrder(userId, payInfo, imei, packageName, channelId, other, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e(LOG_TAG, "Create Order Success");
                cb.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int errorCode, String info) {
                Log.e(LOG_TAG, "Create Order Failed");
                cb.onFailure(errorCode, info);
            }
        });
    }

    public static void createRole(String userId, GameData gameData) {
        int channelId = YoFiSdkImp.instance().getAppChannel();
        WebAPI.createRole(userId, gameData, channelId);
    }

    public static void roleLogin(String userId, GameData gameData) {
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLogin(userId, gameData, imei, channelId);
    }

    public static void roleLevel(String userId, GameData gameData) {
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLevel(userId, gameData, imei, channelId);
    }

    public static void gameStage(int channelId, String stageId, String stageName, String other) {
        String imei = YoFiSdkImp.instance().getImei();
        int yofiChannelId = YoFiSdkImp.instance().getAppChannel();

        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.gameStage("", channelId, stageId, stageName, packageName, imei, yofiChannelId, other);
    }

    public static void sdkStage(int channelId, String stageId, String stageName, String other) {
        String imei = YoFiSdkImp.instance().getImei();
        int yofiChannelId = YoFiSdkImp.instance().getAppChannel();

        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.sdkStage("", channelId, stageId, stageName, packageName, imei, yofiChannelId, other);
    }

    public static void clientLog(String log, WebAPICallback callback) {
        String version = YoFiSdkImp.instance().getVersion();
        WebAPI.clientLog(log, version, callback);
    }

    public static void payGoogleCompensate(String orderId, String payload, WebAPICallback callback) {
        WebAPI.payGoogleCompensate(orderId, payload, callback);
    }

}
