// Stand-in for Google Play Games services (game service, not rebuilt): the game's leaderboards,
// kept in memory as the service keeps them: each board holds every player's best score, and ranks
// the players by it.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    /** board id -> player -> best score */
    private static final Map<String, Map<String, Long>> sBoards = new HashMap<String, Map<String, Long>>();

    private final GoogleSignInAccount mAccount;

    LeaderboardsClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        if (mAccount == null) return;
        synchronized (sBoards) {
            Map<String, Long> board = sBoards.get(leaderboardId);
            if (board == null) {
                board = new HashMap<String, Long>();
                sBoards.put(leaderboardId, board);
            }
            Long best = board.get(mAccount.getEmail());
            if (best == null || score > best) board.put(mAccount.getEmail(), score);
        }
    }

    /** The player's best score with its rank; no score when the player has none on the board. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        if (mAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        synchronized (sBoards) {
            Map<String, Long> board = sBoards.get(leaderboardId);
            Long best = board == null ? null : board.get(mAccount.getEmail());
            if (best == null) return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
            long rank = 1;
            for (Long other : board.values()) {
                if (other > best) rank++;
            }
            return Tasks.forResult(new AnnotatedData<LeaderboardScore>(new LeaderboardScore(best, rank)));
        }
    }
}
