// Stand-in for the AppLovin SDK (ad service, not served here): shows an interstitial in an AdScreen
// until the viewer closes it.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

import adscreen.AdScreen;

public class AppLovinInterstitialAdDialog {
    private final Context mContext;
    private AppLovinAdDisplayListener mListener;

    AppLovinInterstitialAdDialog(Context context) {
        mContext = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.adDisplayed(ad);
            }
        });
        AdScreen.show(mContext, null, new Runnable() {
            @Override
            public void run() {
                mListener.adHidden(ad);
            }
        });
    }
}
