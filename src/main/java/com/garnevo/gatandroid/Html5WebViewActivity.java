/*
 * Runs an HTML5 game in a full-screen WebView and connects the page's JavaScript to a native SDK
 * for login, payment, data reporting, links and screen orientation. onCreate picks the orientation
 * from a saved preference and decodes two background bitmaps. init() then starts the SDK,
 * configures the WebView and a caching request interceptor, and loads the game URL from manifest
 * meta-data with round and orientation query values added. The page calls the @JavascriptInterface
 * methods registered under the name "yofi"; most parse a JSON string, read an optional "callback"
 * function name and answer by posting a "javascript:" URL back to the WebView. A loading overlay
 * with reload and clear-cache controls stays up until startGame; the showGame flag and loginParam
 * coordinate it with the clear-cache dialog.
 */
package com.garnevo.gatandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinefen.sdk.cachewebviewlib.CacheType;
import com.brinefen.sdk.cachewebviewlib.WebViewCacheInterceptor;
import com.brinefen.sdk.cachewebviewlib.WebViewCacheInterceptorInst;
import com.brinefen.sdk.cachewebviewlib.config.CacheExtensionConfig;
import com.garnevo.gatandroid.utils.ToolUtils;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.PayCallback;
import com.brinefen.sdk.SDKInitCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

import org.json.JSONException;
import org.json.JSONObject;


public class Html5WebViewActivity extends Activity {

    /**
     * Orientation used by init() and appended to the game URL as the orientation query value: 0 is
     * portrait, 1 is landscape. onCreate maps every stored value other than 0 to 1, so after
     * onCreate it holds only 0 or 1; setScreen saves a new preference and SDK flag but does not
     * write this field.
     */
    int mOritation = 0;

    private final String TAG = Html5WebViewActivity.class.getSimpleName();

    private WebView webView;

    private TextView progressLabel;

    private String jsCallback;

    /**
     * bgImageView, progressLabel, gameReload, clearCache and tv_clear together form the loading
     * overlay drawn over the WebView; showStartBGImage makes all five visible and showGame() hides
     * all five.
     */
    private ImageView bgImageView;
    private TextView gameReload;
    private TextView clearCache;
    private TextView tv_clear;

    SharedPreferences sharedata;

    private MyApplication myApp;

    /**
     * False only while the clear-cache dialog is open. While it is false, showGame() leaves the
     * overlay and dialog in place and login() stores its argument instead of calling the SDK; both
     * dialog buttons set it back to true.
     */
    private boolean showGame = true;

    /**
     * JSON argument of a login call that arrived while the clear-cache dialog was open; the
     * dialog's negative button replays it through login(), and a successful login sets it back to
     * null.
     */
    private String loginParam = null;

    /**
     * Game URL exactly as read from the YOFI_GAME_URL meta-data, without the round and orientation
     * values added at load time; shouldOverrideUrlLoading compares the scheme, host and port of
     * each navigation against it.
     */
    private String gameUrl;


    /**
     * Decoded once in onCreate from the two asset images; setBitmap swaps between them when the
     * orientation changes. If opening the first asset throws, neither is assigned and both stay
     * null; if only the second fails, only landscapeBitmap stays null.
     */
    Bitmap portraitBitmap;
     Bitmap landscapeBitmap;

    /**
     * requestWindowFeature has to run before setContentView, since Android rejects window features
     * requested once content has been added; the fullscreen and keep-screen-on flags are set at
     * the same point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.yofi_html5_webview);
        // getOriention returns 2 when no orientation was ever saved, so a first launch takes the
        // last branch and runs in landscape with mOritation set to 1.
        int orientation = getOriention(this);
        if (0 == orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mOritation = 0;
        }else if(1 == orientation){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mOritation = 1;
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mOritation = 1;
        }
        // Both images are read in one try block; an IOException on either is only printed, and the
        // activity continues with whatever bitmaps were decoded before the failure.
        try {
            AssetManager assets = getAssets();
            InputStream open = assets.open("bg_server_part.jpg");
            portraitBitmap = BitmapFactory.decodeStream(open);
            open.close();
            InputStream openBg = assets.open("bg_server_land.jpg");
            landscapeBitmap = BitmapFactory.decodeStream(openBg);
            openBg.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bgImageView = findViewById(R.id.bgImageView);
        // Passes the raw stored value rather than mOritation; setBitmap treats any non-zero value
        // as landscape, so a first-launch value of 2 still shows the landscape image.
        setBitmap(orientation);
        init();
    }

    /**
     * Sets up the SDK, the WebView, the interceptor and the first page load. It repeats the
     * orientation request from mOritation so that it can derive isLandScape for the SDK, and it is
     * also called from the agree button of Dialog_web_xieyi.
     */
    private void init() {

        boolean isLandScape = false;
        if (0 == mOritation){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(1 == mOritation){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLandScape = true;
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLandScape = true;
        }

        // The init callbacks are empty and nothing waits for them, so the WebView setup and the
        // game URL load below proceed at once, whatever the SDK reports.
        YoFiSDK.init(this, isLandScape, new SDKInitCallback() {
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onPromotionalPackages(ArrayList<String> list) {
            }

            @Override
            public void onSuccess(String msg) {
            }
        });

        webView = findViewById(R.id.wv_pay);
        // Lets game audio and video start without a tap from the user.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Clears the WebView's own cache, history and form data on every init; with LOAD_NO_CACHE
        // set below, cached resources come only from the interceptor's disk cache.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        progressLabel = findViewById(R.id.progress_label);


        gameReload = findViewById(R.id.reload);
        // Reloads the current page in place; the interceptor, bridge and settings set up in init()
        // stay as they are.
        gameReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        tv_clear = findViewById(R.id.tv_clear);

        clearCache = findViewById(R.id.clearCache);
        // Sets showGame to false before the dialog appears, so a startGame or login call arriving
        // while the user decides neither hides the overlay and dialog nor starts the SDK login.
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGame = false;
                showClearDilaog();
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Only logs: the overlay is not hidden when the page finishes loading but when the
            // game calls startGame.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("YoFiSdk", "setWebViewClient onPageFinished");
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This view carries the bridge: only the game's own origin and the cache-deletion addresses load in it, other sites open in the browser.
                Uri uri = Uri.parse(url);
                Uri game = Uri.parse(gameUrl);
                // Deletion addresses and same-origin URLs stay in this view; the origin check
                // compares scheme and host without regard to case and compares ports exactly.
                // Uri.getPort returns -1 when no port is written, so a URL with an explicit :443
                // does not match a game URL that leaves the port out, and goes to openSina.
                if (url.startsWith("http://yofidelfile") || url.startsWith("http://yofidelall")
                        || (game.getScheme().equalsIgnoreCase(uri.getScheme()) && game.getHost().equalsIgnoreCase(uri.getHost()) && game.getPort() == uri.getPort())) {
                    // Loads through the interceptor rather than letting the WebView navigate
                    // itself; returning true below cancels the WebView's own handling in both
                    // branches.
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView,url);
                } else {
                    try {
                        // ActivityNotFoundException is thrown when no installed app handles the
                        // URL; it is only printed and the navigation is still consumed, so the
                        // game page stays where it was.
                        openSina(url);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Deletion URLs never reach the network: handleDelete runs on the thread that
                // calls this hook and the page gets an empty text/plain body. Every other URL is
                // passed to the interceptor and its return value is handed back to the WebView.
                if (url.startsWith("http://yofidelfile") || url.startsWith("http://yofidelall")) {

                    handleDelete(url);
                    byte[] bytes = new byte[0];
                    return new WebResourceResponse("text/plain","utf-8",new ByteArrayInputStream(bytes));
                }
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            // Request-object overload of the same hook, used by newer WebView versions in place of
            // the URL-string one; it applies the same deletion check and interceptor routing to
            // request.getUrl().
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String urlStr = request.getUrl().toString();
                if (urlStr.startsWith("http://yofidelfile") || urlStr.startsWith("http://yofidelall")) {
                    handleDelete(urlStr);
                    byte[] bytes = new byte[0];
                    return new WebResourceResponse("text/plain","utf-8",new ByteArrayInputStream(bytes));
                }
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(urlStr);
            }

        });

        // The chrome client only logs; onShowCustomView and onHideCustomView do not call super,
        // and progress changes are passed on without updating progressLabel.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i("YiFiSdk", "setWebChromeClient onShowCustomView");
            }

            public void onHideCustomView() {
                Log.i("YiFiSdk", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the "yofi" bridge to work; DOM storage gives the game
        // localStorage, and wide viewport plus zoom settings control how the page is scaled.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // LOAD_NO_CACHE makes the WebView ignore its own HTTP cache; cached game resources are
        // served through the interceptor configured below instead.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes this activity to page scripts as window.yofi, where only the
        // @JavascriptInterface methods are callable. Those methods run on a WebView background
        // thread rather than the UI thread, which is why they change views through runOnUiThread
        // and call back into JavaScript through webView.post.
        webView.addJavascriptInterface(this, "yofi");
        boolean isDebug;
        // isDebug comes from the IS_DEBUG manifest meta-data; any exception, a missing metaData
        // bundle or a missing key all leave it false.
        try {
            ApplicationInfo info = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                isDebug = info.metaData.getBoolean("IS_DEBUG");
            } else {
                isDebug = false;
            }
        } catch (Exception e) {
            isDebug = false;
        }

        // Interceptor settings: the disk cache lives in "cache_path_name" under the app cache
        // directory, connect and read timeouts are 30 seconds, the cache type is FORCE, and
        // requests carry an OkHttp CacheControl with no-store and a max-stale of 5 seconds.
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        builder.isAssetsSuffixMod(false);
        builder.setDebug(false);

        builder.setCachePath(new File(getCacheDir(),"cache_path_name"))
                .setCacheSize(Integer.MIN_VALUE)
                .setConnectTimeoutSecond(30 )
                .setReadTimeoutSecond(30)
                .setCacheType(CacheType.FORCE)
                .setCatchControl(new CacheControl.Builder().noStore().maxStale(5, TimeUnit.SECONDS).build());

        // Builds the list of extra file extensions for the interceptor; it is only handed to the
        // builder in the non-debug branch below.
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        cacheExtensionConfig.addExtension("wave")
                .addExtension("ttf")
                .addExtension("bin")
                .addExtension("atlas")
                .addExtension("mp3")
                .addExtension("ogg")
                .addExtension("zip")
                .addExtension("sk")
                .addExtension("mem");

        // Debug builds turn on remote inspection of WebView content, which applies to every
        // WebView in the app, and keep the interceptor's default asset and extension settings;
        // other builds set the asset directory and the extension list built above.
        if (isDebug) {
            webView.setWebContentsDebuggingEnabled(true);
        } else {
            builder.setAssetsDir("");
            builder.setCacheExtensionConfig(cacheExtensionConfig);
        }
        // init runs before initAssetsData and before the first loadUrl below, so the requests the
        // page makes are routed through an interceptor that already has its configuration.
        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();


        if (getIntent() != null) {
            // round is the current time in whole seconds, so each launch requests a distinct URL;
            // for example 12345678 ms gives round=12345, and a URL that already has a query string
            // gets &round=12345&orientation=1 while one without gets ?round=12345&orientation=1.
            long currentRound = System.currentTimeMillis() / 1000;
            gameUrl = ToolUtils.getMetaDataFromAppication(Html5WebViewActivity.this, "YOFI_GAME_URL");
            String url = gameUrl;
            if(url!= null) {
                if(url.indexOf("?")!=-1){
                    url = url + "&round=" + currentRound
                            + "&orientation=" + mOritation;
                }else{
                    url = url + "?round=" + currentRound
                            + "&orientation=" + mOritation;
                }
                Log.d(TAG, "游戏地址 = " + url);
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView,url);
            }else{
                Toast.makeText(this,"配置错误!",Toast.LENGTH_SHORT).show();
            }
        }

        // Lets the window draw into the display cutout area.
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // Pruning runs on its own thread so that listing and deleting cache files does not hold up
        // the UI thread during startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanAndDeleteCacheFile();
            }
        }).start();
    }

    // Deletes cached files that were last modified more than 30 days ago.
    private void scanAndDeleteCacheFile() {
        // Works in whole seconds on both sides, so a file's modification time is compared with the
        // clock at the start of the scan.
        long currentTimeBySecond = System.currentTimeMillis() / 1000;
        File file = WebViewCacheInterceptorInst.getInstance().getCachePath();
        // listFiles returns null when the cache path does not exist or is not a directory, which
        // ends the scan. Only direct children are checked, and File.delete removes a directory
        // only when it is empty.
        File[] subFile = new File(file.getAbsolutePath()).listFiles();
        if (subFile == null){
            return;
        }
        for (int iFile = 0; iFile < subFile.length; iFile++) {
            File file1 = subFile[iFile];

            long lastTime = file1.lastModified();
            long lastTimeBySecond = lastTime / 1000;
            // The limit is 60*60*24*30 = 2,592,000 seconds; a file last changed 31 days ago is
            // 2,678,400 seconds old and is deleted, while one exactly 30 days old is kept.
            if (currentTimeBySecond - lastTimeBySecond > (long) 60 * 60 * 24 * 30){
                subFile[iFile].delete();
            }
        }
    }

    private void handleDelete(String url) {
        String strFilePath = url.replaceFirst("http://", "");
        if (strFilePath.startsWith("yofidelfile?") || strFilePath.startsWith("yofidelfile/?")) {
            // replace removes every occurrence of the prefix text, not only the leading one, so a
            // listed name that itself contains it is changed too.
            strFilePath = strFilePath.replace("yofidelfile?", "");
            strFilePath = strFilePath.replace("yofidelfile/?", "");
            String[] arrayFilePath = strFilePath.split("&");
            Log.d("startDel",arrayFilePath.toString());
            for (int i = 0; i < arrayFilePath.length; i++) {
                deleteFile(arrayFilePath[i]);
            }
        }else if(strFilePath.startsWith("yofidelall")){
            deleteDirectory();
        }
    }


    /**
     * onResume and onPause forward the activity lifecycle to the SDK after the superclass has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        YoFiSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YoFiSDK.onPause(this);
    }

    private void callBack(final int code) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + jsCallback + "(" + code + ")");
            }
        });
    }


    @JavascriptInterface
    public void yofi(String str) {
        Log.d("string", str);
    }

    /**
     * Hides every overlay view and dismisses the clear-cache dialog if one exists, but only while
     * showGame is true; while the dialog is open it does nothing, and the dialog's buttons later
     * restore the game view.
     */
    private void showGame() {
        if (showGame) {
            progressLabel.setVisibility(View.GONE);
            bgImageView.setVisibility(View.GONE);
            gameReload.setVisibility(View.GONE);
            clearCache.setVisibility(View.GONE);
            tv_clear.setVisibility(View.GONE);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * The SDK is released before the superclass finishes destroying the activity.
     */
    @Override
    protected void onDestroy() {
        YoFiSDK.destory(this);
        super.onDestroy();
    }

    /**
     * Set once the page has called startGame; the negative button of the clear-cache dialog uses
     * it to hide the overlay again when the game was already running.
     */
    private boolean gameStarted = false;

    /**
     * Called by the page when the game is ready. The overlay is hidden on the UI thread whatever
     * the argument holds; then, for an argument such as {"callback":"onReady"}, the page gets
     * onReady(0). JSONObject.getString throws when the key is missing and the exception is
     * swallowed, so invalid JSON or a missing callback sends no answer.
     */
    @JavascriptInterface
    public void startGame(final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameStarted = true;
                showGame();
            }
        });
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }
        } catch (JSONException e) {
        }
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        if (callback != null && callback.length() > 0) {
            String jsCallback = callback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:" + jsCallback + "(0)";
                    webView.loadUrl(js);
                }
            });
        }
    }

    /**
     * Starts the SDK login and reports back to the page's callback: (0, result JSON) on success,
     * (1) on failure or an unreadable result, (4) on logout and (5) when new messages arrive.
     * While the clear-cache dialog is open, the argument is only stored in loginParam and the
     * dialog's negative button replays the call.
     */
    @JavascriptInterface
    public void login(final String param) {
        if (!showGame){
            loginParam = param;
            return;
        }
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }
        } catch (JSONException e) {
        }
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;
        // The SDK login starts 1000 ms after this call, posted through a Handler bound to the
        // looper of the thread that calls login.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("---------->我是handler的延迟操作");
                YoFiSDK.login(Html5WebViewActivity.this, new OnLoginCallback() {
                    @Override
                    public void onLoginSuccess(String msg) {
                        try {
                            // The result must contain code, accessToken and msg; a missing key
                            // throws JSONException and the page gets (1) from the catch block.
                            // loginParam is cleared only after all three have been read.
                            final JSONObject obj = new JSONObject(msg);
                            int code = obj.getInt("code");
                            String accessToken = obj.getString("accessToken");
                            String message = obj.getString("msg");
                            loginParam = null;
                            Log.d("LittleDemo", "code:" + code + " | msg:" + message + " | accessToken:" + accessToken);
                            if (jsCallback != null && jsCallback.length() > 0) {
                                // With code 0 the full result object is written into the script as
                                // a JavaScript object literal, so the page receives callback(0,
                                // {...}); any other code gives callback(1).
                                if (code == 0) {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String js = "javascript:" + jsCallback + "(0," + obj.toString() + ")";
                                            webView.loadUrl(js);
                                        }
                                    });
                                } else {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:" + jsCallback + "(1)");
                                        }
                                    });
                                }
                            }
                            // After every result that parses, deviceName is called with the device
                            // model string, whether or not the page supplied a callback.
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String js = "javascript:deviceName('" + Build.MODEL + "')";
                                    webView.loadUrl(js);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (jsCallback != null && jsCallback.length() > 0) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:" + jsCallback + "(1)");
                                    }
                                });
                            }
                        }
                    }

                    // The same callback name receives every later status from this listener, so
                    // the page tells the events apart only by the first argument.
                    @Override
                    public void onLoginFailed(int code) {
                        if (jsCallback != null && jsCallback.length() > 0) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + jsCallback + "(1)");
                                }
                            });
                        }
                    }

                    @Override
                    public void onLogoutSuccess(String msg) {
                        if (jsCallback != null && jsCallback.length() > 0) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + jsCallback + "(4)");
                                }
                            });
                        }
                    }

                    @Override
                    public void onHaveNewMessages() {
                        if (jsCallback != null && jsCallback.length() > 0) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + jsCallback + "(5)");
                                }
                            });
                        }
                    }
                });

            }
        }, 1000);

    }

    /**
     * Tells the SDK to log out; nothing is sent to the page from here. The listener passed to the
     * SDK in login has an onLogoutSuccess branch that answers its own callback with code 4.
     */
    @JavascriptInterface
    public void logout(final String param) {
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }
        } catch (JSONException e) {
        }
        YoFiSDK.logout();
    }


    /**
     * Expects {"callback":..., "param":{cpOrderId, amount, productId, productName, serverId,
     * serverName, roleId, roleName, roleLevel, extraParam}}. Each field is read with getString or
     * getInt, which throw when the key is missing, and the catch returns at once, so a single
     * missing field means no payment request and no answer to the page.
     */
    @JavascriptInterface
    public void pay(final String param) {
        final PayInfo payInfo = new PayInfo();
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }
            if (jsonObject.getJSONObject("param") != null && jsonObject.getJSONObject("param").length() > 0) {
                JSONObject paramObject = jsonObject.getJSONObject("param");

                payInfo.setCpOrderId(paramObject.getString("cpOrderId"));
                payInfo.setAmount(paramObject.getString("amount"));
                payInfo.setProductId(paramObject.getString("productId"));
                payInfo.setProductName(paramObject.getString("productName"));
                payInfo.setServerId(paramObject.getString("serverId"));
                payInfo.setServerName(paramObject.getString("serverName"));
                payInfo.setRoleId(paramObject.getString("roleId"));
                payInfo.setRoleName(paramObject.getString("roleName"));
                payInfo.setRoleLevel(paramObject.getInt("roleLevel"));
                payInfo.setExtraParam(paramObject.getString("extraParam"));
            }
        } catch (JSONException e) {
            // Leaves before the SDK is called, so a malformed request never reaches the payment
            // flow.
            return;
        }
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        final String jsCallback = callback;
        // The page's callback gets (0) when the SDK reports success and (1) on failure; the
        // failure code and message are not passed on.
        YoFiSDK.pay(this, payInfo, new PayCallback() {
            @Override
            public void onSuccess(String msg) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsCallback + "(0)");
                    }
                });


            }

            @Override
            public void onFailed(int code, String message) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsCallback + "(1)");
                    }
                });
            }
        });
    }

    /**
     * Reports role data to the SDK from {"param":{...}}. JSONObject.getString turns non-string
     * values into text, so the "param" object passes the length check through its JSON text, and
     * roleCreateTime may be given either as a number or as a numeric string. Any missing key ends
     * the method through the swallowed exception, and submitGameData is not called.
     */
    @JavascriptInterface
    public void submitGameData(final String param) {
        Log.d("submitGameData",param);
        GameData gameData = new GameData();
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("param") != null && jsonObject.getString("param").length() > 0) {
                JSONObject paramObject = jsonObject.getJSONObject("param");
                gameData.setRoleId(paramObject.getString("roleId"));
                gameData.setRoleName(paramObject.getString("roleName"));
                gameData.setRoleLevel(paramObject.getInt("roleLevel"));
                gameData.setRoleCreateTime(Long.valueOf(paramObject.getString("roleCreateTime")));
                gameData.setServerId(paramObject.getString("serverId"));
                gameData.setServerName(paramObject.getString("serverName"));
                gameData.setBattlePoint(paramObject.getInt("battlePoint"));
                gameData.setVipLevel(paramObject.getInt("vipLevel"));
                YoFiSDK.submitGameData(gameData, paramObject.getInt("submitType"));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Passes a numeric stage to the SDK: {"param":3} and {"param":"3"} both give the text "3",
     * which parseInt turns into 3. Invalid JSON or a missing param does nothing.
     */
    @JavascriptInterface
    public void gameStage(final String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("param") != null && jsonObject.getString("param").length() > 0) {
                YoFiSDK.gameStage(Integer.parseInt(jsonObject.getString("param")));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Answers callback(0,'YoFiSDK') so the page can tell which native SDK it is running on;
     * without a callback nothing is sent.
     */
    @JavascriptInterface
    public void getSDKName(String param) {
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }
        } catch (JSONException e) {
        }
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        if (callback != null && callback.length() > 0) {
            final String jsCallback = callback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + jsCallback + "(0,'YoFiSDK')");
                }
            });
        }
    }

    /**
     * The callback name is resolved once into a final local, so it can be used from the SDK
     * listener when the state arrives.
     */
    @JavascriptInterface
    public void getServerState(final String param) {
        final String callback;
        String c = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                c = jsonObject.getString("callback");
            }
        } catch (JSONException e) {
        }
        if (c == null || c.length() <= 0) {
            callback = "";
        } else {
            callback = c;
        }
        YoFiSDK.getServerState(this, new IFlashCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    final JSONObject stateObject = new JSONObject(json);
                    // The value is not used; the call only checks that the SDK's JSON has an
                    // integer "state", since getInt throws otherwise and the page then gets (1).
                    // When it is present, the whole object is passed as callback(0, {...}).
                    stateObject.getInt("state");
                    if (callback != null && callback.length() > 0) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + callback + "(0," + String.valueOf(stateObject) + ")");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null && callback.length() > 0) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + callback + "(1)");
                            }
                        });
                    }
                }

            }

            @Override
            public void onFailed(int code) {
                if (callback != null && callback.length() > 0) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + callback + "(1)");
                        }
                    });
                }
            }
        });
    }

    /**
     * Forwards an analytics event: every key of "param" except eventName becomes a Bundle string
     * entry. For {"param":{"eventName":"lv","level":5}} the event name is "lv" and the bundle
     * holds level="5". Without an eventName key the SDK receives null as the name.
     */
    @JavascriptInterface
    public void eventRecord(final String param) {
        String eventName = null;
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getJSONObject("param") != null && jsonObject.getJSONObject("param").length() > 0) {
                JSONObject paramObject = jsonObject.getJSONObject("param");

                Iterator<String> keys = paramObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("eventName")) {
                        eventName = paramObject.getString("eventName");
                    } else {
                        bundle.putString(key, paramObject.getString(key));
                    }
                }
                Log.d(TAG, "调用了埋点" + "eventName = " + eventName + "data = " + bundle.toString());
                YoFiSDK.eventRecord(eventName, bundle);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The argument is ignored; the SDK's user center is shown for this activity.
     */
    @JavascriptInterface
    public void showUserCenter(String param) {
        YoFiSDK.showUserCenter(this);
    }

    /**
     * Brings the loading overlay back with the loading text, for example before a reload, and
     * answers callback(0) when a callback is given. Because showGame() is not called here, the
     * overlay stays until the next startGame.
     */
    @JavascriptInterface
    public void showStartBGImage(String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLabel.setText(getString(R.string.game_loading));
                progressLabel.setVisibility(View.VISIBLE);
                bgImageView.setVisibility(View.VISIBLE);
                gameReload.setVisibility(View.VISIBLE);
                clearCache.setVisibility(View.VISIBLE);
                tv_clear.setVisibility(View.VISIBLE);
            }
        });
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }
        } catch (JSONException e) {
        }
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        if (callback != null && callback.length() > 0) {
            final String jsCallback = callback;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:" + jsCallback + "(0)";
                    webView.loadUrl(js);
                }
            });
        }
    }

    /**
     * Opens the SDK contact screen for the role in "param". Keys are read in this order: callback,
     * roleId, roleName, serverId, serverName; the first missing one throws and stops the reading.
     * So a missing serverName still opens the screen with a null server name, while a missing
     * roleId, roleName or serverId opens nothing.
     */
    @JavascriptInterface
    public void showContactAndroid(String param) {
        String callback = null;
        String serverId = null;
        String serverName = null;
        String roleId = null;
        String roleName = null;
        try {
            JSONObject jsonObject = new JSONObject(param);

            // A missing "param" object throws before the callback is read, so nothing below is set
            // and nothing is shown.
            JSONObject paramObject = jsonObject.getJSONObject("param");

            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }

            if (paramObject.getString("roleId") != null && paramObject.getString("roleId").length() > 0) {
                roleId = paramObject.getString("roleId");
            }
            if (paramObject.getString("roleName") != null && paramObject.getString("roleName").length() > 0) {
                roleName = paramObject.getString("roleName");
            }
            if (paramObject.getString("serverId") != null && paramObject.getString("serverId").length() > 0) {
                serverId = paramObject.getString("serverId");
            }
            if (paramObject.getString("serverName") != null && paramObject.getString("serverName").length() > 0) {
                serverName = paramObject.getString("serverName");
            }

        } catch (JSONException e) {
        }
        if (roleId != null && roleName != null && serverId != null) {
            YoFiSDK.showContact(roleId, roleName, serverId, serverName);
        }
    }

    /**
     * The version name is read before the argument is parsed; the page gets
     * callback(0,'<version>') when it is non-empty and callback(1) otherwise, but only if a
     * callback was given.
     */
    @JavascriptInterface
    public void getVersion(String param) {
        final String version = ToolUtils.getAppVersionName(Html5WebViewActivity.this);
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);

            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }

        } catch (JSONException e) {
        }

        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        if (callback != null && callback.length() > 0) {
            final String jsCallback = callback;

            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (version != null && version.length() > 0) {
                        webView.loadUrl("javascript:" + jsCallback + "(0,'" + version + "')");
                    } else {
                        webView.loadUrl("javascript:" + jsCallback + "(1)");
                    }
                }
            });
        }
    }


    /**
     * Shows a line of loading text from {"param":"..."} in the overlay label; invalid JSON or a
     * missing param sets the label to an empty string.
     */
    @JavascriptInterface
    public void showLoadingLog(String param) {
        String text = "";
        try {
            JSONObject jsonObject = new JSONObject(param);

            if (jsonObject.getString("param") != null && jsonObject.getString("param").length() > 0) {
                text = jsonObject.getString("param");
            }

        } catch (JSONException e) {
        }

        final String textJs = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLabel.setText(textJs);
            }
        });
    }

    /**
     * Clears the whole interceptor cache on a new thread and answers callback(0) only after the
     * deletion has returned, because the message that triggers the answer is sent after
     * deleteDirectory. The callback name is parsed inside handleMessage, that is, after the cache
     * has been cleared.
     */
    @JavascriptInterface
    public void clearCache(final String param) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String callback = null;
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                        callback = jsonObject.getString("callback");
                    }
                } catch (JSONException e) {
                }
                if (callback == null || callback.length() <= 0) {
                    callback = "";
                }
                if (callback != null && callback.length() > 0) {
                    final String jsCallback = callback;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            String js = "javascript:" + jsCallback + "(0)";
                            webView.loadUrl(js);
                        }
                    });
                }
            }
        };
        // The worker thread only deletes and sends the message; all parsing and the WebView call
        // happen through the Handler and webView.post.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                deleteDirectory();
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Tries the app link in param.url first and falls back to param.weburl when opening it throws,
     * for example when no app handles it. weburl is read after url, so when url is missing the
     * exception comes before weburl is set and nothing is opened.
     */
    @JavascriptInterface
    public void openOuterLinks(String param) {
        String weburl = "";
        try {
            JSONObject jsonObject = new JSONObject(param);

            JSONObject paramObject = jsonObject.getJSONObject("param");

            String appUrl = paramObject.getString("url");
            weburl = paramObject.getString("weburl");
            openSina(appUrl);
        } catch (Exception e) {
            e.printStackTrace();
            if (weburl.length() > 0) {
                openSina(weburl);
            }
        }
    }

    /**
     * The SDK rating flow is started on the UI thread because bridge calls arrive on a background
     * thread.
     */
    @JavascriptInterface
    public void goToScore(String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YoFiSDK.googleComment(Html5WebViewActivity.this);
            }
        });
    }


    /**
     * Overrides Context.deleteFile to remove an entry from the interceptor cache instead of a
     * private app file. The cache names an entry by the MD5 of its URL plus the suffixes .0 and
     * .1, and both files are removed when present. The result is true only if the .0 file existed
     * and was deleted and the .1 file was either missing or deleted.
     */
    @Override
    public boolean deleteFile(String path) {
        String newPath = ToolUtils.md5(path);
        File file = WebViewCacheInterceptorInst.getInstance().getCachePath();

        File fileContent = new File(new File(file.getAbsolutePath()), newPath + ".0");
        Boolean deleteSuccess = false;
        // A missing .0 file leaves deleteSuccess false, and nothing later can set it back to true.
        if (fileContent.isFile() && fileContent.exists()) {
            deleteSuccess = fileContent.delete();
        }
        File fileHeader = new File(new File(file.getAbsolutePath()), newPath + ".1");
        if (fileHeader.isFile() && fileHeader.exists()) {
            // The non-short-circuit & still deletes the .1 file when the .0 deletion failed or was
            // skipped.
            deleteSuccess = deleteSuccess & fileHeader.delete();
        }

        // Logs "true" alone, or "false" followed by the path, because the concatenation belongs to
        // the false branch of the conditional.
        Log.d("deleteFile:", deleteSuccess ? "true" : "false   filePath:" + path);
        return deleteSuccess;
    }

    /**
     * Empties the whole interceptor cache; used by the clear-cache dialog, the page's clearCache
     * call and yofidelall URLs.
     */
    public void deleteDirectory() {
        WebViewCacheInterceptorInst.getInstance().clearCache();
    }


    /**
     * The back key is not forwarded to Activity.onKeyDown, so the default back handling that
     * starts there does not run; every other key is forwarded unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isback = keyCode == KeyEvent.KEYCODE_BACK;
        if(!isback) {
            return super.onKeyDown(keyCode, event);
        }else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The clear-cache dialog, built on first use and shown again on later taps; showGame()
     * dismisses it once the game view returns.
     */
    AlertDialog alertDialog;

    /**
     * The dialog is not cancelable, so it closes only through its buttons, and each of them sets
     * showGame back to true. The negative button replays a deferred login, hiding the overlay
     * first, or hides it if the game had already started. The positive button clears the cache and
     * reloads the page, after which the next startGame hides the overlay.
     */
    private void showClearDilaog() {
        if (alertDialog != null) {
            alertDialog.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("清理缓存");
        builder.setMessage("确定要清理缓存么");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showGame = true;

                if (loginParam != null) {
                    showGame();
                    login(loginParam);
                } else if (gameStarted) {
                    showGame();
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDirectory();
                showGame = true;
                webView.reload();
            }
        });
        builder.create();
        alertDialog = builder.show();
    }

    /**
     * Dialog that shows a page in its own WebView, with two buttons that look up their views by
     * name. The agree button stores false under "ml" in sharedata, runs init() and closes the
     * dialog; the other button closes it and calls ToolUtils.juHeExitGame.
     */
    public class Dialog_web_xieyi extends Dialog {
        private Context context;
        private String url;
        private WebView webView;

        public Dialog_web_xieyi(Context context, String url) {
            super(context);
            this.context = context;
            this.url = url;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCancelable(false);
            // The layout and views are resolved by name at run time through getIdentifier, which
            // returns 0 when no resource has that name.
            this.setContentView(getResources().getIdentifier("juhexieyi", "layout", getPackageName()));

            findViewById(getResources().getIdentifier("tv_agree", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // commit writes the preference synchronously before init() starts the
                            // SDK and loads the game.
                            sharedata.edit().putBoolean("ml", false).commit();
                            init();
                            Dialog_web_xieyi.this.dismiss();
                        }
                    });
                }
            });

            findViewById(getResources().getIdentifier("tv_noagree", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog_web_xieyi.this.dismiss();
                            ToolUtils.juHeExitGame(Html5WebViewActivity.this);
                        }
                    });
                }
            });

            webView = findViewById(getResources().getIdentifier("juhewv", "id", getPackageName()));
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webView.loadUrl(url);

            // Sizes the dialog from the screen: a 2000x1000 landscape screen gives 1100x900, while
            // a 1000x2000 portrait screen gives 800x1200.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (width > height) {
                params.width = (int) (height * 1.1f);
                params.height = (int) (height * 0.9f);
            } else {
                params.width = (int) (width * 0.8f);
                params.height = (int) (height * 0.6f);
            }
            getWindow().setAttributes(params);
        }
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it, in a new task. startActivity
     * throws ActivityNotFoundException when no app matches; shouldOverrideUrlLoading and the first
     * attempt in openOuterLinks catch it.
     */
    public void openSina(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri aim_uri = Uri.parse(url);
        intent.setData(aim_uri);
        startActivity(intent);
    }

    /**
     * Toggles between portrait and landscape: it saves the new orientation for the next launch,
     * tells the SDK, swaps the background image and requests the new orientation. The page gets
     * callback(0,0) for portrait or callback(0,1) for landscape. Any requested orientation other
     * than landscape counts as portrait, so the toggle goes to landscape.
     */
    @JavascriptInterface
    public void setScreen(String param) {
        String callback = null;
        try {
            JSONObject jsonObject = new JSONObject(param);

            if (jsonObject.getString("callback") != null && jsonObject.getString("callback").length() > 0) {
                callback = jsonObject.getString("callback");
            }
        } catch (JSONException e) {
        }
        if (callback == null || callback.length() <= 0) {
            callback = "";
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveOrientation(0, Html5WebViewActivity.this);
                    YoFiSDK.setIsLandScape(false);
                    setBitmap(0);
                }
            });

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (callback != null && callback.length() > 0) {
                final String jsCallback = callback;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsCallback + "(0,0)");
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveOrientation(1, Html5WebViewActivity.this);
                    YoFiSDK.setIsLandScape(true);
                    setBitmap(1);
                }
            });

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (callback != null && callback.length() > 0) {
                final String jsCallback = callback;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsCallback + "(0,1)");
                    }
                });
            }
        }

    }

    /**
     * Stores the orientation under "orientien" in the "YoFiSdk" preferences with a synchronous
     * commit; onCreate reads it on the next start.
     */
    public static void saveOrientation(int orientation,Activity activity) {
        SharedPreferences sharedata = activity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor  edit =  sharedata.edit();
        edit.putInt("orientien",orientation);
        edit.commit();
    }

    /**
     * Returns 2 when nothing has been saved, which onCreate treats as landscape.
     */
    public static int getOriention(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("orientien", 2);
    }

    /**
     * 0 selects the portrait image; every other value, including the default 2, selects the
     * landscape image.
     */
    private void setBitmap(int orientation) {
        if (0 == orientation){
            bgImageView.setImageBitmap(portraitBitmap);
        }else{
            bgImageView.setImageBitmap(landscapeBitmap);
        }
    }
}
