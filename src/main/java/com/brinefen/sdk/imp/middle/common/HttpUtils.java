/*
 * Sends HTTP requests through one shared OkHttp client and delivers the results on the Android
 * main thread. Each public Get or Post method builds an OkHttp Request and passes it to
 * requestNetWork. For the POST methods, building the request also adds SDK identity headers
 * (clientId, language, device, version, channel) and an accessToken header when the payload has
 * one. requestNetWork calls onLoadingBefore on the caller's thread, queues the call, and then
 * posts onSuccess, onError or onFailure to the main looper. Header values come from YoFiSdkImp
 * state, except in PostWithFromData, which reads them from the given Activity.
 */
package com.brinefen.sdk.imp.middle.common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.utils.CommonUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Media type for the raw JSON bodies built in bulidRequestForPostByJson.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created once by getInstance and then shared by every caller, so all requests share one
     * client, its connection pool and its timeouts.
     */
    private static HttpUtils instance;
    private OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper so that callbacks raised on OkHttp's background threads are
     * re-posted to the UI thread.
     */
    private Handler mHandler;
    private HttpUtils()
    {
        // Connect and read time out after 10 seconds and writes after 30 seconds, for every
        // request this client sends.
        mOkHttpClient = new OkHttpClient().newBuilder()
                // 设置连接超时时间
                .connectTimeout(10L, TimeUnit.SECONDS)
                // 设置读超时时间
                .readTimeout(10L, TimeUnit.SECONDS)
                // 设置写超时时间
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpUtils getInstance()
    {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building a client.
        if(instance == null)
        {
            synchronized (HttpUtils.class)
            {
                if(instance == null)
                {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the POST methods, a GET carries no SDK headers.
     */
    public void Get(String url, final MyCallBack callBack){
        Request request = bulidRequestForGet(url);
        requestNetWork(request, callBack);
    }

    /**
     * Every map entry becomes a form field; a non-empty "accessToken" entry is also copied into a
     * header.
     */
    public void PostWithFormData(String url, Map<String, String> values, final MyCallBack callBack) {

        Request request = bulidRequestForPostByForm(url, values);

        requestNetWork(request, callBack);
    }

    /**
     * Sends an empty form body; all the data travels in headers read straight from the Activity
     * rather than from YoFiSdkImp.
     */
    public void PostWithFromData(Activity act, String url, final MyCallBack callBack) {
        Request request;
        Locale locale = act.getResources().getConfiguration().locale;
        String language = locale.toString();
        // Chinese locales collapse to two codes. For example, "zh_CN_#Hans" or "zh_CN" gives
        // zh_CN, while "zh_TW" or "zh_HK_#Hant" gives zh_TW; "en_US" is sent unchanged.
        if (language.startsWith("zh_")) {
            if(language.contains("#Hans")||language.equals("zh_CN")){
                language = "zh_CN";
            }
            else
            {
                language = "zh_TW";
            }
        }
        else
            language = locale.toString();

        String packageName = act.getPackageName();
        String clientID = "";
        int nChannel = 0;
        ApplicationInfo appInfo;
        try {
            // If the package lookup fails, the channel stays 0 and clientID stays an empty string.
            // Bundle.getInt returns 0 for a missing key, so a missing app id is sent as "0".
            appInfo = act.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            nChannel = appInfo.metaData.getInt(Constants.YOFI_CHANNEL);
            clientID = appInfo.metaData.getInt(Constants.YOFI_APPID) + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String deviceId = "";
        try {
            // Any failure here leaves deviceId empty, and the request is still sent.
            deviceId = CommonUtils.instance().getUniqueID(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // OkHttp needs a body for POST, so an empty form is supplied.
        RequestBody body = new FormBody.Builder()
                .build();

        request = new Request.Builder().url(url)
                .addHeader("clientId", clientID)
                .addHeader("Accept-Language", language)
                .addHeader("yofiDeviceId", deviceId)
                .addHeader("yofiSystem", Constants.SYSTEM_TYPE.ANDROID.getValue() + "")
                .addHeader("yofiSdkVersion", Constants.CLIENT_VERSION)
                .addHeader("yofiVersion", CommonUtils.instance().getAppVersionName(act))
                .addHeader("yofiChannelId", nChannel + "")
                .addHeader("yofiPackageName", act.getPackageName())
                .post(body)
                .build();
        requestNetWork(request, callBack);
    }
    public void PostWithJson(String url, String json, final MyCallBack callBack)
    {
        Request request = bulidRequestForPostByJson(url, json);
        requestNetWork(request, callBack);
    }


    /**
     * The JSON is parsed only to look for accessToken; the body is always the original string,
     * whether or not it parses.
     */
    private Request bulidRequestForPostByJson(String url, String json)
    {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = null;
        JSONObject jsonObject = null;
        String accessToken = null;
        try {
            jsonObject = new JSONObject(json);
            if(jsonObject.has("accessToken"))
            {
                // A present key whose value is JSON null yields the string "null", which is then
                // sent as the header value.
                accessToken = jsonObject.getString("accessToken");
                request = new Request.Builder().url(url)
                        .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                        .addHeader("accessToken", accessToken)
                        .addHeader("Accept-Language", YoFiSdkImp.instance().getLanguage())
                        .post(body)
                        .build();
            }
            else
            {
                String clientId = YoFiSdkImp.instance().getAppId();
                request = new Request.Builder().url(url)
                        .addHeader("clientId", clientId)
                        .addHeader("Accept-Language", YoFiSdkImp.instance().getLanguage())
                        .post(body)
                        .build();
            }

        } catch (JSONException e) {
            // If the JSON does not parse, the request is still sent with the same body, just
            // without an accessToken header.
            request = new Request.Builder().url(url)
                    .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                    .addHeader("Accept-Language", YoFiSdkImp.instance().getLanguage())
                    .post(body)
                    .build();
        }
        return request;
    }
    private Request bulidRequestForPostByForm(String url, Map<String, String> values)
    {
        RequestBody body;
        FormBody.Builder builder = new FormBody.Builder();
        // A null map gives an empty form body rather than an error.
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        body = builder.build();

        // An empty token counts as absent. For example, {accessToken=""} takes the else branch,
        // and no accessToken header is added.
        String accessToken = values != null ? values.get("accessToken") : null;
        Request request;
        if(accessToken != null && accessToken.length() > 0)
        {
            request = new Request.Builder().url(url)
                    .addHeader("clientId", YoFiSdkImp.instance().getAppId())
                    .addHeader("accessToken", accessToken)
                    .addHeader("Accept-Language", YoFiSdkImp.instance().getLanguage())
                    .addHeader("yofiDeviceId", YoFiSdkImp.instance().getImei())
                    .addHeader("yofiSystem", Constants.SYSTEM_TYPE.ANDROID.getValue()+"")
                    .addHeader("yofiSdkVersion", Constants.CLIENT_VERSION)
                    .addHeader("yofiVersion", CommonUtils.instance().getAppVersionName(YoFiSdkImp.instance().getMainActivity()))
                    .addHeader("yofiChannelId", YoFiSdkImp.instance().getAppChannel()+"")
                    .addHeader("yofiPackageName", YoFiSdkImp.instance().getMainActivity().getPackageName())
                    .post(body)
                    .build();
        }
        else
        {
            // Same headers as the token branch, minus accessToken.
            String clientId = YoFiSdkImp.instance().getAppId();
            request = new Request.Builder().url(url)
                    .addHeader("clientId", clientId)
                    .addHeader("yofiDeviceId", YoFiSdkImp.instance().getImei())
                    .addHeader("yofiSystem", Constants.SYSTEM_TYPE.ANDROID.getValue()+"")
                    .addHeader("yofiSdkVersion", Constants.CLIENT_VERSION)
                    .addHeader("yofiVersion", CommonUtils.instance().getAppVersionName(YoFiSdkImp.instance().getMainActivity()))
                    .addHeader("yofiChannelId", YoFiSdkImp.instance().getAppChannel()+"")
                    .addHeader("yofiPackageName", YoFiSdkImp.instance().getMainActivity().getPackageName())
                    .addHeader("Accept-Language", YoFiSdkImp.instance().getLanguage())
                    .post(body)
                    .build();
        }

        return request;
    }

    private Request bulidRequestForGet(String url){
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return request;
    }

    private void requestNetWork(final Request request, final MyCallBack callBack){
        // Runs synchronously on the calling thread before the call is queued, so it can safely
        // touch UI only if the caller is on the main thread.
        callBack.onLoadingBefore(request);
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; OkHttp runs the call on its dispatcher threads, which is why
        // every result is re-posted through mHandler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Covers connection errors, timeouts and cancellation, meaning cases where no HTTP
                // response arrived.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the background thread, because an OkHttp body can be
                // consumed only once. As a result, onError receives a Response whose body is
                // already spent, so only its status and headers are usable.
                final String string = response.body().string();
                // isSuccessful is true for codes 200 to 299; for example, a 404 or 500 goes to
                // onError with the raw Response.
                if (response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(string);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(response);
                        }
                    });
                }

            }
        });
    }

}
