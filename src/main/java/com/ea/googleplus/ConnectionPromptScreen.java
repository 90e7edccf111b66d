/*
 * Shows a modal network prompt over the activity, with a button that opens the system settings
 * screen and a cancel button, and offers a static check for an active network. showPrompt stores
 * the activity in a static field that _getSplashImage, _resizeIfShownPrompt and the click handlers
 * then read, so those helpers must only run after showPrompt has set it. The background image is
 * chosen by screen size, decoded from assets, faded and set on the dialog's layout. The dialog is
 * then shown and sized to nearly the full display.
 */
package com.ea.googleplus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class ConnectionPromptScreen {

	/**
	 * Set by showPrompt and read by the private helpers and both click handlers; it keeps pointing
	 * at the last activity passed in.
	 */
	private static MultiplayerActivity mActivity = null;
	/**
	 * Assigned in showPrompt after the dialog is shown and never cleared here, so
	 * _resizeIfShownPrompt always works on the most recently shown prompt.
	 */
	private static Dialog dialogWindow = null;
	
	private static String _getSplashImage()
	{
	    // Picks the first asset whose reference size is at least the longer screen side. Example:
	    // on a 1280x720 screen the loop passes 480, 800, 960 and 1024 and stops at index 4, giving
	    // 1280.png; a 3000-pixel side runs to index 6 and gives 2560.png.
	    int  referDims[]	= { 480, 800, 960, 1024, 1280, 1920, 2560 };
	    String imgNames[]	= { "480.png", "800.png", "960.png", "1024.png", "1280.png", "1920.png", "2560.png" };
	    int  i				= 0;

	    DisplayMetrics mDisplayMetrics = mActivity.getResources().getDisplayMetrics();
	    int screenSize = Math.max (mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
	    
	    // The length-1 bound keeps i inside the array when every reference size is smaller than
	    // the screen.
	    while (i < imgNames.length-1 && referDims[i] < screenSize)
	        ++i;
	    return imgNames[i];
	}

	private static void _resizeIfShownPrompt()
	{
	    if (dialogWindow!=null) {
	        Display   display   = mActivity.getWindowManager().getDefaultDisplay();
	        int       width     = Math.max (display.getWidth(), display.getHeight());
	        int       height    = Math.min (display.getWidth(), display.getHeight());
	        // The window is 98% of the longer side by 95% of the shorter side; a 1920x1080 display
	        // gives 1881 by 1026 after the int casts.
	        dialogWindow.getWindow().setLayout((int)(width*0.98),(int)(height*0.95));
	    }
	}
	
	/**
	 * Checks if any network connection is available.
	 * 
	 * @return True if connection is ready, or false if otherwise
	 */
	public static boolean checkConnection(MultiplayerActivity activity) {
    	ConnectivityManager cm =
				(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		 // A network that is still connecting also counts as available; a null active network
		 // means no connection.
		 return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
	
	/**
	 * Shows a prompt offering to open the device settings or to cancel.
	 * 
	 */
	public static void showPrompt(MultiplayerActivity activity)
	{
	    ConnectionPromptScreen.mActivity = activity;
	    
	    final Dialog dialog  = new Dialog (ConnectionPromptScreen.mActivity,R.style.FullHeightDialog);
	    
	    dialog.setContentView(R.layout.connection_prompt_screen);
	    // Touches outside the dialog do not close it; the back key still cancels it, which reaches
	    // the cancel listener below.
	    dialog.setCanceledOnTouchOutside(false);
	    /*
	     * Load background 
	     */
	    String strSplash = "adcui/" + _getSplashImage();
	    // Stays null if the asset cannot be opened; the finally block closes the stream whether or
	    // not decoding succeeds.
	    Bitmap bmResult	= null;
		try {
			InputStream splashImage = ConnectionPromptScreen.mActivity.getAssets().open(strSplash);
		    try {
		        bmResult = BitmapFactory.decodeStream(splashImage);
		    }
		    finally {
		        splashImage.close();
		    }
		} catch (IOException e1) {
			// a missing background image is not fatal
		}

	    BitmapDrawable bd = new BitmapDrawable (bmResult);
	    // Alpha 75 out of 255 fades the image so it sits faintly behind the prompt's controls.
	    bd.setAlpha(75);
	    LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.gp_network_prompt_layout);
		// setBackground exists only from API 16, so older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    ll.setBackground(bd);
		} else {
		    ll.setBackgroundDrawable(bd);
		}

	    ll.invalidate();

	    dialog.setOnCancelListener
					(
						new DialogInterface.OnCancelListener() {				    
								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
								}
						}
				    );

	    Button btnWifi = (Button)dialog.findViewById(R.id.buttonNetSettings);
	    btnWifi.setText(R.string.gp_connection_preferences);	
	    btnWifi.setOnClickListener(
	            new View.OnClickListener() {
	                @Override
	                public void onClick(View v)
	                {
	                    // Opens the general system settings screen rather than a network-specific
	                    // page, then closes the prompt.
	                    ConnectionPromptScreen.mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
	    			    dialog.dismiss();
	                }
	            }
	       );


	    Button btnProceed = (Button)dialog.findViewById(R.id.buttonCancel);
	    btnProceed.setText(android.R.string.cancel);	
	    btnProceed.setOnClickListener(
	            new View.OnClickListener() {
	                @Override
	                public void onClick(View v)
	                {
	    			    dialog.dismiss();
	                }
	            }
	       );

	    dialog.show();
	    dialogWindow = dialog;
	    
        // Runs after show and after dialogWindow is set, so the helper sees this dialog.
        _resizeIfShownPrompt();

	}

}
