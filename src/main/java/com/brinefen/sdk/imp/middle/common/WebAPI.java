/*
 * Sends signed form-data POST requests to the SDK server's v1 endpoints: logout, client logs,
 * purchase orders and payment validation, role and stage reports, configuration queries, messages,
 * password retrieval, chat sessions and payment compensation. Every method except getOrientation
 * follows the same steps. It fills a fresh HashMap with its fields and a millisecond timestamp,
 * adds a "sign" from CommonUtils.getSign, picks the test gateway when YoFiSdkImp reports debug
 * mode (otherwise Constants.getServerUrl() plus the endpoint path), and posts through HttpUtils
 * with a MyCallBack. Methods taking a WebAPICallback forward the parsed JSONObject, and turn any
 * parse error, transport failure or error response into onFailure with code 1. The report methods
 * ignore every outcome.
 */
package com.brinefen.sdk.imp.middle.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no mutable state. Every method is static and builds its own parameter map per call, so
 * concurrent calls share nothing here beyond the singletons they read (YoFiSdkImp, CommonUtils,
 * HttpUtils).
 */
public class WebAPI {
    private static final String LOG_TAG = "WebAPI";

    /**
     * 登出游戏
     */
    public static void logout(final String accessToken, final WebAPICallback webApiCallback) {
        // Tells the server to end the session for this access token. webApiCallback must be
        // non-null here, because every outcome below calls it without a null check.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", accessToken);
        // Concatenating with "" turns the epoch millisecond count into its decimal text, so the
        // server receives the timestamp as a string like every other form field.
        rawMap.put("timestamp", System.currentTimeMillis() + "");
        // getSign receives the map as it stands at this point, here holding only accessToken and
        // timestamp. Any field put after this line is not passed to it, so new fields must be
        // added above the sign.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址
        String serverUrl;
        // In debug mode the request goes to the fixed test gateway. Otherwise the relative path
        // "sdk/api/..." is appended directly to Constants.getServerUrl(), so that base must end
        // with a slash for the two to join into a valid URL.
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/playerCenter/loginOut";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/playerCenter/loginOut";
        }
        // MyCallBack gives four hooks. onLoadingBefore is left empty, and the other three funnel
        // into the caller's WebAPICallback as one success path and three failure paths.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The body must be a JSON object. A JSON array, plain text or an empty body
                    // makes the constructor throw, and that is reported through the catch below as
                    // failure code 1 with the exception text.
                    JSONObject jsonObject = new JSONObject(response);
                    webApiCallback.onSuccess(jsonObject);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A throw from the caller's own onSuccess is also caught here, so the same
                    // callback can then receive onFailure after onSuccess has already been
                    // entered.
                    webApiCallback.onFailure(1, e1.toString());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Network-level failures (no connection, timeout and similar) arrive here with an
                // exception, and its toString() becomes the failure message.
                webApiCallback.onFailure(1, e.toString());
            }

            @Override
            public void onError(Response response) {
                // An error response reaches the caller only as code 1 with an empty message. The
                // Response object is not read, so its status code and body are dropped.
                webApiCallback.onFailure(1, "");
            }
        });
    }

    /**
     * 上报客户端日志
     */
    public static void clientLog(String log, final String sdkVersion, final WebAPICallback webApiCallback) {
        // Uploads a free-text log line together with the SDK version. webApiCallback may be null:
        // every use below is guarded, so a caller can fire the upload and ignore the result.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("content", log);
        rawMap.put("timestamp", System.currentTimeMillis() + "");
        rawMap.put("sdkVersion", sdkVersion);

        //地址
        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/report/clientLog";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/report/clientLog";
        }
        // The sign is put after the URL is chosen, but it is still the last map entry, so content,
        // timestamp and sdkVersion are all passed to getSign.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The null check lets a caller without a callback still get the body parsed,
                    // with the result discarded.
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }


    /**
     * 创建内购订单
     */
    public static void createOrder(final String accessToken, PayInfo payInfo, String imei, String applicationId, int appChannel, String appVersion, final WebAPICallback webApiCallback) {
        // Registers a purchase order on the server before payment, combining PayInfo with device,
        // package, channel and app version. payInfo must be non-null, since its getters are called
        // directly.
        long time = System.currentTimeMillis();
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", accessToken);
        // amount, goodsId and the other PayInfo values are sent exactly as the getters return
        // them, with no formatting or validation here.
        rawMap.put("amount", payInfo.getAmount());
        rawMap.put("timestamp", time + "");
        rawMap.put("cpOrderId", payInfo.getCpOrderId());
        rawMap.put("deviceId", imei);
        rawMap.put("extraParam", payInfo.getExtraParam());
        rawMap.put("goodsId", payInfo.getProductId());
        rawMap.put("goodsName", payInfo.getProductName());
        rawMap.put("roleId", payInfo.getRoleId());
        rawMap.put("roleName", payInfo.getRoleName());
        // currencyCode is left out of the map entirely when null instead of being sent empty. The
        // field set passed to getSign therefore differs between the two cases, and the server sees
        // the key as absent.
        if (payInfo.getCurrencyCode() != null) {
            rawMap.put("currencyCode", payInfo.getCurrencyCode());
        }
        // Concatenating with "" converts the role level to text whatever its declared type.
        rawMap.put("level", payInfo.getRoleLevel() + "");
        rawMap.put("packageName", applicationId);
        rawMap.put("serverId", payInfo.getServerId());
        rawMap.put("serverName", payInfo.getServerName());
        // The integer channel is sent as decimal text, for example 3 becomes "3".
        rawMap.put("channelId", appChannel + "");
        rawMap.put("version", appVersion);
        // system carries the numeric value of the ANDROID constant from Constants.SYSTEM_TYPE,
        // converted to text. The report, config and update methods send the same value.
        rawMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue() + "");
        // Signed only after all optional and required fields are in place, so currencyCode takes
        // part in the signature only when it was present.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/pay/createOrder";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/pay/createOrder";
        }
        // The caller receives the server's JSON as is. Reading an order id or status out of it is
        // left to the WebAPICallback.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    /**
     * 验证支付
     */
    public static void validate(final String accessToken, String orderId, String signture, String signtureData, final WebAPICallback webApiCallback) {
        // Sends a store purchase signature and its signed data, tied to a server order id, to the
        // validation endpoint. The map keys "signture" and "signtureData" are the field names the
        // request carries, so renaming them changes what the server receives.
        long time = System.currentTimeMillis();
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", accessToken);
        rawMap.put("timestamp", time + "");
        rawMap.put("orderId", orderId);
        rawMap.put("signture", signture);
        rawMap.put("signtureData", signtureData);
        // The signature fields are passed to getSign as opaque strings. They are put into the map
        // exactly as given, so the values the caller received from the store must not be altered
        // before this call.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));
        // Logs the complete signed map, sign included, through LittleApiImp.clientLog with a null
        // callback before the request is sent. The log call's outcome does not affect validation.
        LittleApiImp.clientLog("服务器验证提交数据:" + rawMap, null);
        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/pay/google/validate";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/pay/google/validate";
        }
        // Validation results go only to webApiCallback. Nothing in this method retries or records
        // the outcome.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    /**
     * 创建角色统计
     */
    public static void createRole(final String accessToken, GameData gameData, int channel) {
        // Reports a newly created role. No callback parameter exists, and all four MyCallBack
        // handlers are empty, so success and failure are both silent to the caller.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", accessToken);
        // roleCreateTime is converted to text by concatenation, so whatever value GameData holds
        // is sent as its string form.
        rawMap.put("roleCreateTime", gameData.getRoleCreateTime() + "");
        rawMap.put("roleId", gameData.getRoleId());
        rawMap.put("roleName", gameData.getRoleName());
        rawMap.put("serverId", gameData.getServerId());
        rawMap.put("serverName", gameData.getServerName());
        // The server field "score" is filled from getBattlePoint.
        rawMap.put("score", gameData.getBattlePoint() + "");
        rawMap.put("roleLevel", gameData.getRoleLevel() + "");
        rawMap.put("vipLevel", gameData.getVipLevel() + "");
        // createRole sends no deviceId, while roleLevel and roleLogin add one. The three reports
        // otherwise carry the same role fields.
        rawMap.put("channelId", channel + "");
        rawMap.put("timestamp", System.currentTimeMillis() + "");
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/report/createRole";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/report/createRole";
        }
        // Results are discarded, so a failed report is not retried or surfaced anywhere from here.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }
        });
    }

    /**
     * 角色等级
     */
    public static void roleLevel(String accessToken, GameData gameData, String imei, int appChannel) {
        // Reports the role's current level. The fields match createRole plus deviceId taken from
        // the imei argument, posted to the roleLevel endpoint with all results ignored.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", accessToken);
        rawMap.put("deviceId", imei);
        rawMap.put("roleCreateTime", "" + gameData.getRoleCreateTime());
        rawMap.put("roleId", gameData.getRoleId());
        rawMap.put("roleName", gameData.getRoleName());
        rawMap.put("serverId", gameData.getServerId());
        rawMap.put("serverName", gameData.getServerName());
        // As in createRole, score comes from getBattlePoint. The "" prefix converts the values to
        // text the same way the suffix form does.
        rawMap.put("score", "" + gameData.getBattlePoint());
        rawMap.put("roleLevel", gameData.getRoleLevel() + "");
        rawMap.put("vipLevel", "" + gameData.getVipLevel());
        rawMap.put("channelId", "" + appChannel);
        rawMap.put("timestamp", System.currentTimeMillis() + "");
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/report/roleLevel";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/report/roleLevel";
        }
        // Empty handlers mean the caller cannot tell whether the level report arrived.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }
        });
    }

    /**
     * 角色登录
     */
    public static void roleLogin(String accessToken, GameData gameData, String imei, int appChannel) {
        // Reports a role login with the same field set as roleLevel. Only the endpoint path
        // differs, and the response is likewise ignored.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", accessToken);
        rawMap.put("deviceId", imei);
        rawMap.put("roleCreateTime", "" + gameData.getRoleCreateTime());
        rawMap.put("roleId", gameData.getRoleId());
        rawMap.put("roleName", gameData.getRoleName());
        rawMap.put("serverId", gameData.getServerId());
        rawMap.put("serverName", gameData.getServerName());
        rawMap.put("score", "" + gameData.getBattlePoint());
        rawMap.put("roleLevel", gameData.getRoleLevel() + "");
        rawMap.put("vipLevel", "" + gameData.getVipLevel());
        rawMap.put("channelId", "" + appChannel);
        rawMap.put("timestamp", System.currentTimeMillis() + "");
        // Signed last, after deviceId and timestamp, so every listed field is passed to getSign.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/report/roleLogin";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/report/roleLogin";
        }
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }
        });
    }

    /**
     * 游戏阶段
     */
    public static void gameStage(String customDeviceId, int stage, String appBuildVersion, String appVersion,
                                 String bundleId, String deviceId, int appChannel, String locale) {
        // Reports a game stage number together with app and device identity. Three device
        // identifiers travel together: the caller's customDeviceId, the caller's deviceId, and
        // realDeviceId read from CommonUtils.getIMEI() at call time.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("customDeviceId", customDeviceId);
        // stage is an int and is sent as its decimal text. This method does not check its range.
        rawMap.put("stage", stage + "");//阶段
        rawMap.put("deviceId", deviceId);
        rawMap.put("appBuildVersion", appBuildVersion);
        rawMap.put("appVersion", appVersion);
        rawMap.put("bundleId", bundleId);//包名
        rawMap.put("channelId", appChannel + "");//渠道
        rawMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue() + "");//系统
        rawMap.put("timestamp", System.currentTimeMillis() + "");//时间戳
        // realDeviceId is the only field this method fetches itself rather than receiving as an
        // argument.
        rawMap.put("realDeviceId", CommonUtils.instance().getIMEI());
        // locale is put last before the sign, so it is passed to getSign along with the rest.
        rawMap.put("locale", locale);//语言
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/report/gameStage";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/report/gameStage";
        }
        // Fire-and-forget: every handler is empty.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }
        });
    }

    /**
     * 设备型号
     */
    public static void deviceModel() {
        // Takes no arguments and reads model, brand and OS release from android.os.Build on each
        // call, so the values describe the device the code runs on.
        String deviceModel = Build.MODEL;
        String brand = Build.BRAND;
        String systemVersion = Build.VERSION.RELEASE;

        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("model", deviceModel);//设备型号
        rawMap.put("brand", brand);//设备品牌
        rawMap.put("systemVersion", systemVersion);//操作系统版本
        rawMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue() + "");//系统
        rawMap.put("timestamp", System.currentTimeMillis() + "");//时间戳
        // deviceId here comes from YoFiSdkImp.getImei(), the same source retrievePass uses for its
        // deviceId. gameStage and sdkStage instead read CommonUtils.getIMEI() for realDeviceId.
        rawMap.put("deviceId", YoFiSdkImp.instance().getImei());
        // Signed after all six fields, including the Build values, which are sent unaltered.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址
        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/report/deviceModel";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/report/deviceModel";
        }
        // The response is ignored, so repeated calls each send a fresh report.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }
        });
    }

    /**
     * SDK阶段
     */
    public static void sdkStage(String customDeviceId, int stage, String appBuildVersion, String appVersion,
                                String bundleId, String deviceId, int appChannel, String locale) {
        // Builds exactly the same fields as gameStage, and differs only in posting to the sdkStage
        // endpoint. A change to one field list likely needs the same change in the other.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("customDeviceId", customDeviceId);
        rawMap.put("stage", stage + "");//阶段
        rawMap.put("deviceId", deviceId);
        rawMap.put("appBuildVersion", appBuildVersion);
        rawMap.put("appVersion", appVersion);
        rawMap.put("bundleId", bundleId);//包名
        rawMap.put("channelId", appChannel + "");//渠道
        rawMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue() + "");//系统
        rawMap.put("timestamp", System.currentTimeMillis() + "");//时间戳
        // realDeviceId is read from CommonUtils.getIMEI() at call time, as in gameStage.
        rawMap.put("realDeviceId", CommonUtils.instance().getIMEI());
        rawMap.put("locale", locale);//语言
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/report/sdkStage";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/report/sdkStage";
        }
        // Results are ignored, as with the other report methods.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }
        });
    }

    public static void getServerState(String packageName, int channelId, String version, final WebAPICallback webApiCallback) {
        // Asks the server for the game's state for this package, channel and app version. The JSON
        // answer is passed to the callback unparsed beyond the top-level object.
        long time = System.currentTimeMillis();
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("timestamp", time + "");
        rawMap.put("packageName", packageName);
        rawMap.put("channelId", channelId + "");
        rawMap.put("version", version);
        // The system type is part of the signed fields, so the server can tell Android requests
        // apart from other platforms.
        rawMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue() + "");
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址
        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/gameConfig/getState";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/gameConfig/getState";
        }
        // Parse, transport and error outcomes map to the same callback codes as the other query
        // methods.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void checkUpdate(int channelId, String version, final WebAPICallback webApiCallback) {
        // Asks whether an update exists for this channel and version. It uses the same fields as
        // getServerState minus packageName.
        long time = System.currentTimeMillis();
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("timestamp", time + "");
        rawMap.put("channelId", channelId + "");
        rawMap.put("version", version);
        rawMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue() + "");
        // Four fields go to getSign: timestamp, channelId, version and system.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址
        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/gameConfig/update";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/gameConfig/update";
        }
        // Whether an update is offered is read by the caller from the returned JSON.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void getGoodsMapping(ArrayList<String> arrayList, String applicationId, final WebAPICallback webApiCallback) {
        // Asks the server to map the given product ids for this package. arrayList must be
        // non-null, because its size is read before any request is made.
        long time = System.currentTimeMillis();
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("packageName", applicationId);
        JSONArray jsonArray = new JSONArray();
        // Copies the ids in list order into a JSON array. For ids "a" and "b" the field becomes
        // the text ["a","b"], and an empty list sends [].
        for (int i = 0; i < arrayList.size(); i++) {
            jsonArray.put(arrayList.get(i));
        }
        // The array travels as one JSON string inside a form field, and getSign receives that
        // string form.
        rawMap.put("goodsIds", jsonArray.toString());
        rawMap.put("timestamp", time + "");
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));
        //地址
        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/gameConfig/getGoodsMapping";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/gameConfig/getGoodsMapping";
        }
        // The mapping result is returned as the parsed top-level JSON object only.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void queryMessage(final String accessToken, long contentId, long maxId, final WebAPICallback webApiCallback) {
        // Queries player messages for a content id, passing maxId as well. Both longs are sent as
        // decimal text.
        long time = System.currentTimeMillis();
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", accessToken);
        rawMap.put("contentId", contentId + "");
        rawMap.put("maxId", maxId + "");
        rawMap.put("timestamp", time + "");
        // Signed over accessToken, contentId, maxId and timestamp.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        //地址

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/playerCenter/message/query";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/playerCenter/message/query";
        }
        // Message data reaches the caller only through webApiCallback.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void retrievePass(String email, String password, String verificationCode, String version, final WebAPICallback webApiCallback) {

        // Resets an account password using an emailed verification code. Device, package, channel
        // and SDK version are read from YoFiSdkImp and CommonUtils at call time, not passed in by
        // the caller.
        long timestamp = System.currentTimeMillis();
        final String imei = YoFiSdkImp.instance().getImei();
        String realDeviceId = CommonUtils.instance().getIMEI();
        String packageName = YoFiSdkImp.instance().getPackageName();
        int channel = YoFiSdkImp.instance().getAppChannel();


        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("email", email);
        dataMap.put("channelId", channel + "");
        // The plain password is only handed to CommonUtils.md5, so the form field carries the
        // digest text and the hash is what getSign receives.
        dataMap.put("password", CommonUtils.instance().md5(password));
        dataMap.put("version", version);
        dataMap.put("deviceId", imei);
        dataMap.put("realDeviceId", realDeviceId);
        dataMap.put("packageName", packageName);
        dataMap.put("verificationCode", verificationCode);
        // sdkVersion is the SDK's own version from YoFiSdkImp, separate from the app version
        // parameter stored under "version".
        dataMap.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        dataMap.put("timestamp", timestamp + "");
        // Signed after all ten other fields, including the hashed password and verification code.
        dataMap.put("sign", CommonUtils.instance().getSign(dataMap));

        String baseUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            baseUrl = "https://test-gateway.example/sdk/api/v1/player/retrievePass";
        } else {
            baseUrl = Constants.getServerUrl() + "sdk/api/v1/player/retrievePass";
        }
        // The outcome is forwarded unchanged, so the caller decides from the JSON whether the
        // reset succeeded.
        HttpUtils.getInstance().PostWithFormData(baseUrl, dataMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void getInitParams(final WebAPICallback webApiCallback) {
        // Fetches initial configuration. The request carries only a timestamp and its sign, so
        // everything it returns depends on the server alone.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("timestamp", System.currentTimeMillis() + "");
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));
        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/gameConfig/init";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/gameConfig/init";
        }
        // A debug build fetches its init data from the test gateway, like the other methods that
        // read YoFiSdkImp.getIsDebug().
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void querySession(String token, String userId, final WebAPICallback webApiCallback) {
        // Looks up a chat session for an access token and user id.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("accessToken", token);
        rawMap.put("timestamp", System.currentTimeMillis() + "");
        // HashMap keeps no insertion order, so putting userId after timestamp does not change the
        // order in which getSign sees the entries.
        rawMap.put("userId", userId);

        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/playerCenter/chat/querySession";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/playerCenter/chat/querySession";
        }
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            // The handlers are declared in a different order than elsewhere. Overrides are matched
            // by name, so this has no effect on which one runs.
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void payGoogleCompensate(String data, String payType, final WebAPICallback webApiCallback) {
        // Submits compensation data for a payment. data and payType are put into the map
        // unchanged, so any encoding of data is the caller's job.
        final Map<String, String> rawMap = new HashMap<>();
        rawMap.put("data", data);
        rawMap.put("payType", payType);
        rawMap.put("timestamp", System.currentTimeMillis() + "");

        // Signed over data, payType and timestamp.
        rawMap.put("sign", CommonUtils.instance().getSign(rawMap));

        String serverUrl;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/pay/google/compensate";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/pay/google/compensate";
        }
        // The compensation result is handed back as the parsed JSON object.
        HttpUtils.getInstance().PostWithFormData(serverUrl, rawMap, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }

    public static void getOrientation(final Activity activity, final WebAPICallback webApiCallback) {
        // Decides debug mode from the manifest meta-data key IS_DEBUG rather than from YoFiSdkImp.
        // Missing meta-data, a missing key or a NameNotFoundException all leave it false, which
        // selects the production URL.
        boolean isDebug = false;
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Bundle.getBoolean returns false for an absent key, so only an explicit true in
                // the manifest switches to the test gateway.
                isDebug = appInfo.metaData.getBoolean("IS_DEBUG");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String serverUrl;
        if (isDebug) {
            serverUrl = "https://test-gateway.example/sdk/api/v1/gameConfig/getOrientation";
        } else {
            serverUrl = Constants.getServerUrl() + "sdk/api/v1/gameConfig/getOrientation";
        }
        // Calls PostWithFromData with the activity and no parameter map, so no timestamp or sign
        // is built here, and what the request body holds is decided inside HttpUtils.
        HttpUtils.getInstance().PostWithFromData(activity, serverUrl, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The orientation setting is returned as the parsed JSON object, and the
                    // caller reads the actual value from it.
                    JSONObject jsonObject = new JSONObject(response);
                    if (webApiCallback != null) {
                        webApiCallback.onSuccess(jsonObject);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (webApiCallback != null) {
                        webApiCallback.onFailure(1, e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (webApiCallback != null) {
                    webApiCallback.onFailure(1, "");
                }
            }
        });
    }
}
