/*
 * Tests the Play Games sign-in, leaderboards and achievements under Robolectric through GameHost,
 * which answers the sign-in screen with an intent carrying either an account or a failure status
 * code. The tests check when connect opens that screen, which alert a failed sign-in raises and
 * what its buttons do. They also check that score and achievement loads give -1, or only the
 * finish callback, when disconnected or failing. Scores and achievements are read back from the
 * same fakes they were saved to, and the board screens are checked by the request code they start
 * with.
 */
package elviTec.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KKJGameServiceTest {

    /**
     * The call the game receives each time a connection succeeds.
     */
    private static final String CONNECTED = "KKJGameServiceGoogle.connectCallback()";

    private ActivityController<AppActivity> game;

    @Before
    public void startGame() {
        game = GameHost.start();
    }

    @Test
    public void connectOpensTheSignInScreenOnceAndSigningInThereConnects() {
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        // A second connect while the first sign-in screen is open must not open another.
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK, signedIn("hunter@example.com"));
        // Signing in opens no further screen.
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
        assertTrue(KKJGameServiceGoogle.getIsConnected());
        assertEquals(asList(CONNECTED), GameHost.calls());
        // The second message logged under GamesClient must end with android:id/content}, the id of
        // the activity's content view.
        String popups = ShadowLog.getLogsForTag("GamesClient").get(1).msg;
        assertTrue(popups, popups.endsWith("android:id/content}"));
    }

    @Test
    public void aCancelledSignInOffersOkOrSignInAgain() {
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals("Sign-in canceled", shadowOf(GameHost.alert()).getTitle().toString());
        assertEquals("Sign in", GameHost.alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Sign in opens the sign-in screen again; failing there with SIGN_IN_REQUIRED raises
        // another alert, whose negative button leaves the game disconnected, not connecting, and
        // with no call made to it.
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, failed(CommonStatusCodes.SIGN_IN_REQUIRED));
        GameHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(KKJGameServiceGoogle.getIsConnected());
        assertFalse(game.get().isConnecting_PlayGame);
        assertTrue(GameHost.calls().isEmpty());
    }

    @Test
    public void otherSignInFailuresAlertByTheirCode() {
        // A code of no known kind alerts only once error messages are enabled.
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, failed(CommonStatusCodes.INTERNAL_ERROR));
        assertNull(GameHost.alert());
        // Connecting ends even though no alert was shown.
        assertFalse(game.get().isConnecting_PlayGame);

        KKJGameServiceGoogle.setEnableConnectErrorMessage();
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, failed(CommonStatusCodes.INTERNAL_ERROR));
        assertEquals("Play Games error", shadowOf(GameHost.alert()).getTitle().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);

        // A network error or timeout always alerts, with OK alone.
        KKJGameServiceGoogle.setEnableConnectErrorMessage();
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, failed(CommonStatusCodes.NETWORK_ERROR));
        assertEquals("Sign-in failed", shadowOf(GameHost.alert()).getTitle().toString());
        assertEquals("Sign in to Play Games to use leaderboards and achievements. Check your network connection and try again.",
                shadowOf(GameHost.alert()).getMessage().toString());
        assertEquals(View.GONE, GameHost.alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.get().isConnecting_PlayGame);
    }

    @Test
    public void onceConnectedConnectDoesNothingAndResumeReconnectsSilently() {
        signIn("hunter@example.com");
        // Once connected, connect neither calls the game nor opens a screen; resuming the activity
        // signs in again without a screen and calls the game once.
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        assertTrue(GameHost.calls().isEmpty());
        game.pause().resume();
        GameHost.idle();
        assertEquals(asList(CONNECTED), GameHost.calls());
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
    }

    @Test
    public void savedScoresLoadBackWithTheirRankAndTheBoardsShow() {
        signIn("hunter@example.com");
        // The lower second score does not replace 150, and the board gives rank 1.
        KKJGameServiceGoogle.saveScore(150, "board.ducks");
        KKJGameServiceGoogle.saveScore(90, "board.ducks");
        KKJGameServiceGoogle.loadScore("board.ducks");
        KKJGameServiceGoogle.loadRank("board.ducks");
        GameHost.idle();
        assertEquals(asList("KKJGameServiceGoogle.loadScoreCallback(150)", "KKJGameServiceGoogle.loadRankCallback(1)"), GameHost.calls());

        KKJGameServiceGoogle.showLeaderboard();
        GameHost.idle();
        // The leaderboard screen starts with request code 13001.
        assertEquals(13001, shadowOf(game.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void scoresThatAreNotPositiveOrNotConnectedAreNotSubmittedAndLoadAsMinusOne() {
        // While disconnected, the 500 is not submitted and both loads give -1; once connected, a
        // score of 0 is not submitted either, so the board still loads -1.
        KKJGameServiceGoogle.saveScore(500, "board.geese");
        KKJGameServiceGoogle.loadScore("board.geese");
        KKJGameServiceGoogle.loadRank("board.geese");
        GameHost.idle();
        List<String> none = asList("KKJGameServiceGoogle.loadScoreCallback(-1)", "KKJGameServiceGoogle.loadRankCallback(-1)");
        assertEquals(none, GameHost.calls());
        signIn("hunter@example.com");
        KKJGameServiceGoogle.saveScore(0, "board.geese");
        KKJGameServiceGoogle.loadScore("board.geese");
        KKJGameServiceGoogle.loadRank("board.geese");
        GameHost.idle();
        assertEquals(none, GameHost.calls());
    }

    @Test
    public void aFailedLoadGivesMinusOne() {
        // The connected flag is forced on without a sign-in, so the loads fail and give -1.
        game.get().isConnected_PlayGame = true;
        KKJGameServiceGoogle.loadScore("board.ducks");
        KKJGameServiceGoogle.loadRank("board.ducks");
        GameHost.idle();
        assertEquals(asList("KKJGameServiceGoogle.loadScoreCallback(-1)", "KKJGameServiceGoogle.loadRankCallback(-1)"), GameHost.calls());
    }

    @Test
    public void showingTheBoardsDisconnectedStartsASignInWithErrorAlerts() {
        // Showing the boards while disconnected starts a sign-in whose generic error alerts
        // without setEnableConnectErrorMessage, unlike a plain connect.
        KKJGameServiceGoogle.showLeaderboard();
        GameHost.idle();
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, failed(CommonStatusCodes.INTERNAL_ERROR));
        assertEquals("Play Games error", shadowOf(GameHost.alert()).getTitle().toString());
    }

    @Test
    public void achievementsLoadWithTheirProgressAndSaveTheMissingStepsOnly() {
        // Two achievements, defined with 10 and 0; progress loads as a percentage, with one
        // callback for each achievement and then the finish.
        AchievementsClient.define("ach.hunter", 10);
        AchievementsClient.define("ach.first", 0);
        signIn("hunter@example.com");
        KKJGameServiceGoogle.loadAchievement();
        GameHost.idle();
        assertEquals(asList("KKJGameServiceGoogle.loadAchievementCallback(ach.hunter, 0.0)",
                "KKJGameServiceGoogle.loadAchievementCallback(ach.first, 0.0)",
                "KKJGameServiceGoogle.loadAchievementCallbackFinish()"), GameHost.calls());

        // Saving 45 and then 70 leaves 70, and a repeated 70 adds nothing, so each save sends only
        // the steps still missing to reach its percentage.
        KKJGameServiceGoogle.saveAchievement(45, "ach.hunter");
        KKJGameServiceGoogle.saveAchievement(70, "ach.hunter");
        KKJGameServiceGoogle.saveAchievement(70, "ach.hunter");
        KKJGameServiceGoogle.saveAchievement(100, "ach.first");
        KKJGameServiceGoogle.loadAchievement();
        GameHost.idle();
        assertEquals(asList("KKJGameServiceGoogle.loadAchievementCallback(ach.hunter, 70.0)",
                "KKJGameServiceGoogle.loadAchievementCallback(ach.first, 100.0)",
                "KKJGameServiceGoogle.loadAchievementCallbackFinish()"), GameHost.calls());

        KKJGameServiceGoogle.showAchievement();
        GameHost.idle();
        // The achievements screen starts with request code 13002.
        assertEquals(13002, shadowOf(game.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void achievementsLoadOnlyTheFinishWhenDisconnectedOrFailing() {
        // Disconnected, and then connected by flag alone so that the load fails: each call still
        // ends with the finish callback, with no achievement callbacks before it.
        KKJGameServiceGoogle.loadAchievement();
        GameHost.idle();
        game.get().isConnected_PlayGame = true;
        KKJGameServiceGoogle.loadAchievement();
        GameHost.idle();
        assertEquals(asList("KKJGameServiceGoogle.loadAchievementCallbackFinish()",
                "KKJGameServiceGoogle.loadAchievementCallbackFinish()"), GameHost.calls());
    }

    /**
     * Connects through the sign-in screen and reads the calls once, so the connect callback does
     * not reach the test's own assertions.
     */
    private static void signIn(String aEmail) {
        KKJGameServiceGoogle.connect();
        GameHost.idle();
        GameHost.answerScreen(KKJGameServiceActivity.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK, signedIn(aEmail));
        GameHost.calls();
    }

    /**
     * A sign-in result that carries an account.
     */
    private static Intent signedIn(String aEmail) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, aEmail);
    }

    /**
     * A sign-in result that carries a failure status code.
     */
    private static Intent failed(int aStatusCode) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, aStatusCode);
    }
}
