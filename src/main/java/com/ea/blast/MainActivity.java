package com.ea.blast;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The engine's activity: its content view is mFrameLayout, and its touch events go to the engine
 * through TouchSurfaceAndroid.
 */
public class MainActivity extends Activity
{
	public static MainActivity instance = null;

	protected FrameLayout mFrameLayout = null;
	private TouchSurfaceAndroid mTouchSurface = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
		mTouchSurface = new TouchSurfaceAndroid();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mTouchSurface.onTouchEvent(event);
	}
}
