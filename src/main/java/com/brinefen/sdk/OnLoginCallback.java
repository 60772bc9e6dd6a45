/*
 * Login listener for JSON login and logout results, integer failure codes, and new-message
 * notices.
 */
package com.brinefen.sdk;

public interface OnLoginCallback {
    void onLoginSuccess(String json);

    void onLogoutSuccess(String json);

    void onLoginFailed(int code);

    void onHaveNewMessages();
}
