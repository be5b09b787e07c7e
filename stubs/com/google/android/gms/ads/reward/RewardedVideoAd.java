// Stand-in for the Google Mobile Ads SDK (ad service, not served here): a context's rewarded video
// ad. Loads answer later on the main looper; a shown video plays in an AdScreen and rewards the
// viewer who watches it to the end.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import adscreen.AdScreen;

public class RewardedVideoAd {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public RewardedVideoAd(Context context) {
        mContext = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    mLoaded = true;
                    mListener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdOpened();
                mListener.onRewardedVideoStarted();
            }
        });
        AdScreen.show(mContext, new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoCompleted();
                // This stub's reward has no type or amount, unlike the SDK's RewardItem, which
                // gives both.
                mListener.onRewarded(new RewardItem() {
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdClosed();
            }
        });
    }

    /**
     * pause, resume and destroy only log in this stub, unlike the SDK, which pauses, resumes and
     * destroys the ad.
     */
    public void pause(Context context) {
        Log.d("RewardedVideoAd", "pause");
    }

    public void resume(Context context) {
        Log.d("RewardedVideoAd", "resume");
    }

    public void destroy(Context context) {
        Log.d("RewardedVideoAd", "destroy");
    }
}
