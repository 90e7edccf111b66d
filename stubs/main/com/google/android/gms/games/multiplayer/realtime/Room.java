// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;

/** A room of the local game server: its participants, their room configs and socket pipes. */
public final class Room {
	private final String mRoomId;
	final int mVariant;
	/** Joined participants needed before the room connects. */
	final int mNeeded;
	boolean mConnected;
	final ArrayList<Participant> mParticipants = new ArrayList<Participant>();
	final HashMap<String, RoomConfig> mConfigs = new HashMap<String, RoomConfig>();
	final HashMap<String, RealTimeSocket.Pipe> mPipes = new HashMap<String, RealTimeSocket.Pipe>();

	Room(String roomId, int variant, int needed) {
		mRoomId = roomId;
		mVariant = variant;
		mNeeded = needed;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public int getVariant() {
		return mVariant;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(mParticipants);
	}

	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Participant p : mParticipants) {
			ids.add(p.getParticipantId());
		}
		return ids;
	}

	/** The participant id of a player in this room, or null. */
	public String getParticipantId(String playerId) {
		Participant p = byPlayer(playerId);
		return p == null ? null : p.getParticipantId();
	}

	public int getParticipantStatus(String participantId) {
		for (Participant p : mParticipants) {
			if (p.getParticipantId().equals(participantId)) {
				return p.getStatus();
			}
		}
		return -1;
	}

	Participant byPlayer(String playerId) {
		for (Participant p : mParticipants) {
			if (p.getPlayerId().equals(playerId)) {
				return p;
			}
		}
		return null;
	}

	/** Participants with the given status. */
	ArrayList<Participant> withStatus(int status) {
		ArrayList<Participant> list = new ArrayList<Participant>();
		for (Participant p : mParticipants) {
			if (p.getStatus() == status) {
				list.add(p);
			}
		}
		return list;
	}

	RealTimeSocket.Pipe pipe(String from, String to) {
		String key = from + ">" + to;
		if (!mPipes.containsKey(key)) {
			mPipes.put(key, new RealTimeSocket.Pipe());
		}
		return mPipes.get(key);
	}
}
