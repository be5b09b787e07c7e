/*
 * Tracks whether Unity Ads interstitial and rewarded placements are ready or loading, and reports
 * ad completion to native code. Static entry points run the SDK work on the activity's UI thread
 * through one lazily created shared instance, which is also the listener given to
 * UnityAds.initialize. SDK callbacks update the ready and loading flags, and the static getters
 * read them back. setup must store the ads ID before setupSDK, preload or preloadReward starts
 * initialization. A finished rewarded ad calls the native rewardCallback only when the SDK reports
 * it completed.
 */
package elviTec.data;

import android.os.Handler;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.cpp.AppActivity;

public class KKJAdsUnity implements IUnityAdsListener {

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a half-built object.
     * After clearInstance, the next getInstance builds a fresh object with every flag false, so a
     * later preload initializes the SDK again.
     */
    private static volatile KKJAdsUnity m_Instance;

    /**
     * Two sets of flags: isPreloaded and isLoading cover every placement other than
     * "rewardedVideoZone", and the two reward flags cover that placement. SDK callbacks and
     * UI-thread runnables write them; the static getters read them.
     */
    public boolean isPreloaded;
    public boolean isRewardPreloaded;
    public boolean isLoading;
    public boolean isLoadingReward;
    public boolean isSetup;
    /**
     * Passed as the game ID to UnityAds.initialize inside setupSDK's runnable, so it stays null
     * unless setup ran first.
     */
    public String adsID;

    public static KKJAdsUnity getInstance() {
        if (m_Instance == null) {
            synchronized (KKJAdsUnity.class) {
                if (m_Instance == null) m_Instance = new KKJAdsUnity();
            }
        }
        return m_Instance;
    }

    public static void clearInstance() {
        if (m_Instance != null) m_Instance = null;
    }

    public void onResume(){

    }


    //Unity Ads Listener

    @Override
    public void onUnityAdsReady(String placementId) {
        Log.d("#####[KKJAdsUnity]", "onUnityAdsReady: " + placementId);
        // Any placement ID other than "rewardedVideoZone" is counted as the interstitial, whatever
        // its name.
        if(placementId.equals("rewardedVideoZone")) {
            isRewardPreloaded = true;
            isLoadingReward = false;
        } else {
            isPreloaded = true;
            isLoading = false;
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Log.d("#####[KKJAdsUnity]", "onUnityAdsStart");
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        Log.d("#####[KKJAdsUnity]", "onUnityAdsFinish");
        // The flag refresh and the native calls are posted to the UI thread, the same thread that
        // show and the preload timeouts use.
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                if(placementId.equals("rewardedVideoZone")) {
                    // Readiness is asked of the SDK again rather than forced false, because show
                    // already cleared the flag and the next ad may already be cached.
                    isRewardPreloaded = UnityAds.isReady("rewardedVideoZone");
                } else {
                    isPreloaded = UnityAds.isReady("defaultZone");
                }
                // stopProcess runs on every finish, whatever the finish state, and before any
                // reward is granted.
                stopProcess();
                if(placementId.equals("rewardedVideoZone")) {
                    // A finish state of SKIPPED or ERROR grants nothing, so only a fully watched
                    // rewarded ad reaches native code.
                    if(finishState == UnityAds.FinishState.COMPLETED) {
                        rewardCallback();
                    }
                }
            }
        });
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
        Log.d("#####[KKJAdsUnity]", "onUnityAdsError");
        // Clearing both flags lets the next preload or preloadReward call pass its guard and makes
        // the loading getter report false.
        if(placementId.equals("rewardedVideoZone")) {
            isRewardPreloaded = false;
            isLoadingReward = false;
        } else {
            isPreloaded = false;
            isLoading = false;
        }
    }


    //JNI Bindings
    public static native void rewardCallback();
    public static native void startProcess();
    public static native void stopProcess();


    //Public Methods

    public static boolean getIsReady() {
        return getInstance().isPreloaded;
    }
    public static boolean getIsReadyReward() {
        return getInstance().isRewardPreloaded;
    }
    public static boolean getIsLoading() {
        return getInstance().isLoading;
    }
    public static boolean getIsLoadingReward() { return getInstance().isLoadingReward; }


    /**
     * Only stores the ID; nothing reaches the SDK until setupSDK runs.
     */
    public static void setup(String aID) {
        Log.d("#####[KKJAdsUnity]","setup :"+aID);
        getInstance().adsID = aID;
    }

    public static void setupSDK() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The loading flags are raised before initialize. They are lowered later by
                // onUnityAdsReady, onUnityAdsError or the 5000 ms timeout in preload.
                getInstance().isSetup = true;
                getInstance().isLoading = true;
                getInstance().isLoadingReward = true;
                UnityAds.initialize(AppActivity.instance, getInstance().adsID, getInstance());
            }
        });
    }


    /**
     * Requests no ad itself; loading comes from SDK initialization. This call only makes sure
     * setup has started and arms a timeout for the loading flag.
     */
    public static void preload() {
        if (!getInstance().isPreloaded) {
            Log.d("#####[KKJAdsUnity]", "preload()");

            if(!getInstance().isSetup) {
                setupSDK();
            }

            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is built inside the UI runnable, so it binds to the main looper.
                    // If neither a ready nor an error callback has lowered isLoading after 5000
                    // ms, it is cleared here; isPreloaded stays as it is.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getInstance().isLoading) {
                                getInstance().isLoading = false;
                            }
                        }
                    }, 5000);
                }
            });
        }
    }
    /**
     * The delay is in seconds, for example 1.5f becomes 1500 ms. A zero or negative delay calls
     * preload at once on the calling thread instead of posting to the UI thread.
     */
    public static void preloadWithDelay(final float aDelay) {
        if (aDelay <= 0)
            preload();
        else {
            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preload();
                        }
                    }, (long) (aDelay * 1000));
                }
            });
        }
    }


    /**
     * Same steps as preload, applied to the rewarded flags.
     */
    public static void preloadReward() {
        if (!getInstance().isRewardPreloaded) {
            Log.d("#####[KKJAdsUnity]", "preloadReward()");

            if(!getInstance().isSetup) {
                setupSDK();
            }

            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getInstance().isLoadingReward) {
                                getInstance().isLoadingReward = false;
                            }
                        }
                    }, 5000);
                }
            });
        }
    }
    public static void preloadRewardWithDelay(final float aDelay) {
        if (aDelay <= 0)
            preloadReward();
        else {
            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preloadReward();
                        }
                    }, (long) (aDelay * 1000));
                }
            });
        }
    }





    /**
     * Readiness is checked live on the UI thread. If the ad is not ready, nothing is shown and no
     * callback follows. Clearing isPreloaded lets the next preload pass its guard until
     * onUnityAdsFinish re-queries the SDK.
     */
    public static void show() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( UnityAds.isReady("defaultZone") ) {
                    Log.d("#####[KKJAdsUnity]", "show");
                    UnityAds.show(AppActivity.instance, "defaultZone");
                    getInstance().isPreloaded = false;
                }
            }
        });
    }
    public static void showWithReward() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( UnityAds.isReady("rewardedVideoZone") ) {
                    Log.d("#####[KKJAdsUnity]", "showWithReward");
                    UnityAds.show(AppActivity.instance, "rewardedVideoZone");
                    getInstance().isRewardPreloaded = false;
                }
            }
        });
    }
    /**
     * Only logs; no SDK call is made.
     */
    public static void hide() {
        Log.d("#####[KKJAdsUnity]", "hide");
    }


}
