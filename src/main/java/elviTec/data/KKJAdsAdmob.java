/*
 * Bridges Google Mobile Ads interstitial and rewarded video ads to native game code through static
 * methods on one lazily created singleton that holds every status flag. setup must run first: on
 * the UI thread it initializes the SDK, builds both ad objects and attaches listeners that write
 * the flags. preload and preloadReward set a loading flag, then post a load request to the UI
 * thread; the show methods check the preloaded flag, confirm the ad is loaded on the UI thread and
 * show it. When an ad closes, native stopProcess runs, and rewardCallback follows only if a reward
 * was earned.
 */
package elviTec.data;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.cpp.AppActivity;

public class KKJAdsAdmob
{
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object; after
	 * clearInstance the next getInstance makes a new object with every flag false and no ad
	 * objects.
	 */
	private static volatile KKJAdsAdmob instance = null;
	
	///////////////////	
	// public fields
	public boolean isPreloaded;
	/**
	 * Set by onRewardedVideoAdLoaded and cleared whenever showWithReward's UI-thread block runs,
	 * whether or not the video was actually shown.
	 */
	public boolean isRewardPreloaded;
	/**
	 * Guards against duplicate requests: set before a load is posted, cleared by the loaded or
	 * failed callback, and while true preload does nothing.
	 */
	public boolean isLoading;
	public boolean isLoadingReward;
	
	/**
	 * True from a successful rewarded show until the close runnable runs; it gates the pause and
	 * resume forwarding.
	 */
	public boolean isViewingReward;
	/**
	 * Reset at each showWithReward call, set by onRewarded, and read by the close runnable to
	 * decide whether rewardCallback runs.
	 */
	public boolean isSuccessRewardViewing;
	
	// admob field
	public InterstitialAd mInterstitialAd;
	public RewardedVideoAd mRewardedVideoAd;	
	/**
	 * Kept from setup because the rewarded video object takes the unit id on every loadAd call
	 * instead of holding it.
	 */
	public String adsIDReward;
	
	public void onResume() 
	{
		// Pause and resume are forwarded only while a rewarded video is on screen, from a
		// successful show until its close callback; destroy whenever setup made the ad.
		if(this.isViewingReward)
		{
			this.mRewardedVideoAd.resume(AppActivity.instance);
		}
	}
	
	public void onPause() 
	{
		if(this.isViewingReward)
		{
			this.mRewardedVideoAd.pause(AppActivity.instance);
		}
	}
	
	public void onDestroy() 
	{
		// mRewardedVideoAd is still null until setup's UI-thread block has run.
		if(this.mRewardedVideoAd != null)
		{
			this.mRewardedVideoAd.destroy(AppActivity.instance);
		}
	}

	static public KKJAdsAdmob getInstance()
	{
		if (instance == null) 
		{
			synchronized (KKJAdsAdmob.class)
			{
				if (instance == null)
					instance = new KKJAdsAdmob();
			}
		}
		return instance;
	}
	
	static public void clearInstance()
	{
		if (instance != null) 
		{
			instance = null;
		}
	}
	
	/**
	 * These getters read the flags on the caller's thread, while the listeners write them on the
	 * UI thread.
	 */
	public static boolean getIsReady()
	{
		return KKJAdsAdmob.getInstance().isPreloaded;
	}
	
	public static boolean getIsReadyReward()
	{
		return KKJAdsAdmob.getInstance().isRewardPreloaded;
	}
	
	public static boolean getIsLoading()
	{
		return KKJAdsAdmob.getInstance().isLoading;
	}
	
	public static boolean getIsLoadingReward()
	{
		return KKJAdsAdmob.getInstance().isLoadingReward;
	}
	
	// initializes the SDK and creates the interstitial and reward ad objects
	public static void setup(final String aID, final String aInterstitialID, final String aRewardID)
	{
		Log.d("#####[KKJAdsAdmob]","setup :" + aID);
		Log.d("#####[KKJAdsAdmob]","InterstitialID :" + aInterstitialID);
		Log.d("#####[KKJAdsAdmob]","RewardID :" + aRewardID);
		
		// Returns before the ad objects exist; runnables posted later through runOnUiThread from
		// another thread queue behind this one, so preload requests made after setup run after it.
		AppActivity.instance.runOnUiThread(new Runnable()
		{
		    public void run()
		    {		        
		    	MobileAds.initialize(AppActivity.instance, aID);
		    	
		    	KKJAdsAdmob.getInstance().mInterstitialAd = new InterstitialAd(AppActivity.instance);
		    	KKJAdsAdmob.getInstance().mInterstitialAd.setAdUnitId(aInterstitialID);
		    	KKJAdsAdmob.getInstance().mInterstitialAd.setAdListener(new AdListener()
		        {    		        	
		        	public void onAdOpened()
		        	{		        		
		        	}
		        	
		        	public void onAdLoaded()
		        	{
		        		Log.d("#####[KKJAdsAdmob]","interstitial onAdLoaded");
		        		
		        		// With isPreloaded true, preload makes no new request until show clears
		        		// it.
		        		KKJAdsAdmob.getInstance().isPreloaded = true;
		        		KKJAdsAdmob.getInstance().isLoading = false;
		        	}
		        	
		        	public void onAdFailedToLoad(int error)	
		        	{
		        		Log.d("#####[KKJAdsAdmob]","interstitial onAdFailedToLoad" + error);
		        		// Only the loading flag is cleared; isPreloaded stays false, so the next
		        		// preload retries. The error code is only logged.
		        		KKJAdsAdmob.getInstance().isLoading = false;
		        	}
		        	
		        	public void onAdLeftApplication()
		        	{		        		
		        	}
		        	
		        	public void onAdClosed()	
		        	{
		        		Log.d("#####[KKJAdsAdmob]","interstitial onAdClosed");
		        		AppActivity.instance.runOnUiThread(new Runnable()
		        		{
		        			public void run()
		        			{
		        				KKJAdsAdmob.stopProcess();
		        			}
		        		});		        		
		        	}
		        });
		    	
		    	KKJAdsAdmob.getInstance().adsIDReward = aRewardID;		    			    	
		    	KKJAdsAdmob.getInstance().mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AppActivity.instance);
		    	KKJAdsAdmob.getInstance().mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
		    	{
				    @Override
				    public void onRewardedVideoAdLoaded() 
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewardedVideoAdLoaded");
				    	KKJAdsAdmob.getInstance().isRewardPreloaded = true;
				    	KKJAdsAdmob.getInstance().isLoadingReward = false;
				    }

				    @Override
				    public void onRewardedVideoAdOpened() 
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewardedVideoAdOpened");
				    }

				    @Override
				    public void onRewardedVideoStarted() 
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewardedVideoStarted");
				    }

				    @Override
				    public void onRewardedVideoAdClosed() 
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewardedVideoAdClosed");
				    	AppActivity.instance.runOnUiThread(new Runnable()
		        		{
		        			public void run()
		        			{
		        				// stopProcess runs first, then rewardCallback only if onRewarded
		        				// fired during this viewing; isViewingReward is cleared last,
		        				// which stops the pause and resume forwarding.
		        				KKJAdsAdmob.stopProcess();
		        				
		        				if(KKJAdsAdmob.getInstance().isSuccessRewardViewing)
		    					{
		        					KKJAdsAdmob.rewardCallback();
		    					}
		        				KKJAdsAdmob.getInstance().isViewingReward = false;
		        			}
		        		});
				    }

				    @Override
				    public void onRewarded(RewardItem reward) 
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewarded");
				    	
				    	// The reward item's type and amount are ignored; the native reward call
				    	// waits until the video is closed.
				    	KKJAdsAdmob.getInstance().isSuccessRewardViewing = true;
				    }

				    @Override
				    public void onRewardedVideoAdLeftApplication() 
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewardedVideoAdLeftApplication");				    	
				    }

				    @Override
				    public void onRewardedVideoAdFailedToLoad(int errorCode) 
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewardedVideoAdFailedToLoad");
				    	// Same rule as the interstitial: clearing the loading flag lets the next
				    	// preloadReward try again.
				    	KKJAdsAdmob.getInstance().isLoadingReward = false;
				    }
				    
				    @Override
				    public void onRewardedVideoCompleted()
				    {
				    	Log.d("#####[KKJAdsAdmob]","onRewardedVideoCompleted");
				    }
				});
		    }
		});				
	}
	
	// request to load interstitial ads
	public static void preload()
	{		
		if( !KKJAdsAdmob.getInstance().isPreloaded &&
			!KKJAdsAdmob.getInstance().isLoading)
		{
			Log.d("#####[KKJAdsAdmob]","preload");
			// The flag is set on the caller's thread before posting, so a second call made before
			// the UI thread runs the request sees it and returns.
			KKJAdsAdmob.getInstance().isLoading = true;
			
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	KKJAdsAdmob.getInstance().mInterstitialAd.loadAd(new AdRequest.Builder().build());
			    }
			});
		}		
	}
	
	/**
	 * Delay is in seconds: 1.5 becomes a 1500 ms post. Zero or below calls preload directly on the
	 * caller's thread; otherwise the Handler is created inside the UI runnable so it posts to the
	 * main looper.
	 */
	public static void preloadWithDelay(final float aDelay)
	{
		if(aDelay <= 0)
		{
			KKJAdsAdmob.preload();
		}
		else
		{
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	new Handler().postDelayed(new Runnable() 
			    	{
			    	    public void run() 
			    	    {
			    	    	KKJAdsAdmob.preload();
			    	    }
			    	}, (long)(aDelay * 1000));
			    }
			});
		}
	}
	
	// request to load reward ads
	public static void preloadReward()
	{
		if( !KKJAdsAdmob.getInstance().isRewardPreloaded &&
			!KKJAdsAdmob.getInstance().isLoadingReward)
		{
			Log.d("#####[KKJAdsAdmob]","preloadReward");
			KKJAdsAdmob.getInstance().isLoadingReward = true;
			
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	KKJAdsAdmob.getInstance().mRewardedVideoAd.loadAd(
			    			KKJAdsAdmob.getInstance().adsIDReward,
							new AdRequest.Builder().build());
			    }
			});
		}
	}
	
	/**
	 * Same timing rules as preloadWithDelay, applied to the rewarded video.
	 */
	public static void preloadRewardWithDelay(final float aDelay)
	{
		if(aDelay <= 0)
		{
			KKJAdsAdmob.preloadReward();
		}
		else
		{
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	new Handler().postDelayed(new Runnable() 
			    	{
			    	    public void run() 
			    	    {
			    	    	KKJAdsAdmob.preloadReward();
			    	    }
			    	}, (long)(aDelay * 1000));
			    }
			});
		}
	}
	
	// show ads
	public static void show()
	{
		// Both branches clear isPreloaded so a later preload can fetch a fresh ad; when the ad is
		// not loaded nothing is shown and stopProcess is not called.
		if(KKJAdsAdmob.getInstance().isPreloaded)
		{
			Log.d("#####[KKJAdsAdmob]","show");
		
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	// check loaded
			    	if (!KKJAdsAdmob.getInstance().mInterstitialAd.isLoaded())
					{
			    		Log.d("#####[KKJAdsAdmob]","show error!!! not loaded!!!");
			    		KKJAdsAdmob.getInstance().isPreloaded = false;
					}
			    	else
			    	{
			    		KKJAdsAdmob.getInstance().mInterstitialAd.show();
			    		KKJAdsAdmob.getInstance().isPreloaded = false;
			    	}		    	
			    }
			});
		}
	}
	
	// show reward ads
	public static void showWithReward()
	{
		if(KKJAdsAdmob.getInstance().isRewardPreloaded)
		{
			Log.d("#####[KKJAdsAdmob]","showWithReward");
			// Cleared before posting so a reward earned in an earlier viewing cannot trigger
			// rewardCallback for this one.
			KKJAdsAdmob.getInstance().isSuccessRewardViewing = false;
		
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	// check loaded
			    	if (!KKJAdsAdmob.getInstance().mRewardedVideoAd.isLoaded())
					{
			    		Log.d("#####[KKJAdsAdmob]","showWithReward error!!! not loaded!!!");
			    		KKJAdsAdmob.getInstance().isRewardPreloaded = false;
					}
			    	else
			    	{
			    		KKJAdsAdmob.getInstance().mRewardedVideoAd.show();
			    		// Set only when show was actually called, so only a displayed video gets
			    		// its pause and resume forwarded.
			    		KKJAdsAdmob.getInstance().isViewingReward = true;
			    		KKJAdsAdmob.getInstance().isRewardPreloaded = false;
			    	}		    	
			    }
			});	
		}		
	}
	
	// only logs; nothing is hidden
	public static void hide()
	{
		Log.d("#####[KKJAdsAdmob]","hide");		
	}
		
	/**
	 * Native entry points. rewardCallback runs after a rewarded video that earned a reward closes,
	 * and stopProcess runs after each ad closes.
	 */
	public native static void rewardCallback();
	public native static void startProcess();
	public native static void stopProcess();
}
