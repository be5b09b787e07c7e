// Stand-in for Google Sign-In (sign-in service, not rebuilt): keeps each app's last signed-in
// account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleSignIn {
    /** Extras of the sign-in screen's result: see GoogleSignInApi.getSignInResultFromIntent. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    private static final Map<Context, GoogleSignInAccount> sLastAccounts = new WeakHashMap<Context, GoogleSignInAccount>();
    /** The app whose sign-in screen was opened last. */
    private static Context sSigningInApp;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccounts.get(context.getApplicationContext());
    }

    static synchronized void openedSignIn(Context app) {
        sSigningInApp = app;
    }

    static synchronized void signedIn(GoogleSignInAccount account) {
        if (sSigningInApp != null) sLastAccounts.put(sSigningInApp, account);
    }
}
