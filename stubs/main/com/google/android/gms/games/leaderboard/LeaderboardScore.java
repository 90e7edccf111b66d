// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.leaderboard;

/** A player's score on a leaderboard. */
public final class LeaderboardScore {
	private final long mRawScore;

	LeaderboardScore(long rawScore) {
		mRawScore = rawScore;
	}

	public long getRawScore() {
		return mRawScore;
	}
}
