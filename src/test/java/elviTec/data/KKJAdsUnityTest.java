/*
 * Tests the Unity ad class under Robolectric through GameHost, where setup takes a game id and the
 * first preload starts the SDK. The tests check the loading and ready flags, the five-second end
 * of a load that brings no ad, and the calls after close. They also check that an error clears
 * only the flags of the placement it names.
 */
package elviTec.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.UnityAds;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adscreen.AdScreen;

@RunWith(RobolectricTestRunner.class)
public class KKJAdsUnityTest {

    @Before
    public void startGame() {
        GameHost.start();
    }

    @Test
    public void preloadSetsTheSdkUpAndTheShownAdStopsTheGameProcess() {
        KKJAdsUnity.setup("1234567");
        KKJAdsUnity.preload();
        assertTrue(KKJAdsUnity.getIsLoading());
        GameHost.idle();
        assertTrue(KKJAdsUnity.getIsReady());

        KKJAdsUnity.show();
        // Ready drops while the ad shows and is set again after the close, with no new preload.
        assertFalse(KKJAdsUnity.getIsReady());
        GameHost.closeAd();
        assertEquals(asList("KKJAdsUnity.stopProcess()"), GameHost.calls());
        assertTrue(KKJAdsUnity.getIsReady());
    }

    @Test
    public void theSdkIsSetUpOnce() {
        KKJAdsUnity.setup("1234567");
        KKJAdsUnity.preload();
        GameHost.idle();
        // Once the SDK has started, a further preload does not set it up again; the interstitial
        // stays ready and not loading.
        KKJAdsUnity.preloadReward();
        assertFalse(KKJAdsUnity.getIsLoading());
        assertTrue(KKJAdsUnity.getIsReady());
    }

    @Test
    public void loadingEndsAfterFiveSecondsWhenNoAdCame() {
        // An empty id brings no ad, so only the timeout ends loading: still on at 4999 ms, off at
        // 5000 ms, with nothing ready.
        KKJAdsUnity.setup("");
        KKJAdsUnity.preload();
        GameHost.idleFor(4999);
        assertTrue(KKJAdsUnity.getIsLoading());
        GameHost.idleFor(1);
        assertFalse(KKJAdsUnity.getIsLoading());
        assertFalse(KKJAdsUnity.getIsReady());
    }

    @Test
    public void aCompletedRewardedAdStopsTheProcessThenRewards() {
        KKJAdsUnity.setup("1234567");
        KKJAdsUnity.preloadReward();
        GameHost.idle();
        assertTrue(KKJAdsUnity.getIsReadyReward());

        KKJAdsUnity.showWithReward();
        GameHost.idleFor(AdScreen.VIDEO_MILLIS);
        GameHost.closeAd();
        assertEquals(asList("KKJAdsUnity.stopProcess()", "KKJAdsUnity.rewardCallback()"), GameHost.calls());
    }

    @Test
    public void aSkippedRewardedAdGrantsNothing() {
        KKJAdsUnity.setup("1234567");
        KKJAdsUnity.preloadReward();
        GameHost.idle();
        KKJAdsUnity.showWithReward();
        // Closing halfway through the video gives the stop without the reward.
        GameHost.idleFor(AdScreen.VIDEO_MILLIS / 2);
        GameHost.closeAd();
        assertEquals(asList("KKJAdsUnity.stopProcess()"), GameHost.calls());
    }

    @Test
    public void anErrorClearsTheFlagsOfItsPlacementOnly() {
        KKJAdsUnity.setup("1234567");
        KKJAdsUnity.preload();
        GameHost.idle();
        KKJAdsUnity.getInstance().isLoadingReward = true;
        // The error names the rewardedVideoZone placement, so only the reward flags clear;
        // defaultZone then clears the interstitial's flag.
        KKJAdsUnity.getInstance().onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "rewardedVideoZone");
        assertFalse(KKJAdsUnity.getIsReadyReward() || KKJAdsUnity.getIsLoadingReward());
        assertTrue(KKJAdsUnity.getIsReady());

        KKJAdsUnity.getInstance().onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "defaultZone");
        assertFalse(KKJAdsUnity.getIsReady());
    }
}
