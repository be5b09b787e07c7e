/*
 * Signs the player in to Google Play Games for a cocos2d-x activity. It tries a silent sign-in
 * first and falls back once to the interactive sign-in screen. connectPlayGame starts the flow,
 * onActivityResult handles the screen's result, and both end in onPlayGameConnectSucceeded or
 * onPlayGameConnectFailed. The public flags they share prevent overlapping attempts, limit the
 * interactive screen to one automatic launch, and decide whether onResume reconnects. Some sign-in
 * failures show an alert that can restart the flow with a fresh interactive attempt.
 */
package elviTec.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.kakarod.bighunter.R;

import elviTec.utils.KKJAlertCallback;
import elviTec.utils.KKJSystemUtils;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class KKJGameServiceActivity extends Cocos2dxActivity {

    /**
     * Connection state flags. isConnecting blocks a second connectPlayGame until one of the two
     * outcome methods or the retry button clears it. isPerformedActivityConnect records that the
     * interactive screen has already been launched.
     */
    public boolean isConnected_PlayGame = false;
    public boolean isConnecting_PlayGame = false;
    public boolean isPerformedActivityConnect_PlayGame = false;
    public boolean isEnableOnResumeConnect_PlayGame = false;
    public boolean isEnableErrorAlert_PlayGame = false;
    /**
     * Request code used to launch the sign-in screen; onActivityResult ignores results with any
     * other code.
     */
    public static final int RC_GOOGLE_SIGN_IN = 11001;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

        // This flag becomes true after each success or failure and false while the sign-in screen
        // is open, so returning from that screen does not start a second connection.
        if(isEnableOnResumeConnect_PlayGame == true) {
            connectPlayGame();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Log.d("#####", "[KKJGameServiceActivity] onActivityResult~");

            // The sign-in screen returns its account or its failure status inside the result
            // Intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                onPlayGameConnectSucceeded(result.getSignInAccount());
            }
            else {
                Log.d("#####", "[KKJGameServiceActivity] onActivityResult Fail:" + result.getStatus().getStatusCode());

                int errorCode = result.getStatus().getStatusCode();
                String title = "";
                String message = "";
                boolean isConnectBtn = false;
                switch (errorCode)
                {
                    // Required or cancelled sign-in gets the cancelled alert with a sign-in
                    // button. Network errors and timeouts get a failure alert whose message joins
                    // the cancelled and failed texts with a space.
                    case CommonStatusCodes.SIGN_IN_REQUIRED: // 로그인 필요
                    case CommonStatusCodes.CANCELED: // 로그인 취소
                    case GoogleSignInStatusCodes.SIGN_IN_CANCELLED: // 로그인 취소
                        title = getString(R.string.game_service_canceled_title);
                        message = getString(R.string.game_service_canceled_message);
                        isConnectBtn = true;
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:	// 네트워크 오류입니다. 연결을 확인하고 다시 시도하세요.
                    case CommonStatusCodes.TIMEOUT:	// 시간 초과
                        title = getString(R.string.game_service_failed_title);
                        message = getString(R.string.game_service_canceled_message) + " " + getString(R.string.game_service_failed_message);
                        break;
                    default:
                        // Other codes show an alert only when isEnableErrorAlert_PlayGame is set;
                        // otherwise title and message stay empty.
                        if(isEnableErrorAlert_PlayGame) {
                            title = getString(R.string.game_service_error_title);
                            message = getString(R.string.game_service_error_message);
                        }
                        break;
                }

                // Both strings are empty only in the default case with alerts turned off, so
                // failure is reported without any dialog.
                if(title.length() <= 0 && message.length() <= 0) {
                    onPlayGameConnectFailed();
                }
                else if(isConnectBtn) {
                    // The buttons are OK and sign-in. SHOW_ALERT_BTTON_ACCESS (sign-in) retries and
                    // every other index fails.
                    KKJSystemUtils.showAlert(title, message
                            , AppActivity.instance.getString(R.string.btn_ok), AppActivity.instance.getString(R.string.game_service_btn_signin), "", new KKJAlertCallback() {
                                @Override public void callback(int aIndex) {
                                    if(aIndex == KKJSystemUtils.SHOW_ALERT_BTTON_ACCESS) {
                                        // Both flags are reset so the guard in connectPlayGame
                                        // passes and a failed silent sign-in launches the sign-in
                                        // screen again.
                                        isPerformedActivityConnect_PlayGame = false;

                                        isConnecting_PlayGame = false;
                                        connectPlayGame();
                                    }
                                    else {
                                        onPlayGameConnectFailed();
                                    }
                                }
                    });
                }
                else {
                    // The first button label is empty and OK is the second; any button index ends
                    // as a failure.
                    KKJSystemUtils.showAlert(title, message
                            , "" , AppActivity.instance.getString(R.string.btn_ok), "", new KKJAlertCallback() {
                        @Override
                        public void callback(int aIndex) {
                            onPlayGameConnectFailed();
                        }
                    });
                }
            }
        }
    }


    public void connectPlayGame() {

        // A second call while a connection is in progress returns at once, including while the
        // sign-in screen is open.
        if(isConnecting_PlayGame) return;
        isConnecting_PlayGame = true;

        Log.d("#####", "[KKJGameServiceActivity] connectPlayGame ~");

        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override public void run() {

                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(AppActivity.instance, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

                // Tries the cached account first; the completion listener is tied to the activity.
                Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();

                task.addOnCompleteListener(AppActivity.instance, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d("#####", "[KKJGameServiceActivity] silentSignIn Success ~~");
                            onPlayGameConnectSucceeded(task.getResult());
                        }
                        else {
                            Log.d("#####", "[KKJGameServiceActivity] silentSignIn Fail !!!");

                            boolean isSignInRequired = false;
                            // The SIGN_IN_REQUIRED check only feeds the log line; either way the
                            // flow continues below.
                            if (task.getException() instanceof ApiException) {
                                ApiException aex = (ApiException) task.getException();
                                if (aex.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                                    isSignInRequired = true;
                                }

                                if (isSignInRequired) {
                                    Log.d("#####", "[KKJGameServiceActivity] isSignInRequired !!!");
                                }
                            }

                            // The sign-in screen opens automatically at most once.
                            // onPlayGameConnectFailed leaves isPerformedActivityConnect true, so
                            // after a first interactive attempt a later silent failure, for
                            // example on resume, fails directly. Only the alert's sign-in button
                            // clears it.
                            if (isPerformedActivityConnect_PlayGame) {
                                onPlayGameConnectFailed();
                            }
                            else {
                                AppActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isPerformedActivityConnect_PlayGame = true;
                                        // Turned off so onResume after the sign-in screen closes
                                        // does not start a second connection while the result is
                                        // pending.
                                        isEnableOnResumeConnect_PlayGame = false;

                                        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(AppActivity.instance, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                                        Intent intent = googleSignInClient.getSignInIntent();
                                        // The result arrives in onActivityResult under
                                        // RC_GOOGLE_SIGN_IN.
                                        KKJGameServiceActivity.this.startActivityForResult(intent, RC_GOOGLE_SIGN_IN);
                                    }
                                });
                            }

                        }
                    }
                });
            }
        });

    }
    public void onPlayGameConnectSucceeded(GoogleSignInAccount account) {

        Log.d("#####", "[KKJGameServiceActivity] onPlayGameConnectSucceeded ~~");

        // Turning on resume reconnection makes each later onResume refresh the sign-in silently.
        isConnected_PlayGame = true;
        isConnecting_PlayGame = false;
        isEnableOnResumeConnect_PlayGame = true;
        isEnableErrorAlert_PlayGame = false;

        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("#####", "[KKJGameServiceActivity] Play Game Sign in Popups ~~");

                GamesClient gamesClient = Games.getGamesClient(AppActivity.instance, account);
                // Play Games popups appear centred at the top, drawn over the activity's content
                // view.
                gamesClient.setGravityForPopups(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                gamesClient.setViewForPopups(AppActivity.instance.getWindow().getDecorView().findViewById(android.R.id.content));
            }
        });

        {
            // Posted after the popup setup runnable, so on the UI thread the popups are configured
            // before native code hears of the connection.
            AppActivity.instance.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Log.d("#####", "[KKJGameServiceActivity] connectCallback()");
                    KKJGameServiceGoogle.connectCallback();
                }
            });
        }
    }
    public void onPlayGameConnectFailed() {

        Log.d("#####", "[KKJGameServiceActivity] onPlayGameConnectFailed !!!");

        // isPerformedActivityConnect is left unchanged here. After any interactive attempt, later
        // silent failures skip the sign-in screen.
        isConnected_PlayGame = false;
        isConnecting_PlayGame = false;
        isEnableOnResumeConnect_PlayGame = true;
        isEnableErrorAlert_PlayGame = false;
    }


}
