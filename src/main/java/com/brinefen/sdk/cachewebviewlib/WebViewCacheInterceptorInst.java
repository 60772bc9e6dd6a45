/*
 * Holds one lazily created WebViewCacheInterceptor for the process and forwards calls to it. Until
 * init runs with a non-null builder, each forwarding method does nothing or returns null. Calling
 * init again replaces the interceptor, and the new one has no asset names until initAssetsData
 * runs again.
 */
package com.brinefen.sdk.cachewebviewlib;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;

/**
 * Process-wide holder of the WebView cache interceptor.
 */
public class WebViewCacheInterceptorInst {

    private static volatile WebViewCacheInterceptorInst sInstance;

    private volatile WebViewCacheInterceptor mInterceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from both creating one.
        if (sInstance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (sInstance == null) {
                    sInstance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return sInstance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        if (builder != null) {
            mInterceptor = new WebViewCacheInterceptor(builder);
        }
    }

    public void initAssetsData() {
        if (mInterceptor != null) {
            mInterceptor.initAssetsData();
        }
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    // Returns null when the WebView should load the url itself.
    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor == null ? null : mInterceptor.interceptRequest(url);
    }

    public File getCachePath() {
        return mInterceptor == null ? null : mInterceptor.getCachePath();
    }

    public void clearCache() {
        if (mInterceptor != null) {
            mInterceptor.clearCache();
        }
    }
}
