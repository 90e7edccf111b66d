// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The local real-time game server. Rooms fill up with the invitees and auto-matched players that
 * join (by invitation id or room id); once enough have joined the room connects. Every answer goes
 * to the listeners of the RoomConfigs, later on the main thread. The select-opponents and
 * waiting-room screens are intents the system answers.
 */
public final class RealTimeMultiplayer {
	public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
	public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.SHOW_WAITING_ROOM";
	public static final String EXTRA_ROOM_ID = "com.google.android.gms.games.ROOM_ID";
	public static final String EXTRA_MIN_PARTICIPANTS = "com.google.android.gms.games.MIN_PARTICIPANTS_TO_START";
	public static final String EXTRA_MIN_SELECTIONS = "com.google.android.gms.games.MIN_SELECTIONS";
	public static final String EXTRA_MAX_SELECTIONS = "com.google.android.gms.games.MAX_SELECTIONS";
	/** Status of onJoinedRoom when no such room or invitation exists. */
	static final int STATUS_ROOM_NOT_FOUND = 6002;

	private final HashMap<String, Room> mRooms = new HashMap<String, Room>();
	private final HashMap<String, String> mInvitationRooms = new HashMap<String, String>();
	private int mNextId = 0;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void create(GoogleApiClient client, final RoomConfig config) {
		String player = Games.Players.getCurrentPlayerId(client);
		// Auto-matched seats only add to the room's size in this stub. Unlike Play Games, no
		// server fills them, so the room connects only once enough other players join it by its
		// room id.
		int autoMatch = config.mAutoMatchCriteria == null ? 0
				: config.mAutoMatchCriteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
		final Room room = new Room("room_" + (++mNextId), config.mVariant, 1 + config.mInvitees.size() + autoMatch);
		mRooms.put(room.getRoomId(), room);
		Participant me = new Participant(player, Participant.STATUS_JOINED);
		room.mParticipants.add(me);
		room.mConfigs.put(me.getParticipantId(), config);
		post(new Runnable() {
			public void run() {
				if (config.mUpdateListener != null) {
					config.mUpdateListener.onRoomCreated(0, room);
				}
			}
		});
		for (String invitee : config.mInvitees) {
			room.mParticipants.add(new Participant(invitee, Participant.STATUS_INVITED));
			Invitation invitation = new Invitation("inv_" + (++mNextId), room.getRoomId(), room.mVariant, me);
			mInvitationRooms.put(invitation.getInvitationId(), room.getRoomId());
			Games.Invitations.send(invitee, invitation);
		}
	}

	public void join(GoogleApiClient client, final RoomConfig config) {
		String player = Games.Players.getCurrentPlayerId(client);
		String roomId = mInvitationRooms.containsKey(config.mInvitationId)
				? mInvitationRooms.get(config.mInvitationId) : config.mInvitationId;
		final Room room = mRooms.get(roomId);
		if (room == null) {
			post(new Runnable() {
				public void run() {
					if (config.mUpdateListener != null) {
						config.mUpdateListener.onJoinedRoom(STATUS_ROOM_NOT_FOUND, null);
					}
				}
			});
			return;
		}
		Participant me = room.byPlayer(player);
		if (me == null) {
			me = new Participant(player, Participant.STATUS_JOINED);
			room.mParticipants.add(me);
		}
		me.setStatus(Participant.STATUS_JOINED);
		room.mConfigs.put(me.getParticipantId(), config);
		post(new Runnable() {
			public void run() {
				if (config.mUpdateListener != null) {
					config.mUpdateListener.onJoinedRoom(0, room);
				}
			}
		});
		ArrayList<Participant> joined = room.withStatus(Participant.STATUS_JOINED);
		tellOthers(room, me, true);
		if (!room.mConnected && joined.size() >= room.mNeeded) {
			room.mConnected = true;
			for (Participant p : joined) {
				final RoomConfig c = room.mConfigs.get(p.getParticipantId());
				final ArrayList<String> peers = room.getParticipantIds();
				peers.remove(p.getParticipantId());
				post(new Runnable() {
					public void run() {
						if (c.mStatusListener != null) {
							c.mStatusListener.onPeersConnected(room, peers);
							c.mStatusListener.onConnectedToRoom(room);
						}
						if (c.mUpdateListener != null) {
							c.mUpdateListener.onRoomConnected(0, room);
						}
					}
				});
			}
		}
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		String player = Games.Players.getCurrentPlayerId(client);
		Room room = mRooms.get(roomId);
		Participant me = room == null ? null : room.byPlayer(player);
		if (me != null && me.getStatus() != Participant.STATUS_LEFT) {
			me.setStatus(Participant.STATUS_LEFT);
			tellOthers(room, me, false);
		}
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onLeftRoom(0, roomId);
				}
			}
		});
	}

	/** Tells the other joined participants that one joined or left. */
	private void tellOthers(final Room room, Participant who, final boolean joined) {
		final List<String> ids = Collections.singletonList(who.getParticipantId());
		for (Participant p : room.withStatus(Participant.STATUS_JOINED)) {
			final RoomStatusUpdateListener l = room.mConfigs.get(p.getParticipantId()).mStatusListener;
			if (p != who && l != null) {
				post(new Runnable() {
					public void run() {
						if (joined) {
							l.onPeerJoined(room, ids);
						} else {
							l.onPeerLeft(room, ids);
						}
					}
				});
			}
		}
	}

	/** Hands the bytes to the recipient's message listener; -1 when it is not in the room. */
	public int sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId, String recipientParticipantId) {
		// In this stub, every message reaches the recipient's listener once, in send order, and
		// data of any length is accepted. Play Games may drop or reorder unreliable messages and
		// refuses those longer than its MAX_UNRELIABLE_MESSAGE_LEN.
		String player = Games.Players.getCurrentPlayerId(client);
		Room room = mRooms.get(roomId);
		if (room == null || room.byPlayer(player) == null
				|| room.getParticipantStatus(recipientParticipantId) != Participant.STATUS_JOINED) {
			return -1;
		}
		final RealTimeMessageReceivedListener l = room.mConfigs.get(recipientParticipantId).mMessageListener;
		final RealTimeMessage message = new RealTimeMessage(room.getParticipantId(player), data.clone());
		if (l != null) {
			post(new Runnable() {
				public void run() {
					l.onRealTimeMessageReceived(message);
				}
			});
		}
		return ++mNextId;
	}

	/** A socket to another participant of the room: what each side writes, the other reads. */
	public RealTimeSocket getSocketForParticipant(GoogleApiClient client, String roomId, String participantId) {
		String player = Games.Players.getCurrentPlayerId(client);
		Room room = mRooms.get(roomId);
		String me = room.getParticipantId(player);
		return new RealTimeSocket(room.pipe(participantId, me), room.pipe(me, participantId));
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		Games.Players.getCurrentPlayerId(client);
		return new Intent(ACTION_SELECT_OPPONENTS)
				.putExtra(EXTRA_MIN_SELECTIONS, minPlayers)
				.putExtra(EXTRA_MAX_SELECTIONS, maxPlayers);
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		Games.Players.getCurrentPlayerId(client);
		return new Intent(ACTION_WAITING_ROOM)
				.putExtra(EXTRA_ROOM_ID, room.getRoomId())
				.putExtra(EXTRA_MIN_PARTICIPANTS, minParticipantsToStart);
	}
}
