// Stand-in for Facebook's LoginManager: logInWithReadPermissions starts its sign-in activity (action
// LOGIN_ACTION) for a result with request code 64206. The result, routed through the CallbackManager,
// carries the token in the extra "access_token" (EXTRA_ACCESS_TOKEN): RESULT_CANCELED -> onCancel,
// RESULT_OK with a token -> onSuccess, RESULT_OK without one -> onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final String TAG = "FacebookStub";
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        Log.d(TAG, "registerCallback");
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            Log.d(TAG, "login result " + resultCode + " token=" + token);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (token == null) {
                callback.onError(new FacebookException("No access token in the login result"));
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION), REQUEST_CODE);
    }

    public void logOut() {
        Log.d(TAG, "logOut");
    }
}
