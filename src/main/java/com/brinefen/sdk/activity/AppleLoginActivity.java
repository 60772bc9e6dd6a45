/*
 * Shows a web login page in a portrait WebView and hands the resulting token back to the caller as
 * an activity result. onCreate inflates the layout and views by resource name, configures the
 * WebView with JavaScript enabled, exposes this activity to page script under the name "yofi", and
 * loads the webLogin URL built from the app id and package name. The page calls loginResult with a
 * JSON string: a code of 0 finishes with RESULT_OK and a "token" extra, any other code keeps the
 * page open and shows the message. The close button and onDestroy both destroy the WebView.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleLoginActivity extends YofiBaseActivity {

    private WebView webView;

    private Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Layout and view ids are looked up by name with getIdentifier, so the host app must ship
        // resources with exactly these names; getIdentifier returns 0 when a name is not found.
        setContentView(getResources().getIdentifier("yofi_applelogin_webview", "layout", getPackageName()));

        webView = findViewById(getResources().getIdentifier("wv_pay", "id", getPackageName()));
        btnClose = findViewById(getResources().getIdentifier("btn_close", "id", getPackageName() ));
        // The client and chrome overrides below only log or defer to the default behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("YoFiSdk","setWebViewClient onPageFinished");
            }
        });

        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("YiFiSdk","setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            //获取加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i("YiFiSdk","setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("YiFiSdk","setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("YiFiSdk","setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }
        });

            //WebSettings调整
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

            //允许JS自动打开窗口，不支持多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        String appCachePath = getDir("appcache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // Makes the @JavascriptInterface methods of this activity, here loginResult, callable from
        // page script as window.yofi.
        webView.addJavascriptInterface(this, "yofi");

        // Closing finishes without setting a result, so the caller receives RESULT_CANCELED; any
        // exception from destroying the WebView is swallowed.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if(webView != null) {
                    try {
                        webView.destroy();
                    }catch (Exception e){}
                }
            }
        });

        String appId = YoFiSdkImp.instance().getAppId();
        String pkg = YoFiSdkImp.instance().getPackageName();

        String urlString = "";
        // Debug mode uses a fixed test host, otherwise the base comes from
        // Constants.getServerUrl(), which must end with a slash because the path is appended
        // directly; both build the same query, e.g. clientId=abc&packageName=com.x.y&loginType=5.
        if(YoFiSdkImp.instance().getIsDebug()){
            urlString =  "https://test-gateway.example/"
                    + String.format("sdk/api/v1/player/webLogin?clientId=%s&packageName=%s&loginType=5",appId,pkg);

        }else {
            urlString = Constants.getServerUrl() +
                    String.format("sdk/api/v1/player/webLogin?clientId=%s&packageName=%s&loginType=5",appId,pkg);
        }

        webView.loadUrl(urlString);

        // Lets the content draw into the display notch area; onResume applies this again.
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @JavascriptInterface
    public void loginResult(String json){
        // Interface methods run on a WebView background thread, so the result handling, toast and
        // finish are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resObj = new JSONObject(json);
                    int result = resObj.getInt("code");
                    // Success needs data.id_token; a missing key throws JSONException, which is
                    // only printed, leaving the activity open with no result set.
                    if(result == 0){
                        JSONObject data = resObj.getJSONObject("data");

                        String token = data.getString("id_token");
                        Intent intent = new Intent();
                        intent.putExtra("token", token);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else{
                        // On failure sdkStage(31) is recorded and the server's msg is shown, while
                        // the page stays open so the user can retry or close.
                        YoFiSdkImp.instance().sdkStage(31);
                        String msg = resObj.getString("msg");
                        //登录失败
                        ToastUtils.show(AppleLoginActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the platform "status_bar_height" dimension in pixels and returns 0 when that resource
     * id is not found.
     */
    public int getStatusBarHeight(Context context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotchScreenManager.getInstance().setDisplayInNotch(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            webView.destroy();
        }
    }
}
