/*
 * Bridges native game code to Google Play Games: it starts connections through
 * AppActivity.instance, opens the leaderboard and achievement screens on the UI thread, submits
 * scores and achievement progress, and loads the player's score, rank and achievements
 * asynchronously. Each load method answers through a native callback posted to the UI thread, with
 * -1 or a bare finish call when disconnected or when the request fails. saveAchievement relies on
 * state shared through the two step maps, which loadAchievement fills. Until loadAchievement has
 * succeeded, progress for an achievement id is silently dropped.
 */
package elviTec.data;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;

public class KKJGameServiceGoogle {
	/**
	 * Request codes passed to startActivityForResult so the activity's onActivityResult can tell
	 * which Play Games screen returned.
	 */
	private static final int RC_LEADERBOARD_UI = 13001;
    private static final int RC_ACHIEVEMENT_UI = 13002;
    
    /**
     * Collects each distinct board id passed to saveScore, whether or not the score was actually
     * submitted.
     */
    private static ArrayList<String>  _leaderboardIdList = new ArrayList<String>();

    /**
     * Current step per achievement id, filled by loadAchievement: the server's steps for
     * incremental achievements, 1 or 0 for unlocked or locked ones. saveAchievement sends only the
     * difference from this value.
     */
    private static Map<String, Integer> _currentStepMp = new HashMap<String, Integer>();
    /**
     * Total steps per achievement id, where non-incremental achievements are stored as 1.
     * saveAchievement ignores ids missing here and unlocks instead of incrementing when the total
     * is 1.
     */
    private static Map<String, Integer> _totalStepMp   = new HashMap<String, Integer>();
    
    /**
     * The connection state is owned by AppActivity; this class only reads it and never sets it.
     */
    public static boolean getIsConnected()
    {
    	return AppActivity.instance.isConnected_PlayGame;
    }
    
    /**
     * Sets the two AppActivity flags read by its connection logic, before a user-requested
     * reconnect from the show methods.
     */
    public static void setEnableConnectErrorMessage()
    {
    	AppActivity.instance.isPerformedActivityConnect_PlayGame = false;
    	AppActivity.instance.isEnableErrorAlert_PlayGame = true;
    }
    
    /**
     * Does nothing when already connected; otherwise connectPlayGame is posted to the UI thread,
     * so this returns before any connection attempt runs.
     */
    public static void connect()
    {
    	if (getIsConnected())
    		return;
    	
    	AppActivity.instance.runOnUiThread (
                new Runnable() {
                    public void run() {
                    	AppActivity.instance.connectPlayGame();
                    }
                });
    }
    
    /**
     * When disconnected, no screen is shown: a connection attempt starts with error alerts
     * enabled, and the caller has to call showLeaderboard again once connected.
     */
    public static void showLeaderboard() {
    	if ( !getIsConnected() ) {
    		Log.d("*****","[KKJGameServiceGoogle] showLeaderboard Fail: play games disconnected!!!");
    		setEnableConnectErrorMessage();
        	connect();
    		return;
    	}
    	
    	AppActivity.instance.runOnUiThread (
                new Runnable() {
                    public void run() {
                    	// Uses the last signed-in account; the intent is fetched asynchronously
                    	// and the screen opens only on success, because no failure listener is
                    	// attached.
                    	Games.getLeaderboardsClient(AppActivity.instance,
                                GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                                .getAllLeaderboardsIntent()
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        AppActivity.instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                    }
                                });
                    }
                });
    }
    
    /**
     * Same flow as showLeaderboard, but for the achievements screen.
     */
    public static void showAchievement() {
    	if ( !getIsConnected() ) {
    		Log.d("*****","[KKJGameServiceGoogle] showAchievement Fail: play games disconnected!!!");
    		setEnableConnectErrorMessage();
    		connect();
    		return;
    	}
    	
    	AppActivity.instance.runOnUiThread (
                new Runnable() {
                    public void run() {
                    	Games.getAchievementsClient(AppActivity.instance,
                                GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                                .getAchievementsIntent()
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                    	AppActivity.instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                    }
                                });
                    }
                });
    }
    
    /**
     * The id is recorded before any check. Submission happens only when connected and the score is
     * positive, so 0 or negative scores are never sent, and no listener observes the result.
     */
    public static void saveScore( int aScore, String aBoardID )
    {
    	if (!_leaderboardIdList.contains(aBoardID)) {
    		_leaderboardIdList.add(aBoardID);
    	}
    	
    	if ( getIsConnected() && aScore > 0 ) 
    	{
    		Games.getLeaderboardsClient(AppActivity.instance,
                    GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                    .submitScore(aBoardID, aScore);
    		
    		Log.d("*****","[KKJGameServiceGoogle] saveScore:"+aScore+" id:"+aBoardID);
    	}
    }
    
    /**
     * Always answers through loadScoreCallback on the UI thread: the raw all-time public score, or
     * -1 when disconnected, when the player has no entry, or when the request fails.
     */
    public static void loadScore( String aBoardID )
    {
    	if ( !getIsConnected() ) {
    		Log.d("*****","[KKJGameServiceGoogle] loadScore Fail: play games disconnected!!!");
    		AppActivity.instance.runOnUiThread (
	                new Runnable() {
	                    public void run() {
		                	loadScoreCallback(-1);
	                    }
	                });
    		return;
    	}
    	
    	Games.getLeaderboardsClient(AppActivity.instance, 
                GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                .loadCurrentPlayerLeaderboardScore(aBoardID, 
                		                           LeaderboardVariant.TIME_SPAN_ALL_TIME, 
                		                           LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        // Stays -1 when the result or its score is null, which covers a player
                        // with no score on this board.
                        long value = -1;
                    	if (leaderboardScoreAnnotatedData != null && 
                    		leaderboardScoreAnnotatedData.get() != null) {
    	                    	value = leaderboardScoreAnnotatedData.get().getRawScore();
                    	}
                    	
                    	final long finalValue = value;
                    	AppActivity.instance.runOnUiThread (
        	                new Runnable() {
        	                    public void run() {
				                	// The long raw score is narrowed to int to match the native
				                	// callback's parameter.
				                	loadScoreCallback((int) finalValue);
        	                    }
        	                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    	Log.d("*****","[KKJGameServiceGoogle] loadScore Fail: no score!!!");
                    	
                    	AppActivity.instance.runOnUiThread (
            	                new Runnable() {
            	                    public void run() {
    		                	        loadScoreCallback(-1);
            	                    }
            	                });
                    }
                });
    	
    }
    
    /**
     * Implemented in native code; this class calls it only from Runnables on the UI thread.
     */
    public static native void loadScoreCallback(int aScore) ;
    
    /**
     * Mirrors loadScore on the same all-time public board, but reports getRank instead of the raw
     * score, with -1 for every missing or failed case.
     */
    public static void loadRank( String aBoardID )
    {
    	if ( !getIsConnected() ) {
    		Log.d("*****","[KKJGameServiceGoogle] loadRank Fail: play games disconnected!!!");
    		AppActivity.instance.runOnUiThread (
	                new Runnable() {
	                    public void run() {
		                	loadRankCallback(-1);
	                    }
	                });
    		return;
    	}
    	
    	Games.getLeaderboardsClient(AppActivity.instance,
                GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                .loadCurrentPlayerLeaderboardScore(aBoardID,
                		                           LeaderboardVariant.TIME_SPAN_ALL_TIME, 
                		                           LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                    	long value = -1;
                    	if (leaderboardScoreAnnotatedData != null && leaderboardScoreAnnotatedData.get() != null) {
                    		value = leaderboardScoreAnnotatedData.get().getRank();
                    		
                    		// Logs both the numeric rank and the display form of the rank for the
                    		// same entry.
                    		Log.d("*****","[KKJGameServiceGoogle] loadRank Success: "+leaderboardScoreAnnotatedData.get().getRank() );
                            Log.d("*****","[KKJGameServiceGoogle] loadRank Success: "+leaderboardScoreAnnotatedData.get().getDisplayRank() );
                    	}
                    	
                    	final long finalValue = value;
                    	AppActivity.instance.runOnUiThread (
        	                new Runnable() {
        	                    public void run() {
				                	loadRankCallback((int) finalValue);
        	                    }
        	                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    	Log.d("*****","[KKJGameServiceGoogle] loadRank Fail: no rank!!!");
                    	
                    	AppActivity.instance.runOnUiThread (
            	                new Runnable() {
            	                    public void run() {
    		                	        loadRankCallback(-1);
            	                    }
            	                });
                    }
                });
    	
    }
    
    public static native void loadRankCallback  (int aRank) ;
    
    /**
     * Ignores the call when disconnected, when aPercent is 0 or less, or when the id was not
     * returned by a successful loadAchievement.
     */
    public static void saveAchievement( float aPercent/* 0~100 */, String aBoardID )
    {
    	if ( !getIsConnected() ) {
    		return;
    	}
    	
    	if ( aPercent <= 0 || !_totalStepMp.containsKey(aBoardID) )
    		return;

    	// A total above 1 means incremental. Percent is clamped to 100 and converted to steps, for
    	// example total 50 and 37% give round(18.5) = 19. With 10 current steps, the achievement
    	// is incremented by 9. An equal or lower percent sends nothing, so progress never moves
    	// backward.
    	if (_totalStepMp.get(aBoardID) > 1) {
        	float per = Math.min(aPercent, 100);
        	
        	int step = Math.round(_totalStepMp.get(aBoardID) * per / 100.0f);
        	int currentStep = _currentStepMp.get(aBoardID);
        	if (step > currentStep) {
	        	// The cache is updated before the request, so a repeated call with the same
	        	// percent does not send the same increment again.
	        	_currentStepMp.put(aBoardID, step);
	        	
	        	Games.getAchievementsClient(AppActivity.instance,
                        GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                        .increment(aBoardID, step-currentStep);
	
	    		Log.d("*****","[KKJGameServiceGoogle] saveAchievement:"+per+" increment:"+step+" id:"+aBoardID);
        	}
    	} 
    	else {
    		// A total of 1 covers non-incremental achievements and one-step incremental ones. Any
    		// positive percent unlocks them, for example 0.5.
    		Games.getAchievementsClient(AppActivity.instance,
                    GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                    .unlock(aBoardID);
    		
    		Log.d("*****","[KKJGameServiceGoogle] saveAchievement: unlock!!!"+aPercent+" id:"+aBoardID);
    	}
    }
    
    /**
     * Always ends with loadAchievementCallbackFinish on the UI thread: after the per-achievement
     * callbacks on success, or alone when disconnected or when the load fails.
     */
    public static void loadAchievement(  )
    {
    	if ( !getIsConnected() ) {
    		Log.d("*****","[KKJGameServiceGoogle] loadAchievement Fail: play games disconnected!!!");
    		
			AppActivity.instance.runOnUiThread (
	                new Runnable() {
	                    public void run() {
		                	loadAchievementCallbackFinish();
	                    }
	                });
    		return;
    	}
    	
    	// load(true) asks for fresh data from the server rather than the locally cached copy.
    	Games.getAchievementsClient(AppActivity.instance,
                GoogleSignIn.getLastSignedInAccount(AppActivity.instance))
                .load(true)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData) {
                        // The buffer is captured and walked later on the UI thread, so it must
                        // stay unreleased until the loop finishes.
                        final AchievementBuffer buffer = achievementBufferAnnotatedData.get();
                        // Make your changes on the UI thread.
                        AppActivity.instance.runOnUiThread (
                            new Runnable() {
                                public void run() {
                                    Iterator<Achievement> achievementIterator = buffer.iterator();
									
									while (achievementIterator.hasNext()) {
										Achievement achievement = achievementIterator.next();

										// Makes a separate String copy of the achievement id to
										// use as the map key and callback argument.
										String gid = new String( achievement.getAchievementId().toCharArray() );
										
										// The unlocked state is used only for achievements that
										// are not incremental.
										boolean unlock = (achievement.getState() == Achievement.STATE_UNLOCKED) ;
										
										if ( achievement.getType() == Achievement.TYPE_INCREMENTAL ) 
										{
											int cStep = achievement.getCurrentSteps();
											int tStep = achievement.getTotalSteps();
											
											// The float cast prevents integer division, which
											// would yield 0 for any partial progress. For example,
											// 3 of 8 steps gives 37.5.
											float percent = ( (float) cStep / tStep ) *100;
											
											Log.d("*****","[KKJGameServiceGoogle] loadAchievement:"+gid+" "+percent);
											Log.d("*****","getCurrentSteps:"+cStep+", getTotalSteps:"+tStep);
											
											// Overwrites any previous cache for this id with the
											// server values, so later saveAchievement increments
											// start from what the server reports.
											_currentStepMp.put(gid, cStep);
											_totalStepMp.put(gid, tStep);
											
											loadAchievementCallback(gid,percent);
										}
										else {
											
											// Non-incremental achievements are modelled as one
											// step, so saveAchievement sends an unlock for them
											// rather than an increment.
											_totalStepMp.put(gid, 1);
											
											if ( unlock ) {
											    _currentStepMp.put(gid, 1);
												loadAchievementCallback(gid,100);
											}
											else {
												 _currentStepMp.put(gid, 0);
												 loadAchievementCallback(gid,0);
											}
										}
									}
									
									// Sent after the callback for each achievement, so native code
									// knows the list is complete before the buffer is released.
									loadAchievementCallbackFinish();

                                    // Once we are done processing the buffer, close it.
                                    buffer.release();
                                }
                            } );
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    	Log.d("*****","[KKJGameServiceGoogle] loadAchievement Fail: no Achievement!!!");
                    	
                    	AppActivity.instance.runOnUiThread (
            	                new Runnable() {
            	                    public void run() {
    		                	        loadAchievementCallbackFinish();
            	                    }
            	                });
                    }
                });
    }
    
    /**
     * Implemented in native code; receives each achievement id with its progress from 0 to 100,
     * and non-incremental achievements report only 0 or 100.
     */
    public static native void loadAchievementCallback(String aBoardID, float aPercent) ;
    public static native void loadAchievementCallbackFinish() ;
    
    public static native void connectCallback() ;
}
