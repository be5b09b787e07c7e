// Stand-in for the Unity Ads SDK (ad service, not served here). After initialize, the placements of
// a new Unity Ads game, defaultZone and rewardedVideoZone, load and report ready, on the main
// looper. A shown ad plays in an AdScreen; closed after its video it is COMPLETED, before it
// SKIPPED; then its placement loads again.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import adscreen.AdScreen;

public final class UnityAds {
    public enum FinishState { SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final String[] PLACEMENTS = { "defaultZone", "rewardedVideoZone" };
    private static final Set<String> sReady = new HashSet<String>();
    private static IUnityAdsListener sListener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        sReady.clear();
        if (gameId == null || gameId.isEmpty()) {
            Log.e("UnityAds", "no game id: no ads are served");
            return;
        }
        for (String placement : PLACEMENTS) {
            load(placement);
        }
    }

    private static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sReady.add(placementId);
                sListener.onUnityAdsReady(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return sReady.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!sReady.remove(placementId)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
                }
            });
            return;
        }
        final boolean[] watched = { false };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sListener.onUnityAdsStart(placementId);
            }
        });
        AdScreen.show(activity, new Runnable() {
            @Override
            public void run() {
                watched[0] = true;
            }
        }, new Runnable() {
            @Override
            public void run() {
                sListener.onUnityAdsFinish(placementId, watched[0] ? FinishState.COMPLETED : FinishState.SKIPPED);
                load(placementId);
            }
        });
    }
}
