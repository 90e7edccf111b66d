/*
 * A LinearLayout holding a sign-in button, a main multiplayer button, and a drop-down menu of
 * achievements, leaderboard and accept-game buttons that slides in and out. setupButtons, run by
 * both constructors, builds mMainLayout with the sign-in and main buttons, and mListLayout
 * wrapping mDropLayout with the menu buttons. setSignedIn swaps which main button shows. A click
 * routed to onClick with the main button's id toggles the menu, and the slide-up animation hides
 * mListLayout when it ends. Visibility is copied into static 1/0 fields and handed to native code
 * through notifyNativeGameGPMPButtonVisibilityChanged.
 */
package com.ea.googleplus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Timer;

public class DropdownButtonList extends LinearLayout  implements View.OnClickListener
{

    final static String TAG	= "Nba Jam Multiplayer";

    private LinearLayout    mMainLayout		= null;
    private LinearLayout    mListLayout		= null;
    private LinearLayout    mDropLayout		= null;
    /**
     * Whether the menu counts as open; it starts true, so the first toggleDropDown slides the menu
     * up.
     */
    private boolean isDropped		= true;

    Button      mSignInButton        = null;
    ImageButton mMainButton          = null;
    ImageButton mAchievementsButton  = null;
    ImageButton mLeaderboardButton   = null;
    ImageButton mAcceptGameButton    = null;
    
    /**
     * Handed to every button in setupButtons; with the one-argument constructor it is null and the
     * buttons get no click listener.
     */
    private OnClickListener mOnClickListener = null;

	/**
	 * Starts false, so setupButtons first shows only the sign-in button and hides the list.
	 */
	private boolean isSignedIn = false;

    public DropdownButtonList(Context context)
	{
		super(context);
		mOnClickListener = null;
		// do dropdown buttons get recreated on orientation change?
		setupButtons();
	}
    
    

	public DropdownButtonList(Context context, OnClickListener onCL)
	{
	    super(context);
	    mOnClickListener = onCL;
	    setupButtons();
	}

    /**
     * Builds an image button whose drawable switches to bg_a when pressed or focused and uses bg
     * otherwise. The empty state set is added last because StateListDrawable takes the first
     * matching entry, and an empty set matches every state.
     */
    private ImageButton createButton(int idRes, View.OnClickListener listener, int bg, int bg_a, int bg_d){
        LinearLayout.LayoutParams lp = null;

        // create button
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT|Gravity.TOP;

        ImageButton button = new ImageButton(this.getContext());
        button.setLayoutParams(lp);
        button.setId(idRes);
        Resources res = getResources();
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed},
            res.getDrawable(bg_a));
        states.addState(new int[] {android.R.attr.state_focused},
            res.getDrawable(bg_a));
        states.addState(new int[] {},
            res.getDrawable(bg));
        button.setImageDrawable(states);
		
		// Transparent background so only the state drawable is drawn.
		button.setBackgroundColor(Color.TRANSPARENT);
        if(listener != null) button.setOnClickListener(listener);

        return button;
    }

	public void doSlideDown(View v)
	{
		// The list is made visible before the slide starts so the animation can be seen; only the
		// slide-up end listener hides it again.
		mListLayout.setVisibility(View.VISIBLE);
		
		Animation slide = this.setLayoutAnim_slidedown();
		v.startAnimation(slide);
	}

	public void doSlideUp(View v)
	{
		Animation slide = this.setLayoutAnim_slideup();
		v.startAnimation(slide);
	}
    /**
     * Static 1/0 flags shared by all instances, filled by updateGPMPButtonVisibility and passed to
     * native code.
     */
    public static int mpMainButtonVisible = 0;
	public static int mpAchievementButtonVisible = 0;
	public static int mpLeaderboardButtonVisible = 0;
	public static int mpCreateGameButtonVisible = 0;
	public static int mpAcceptGameButtonVisible = 0;
	public void notifyNativeGameGPMPButtonVisibilityChanged() {
		// Refreshes the flags from the current view visibility first, so native code receives the
		// state after the caller's change.
		updateGPMPButtonVisibility();
		notifyNativeGameGPMPButtonVisibilityChanged(signInButtonVisible, mpMainButtonVisible, mpAchievementButtonVisible, mpLeaderboardButtonVisible, mpAcceptGameButtonVisible);
	}



	/**
	 * Implemented in native code; the arguments are sign-in, main, achievements, leaderboard and
	 * accept-game visibility, each 1 or 0.
	 */
	public native void notifyNativeGameGPMPButtonVisibilityChanged(
        int signInVisible, int mainVisible, int achievementsVisible, int leaderboardVisible, int acceptGameVisible);

    @Override
    public void onClick(View view)
    {
        final int id = view.getId();


        switch (id)
        {
            case MP_BUTTON_MAIN:
                toggleDropDown();
                break;

            default:
        }


    }


	public void setInviteVisible(final boolean isVisible, String match_id) {

		// GONE also removes the button's space from the drop layout; the native side is told about
		// the change straight away.
		mAcceptGameButton.setVisibility(isVisible? VISIBLE : GONE);
		notifyNativeGameGPMPButtonVisibilityChanged();
		mDropLayout.invalidate();
	
	}

	public Animation setLayoutAnim_slidedown()
    {

       AnimationSet set = new AnimationSet(true);

       // Moves the view from one of its own heights above its place (y delta -1.0) down to its
       // rest position over 800 ms.
       Animation animation = new TranslateAnimation(
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                 Animation.RELATIVE_TO_SELF, 0.0f
             );
       animation.setDuration(800);
       animation.setAnimationListener(new Animation.AnimationListener()
      {
         public void onAnimationEnd(Animation animation)
         {

         }

         public void onAnimationRepeat(Animation animation)
         {
         }

         public void onAnimationStart(Animation animation)
         {
         }
       });
       set.addAnimation(animation);

       LayoutAnimationController controller =
         new LayoutAnimationController(set, 0.25f);
       return animation;
    }

	public Animation setLayoutAnim_slideup()
    {

       AnimationSet set = new AnimationSet(true);

       // Moves the view from its rest position up by one of its own heights over 800 ms.
       Animation animation = new TranslateAnimation(
                 Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                 Animation.RELATIVE_TO_SELF, -1.0f
             );
       animation.setDuration(800);
       animation.setAnimationListener(new Animation.AnimationListener()
       {
         public void onAnimationEnd(Animation animation)
         {
           // Hiding the list only when the slide ends lets the full animation play out before the
           // menu disappears.
           mListLayout.setVisibility(GONE);
         }

         public void onAnimationRepeat(Animation animation)
         {
         }

         public void onAnimationStart(Animation animation)
         {

         }
      });
       set.addAnimation(animation);

      LayoutAnimationController controller =
         new LayoutAnimationController(set, 0.25f);
      return animation;
    }

    public void setSignInBtnPressed(int pressed)
	{
		// Only logs the value; no button state changes here.
		Log.d("NBAJAM", "DropdownButtonList.setSignInBtnPressed " + pressed);
	}

	public void setSignedIn(boolean bLogged)
	{
		// While the menu is marked open, the list follows the sign-in state; while it is closed,
		// the list stays hidden whatever the state, so signing in does not reopen a collapsed
		// menu. The native flags are not updated here.
		isSignedIn = bLogged;

		mSignInButton.setVisibility(isSignedIn ? GONE : VISIBLE);
		mMainButton.setVisibility(isSignedIn ? VISIBLE : GONE);
		if(isDropped)
			mListLayout.setVisibility(isSignedIn ? VISIBLE : GONE);
		else
			mListLayout.setVisibility(GONE);



	}

	private Handler m_activityHandler;

	private Timer m_timerCreateBtn = null;
	private int m_timerCounter = 0;


	protected void setupButtons()
	{
		LinearLayout.LayoutParams lp = null;

        // setup view groups
        mMainLayout = new LinearLayout(getContext());
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        // ARGB 0x80808080 is mid-grey at about half opacity.
        mMainLayout.setBackgroundColor(0x80808080);
        mMainLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mListLayout = new LinearLayout(getContext());
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        mListLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mDropLayout = new LinearLayout(getContext());
        mDropLayout.setOrientation(LinearLayout.VERTICAL);
		mDropLayout.setBackgroundColor(0x80808080);
        mDropLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        // create main buttons

        // create signin button
        mSignInButton = new Button(getContext());

        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT|Gravity.TOP;
        mSignInButton.setLayoutParams(lp);
        mSignInButton.setBackgroundResource(R.drawable.common_signin_btn_text_dark);
        mSignInButton.setText(getContext().getString(R.string.common_signin_button_text));
        // Each button gets an MP_BUTTON id, so a shared listener can tell them apart with getId.
        mSignInButton.setId(MP_BUTTON_SIGNIN);
        mSignInButton.setOnClickListener(mOnClickListener);
        mMainLayout.addView(mSignInButton);

        mMainButton = createButton(MP_BUTTON_MAIN,mOnClickListener,
            R.drawable.button_mp,
            R.drawable.button_mp_a,
            R.drawable.button_mp_d);
        mMainLayout.addView(mMainButton);

        // create dropdown munu buttons
        mAchievementsButton = createButton( MP_BUTTON_ACHIEVEMENTS, mOnClickListener,
                R.drawable.button_achievements,
                R.drawable.button_achievements_a,
                R.drawable.button_achievements_d);
        mDropLayout.addView(mAchievementsButton);

        mLeaderboardButton = createButton( MP_BUTTON_LEADERBOARD,mOnClickListener,
                R.drawable.button_leaderboard,
                R.drawable.button_leaderboard_a,
                R.drawable.button_leaderboard_d);
        mDropLayout.addView(mLeaderboardButton);

		mAcceptGameButton = createButton( MP_BUTTON_ACCEPTGAME,mOnClickListener,
           R.drawable.button_mp_game,
           R.drawable.button_mp_game_a,
           R.drawable.button_mp_game_d);
		mDropLayout.addView(mAcceptGameButton);
		// The accept-game button stays hidden until setInviteVisible shows it.
		mAcceptGameButton.setVisibility(GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // this needs to be api 11+
        }

		// Same visibility rule as setSignedIn, applied to the starting isSignedIn value.
		mSignInButton.setVisibility(isSignedIn ? GONE : VISIBLE);
		mMainButton.setVisibility(isSignedIn ? VISIBLE : GONE);
		mListLayout.setVisibility(isSignedIn ? VISIBLE : GONE);

        // mListLayout is added after mMainLayout, so the menu follows the main buttons in this
        // layout.
        mListLayout.addView(mDropLayout);
        addView(mMainLayout);
        addView(mListLayout);

    }


	public void toggleDropDown()
	{
		// isDropped is flipped after the animation starts, so it names the state the menu is
		// moving to.
		if ( isDropped )
		{
			this.doSlideUp(mDropLayout);
		}
		else
		{
			this.doSlideDown(mDropLayout);
		}

		isDropped = !isDropped;
	}

	/**
	 * Consecutive ids 5001 to 5006, used as view ids and as the cases in onClick.
	 */
	public static final int MP_BUTTON_SIGNIN = 5001;
	public static final int MP_BUTTON_MAIN = MP_BUTTON_SIGNIN + 1;
	public static final int MP_BUTTON_ACHIEVEMENTS = MP_BUTTON_SIGNIN + 2;
	public static final int MP_BUTTON_LEADERBOARD = MP_BUTTON_SIGNIN + 3;
	public static final int MP_BUTTON_CREATEGAME = MP_BUTTON_SIGNIN + 4;
	public static final int MP_BUTTON_ACCEPTGAME = MP_BUTTON_SIGNIN + 5;

	public static int signInButtonVisible = 1;
	public void updateGPMPButtonVisibility() {
		signInButtonVisible = (mSignInButton.getVisibility() == VISIBLE)? 1 : 0;
        mpMainButtonVisible = (mMainButton.getVisibility() == VISIBLE)? 1 : 0;
		// The achievements and leaderboard flags both come from mListLayout, not from the buttons,
		// so a collapsed or signed-out menu reports 0 for both. During a slide-up they stay 1
		// until the animation ends.
		mpAchievementButtonVisible = (mListLayout.getVisibility() == VISIBLE)? 1 : 0;
		mpLeaderboardButtonVisible = (mListLayout.getVisibility() == VISIBLE)? 1 : 0;
        // Accept-game uses the button's own visibility, so it can report 1 while the list is
        // hidden.
        mpAcceptGameButtonVisible = (mAcceptGameButton.getVisibility() == VISIBLE) ? 1 : 0;
	}
}
