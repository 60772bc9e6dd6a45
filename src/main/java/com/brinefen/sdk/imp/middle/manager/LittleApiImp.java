/*
 * Static helpers that read device and app details (imei, channel id, package name, version) from
 * the YoFiSdkImp singleton and send them with the caller's arguments through WebAPI requests.
 * Logout and order creation wrap the WebAPI callback before reporting to the caller. Role and
 * stage reports take no callback. Client log and Google compensation pass the caller's callback
 * straight to WebAPI. YoFiSdkImp must be ready before any method that reads from it is called.
 */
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

    /**
     * A reply counts as success only when its JSON has no "error" key, and then cb gets an empty
     * string. A reply with that key becomes failure code -1006. A request failure passes its own
     * error code through, and the info text is only logged.
     */
    public static void logout(String accessToken, final IFlashCallback cb) {
        WebAPI.logout(accessToken, new WebAPICallback() {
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

    /**
     * imei, channel id and package name come from the singleton. The JSON reply, or the failure
     * code and info, reach cb unchanged after a log line.
     */
    public static void createOrder(String accessToken, PayInfo payInfo, String version, final WebAPICallback cb) {
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();

        WebAPI.createOrder(accessToken, payInfo, imei, packageName, channelId, version, new WebAPICallback() {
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

    /**
     * Only the channel id is added here. roleLogin and roleLevel also add the imei.
     */
    public static void createRole(String accessToken, GameData gameData) {
        int channelId = YoFiSdkImp.instance().getAppChannel();
        WebAPI.createRole(accessToken, gameData, channelId);
    }

    public static void roleLogin(String accessToken, GameData gameData) {
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLogin(accessToken, gameData, imei, channelId);
    }

    public static void roleLevel(String accessToken, GameData gameData) {
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        WebAPI.roleLevel(accessToken, gameData, imei, channelId);
    }

    /**
     * Sends an empty string as the first WebAPI argument. gameStage and sdkStage read the same
     * three singleton values and differ only in the WebAPI method they call.
     */
    public static void gameStage(int stage, String versionCode, String versionName, String locale) {
        String imei = YoFiSdkImp.instance().getImei();
        int yofiChannelId = YoFiSdkImp.instance().getAppChannel();

        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.gameStage("", stage, versionCode, versionName, packageName, imei, yofiChannelId, locale);
    }

    public static void sdkStage(int stage, String versionCode, String versionName, String locale) {
        String imei = YoFiSdkImp.instance().getImei();
        int yofiChannelId = YoFiSdkImp.instance().getAppChannel();

        String packageName = YoFiSdkImp.instance().getPackageName();
        WebAPI.sdkStage("", stage, versionCode, versionName, packageName, imei, yofiChannelId, locale);
    }

    /**
     * Only the SDK version is added from the singleton.
     */
    public static void clientLog(String log, WebAPICallback callback) {
        String version = YoFiSdkImp.instance().getVersion();
        WebAPI.clientLog(log, version, callback);
    }

    /**
     * Forwards the arguments as they are, with no singleton lookup.
     */
    public static void payGoogleCompensate(String data, String payType, WebAPICallback callback) {
        WebAPI.payGoogleCompensate(data, payType, callback);
    }

}
