// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer;

/** A player in a room; its participant id is "p_" and the player id. */
public class Participant {
	public static final int STATUS_INVITED = 1;
	public static final int STATUS_JOINED = 2;
	public static final int STATUS_DECLINED = 3;
	public static final int STATUS_LEFT = 4;

	private final String mParticipantId;
	private final String mPlayerId;
	private int mStatus;

	public Participant(String playerId, int status) {
		mParticipantId = "p_" + playerId;
		mPlayerId = playerId;
		mStatus = status;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mPlayerId;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}
}
