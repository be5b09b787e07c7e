package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import elviTec.data.KKJAdsAdmob;
import elviTec.data.KKJAdsAppLovin;
import elviTec.data.KKJAdsUnity;
import elviTec.data.KKJPaymentGoogle;
import nativeside.NativeSide;

/** The host's part in the tests: starts AppActivity, runs the main looper, works the dialogs. */
public class GameHost {

    /** A fresh game: what outlives a test is cleared, then AppActivity is launched. */
    public static ActivityController<AppActivity> start() {
        NativeSide.calls.clear();
        KKJAdsAdmob.clearInstance();
        KKJAdsAppLovin.clearInstance();
        KKJAdsUnity.clearInstance();
        KKJPaymentGoogle.clearInstance();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long aMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(aMillis, TimeUnit.MILLISECONDS);
    }

    public static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the open alert. */
    public static void press(int aWhich) {
        alert().getButton(aWhich).performClick();
        idle();
    }

    /** The viewer closes the ad on screen. */
    public static void closeAd() {
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
    }

    /** The screen that the app opened last for a result, which the test answers. */
    public static void answerScreen(int aRequestCode, int aResultCode, Intent aData) {
        ShadowActivity activity = shadowOf(AppActivity.instance);
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        if (screen == null || screen.requestCode != aRequestCode) {
            throw new AssertionError("no screen opened for request " + aRequestCode);
        }
        activity.receiveResult(screen.intent, aResultCode, aData);
        idle();
    }

    /** The native calls made since the last look, which are then forgotten. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<String>(NativeSide.calls);
        NativeSide.calls.clear();
        return calls;
    }
}
