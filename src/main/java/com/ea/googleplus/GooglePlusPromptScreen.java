/*
 * Shows a modal Google+ sign-in prompt with sign-in and later buttons and a never-ask-again
 * checkbox, and reports each choice back to MultiplayerActivity. showPrompt stores the activity in
 * a static field that the helpers and handlers use. It picks a background image by screen size and
 * fades it, then shows the dialog and sizes it. dialogWindow tracks the open prompt: onPause hides
 * it, onResume shows and resizes it, and each way of closing sets it to null so those calls stop
 * acting on it.
 */
package com.ea.googleplus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class GooglePlusPromptScreen {

	private static MultiplayerActivity mActivity = null;
	/**
	 * Non-null only while a prompt is open; the cancel, sign-in and later paths all reset it to
	 * null.
	 */
	private static Dialog dialogWindow = null;
	
	private static String _getSplashImage()
	{
	    int  referDims[]	= { 480, 800, 960, 1024, 1280, 1920, 2560 };
	    String imgNames[]	= { "480.png", "800.png", "960.png", "1024.png", "1280.png", "1920.png", "2560.png" };
	    int  i				= 0;

	    DisplayMetrics mDisplayMetrics = mActivity.getResources().getDisplayMetrics();
	    int screenSize = Math.max (mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
	    
	    // Same size-bucket rule as the connection prompt: an 800-pixel longer side stops at index
	    // 1 (800.png), and 1920 stops at index 5 (1920.png).
	    while (i < imgNames.length-1 && referDims[i] < screenSize)
	        ++i;
	    return imgNames[i];
	}

	private static void _resizeIfShownPrompt()
	{
	    // Does nothing unless a prompt is currently open.
	    if (dialogWindow!=null && mActivity!=null)
	    {
	        Display   display   = mActivity.getWindowManager().getDefaultDisplay();
	        int       width     = Math.max (display.getWidth(), display.getHeight());
	        int       height    = Math.min (display.getWidth(), display.getHeight());
	        // The factor multiplies the height. At 1080 it gives 950, at 768 it gives 691, at 736 it
	        // gives 625, and other heights use 0.95.
	        float	  heightFactor	= (height >= 1080 ? 0.88f : (height == 768 ? 0.90f : (height == 736 ? 0.85f : 0.95f)));
	        // The width is always 98% of the longer side, e.g. 1920 gives 1881.
	        dialogWindow.getWindow().setLayout((int)(width*0.98),(int)(height*heightFactor));
	    }
	}
	
	public static void onPause() {
		if (dialogWindow!=null) {
			// Hides rather than dismisses, so the dialog and its listeners survive until onResume
			// shows it again.
			dialogWindow.hide();
		}		
	}

	public static void onResume() {
		if (dialogWindow!=null) {
			dialogWindow.show();
	        // Sized again with the display dimensions read at resume time.
	        _resizeIfShownPrompt();
		}
	}
	
	/**
	 * Shows a prompt, with the given options : - sign in with google+, - later,
	 * - never ask again (checkbox)
	 */
	public static void showPrompt(MultiplayerActivity activity) {
		GooglePlusPromptScreen.mActivity = activity;

		final Dialog dialog = new Dialog(GooglePlusPromptScreen.mActivity,
				R.style.FullHeightDialog);

		dialog.setContentView(R.layout.googleplus_prompt_screen);
		// Outside touches do not close the prompt; the back key cancels it, which runs the cancel
		// listener below.
		dialog.setCanceledOnTouchOutside(false);
		/*
		 * Load background
		 */
		String strSplash = "adcui/" + _getSplashImage();
		Bitmap bmResult = null;
		try {
			InputStream splashImage = GooglePlusPromptScreen.mActivity.getAssets().open(
					strSplash);
			try {
				bmResult = BitmapFactory.decodeStream(splashImage);
			} finally {
				splashImage.close();
			}
		} catch (IOException e1) {
			// a missing background image is not fatal
		}

		BitmapDrawable bd = new BitmapDrawable(bmResult);
		bd.setAlpha(75);
		LinearLayout ll = (LinearLayout) dialog
				.findViewById(R.id.gp_prompt_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    ll.setBackground(bd);
		} else {
		    ll.setBackgroundDrawable(bd);
		}

		// Cancelling, for example with back, is reported the same way as pressing Later.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				dialogWindow = null;
				GooglePlusPromptScreen.mActivity.onGooglePlusPromptLater();
			}
		});

		Button btnSignin = (Button) dialog.findViewById(R.id.buttonSignin);
		btnSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogWindow = null;
				GooglePlusPromptScreen.mActivity.onGooglePlusPromptSignIn();
			}
		});

		Button btnLater = (Button) dialog.findViewById(R.id.buttonLater);
		btnLater.setText(R.string.btn_caption_later);
		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogWindow = null;
				GooglePlusPromptScreen.mActivity.onGooglePlusPromptLater();
			}
		});

		CheckBox checkNever = (CheckBox) dialog.findViewById(R.id.checkNever);
		checkNever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View buttonView) {
				boolean isChecked = ((CheckBox) buttonView).isChecked();
				// Each toggle is reported immediately with the new checked state; the prompt stays
				// open.
				GooglePlusPromptScreen.mActivity
						.onGooglePlusPromptNever(isChecked);
			}
		});

		// Set initial state of "Never prompt" checkbox
		SharedPreferences settings = GooglePlusPromptScreen.mActivity
				.getSharedPreferences(
						MultiplayerActivity.GP_PREFS_NAME,
						Context.MODE_PRIVATE);
		// The checkbox starts from the saved preference, or unchecked when none is stored.
		// setChecked does not fire the click listener, so loading the state reports nothing to the
		// activity.
		boolean bNeverPrompt = settings
				.getBoolean(
						MultiplayerActivity.GP_PREF_NEVERPROMPT_NAME,
						false);
		checkNever.setChecked(bNeverPrompt);

		dialog.show();
		// Assigned only after show, so onPause, onResume and the resize act on a displayed dialog.
		dialogWindow = dialog;
		_resizeIfShownPrompt();			
		ll.invalidate();
	}

}
