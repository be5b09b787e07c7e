// Stand-in for Google Sign-In (sign-in service, not rebuilt): reads the result of the sign-in
// screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /**
     * The screen answers with the signed-in account (GoogleSignIn.EXTRA_ACCOUNT) or the status
     * code of the failure (GoogleSignIn.EXTRA_STATUS); without data the person backed out. An
     * account signed in there becomes the app's last signed-in one.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT);
        if (email == null) {
            int code = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return new GoogleSignInResult(null, new Status(code));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email);
        GoogleSignIn.signedIn(account);
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }
}
