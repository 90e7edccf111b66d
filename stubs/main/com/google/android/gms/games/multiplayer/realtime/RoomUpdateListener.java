// Stand-in for Google Play Games services (com.google.android.gms), which no registry serves.
package com.google.android.gms.games.multiplayer.realtime;

/** Answers of create, join and leave; status 0 is success. */
public interface RoomUpdateListener {
	void onRoomCreated(int statusCode, Room room);

	void onJoinedRoom(int statusCode, Room room);

	void onLeftRoom(int statusCode, String roomId);

	void onRoomConnected(int statusCode, Room room);
}
