// Stand-in for Google Play Games services (game service, not rebuilt): an achievement with the
// player's progress.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final int mTotalSteps;
    private final int mCurrentSteps;

    /** aTotalSteps is 0 for an achievement that is not incremental, whose steps are 1 once unlocked. */
    public Achievement(String aId, int aTotalSteps, int aCurrentSteps) {
        mId = aId;
        mTotalSteps = aTotalSteps;
        mCurrentSteps = aCurrentSteps;
    }

    public String getAchievementId() {
        return mId;
    }

    public int getType() {
        return mTotalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getState() {
        return mCurrentSteps >= Math.max(mTotalSteps, 1) ? STATE_UNLOCKED : STATE_REVEALED;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }
}
