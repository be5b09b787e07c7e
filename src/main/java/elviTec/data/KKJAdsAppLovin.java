/*
 * Bridges AppLovin interstitial and incentivized ads to native game code through static methods on
 * one lazily created singleton holding the status flags. setup, run on the UI thread, initializes
 * the SDK and creates the reward ad object; interstitials are fetched through the SDK's ad service
 * instead. The preload methods set a loading flag before posting the request, and the load
 * listeners set the preloaded flag or clear the loading flag. The show methods clear the preloaded
 * flag after showing. When an ad is hidden, native stopProcess runs, and rewardCallback follows
 * only after the reward listener verified a reward.
 */
package elviTec.data;

import android.os.Handler;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

public class KKJAdsAppLovin
{
	/**
	 * Volatile for the double-checked locking in getInstance; clearInstance drops the object, so
	 * the next getInstance starts over with all flags false and no ads.
	 */
	private static volatile KKJAdsAppLovin instance = null;
	
	///////////////////	
	// public fields
	public boolean isPreloaded;	
	public boolean isRewardPreloaded;
	public boolean isLoading;
	public boolean isLoadingReward;
	public boolean isSuccessRewardViewing;
	/**
	 * Set at the end of setup's UI-thread block, once rewardAd exists.
	 */
	public boolean isSetup;
	
	// asset field
	public AppLovinAd interstitialAd;
	/**
	 * Null until setup's UI-thread block runs.
	 */
	public AppLovinIncentivizedInterstitial rewardAd;
				
	public KKJAdsAppLovin()
	{		
	}
	
	
	public void onResume() 
	{		
	}

	static public KKJAdsAppLovin getInstance()
	{
		if (instance == null) 
		{
			synchronized (KKJAdsAppLovin.class)
			{
				if (instance == null)
					instance = new KKJAdsAppLovin();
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
	
	public static boolean getIsReady()
	{
		return KKJAdsAppLovin.getInstance().isPreloaded;
	}
	
	public static boolean getIsReadyReward()
	{
		return KKJAdsAppLovin.getInstance().isRewardPreloaded;
	}
	
	public static boolean getIsLoading()
	{
		return KKJAdsAppLovin.getInstance().isLoading;
	}
	
	public static boolean getIsLoadingReward()
	{
		return KKJAdsAppLovin.getInstance().isLoadingReward;
	}
		
	// initializes the SDK and creates the reward ad object
	public static void setup()
	{		
		Log.d("#####[KKJAdsAppLovin]","setup");		
		
		AppActivity.instance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AppLovinSdk.initializeSdk(AppActivity.getContext());
				KKJAdsAppLovin.getInstance().rewardAd = AppLovinIncentivizedInterstitial.create(AppActivity.instance);
				KKJAdsAppLovin.getInstance().isSetup = true;
			}
		});		
	}
	
	// request to load interstitial ads
	public static void preload()
	{		
		if( !KKJAdsAppLovin.getInstance().isPreloaded &&
			!KKJAdsAppLovin.getInstance().isLoading)
		{
			Log.d("#####[KKJAdsAppLovin]","preload");
			KKJAdsAppLovin.getInstance().isLoading = true;
			
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {	        
			    	// The ad service delivers the ad to the listener; it is stored so show can
			    	// render it later.
			    	AppLovinSdk.getInstance(AppActivity.instance).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
					{
						@Override
						public void adReceived(AppLovinAd ad)
						{						
							Log.d("#####[KKJAdsAppLovin]","interstitial adReceived");
							KKJAdsAppLovin.getInstance().interstitialAd = ad;
							KKJAdsAppLovin.getInstance().isPreloaded = true;
							KKJAdsAppLovin.getInstance().isLoading = false;
						}
			
						@Override
						public void failedToReceiveAd(int errorCode)
						{
							Log.d("#####[KKJAdsAppLovin]","interstitial failedToReceiveAd");
							// Only the loading flag is cleared, so the next preload call makes a
							// new request.
							KKJAdsAppLovin.getInstance().isLoading = false;
						}
					});		     					
			    }
			});				
		}		
	}
	
	/**
	 * Delay in seconds: 2.5 becomes a 2500 ms post. Zero or below loads at once on the caller's
	 * thread; the Handler is built on the UI thread so it posts to the main looper.
	 */
	public static void preloadWithDelay(final float aDelay)
	{
		if(aDelay <= 0)
		{
			KKJAdsAppLovin.preload();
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
			    	    	KKJAdsAppLovin.preload();
			    	    }
			    	}, (long)(aDelay * 1000));			    	
			    }
			});
		}
	}
	
	// request to load reward ads
	public static void preloadReward()
	{
		if( !KKJAdsAppLovin.getInstance().isRewardPreloaded &&
			!KKJAdsAppLovin.getInstance().isLoadingReward)
		{
			Log.d("#####[KKJAdsAppLovin]","preloadReward");
			KKJAdsAppLovin.getInstance().isLoadingReward = true;
			
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	// The received ad passed to the listener is not stored; show is later called
			    	// on rewardAd itself.
			    	KKJAdsAppLovin.getInstance().rewardAd.preload(new AppLovinAdLoadListener()
					{
						@Override
						public void adReceived(AppLovinAd appLovinAd)
						{
							Log.d("#####[KKJAdsAppLovin]","Reward adReceived");
							KKJAdsAppLovin.getInstance().isRewardPreloaded = true;
							KKJAdsAppLovin.getInstance().isLoadingReward = false;
						}
			
						@Override
						public void failedToReceiveAd(int i)
						{
							Log.d("#####[KKJAdsAppLovin]","Reward failedToReceiveAd");
							// Clearing only the loading flag lets the next preloadReward retry.
							KKJAdsAppLovin.getInstance().isLoadingReward = false;
						}
					});
			    }
			});			
		}
	}
	
	/**
	 * Same timing rules as preloadWithDelay, for the reward ad.
	 */
	public static void preloadRewardWithDelay(final float aDelay)
	{
		if(aDelay <= 0)
		{
			KKJAdsAppLovin.preloadReward();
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
			    	    	KKJAdsAppLovin.preloadReward();
			    	    }
			    	}, (long)(aDelay * 1000));
			    }
			});
		}
	}
	
	// show ads
	public static void show()
	{
		// Each show builds a new dialog whose hide listener calls stopProcess; isPreloaded is
		// cleared right after showAndRender so the next preload can fetch another ad.
		if(KKJAdsAppLovin.getInstance().isPreloaded)
		{
			Log.d("#####[KKJAdsAppLovin]","show");
		
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {					
					AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AppActivity.instance), AppActivity.instance);					
					interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener()
					{
						@Override
						public void adDisplayed(AppLovinAd appLovinAd)
						{
							Log.d("#####[KKJAdsAppLovin]","adDisplayed");
						}
						
						@Override
						public void adHidden(AppLovinAd appLovinAd)
						{
							Log.d("#####[KKJAdsAppLovin]","adHidden");
							
							AppActivity.instance.runOnUiThread(new Runnable()
			        		{
			        			public void run()
			        			{
			        				KKJAdsAppLovin.stopProcess();
			        			}
			        		});
						}
					});
					interstitialAd.showAndRender(KKJAdsAppLovin.getInstance().interstitialAd);
					
					KKJAdsAppLovin.getInstance().isPreloaded = false;
			    }
			});			
		}
	}
	
	// show reward ads
	public static void showWithReward()
	{
		if(KKJAdsAppLovin.getInstance().isRewardPreloaded)
		{
			Log.d("#####[KKJAdsAppLovin]","showWithReward");
			// Reset before posting so a reward verified in an earlier viewing cannot reach
			// rewardCallback this time.
			KKJAdsAppLovin.getInstance().isSuccessRewardViewing = false;
		
			AppActivity.instance.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	// The null check covers a call before setup's runnable has run. If the ad is
			    	// not ready (e.g. expired), nothing is shown and isRewardPreloaded is cleared, so
			    	// the next preloadReward loads another.
			    	if( (KKJAdsAppLovin.getInstance().rewardAd != null  &&
				    	 KKJAdsAppLovin.getInstance().rewardAd.isAdReadyToDisplay()))
			    	{
				    	// Only userRewardVerified sets the success flag; over quota, rejected,
				    	// failed validation and declined just log, so rewardCallback is skipped.
				    	// The null leaves the third listener slot unset.
				    	KKJAdsAppLovin.getInstance().rewardAd.show(AppActivity.instance, new AppLovinAdRewardListener()
						{
							@Override
							public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map)
							{
								Log.d("#####[KKJAdsAppLovin]","userRewardVerified");
								KKJAdsAppLovin.getInstance().isSuccessRewardViewing = true;
							}
						
							@Override
							public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map)
							{
								Log.d("#####[KKJAdsAppLovin]","userOverQuota");
							}
		
							@Override
							public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map)
							{
								Log.d("#####[KKJAdsAppLovin]","userRewardRejected");
							}
		
							@Override
							public void validationRequestFailed(AppLovinAd appLovinAd, int i)
							{
								Log.d("#####[KKJAdsAppLovin]","validationRequestFailed");
							}
		
							@Override
							public void userDeclinedToViewAd(AppLovinAd appLovinAd)
							{
								Log.d("#####[KKJAdsAppLovin]","userDeclinedToViewAd");
							}
						},
						null,
						new AppLovinAdDisplayListener()
						{
							@Override
							public void adDisplayed(AppLovinAd appLovinAd)
							{
								Log.d("#####[KKJAdsAppLovin]","adDisplayed");
							}
		
							@Override
							public void adHidden(AppLovinAd appLovinAd)
							{
								Log.d("#####[KKJAdsAppLovin]","adHidden");
							
								AppActivity.instance.runOnUiThread(new Runnable()
				        		{
				        			public void run()
				        			{
				        				// stopProcess runs before the reward check, matching the
				        				// order used on the interstitial path.
				        				KKJAdsAppLovin.stopProcess();				        				
				        				if(KKJAdsAppLovin.getInstance().isSuccessRewardViewing)
				    					{
				        					KKJAdsAppLovin.rewardCallback();
				    					}
				        			}
				        		});
							}
						});
						
						// Cleared after show is called so a later preloadReward can load the next
						// ad.
						KKJAdsAppLovin.getInstance().isRewardPreloaded = false;
				    }		    	
				    else
				    {
				    	KKJAdsAppLovin.getInstance().isRewardPreloaded = false;
				    }
			    }
			});	
		}		
	}
	
	// only logs; nothing is hidden
	public static void hide()
	{
		Log.d("#####[KKJAdsAppLovin]","hide");		
	}
		
	/**
	 * Native entry points: stopProcess is called each time an ad is hidden, and rewardCallback
	 * only after a verified reward.
	 */
	public native static void rewardCallback();
	public native static void startProcess();
	public native static void stopProcess();
}
