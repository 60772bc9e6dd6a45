package com.brinefen.sdk.imp.middle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.OnQuerySkuDetailsCallback;
import com.brinefen.sdk.OnSwitchCallback;
import com.brinefen.sdk.PayCallback;
import com.brinefen.sdk.SDKInitCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.eventreword.EventReword;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.AdvertisingIdClient;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.SplashView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of the current SDK session in plain fields. Other classes reach the same object
 * through the static `instance()`, so these fields act as shared state between this class and its
 * callbacks.
 */
public class YoFiSdkImp implements ISDKApi {

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object. The
     * splash removal and the consume retry run there, so construction must happen on a thread with
     * a Looper or the constructor throws.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until `getServerState` or `initialize` loads the "YoFiSdk" preferences. Every
     * getter that reads it throws NullPointerException before then.
     */
    private SharedPreferences settings=null;
    /**
     * Built in `initGoogleBilling`, so it stays null until `initialize` gets past its meta-data
     * and network checks. `doBilling`, `queryAndConsumePurchase` and the SKU queries all
     * dereference it directly.
     */
    private BillingClient billingClient;
    /**
     * Kept in a field so that both the disconnect handler and `doBilling` reconnect with the same
     * listener, and a reconnect therefore triggers the same purchase sweep on success.
     */
    private BillingClientStateListener billingClientStateListener;
    private boolean initialized = false;
    /**
     * Time in milliseconds of the last `pay` call that was let through. 0 means no call yet; `pay`
     * uses it to drop repeat calls that come within 500 ms.
     */
    private long lastClickTime;

    private String userId = "";
    private String nickname = "";
    /**
     * `querySession` only starts or continues polling while this is non-empty. `logout`,
     * `createOrder`, `showContact` and the role reports all send it as is.
     */
    private String accessToken = "";
    private String socketUrl;
    private String uuid;
    /**
     * Filled by the background task in `initialize` with the advertising id that task looked up.
     * It is set even when that id is empty.
     */
    private String GAID = "";
    /**
     * Replaced on every `pay` call, so the billing listener and `doValidate` report to the most
     * recent caller, including for purchases found by the history sweep.
     */
    private PayCallback payCallback = null;
    private OnSwitchCallback switchCallback = null;
    /**
     * Set only when `bindEmail` opens the bind page, so the web flow can report its result back to
     * the caller.
     */
    private IFlashCallback bindEmailCallBack = null;
    /**
     * Set by `login`. `querySession` and `logout` call methods on it without a null check, so both
     * need a prior `login`.
     */
    private OnLoginCallback loginCallback = null;
    private boolean isDebug = false;
    private boolean isLandScape;
    /**
     * Restored from the "logout" preference in `initialize` and set to true after a successful
     * `logout`. It is passed to every web page launch as the "isLoginOut" extra.
     */
    private boolean isLoginOut;
    private boolean isGuest = false;
    private Activity mainActivity = null;
    /**
     * Binding flags, where exactly 1 means bound. `getIsBind` treats every other value as not
     * bound.
     */
    private int bindFacebook = 0;
    private int bindGoogle = 0;
    private int bindEmail = 0;
    /**
     * Delay in seconds between `querySession` polls, multiplied by 1000 for postDelayed. If the
     * server never sends it, it stays 0 and each poll is scheduled with a 0 ms delay.
     */
    private int chatIntervalSecond;
    private int wsHeartbeatIntervalSecond;
    /**
     * Last read state from `querySession`. A value of 0 makes each poll response fire
     * `onHaveNewMessages`.
     */
    private int readFlag;

    /**
     * Returns the orientation last passed to `initialize` or `setScreenIsLandScape`.
     */
    public boolean getLandSpace() {
        return isLandScape;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }

    public void setGAID(String id){
        this.GAID = id;
    }

    public String getGAID(){
        return this.GAID;
    }

    @Override
    public String getAppId() { return settings.getString("YOFI_APPID", ""); }

    @Override
    public String getAppKey() { return settings.getString("YOFI_APPKEY", ""); }

    public Boolean getIsDebug() { return isDebug; }

    /**
     * The value 1 selects the first production host family in `getWebUrl`; any other value,
     * including the default 0, selects the second.
     */
    public int getServerUrlType() { return settings.getInt("YOFI_SERVERURL_TYPE", 0); }

    /**
     * Defaults to null when unset, unlike the other string getters, which default to "".
     */
    public String getServerUrl() { return settings.getString("YOFI_SERVER_URL", null); }

    /**
     * True when any one of the email, Google or Facebook flags equals 1.
     */
    public Boolean getIsBind() {
        return (getBindEmail() == 1 || getBindGoogle() == 1 || getBindFacebook() == 1);
    }

    public void setBindEmail(int bindEmail) {
        this.bindEmail = bindEmail;
    }

    public int getBindEmail() {
        return bindEmail;
    }

    public int getBindFacebook() {
        return bindFacebook;
    }

    public void setBindFacebook(int bindFacebook){
        this.bindFacebook = bindFacebook;
    }

    public int getBindGoogle() {
        return bindGoogle;
    }

    public void setBindGoogle(int bindGoogle) {
        this.bindGoogle = bindGoogle;
    }

    public String getAppPrivateKey() { return settings.getString("YOFI_PRIVATEKEY", ""); }

    @Override
    public int getAppChannel() { return settings.getInt("YOFI_CHANNEL", 0); }

    public String getAFKey() { return settings.getString("YOFI_AF_DEV_KEY", ""); }

    @Override
    public String getImei() { return settings.getString("YOFI_IMEI", ""); }

    public String getPackageName() { return settings.getString("YOFI_PACKAGENAME", ""); }

    @Override
    public String getModel() {
        // Read live from the platform build info, not from the settings store.
        return Build.MODEL;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public String getUuid(){
        return uuid;
    }

    @Override
    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    public String getLanguage() {
        // Returns "" before `initialize` has set `mainActivity`.
        if(mainActivity == null) {
            return "";
        }
        Locale locale = mainActivity.getResources().getConfiguration().locale;
        String localeStr = locale.toString();
        // On newer Android versions, `Locale.toString` appends a script tag after '#'. For
        // "zh_CN_#Hans", the index is 6 and the result is "zh_CN_", trailing underscore kept. A
        // string with no '#', or with '#' at index 0, is returned whole.
        int separatorIndex = localeStr.indexOf("#");
        if(separatorIndex > 0) {
            return localeStr.substring(0, separatorIndex);
        } else {
            return locale.toString();
        }
    }

    @Override
    public String getLanguage(Activity activity) {
        Locale locale = activity.getResources().getConfiguration().locale;
        String localeStr = locale.toString();
        // Folds every Chinese locale into two codes. "zh_CN" and anything containing "#Hans" give
        // "zh_CN"; any other "zh_" form, such as "zh_HK" or "zh_TW_#Hant", gives "zh_TW".
        // Non-Chinese locales pass through unchanged, for example "en_US".
        if(localeStr.startsWith("zh_")) {
            if(localeStr.contains("#Hans") || localeStr.equals("zh_CN")) {
                return "zh_CN";
            } else {
                return "zh_TW";
            }

        } else {
            return locale.toString();
        }
    }

    public Activity getMainActivity() { return mainActivity; }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public OnSwitchCallback getSwitchCallback() { return switchCallback; }

    public IFlashCallback getBindEmailCallBack() { return  bindEmailCallBack; }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public OnLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginOut(boolean isLoginOut){
        this.isLoginOut = isLoginOut;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getError(String key) {
        return settings.getString(key, "");
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    @Override
    public void getServerState(Activity activity, IFlashCallback callback) {

        // `CommonUtils` is initialised here because this call can come before `initialize`, and
        // the network check below depends on it.
        CommonUtils.instance().init(activity);
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v("YoFiSdkImp", "network is bad");
            // With no network, the callback gets `onFailed` with the network error code and no
            // request is made.
            callback.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }

        // Loads the preferences on first use so that `getAppChannel` below can read the stored
        // channel.
        if(settings==null) {
            settings = activity.getSharedPreferences("YoFiSdk",Context.MODE_PRIVATE);
        }

        String packageName = activity.getPackageName();
        String applicationVersion = CommonUtils.instance().getAppVersionName(activity);
        int appChannel = this.getAppChannel();

        // Reports through `onSuccess` as JSON `{"code":0,"state":n}`. If "data" or "state" is
        // missing, the JSONException leaves `obj` as "{}" or with only "code", depending on where
        // parsing stopped.
        WebAPI.getServerState(packageName, appChannel, applicationVersion, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject obj = new JSONObject();
                try {
                    JSONObject data = json.getJSONObject("data");
                    obj.put("code", 0);
                    obj.put("state", data.getInt("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(obj.toString());
            }

            @Override
            public void onFailure(int code, String error){
                JSONObject obj = new JSONObject();
                try {
                    // A request failure is also passed to `onSuccess`, with state 0, so the caller
                    // sees the same shape as a success.
                    obj.put("code", 0);
                    obj.put("state", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(obj.toString());
            }
        });
    }

    public int getChatIntervalSecond() {
        return chatIntervalSecond;
    }

    public int getWsHeartbeatIntervalSecond() {
        return wsHeartbeatIntervalSecond;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void getInitParams(IFlashCallback callback) {

        // Unlike `getServerState`, this does not call `CommonUtils.init`, so `CommonUtils` must
        // already have been initialised by `initialize` or `getServerState`.
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v("YoFiSdkImp", "network is bad");
            callback.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }

        WebAPI.getInitParams(new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    // Each key is optional. A missing key keeps the value from an earlier call, or
                    // the field default of null or 0.
                    if (data.has("wsUrl")) {
                        socketUrl = data.getString("wsUrl");
                    }
                    if (data.has("wsHeartbeatIntervalSecond"))
                        wsHeartbeatIntervalSecond = data.getInt("wsHeartbeatIntervalSecond");
                    if (data.has("chatIntervalSecond"))
                        chatIntervalSecond = data.getInt("chatIntervalSecond");

                    // The callback fires only after all present keys are stored. If "data" is
                    // missing, the JSONException is caught and no callback fires.
                    callback.onSuccess("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String error){
                // A failed request is passed to `onSuccess` as `{"code":0}`, the same as the
                // failure path of `getServerState`.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("code", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(obj.toString());
            }
        });
    }

    public void querySession(final String userId) {
        // Polling runs only while an access token is present. The check repeats on every
        // rescheduled call, so polling stops at the first poll after the token becomes empty.
        if(accessToken != null && accessToken.length() > 0) {
            WebAPI.querySession(accessToken, userId, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    JSONObject data = new JSONObject();
                    try {
                        // `code` and `msg` are read only so that a response missing them throws
                        // before `readFlag` is touched. In that case `readFlag` keeps its earlier
                        // value.
                        json.getInt("code");
                        json.getString("msg");
                        data = json.getJSONObject("data");
                        readFlag = data.getInt("readFlag");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(readFlag == 0) {
                        Log.e("readFlag = ", "0");
                        // Goes through the singleton's `loginCallback`, so `login` must have
                        // stored a callback before polling starts.
                        YoFiSdkImp.instance().getLoginCallback().onHaveNewMessages();
                    }

                    // Each response schedules the next poll, so the polls form one chain. With
                    // `chatIntervalSecond` at 30, the next poll comes 30000 ms later. The new
                    // Handler binds to the Looper of the thread that delivers this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("readFlag = ", "1");
                            YoFiSdkImp.instance().querySession(userId);
                        }
                    }, YoFiSdkImp.instance().getChatIntervalSecond() * 1000);

                }

                @Override
                public void onFailure(int code, String error) {
                    // Failures reschedule at the same interval, so a server outage does not end
                    // the chain.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YoFiSdkImp.instance().querySession(userId);
                        }
                    },  YoFiSdkImp.instance().getChatIntervalSecond() * 1000);
                }
            });
        }
    }
    @Override
    public int initialize(Activity activity, boolean isLandScape, SDKInitCallback callback){
        // Stored before anything else because the background task, the billing setup and later
        // calls all use `mainActivity`.
        mainActivity = activity;
        this.isLandScape = isLandScape;

        //加载欢迎页面
        SplashView splashView = new SplashView(activity, isLandScape);
        // The splash is drawn over the activity's content on every call, including repeat calls
        // after the SDK is initialized.
        activity.addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Removes the splash after 2000 ms through the Looper-bound handler. `getParent` is
        // expected to still return the root view at that time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) splashView.getParent();
                parent.removeView(splashView);
            }
        }, 2000L);

        // Runs the advertising-id lookup and the attribution setup on their own single thread.
        // `shutdown` right after `execute` lets the submitted task finish and then ends the
        // thread, with no further tasks accepted.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    String adId = AdvertisingIdClient.getGoogleAdId(mainActivity.getApplicationContext());
                    // Facebook app activation and AppsFlyer tracking start only when an
                    // advertising id was found. `setGAID` below runs either way.
                    if (!TextUtils.isEmpty(adId)) {
                        AppEventsLogger.activateApp(mainActivity.getApplication());

                        Log.d("YoFiSdkImp", "start_appFlyer");
                        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                            @Override
                            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                                for (String attrName : conversionData.keySet()) {
                                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                                }
                            }

                            @Override
                            public void onConversionDataFail(String errorMessage) {
                                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
                            }

                            @Override
                            public void onAppOpenAttribution(Map<String, String> conversionData) {
                                for (String attrName : conversionData.keySet()) {
                                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                                }
                            }

                            @Override
                            public void onAttributionFailure(String errorMessage) {
                                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
                            }
                        };
                        // The dev key is read through `getAFKey`, that is, from the settings
                        // store.
                        AppsFlyerLib.getInstance().init(getAFKey(), conversionListener, mainActivity.getApplicationContext());
                        // The same advertising id is given to AppsFlyer as the IMEI, the Android
                        // id and the customer user id, and is used to log the session.
                        AppsFlyerLib.getInstance().setImeiData(adId);
                        AppsFlyerLib.getInstance().setAndroidIdData(adId);
                        AppsFlyerLib.getInstance().setCustomerUserId(adId);
                        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(adId, mainActivity);

                        Log.d("YoFiSdkImp", "end_appFlyer");

                        // Any exception from starting tracking is swallowed, so `setGAID` still
                        // runs.
                        try{
                            Log.d("YoFiSdkImp", "startTracking");
                            AppsFlyerLib.getInstance().start(mainActivity.getApplication());
                        } catch (Exception e) {
                        }
                    }

                    setGAID(adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();


        String packageName = activity.getPackageName();

        // This first meta-data read happens before the `initialized` check, so every call
        // refreshes `isDebug` even when it returns early. Distinct negative codes come back for
        // missing application info, missing meta-data and an unknown package.
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(appInfo==null) {
                //appInfo does not exist
                return 64534;
            }
            if(appInfo.metaData==null) {
                //metaData does not exist
                return 64533;
            }
            this.isDebug = appInfo.metaData.getBoolean("IS_DEBUG");
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            //NameNotFoundException
            return 64532;
        }

        // A repeat call returns 0 here, after updating the activity, the orientation, the splash
        // and the debug flag, but without repeating any setup below.
        if (initialized) {
            return 0;
        }

        // Local tables and `CommonUtils` are prepared before the network check. They are set up
        // again on every call that gets this far, including calls that later fail the network
        // check.
        SQLFunction.initTable(activity);
        CommonUtils.instance().init(activity);
        Log.v("YoFiSdkImp", "init start");

        // Returning here leaves `initialized` false and `settings` possibly unloaded, so the next
        // call runs the whole setup again.
        if (!CommonUtils.instance().isNetWorkActive()) {
            return WebResult.NETWORK_NOT_ALLOWED.code;
        }

        if(settings == null) {
            settings = activity.getSharedPreferences("YoFiSdk",Context.MODE_PRIVATE);
        }
        // Restores the logged-out state saved by `logout`, so the web pages get the right
        // "isLoginOut" flag after an app restart.
        isLoginOut = settings.getBoolean("logout", false);

        SharedPreferences.Editor editor = settings.edit();

        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(appInfo==null) {
                //appInfo does not exist
                return 64534;
            }
            if(appInfo.metaData==null) {
                //metaData does not exist
                return 64533;
            }

            // `metaData.getInt` gives 0 for a missing key, which is then stored as "0".
            editor.putString("YOFI_APPID", "" + appInfo.metaData.getInt("YOFI_APPID"));
            editor.putString("YOFI_APPKEY", appInfo.metaData.getString("YOFI_APPKEY"));
            editor.putInt("YOFI_CHANNEL", appInfo.metaData.getInt("YOFI_CHANNEL"));
            editor.putString("YOFI_AF_DEV_KEY", appInfo.metaData.getString("YOFI_AF_DEV_KEY"));

            // `Bundle.getBoolean` returns a primitive, false when the key is missing. Once boxed
            // it is never null, so FORCE_AUTHEN is always written.
            Boolean forceAuthen = appInfo.metaData.getBoolean("FORCE_AUTHEN");
            if (forceAuthen!=null)
                editor.putBoolean("FORCE_AUTHEN", forceAuthen);

            editor.putInt("YOFI_SERVERURL_TYPE", appInfo.metaData.getInt("YOFI_SERVERURL_TYPE"));
            editor.putString("YOFI_SERVER_URL", appInfo.metaData.getString("YOFI_SERVER_URL"));

            // The device id is stored only when non-null. Otherwise an earlier stored value, if
            // any, is kept.
            String imei = CommonUtils.instance().getUniqueID(activity);
            if(imei != null) {
                editor.putString("YOFI_IMEI", imei);
            }
            editor.putString("YOFI_PACKAGENAME", packageName);
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            //NameNotFoundException
            return 64532;
        }

        // `commit` writes synchronously, so `getAppId`, `getAppChannel` and the other getters see
        // the new values as soon as this returns.
        editor.commit();

        //Add google billing init
        initGoogleBilling(activity);
        // Event recording is set up with `mainActivity`, which was assigned at the top of this
        // method.
        EventReword.getInstance().setEventRecordInit(mainActivity);

        LittleApiImp.deviceModel();

        // `initializeAnway` sets `initialized`, so a later `login` is allowed only after this
        // point is reached.
        return initializeAnway(activity, true);
    }



    /**
     * Used only to tag client log lines. It returns "" before `initialize` has set `mainActivity`.
     */
    private String getDeviceId() {
        if (mainActivity != null) {
            return CommonUtils.instance().getUniqueID(mainActivity);
        } else {
            return "";
        }
    }

    /**
     * Marks the SDK as initialized and always reports 0 as the result code.
     */
    private int initializeAnway(Activity activity, boolean isFirstInit){

        Log.v("YoFiSdkImp", "resource init 1");

        initialized = true;
        Log.v("YoFiSdkImp", "resource init success");
        return 0;
    }

    /**
     * Every constructor call overwrites this reference, so `instance()` returns the most recently
     * created object, or null before any exists.
     */
    private static YoFiSdkImp imp;
    public YoFiSdkImp() {
        YoFiSdkImp.imp = this;
    }

    public static YoFiSdkImp instance() {
        return imp;
    }

    @Override
    public void onResume(Activity activity) {
        // Reapplies notch-area display for the resumed activity each time the host resumes.
        NotchScreenManager.getInstance().setDisplayInNotch(activity);
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void login(Activity activity,OnLoginCallback callback) {
        // Sends stage 11 at each login attempt and stage 12 when it is refused. `sdkStage` does
        // nothing while `mainActivity` is null.
        instance().sdkStage(11);
        if (!initialized) {
            // Refused before `initialize` succeeds. The callback gets the same code that
            // `initialize` returns for an unknown package.
            callback.onLoginFailed(64532);
            instance().sdkStage(12);
            return;
        }

        // Stored before the web page opens, so the web flow, `querySession` and `logout` can all
        // report through it.
        this.loginCallback = callback;

        String imei = CommonUtils.instance().getIMEI();
        Log.d("test:", imei);

        Intent intent = new Intent(activity, YouFeiWebViewActivity.class);

        intent.putExtra("isLoginOut", isLoginOut);
        // Type 0 selects the login page in `getWebUrl`.
        intent.putExtra("url", getWebUrl(0));
        activity.startActivity(intent);
    }

    @Override
    public void destory(Context context) {
    }

    @Override
    public void setScreenIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }

    @Override
    public void showUserCenter(Activity activity) {
        Intent intent = new Intent(activity, YouFeiWebViewActivity.class);

        intent.putExtra("isLoginOut", isLoginOut);
        // Type 2 selects the user-center page. Unlike `login`, this does not check `initialized`.
        intent.putExtra("url", getWebUrl(2));
        activity.startActivity(intent);
    }

    @Override
    public boolean isBind() {

        return getIsBind();
    }

    @Override
    public void bindEmail(Activity activity, IFlashCallback callback) {
        // An account already bound by email gets `{"code":1,"msg":"ok"}` at once, and no page
        // opens.
        if(getBindEmail() == 1) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 1);
                obj.put("msg", "ok");
                callback.onSuccess(obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailed(1001);
            }
        } else {

            // The callback is kept for the bind page to answer later. The page is started from
            // `mainActivity` rather than from the `activity` argument.
            bindEmailCallBack = callback;
            Intent intent = new Intent(mainActivity, YouFeiWebViewActivity.class);
            intent.putExtra("isLoginOut", isLoginOut);
            intent.putExtra("url", getWebUrl(1));

            mainActivity.startActivity(intent);
        }
    }

    public String getWebUrl(int type){
        String url = null;
        // The debug flag from the manifest takes precedence over the server URL type. Type 0 is
        // login, 1 is bind and 2 is user center; any other type returns null. For example, a
        // non-debug build with URL type 1 and type 2 gives the user page of the first host family.
        if(YoFiSdkImp.instance().getIsDebug()){
            if(type == 0) {
                url = "http://sdktest.gateway.example:8080/sdkabroad/#";
            } else if(type == 1) {
                url = "http://sdktest.gateway.example:8080/sdkabroad/#/bind";
            } else if (type == 2) {
                url = "http://sdktest.gateway.example:8080/sdkabroad/#/user";
            }
        }else{
            // Any URL type other than 1, including the default 0, falls through to the second host
            // family.
            int urlType = getServerUrlType();
            if (urlType == 1) {
                if(type == 0) {
                    url = "https://hw.sdkweb.example/sdkvue/#";
                } else if(type == 1) {
                    url = "https://hw.sdkweb.example/sdkvue/#/bind";
                } else if (type == 2) {
                    url = "https://hw.sdkweb.example/sdkvue/#/user";
                }
            } else {
                if(type == 0) {
                    url = "https://hw66.sdkweb.example/sdkvue/#/";
                } else if(type == 1) {
                    url = "https://hw66.sdkweb.example/sdkvue/#/bind";
                } else if (type == 2) {
                    url = "https://hw66.sdkweb.example/sdkvue/#/user";
                }
            }
        }
        Log.d("sdk","sdk地址="+url);
        return url;
    }

    @Override
    public void googleComment(Activity activity) {

        // Asks for the in-app review flow and launches it only when the request succeeds. A failed
        // request and the flow's outcome are both ignored, so the caller gets no result.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                });
            }
        });

    }

    @Override
    public void logout() {

        // Local sign-outs happen only after the server confirms the logout. On failure nothing is
        // cleared and the caller's callback never fires.
        LittleApiImp.logout(accessToken, new IFlashCallback()
        {
            @Override
            public void onSuccess(String result) {
                // Clears the Facebook login before the Google one, so the next login starts with
                // no cached provider session.
                LoginManager.getInstance().logOut();

                // The Google client id comes from a string resource named "google_client_id". If
                // that resource is missing, `getIdentifier` returns 0 and `getString` throws.
                String web_client_id = mainActivity.getResources().getString(
                        mainActivity.getResources().getIdentifier("google_client_id", "string", mainActivity.getPackageName()));

                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(web_client_id)
                        .requestEmail()
                        .build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);
                //取消登入授權
                mGoogleSignInClient.signOut();

                // 更新暫存登出狀態
                SharedPreferences sharedPref = mainActivity.getSharedPreferences("YoFiSdk",Context.MODE_PRIVATE);
                sharedPref.edit().putBoolean("logout", true).commit();
                isLoginOut = true;

                // Reached only when the server logout succeeds. It needs `loginCallback` to have
                // been set by `login`.
                loginCallback.onLogoutSuccess(result);
            }
            @Override
            public void onFailed(int code) {

            }
        });
    }

    @Override
    public void showContact(final String roleId, final String roleName, final String serverId) {
        // Asks for messages newer than the highest stored message id. Both the stored content id
        // and `MAX_MSG_ID` come from `SQLFunction`.
        long contentId = SQLFunction.getContentId(mainActivity);
        WebAPI.queryMessage(accessToken, contentId, SQLFunction.MAX_MSG_ID, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.d("showContact","queryMessage success:" + json);
                ArrayList<Message> messages = null;
                int closeFlag = 0;
                JSONObject data;
                try {
                    // `code` and `msg` are read only so that a malformed response throws into the
                    // catch block. In that case `messages` stays null and the contact form opens.
                    json.getInt("code");
                    json.getString("msg");
                    data = json.getJSONObject("data");
                    if(data.has("list")) {
                        JSONArray list = data.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject message = list.getJSONObject(i);
                            String content = message.getString("content");
                            int msgType = message.getInt("msgType");
                            long receiverId = message.getLong("receiverId");
                            long createTime = message.getLong("createTime");
                            long contentId = message.getLong("contentId");
                            long msgId = message.getLong("id");

                            // Each server message is stored as a received message with sender 0,
                            // its server id and its content id.
                            Message m = new Message(content, Constants.MESSAGE_TYPE.RECEIVE.getValue(),
                                    msgType, 0L, receiverId, createTime);
                            m.setMsgId(msgId);
                            m.setContentId(contentId);
                            // The array order is the column order that `insert` receives. The
                            // array for the closing message below uses the same order and must be
                            // kept identical.
                            Object[] values = {
                                    m.getId(), uuid, m.getContentId(), m.getContent(),
                                    m.getData(), m.getPath(), m.getType(), m.getMsgType(),
                                    m.getSenderId(), m.getReceiverId(), m.getCreateTime(),
                                    m.getFlag(), m.getMsgId(), m.getUploaded()
                            };
                            SQLFunction.insert(mainActivity, values);
                            // Tracks the largest id seen, so the next query fetches only newer
                            // messages. For incoming ids 5, 9 and 7, `MAX_MSG_ID` ends at 9.
                            if(msgId > SQLFunction.MAX_MSG_ID) {
                                SQLFunction.MAX_MSG_ID = msgId;
                            }
                        }
                    }
                    String uuid = YoFiSdkImp.instance().getUuid();

                    // Reads back the full local history for this uuid, including the messages just
                    // inserted.
                    messages = SQLFunction.query(mainActivity, uuid);

                    // True only when at least one message exists and the last one is not of END
                    // type.
                    Boolean notEnded = false;
                    if(messages.size() > 0) {
                        if(messages.get(messages.size() - 1).getMsgType() != Constants.MESSAGE_TYPE.END.getValue()) {
                            notEnded = true;
                        }
                    }
                    // A server close flag of 1 adds a closing marker, but only when the stored
                    // conversation has not already ended, so repeat calls do not stack markers.
                    if(data.has("closeFlag") && notEnded) {
                        closeFlag = data.getInt("closeFlag");
                        if(closeFlag == 1) {
                            // Uses a timestamp in seconds, matching the `createTime` values stored
                            // from the server above.
                            long time = System.currentTimeMillis() / 1000;
                            Message m = new Message("", Constants.MESSAGE_TYPE.RECEIVE.getValue(),
                                    Constants.MESSAGE_CONTENT_TYPE.END.getValue(), 0L, 0L,
                                    time);
                            Object[] values = {
                                    m.getId(), uuid, m.getContentId(), m.getContent(),
                                    m.getData(), m.getPath(), m.getType(), m.getMsgType(),
                                    m.getSenderId(), m.getReceiverId(), m.getCreateTime(),
                                    m.getFlag(), m.getMsgId(), m.getUploaded()
                            };
                            SQLFunction.insert(mainActivity, values);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no local history, the contact form opens. Otherwise chat opens with the
                // close flag read from this response, or 0 when it was absent or the conversation
                // had already ended.
                if (messages == null || messages.size() == 0) {

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CONTACT);
                    if(roleName != null) {
                        bundle.putString("roleName", roleName);
                    }
                    if(serverId != null) {
                        bundle.putString("serverId", serverId);
                    }
                    if(roleId != null) {
                        bundle.putString("roleId", roleId);
                    }
                    intent.putExtras(bundle);
                    intent.setClass(mainActivity, ContainerActivity.class);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(0, 0);
                } else {
                    showChat(closeFlag, roleId, roleName, serverId);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // Without a server response, the choice rests only on local history, and chat
                // always opens as not closed.
                int closeFlag = 0;
                ArrayList<Message> messages = SQLFunction.query(mainActivity, uuid);
                if(messages == null || messages.size() == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CONTACT);
                    if(roleName != null) {
                        bundle.putString("roleName", roleName);
                    }
                    if(serverId != null) {
                        bundle.putString("serverId", serverId);
                    }
                    if(roleId != null) {
                        bundle.putString("roleId", roleId);
                    }
                    intent.putExtras(bundle);
                    intent.setClass(mainActivity, ContainerActivity.class);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(0,0);

                } else {
                    showChat(closeFlag, roleId, roleName, serverId);
                }
            }
        });



    }

    /**
     * Opens the chat screen and passes the close flag under `CONTENT_CLOSED`, so the screen can
     * show an ended conversation. Null role or server values are left out of the bundle.
     */
    public void showChat(int closeFlag, String roleId, String roleName, String serverId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CHAT);
        bundle.putInt(Constants.CONTENT_CLOSED, closeFlag);
        if(roleName != null) {
            bundle.putString("roleName", roleName);
        }
        if(serverId != null) {
            bundle.putString("serverId", serverId);
        }
        if(roleId != null) {
            bundle.putString("roleId", roleId);
        }
        intent.putExtras(bundle);
        intent.setClass(mainActivity, ContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0, 0);
    }

    @Override
    public void showChat(final String roleId, final String roleName, final String serverId, final String serverName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.FUNCTION_CODE, Constants.FUNC_CODE_CHAT);
        if(roleName != null) {
            bundle.putString("roleName", roleName);
        }
        if(serverId != null) {
            bundle.putString("serverId", serverId);
        }
        if(roleId != null) {
            bundle.putString("roleId", roleId);
        }
        if(serverName != null) {
            bundle.putString("serverName", serverName);
        }
        intent.putExtras(bundle);
        intent.setClass(mainActivity, ContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0, 0);
    }

    @Override
    public void pay(final Context context, final PayInfo payInfo, final PayCallback callback) {
        // The callback is replaced before the repeat-call check, so a dropped call still redirects
        // the result of an earlier payment to this caller.
        payCallback = callback;

        // Drops a call that comes within 500 ms of the last accepted one. For example, an accepted
        // call at 10000 ms and a new one at 10300 ms gives an interval of 300, so the new call
        // returns with no callback. A dropped call does not move `lastClickTime`, so the window
        // counts from the last accepted call.
        if(lastClickTime > 0) {

            long time = System.currentTimeMillis();
            long interval = time - lastClickTime;
            if(interval < 500){
                    return;//连续点击屏蔽
            }
            lastClickTime = time;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        String version = CommonUtils.instance().getAppVersionName(context);
        context.getResources().getString(
                context.getResources().getIdentifier("paying", "string", context.getPackageName()));

        LittleApiImp.createOrder(accessToken, payInfo, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject json) {

                Log.d("yofi_pay","createOrder success:" + json.toString());
                String orderId = "";
                int code = 0;
                // Defaults to 1 when the server omits `googleGoodsType`. `getPayType` turns it
                // into an in-app or subscription SKU type.
                int googleGoodsType = 1;

                try {
                    code = json.getInt("code");
                    JSONObject jsonData = json.getJSONObject("data");
                    if(jsonData.has("orderId")) {
                        orderId = jsonData.getString("orderId");
                    }
                    if(jsonData.has("googleGoodsId")) {
                        // A server-provided Google goods id is written into `payInfo`, so
                        // `doBilling` prefers it over the game's own product id.
                        payInfo.setGoogleGoodsId(jsonData.getString("googleGoodsId"));
                    }
                    if(jsonData.has("googleGoodsType")) {
                        googleGoodsType = jsonData.getInt("googleGoodsType");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A server code of 0 moves on to Google billing, and the order id travels with the
                // purchase. Any other code fails the payment with the server's "msg", or with a
                // fixed message if "msg" is missing.
                if (code == 0) {

                    try {
                        String payType = getPayType(googleGoodsType);
                        doBilling(payInfo,orderId,payType);
                    }catch (Exception e) {
                        Log.d("yofi_pay","createOrder failed doBilling:" + e.toString());
                    }
                } else {
                    try {
                        Log.d("yofi_pay","createOrder failed:" + json.toString());
                        callback.onFailed(code, json.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("yofi_pay","createOrder failed:" + json.toString());
                        callback.onFailed(code, "生成订单失败");
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                Log.d("yofi_pay","createOrder failed:" + error);
                // A network-level order failure is logged to the server with the role id and
                // device id, then passed to the caller unchanged.
                LittleApiImp.clientLog("生成订单失败 | 用户ID:" + payInfo.getRoleId() + " | code:" +
                        code + " | msg:" + error + " | deviceId:" + getDeviceId(), null);
                callback.onFailed(code, error);
            }
        });
    }

    @Override
    public void submitGameData(GameData data, int type) {
        // Only create, login and level-up types are handled; any other type is ignored. Create and
        // level-up also record an event with the level and role id as strings.
        if (type == Constants.SUBMIT_TYPE.CREATE.getValue()) {
            LittleApiImp.createRole(accessToken, data);

            Bundle bundle = new Bundle();
            bundle.putString("roleLevel", "" + data.getRoleLevel());
            bundle.putString("roleId", "" + data.getRoleId());
            EventReword.getInstance().eventRecord("CreateRole",bundle,mainActivity);
        } else if (type == Constants.SUBMIT_TYPE.LOGIN.getValue()) {
            LittleApiImp.roleLogin(accessToken, data);
        } else if (type == Constants.SUBMIT_TYPE.LEVELUP.getValue()) {
            LittleApiImp.roleLevel(accessToken, data);

            Bundle bundle = new Bundle();
            bundle.putString("roleLevel", "" + data.getRoleLevel());
            bundle.putString("roleId", "" + data.getRoleId());
            EventReword.getInstance().eventRecord("RoleUpgrade",bundle,mainActivity);

        }
    }

    @Override
    public void gameStage(int stage) {
        // Does nothing before `initialize`. Otherwise it sends the stage with the app version
        // code, the version name and the normalised language code.
        if (mainActivity == null) {
            return;
        }

        LittleApiImp.gameStage(stage,
                CommonUtils.instance().getAppVersionCode(mainActivity),
                CommonUtils.instance().getAppVersionName(mainActivity),
                getLanguage(mainActivity));
    }

    @Override
    public void eventRecord(String eventName, Bundle bundle) {
        // Events with an empty or null name are dropped.
        if(!TextUtils.isEmpty(eventName)){
            EventReword.getInstance().eventRecord(eventName,bundle,mainActivity);
        }
    }

    /**
     * Same report as `gameStage`, sent under the SDK's own stage numbers, for example 11 and 12
     * from `login`.
     */
    public void sdkStage(int stage) {
        if(mainActivity == null) {
            return;
        }
        LittleApiImp.sdkStage(stage,
                CommonUtils.instance().getAppVersionCode(mainActivity),
                CommonUtils.instance().getAppVersionName(mainActivity),
                instance().getLanguage(mainActivity));
    }

    public void launchAppDetail(String appPkg, String marketPkg, String url) {
        try {
            // Opens the given URL, restricted to the store app `marketPkg` when that is non-empty.
            // Any exception, such as a null URL or no matching activity, is caught and only
            // printed.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);

            if(!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initGoogleBilling(Activity activity) {
        // The billing library requires `enablePendingPurchases` before `build`. The listener set
        // here receives the results of every `launchBillingFlow` call.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("YoFiPay","onPurchasesUpdatedStart");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        Log.d("YoFiPay","purchases: " + purchase.getOrderId());
                        // Only purchases in the PURCHASED state go to validation, so pending
                        // purchases get no callback here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.i("yofisdk", "Purchase success");
                            LittleApiImp.clientLog("initGoogleBilling 验证成功,开始服务器验证。| deviceId:" +  getDeviceId(), null);
                            // `doBilling` packed "orderId,cpOrderId,payType" into this field. An
                            // empty value marks a purchase not launched through `doBilling`, which
                            // is skipped.
                            String orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

                            if (!TextUtils.isEmpty(orderId)) {
                                doValidate(orderId, purchase);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    Log.i("yofisdk", "Purchase cancel");
                    if (payCallback != null) {
                        // Cancellation is reported as code 0 with a fixed message, the same as the
                        // cancel branch in `doBilling`.
                        payCallback.onFailed(0, "取消购买");
                    }
                    LittleApiImp.clientLog("用户取消了购买 deviceId:" +  getDeviceId(), null);

                } else {
                    // Handle any other error codes.
                    LittleApiImp.clientLog("支付错误 code:" + billingResult.getResponseCode() + " | errorMsg=" + billingResult.getDebugMessage() + " | deviceId:" +  getDeviceId(), null);
                    Log.i("yofisdk", "Pay result error,code=" + billingResult.getResponseCode() + "\n" +
                            "errorMsg=" + billingResult.getDebugMessage());
                    if (payCallback != null) {
                        // Any other billing error is passed on with the library's response code
                        // and debug message.
                        payCallback.onFailed(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }
        }).build();

        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i("yofisdk", "billingResult Code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("yofisdk", "Init success,The BillingClient is ready");
                    // Once connected, both in-app and subscription history are swept, so purchases
                    // left unconsumed or unacknowledged by an earlier session get finished.
                    queryAndConsumePurchase();
                } else {
                    Log.i("yofisdk", "Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                    LittleApiImp.clientLog("onBillingSetupFinished failed code:" + billingResult.getResponseCode() + "| msg=" + billingResult.getDebugMessage() + " | deviceId:" +  getDeviceId(), null);

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("yofisdk", "Init failed,Billing Service Disconnected,The BillingClient is not ready");
                LittleApiImp.clientLog("onBillingServiceDisconnected deviceId:" + getDeviceId(), null);
                // Reconnects at once with the same listener. A successful reconnect runs the
                // purchase sweep again.
                billingClient.startConnection(billingClientStateListener);
            }
        };

        billingClient.startConnection(billingClientStateListener);
    }

    public void queryAndConsumePurchase() {
        // Type 2 marks sweep-driven handling, which makes `consumePuchase` report the purchase to
        // the server as a compensation. Validation passes 1 instead.
        queryAndConsumePurchase(BillingClient.SkuType.INAPP, 2);
        queryAndConsumePurchase(BillingClient.SkuType.SUBS, 2);
    }

    private void queryAndConsumePurchase(final String payType, final int type) {
        billingClient.queryPurchaseHistoryAsync(payType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchaseHistoryRecordList != null) {
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            Purchase purchase = null;
                            try {
                                // Rebuilds a Purchase from the history record's JSON and
                                // signature, so the same consume and acknowledge paths can be
                                // reused. A record that fails to parse is skipped.
                                purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (purchase != null) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // In-app items are consumed so they can be bought again.
                                    // Subscriptions are only acknowledged, and only when not yet
                                    // acknowledged.
                                    if (payType.equals(BillingClient.SkuType.INAPP)) {
                                        consumePuchase(purchase, type, payType);
                                    } else if (payType.equals(BillingClient.SkuType.SUBS)) {
                                        if (!purchase.isAcknowledged()) {
                                            acknowledgePurchase(purchase, type, payType);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    private void doValidate(final String orderInfo, final Purchase purchase) {
        // Expects the three comma-separated fields written in `doBilling`. For example,
        // "9001,cp42,inapp" gives order id 9001, game order id "cp42" and pay type "inapp".
        String[] infoArr = orderInfo.split(",");
        final String orderId = infoArr[0];
        final String cpOrderId = infoArr[1];
        final String payType = infoArr[2];
        final String signture = purchase.getSignature();
        final String signtureData = purchase.getOriginalJson();
        final String originalJson = purchase.getOriginalJson();
        final List<String> skus = purchase.getSkus();
        // The first SKU of the purchase is reported back as the product id.
        final String productId = skus.get(0);
        WebAPI.validate(accessToken, orderId, signture, signtureData, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject json) {
                int code = -1;
                JSONObject result = null;
                try {
                    JSONObject data = json.getJSONObject("data");
                    code = json.getInt("code");

                    result = new JSONObject();

                    // On server code 0, the purchase is finished with type 1, so no compensation
                    // report follows. The caller then gets the signature, the purchase JSON and
                    // the ids.
                    if (code == 0) {
                        LittleApiImp.clientLog("服务器验证orderId:" + orderId + " | deviceId:" +  getDeviceId(),null);
                        if (payType.equals(BillingClient.SkuType.INAPP)) {
                            consumePuchase(purchase, 1, payType);
                        } else if (payType.equals(BillingClient.SkuType.SUBS)) {
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase, 1, payType);
                            }
                        }
                        //return success
                        result.put("signture", signture);
                        result.put("signtureData", signtureData);
                        result.put("productId", productId);
                        result.put("cpOrderId", cpOrderId);
                        result.put("originalJson", originalJson);

                        if (payCallback != null) {
                            payCallback.onSuccess(result.toString());
                        }

                        // The purchase event is built from the server's goods data after the
                        // success callback has fired. If any of these keys is missing, the
                        // exception skips only the event.
                        String goodsId = data.getString("goodsId");
                        String productName = data.getString("goodsName");
                        String totalPrice = data.getString("goodsAmount");
                        String currencyCode = data.getString("currencyCode");

                        Bundle bundle = new Bundle();
                        bundle.putString("content", productName);
                        bundle.putString("content_id", goodsId);
                        bundle.putString("revenue", totalPrice);
                        bundle.putString("currency" , currencyCode);

                        EventReword.getInstance().eventRecord("Purchase",bundle,mainActivity);

                    } else {
                        // A non-zero server code fails the payment but still hands the caller the
                        // full purchase data as the message. The purchase is neither consumed nor
                        // acknowledged here.
                        result.put("signture", signture);
                        result.put("signtureData", signtureData);
                        result.put("productId", productId);
                        result.put("cpOrderId", cpOrderId);
                        result.put("originalJson", originalJson);

                        if (payCallback != null) {
                            payCallback.onFailed(code, result.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                LittleApiImp.clientLog("服务器验证失败回调orderId:" + orderId + " | code:" + code + " | msg:" + error + " | deviceId:" +  getDeviceId(),null);
                try {
                    // On a request failure, the caller gets the same purchase data first, then a
                    // toast is shown.
                    JSONObject result = new JSONObject();
                    result.put("signture", signture);
                    result.put("signtureData", signtureData);
                    result.put("productId", productId);
                    result.put("cpOrderId", cpOrderId);
                    result.put("originalJson", originalJson);
                    if (payCallback != null) {
                        payCallback.onFailed(code, result.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The toast text comes from a string resource named after the code; for example,
                // code 500 looks up "error_code_500". A missing resource makes `getString` throw.
                // Formatting with no arguments only resolves '%' escapes in the text.
                String errorConfig = "error_code_" + code;
                String errorConfigValue = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier(errorConfig, "string", mainActivity.getPackageName()));
                String errorMsg = String.format(errorConfigValue);
                ToastUtils.show(mainActivity, errorMsg);
            }
        });
    }

    private void consumePuchase(final Purchase purchase, final int type, final String payType) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.v("yofisdk", "onConsumeResponse, code=" + billingResult.getResponseCode() + purchase.getOriginalJson());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.v("yofisdk", "onConsumeResponse,code=BillingResponseCode.OK" + purchase.getOrderId());
                    // Only sweep-driven consumption (type 2) reports the purchase to the server
                    // for compensation. The server's reply is parsed but not acted on.
                    if (type == 2) {

                        LittleApiImp.payGoogleCompensate(purchase.getOriginalJson(), payType, new WebAPICallback() {
                            @Override
                            public void onSuccess(JSONObject json) {

                                try {
                                    json.getInt("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                //补单失败
                            }
                        });
                    }
                } else {
                    Log.i("yofisdk", "onConsumeResponse=getDebugMessage==" + billingResult.getDebugMessage());
                    // Only this one server-error message schedules a retry. The retry re-sweeps
                    // in-app history after 5000 ms rather than re-consuming this token, and each
                    // retry that fails the same way schedules another.
                    if (billingResult.getDebugMessage().contains("Server error, please try again")) {
                        //固定5秒后重试一次
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryAndConsumePurchase(BillingClient.SkuType.INAPP, type);
                            }
                        }, 5 * 1000);
                    }
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void acknowledgePurchase(Purchase purchase, final int type, final String payType) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The acknowledge result is only logged. A failure is picked up by the next
                // subscription sweep, which acknowledges any purchase still unacknowledged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("yofisdk", "Acknowledge purchase success");
                } else {
                    Log.i("yofisdk", "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\n" +
                            "errorMsg=" + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    @Override
    public void querySkuDetailsAsync(Activity activity, ArrayList<String> consumables, OnQuerySkuDetailsCallback callback) {
        // The server maps the game's product ids to Google SKU ids. Every failure path, including
        // a non-zero code and a malformed reply, reports success with "[]", so callers see an
        // empty list rather than an error.
        WebAPI.getGoodsMapping(consumables, activity.getPackageName(), new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject json) {
                int code = -1;
                JSONArray data = null;
                try {
                    code = json.getInt("code");
                    json.getString("msg");
                    data = json.getJSONArray("data");
                    if(code == 0) {
                        ArrayList<String> dataList = new ArrayList<String>();
                        Map<String, String> skuMap = new HashMap<>();
                        for (int i = 0; i < data.length(); i++) {
                            String sku = data.getString(i);
                            dataList.add(sku);//googleSkuId
                            // Pairs the mapped ids with the requested ids by position. This
                            // assumes the server answers in request order; for example, data[1] is
                            // paired with consumables[1].
                            skuMap.put(sku, consumables.get(i));
                        }
                        realQuerySkuDetailsAsync(dataList, skuMap, callback);
                    } else {
                        callback.OnQuerySkuDetailsSuccess("[]");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.OnQuerySkuDetailsSuccess("[]");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                callback.OnQuerySkuDetailsSuccess("[]");
            }
        });

    }

    @Override
    public void getCurrencyCode(Activity activity, String skuId, IFlashCallback callback) {
        // Asks for a single product. Only the first mapped Google id is queried, and the SKU map
        // is left empty.
        ArrayList<String> consumables = new ArrayList<String>();
        consumables.add(skuId);

        WebAPI.getGoodsMapping(consumables, activity.getPackageName(), new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject json) {
                int code = -1;
                JSONArray data = null;
                try {
                    code = json.getInt("code");
                    json.getString("msg");
                    data = json.getJSONArray("data");
                    if(code == 0) {
                        ArrayList<String> dataList = new ArrayList<String>();
                        Map<String, String> skuMap = new HashMap<>();

                        if(data.length() >0) {
                            String sku = data.getString(0);
                            dataList.add(sku);//googleSkuId
                        }

                        realGetCurrencyCode(dataList, skuMap, callback);
                    } else {
                        // Every failure path reports error code 1, including a server code other
                        // than 0.
                        callback.onFailed(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(1);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                callback.onFailed(1);
            }
        });

    }

    private void doBilling(final PayInfo payInfo,final String orderId,final String payType) {
        //query sku details, then launch billing flow
        List<String> skuList = new ArrayList<>();
        // Prefers the Google goods id supplied by the server in `pay`. It falls back to the game's
        // own product id when none was given.
        if (payInfo.getGoogleGoodsId() != null && payInfo.getGoogleGoodsId().length() > 0) {
            skuList.add(payInfo.getGoogleGoodsId()); //Google backend goodsId
        } else {
            skuList.add(payInfo.getProductId()); //fallback productId local inapp ID
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(payType);
        LittleApiImp.clientLog("开始支付orderId:" + orderId + " | payType:" + payType + " | deviceId:" + getDeviceId(), null);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int code = billingResult.getResponseCode();
                Log.i("yofi_pay", "querySkuDetailsAsync code:" + code + " msg=" + billingResult.getDebugMessage());
                // Logs the order id, the response code and the number of details found, whatever
                // the outcome.
                LittleApiImp.clientLog("google支付回调orderId:" + orderId + " | code:" + billingResult.getResponseCode() + " | skuDetailsList.size:" + (skuDetailsList == null ? 0 : skuDetailsList.size()) + " | deviceId:" + getDeviceId(), null);
                if (code == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList.size() > 0) {
                        // A billing flow is launched for each SKU returned. The list was built
                        // with one id, so one flow is expected.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.i("yofi_pay", "Sku=" + skuDetails.getSku() + ",price=" + skuDetails.getPrice());

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(orderId + "," + payInfo.getCpOrderId() + "," + payType)//read back in doValidate
                                    .build();
                            BillingResult res = billingClient.launchBillingFlow(mainActivity, billingFlowParams);
                            code = res.getResponseCode();
                            // A successful launch only means the purchase screen opened. The
                            // payment result arrives later through the listener built in
                            // `initGoogleBilling`.
                            if (code == BillingClient.BillingResponseCode.OK) {
                                Log.i("yofi_pay", "成功启动google支付");
                                LittleApiImp.clientLog("成功启动google支付 orderId:" + orderId + " | deviceId:" + getDeviceId(), null);
                            } else {
                                if (payCallback != null) {
                                    payCallback.onFailed(code, "启动google支付失败:" + code);
                                }

                                LittleApiImp.clientLog("启动google支付失败 orderId:" + orderId + "LaunchBillingFlow Fail,code=" + code + " | deviceId:" + getDeviceId(), null);
                            }
                        }
                    } else {
                        // No matching product on the store fails the payment, reporting the OK
                        // response code with a fixed message.
                        Log.i("yofi_pay", "skuDetailsList is empty." + code);
                        if (payCallback != null) {
                            payCallback.onFailed(code, "skuDetailsList is empty");
                        }
                    }
                } else {
                    if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                        if (payCallback != null) {
                            payCallback.onFailed(0, "取消购买");
                        }
                        LittleApiImp.clientLog("用户取消了购买 deviceId:" +  getDeviceId(), null);

                    } else {
                        LittleApiImp.clientLog("启动google支付失败2 orderId:" + orderId + "LaunchBillingFlow Fail,code=" + code + " | msg:" + billingResult.getDebugMessage() + " | deviceId:" + getDeviceId(), null);

                        // A disconnected or unready client is reconnected with the shared
                        // listener. This payment still fails, so the caller has to try again.
                        if (!billingClient.isReady() || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) { //SERVICE_DISCONNECTED = -1
                            LittleApiImp.clientLog("billingservice reconnect deviceId:" +  getDeviceId(), null);
                            billingClient.startConnection(billingClientStateListener); // Reconnect
                        }
                        if (payCallback != null) {
                            payCallback.onFailed(code, billingResult.getDebugMessage());
                        }
                    }
                }
            }
        });
    }

    private String getPayType(int googleGoodsType) {
        // A NORMAL goods type means an in-app product; every other value is treated as a
        // subscription.
        if (googleGoodsType == Constants.GOOGLE_PAY_TYPE.NORMAL.getValue()) {
            return BillingClient.SkuType.INAPP;
        } else {
            return BillingClient.SkuType.SUBS;
        }
    }

    private void realGetCurrencyCode(ArrayList<String> consumables, Map<String, String> skuMap ,final IFlashCallback callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Always queries in-app products and answers with the currency of the first result. An
        // empty result or a billing error reports code 1.
        params.setSkusList(consumables).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(skuDetailsList.size() > 0) {
                        if(skuDetailsList.size() > 0) {
                            SkuDetails details = skuDetailsList.get(0);
                            String currencyCode = details.getPriceCurrencyCode();

                            callback.onSuccess(currencyCode);
                        }
                    } else {
                        callback.onFailed(1);
                    }
                } else {
                    callback.onFailed(1);
                }
            }
        });
    }

    private void realQuerySkuDetailsAsync(ArrayList<String> consumables, Map<String, String> skuMap ,final OnQuerySkuDetailsCallback callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queries only in-app products. Each result becomes an object with `productId`, `price`,
        // `priceAmount` and `currencyCode`, and `productId` is mapped back to the game's own id
        // when the SKU map has it.
        params.setSkusList(consumables).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(skuDetailsList.size() > 0) {
                        try {
                            JSONArray detailsArray = new JSONArray();

                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                SkuDetails details = skuDetailsList.get(i);
                                JSONObject obj = new JSONObject();
                                String productId = details.getSku();
                                String price = details.getPrice();
                                String currencyCode = details.getPriceCurrencyCode();

                                // Unmapped SKUs keep their Google id, so callers can get either
                                // kind of id in `productId`.
                                if (skuMap.get(productId) != null) {
                                    obj.put("productId", skuMap.get(productId));
                                } else {
                                    obj.put("productId", productId);  //fallback productId local in-app ID
                                }
                                obj.put("price", price);

                                //strip leading characters until the price starts with a digit
                                while (price.length() > 0 && !price.matches("^[0-9]+.*")) {
                                    price = price.substring(1, price.length());
                                }
                                obj.put("priceAmount", price);
                                obj.put("currencyCode", currencyCode);
                                detailsArray.put(obj);
                            }
                            callback.OnQuerySkuDetailsSuccess(detailsArray.toString());
                        } catch (JSONException e1) {
                            // A JSON error while building the list is reported as an empty list
                            // rather than a failure.
                            callback.OnQuerySkuDetailsSuccess("[]");
                        }
                    } else {
                        callback.OnQuerySkuDetailsSuccess("[]");
                    }
                } else {
                    callback.OnQuerySkuDetailsSuccess("[]");
                }
            }
        });
    }

    @Override
    public String getVersion() {
        // Returns the client version constant from `Constants`, not the host app's version.
        return Constants.CLIENT_VERSION;
    }

}
