/*
 * Tests the AdMob ad class under Robolectric, driving it through GameHost, which starts the
 * activity, runs queued work with idle or idleFor, closes the ad on screen and reports the calls
 * made back into the game. Each test sets the class up with three ids, preloads, idles so the load
 * can finish, and then checks the loading and ready flags and the game calls after show and close.
 * The last test reads the rewarded video's log tag to see which lifecycle events reached it.
 */
package elviTec.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import adscreen.AdScreen;

@RunWith(RobolectricTestRunner.class)
public class KKJAdsAdmobTest {

    private ActivityController<AppActivity> game;

    @Before
    public void startGameWithAdmob() {
        game = GameHost.start();
        KKJAdsAdmob.setup("app-id", "interstitial-id", "reward-id");
    }

    @Test
    public void aPreloadedInterstitialShowsAndStopsTheGameProcessWhenClosed() {
        KKJAdsAdmob.preload();
        assertTrue(KKJAdsAdmob.getIsLoading());
        GameHost.idle();
        assertTrue(KKJAdsAdmob.getIsReady());
        assertFalse(KKJAdsAdmob.getIsLoading());

        KKJAdsAdmob.show();
        GameHost.idle();
        // calls() gives only what the game was told since it was last read; showing alone tells it
        // nothing, and the stop comes on close.
        assertTrue(GameHost.calls().isEmpty());
        GameHost.closeAd();
        assertEquals(asList("KKJAdsAdmob.stopProcess()"), GameHost.calls());

        // Preloading after a close loads a fresh interstitial.
        KKJAdsAdmob.preload();
        GameHost.idle();
        assertTrue(KKJAdsAdmob.getIsReady());
    }

    @Test
    public void aFailedLoadClearsLoadingSoALaterPreloadRetries() {
        // An empty ad unit id makes the load fail, which must still clear the loading flag so that
        // the second preload is not skipped.
        KKJAdsAdmob.getInstance().mInterstitialAd.setAdUnitId("");
        KKJAdsAdmob.preload();
        GameHost.idle();
        assertFalse(KKJAdsAdmob.getIsLoading());
        assertFalse(KKJAdsAdmob.getIsReady());

        KKJAdsAdmob.getInstance().mInterstitialAd.setAdUnitId("interstitial-id");
        KKJAdsAdmob.preload();
        GameHost.idle();
        assertTrue(KKJAdsAdmob.getIsReady());
    }

    @Test
    public void showWithNothingLoadedShowsNothingAndTheNextPreloadLoads() {
        // The preloaded flags are forced on with nothing actually loaded: show must open no dialog
        // and leave neither ad ready, and the following preloads must still load.
        KKJAdsAdmob.getInstance().isPreloaded = true;
        KKJAdsAdmob.getInstance().isRewardPreloaded = true;
        KKJAdsAdmob.show();
        KKJAdsAdmob.showWithReward();
        GameHost.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(KKJAdsAdmob.getIsReady() || KKJAdsAdmob.getIsReadyReward());

        KKJAdsAdmob.preload();
        KKJAdsAdmob.preloadReward();
        GameHost.idle();
        assertTrue(KKJAdsAdmob.getIsReady() && KKJAdsAdmob.getIsReadyReward());
    }

    @Test
    public void preloadsWithDelayWaitTheGivenSeconds() {
        // Delays are in seconds, so 2 and 1.5 become 2000 ms and 1500 ms: at 1400 ms neither load
        // has started, at 1500 ms only the reward is loaded, and at 2000 ms the interstitial is
        // loaded too.
        KKJAdsAdmob.preloadWithDelay(2);
        KKJAdsAdmob.preloadRewardWithDelay(1.5f);
        GameHost.idleFor(1400);
        assertFalse(KKJAdsAdmob.getIsLoading() || KKJAdsAdmob.getIsLoadingReward());
        GameHost.idleFor(100);
        assertTrue(KKJAdsAdmob.getIsReadyReward());
        assertFalse(KKJAdsAdmob.getIsLoading());
        GameHost.idleFor(500);
        assertTrue(KKJAdsAdmob.getIsReady());
    }

    @Test
    public void aRewardedVideoWatchedToTheEndStopsTheProcessThenRewards() {
        KKJAdsAdmob.preloadReward();
        GameHost.idle();
        assertTrue(KKJAdsAdmob.getIsReadyReward());

        KKJAdsAdmob.showWithReward();
        // Idling for the full video length counts as watching to the end, so closing gives the
        // stop and then the reward, in that order.
        GameHost.idleFor(AdScreen.VIDEO_MILLIS);
        GameHost.closeAd();
        assertEquals(asList("KKJAdsAdmob.stopProcess()", "KKJAdsAdmob.rewardCallback()"), GameHost.calls());
        assertFalse(KKJAdsAdmob.getIsReadyReward());
    }

    @Test
    public void aRewardedVideoClosedBeforeItsEndGrantsNothing() {
        KKJAdsAdmob.preloadReward();
        GameHost.idle();
        KKJAdsAdmob.showWithReward();
        // Closing 1000 ms before the end gives the stop but no reward.
        GameHost.idleFor(AdScreen.VIDEO_MILLIS - 1000);
        GameHost.closeAd();
        assertEquals(asList("KKJAdsAdmob.stopProcess()"), GameHost.calls());
    }

    @Test
    public void theActivityLifecycleReachesTheRewardedVideoOnlyWhileItIsOnScreen() {
        game.pause().resume();
        KKJAdsAdmob.preloadReward();
        GameHost.idle();
        KKJAdsAdmob.showWithReward();
        GameHost.idle();
        game.pause().resume();
        GameHost.closeAd();
        game.pause().resume();
        KKJAdsAdmob.preloadReward();
        GameHost.idle();
        KKJAdsAdmob.showWithReward();
        GameHost.idle();
        game.pause().stop().destroy();
        // Only the pause and resume while the first video is up, and the pause and destroy while
        // the second is up, reach the video; the pairs before the first show and after its close
        // log nothing.
        assertEquals(asList("pause", "resume", "pause", "destroy"), adLog());
    }

    /**
     * Messages logged under the RewardedVideoAd tag, in the order they were logged.
     */
    private static List<String> adLog() {
        List<String> log = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RewardedVideoAd")) {
            log.add(item.msg);
        }
        return log;
    }
}
