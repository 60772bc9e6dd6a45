// Stand-in for Google Sign-In's GoogleSignInOptions: only carries what was requested (for the log).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Carries no scopes here; Google Sign-In's DEFAULT_SIGN_IN requests the user id and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String idTokenClientId;
    private final boolean email;

    private GoogleSignInOptions(String idTokenClientId, boolean email) {
        this.idTokenClientId = idTokenClientId;
        this.email = email;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{idToken=" + idTokenClientId + ", email=" + email + "}";
    }

    public static class Builder {
        private String idTokenClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.idTokenClientId = options.idTokenClientId;
            this.email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, email);
        }
    }
}
