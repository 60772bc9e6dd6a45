// Stand-in for Google Sign-In's GoogleSignIn: hands out clients and reads the sign-in result.
// The result intent carries the id token in the extra "idToken" (EXTRA_ID_TOKEN); without it (or with
// no intent at all) the task fails with ApiException status 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String TAG = "GoogleSignInStub";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        Log.d(TAG, "getClient " + options);
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        Log.d(TAG, "getSignedInAccountFromIntent idToken=" + idToken);
        if (idToken == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
