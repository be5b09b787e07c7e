/*
 * Tests the AppLovin ad class under Robolectric through GameHost: setup, preload, idle for the
 * load, then show and close, checking the loading and ready flags and the calls the game receives.
 * Setup takes no ids here, and a load before it fails.
 */
package elviTec.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adscreen.AdScreen;

@RunWith(RobolectricTestRunner.class)
public class KKJAdsAppLovinTest {

    @Before
    public void startGame() {
        GameHost.start();
    }

    @Test
    public void aPreloadedInterstitialShowsAndStopsTheGameProcessWhenHidden() {
        KKJAdsAppLovin.setup();
        KKJAdsAppLovin.preload();
        assertTrue(KKJAdsAppLovin.getIsLoading());
        GameHost.idle();
        assertTrue(KKJAdsAppLovin.getIsReady());

        KKJAdsAppLovin.show();
        // Showing clears the ready flag at once, before the ad is closed.
        assertFalse(KKJAdsAppLovin.getIsReady());
        GameHost.idle();
        assertTrue(GameHost.calls().isEmpty());
        GameHost.closeAd();
        assertEquals(asList("KKJAdsAppLovin.stopProcess()"), GameHost.calls());
    }

    @Test
    public void aLoadBeforeTheSdkIsSetUpFailsAndClearsLoading() {
        // Without setup the load fails, yet loading is cleared, so a preload after setup still
        // works.
        KKJAdsAppLovin.preload();
        GameHost.idle();
        assertFalse(KKJAdsAppLovin.getIsLoading());
        assertFalse(KKJAdsAppLovin.getIsReady());

        KKJAdsAppLovin.setup();
        KKJAdsAppLovin.preload();
        GameHost.idle();
        assertTrue(KKJAdsAppLovin.getIsReady());
    }

    @Test
    public void preloadsWithDelayWaitTheGivenSeconds() {
        KKJAdsAppLovin.setup();
        // With delays of 1 s and 2 s: at 999 ms nothing is loading, at 1000 ms the interstitial is
        // ready while the reward has not started, and at 2000 ms the reward is ready.
        KKJAdsAppLovin.preloadWithDelay(1);
        KKJAdsAppLovin.preloadRewardWithDelay(2);
        GameHost.idleFor(999);
        assertFalse(KKJAdsAppLovin.getIsLoading() || KKJAdsAppLovin.getIsLoadingReward());
        GameHost.idleFor(1);
        assertTrue(KKJAdsAppLovin.getIsReady());
        assertFalse(KKJAdsAppLovin.getIsLoadingReward());
        GameHost.idleFor(1000);
        assertTrue(KKJAdsAppLovin.getIsReadyReward());
    }

    @Test
    public void aRewardedAdWatchedToTheEndStopsTheProcessThenRewardsOnce() {
        KKJAdsAppLovin.setup();
        KKJAdsAppLovin.preloadReward();
        GameHost.idle();
        assertTrue(KKJAdsAppLovin.getIsReadyReward());

        KKJAdsAppLovin.showWithReward();
        // The reward's ready flag also drops as soon as it is shown; the reward callback follows
        // the stop, and comes only once.
        assertFalse(KKJAdsAppLovin.getIsReadyReward());
        GameHost.idleFor(AdScreen.VIDEO_MILLIS);
        GameHost.closeAd();
        assertEquals(asList("KKJAdsAppLovin.stopProcess()", "KKJAdsAppLovin.rewardCallback()"), GameHost.calls());
    }

    @Test
    public void withTheRewardedAdNotReadyNothingIsShownAndTheNextPreloadLoads() {
        KKJAdsAppLovin.setup();
        // The flag is forced on with nothing loaded: show must open no dialog and must clear the
        // flag, so the next preload loads.
        KKJAdsAppLovin.getInstance().isRewardPreloaded = true;
        KKJAdsAppLovin.showWithReward();
        GameHost.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(KKJAdsAppLovin.getIsReadyReward());

        KKJAdsAppLovin.preloadReward();
        GameHost.idle();
        assertTrue(KKJAdsAppLovin.getIsReadyReward());
    }
}
