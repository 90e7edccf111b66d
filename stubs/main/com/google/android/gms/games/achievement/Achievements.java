// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;

/** Achievements: unlocks kept in memory per player; the list is a screen the system shows. */
public final class Achievements {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	/** Unlocked achievement ids by player id. */
	public final HashMap<String, HashSet<String>> unlocked = new HashMap<String, HashSet<String>>();

	public void unlock(GoogleApiClient client, String id) {
		String player = Games.Players.getCurrentPlayerId(client);
		if (!unlocked.containsKey(player)) {
			unlocked.put(player, new HashSet<String>());
		}
		unlocked.get(player).add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		Games.Players.getCurrentPlayerId(client);
		return new Intent(ACTION_SHOW);
	}
}
