/*
 * Shows a small traffic-light icon for network quality inside a LinearLayout. show(level) picks a
 * green, yellow or red image, makes the layout visible, and posts a Handler callback that hides it
 * again after NET_SEMAPHOR_DURATION_MS. While the icon is showing, further show calls are ignored,
 * so a new level only appears after the current flash ends.
 */
package com.ea.googleplus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MultiplayerNetSemaphor extends LinearLayout {
	static final String TAG = "Nba Jam Multiplayer";
	// Net traffic semaphore levels
	public static final int NET_SEMAPHOR_LEVEL_0 = 1281;
	public static final int NET_SEMAPHOR_LEVEL_1 = 1282;
	public static final int NET_SEMAPHOR_LEVEL_2 = 1283;

	private static final int NET_SEMAPHOR_DURATION_MS = 2000;
	ImageView mImageView; 
	private boolean mVisibleNow = false;
	private int mCurrentLevel = NET_SEMAPHOR_LEVEL_0;
	private Handler mHandler = null;
	
	public MultiplayerNetSemaphor( Context context) 
	{
        super(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so the layout
        // has to be built on a thread that has one, such as the UI thread.
        mHandler = new Handler();
        mImageView = new ImageView( context );        
        mImageView.setImageResource( R.drawable.net_semaphor_green );
        Drawable d = context.getResources().getDrawable(R.drawable.net_semaphor_green);
        int intrinsicHeight = d.getIntrinsicHeight();
        int intrinsicWidth = d.getIntrinsicWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The offsets come from the green icon's intrinsic size: for a 40×20 image the left margin
        // is 40/4 = 10 and the top margin is 20×4 = 80.
        params.setMargins(intrinsicWidth/4, intrinsicHeight*4, 0, 0);
        addView( mImageView, params );
	}
	
	public boolean isShowing()
	{
		return mVisibleNow;
	}
	
	/**
	 * Show the net semaphore at the given level for a short time
	 */
	public void show( int level )
	{
		if( !mVisibleNow )
		{
			mVisibleNow = true;
			
			mCurrentLevel = level;
			
			switch( mCurrentLevel )
			{
				case NET_SEMAPHOR_LEVEL_0:
				{
					mImageView.setImageResource( R.drawable.net_semaphor_green );	
				}
				break;
				
				case NET_SEMAPHOR_LEVEL_1:
				{
					mImageView.setImageResource( R.drawable.net_semaphor_yellow );
				}
				break;
				
				case NET_SEMAPHOR_LEVEL_2:
				{
					mImageView.setImageResource( R.drawable.net_semaphor_red );					
				}
				break;
				
				// Any level other than the three constants shows the red image.
				default:
				{
					mImageView.setImageResource( R.drawable.net_semaphor_red );			
				}
				break;
			};
			
			setVisibility(VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
				    mVisibleNow = false;
				    setVisibility(GONE);
				  }
			}, NET_SEMAPHOR_DURATION_MS);			
		}
	}
}
