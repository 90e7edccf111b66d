/*
 * Drives real-time multiplayer through the activity against the games service: quick and invite
 * games, host election, a peer leaving, connection loss, invitations shown as toasts or delivered
 * on the next connection, and the net semaphor view. Each test signs in with
 * GamesSignInTest.signedIn, connects a second client with peer, and steps the main looper with
 * idle so that service callbacks run. Screens the activity starts for a result are taken in order
 * with nextScreen and answered through the shadow with receiveResult.
 */
package com.ea.googleplus;

import static com.ea.googleplus.GamesSignInTest.idle;
import static com.ea.googleplus.GamesSignInTest.signedIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import com.renmelor.nbajam_wf.NBAJamActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Real-time rooms, invitations, the waiting room, the net semaphor and the connection listener. */
@RunWith(RobolectricTestRunner.class)
public class GamesRoomsTest {
	@Before
	public void setUp() {
		// The games client, the service's stores and MultiplayerBridge keep static state that
		// outlives a test in the same sandbox, so it is cleared before each test.
		GamesSignInTest.reset();
	}

	/** A second player, signed in on the game server, that the test plays. */
	static GoogleApiClient peer(String name) {
		// The client is built on the application context under the given account name. The 10 ms
		// idle lets the asynchronous connect finish before the caller uses the client.
		GoogleApiClient c = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
				.addApi(Games.API).setAccountName(name).build();
		c.connect();
		idle(10);
		return c;
	}

	/**
	 * Pops the next result-starting intent from the activity's shadow and fails unless its action
	 * and request code match. Because each call consumes one started screen, calls must follow the
	 * order in which the screens were started.
	 */
	static IntentForResult nextScreen(Activity a, String action, int requestCode) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, r.intent.getAction());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	/** A quick game the peer joins by room id, started from the waiting room. */
	static String quickGame(MultiplayerActivity a, GoogleApiClient peer, RoomConfig.Builder peerConfig) {
		// true asks for a quick game. A loading view and a waiting-room screen follow, and the
		// waiting room's intent carries the room id.
		a.launchGmsGame(true);
		idle(10);
		assertNotNull(a.mGPLoadingView);
		IntentForResult waiting = nextScreen(a, RealTimeMultiplayer.ACTION_WAITING_ROOM, MultiplayerActivity.RC_WAITING_ROOM);
		String roomId = waiting.intent.getStringExtra(RealTimeMultiplayer.EXTRA_ROOM_ID);
		// The peer joins by passing the room id as the invitation to accept. peerConfig comes from
		// the caller, so a test can attach message listeners or socket settings.
		Games.RealTimeMultiplayer.join(peer, peerConfig.setInvitationIdToAccept(roomId).build());
		idle(10);
		assertTrue(MultiplayerBridge.mRoomAlive);
		// The room is alive but the game has not started yet. Starting needs the waiting room to
		// return RESULT_OK, and that result also removes the loading view.
		assertFalse(a.isMultiplayerStarted());
		shadowOf(a).receiveResult(waiting.intent, Activity.RESULT_OK, null);
		idle(10);
		assertTrue(a.isMultiplayerStarted());
		assertNull(a.mGPLoadingView);
		return roomId;
	}

	static MultiplayerNetSemaphor semaphor(MultiplayerActivity a) {
		// Looks for the semaphor among the children of the dropdown list's parent frame. It
		// returns null until one has been added, which the host-election test relies on before the
		// peer leaves.
		ViewGroup frame = (ViewGroup) a.mDropdownButtonList.getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof MultiplayerNetSemaphor) {
				return (MultiplayerNetSemaphor) frame.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void quickGameHostElectionAndPeerLeaving() {
		MultiplayerActivity a = signedIn();
		GoogleApiClient anna = peer("anna");
		String roomId = quickGame(a, anna, RoomConfig.builder(null));
		// "p_anna" sorts before "p_Player" when case is ignored, so the peer hosts.
		assertEquals("p_anna", a.GetRecipientParticipantId());
		assertFalse(a.isMultiplayerHost());
		// No semaphor view exists while both players are in the room.
		assertNull(semaphor(a));

		Games.RealTimeMultiplayer.leave(anna, null, roomId);
		idle(10);
		// The peer leaving is reported to the activity, which adds the semaphor visible with the
		// red drawable.
		assertTrue(a.isPeerLeftRoom());
		MultiplayerNetSemaphor s = semaphor(a);
		assertEquals(View.VISIBLE, s.getVisibility());
		assertEquals(R.drawable.net_semaphor_red, shadowOf(s.mImageView.getDrawable()).getCreatedFromResId());
		// Stepping 2000 ms of looper time lets the semaphor's delayed hide run.
		idle(2000);
		assertEquals(View.GONE, s.getVisibility());
	}

	@Test
	public void inviteGameAndConnectionLossLeavesRoom() {
		MultiplayerActivity a = signedIn();
		GoogleApiClient zed = peer("Zed");
		final List<Invitation> zedInvitations = new ArrayList<Invitation>();
		// Collects each invitation the peer receives, so that its variant, inviter and id can be
		// checked and then accepted.
		Games.Invitations.registerInvitationListener(zed, new OnInvitationReceivedListener() {
			public void onInvitationReceived(Invitation invitation) {
				zedInvitations.add(invitation);
			}

			public void onInvitationRemoved(String invitationId) {
			}
		});

		// false asks for an invite game, which opens the select-opponents screen before any
		// waiting room.
		a.launchGmsGame(false);
		idle(10);
		IntentForResult select = nextScreen(a, RealTimeMultiplayer.ACTION_SELECT_OPPONENTS, MultiplayerActivity.RC_SELECT_PLAYERS);
		assertNotNull(a.mGPLoadingView);
		// Answering with the peer's player id creates the room, opens the waiting room and sends
		// the peer one invitation.
		shadowOf(a).receiveResult(select.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<String>(Arrays.asList("Zed"))));
		idle(10);
		IntentForResult waiting = nextScreen(a, RealTimeMultiplayer.ACTION_WAITING_ROOM, MultiplayerActivity.RC_WAITING_ROOM);
		assertEquals(1, zedInvitations.size());
		// The invitation's variant carries the activity's protocol version. The next test shows
		// that the receiving side ignores another version.
		assertEquals(MultiplayerActivity.kProtocolVersion, zedInvitations.get(0).getVariant());
		assertEquals("Player", zedInvitations.get(0).getInviter().getDisplayName());

		Games.RealTimeMultiplayer.join(zed, RoomConfig.builder(null)
				.setInvitationIdToAccept(zedInvitations.get(0).getInvitationId()).build());
		idle(10);
		shadowOf(a).receiveResult(waiting.intent, Activity.RESULT_OK, null);
		idle(10);
		assertTrue(a.isMultiplayerStarted());
		// The inviter hosts an invite game.
		assertTrue(a.isMultiplayerHost());
		String roomId = waiting.intent.getStringExtra(RealTimeMultiplayer.EXTRA_ROOM_ID);
		// A positive return shows that the peer can reach the local participant while the room is
		// up. After the connection loss the same call returns -1.
		assertTrue(Games.RealTimeMultiplayer.sendUnreliableMessage(zed, new byte[] {1}, roomId, "p_Player") > 0);

		// Going offline is only noticed once a connectivity broadcast arrives, so the test sends
		// one itself.
		GamesSignInTest.setOnline(false);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(10);
		assertFalse(a.isMultiplayerStarted());
		assertFalse(MultiplayerBridge.mRoomAlive);
		assertEquals(-1, Games.RealTimeMultiplayer.sendUnreliableMessage(zed, new byte[] {1}, roomId, "p_Player"));
	}

	@Test
	public void invitationToastAcceptButtonAndInboxJoin() {
		MultiplayerActivity a = signedIn();
		GoogleApiClient zed = peer("Zed");
		// The local account is the invitee of each room the peer creates below.
		ArrayList<String> me = new ArrayList<String>(Arrays.asList(GoogleApiClient.LOCAL_ACCOUNT));

		// An invitation from another protocol version is ignored.
		Games.RealTimeMultiplayer.create(zed, RoomConfig.builder(null).setVariant(58).addPlayersToInvite(me).build());
		idle(10);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(View.GONE, a.mDropdownButtonList.mAcceptGameButton.getVisibility());
		assertNull(a.mHelper.getInvitationId());

		// An invitation with variant 59 is accepted: a toast names the inviter and the accept
		// button appears.
		Games.RealTimeMultiplayer.create(zed, RoomConfig.builder(null).setVariant(59).addPlayersToInvite(me).build());
		idle(10);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Zed invited you to a game", ((TextView) toast.getView().findViewById(R.id.gp_toast_text)).getText().toString());
		assertEquals(View.VISIBLE, a.mDropdownButtonList.mAcceptGameButton.getVisibility());

		// The accept button opens the invitation inbox. Answering the inbox with the helper's
		// stored invitation joins that room.
		a.mDropdownButtonList.mAcceptGameButton.performClick();
		IntentForResult inbox = nextScreen(a, Invitations.ACTION_INBOX, MultiplayerActivity.RC_INVITATION_INBOX);
		shadowOf(a).receiveResult(inbox.intent, Activity.RESULT_OK,
				new Intent().putExtra(Multiplayer.EXTRA_INVITATION, a.mHelper.mInvitation));
		idle(10);
		nextScreen(a, RealTimeMultiplayer.ACTION_WAITING_ROOM, MultiplayerActivity.RC_WAITING_ROOM);
		assertTrue(MultiplayerBridge.mRoomAlive);
		// The inviter becomes the recipient participant, the local side is not the inviter, and
		// the stored invitation is cleared once it has been used.
		assertEquals("p_Zed", a.GetRecipientParticipantId());
		assertFalse(a.isMultiplayerInvitator());
		assertNull(a.mHelper.getInvitationId());

		// An invitation that comes while the game is stopped arrives with the next connection.
		ActivityController<NBAJamActivity> c = Robolectric.buildActivity(NBAJamActivity.class).setup();
		idle(10);
		// The new activity is paused and stopped, so it does not see the invitation created next
		// until it reconnects on restart.
		c.pause().stop();
		Games.RealTimeMultiplayer.create(zed, RoomConfig.builder(null).setVariant(59).addPlayersToInvite(me).build());
		idle(10);
		MultiplayerActivity b = c.get();
		assertNull(b.mHelper.getInvitationId());
		c.restart().resume();
		idle(10);
		// After restart the pending invitation's version is known. checkInitialInvitation then
		// opens the inbox with the loading view shown.
		assertEquals(59, b.mHelper.getInvitationVersion());
		b.checkInitialInvitation();
		idle(10);
		nextScreen(b, Invitations.ACTION_INBOX, MultiplayerActivity.RC_INVITATION_INBOX);
		assertNotNull(b.mGPLoadingView);
	}
}
