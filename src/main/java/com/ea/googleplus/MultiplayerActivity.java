/*
 * Runs two-player real-time matches through the Play Games API, and gives the game sign-in,
 * achievements and leaderboards through a drop-down button list. A match starts by auto-matching,
 * by picking an opponent, or by accepting an invitation, and each of these creates or joins a
 * room. Room callbacks then fill mRoomId, mMyId and mRemoteId, decide who hosts, and show the
 * waiting room; an OK result from the waiting room calls startGame. Game bytes leave through
 * writeBridgeBytes as unreliable messages and arrive in onRealTimeMessageReceived, which hands
 * them to MultiplayerBridge. leaveRoom and clearRoom reset room state after user actions, room
 * disconnects, network loss and onStop, and many flags are shared between these callbacks and the
 * runnables posted to the UI thread.
 */
package com.ea.googleplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeSocket;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * mInstance is assigned only in onCreate, so getMultiplayerActivity returns the most recently
 * created instance; the connectivity receiver and launchGmsGame reach the activity through it.
 */
public class MultiplayerActivity extends MultiplayerBaseActivity 
implements View.OnClickListener, OnInvitationReceivedListener, RealTimeMessageReceivedListener,
RoomStatusUpdateListener, RoomUpdateListener {
	
	//************************************************************************
	// LOCAL VARIABLES =======================================================
	//************************************************************************
	//singleton reference of the activity
	private static MultiplayerActivity mInstance = null;

	// Debug switch
	final static boolean ENABLE_DEBUG = false;
	/**
	 * Tag used by debugLog. debugLog only writes while ENABLE_DEBUG is true, so with it false
	 * every debugLog call does nothing.
	 */
	final static String TAG = "NBAJAM-MP";
	
	// Request codes for the UIs that we show with startActivityForResult:
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_INVITATION_INBOX = 10001;
	/**
	 * dismissWaitingRoom closes the waiting room by passing this same request code to
	 * finishActivity.
	 */
	final static int RC_WAITING_ROOM = 10002;
	
	// Room ID where the currently active game is taking place; null if we're
	// not playing.
	String mRoomId = null;
	/**
	 * Set in onRoomCreated before any peer is connected. clearRoom leaves this room when mRoomId
	 * is still null, and startGame clears it once a match begins.
	 */
	String mCreatedRoomId = null;
	
	// Are we playing in multiplayer mode?
	boolean mMultiplayer = false;
	// Are we host of our current game?
	boolean mIsHost = false;
	// Are we the owner of our current game?
	boolean mIsInvitator = false;
	// Are we playing quick game?
	boolean mIsQuickGame = false;
	
	// Has peer left room?
	boolean mPeerLeftRoom = false;

	// The participants in the currently active game
	ArrayList<Participant> mParticipants = null;

	// Our participant ID in the currently active game
	String mMyId = null;

	// ID of the participant (secondary)
	String mRemoteId = null;
	
	// Are we using Real-time socket communication?
	boolean mbUseRealtimeSocket = false;
	
	// RealTimeSocket for sending reliable messages
	RealTimeSocket mRealTimeSocket = null;
	
	// True if waiting room has been dismissed from code.
	boolean mWaitRoomDismissedFromCode = false;
	
	// Button list.
	DropdownButtonList mDropdownButtonList = null;
	/**
	 * Created in onStart, so a new bridge replaces the old one on every start.
	 */
	MultiplayerBridge mMultiplayerBridge = null;
	/**
	 * Non-null only while the loading overlay is attached to mFrameLayout; the show and hide
	 * methods both test it.
	 */
	GPLoadingView mGPLoadingView = null;
	/**
	 * Created in onCreate on the main thread, so its delayed runnables run on the UI thread.
	 */
	Handler mHandler = null;
	
	//for broadcast receiver
	private IntentFilter mNetworkStateChangedFilter;
    /**
     * Registered in onResume and unregistered in onPause. The two calls must stay paired, because
     * Android throws if a receiver that is not registered is unregistered.
     */
    private BroadcastReceiver mNetworkStateIntentReceiver;
	
	//check if the initial invitation was checked, or not
	private boolean mIsInitialInvitationCheckDone = false;
	
	//check if we are still binded to an invite
	private boolean mIsPendingInvite = false;
	
	/**
	 * Lets only the first sign-in result of each activity instance change the stored attempt
	 * counter; onSignInFailed and onSignInSucceeded both check it and set it.
	 */
	private boolean bOnceUponALifecycle = false;
	/**
	 * Stops the sign-in prompt from being shown again while it is up. The prompt's later, never
	 * and sign-in callbacks clear it.
	 */
	private boolean mGooglePlusPromptScreenShown = false;
	
	/**
	 * One of these three IDs is picked by getLeaderboardId from the package name.
	 */
	private final String LEADERBOARD_NA_ID = "CgkIvIKG38obEAIQLQ";
	private final String LEADERBOARD_ROW_ID = "CgkIueao8c0aEAIQLQ";
	private final String LEADERBOARD_STAGE_ID = "CgkIorWQ9K4fEAIQAw";
	/**
	 * Leaderboard and point values stored by addLeaderboardPoints and read by its asynchronous
	 * result callback when that callback runs.
	 */
	private String mLeaderboardToSend = null;
	private int mPointsToSend = 0;
	
	/**
	 * Created lazily by getNetSemaphor and added to the frame layout on first use.
	 */
	private MultiplayerNetSemaphor mNetSemaphor = null;
			
	// Preference file to store Google Plus  settings
	public static final String GP_PREFS_NAME = "GpPrefName";
	/**
	 * Counter key. A missing value reads as -1, success sets it to 0, each failed sign-in (one per
	 * instance) adds 1, and showing the prompt resets it to 0.
	 */
	public static final String GP_PREF_ATTEMPTPROMPT_NAME = "attemptPrompt";
	/**
	 * Written by onGooglePlusPromptNever. When true, showGooglePlusPromptScreenIfNeeded never
	 * shows the prompt.
	 */
	public static final String GP_PREF_NEVERPROMPT_NAME = "neverPrompt";
	
	/**
	 * The prompt shows again once the attempt counter reaches this value; for example, 0 after
	 * showing becomes 3 after three failed sign-ins, and the prompt appears.
	 */
	public static final int GP_PREF_ATTEMPTPROMPT_LIMIT = 3; 
	
	// Multiplayer protocol version.
	static final int kProtocolVersion = 59;
	
	/**
	 * Null until onConnectedToRoom, and null again after clearRoom or onDisconnectedFromRoom.
	 */
	public String GetActualRoomId() { return mRoomId; }

	/**
	 * In message mode this returns null. In socket mode it returns the socket fetched in
	 * onRoomConnected, which is null before the room connects.
	 */
	RealTimeSocket GetRealTimeSocket() { 
		if(mbUseRealtimeSocket) {
			debugLog("GetRealTimeSocket() returns " + mRealTimeSocket);
			return mRealTimeSocket;
		}
		else
			return null;
	}
	
	/**
	 * Set in onRoomConnected to the first ID in the sorted participant list that is not our own.
	 */
	public String GetRecipientParticipantId() { return mRemoteId; }
	
	public boolean GetUseRealtimeSocket() { return mbUseRealtimeSocket; } 

	/**
	 * Adds points to the player's current score instead of replacing it. The current score is
	 * loaded first, and the sum is submitted from the result callback.
	 */
	public void addLeaderboardPoints(String leaderboardID, int points) {
		debugLog("showLeaderboard() begin ");
		// An empty ID falls back to the default leaderboard for this package.
		if(leaderboardID.length() == 0)
			mLeaderboardToSend = getLeaderboardId();
		else
			mLeaderboardToSend = leaderboardID;

		mPointsToSend = points;
	
		// The load runs asynchronously, so the submit happens later inside onResult, not before
		// this method returns.
		runOnUiThread(new Runnable() {
			public void run() {
				debugLog("addLeaderboardPoints() run begin ");
				try {
					// All-time span, social collection.
					Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(),
							mLeaderboardToSend, 2, 1).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						public void onResult(Leaderboards.LoadPlayerScoreResult result) {
							// A null score means the player has no entry yet and counts as 0. For
							// example, a raw score of 120 plus 15 points submits 135, and a
							// missing entry plus 15 submits 15.
							LeaderboardScore score = result.getScore();
							Games.Leaderboards.submitScore(getApiClient(), mLeaderboardToSend,
									(score == null ? 0 : score.getRawScore()) + mPointsToSend);
						}
					});
				
					debugLog("addLeaderboardPoints() run end ");
				} catch (SecurityException e) {
					debugLog("addLeaderboardPoints() error " + e.toString());
					signOut();
				}
			}
		});
		
		debugLog("showLeaderboard() end");
	}
	
	public boolean checkConnection() {
		return ConnectionPromptScreen.checkConnection(this);
	}
	
	/**
	 * Shows the connection prompt only when the network check fails, and returns that same check
	 * result.
	 */
	public boolean checkConnectionAndPrompt() {
		boolean isConnected = checkConnection();
		
		if (!isConnected) {
			ConnectionPromptScreen.showPrompt(this);
		}
		return isConnected;
	}
	
	/**
	 * Handles an invitation that was pending when sign-in completed. mIsInitialInvitationCheckDone
	 * limits this to once per start, and onStop or a cancelled inbox resets it.
	 */
	public void checkInitialInvitation() {
		if(mIsInitialInvitationCheckDone == false) {
			debugLog("checkInitialInvitation()");
			runOnUiThread(new Runnable() {
				public void run() {
					if (mGamesClientSignedIn) {
						debugLog("checkInitialInvitation() - Client signed");
						
						// Check for invitation.
						if (getInvitationId() != null) {
							debugLog("checkInitialInvitation() - show ball splash.");
	
							// An invitation made with another protocol variant is dropped. The
							// done flag stays false, so a later call checks again.
							if(mHelper.getInvitationVersion() != kProtocolVersion) {
								debugLog("checkInitialInvitation() - invitation has invalid version.");
								mIsPendingInvite = false;
								hideGPLoadingView();

							} else {
								// Marked done before the inbox opens, so further calls do nothing
								// until the flag is reset.
								mIsInitialInvitationCheckDone = true;
	
								// Hide Gpm buttons.
								setGooglePlusButtonsVisible(0);
								
								// Show loading view.
								showGPLoadingView();
								
								debugLog("checkInitialInvitation() - Sign-in accepting invitation.");
								onInvitationButtonPressed();
								// Set after the inbox opens. isPendingInviteGame reports it only
								// once mMultiplayer is also true.
								mIsPendingInvite = true;
							}
						}
					}
					//======================================
					else {
						debugLog("checkInitialInvitation() - Client NOT signed");
					}
				}
			});
		}
	}
			
	/**
	 * mMultiplayer is cleared at once, on the calling thread, so writeBridgeBytes stops sending
	 * before the posted leaveRoom runs.
	 */
	public void closeGmsGame() {
		debugLog("closeGmsGame()");

		// Close without asking, disable multiplayer.
		mMultiplayer = false;
		runOnUiThread(new Runnable() {
			public void run() {
				leaveRoom();
			}
		});
	}
	
	void debugLog(String text) {
		if(ENABLE_DEBUG == true) {
			Log.d(TAG, text);
		}
	}

	/**
	 * The flag is set before finishActivity so that onActivityResult ignores the waiting room's
	 * result and does not start or close the game.
	 */
	void dismissWaitingRoom() {
		debugLog("dismissWaitingRoom()");
		mWaitRoomDismissedFromCode = true;
		finishActivity(RC_WAITING_ROOM);
	}
	
	/**
	 * Maps three known package names to their leaderboard IDs. Any other package gets null.
	 */
	public String getLeaderboardId()
	{
		debugLog("getLeaderboardId() for " + getPackageName());
		return getPackageName().equals("com.renmelor.nbajam_na_wf")
				? LEADERBOARD_NA_ID
				: getPackageName().equals("com.renmelor.nbajam_row_wf")
				? LEADERBOARD_ROW_ID
				: getPackageName().equals("com.itmagiclab.itmagicgame")
				? LEADERBOARD_STAGE_ID
				: null;
	}

	/**
	 * Removal runs on the UI thread. Once the view is gone the null check turns extra calls into
	 * no-ops.
	 */
	public void hideGPLoadingView() {
		debugLog("hideGPLoadingView()");
		runOnUiThread(new Runnable() {
			public void run() {
				if(mGPLoadingView != null) {
					mFrameLayout.removeView(mGPLoadingView);
					mGPLoadingView = null;
				}
			}
		});
	}
	
	/**
	 * Shows the sign-in prompt only when not signed in, and marks it shown so
	 * showGooglePlusPromptScreenIfNeeded does not stack a second one.
	 */
	public void initiateGoogleLogin() {
		final MultiplayerActivity ma = this;
		if(!mGamesClientSignedIn) {
			runOnUiThread(new Runnable() {
				public void run() {
					debugLog("Prompt shower FORCED to show by online button");
					GooglePlusPromptScreen.showPrompt(ma);
					mGooglePlusPromptScreenShown = true;
				}
			});
		}
	}
	
	public boolean isClientSignedIn() {
		return mGamesClientSignedIn;
	}
	
	/**
	 * In quick games the host is the peer chosen by sorted participant IDs in onRoomConnected. In
	 * invite games the player who sent the invitation is the host.
	 */
	public boolean isMultiplayerHost() {
		if(mIsQuickGame == true) {
			debugLog("isMultiplayerHost() quick-game HOST " + mIsHost);
			return mIsHost;
		} else {
			debugLog("isMultiplayerHost() invitator" + mIsInvitator);
			return mIsInvitator;
		}
	}
	public boolean isMultiplayerInvitator() {
		debugLog("isMultiplayerInvitator() " + mIsInvitator);
		return mIsInvitator;
	}
	
	public boolean isMultiplayerStarted() {
		return mMultiplayer;
	}
	
	public boolean isPeerLeftRoom() {
		return mPeerLeftRoom;
	}
	
	/**
	 * True only while an accepted invitation is pending and a multiplayer match is running.
	 */
	public boolean isPendingInviteGame() { 
		return mIsPendingInvite && isMultiplayerStarted(); 
	}
	
	// Keep the screen from sleeping.
	void keepScreenOn() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	
	/**
	 * Starts a match from the game. Any previous room is left first, and mPeerLeftRoom is reset
	 * only when the chosen flow actually started, so a failed start leaves the old value.
	 */
	public void launchGmsGame(final boolean quick) { 
		debugLog("launchGmsGame( " + (quick ? "quick" : "invite") + " )");
		
		runOnUiThread(new Runnable() {
			public void run() {
				boolean bStartedFlow = false;
				
				// Reset invite pending.
				mIsPendingInvite = false;
				
				// With no connection the prompt is shown and nothing else happens, so the buttons
				// stay as they were.
				if (!checkConnectionAndPrompt()) {
		        	debugLog("launchGmsGame() GamesClient not connected");
		        } else {
				  // Minimize dropdown buttons.
				  setGooglePlusButtonsVisible(0);
								  
				  // We will try to leave room first.
				  mInstance.clearRoom();
							
				  // We start different game flow depending on
				  // game type.
				  if (quick) {
					bStartedFlow = startQuickGame();
								  			
					if (bStartedFlow) {
					  // Start of quick game succeeded.
					  mPeerLeftRoom = false;
								  		
					  // Show loading view.
					  showGPLoadingView();
					}
				  } else {
					bStartedFlow = startInviteGame();
								  			
					if (bStartedFlow) {
					  // Start of invite flow succeeded.
					  mPeerLeftRoom = false;
								  		
					  // Show loading view.
					  showGPLoadingView();
					}
				  }
		        }
			}
		});	
	}
	
	void leaveRoom() {
		debugLog("Leaving room.");
		stopKeepingScreenOn();
		
		// Show net semaphor if disconnected prematurely.
		if( mMultiplayer || mIsHost || mIsInvitator || mIsQuickGame ) {
			// Shown only if some match state was set, so leaving an idle screen shows no network
			// warning.
			showNetSemaphor(MultiplayerNetSemaphor.NET_SEMAPHOR_LEVEL_2);
		}
		
		// Clear room.
		clearRoom();

		// Clear all indicators... just in case.
		mMultiplayer = false;
		mIsHost = false;
		mIsInvitator = false;
		mIsQuickGame = false;
		
		// Cleared along with the local flags, so the bridge also sees no live room.
		MultiplayerBridge.mRoomAlive = false;
				
		debugLog("Leaving room finished.");
	}

	public void mpButtonAcceptGamePressed() {
		onInvitationButtonPressed();
	}

	/**
	 * The loading view appears only if the achievements screen was launched. Otherwise the buttons
	 * are shown again so the user is not left without them.
	 */
	public void mpButtonAchievementPressed() {
		if (!checkConnectionAndPrompt()) {
        	debugLog("launchGmsGame() GamesClient not connected");
        } else {
		  if(showAchievements()) {					
		    showGPLoadingView();
		  } else {
		    setGooglePlusButtonsVisible(1);
		  }
	    }
	}

	/**
	 * Unlike launchGmsGame, this does not leave an existing room first or reset mPeerLeftRoom.
	 */
	public void mpButtonCreateGamePressed() {
		if (!checkConnectionAndPrompt()) {
        	debugLog("launchGmsGame() GamesClient not connected");
        } else {
		  if(startQuickGame()) {					
		    showGPLoadingView();
		  }
        }
	}

	public void mpButtonLeaderboardPressed() {
		if (!checkConnectionAndPrompt()) {
        	debugLog("launchGmsGame() GamesClient not connected");
        } else {
		  // Shows the leaderboard chosen by package name; a failed launch brings the buttons back.
		  if(showLeaderboard(getLeaderboardId())) {					
		    showGPLoadingView();
		  } else {
		    setGooglePlusButtonsVisible(1);
		  }
        }
	}

	public void mpButtonSignInPressed() {
		if (!checkConnectionAndPrompt()) {
        	debugLog("launchGmsGame() GamesClient not connected");
        } else {
		  // Sign-in is attempted only with a network connection, otherwise the connection prompt
		  // is shown.
		  beginUserInitiatedSignIn();
        }
	}
	
	// Activity responses ................................................
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		
		debugLog("onActivityResult() requestCode: " + requestCode + " responseCode: " + responseCode);
		
		// The base class handles the result first, including its own sign-in resolution, before
		// the branches below read mGamesClientSignedIn.
		super.onActivityResult(requestCode, responseCode, intent);

		// For this response code, whatever the request, the client is marked signed out, the
		// invite button is hidden, and all connections are dropped.
		if(responseCode == 10001) {
			mGamesClientSignedIn = false;
			updateInviteButton();
			mDropdownButtonList.setSignedIn(mGamesClientSignedIn);
			// Disconnect all.
			mHelper.killConnections();
		}
		
		if (requestCode == MultiplayerHelper.RC_RESOLVE) {
			debugLog("onActivityResult() check one more time: " + mGamesClientSignedIn);
			if(responseCode == RESULT_OK) {
				
				// A successful resolution retries sign-in after 100 ms on the main thread, not
				// inside this callback.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						debugLog("onActivityResult() - delayed resolve signin");
						beginUserInitiatedSignIn();
					}
				}, 100);
			}
			mDropdownButtonList.setSignedIn(mGamesClientSignedIn);
		
		} else if (requestCode == 9002 && responseCode == 10001) {
			hideGPLoadingView();
			
		} else {
			updateInviteButton();
			
			// If not oked then hide loading view.
			if (responseCode == RESULT_CANCELED || responseCode != RESULT_OK) {
				// The condition amounts to any result other than RESULT_OK, which removes the
				// loading overlay before the request-specific handling.
				hideGPLoadingView();
			}
			
			switch (requestCode) {
			case RC_SELECT_PLAYERS:
				// We got the result from the "select players" UI -- ready to create the room
				debugLog("onActivityResult() requestCode = RC_SELECT_PLAYERS");
				handleSelectPlayersResult(responseCode, intent);
				break;
			case RC_INVITATION_INBOX:
				debugLog("onActivityResult() requestCode = RC_INVITATION_INBOX");
				handleInvitationInboxResult(responseCode, intent);
				break;
			case RC_WAITING_ROOM:
				// Ignore if we closed it from code.
				debugLog("onActivityResult() requestCode = RC_WAITING_ROOM");
				// The loading view is removed for every waiting room result, including one
				// dismissed from code.
				hideGPLoadingView();
				
				// Results are acted on only when the user closed the waiting room, not when
				// dismissWaitingRoom did.
				if(!mWaitRoomDismissedFromCode) {
					if (responseCode == RESULT_OK) {
						// (start game)
						debugLog("Starting game because user requested via waiting room UI.");
						
						debugLog("Starting game intent: " + intent);
						// (start game)
						startGame(true);
		
					} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
						// Player indicated that they want to leave the room
						leaveRoom();
						
					} else if (responseCode == RESULT_CANCELED) {
						// Dialog was cancelled (user pressed back key, for instance). In our game,
						// this means leaving the room too.
						debugLog("onActivityResult() close waiting room.");
						// Backing out of the waiting room leaves the room and turns multiplayer
						// off.
						closeGmsGame();
					}
				}
				break;
			default:
				// Nothing to do here.
				debugLog("onActivityResult() unhabdled");
				break;
			}
		}
	}
	
	/**
	 * Every button except sign-in and main acts only when signed in. Otherwise the list is
	 * refreshed to its signed-out state.
	 */
	@Override
	public void onClick(View view) {
		debugLog("onClick()");
		switch (view.getId()) {
		case DropdownButtonList.MP_BUTTON_SIGNIN:
			mpButtonSignInPressed();
			break;
		case DropdownButtonList.MP_BUTTON_MAIN:
			mDropdownButtonList.toggleDropDown();
			mDropdownButtonList.notifyNativeGameGPMPButtonVisibilityChanged();
			break;
		case DropdownButtonList.MP_BUTTON_ACHIEVEMENTS:
			if(mGamesClientSignedIn) {
				mpButtonAchievementPressed();
			}
			else {
				mDropdownButtonList.setSignedIn(mGamesClientSignedIn);  //reset sigin state
			}
			break;
		case DropdownButtonList.MP_BUTTON_LEADERBOARD:
			if(mGamesClientSignedIn) {
				mpButtonLeaderboardPressed();
			}
			else {
				mDropdownButtonList.setSignedIn(mGamesClientSignedIn);  //reset sigin state
			}
			break;
		case DropdownButtonList.MP_BUTTON_CREATEGAME:
			if(mGamesClientSignedIn) {
            	mpButtonCreateGamePressed();
			}
			else {
				mDropdownButtonList.setSignedIn(mGamesClientSignedIn);  //reset sigin state
			}
			break;
		case DropdownButtonList.MP_BUTTON_ACCEPTGAME:
			if(mGamesClientSignedIn) {
				mpButtonAcceptGamePressed();
			}
			else {
				mDropdownButtonList.setSignedIn(mGamesClientSignedIn);  //reset sigin state
			}
			break;
		default:
			break;
		}
	}

	// Called when we are connected to the room. We're not ready to play yet! (maybe not everybody
	// is connected yet).
	@Override
	public void onConnectedToRoom(Room room) {
		// Stores the room ID, participants and our own participant ID. The remote ID and host role
		// are set later, in onRoomConnected.
		debugLog("onConnectedToRoom.");

		// Save room and participants.
		mRoomId = room.getRoomId();
		mParticipants = room.getParticipants();
		// Our participant ID is looked up from the current player's ID in this room.
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
		
		debugLog("Room ID: " + mRoomId);
		debugLog("My ID " + mMyId);
		debugLog("<< CONNECTED TO ROOM>>");
		debugLog("-------------------------------");
		
		// If this is client show error.
		if(!mIsInvitator && !mIsQuickGame && !allParticipantsReady(room)) {
			// Only a player who joined by invitation reaches this. If any participant has left or
			// declined, the match cannot proceed, so an error is shown and the room is left.
			showGameError();
			closeGmsGame();
		}
		
		debugLog("-------------------------------");
	}
	
	/**
	 * Order matters here: the handler and the button list must exist before
	 * setGooglePlusButtonsVisible uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		debugLog("onCreate()");
		
		super.onCreate(savedInstanceState);
		
		// Stored before anything else, so the receiver and static callers can find this instance.
		mInstance = this;
		
        // Configure debug logging.
        enableDebugLog(false, TAG);
		
        // The receiver is only built here; onResume registers it.
        createConnectionListener();
	
		// Create handler.
		mHandler = new Handler();

		setupGooglePlusButtons();
		
		setGooglePlusButtonsVisible(0);
	}
	
	@Override
	public void onDisconnectedFromRoom(Room room) {
		debugLog("onDisconnectedFromRoom()");
		// mRoomId is cleared before leaveRoom, so clearRoom leaves only mCreatedRoomId, if that is
		// still set.
		mRoomId = null;
		
		MultiplayerBridge.mRoomAlive = false;
		
		leaveRoom();
	}
	

	/**
	 * Entry point for button presses coming from the game. Unlike onClick it has no signed-in
	 * check; each handler does its own connection check.
	 */
	void onGPMPButtonsPressed(final int buttonID) {	
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("NBAJAM", "onGPMPBUttonsPressed " + buttonID);
				switch (buttonID) {
					case DropdownButtonList.MP_BUTTON_SIGNIN:
						mpButtonSignInPressed();
						break;
					case DropdownButtonList.MP_BUTTON_MAIN:
						mDropdownButtonList.toggleDropDown();
						mDropdownButtonList.notifyNativeGameGPMPButtonVisibilityChanged();
						break;
					case DropdownButtonList.MP_BUTTON_ACHIEVEMENTS:
			        	mpButtonAchievementPressed();
						break;
					case DropdownButtonList.MP_BUTTON_LEADERBOARD:
			        	mpButtonLeaderboardPressed();
						break;
					case DropdownButtonList.MP_BUTTON_CREATEGAME:
						mpButtonCreateGamePressed();
						break;
					case DropdownButtonList.MP_BUTTON_ACCEPTGAME:
			        	mpButtonAcceptGamePressed();
						break;
					default:
						break;
				}
			}
		});
	}
	
	void onGooglePlusPromptLater() {
		mGooglePlusPromptScreenShown = false;
	}
	
	/**
	 * Stores the never-prompt choice in preferences and marks the prompt closed.
	 */
	void onGooglePlusPromptNever(boolean neverShowPrompt) {
		SharedPreferences.Editor editor = getSharedPreferences(GP_PREFS_NAME, MODE_PRIVATE).edit();

		editor.putBoolean(GP_PREF_NEVERPROMPT_NAME, neverShowPrompt);
		editor.commit();
		
		mGooglePlusPromptScreenShown = false;
	}
	
	/**
	 * Starts sign-in from the prompt, then marks the prompt closed.
	 */
	void onGooglePlusPromptSignIn() {
		beginUserInitiatedSignIn();
		mGooglePlusPromptScreenShown = false;
	}

	// Called when we receive an invitation to play a game. We react by showing the invitation
	@Override
	public void onInvitationReceived(Invitation invitation) {
		// Reached only after onSignInSucceeded registered this activity as the invitation
		// listener.
		debugLog("onInvitationReceived() " + invitation);
		//show a text that we have an invite
		debugLog("onInvitationReceived(), ID: " + invitation.getInvitationId());
		debugLog("onInvitationReceived(), version: " + invitation.getVariant());
		
		// Invitations from another protocol variant are only logged; no toast or button is shown
		// for them.
		if(invitation.getVariant() != kProtocolVersion) {
			debugLog("onInvitationReceived() - Received invite from other version!");
		}
		else {
			//show the text
			showGooglePlusInviteToast(invitation.getInviter().getDisplayName());
			
			// Show button on dropdown list.
			mDropdownButtonList.setInviteVisible(true, invitation.getInviter().getDisplayName());
			mDropdownButtonList.notifyNativeGameGPMPButtonVisibilityChanged();
			
			// Stored on the helper so updateInviteButton and checkInitialInvitation can find and
			// check this invitation later.
			mHelper.mInvitationId = invitation.getInvitationId();
			mHelper.mInvitationVersion = invitation.getVariant();
			mHelper.mInvitation = invitation;
		}
	}
	
	@Override
	public void onInvitationRemoved(String invitationId) {
		// Clears the stored invitation ID and hides the accept button.
		debugLog("onInvitationRemoved() " + invitationId);
		mHelper.mInvitationId = null;
		// Invitation removed, disable button
		mDropdownButtonList.setInviteVisible(false, invitationId);
		mDropdownButtonList.notifyNativeGameGPMPButtonVisibilityChanged();
	}

	// Called when we have successfully joined the room. At this point we enter waiting room.
	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		// Called after joining a room by accepting an invitation.
		debugLog("onJoinedRoom(" + statusCode + ", " + room + ")");
		// A nonzero status shows an error and returns, without showing the waiting room or marking
		// the room alive.
		if (statusCode != 0) {
			debugLog("*** Error: onRoomConnected, status " + statusCode);
			showGameError();
			return;
		}

		// Show the waiting room UI.
		showWaitingRoom(room);
		MultiplayerBridge.mRoomAlive = true;
	}

	// Called when we get disconnected from the room.
	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		debugLog("onLeftRoom, code " + statusCode);
		// Only the bridge flag is cleared; local IDs are cleared by clearRoom and leaveRoom.
		MultiplayerBridge.mRoomAlive = false;
	}

	
	// Called when we get the notification that the peer has connected.
	@Override
	public void onP2PConnected(String participantId) {
		debugLog("onP2PConnected(" + participantId + ")");
	}

	// Called when we get the notification that the peer has disconnected.
	@Override
	public void onP2PDisconnected(String participantId) {
		debugLog("onP2PConnected(" + participantId + ")");
	}

	/**
	 * Hides the prompt and buttons and unregisters the connectivity receiver that onResume
	 * registered.
	 */
	@Override
	public void onPause() {
		debugLog("onPause()");
		super.onPause();
		
		// Hide dialog.
		GooglePlusPromptScreen.onPause();
		
		unregisterConnectionListener();
		
		setGooglePlusButtonsVisible(0);
	}

	//implements RoomStatusUpdateListener
	@Override
	public void onPeerDeclined(Room room, List<String> peers) {
		debugLog("onPeerDeclined()");
		updateRoom(room);
	}
	
	@Override
	public void onPeerInvitedToRoom(Room room, List<String> peers) {
		debugLog("onPeerInvitedToRoom()");
		updateRoom(room);
	}
	
	@Override
	public void onPeerJoined(Room room, List<String> peers) {
		debugLog("onPeerJoined()");
		updateRoom(room);
	}
	
	@Override
	public void onPeerLeft(Room room, List<String> peers) {
		debugLog("onPeerLeft()");
	
		// Set before the room refresh; from now on writeBridgeBytes stops sending, and the game
		// sees the level-2 network warning.
		mPeerLeftRoom = true;
		showNetSemaphor(MultiplayerNetSemaphor.NET_SEMAPHOR_LEVEL_2);
		
		updateRoom(room);
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		debugLog("onPeersConnected()");
		updateRoom(room);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		debugLog("onPeersDisconnected()");
		updateRoom(room);
	}

	//implements RealTimeMessageReceivedListener
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
		// Incoming bytes go straight to the bridge; no sender or room check is made here.
		MultiplayerBridge.updateBridgeBytes(realTimeMessage.getMessageData());
	}
	
	@Override
	public void onResume() {
		// Sign-in state is read again here because it may have changed while the activity was
		// paused.
		debugLog("onResume()");
		super.onResume();
		
		mFrameLayout.invalidate();
		
		// Update button.
		mGamesClientSignedIn = isSignedIn();
		
		debugLog("update drop-down buttons() " + (mGamesClientSignedIn ? "SIGNED" : "NOT SIGNED"));
		
		mDropdownButtonList.setSignedIn(mGamesClientSignedIn);
		mDropdownButtonList.invalidate();
		
		// Show dialog.
		GooglePlusPromptScreen.onResume();
		
		registerConnectionListener();
	}
	
	// Called when the room starts auto-matching.
	@Override
	public void onRoomAutoMatching(Room room) {
		debugLog("onRoomAutoMatching()");
		updateRoom(room);
	}
	
	// Called when room is fully connected.
	@Override
	public void onRoomConnected(int statusCode, Room room) {
		// Runs once every participant is connected. It decides the host, finds the remote peer,
		// and refreshes the bridge.
		debugLog("onRoomConnected(" + statusCode + ", " + room + ")");
		
		if (statusCode == 0) {
			mIsHost = false;
			
			ArrayList<String> pids = room.getParticipantIds();
			// Both peers apply the same rule to the room's participant IDs: sort them without
			// regard to case, and the first ID is host. For example, with IDs "p_b" and "P_a" the
			// order is "P_a", "p_b", so the device whose mMyId is "P_a" hosts.
			Collections.sort(pids, String.CASE_INSENSITIVE_ORDER);

			for(int i = 0; i < pids.size(); i++) {
				String pid = pids.get(i);
			
				debugLog("Connected pids[" + i + "]= " + pid);
				
				// Got correct participant? Sorted participant list.
				if(i == 0 && pid.equals(mMyId)) {
					mIsHost = true;
				}
			}
			
						
			if(mIsHost) {
				debugLog("onRoomConnected() I'M HOST");
			} else {
				debugLog("onRoomConnected() I'M CLIENT");
			}
			
			
			
			// The bridge is told the room is live, and any earlier peer-left mark is cleared so
			// sending can resume.
			MultiplayerBridge.mRoomAlive = true;
			mPeerLeftRoom = false;
			
				// Get other participant.
				String remoteId = null;
				
				// With two players this picks the single other participant. If no other ID is
				// present, mRemoteId becomes null.
				for(int i = 0; i < pids.size(); i++) {
					String pid = pids.get(i);
					if(!pid.equals(mMyId)) {
						remoteId = pid;
						break;
					}
				}
			
			// Save remote id.
			mRemoteId = remoteId;
			debugLog("onRoomConnected() Room ID: " + mRoomId);
			debugLog("onRoomConnected() Participant ID: " + mRemoteId);
			
			// if using realtime sockets the get the sockets
			if( mbUseRealtimeSocket == true ) {
				// Socket mode only: the socket for the remote participant is fetched once the room
				// ID and remote ID are both known.
				mRealTimeSocket = Games.RealTimeMultiplayer.getSocketForParticipant(getApiClient(), mRoomId, mRemoteId);
				debugLog("onRoomConnected() mRealTimeSocket: " + mRealTimeSocket);
			}
			
			// Update other bridge settings.
			updateGooglePlusBridge();
			
			// The bridge update runs before the participant list is refreshed.
			updateRoom(room);
        }
		else {
			debugLog("*** Error: onRoomConnected, status " + statusCode);
			showGameError();
		}
	}

	@Override
	public void onRoomConnecting(Room room) {
		debugLog("onRoomConnecting()" + room.getRoomId());
		
		updateRoom(room);
	}

	// This function is called when Google Play services has finished creating a new room for
	// real time multiplayer.   
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		// Called for rooms created by startQuickGame or handleSelectPlayersResult.
		debugLog("onRoomCreated(" + statusCode + ", " + room + ")");
		
		// This status, which the log names as a real-time connection failure, closes the game,
		// hides the loading view and asks the user to fix the network.
		if (statusCode == 7000) {
			debugLog("*** Error: STATUS_REAL_TIME_CONNECTION_FAILED.");
			
			// Show prompt screen.
			netInterruptAndCloseGame();
			ConnectionPromptScreen.showPrompt(this);
			
		} else if (statusCode == 7007) {
			debugLog("*** Error: leaving room..");
			
			// This status closes the game, shows an error, reconnects the games client and removes
			// the loading view.
			closeGmsGame();
			showGameError();
			reconnectClients(CLIENT_GAMES);
			hideGPLoadingView();
			
		} else if (statusCode != 0) {
			// Any other nonzero status is only logged, so the loading view stays up.
			debugLog("*** Error: onRoomCreated, status " + statusCode);
			
		} else {
			// Save the room ID.
			mCreatedRoomId = room.getRoomId();

			debugLog("onRoomCreated( ID: " + mCreatedRoomId + " )");
			// Show the waiting room UI.
			showWaitingRoom(room);
		}
	}

	/**
	 * Marks the list signed out, then updates the prompt counter at most once for this activity
	 * instance.
	 */
	@Override
	public void onSignInFailed() {
		debugLog("GOOGLE Sign-in failed.");
		mGamesClientSignedIn = false;
		mDropdownButtonList.setSignedIn(mGamesClientSignedIn);
		
		if(!bOnceUponALifecycle) {	
			bOnceUponALifecycle = true;
		
			SharedPreferences preferences = getSharedPreferences(GP_PREFS_NAME, MODE_PRIVATE);
			int showGooglePlusPromptScreenCount = preferences.getInt(GP_PREF_ATTEMPTPROMPT_NAME, -1);
			
			debugLog("Prompt shower count: " + showGooglePlusPromptScreenCount);
			// The counter grows only after a success has set it to 0. While it is missing (-1) it
			// stays -1, so the prompt keeps qualifying.
			if(showGooglePlusPromptScreenCount >= 0) {
				getSharedPreferences(GP_PREFS_NAME, MODE_PRIVATE).edit().putInt(GP_PREF_ATTEMPTPROMPT_NAME, showGooglePlusPromptScreenCount + 1).commit();
			}
		}
	}

	@Override
	public void onSignInSucceeded() {
		debugLog("GOOGLE Sign-in SUCCEEDED!");
		mGamesClientSignedIn = true;
		mDropdownButtonList.setSignedIn(mGamesClientSignedIn);
		Games.Invitations.registerInvitationListener(getApiClient(), this);
		
		if(!bOnceUponALifecycle) {	
			bOnceUponALifecycle = true;
		
			debugLog("Prompt shower count was reset to ZERO.");
			
			// A successful sign-in restarts the failure count, so the prompt waits for three new
			// failures.
			getSharedPreferences(GP_PREFS_NAME, MODE_PRIVATE).edit().putInt(GP_PREF_ATTEMPTPROMPT_NAME, 0).commit();
		}
		
		// Check if activity was started with invitation.
		String invitationId = getInvitationId();
		
		if (invitationId != null) { 
			debugLog("Sign-in accepting invitation.");
			
			updateInviteButton();
		} else {
			debugLog("Sign-in. No pending invitation.");
			
		}
	}

	@Override
	public void onStart() {
		debugLog("onStart()");
		super.onStart();

		// A new bridge is built on every start, replacing any bridge from an earlier start.
		setupGooglePlusBridge();
	}

	@Override
	public void onStop() {
		// Any room is left whenever the activity stops, so a match does not outlive the visible
		// activity.
		debugLog("onStop()");
		
		// Reset invitation pending flag. 
		mIsInitialInvitationCheckDone = false;
		
		// If we are logged in then leave room.
		leaveRoom();

		// Stop screen keep on.
		stopKeepingScreenOn();

		super.onStop();
	}
	
	public void setGPMPButtonsHighlighted(final int isHighlighted, final int buttonID){
		runOnUiThread(new Runnable() {
			public void run() {
				View highlightedView = null;
				switch (buttonID) {
				case DropdownButtonList.MP_BUTTON_SIGNIN:
					highlightedView = mDropdownButtonList.mSignInButton;
					break;
				case DropdownButtonList.MP_BUTTON_MAIN:
					highlightedView = mDropdownButtonList.mMainButton;
					break;
				case DropdownButtonList.MP_BUTTON_ACHIEVEMENTS:
					highlightedView = mDropdownButtonList.mAchievementsButton;
					break;
				case DropdownButtonList.MP_BUTTON_LEADERBOARD:
					highlightedView = mDropdownButtonList.mLeaderboardButton;
					break;
				case DropdownButtonList.MP_BUTTON_ACCEPTGAME:
					highlightedView = mDropdownButtonList.mAcceptGameButton;
					break;
				default:
					break;
				}
				if(highlightedView != null) {
					// A value of 1 requests focus and any other value clears it.
					// MP_BUTTON_CREATEGAME has no view here, so it is ignored.
					if(isHighlighted == 1){
						highlightedView.requestFocus();
					}
					else {
						highlightedView.clearFocus();
					}
				}
			}
		});
	}
	
	/**
	 * A value of 1 shows the buttons after 300 ms and the sign-in check after 400 ms, so the
	 * prompt appears after the list. Any other value hides the list on the UI thread. The game is
	 * notified right away, before either posted change has run.
	 */
	public void setGooglePlusButtonsVisible(final int visibility) {
		
		debugLog("setGooglePlusButtonsVisible " + visibility);
	
	
		// Show buttons.
		if(visibility == 1) {
			
			// The stored sign-in flag is only lowered here, never raised, so a stale true is
			// corrected before the list is redrawn.
			if(!isSignedIn()) {
				mGamesClientSignedIn = false;
			}
			
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mDropdownButtonList.setSignedIn(mGamesClientSignedIn);
					mDropdownButtonList.setVisibility(View.VISIBLE);
			
					if( mGamesClientSignedIn ) {
						debugLog("setGooglePlusButtonsVisible - calling updateInviteButton()");
						// The invite button is refreshed only when signed in, since
						// updateInviteButton hides it otherwise.
						updateInviteButton();	
					}
				}
			}, 300);
			
			mHandler.postDelayed(new Runnable() {
				public void run() {
					showGooglePlusPromptScreenIfNeeded();
				}
			}, 400);
			
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					mDropdownButtonList.setSignedIn(mGamesClientSignedIn);
					mDropdownButtonList.setVisibility(View.GONE);
				}
			});
		}
		
		// Notify of signed status of buttons.
		mDropdownButtonList.notifyNativeGameGPMPButtonVisibilityChanged();
		
		debugLog("setGooglePlusButtonsVisible finshed" + visibility);
	}
	
	/**
	 * The bridge gets this activity as its owner; static calls such as MultiplayerBridge.update
	 * pass it again later.
	 */
	protected void setupGooglePlusBridge() {
		debugLog("setupGooglePlusBridge()");
		
		// Create bridge.
		mMultiplayerBridge = new MultiplayerBridge(this);
	}
	
	/**
	 * The list starts hidden. setGooglePlusButtonsVisible(1) shows it later.
	 */
	protected void setupGooglePlusButtons() {
		debugLog("setupGooglePlusButtons()");
				
		mDropdownButtonList = new DropdownButtonList(this, this);
		mDropdownButtonList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mDropdownButtonList.setOrientation(LinearLayout.VERTICAL);
		mDropdownButtonList.setVisibility(View.GONE);
		
		mFrameLayout.addView(mDropdownButtonList);
		
		// Notify of visibility of buttons.
		mDropdownButtonList.notifyNativeGameGPMPButtonVisibilityChanged();
	}
	
	
	/**
	 * Returns true only if the achievements screen was launched. Callers use that to choose
	 * between the loading view and showing the buttons again.
	 */
	public boolean showAchievements() {
		debugLog("showAchievements()");
		boolean bRetValue = false;
		
		try {
			if (!isSignedIn()) {
				debugLog("showAchievements() FAILED");
			} else {
				// Launched with request code 9002, which onActivityResult treats as the
				// achievements and leaderboard screens.
				startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
						9002);
				bRetValue = true;
			}                	
		} catch (SecurityException e) {
			debugLog("showAchievements() error " + e.toString());
			signOut();
		}
		
		return bRetValue;
	}
	
	// Show loading view.
	public void showGPLoadingView() {
		debugLog("showGPLoadingView()");
		// At most one overlay exists at a time; a second call while it is shown adds nothing.
		if(mGPLoadingView == null) {
			mGPLoadingView = new GPLoadingView(this, "file:///android_asset/loading.html");
			mGPLoadingView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			mFrameLayout.addView(mGPLoadingView);
		}
	}

	void showGameError() {
		// Shows a generic alert with the platform's alert title and the game's problem text.
		showAlert(getString(android.R.string.dialog_alert_title), getString(R.string.game_problem));
	}
	
	public void showGooglePlusInviteToast(final String invitatorName) {
		debugLog("showGooglePlusInviteToast() arg: " + invitatorName);
		
		runOnUiThread(new Runnable() {
			public void run() {
				// Use layout toast_layout.
				LayoutInflater inflater = getLayoutInflater();
				// The toast layout is inflated and given a custom text. It appears at the top of
				// the screen for the short duration.
				View layout = inflater.inflate(R.layout.googleplus_invite_toast,
				                               (ViewGroup) findViewById(R.id.gp_toast_layout));

				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(layout);
				
				String stringInvitesYou = invitatorName + " " + getString(R.string.gp_str_invited_you);

				debugLog("showGooglePlusInviteToast() stringInvitesYou: " + stringInvitesYou);
				TextView textView = (TextView)layout.findViewById(R.id.gp_toast_text);
				textView.setText(stringInvitesYou);
				
				toast.show();
			}
		});
	}
	
	
	/** Shows the Google Plus prompt screen */
	void showGooglePlusPromptScreenIfNeeded() {
		
		debugLog("Prompt shower mGamesClientSignedIn " + mGamesClientSignedIn + ", mGooglePlusPromptScreenShown = " + mGooglePlusPromptScreenShown);
		
		// Nothing is checked while signed in or while the prompt is already up.
		if(!mGamesClientSignedIn && !mGooglePlusPromptScreenShown) {	
			SharedPreferences preferences = getSharedPreferences(GP_PREFS_NAME, MODE_PRIVATE);

			boolean bNeverPrompt = preferences.getBoolean(GP_PREF_NEVERPROMPT_NAME, false);
			int showGooglePlusPromptScreenCount = preferences.getInt(GP_PREF_ATTEMPTPROMPT_NAME, -1);
			debugLog("Prompt shower attempt is " + showGooglePlusPromptScreenCount + ", neverPrompt is "+ bNeverPrompt);
			
			// Show the prompt on certain checks.
			if( (showGooglePlusPromptScreenCount >= GP_PREF_ATTEMPTPROMPT_LIMIT || showGooglePlusPromptScreenCount == -1) && !bNeverPrompt) {	
				
				GooglePlusPromptScreen.showPrompt(this);
				mGooglePlusPromptScreenShown = true;

				// Resetting to 0 means the next prompt needs three more failed sign-ins.
				getSharedPreferences(GP_PREFS_NAME, MODE_PRIVATE).edit().putInt(GP_PREF_ATTEMPTPROMPT_NAME, 0).commit();
			}
		}
	}
	
	/**
	 * Opens the given leaderboard. It returns false when signed out or when signing out after a
	 * SecurityException, and true once the screen is launched.
	 */
	public boolean showLeaderboard(String leaderboardID) {
		debugLog("showLeaderboard()");
		boolean bRetValue = false;
		
		try {
			if (!isSignedIn()) {
				debugLog("showLeaderboard() not SignedIn");
			} else {
				debugLog("showLeaderboard() isSignedIn");
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardID),
						9002);
				bRetValue = true;
			}         	
		} catch (SecurityException e) {
			debugLog("showLeaderboard() error " + e.toString());
			signOut();
		}
		
		return bRetValue;
	}
	
	/**
	 * Always returns true; the semaphor itself is created and shown later, on the UI thread.
	 */
	public boolean showNetSemaphor(final int nLevel) {
		debugLog("showNetSemaphor( " + nLevel + " ) ");

		runOnUiThread(new Runnable() {
			public void run() {
				getNetSemaphor().show(nLevel);
			}
		});
		
		return true;
	}
	
	// Show the waiting room UI to track the progress of other players as they enter the
	// room and get connected.
	void showWaitingRoom(Room room) {
		debugLog("showWaitingRoom()");
		// Cleared so that the waiting room's result is acted on unless dismissWaitingRoom runs
		// afterwards.
		mWaitRoomDismissedFromCode = false;
		
		// The last argument asks the waiting room to let the game start only with at least two
		// connected participants, which is both players.
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room,
				2);
		// show waiting room UI
		startActivityForResult(i, RC_WAITING_ROOM);
	}
	
	/**
	 * Called when the user starts from the waiting room. After this, writeBridgeBytes sends data
	 * because mMultiplayer is true.
	 */
	void startGame(boolean multiplayer) {
		debugLog("startGame( " + "multiplayer=" + multiplayer + " )" + (mIsHost ? " AS HOST " : "AS CLIENT"));
		
		setGooglePlusButtonsVisible(0);
		
		// The connected room is now tracked by mRoomId, so the created-room ID is dropped.
		mMultiplayer = multiplayer;
		
		// Set null room id because multiplayer game started.
		mCreatedRoomId = null;
	}
	
	/**
	 * Opens the opponent picker and marks this player as inviter. The room itself is created
	 * later, in handleSelectPlayersResult.
	 */
	boolean startInviteGame() {
		debugLog("startInviteGame()");
		boolean bRetValue = false;
		
		try {
			// We select *exactly* 1 players.
			final int MIN_PLAYERS = 1, MAX_PLAYERS = 1;
			// The picker allows exactly one opponent, matching the two-player room.
			startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(),
					MIN_PLAYERS, MAX_PLAYERS), RC_SELECT_PLAYERS);
			
			mIsInvitator = true;
			mIsQuickGame = false;
			
			keepScreenOn();
			bRetValue = true;
			
		} catch (SecurityException e) {
			debugLog("startInviteGame() error " + e.toString());
			// After a SecurityException the client is signed out and the sign-in prompt is shown,
			// and the method returns false.
			signOut();
			initiateGoogleLogin();
			bRetValue = false;
		}
		
		return bRetValue;
	}
	
	/**
	 * Creates an auto-matched room with exactly one random opponent. Results arrive through
	 * onRoomCreated and, for this activity as listener, the room callbacks.
	 */
	boolean startQuickGame() {
		debugLog("startQuickGame()");
		boolean bRetValue = false;
		
		// Auto-match criteria to invite one random automatch opponent.
		try {
			// Pick 1 automatch opponent.
			Bundle am = RoomConfig.createAutoMatchCriteria(1, 1, 0);

			// build the room config:
			RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
			// Auto-matching pairs only players with the same variant, so both sides run protocol
			// version kProtocolVersion.
			roomConfigBuilder.setVariant(kProtocolVersion);

			// set message listener and room status update listener
			if(!mbUseRealtimeSocket) {
				debugLog("startQuickGame() - setup RealTimeMessageReceivedListener");
				roomConfigBuilder.setMessageReceivedListener(this);
			}
			else {
				// In socket mode no message listener is set; data goes through the socket fetched
				// in onRoomConnected.
				roomConfigBuilder.setSocketCommunicationEnabled(true);
			}
			roomConfigBuilder.setRoomStatusUpdateListener(this);
			roomConfigBuilder.setAutoMatchCriteria(am);

			keepScreenOn();
			// create returns at once; the outcome arrives later in onRoomCreated.
			Games.RealTimeMultiplayer.create(getApiClient(), roomConfigBuilder.build());
		
			// Set after create is called, so isMultiplayerHost uses the sorted-ID host rule for
			// this match.
			mIsQuickGame = true;
			
			bRetValue = true;
			
		} catch (SecurityException e) {
			debugLog("startQuickGame() error " + e.toString());
			signOut();
			initiateGoogleLogin();
			bRetValue = false;
		}
		
		return bRetValue;
	}
	
	/**
	 * Clears the flag set by keepScreenOn, so the device may sleep again.
	 */
	void stopKeepingScreenOn() {
		getWindow().clearFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void unlockAchievement(String achievementId) {
		debugLog("unlockAchievement()");
		
		try {
			// Unlocking is skipped when signed out; no error is reported.
			if( this.isSignedIn() ) {
				Games.Achievements.unlock(getApiClient(), achievementId);
			}																			  
		} catch (SecurityException e) {
			debugLog("unlockAchievement() error " + e.toString());
			signOut();
		}
	}
	
	protected void updateGooglePlusBridge() {
		debugLog("updateGooglePlusBridge()");
		MultiplayerBridge.update(this);
		
	}
	
	/**
	 * The invite button is hidden first, then shown only when signed in, an invitation ID is
	 * stored, and its variant matches kProtocolVersion.
	 */
	public void updateInviteButton() {
		debugLog("updateInviteButton()");
		
		// Update invite button visibility.
		if(mGamesClientSignedIn == false){
			debugLog("!!! Incorrect function call !!!");
			mDropdownButtonList.setInviteVisible(false, "");
		} else {
			debugLog("set Invitebutton invisible 1");
			mDropdownButtonList.setInviteVisible(false, "");
			if (!isSignedIn()) {
				debugLog("updateInviteButton() - not signed");
			} else {
				debugLog("updateInviteButton(), ID: " + getInvitationId());
				debugLog("updateInviteButton(), version: " + mHelper.getInvitationVersion());
				if(getInvitationId() != null && mHelper.getInvitationVersion() == kProtocolVersion ) {
					debugLog("Invitation pending, set Invitebutton visible");
					mDropdownButtonList.setInviteVisible(true, "");
				}
			}
		}
	}
	
	public void updateLeaderboardScore(String leaderboardID, int score) {
		try {
			// A null or empty ID falls back to the package's default leaderboard. The score is
			// submitted as given, not added to the old one.
			if(leaderboardID == null || leaderboardID.length() == 0)
				Games.Leaderboards.submitScore(getApiClient(), getLeaderboardId(), score); 
			else
				Games.Leaderboards.submitScore(getApiClient(), leaderboardID, score);
		} catch (SecurityException e) {
			debugLog("updateLeaderboardScore() error " + e.toString());
			signOut();
		}
	}
	
	// Helper methods ................................................
	
	// Most room update callbacks just refresh our list of participants.
	void updateRoom(Room room) {
		// Refreshes the participant list from the latest room snapshot.
		mParticipants = room.getParticipants();
	}
	
	/**
	 * Leaves the connected room if there is one, otherwise the created room that never connected.
	 * Both IDs are cleared afterwards even if leave throws.
	 */
	private void clearRoom() {
		debugLog("clearRoom() mRoomId: " + mRoomId + ", mCreatedRoomId: " + mCreatedRoomId);
		
		String roomToLeave;
		
		// If there is room created but not started to game,
		// then we must still leave that room.
		if(mRoomId != null) {
			roomToLeave = mRoomId;
		}
		else {
			roomToLeave = mCreatedRoomId;
		}

		// With neither ID set, nothing is left and nothing is cleared.
		if(roomToLeave != null) {
			try {
				// Leave the room.

				debugLog("Leaving room .. " + roomToLeave);
				
				if (mRoomId != null) {
					Games.RealTimeMultiplayer.leave(getApiClient(), this, mRoomId);
				} else {
					if (mCreatedRoomId != null) {
						Games.RealTimeMultiplayer.leave(getApiClient(), this, mCreatedRoomId);
					}
				}
			} catch (Exception e) {
				// A failed leave is logged and ignored, so teardown continues.
				debugLog("Leaving room failed");
				e.printStackTrace();
			}

			// Clear all room stuff.
			mCreatedRoomId = mRoomId = null;
		}
	}

	/**
	 * False if any participant has left or declined; true for every other status, including ones
	 * still joining.
	 */
	private boolean allParticipantsReady(Room room)
	{
		ArrayList<String> pids = room.getParticipantIds();
		
		boolean bReady = true;
		
		for(int i = 0; i < pids.size(); i++) {
			String pid = pids.get(i);
			int participantStatus = room.getParticipantStatus(pid);

			if(	participantStatus == Participant.STATUS_LEFT ||
				participantStatus == Participant.STATUS_DECLINED) {
				bReady = false;
			}	
		}
		
        return bReady;
    }
	
	private void createConnectionListener() {
		// create connectivity listener
		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver acts only on connectivity changes, and sends loss or regain through the
		// static instance.
		mNetworkStateIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(
					android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				// checkConnection is asked again here rather than reading the broadcast's extras.
				if(checkConnection() == false) {
	            	debugLog("LISTENER -> Disconnected!");
					MultiplayerActivity.getMultiplayerActivity().onListenerDisconnected();
				}
				else {
					debugLog("LISTENER -> Connected!");
					MultiplayerActivity.getMultiplayerActivity().onListenerConnected();
				}
            }
			}
		};
	}
	
	public static MultiplayerActivity getMultiplayerActivity() {
		return mInstance;
	}
	
	/**
	 * A cancelled inbox clears the stored invitation and lets checkInitialInvitation run again. An
	 * OK result accepts the chosen invitation.
	 */
	private void handleInvitationInboxResult(int response, Intent data) {
		debugLog("handleInvitationInboxResult() response=" + response + " intent=" + data);
		
		if (response != RESULT_OK) {
			debugLog("handleInvitationInboxResult() *** invitation inbox UI cancelled, " + response);
			
			mHelper.mInvitationId = null;
			mHelper.mInvitationVersion = -1;	
			mIsPendingInvite = false;
			
			// resetInvitation is called on both paths, before any accept begins.
			resetInvitation();
			mIsInitialInvitationCheckDone = false;
			return;
		}

		mIsInitialInvitationCheckDone = true;
		
		debugLog("handleInvitationInboxResult() Invitation inbox UI succeeded.");
		
		mIsPendingInvite = true;
		// The chosen invitation comes back as a parcelable extra in the result intent.
		Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
		final int invitationVersion = inv.getVariant();

		// accept invitation
		resetInvitation();
		// acceptInviteToRoom checks the variant again and joins only when it matches.
		acceptInviteToRoom(inv.getInvitationId(), invitationVersion);
	}
	
	/**
	 * Builds and creates a room from the picker's result. A cancelled picker returns without
	 * changing any flags.
	 */
	private void handleSelectPlayersResult(int response, Intent data) {
		if (response != RESULT_OK) {
			debugLog("*** select players UI cancelled, " + response);
			return;
		}
		debugLog("Select players UI succeeded.");

		// get the invitee list
		final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
		debugLog("Invitee count: " + invitees.size());

		// With no invitee picked the match runs as a quick game, so the host is chosen by sorted
		// IDs and the inviter flag from startInviteGame is cleared.
		if (invitees.size() == 0) {
			debugLog("Launching as quick-game.. ");
			
			mIsQuickGame = true; // single played game.
			mIsHost = false;
			mIsInvitator = false;
		}
		
		// get the automatch criteria
		Bundle autoMatchCriteria = null;
		int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
		int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
		// Auto-match criteria are added only if the picker asked for auto-matched slots; for
		// example min 0 and max 0 adds none.
		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			debugLog("Automatch criteria: " + autoMatchCriteria);
		}

		// create the room
		debugLog("Creating room...");
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		// The same variant as quick games, so the invitation carries kProtocolVersion and
		// receivers can check it.
		roomConfigBuilder.setVariant(kProtocolVersion);
		roomConfigBuilder.addPlayersToInvite(invitees);

		// Set the listeners.
		if(!mbUseRealtimeSocket) {
			debugLog("handleSelectPlayersResult() - setup RealTimeMessageReceivedListener");
			roomConfigBuilder.setMessageReceivedListener(this);
		}
		else {
			roomConfigBuilder.setSocketCommunicationEnabled(true);
		}
		roomConfigBuilder.setRoomStatusUpdateListener(this);
		
		// Enable auto match if available.
		if (autoMatchCriteria != null) {
			roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}
		
		keepScreenOn();
		// The outcome arrives in onRoomCreated.
		Games.RealTimeMultiplayer.create(getApiClient(), roomConfigBuilder.build());
		debugLog("Room created, waiting for it to be ready...");
	}
	
	/**
	 * Used after a network failure: the room is left and the loading view removed.
	 */
	private void netInterruptAndCloseGame() {
		closeGmsGame();
		hideGPLoadingView();
	}
	
	/**
	 * Opens the invitation inbox when the network check passes. Its result goes to
	 * handleInvitationInboxResult.
	 */
	private void onInvitationButtonPressed() {
		
		if (!checkConnectionAndPrompt()) {
        	debugLog("launchGmsGame() GamesClient not connected");
        } else {
		  // Launch the invitation inbox UI.
		  Intent i = Games.Invitations.getInvitationInboxIntent(getApiClient());
		  startActivityForResult(i, RC_INVITATION_INBOX);

		  // Hide Invitebutton
		  updateInviteButton();
        }
	}
	
	private void onListenerConnected() {
		// place holder
	}

	/**
	 * Network loss tears down the game only while a multiplayer match is running; the work is
	 * posted to the UI thread because the receiver calls this directly.
	 */
	private void onListenerDisconnected() {
		if(mMultiplayer) {
			runOnUiThread(new Runnable() {
				public void run() {
					debugLog("LISTENER -> Disconnected :: run()");

					netInterruptAndCloseGame();
				}
			});
		}
	}

	private void registerConnectionListener() {
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
	}

	private void unregisterConnectionListener() {
		unregisterReceiver(mNetworkStateIntentReceiver);
	}
	
	/**
	 * Reads the Wi-Fi link speed (Mbps, as WifiInfo reports it) and shows it in an alert.
	 */
	private void showLinkSpeed() {
	    WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	    WifiInfo info = wifiManager.getConnectionInfo();
	    int linkSpeed = info.getLinkSpeed();
	    String message =  "Wifi link speed: "+linkSpeed;
	    
		showAlert(getString(android.R.string.dialog_alert_title), message);

	}
	
	/**
	 * Created on first use, hidden, and added over the frame layout. Later calls return the same
	 * instance.
	 */
	private MultiplayerNetSemaphor getNetSemaphor() {
		if(mNetSemaphor == null) {
			mNetSemaphor = new MultiplayerNetSemaphor(this);
			mNetSemaphor.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			mNetSemaphor.setOrientation(LinearLayout.VERTICAL);
			mNetSemaphor.setVisibility(View.GONE);
			
			mFrameLayout.addView(mNetSemaphor);
		}
		
		return mNetSemaphor;	
	}
	
	/**
	 * Joins the room of an accepted invitation. Unlike the create paths, it sets no variant here,
	 * because the room comes from the invitation.
	 */
	void acceptInviteToRoom(String invId, int version) {
		debugLog("acceptInviteToRoom() invId: " + invId + ", variant: " + version);
		
		// A variant mismatch only removes the loading view; the invitation stays stored on the
		// helper.
		if(version != kProtocolVersion) {
			debugLog("acceptInviteToRoom() failed, version not supported! Received: " + version + ", needed: " + kProtocolVersion);
			hideGPLoadingView();
			return;
		}
		
		// accept the invitation
		mIsInvitator = false;
		// The stored invitation is cleared before joining, so updateInviteButton hides the accept
		// button.
		mHelper.mInvitationId = null;
		mHelper.mInvitationVersion = -1;

		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invId)
	    	.setRoomStatusUpdateListener(this);

		if(!mbUseRealtimeSocket) {
			debugLog("acceptInviteToRoom() - setup RealTimeMessageReceivedListener");
			roomConfigBuilder.setMessageReceivedListener(this);
		}
		else {
			roomConfigBuilder.setSocketCommunicationEnabled(true);
		}
		
		keepScreenOn();
		// The outcome arrives in onJoinedRoom and then in the room status callbacks.
		Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
		
	}
	
	/**
	 * Sends game bytes to the peer only while a match runs and the peer is still there. It returns
	 * the byte count when queued, and 0 when dropped.
	 */
	public synchronized int writeBridgeBytes(final byte[] data, int bytes, int offset) {		
		if (mMultiplayer && !mPeerLeftRoom) {
			// The first bytes bytes are copied so that the caller may reuse its buffer at once;
			// the copy is sent later, from the UI thread.
			final byte[] data_copy = new byte[bytes];
			System.arraycopy(data, 0, data_copy, 0, bytes);		
		
			runOnUiThread(new Runnable() {
				public void run() {
					// The flags are checked again because the match may have ended, or the peer
					// left, between queuing and running.
					if (mMultiplayer && !mPeerLeftRoom) {
						int result = -1;
						try {
							result = Games.RealTimeMultiplayer.sendUnreliableMessage(
									getApiClient(), data_copy, mRoomId, mRemoteId);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			// The count is returned before the send happens, so a later send failure is not
			// reported to the caller.
			return bytes;
		}
				
		return 0;
	}
}
