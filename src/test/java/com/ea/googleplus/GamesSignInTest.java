/*
 * Covers signing in to the games service from the activity: the sign-in prompt with Later and
 * Never, the dropdown button list, achievements and leaderboards, signing out from a service
 * screen, and the network prompt shown when offline. The static helpers are shared with the other
 * multiplayer tests. reset clears process-wide state, idle steps the main looper by virtual time,
 * start builds and sets up the activity, and signedIn shows the buttons, presses Sign in and
 * answers the sign-in screen with OK. Each started screen is answered through the activity's
 * shadow before the views are checked.
 */
package com.ea.googleplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.renmelor.nbajam_wf.NBAJamActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in, the button list, the prompts, achievements and leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class GamesSignInTest {
	/**
	 * This is the board the leaderboard button opens, and the one that updateLeaderboardScore and
	 * addLeaderboardPoints write to when given an empty id.
	 */
	static final String ROW_LEADERBOARD = "CgkIueao8c0aEAIQLQ";

	/** The games service and the bridge keep process-wide state. */
	static void reset() {
		// Every field here is static. Without this reset, a sign-in, a score, an unlock or an open
		// room from one test would carry into the next test in the same process.
		GoogleApiClient.signedIn = false;
		Games.Achievements.unlocked.clear();
		Games.Leaderboards.scores.clear();
		MultiplayerBridge.mBais = null;
		MultiplayerBridge.mBaos = null;
		MultiplayerBridge.mRoomAlive = false;
	}

	@Before
	public void setUp() {
		reset();
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs whatever falls due, so delayed posts
		// such as animations and the semaphor's hide run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static MultiplayerActivity start() {
		// setup runs create, start and resume. The 10 ms idle lets posts made during startup run.
		NBAJamActivity a = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
		idle(10);
		return a;
	}

	/** The game shows the buttons, the user presses Sign in and the system's sign-in screen answers OK. */
	static MultiplayerActivity signedIn() {
		MultiplayerActivity a = start();
		// 1 shows the button list. The 500 ms idle lets it appear before the sign-in button is
		// clicked.
		a.setGooglePlusButtonsVisible(1);
		idle(500);
		a.mDropdownButtonList.mSignInButton.performClick();
		answerSignIn(a);
		return a;
	}

	static void answerSignIn(MultiplayerActivity a) {
		// Expects the sign-in resolution screen under the helper's RC_RESOLVE code and answers it
		// with OK. The 200 ms idle lets the client reconnect before signed-in is asserted.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ConnectionResult.ACTION_SIGN_IN, r.intent.getAction());
		assertEquals(MultiplayerHelper.RC_RESOLVE, r.requestCode);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		idle(200);
		assertTrue(a.isClientSignedIn());
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline. Online uses a connected Wi-Fi
		// network info.
		shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	static Dialog latestDialogWith(int layoutId) {
		// Checks that the latest dialog contains the given layout and is showing, so a prompt of
		// the wrong kind fails here.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(layoutId));
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void promptLaterNeverAndSignIn() {
		MultiplayerActivity a = start();
		a.setGooglePlusButtonsVisible(1);
		idle(500);
		DropdownButtonList list = a.mDropdownButtonList;
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, list.mSignInButton.getVisibility());
		assertEquals(View.GONE, list.mMainButton.getVisibility());
		// The prompt appears by itself the first time the buttons are shown.
		Dialog prompt = latestDialogWith(R.id.gp_prompt_layout);
		prompt.findViewById(R.id.buttonLater).performClick();
		assertFalse(prompt.isShowing());

		// The online button forces the prompt; Never is ticked and remembered.
		a.initiateGoogleLogin();
		idle(10);
		prompt = latestDialogWith(R.id.gp_prompt_layout);
		((CheckBox) prompt.findViewById(R.id.checkNever)).performClick();
		prompt.findViewById(R.id.buttonLater).performClick();
		assertFalse(prompt.isShowing());

		// Three launches without signing in would bring the prompt back, but Never keeps it away.
		MultiplayerActivity b = null;
		for (int i = 0; i < 3; i++) {
			b = start();
		}
		// After three starts without signing in, the launch counter stored in the preferences
		// reads 3.
		assertEquals(3, b.getSharedPreferences(MultiplayerActivity.GP_PREFS_NAME, Context.MODE_PRIVATE)
				.getInt(MultiplayerActivity.GP_PREF_ATTEMPTPROMPT_NAME, -1));
		b.setGooglePlusButtonsVisible(1);
		idle(500);
		// assertSame shows that no new dialog appeared, because Never keeps the prompt away.
		assertSame(prompt, ShadowDialog.getLatestDialog());

		// Sign in from the prompt: the main button replaces the sign-in button.
		b.initiateGoogleLogin();
		idle(10);
		prompt = latestDialogWith(R.id.gp_prompt_layout);
		// The Never tick from the earlier prompt carries into this one.
		assertTrue(((CheckBox) prompt.findViewById(R.id.checkNever)).isChecked());
		prompt.findViewById(R.id.buttonSignin).performClick();
		assertFalse(prompt.isShowing());
		answerSignIn(b);
		list = b.mDropdownButtonList;
		assertEquals(View.GONE, list.mSignInButton.getVisibility());
		assertEquals(View.VISIBLE, list.mMainButton.getVisibility());
		// Child 1 of the list is the layout holding the dropdown buttons, shown once signed in.
		View listLayout = list.getChildAt(1);
		assertEquals(View.VISIBLE, listLayout.getVisibility());

		// The main button slides the list up and down again.
		list.mMainButton.performClick();
		View dropLayout = ((ViewGroup) listLayout).getChildAt(0);
		// The first click starts a slide on the inner layout, and after 1000 ms the list layout is
		// gone. The second click shows it again at once.
		assertNotNull(dropLayout.getAnimation());
		idle(1000);
		assertEquals(View.GONE, listLayout.getVisibility());
		list.mMainButton.performClick();
		assertEquals(View.VISIBLE, listLayout.getVisibility());
	}

	@Test
	public void signedInAchievementsLeaderboardAndSignOut() {
		MultiplayerActivity a = signedIn();
		DropdownButtonList list = a.mDropdownButtonList;

		list.mAchievementsButton.performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Achievements.ACTION_SHOW, r.intent.getAction());
		// The loading view stays up while the achievements screen is open. Its result, even a
		// cancel, removes it.
		assertNotNull(a.mGPLoadingView);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		idle(10);
		assertNull(a.mGPLoadingView);

		list.mLeaderboardButton.performClick();
		r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Leaderboards.ACTION_SHOW, r.intent.getAction());
		assertEquals(ROW_LEADERBOARD, r.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
		assertNotNull(a.mGPLoadingView);

		// The score is set to 120 directly. Adding 30 then loads 120 and submits 150, and a board
		// without a score starts at the added 25. The idle after each add lets the load finish.
		a.updateLeaderboardScore("", 120);
		assertEquals(Long.valueOf(120), Games.Leaderboards.scores.get(ROW_LEADERBOARD).get(GoogleApiClient.LOCAL_ACCOUNT));
		// Points add to the loaded score, or start a board that has none.
		a.addLeaderboardPoints("", 30);
		idle(10);
		assertEquals(Long.valueOf(150), Games.Leaderboards.scores.get(ROW_LEADERBOARD).get(GoogleApiClient.LOCAL_ACCOUNT));
		a.addLeaderboardPoints("CgkIweekly", 25);
		idle(10);
		assertEquals(Long.valueOf(25), Games.Leaderboards.scores.get("CgkIweekly").get(GoogleApiClient.LOCAL_ACCOUNT));
		a.unlockAchievement("CgkIach1");
		// Unlocks reach the service without any idling.
		assertTrue(Games.Achievements.unlocked.get(GoogleApiClient.LOCAL_ACCOUNT).contains("CgkIach1"));

		// Signing out on the leaderboard screen brings the sign-in button back.
		shadowOf(a).receiveResult(r.intent, 10001, null);
		idle(10);
		assertNull(a.mGPLoadingView);
		assertFalse(a.isClientSignedIn());
		assertEquals(View.VISIBLE, list.mSignInButton.getVisibility());
		assertEquals(View.GONE, list.mMainButton.getVisibility());
		a.unlockAchievement("CgkIach2");
		assertFalse(Games.Achievements.unlocked.get(GoogleApiClient.LOCAL_ACCOUNT).contains("CgkIach2"));
	}

	@Test
	public void offlinePressesOpenConnectionPrompt() {
		MultiplayerActivity a = start();
		setOnline(false);
		// While offline, Sign in opens the network prompt instead of the sign-in screen. The
		// prompt's settings button opens the system settings and dismisses the prompt.
		a.mDropdownButtonList.mSignInButton.performClick();
		Dialog d = latestDialogWith(R.id.gp_network_prompt_layout);
		d.findViewById(R.id.buttonNetSettings).performClick();
		// The only screen started is the settings (no sign-in screen).
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertFalse(d.isShowing());

		setOnline(true);
		// signedIn needs the network back. Once the device is offline again, achievements and
		// leaderboard each open the prompt, start no screen and show no loading view.
		MultiplayerActivity b = signedIn();
		setOnline(false);
		b.mDropdownButtonList.mAchievementsButton.performClick();
		latestDialogWith(R.id.gp_network_prompt_layout).findViewById(R.id.buttonCancel).performClick();
		b.mDropdownButtonList.mLeaderboardButton.performClick();
		latestDialogWith(R.id.gp_network_prompt_layout);
		assertNull(shadowOf(b).getNextStartedActivityForResult());
		assertNull(b.mGPLoadingView);
	}
}
