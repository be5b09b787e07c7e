// Stand-in for the Google Mobile Ads SDK (ad service, not served here): its entry point.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public class MobileAds {
    private static final Map<Context, RewardedVideoAd> sRewardedVideoAds = new WeakHashMap<Context, RewardedVideoAd>();

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialized for " + applicationCode);
    }

    /** Each context has one rewarded video ad. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = sRewardedVideoAds.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd(context);
            sRewardedVideoAds.put(context, ad);
        }
        return ad;
    }
}
