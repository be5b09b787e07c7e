// Stand-in for Google Play Games services (game service, not rebuilt): the game's achievements,
// kept in memory as the service keeps them. They are those that the game defines on its console
// (define); each player's progress is kept per achievement.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    /** achievement id -> total steps; 0 for an achievement that is not incremental */
    private static final Map<String, Integer> sDefined = new LinkedHashMap<String, Integer>();
    /** player -> achievement id -> steps done (1 for an unlocked one that is not incremental) */
    private static final Map<String, Map<String, Integer>> sProgress = new HashMap<String, Map<String, Integer>>();

    private final GoogleSignInAccount mAccount;

    AchievementsClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /** The game's console: defines an achievement (aTotalSteps 0: not incremental), with no progress. */
    public static synchronized void define(String aId, int aTotalSteps) {
        sDefined.put(aId, aTotalSteps);
        for (Map<String, Integer> progress : sProgress.values()) {
            progress.remove(aId);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void increment(String id, int numSteps) {
        synchronized (AchievementsClient.class) {
            Integer total = sDefined.get(id);
            if (mAccount == null || total == null || total == 0) return;
            setSteps(id, Math.min(total, steps(id) + numSteps));
        }
    }

    public void unlock(String id) {
        synchronized (AchievementsClient.class) {
            Integer total = sDefined.get(id);
            if (mAccount == null || total == null) return;
            setSteps(id, Math.max(total, 1));
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (mAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        synchronized (AchievementsClient.class) {
            List<Achievement> achievements = new ArrayList<Achievement>();
            for (Map.Entry<String, Integer> defined : sDefined.entrySet()) {
                achievements.add(new Achievement(defined.getKey(), defined.getValue(), steps(defined.getKey())));
            }
            return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
        }
    }

    private int steps(String id) {
        Map<String, Integer> progress = sProgress.get(mAccount.getEmail());
        Integer steps = progress == null ? null : progress.get(id);
        return steps == null ? 0 : steps;
    }

    private void setSteps(String id, int steps) {
        Map<String, Integer> progress = sProgress.get(mAccount.getEmail());
        if (progress == null) {
            progress = new HashMap<String, Integer>();
            sProgress.put(mAccount.getEmail(), progress);
        }
        progress.put(id, steps);
    }
}
