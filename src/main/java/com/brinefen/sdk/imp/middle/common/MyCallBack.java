/*
 * Callbacks for an OkHttp request: before it is sent, on an exception, on an error Response, or on
 * success with text.
 */
package com.brinefen.sdk.imp.middle.common;

import okhttp3.Request;
import okhttp3.Response;

public interface MyCallBack {
    void onLoadingBefore(Request request);
    void onFailure(Request request, Exception e);
    void onSuccess(String string);
    void onError(Response response);
}
