// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games;

/** Result codes of the games screens beside RESULT_OK and RESULT_CANCELED. */
public final class GamesActivityResultCodes {
	/** Waiting room: the player chose to leave the room. */
	public static final int RESULT_LEFT_ROOM = 10005;

	private GamesActivityResultCodes() {
	}
}
