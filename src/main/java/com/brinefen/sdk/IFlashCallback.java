/*
 * Callback delivering a JSON string on success, an integer code on failure.
 */
package com.brinefen.sdk;

public interface IFlashCallback {
    void onSuccess(String json);

    void onFailed(int code);
}
