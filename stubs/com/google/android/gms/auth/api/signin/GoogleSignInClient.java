// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent (action SIGN_IN_ACTION) that the
// caller starts for a result, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        Log.d(GoogleSignIn.TAG, "getSignInIntent");
        return new Intent(SIGN_IN_ACTION);
    }

    public Task<Void> signOut() {
        Log.d(GoogleSignIn.TAG, "signOut");
        return new Task<>(null, null);
    }
}
