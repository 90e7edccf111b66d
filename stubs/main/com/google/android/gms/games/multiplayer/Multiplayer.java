// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer;

/** Extras of the multiplayer screens and of the connection hint. */
public interface Multiplayer {
	String EXTRA_INVITATION = "invitation";
	String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
