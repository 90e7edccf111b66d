/*
 * Tests the static byte bridge the engine uses to exchange data once a quick game has started,
 * over room messages and over the per-participant real-time socket. Each test signs in, starts a
 * quick game with a peer, writes with writeBridgeBytes and reads with readBridgeBytes. It checks
 * byte counts and the error code that getLastError leaves. The read helper turns a negative return
 * into null, so a failed read and its error can be asserted together.
 */
package com.ea.googleplus;

import static com.ea.googleplus.GamesRoomsTest.peer;
import static com.ea.googleplus.GamesRoomsTest.quickGame;
import static com.ea.googleplus.GamesSignInTest.idle;
import static com.ea.googleplus.GamesSignInTest.signedIn;
import static org.junit.Assert.*;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeSocket;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's byte bridge over room messages and over the real-time socket. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerBridgeTest {
	@Before
	public void setUp() {
		GamesSignInTest.reset();
	}

	static byte[] read(int len, int flags) {
		// len is both the buffer size and the requested length. The buffer is then trimmed to the
		// count the bridge returns.
		byte[] buf = new byte[len];
		int n = MultiplayerBridge.readBridgeBytes(buf, len, flags);
		return n < 0 ? null : Arrays.copyOf(buf, n);
	}

	@Test
	public void bridgeOverMessages() {
		MultiplayerActivity a = signedIn();
		GoogleApiClient anna = peer("anna");
		final List<byte[]> annaGot = new ArrayList<byte[]>();
		String roomId = quickGame(a, anna, RoomConfig.builder(null).setMessageReceivedListener(
				new RealTimeMessageReceivedListener() {
					public void onRealTimeMessageReceived(RealTimeMessage message) {
						annaGot.add(message.getMessageData());
					}
				}));

		// The engine's buffer may be longer than what it writes.
		assertEquals(3, MultiplayerBridge.writeBridgeBytes(new byte[] {1, 2, 3, 9, 9}, 3, 0));
		idle(10);
		assertEquals(1, annaGot.size());
		// Only the first three bytes of the five-byte buffer go out, as a single message.
		assertArrayEquals(new byte[] {1, 2, 3}, annaGot.get(0));

		// Two two-byte messages queue in arrival order, so four bytes are available and a
		// four-byte read returns them joined as "abcd".
		Games.RealTimeMultiplayer.sendUnreliableMessage(anna, "ab".getBytes(), roomId, "p_Player");
		Games.RealTimeMultiplayer.sendUnreliableMessage(anna, "cd".getBytes(), roomId, "p_Player");
		idle(10);
		assertEquals(4, MultiplayerBridge.availableReadBridgeBytes());
		// A peek returns bytes without consuming them, so four bytes stay available and the error
		// stays kETNone.
		assertArrayEquals("ab".getBytes(), read(2, MultiplayerBridge.kRWFlagPeek));
		assertEquals(MultiplayerBridge.kETNone, MultiplayerBridge.getLastError());
		assertEquals(4, MultiplayerBridge.availableReadBridgeBytes());
		assertArrayEquals("abcd".getBytes(), read(4, 0));
		// On an empty queue a read fails with kETWouldBlock. A 1168-byte request fails with
		// kETMsgSize instead.
		assertNull(read(4, 0));
		assertEquals(MultiplayerBridge.kETWouldBlock, MultiplayerBridge.getLastError());
		assertNull(read(1168, 0));
		assertEquals(MultiplayerBridge.kETMsgSize, MultiplayerBridge.getLastError());

		// Once the peer has left, nothing more is sent.
		Games.RealTimeMultiplayer.leave(anna, null, roomId);
		idle(10);
		// Once the peer has left, a write returns 0. After closeGmsGame, reads fail with
		// kETBadHandle and writes return -1.
		assertEquals(0, MultiplayerBridge.writeBridgeBytes(new byte[] {4}, 1, 0));
		idle(10);
		assertEquals(1, annaGot.size());

		a.closeGmsGame();
		idle(10);
		assertNull(read(4, 0));
		assertEquals(MultiplayerBridge.kETBadHandle, MultiplayerBridge.getLastError());
		assertEquals(-1, MultiplayerBridge.writeBridgeBytes(new byte[] {4}, 1, 0));
	}

	@Test
	public void bridgeOverRealTimeSocket() throws Exception {
		MultiplayerActivity a = signedIn();
		// This is set before the quick game starts, and the peer's config enables socket
		// communication to match.
		a.mbUseRealtimeSocket = true;
		GoogleApiClient anna = peer("anna");
		String roomId = quickGame(a, anna, RoomConfig.builder(null).setSocketCommunicationEnabled(true));
		RealTimeSocket annaSocket = Games.RealTimeMultiplayer.getSocketForParticipant(anna, roomId, "p_Player");

		assertEquals(3, MultiplayerBridge.writeBridgeBytes(new byte[] {5, 6, 7, 9}, 3, 0));
		InputStream in = annaSocket.getInputStream();
		// The three written bytes are on the peer's input stream at once, without any idling.
		assertEquals(3, in.available());
		byte[] got = new byte[3];
		assertEquals(3, in.read(got));
		assertArrayEquals(new byte[] {5, 6, 7}, got);

		// The peer's two writes make three bytes available. Reading two leaves "z", and the later
		// "w" is queued after it. So the five-byte read returns "zw" and reports kETMsgSize
		// because fewer bytes came than were asked for.
		annaSocket.getOutputStream().write("xy".getBytes());
		annaSocket.getOutputStream().write("z".getBytes());
		assertEquals(3, MultiplayerBridge.availableReadBridgeBytes());
		assertArrayEquals("xy".getBytes(), read(2, MultiplayerBridge.kRWFlagPeek));
		assertEquals(3, MultiplayerBridge.availableReadBridgeBytes());
		assertArrayEquals("xy".getBytes(), read(2, 0));
		annaSocket.getOutputStream().write("w".getBytes());
		// Leftovers come before newly received bytes; a short read reports kETMsgSize.
		assertArrayEquals("zw".getBytes(), read(5, 0));
		assertEquals(MultiplayerBridge.kETMsgSize, MultiplayerBridge.getLastError());
		assertNull(read(4, 0));
		assertEquals(MultiplayerBridge.kETWouldBlock, MultiplayerBridge.getLastError());
	}
}
