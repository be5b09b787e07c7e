// Stand-in for the AppLovin SDK (ad service, not served here): serves ads; it answers later, on the
// main looper.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** The SDK has not been initialized. */
    private static final int SDK_NOT_INITIALIZED = -1;

    private final AppLovinSdk mSdk;

    AppLovinAdService(AppLovinSdk sdk) {
        mSdk = sdk;
    }

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSdk.mInitialized) {
                    listener.adReceived(new AppLovinAd());
                } else {
                    listener.failedToReceiveAd(SDK_NOT_INITIALIZED);
                }
            }
        });
    }
}
