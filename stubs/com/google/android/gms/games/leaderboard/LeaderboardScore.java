// Stand-in for Google Play Games services (game service, not rebuilt): a player's score on a board.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long mRawScore;
    private final long mRank;

    public LeaderboardScore(long rawScore, long rank) {
        mRawScore = rawScore;
        mRank = rank;
    }

    public long getRawScore() {
        return mRawScore;
    }

    public long getRank() {
        return mRank;
    }

    public String getDisplayRank() {
        return String.valueOf(mRank);
    }
}
