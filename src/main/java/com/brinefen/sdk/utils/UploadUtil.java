/*
 * Sends a file and form fields as a multipart POST through one shared OkHttpClient, blocks until
 * the response arrives, and then reports the outcome to the listener. setOnUploadProcessListener
 * must be called before uploadFile, because every outcome, success or failure, goes through the
 * listener. The Message passed in is handed back unchanged with the result, so the caller can
 * match each result to its request. Of the listener's methods, only onUploadDone is called here.
 */
package com.brinefen.sdk.utils;

import android.util.Log;

import com.brinefen.sdk.imp.middle.data.Message;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以 multipart/form-data 上传文件 (同步, 在后台线程调用)
 */
public class UploadUtil {
    private static final String TAG = "UploadUtil";
    /**
     * responseCode values: 1 for an HTTP 2xx answer, 2 for any other status or for an exception.
     */
    private static final int UPLOAD_SUCCESS_CODE = 1;
    private static final int UPLOAD_FAILED_CODE = 2;

    private static UploadUtil instance;
    private final OkHttpClient client = new OkHttpClient();
    private OnUploadProcessListener listener;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.listener = listener;
    }

    public void uploadFile(File file, String fileKey, String url, Map<String, String> params, Message message) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // The file part is always labelled image/jpeg, whatever the file holds.
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read inside the try-with-resources, before the response is closed, so
            // the string is complete when it reaches the listener.
            String body = response.body() != null ? response.body().string() : "";
            Log.d(TAG, "upload " + url + " -> " + response.code() + " " + body);
            if (response.isSuccessful()) {
                listener.onUploadDone(UPLOAD_SUCCESS_CODE, body, message);
            } else {
                listener.onUploadDone(UPLOAD_FAILED_CODE, "upload failed: " + response.code(), message);
            }
        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
            listener.onUploadDone(UPLOAD_FAILED_CODE, "upload failed: " + e.getMessage(), message);
        }
    }

    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message, Message m);

        void onUploadProcess(int uploadSize);

        void initUpload(int type);
    }
}
