// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

import java.util.HashMap;

/** Leaderboards: each player's best score per leaderboard, kept in memory. */
public final class Leaderboards {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	/** Best scores: leaderboard id to (player id to score). */
	public final HashMap<String, HashMap<String, Long>> scores = new HashMap<String, HashMap<String, Long>>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		String player = Games.Players.getCurrentPlayerId(client);
		if (!scores.containsKey(leaderboardId)) {
			scores.put(leaderboardId, new HashMap<String, Long>());
		}
		Long best = scores.get(leaderboardId).get(player);
		if (best == null || score > best) {
			scores.get(leaderboardId).put(player, score);
		}
	}

	/** The answer of loadCurrentPlayerLeaderboardScore. */
	public static final class LoadPlayerScoreResult {
		private final LeaderboardScore mScore;

		LoadPlayerScoreResult(LeaderboardScore score) {
			mScore = score;
		}

		/** The player's score, or null when there is none. */
		public LeaderboardScore getScore() {
			return mScore;
		}
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
		String player = Games.Players.getCurrentPlayerId(client);
		Long score = scores.containsKey(leaderboardId) ? scores.get(leaderboardId).get(player) : null;
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(score == null ? null : new LeaderboardScore(score)));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		Games.Players.getCurrentPlayerId(client);
		return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
