/*
 * Hosts the game as its Android activity, publishing itself in the static instance field as it is
 * created, passing lifecycle events on to the ad singletons and activity results on to the payment
 * singleton. Resume reaches the AdMob, AppLovin and Unity ad classes, while pause and destroy
 * reach only the AdMob one.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import elviTec.data.KKJAdsAdmob;
import elviTec.data.KKJAdsAppLovin;
import elviTec.data.KKJAdsUnity;
import elviTec.data.KKJGameServiceActivity;
import elviTec.data.KKJPaymentGoogle;

/**
 * The game's activity. The elviTec classes reach it through instance; it hands its lifecycle on
 * to the ad and payment classes.
 */
public class AppActivity extends KKJGameServiceActivity {

    public static AppActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so instance already refers to this activity while that call
        // runs.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        KKJAdsAdmob.getInstance().onResume();
        KKJAdsAppLovin.getInstance().onResume();
        KKJAdsUnity.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KKJAdsAdmob.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        KKJAdsAdmob.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        KKJPaymentGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
