/*
 * Runs a roster-update screen inside an Activity. The constructor posts OnCreate to the given
 * Handler, which loads the dialog strings, counts the consecutive background_N drawables, sets the
 * layout, fills the gallery and starts a timer that moves to the next background every five
 * seconds. LoadAndShowImage decodes each background off the UI thread, then moves the gallery
 * selection to match it; gallery picks and touches stop the automatic stepping. setMercuryInfo
 * switches the header between a percentage and an animated progress image, and showAlert lets the
 * user cancel. Most state is static and shared, so the constructor must run before any static
 * method that reaches the activity.
 */
package com.renmelor.nbajam_wf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class RosterUpdate {

	private static final boolean bLogOn = false;

	private static void _log(String msg)
	{
	}
	
	/**
	 * Id of the last background whose load was started, not finished; -1 means none, so
	 * setBackground(0) is never skipped at start.
	 */
	private static int m_curr_background_id  = -1;
	/**
	 * Highest N such that background_0 through background_N all exist; -1 until OnCreate finds
	 * background_0.
	 */
	private static int m_LastID 			 = -1;

	private static boolean m_CancelPressed   = false;
	
	private static String m_RS_Downloader_Message = null;
	private static String m_RS_Downloader_Confirmation = null;
	private static String m_RS_Downloader_Sure = null;
	private static String m_RS_Downloader_Yes = null;
	private static String m_RS_Downloader_No = null;
	private static String m_RS_Downloader_Applying = null;
	private static String m_RS_Downloader_Downloading = null;

	private static TextView m_Caption = null;
	private static TextView m_Header = null;

	private static Activity m_activity = null;
	private static Handler m_activityHandler = null;

	private static Timer timerBackground = null;
	
	private static final int m_timer_interval = 5000;
	
	/**
	 * Frame of the progress_N overlay last drawn, 0 to 9; the progress timer draws the one after
	 * it.
	 */
	private static int currProgress = 0;
	private static Timer timerProgress = null;

	private static Timer timerScrollText = null;

    /**
     * Gallery position that shows background 0; adding a background id gives that background's
     * position.
     */
    private static int galleryOffsetIndex = 0;
    private static Gallery gallery = null;
    /**
     * Set just before a programmatic gallery selection, so the selection it causes does not stop
     * the scroll timer.
     */
    private static boolean doSkipItemSelection = true;
    
    
    private static final void _setBackgroundImpl(final View view, final Drawable newImage) {

    	// Detaches the outgoing drawable, so it no longer sends invalidations to this view.
    	if( view.getBackground() != null )
    	view.getBackground().setCallback(null);
    	
		// View.setBackground exists only from API 16; older devices need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(newImage);
		} else {
        	view.setBackgroundDrawable(newImage);
		}
    }
    
    private static final void setBackgroundImage(final View view, Drawable newImage)
    {
		if( view == null || newImage == null )
		{
			_log("NULL arrived in image or view");
			return;
		}
		
		_setBackgroundImpl(view, newImage);
    }

    private static View mRosterUpdateView = null;
    private static View mUpdateTextView = null;
    
    /**
     * Looked up once and cached; OnCreate clears the cache after setContentView replaces the
     * views.
     */
    private static final View getRosterUpdateCaption()
    {
    	if( mUpdateTextView == null )
    	mUpdateTextView = m_activity.findViewById(R.id.roster_update_caption);
    	return mUpdateTextView;
    }

    private static final View getRosterUpdateLayout()
    {
    	if( mRosterUpdateView == null )
    	mRosterUpdateView = m_activity.findViewById(R.id.roster_update_layout);
    	return mRosterUpdateView;
    }
    
    private static class LoadAndShowImage extends AsyncTask<Integer, Void, Drawable> {
    	
		/**
		 * Background id, not resource id, used to move the gallery when the image arrives.
		 */
		private int mID = 0;
		
		public LoadAndShowImage(int id)
		{
			mID = id;
		}
		
		@Override
		protected Drawable doInBackground(Integer... params)
        {
			try
			{
		    	// Asks for collection before a full-size decode, then sleeps briefly, which also
		    	// lets a cancel that comes right after the start be seen before decoding.
		    	System.gc();
		    	System.gc();
				Thread.sleep(25);
				
				if( isCancelled() )
					return null;
				
				// Decoded afresh rather than taken from the resources' drawable cache, whose bitmap
				// a shown background may share, so that recycling it below frees only this load.
				Drawable d = new BitmapDrawable(m_activity.getResources(),
						BitmapFactory.decodeResource(m_activity.getResources(), params[0]));

				// A cancel that arrived during the decode frees the new bitmap at once rather than
				// leaving it for the garbage collector.
				if( isCancelled() )
				{
					if( d != null )
					((BitmapDrawable)d).getBitmap().recycle();
					d = null;
				}
				
				return d;
			}
			catch (OutOfMemoryError ex) {
				// On out-of-memory, null is returned and the current background stays on screen.
				_log("setBackground id=" + params +" has triggered OOME!");
				return null;
			}
			catch (InterruptedException ex) {
				return null;
			}
			
        }

		@Override
        protected void onPostExecute(Drawable d)
        {
			if( d != null )
			{
				if( isCancelled() )
				{
					((BitmapDrawable)d).getBitmap().recycle();
					return;
				}
				
				setBackgroundImage(getRosterUpdateLayout(), d);
				// The selection below fires onItemSelected, which calls setBackground with this
				// same id; that returns early because the id matches, unless a newer load has
				// started.
				doSkipItemSelection = true;
				gallery.setSelection(galleryOffsetIndex+mID);
			}
       }
		
    }

    private static LoadAndShowImage mLoadAndShow = null;
    
	/**
	 * Synchronized because it is called both from the background Timer thread, via
	 * setNextBackground, and from UI listeners, and it updates mLoadAndShow and
	 * m_curr_background_id.
	 */
	protected synchronized static void setBackground(int id)
	{
		_log("setBackground id="+id);
	
		// The id is recorded when a load starts, so asking again for an image still loading is
		// also skipped.
		if( m_curr_background_id == id )
		{
			_log("setBackground id="+id+" will be skipped as m_curr_background_id=" + m_curr_background_id);
			return;
		}
		
		final int resId = m_activity.getResources().getIdentifier("drawable/background_"+ Integer.toString(id),
				null, m_activity.getPackageName());

		// A missing background_N falls back to background_0, which OnCreate has confirmed exists
		// before any call.
		if (resId == 0)
			setBackground(0);
		else
		{

			AsyncTask.Status curr_status = null;

			if( mLoadAndShow == null )
			{
				mLoadAndShow = new LoadAndShowImage(id);
				AsyncTaskCompat.executeParallel(
						mLoadAndShow,
	                    new Integer[] {resId});
				
				m_curr_background_id = id;
			}
			else
			{
				curr_status = mLoadAndShow.getStatus();
				
				switch(curr_status)
				{
					// drop the load in progress, then start the new one
					case PENDING:
					// PENDING and RUNNING fall through to FINISHED: the old task is cancelled
					// without interrupting it, and it checks isCancelled itself and recycles its
					// bitmap.
					case RUNNING:
					{
						mLoadAndShow.cancel(false);
					}
					case FINISHED:
					{
						mLoadAndShow = new LoadAndShowImage(id);
						AsyncTaskCompat.executeParallel(
								mLoadAndShow,
		                        new Integer[] {resId});

						m_curr_background_id = id;
					}
					break;
				}

			}
			
			_log("setBackground id="+id+" has finished. AsyncStatus="+curr_status);
		}
	}
	
	public static boolean isCancelPressed()
	{
		return m_CancelPressed;
	}
	
	/**
	 * Cancels the background, progress and scrolling-text timers; views and the current background
	 * are left as they are.
	 */
	public static void stop()
	{
		_log("GLOBAL stop()");		
		stopScrollTimer();
		stopProgressTimer();
		stopScrollTextTimer();		
	}
	
    public void BackButtonPressed ()
	{
	}
    
	protected static void setProgress(int progress)
	{
		_log("setProgress" + progress);
		final int top_id = R.drawable.top2;

		// Values above 9 wrap to frame 0, so the timer cycles progress_0 to progress_9. A negative
		// value skips the overlay and shows plain top2.
		if( progress > 9 )
			progress = 0;
		
		Drawable top = m_activity.getResources().getDrawable(top_id);
		
		if( top == null )
		{
			_log("cant find R.drawable.top2");
			return;
		}
		
		int rid = 0;
		if( progress >=0 )
		{
		rid = m_activity.getResources().getIdentifier("drawable/progress_" + Integer.toString(progress),
				null, m_activity.getPackageName());

			if ( rid != 0 )
			{
				final Drawable progress_pic = m_activity.getResources().getDrawable(rid);
			
			// Resource bitmaps are copied as mutable ARGB_8888 so that a Canvas can draw on them
			// without changing the shared cached drawable.
			Bitmap progress_bm = ((BitmapDrawable)(progress_pic)).getBitmap()
					.copy(Bitmap.Config.ARGB_8888, true);
			
			Bitmap top_bm = ((BitmapDrawable)(top)).getBitmap()
					.copy(Bitmap.Config.ARGB_8888, true);

				Canvas top_c = new Canvas(top_bm); 				
				// Centres the overlay one pixel up and left: a 100×60 top with a 40×20 frame gives
				// x = 29, y = 19.
				top_c.drawBitmap(progress_bm, 
						(top_bm.getWidth()-progress_bm.getWidth())/2-1,
						(top_bm.getHeight()-progress_bm.getHeight())/2-1, null);
			
			top = new BitmapDrawable(m_activity.getResources(), top_bm);

			// Updated only when the frame exists, so a missing progress_N keeps the timer on the
			// same frame.
			currProgress = progress;
			}

		}
		
		_log("setBackgroundImage in setProgress, rid="+rid);			

		setBackgroundImage(getRosterUpdateCaption(), top);

	}

	protected static void startProgressTimer()
	{
		if( timerProgress == null )
		{
			TimerTask taskProgress = new TimerTask()
			{
				public void run()
				{
					// The Timer thread only posts; setProgress then runs on the handler's thread,
					// where the views may be changed.
					m_activityHandler.post(new Runnable()
					{
						public void run()
						{
							setProgress(currProgress+1);
						}
					});
				}
			};

			m_Caption.setText("");
			
			timerProgress = new Timer();
			// Advances one frame every 100 ms, so the ten frames loop once a second.
			timerProgress.schedule(taskProgress, 100, 100);
			
		}
	}

	protected static void stopProgressTimer()
	{
		if( timerProgress != null )
		{
			timerProgress.cancel();
			// -1 sets the caption background to plain top2, with no progress frame.
			setProgress(-1);
			m_Caption.setText("");
		}
		timerProgress = null;
	}

	public static String resString(int valueString)
	{
		return m_activity.getResources().getString(valueString);
	}

	public static void setText(final String text) 
	{
		m_activityHandler.post(new Runnable()
		{
			public void run()
			{
				m_Header.setText(text);
			}
		});
	}
	
	public static void setMercuryInfo(final int progress)
	{
		m_activityHandler.post(new Runnable()
		{
			public void run()
			{
				// A negative value means the download is being applied: the header shows the
				// applying text and the animated image. Zero or more shows the percentage and
				// stops the animation.
				if( progress < 0 )
				{
					m_Header.setText(m_RS_Downloader_Applying);
					startProgressTimer();
				}
				else
				{
					stopProgressTimer();
					m_Header.setText(m_RS_Downloader_Downloading);
					m_Caption.setText(Integer.toString(progress)+"%");
				}
			}
		});
	}
	
    /**
     * Example with m_LastID = 4: -1 becomes 4, 5 becomes 0 and 7 becomes 2. Both loops would never
     * end while m_LastID is negative, so callers check it first.
     */
    protected static int normIndex(int index)
    {
		// wrap into [0, m_LastID]; % would keep negative values negative
		int res = index;
		while( res < 0 )
			res += m_LastID + 1;
		while( res > m_LastID )
			res -= m_LastID + 1;

		return res;
    }
    
	public static  void setCaption( final String text)
	{
		m_activityHandler.post(new Runnable()
		{
			public void run()
			{
				m_Caption.setText(text);
			}
		});
	}
	
	protected static void startScrollTimer()
	{
		_log("startScrollTimer m_timer_interval="+m_timer_interval);
		// This task calls setNextBackground directly on the Timer thread, not through the handler.
		TimerTask taskBackground = new TimerTask()
		{
			public void run()
			{
				_log("taskBackground will call setNextBackground()");
				setNextBackground();
			}
		};
		
		// Any earlier timer is cancelled, so that only one timer advances the backgrounds.
		if( timerBackground != null ) 
		{
			timerBackground.cancel();
		}; 
		
		timerBackground = new Timer();
		timerBackground.schedule(taskBackground, m_timer_interval, m_timer_interval);
	}
	
	protected static void stopScrollTimer()
	{
		_log("stopScrollTimer()");		
		if( timerBackground != null ) 
		{
			timerBackground.cancel();
		};
		timerBackground = null;
	}

	public RosterUpdate(Activity activity, Handler activityHandler)
	{
		m_activity = activity;
		m_activityHandler = activityHandler;

		// Deferred to the handler, so the layout is set on its thread after the constructor
		// returns.
		activityHandler.post(new Runnable()
		{
			public void run()
			{
				OnCreate();
			}
		});
		
    }

	private static boolean is_ldpi_device()
	{
		final float density = m_activity.getResources().getDisplayMetrics().density;
		// The chain of comparisons reduces to density <= 1.0.
		return !(density  > 4.0) && !(density  > 3.0) && !(density  > 2.0) && !(density  > 1.5) && !(density  > 1.0);  
	}

    private void CreateGallery()
    {
        gallery = (Gallery)m_activity.findViewById(R.id.gallery1);
        
		gallery.setCallbackDuringFling(false);
		gallery.setUnselectedAlpha(0.5f);
        
        gallery.setAdapter(new ImageAdapter(m_activity));
        
        // The adapter is boundless, so the count is large and the middle lets the user scroll both
        // ways.
        galleryOffsetIndex = gallery.getCount() / 2 -3;
        
        // the adapter is boundless, so start near its middle position
        gallery.setSelection(galleryOffsetIndex);
       
        final Rect r = new Rect();        
        gallery.getGlobalVisibleRect(r);
        
        final int Width = gallery.getMeasuredWidth();
        final int Height = gallery.getMeasuredHeight();

        // any click on the gallery stops the automatic scrolling
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
            	_log("onItemClick will always STOP");
            	RosterUpdate.stopScrollTimer();
            }
        });        
        
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	
            	final ImageAdapter a = (ImageAdapter)gallery.getAdapter();
            	
            	// The first selection after a programmatic setSelection is skipped once; any later
            	// one that picks another team stops automatic scrolling.
            	if( !doSkipItemSelection && normIndex(position % a.getRealCount()) != m_curr_background_id )
            	{
            		_log("onItemSelected, stopScrollTimer");            		
            		stopScrollTimer();
            	}
            	doSkipItemSelection = false;            	
            	// Runs for every selection, so the background always follows the gallery.
            	setBackground(normIndex(position % a.getRealCount()));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
          });
    }
 
	public static void setNextBackground()
	{
		_log("setNextBackground m_LastID="+m_LastID);
		// With m_LastID still -1, no background exists and normIndex would not end, so nothing is
		// done.
		if( m_LastID >= 0)
		setBackground(normIndex(m_curr_background_id+1));
	}

	public static void setPrevBackground()
	{
		_log("setPrevBackground m_LastID="+m_LastID);
		if( m_LastID >= 0)
		setBackground(normIndex(m_curr_background_id-1));
	};
	
    View.OnTouchListener mCancelTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            	RosterUpdate.showAlert();
                break;
            }
            return false;
        }
    };
    
    View.OnTouchListener mScrollTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
        	// Acts on every touch event of a gesture, down and moves included; the left half steps
        	// back and the right half steps forward.
        	if( event.getX(0) < view.getWidth()/2)
        	{
        		setPrevBackground();
        	}
        	else
        	{
        		setNextBackground();
        	}
        	
            return false;
        }
    };
    
    View.OnTouchListener mScrollLeftListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            	_log("onTouch()");
            	// A manual step stops automatic stepping first, so the timer does not move away
            	// from the user's choice.
            	RosterUpdate.stopScrollTimer();
            	RosterUpdate.setPrevBackground();
                break;
            }
            return false;
        }
    };
    

    View.OnTouchListener mScrollRightListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            	_log("MotionEvent.ACTION_UP");
            	RosterUpdate.stopScrollTimer();
            	RosterUpdate.setNextBackground();
                break;
            }
            return false;
        }
    };

	protected void startScrollTextTimer()
	{
		if( timerScrollText==null )
		{
			TimerTask taskRotate = new TimerTask()
			{
				public void run()
				{
					m_activityHandler.post(new Runnable()
					{
						public void run()
						{
							{
								final String res = rotateString();
								// Looked up on every tick; the view may be missing from the
								// layout, hence the null check.
								TextView tvr = (TextView)m_activity.findViewById(R.id.roster_update_downmsg);
								if( tvr != null )
									tvr.setText(res);
							}
						}
					});
				}
			};
			
			timerScrollText = new Timer();
			timerScrollText.schedule(taskRotate, 200, 200);
		}
	}
	
	private int m_RotateIndex = 0;
	private String m_RotateString = "";
	private int m_RotateLength = 0;
	
	/**
	 * Returns a window of m_RotateLength characters starting at m_RotateIndex and wrapping past
	 * the end. For "ABCDE" with length 3 and index 3, the end is 6 > 5, giving "DE" + "A" = "DEA".
	 * OnCreate caps the length at the string length, so the wrapped part always fits.
	 */
	private String rotateString()
	{
		final int index_end = m_RotateIndex + m_RotateLength; 
		
		String res = index_end  > m_RotateString.length() ?
				m_RotateString.substring(m_RotateIndex, m_RotateString.length()) +
					m_RotateString.substring(0, index_end - m_RotateString.length())
					:
				m_RotateString.substring(m_RotateIndex, index_end);

		m_RotateIndex++;
		// The start moves one character per tick and returns to 0 after the last character; an
		// empty string stays at 0 and yields "".
		if( m_RotateIndex >= m_RotateString.length() )
		{
			m_RotateIndex = 0;
		}
		
		return res;
	}

	protected static void stopScrollTextTimer()
	{
		if( timerScrollText != null )
		{
			timerScrollText.cancel();
			timerScrollText.purge();
			
		};
		timerScrollText = null;
	}
	
	private void OnCreate()
	{
		m_RS_Downloader_Message  = m_activity.getResources().getString(R.string.RS_Downloader_Message);
		m_RS_Downloader_Confirmation  = m_activity.getResources().getString(R.string.RS_Downloader_Confirmation);
		m_RS_Downloader_Sure  = m_activity.getResources().getString(R.string.RS_Downloader_Sure);
		m_RS_Downloader_Yes  = m_activity.getResources().getString(R.string.RS_Downloader_Yes);
		m_RS_Downloader_No  = m_activity.getResources().getString(R.string.RS_Downloader_No);
		m_RS_Downloader_Applying  = m_activity.getResources().getString(R.string.RS_Downloader_Applying);
		m_RS_Downloader_Downloading  = m_activity.getResources().getString(R.string.RS_Downloader_Downloading);
		
        // find the highest consecutive background_N drawable
        String pre_rid = "drawable/background_";

        // Stops at the first missing index, so background ids are always 0 to m_LastID with no
        // gaps.
        for( int i = 0; ;i++ )
        {
        	final int rid = m_activity.getResources().getIdentifier( 
        			pre_rid + Integer.toString(i), null,
        			m_activity.getPackageName() );
        	    
			if( rid == 0 )	// if id for ID+1 matching no resource
				break;
        	else
        		m_LastID = i;
        }
        
        // Without background_0 the screen is never shown, and every later call that needs views or
        // backgrounds has nothing to work on.
        if( m_LastID >= 0 )
        {
			   m_activity.setContentView(R.layout.activity_roster_update);
			   // the views and background of an earlier screen are gone
			   mRosterUpdateView = mUpdateTextView = null;
			   m_curr_background_id = -1;
			   
		// Both TextViews must be found before CreateGallery and the timers, which write to them.
		m_Caption = (TextView)m_activity.findViewById(R.id.roster_update_caption);
		m_Caption.setText("");

        m_Header = (TextView)m_activity.findViewById(R.id.CaptionView);
        m_Header.setText("");

    	CreateGallery();

        // Starts the first load at once; automatic stepping begins five seconds later.
        setBackground(0);

        Animation anim = new AlphaAnimation(1f, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1500);
        anim.setAnimationListener(new Animation.AnimationListener()
        {

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
        	
        }
        );
        
		m_RotateString = m_RS_Downloader_Message;
		
		// Devices with density 1.0 or lower show a 35-character window of the message; others show
		// the whole message, capped below at its length.
		if( is_ldpi_device() )
			m_RotateLength = 35;
		else
			m_RotateLength = m_RotateString.length();
			
		m_RotateLength = Math.min(m_RotateLength, m_RotateString.length());
        
        startScrollTimer();

        }
		
	}
	
	public static void showAlert()
	{
	    AlertDialog.Builder dialog = new AlertDialog.Builder( m_activity );
	    dialog.setTitle(m_RS_Downloader_Confirmation);
	    dialog.setMessage(m_RS_Downloader_Sure);
	    dialog.setPositiveButton(m_RS_Downloader_Yes,  new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface _dialog, int which)
	        {
	        	// The flag is read by isCancelPressed; the download code that polls it is not part
	        	// of this class.
	        	m_CancelPressed = true;
	            _dialog.dismiss();
	            stop();
	        }
	    });
	    dialog.setNegativeButton(m_RS_Downloader_No,  new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface _dialog, int which)
	        {
	        	_dialog.dismiss();
	        }
	    });
	    
	    dialog.create().show();
	}

}
