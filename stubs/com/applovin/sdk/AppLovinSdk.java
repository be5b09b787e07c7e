// Stand-in for the AppLovin SDK (ad service, not served here): one SDK for each application, which
// must be initialized before it serves ads.
package com.applovin.sdk;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class AppLovinSdk {
    private static final Map<Context, AppLovinSdk> sInstances = new WeakHashMap<Context, AppLovinSdk>();

    private final AppLovinAdService mAdService = new AppLovinAdService(this);
    boolean mInitialized;

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        getInstance(context).mInitialized = true;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        AppLovinSdk sdk = sInstances.get(app);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            sInstances.put(app, sdk);
        }
        return sdk;
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }
}
