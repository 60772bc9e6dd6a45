/*
 * Listener for user switching, with string results on switch or bind success and an integer code
 * on switch failure.
 */
package com.brinefen.sdk;

/**
 * 用户切换回调
 */
public interface OnSwitchCallback {
    void onSwitchSuccess(String results);

    void onSwitchFailed(int errorCode);

    void onBindSuccess(String results);
}
