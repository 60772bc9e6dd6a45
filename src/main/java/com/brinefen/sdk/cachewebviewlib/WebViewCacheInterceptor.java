/*
 * Serves WebView requests for files whose extension is configured for caching, first from a file
 * bundled under an assets directory and otherwise through an OkHttp client that owns a disk cache.
 * Builder collects the settings, and the constructor turns them into that client; in FORCE mode it
 * adds a network interceptor that rewrites cache headers so responses get stored. initAssetsData
 * must run before any asset can be served, because openAsset only matches names recorded in
 * mAssetsFiles. interceptRequest returns null whenever it does not handle a request, which leaves
 * loading to the WebView.
 */
package com.brinefen.sdk.cachewebviewlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.brinefen.sdk.cachewebviewlib.config.CacheExtensionConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Answers the WebView's requests for files with a configured extension from the assets dir
 * or through OkHttp with a disk cache (an entry is <md5 of url>.0 / .1 in the cache path).
 */
public class WebViewCacheInterceptor {

    private static final String TAG = "WebViewCacheInterceptor";
    private static final long DEFAULT_CACHE_SIZE = 100L * 1024 * 1024;
    // max-age written on responses in FORCE mode: one year
    private static final long FORCE_MAX_AGE = 365L * 24 * 60 * 60;

    private final Context mContext;
    private final File mCachePath;
    private final CacheType mCacheType;
    private final CacheControl mCacheControl;
    private final CacheExtensionConfig mExtensionConfig;
    private final String mAssetsDir;
    private final boolean mAssetsSuffixMod;
    private final boolean mDebug;
    private final Cache mCache;
    private final OkHttpClient mClient;
    /**
     * Replaced as a whole by initAssetsData rather than filled in place; volatile makes the new
     * set visible to request threads, which read either the old set or the complete new one. It
     * stays empty until that call.
     */
    private volatile Set<String> mAssetsFiles = new HashSet<>();

    WebViewCacheInterceptor(Builder builder) {
        mContext = builder.mContext.getApplicationContext();
        mCachePath = builder.mCachePath != null ? builder.mCachePath
                : new File(mContext.getCacheDir(), "webview_cache");
        mCacheType = builder.mCacheType;
        mCacheControl = builder.mCacheControl;
        mExtensionConfig = builder.mExtensionConfig;
        mAssetsDir = builder.mAssetsDir;
        mAssetsSuffixMod = builder.mAssetsSuffixMod;
        mDebug = builder.mDebug;
        mCache = new Cache(mCachePath, builder.mCacheSize > 0 ? builder.mCacheSize : DEFAULT_CACHE_SIZE);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cache(mCache)
                .connectTimeout(builder.mConnectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.mReadTimeoutSecond, TimeUnit.SECONDS);
        if (mCacheType == CacheType.FORCE) {
            // Rewrite the server's cache headers so that OkHttp keeps the file.
            clientBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    // Only successful responses get the one-year max-age; error responses keep
                    // their own headers, so they are not kept for a year.
                    if (!response.isSuccessful()) {
                        return response;
                    }
                    // A network interceptor runs before OkHttp's cache decides whether to store
                    // the response, so the cache judges these rewritten headers, not the server's.
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Expires")
                            .header("Cache-Control", "max-age=" + FORCE_MAX_AGE)
                            .build();
                }
            });
        }
        mClient = clientBuilder.build();
    }

    // Keeps the file names under the assets dir (relative to it), for interceptRequest.
    void initAssetsData() {
        Set<String> files = new HashSet<>();
        if (!TextUtils.isEmpty(mAssetsDir)) {
            // Starts with an empty prefix so stored names are relative to mAssetsDir: with dir
            // web, the asset web/js/app.js is stored as js/app.js.
            listAssets(mAssetsDir, "", files);
        }
        mAssetsFiles = files;
    }

    /**
     * Depth-first walk: a name whose own listing has children is treated as a directory and walked
     * with its name added to the prefix; anything else, including an empty directory, is added as
     * a file.
     */
    private void listAssets(String dir, String prefix, Set<String> files) {
        try {
            String[] names = mContext.getAssets().list(dir);
            if (names == null) {
                return;
            }
            for (String name : names) {
                String[] children = mContext.getAssets().list(dir + "/" + name);
                if (children != null && children.length > 0) {
                    listAssets(dir + "/" + name, prefix + name + "/", files);
                } else {
                    files.add(prefix + name);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "list assets failed: " + dir, e);
        }
    }

    WebResourceResponse interceptRequest(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // HttpUrl.parse returns null for anything but http and https, so data:, file: and
        // malformed urls are left to the WebView, as is every url when no extension config is set.
        if (httpUrl == null || mExtensionConfig == null) {
            return null;
        }
        List<String> segments = httpUrl.pathSegments();
        String fileName = segments.get(segments.size() - 1);
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
        if (!mExtensionConfig.isCacheExtension(extension)) {
            return null;
        }
        // Null for an extension Android does not know; the asset path then uses
        // application/octet-stream and the network path uses the response's Content-Type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        // The joined segments have no leading slash and no query, e.g. js/app.js, so they compare
        // directly with the relative names from initAssetsData.
        InputStream assetStream = openAsset(TextUtils.join("/", segments));
        if (assetStream != null) {
            if (mDebug) {
                Log.d(TAG, "from assets: " + url);
            }
            return new WebResourceResponse(mimeType != null ? mimeType : "application/octet-stream",
                    "UTF-8", assetStream);
        }

        try {
            Request.Builder requestBuilder = new Request.Builder().url(httpUrl).get();
            // FORCE serves from the cache, so a no-store CacheControl only applies in NORMAL mode.
            if (mCacheControl != null && mCacheType != CacheType.FORCE) {
                requestBuilder.cacheControl(mCacheControl);
            }
            // Synchronous call that blocks this thread until the response headers arrive or a
            // timeout fires; in FORCE mode a stored, still-fresh entry is answered from disk
            // without the network.
            Response response = mClient.newCall(requestBuilder.build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            if (mimeType == null) {
                MediaType contentType = response.body().contentType();
                // type and subtype drop parameters, so text/html; charset=utf-8 becomes text/html.
                mimeType = contentType != null ? contentType.type() + "/" + contentType.subtype()
                        : "application/octet-stream";
            }
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                // WebResourceResponse takes one value per header name, so repeated headers are
                // joined, e.g. two Vary lines become "Accept, Origin".
                headers.put(name, TextUtils.join(", ", response.headers(name)));
            }
            // WebResourceResponse rejects an empty reason phrase, and HTTP/2 responses carry none,
            // so OK is used instead.
            String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
            if (mDebug) {
                Log.d(TAG, (response.cacheResponse() != null ? "from cache: " : "from network: ") + url);
            }
            // The body stream goes to the WebView unread; the response is not closed here, because
            // closing it would also close that stream.
            return new WebResourceResponse(mimeType, "UTF-8", response.code(), reason, headers,
                    response.body().byteStream());
        } catch (Exception e) {
            // Any failure, a timeout included, falls back to normal WebView loading.
            Log.e(TAG, "intercept failed: " + url, e);
            return null;
        }
    }

    private InputStream openAsset(String path) {
        if (TextUtils.isEmpty(mAssetsDir) || TextUtils.isEmpty(path)) {
            return null;
        }
        for (String name : mAssetsFiles) {
            // In suffix mode, path static/js/app.js matches the stored name js/app.js; exact mode
            // needs the path js/app.js. Each stored name is checked in turn, and the first match
            // in set order is opened.
            if (mAssetsSuffixMod ? path.endsWith(name) : path.equals(name)) {
                try {
                    return mContext.getAssets().open(mAssetsDir + "/" + name);
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    File getCachePath() {
        return mCachePath;
    }

    void clearCache() {
        try {
            mCache.evictAll();
        } catch (IOException e) {
            Log.e(TAG, "clear cache failed", e);
        }
    }

    public static class Builder {
        private final Context mContext;
        private File mCachePath;
        /**
         * Defaults: a 100 MB cache, 20-second connect and read timeouts, and NORMAL mode; the
         * constructor supplies webview_cache under the app cache dir when no path is set.
         */
        private long mCacheSize = DEFAULT_CACHE_SIZE;
        private long mConnectTimeoutSecond = 20;
        private long mReadTimeoutSecond = 20;
        private CacheType mCacheType = CacheType.NORMAL;
        private CacheControl mCacheControl;
        private CacheExtensionConfig mExtensionConfig;
        private String mAssetsDir;
        private boolean mAssetsSuffixMod;
        private boolean mDebug;

        public Builder(Context context) {
            mContext = context;
        }

        // true: an asset matches when the url path ends with its name; false: the path must equal it
        public Builder isAssetsSuffixMod(boolean suffixMod) {
            mAssetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setCachePath(File cachePath) {
            mCachePath = cachePath;
            return this;
        }

        // A size of 0 or less means the default size (100 MB).
        public Builder setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            mConnectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            mReadTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            mCacheType = cacheType;
            return this;
        }

        /**
         * Applied to each network request only in NORMAL mode; null leaves OkHttp's default cache
         * rules.
         */
        public Builder setCatchControl(CacheControl cacheControl) {
            mCacheControl = cacheControl;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            mAssetsDir = assetsDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            mExtensionConfig = config;
            return this;
        }
    }
}

