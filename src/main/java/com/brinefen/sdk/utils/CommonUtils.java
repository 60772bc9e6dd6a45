/*
 * Gathers the SDK's device and app helpers behind one lazily created singleton: network state, app
 * version, a per-install id, MD5 hex, request signing and writing a Bitmap out for upload. init
 * must run before isNetWorkActive, getIMEI, getSign and getFile, since those read the stored
 * application context. Before init, getIMEI returns an empty string and the others throw on the
 * null context. The methods that take a Context argument use that argument instead. getSign draws
 * on several members: it sorts the parameters, appends the app key read from manifest meta-data
 * and hashes the text with md5.
 */
package com.brinefen.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 通用工具: 网络状态、版本、设备id、签名
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    private static CommonUtils instance;
    /**
     * Application context stored by init, null until then; keeping the application context rather
     * than the one passed in means the singleton does not hold on to an Activity.
     */
    private Context context;

    private CommonUtils() {
    }

    public static synchronized CommonUtils instance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isNetWorkActive() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so a device with no
        // connection yields false rather than an exception.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionName", e);
            return "";
        }
    }

    public String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int, converted so callers get a String, with an empty string on
            // failure just like the name getter.
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionCode", e);
            return "";
        }
    }

    // 本次安装的唯一id: 第一次生成UUID后保存在 SharedPreferences 里
    public String getUniqueID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        String id = sp.getString("YOFI_UNIQUE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously before returning; later calls read the same id back
            // until the app's preferences are cleared.
            sp.edit().putString("YOFI_UNIQUE_ID", id).commit();
        }
        return id;
    }

    // 应用拿不到IMEI, 用本次安装的唯一id代替
    public String getIMEI() {
        return context == null ? "" : getUniqueID(context);
    }

    public String md5(String str) {
        try {
            // An MD5 digest is always 16 bytes, so the result is 32 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff"
                // instead of a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "md5", e);
            return "";
        }
    }

    // 签名: 除 sign 外的参数按名字排序, name=value 用 & 连接, 末尾接上 appKey, 再取 md5
    public String getSign(Map<String, String> params) {
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            // Skipping sign means a map that already carries one signs the same as a map without
            // it.
            if ("sign".equals(name)) continue;
            if (sb.length() > 0) sb.append("&");
            // A null value is appended as the text "null".
            sb.append(name).append("=").append(params.get(name));
        }
        // Example: {b=2, a=1, sign=x} with app key K hashes "a=1&b=2K", with no separator before
        // the key.
        sb.append(getAppKey());
        return md5(sb.toString());
    }

    public String getSign(JSONObject json) {
        Map<String, String> params = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-string values into text, so the number 5 is signed as "5".
            params.put(key, json.optString(key));
        }
        return getSign(params);
    }

    private String getAppKey() {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing YOFI_APPKEY entry gives an empty string, and the signature is then the md5
            // of the parameters alone.
            return ai.metaData.getString("YOFI_APPKEY", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppKey", e);
            return "";
        }
    }

    // 把图片压缩写到缓存目录, 用于上传
    public File getFile(Bitmap bitmap) {
        // The millisecond timestamp gives each call its own file unless two calls fall in the same
        // millisecond, in which case the later one overwrites the earlier.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 80 on a 0–100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            // The File is returned even after a failure, possibly empty or missing, so callers
            // cannot tell from the return value whether the write worked.
            Log.e(TAG, "getFile", e);
        }
        return file;
    }
}
