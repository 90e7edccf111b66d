/*
 * Runs a license check on a background HandlerThread and reports the result through dialogs and
 * developer callbacks on the thread that called init. initLicenseServerActivity creates the
 * handlers, loads the localized strings, shows a waiting dialog and posts MakeLicenseChecker1.
 * That runnable picks one of seven numbered policy and checker pairs from the DID, builds it, and
 * runs checkAccess with MyLicenseCheckerCallback. Checker results set mResult and the target
 * dialog state, then message mServerdoneHandler, which calls setState. Reaching STATE_ALLDONE, or
 * pressing OK on the lock dialog, starts ProcessAftermath, which hops between threads until
 * onLicenseResultStart or onLicenseResultEnd runs, chosen by mResult.
 */
package com.renmelor.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ProgressBar;

import com.android.vending.licensing.AESObfuscator01;
import com.android.vending.licensing.AESObfuscator02;
import com.android.vending.licensing.AESObfuscator03;
import com.android.vending.licensing.AESObfuscator04;
import com.android.vending.licensing.AESObfuscator05;
import com.android.vending.licensing.AESObfuscator06;
import com.android.vending.licensing.AESObfuscator07;
import com.android.vending.licensing.LicenseChecker01;
import com.android.vending.licensing.LicenseChecker02;
import com.android.vending.licensing.LicenseChecker03;
import com.android.vending.licensing.LicenseChecker04;
import com.android.vending.licensing.LicenseChecker05;
import com.android.vending.licensing.LicenseChecker06;
import com.android.vending.licensing.LicenseChecker07;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.LicenseCheckerInterface;
import com.android.vending.licensing.LicenseDialogCallback;
import com.android.vending.licensing.MyPolicy03;
import com.android.vending.licensing.MyPolicy04;
import com.android.vending.licensing.MyPolicy05;
import com.android.vending.licensing.MyPolicy06;
import com.android.vending.licensing.MyPolicy07;
import com.android.vending.licensing.Policy;

import java.security.SecureRandom;
import java.util.ArrayList;

public class LicenseServerActivity {
    public static final String PREFS_FILE = "com.android.vending.licensing.eapref";
    public MyLicenseCheckerCallback mLicenseCheckerCallback;
    public Policy mMyPolicy;
    /**
     * Language.loadStrings opens assets at this prefix plus the language code plus ".txt"; for
     * example "en_US" opens "licenseserver/en_US.txt".
     */
    protected static final String RESOURCES_PATH = "licenseserver/";
    /*
     * STATE_WAITSERVER      - Waiting for the license check
     * STATE_INVALID         - First state, prior to initializing the license checker
     * STATE_NOLICENSE       - Unlicensed app
     * STATE_HARDLOCK        - Unlicensed unretryable
     * STATE_LIMITED         - Unlicensed retryable
     * STATE_ERROR           - Applicattion specific error
     * STATE_NOCONNECTION    - Pressed cancel or internet is not available
     * STATE_ALLDONE		 - All done
     */
    
    public String ErrorCodeToDisplay;
    //Error metadata
    static final int    STATE_INVALID = -1;
    static final int	STATE_WAITSERVER = 13;

    /**
     * setState builds no dialog for STATE_NOLICENSE, STATE_LIMITED, STATE_NORETRY or
     * STATE_NOCONNECTION; they reach its default branch and only dismiss the current dialog.
     */
    static final int	STATE_NOLICENSE	= 14;
    static final int    STATE_HARDLOCK = 15;
    static final int    STATE_LIMITED  = 16;
    static final int    STATE_NORETRY  = 17;
    static final int    STATE_NOCONNECTION  = 18;
    static final int	STATE_ERROR	= 19;
    static final int	STATE_BLANK	= 20;    
    static final int	STATE_ALLDONE	= 21;   
    
    // state of the retry license
    private static int pState = STATE_INVALID;
    /**
     * Static, like pState, so it is shared by every instance, and the reset in onDestroy and
     * destroyLicenseServerActvity leaves it unchanged.
     */
    private static int pStatePrev = STATE_INVALID;
    /**
     * Per instance, so a new singleton made after cleanLVL can be initialized again.
     */
    private boolean InitHasBeenCalled = false;
    @SuppressWarnings("unused")
	private String mLocale = "en";
    
    /**
     * Static and never reset here, so strings load once per process, on the first init call.
     */
    protected static Language language = null;
    /**
     * Serves both as the dialog context and as the asset source for Language; init sets it only
     * while it is null.
     */
    private static Activity mainActivityInstance=null;
    private Dialog currentDialog;
    /**
     * Makes sure the waiting dialog is requested once per load; the destroy methods clear it.
     */
    private static boolean bLoaded = false;
    
    //For regular online mode
    private MyLicenseDialogCallback mLicenseDialogCallback;
    
	byte[] mSalt;
	String mApplicationId;
	private String mDID;
	private String mbpkey;
	/**
	 * Assigned on the background thread by the Start runnables and released in cleanLVL.
	 */
	private LicenseCheckerInterface mChecker;
	private Context mContext;
    
    
    private static LicenseServerActivity singletonInstance;
    /**
     * Nested runnables and callbacks reach shared state through this accessor, not through their
     * enclosing instance, so after cleanLVL clears the field they would see a fresh, uninitialized
     * object.
     */
    public static LicenseServerActivity getInstance() {
    	if (singletonInstance == null)
    		singletonInstance = new LicenseServerActivity();
    	return singletonInstance;
    }
    private LicenseServerActivity() {
    	
    }
    private Handler mCallbackUserHandler = null;

	//===================================================================================
	//For SubThreading Tools
	//===================================================================================
    public Handler mLicenseCheckerMakerHandler = null;
	/**
	 * Posts CallProcessOut to the background thread, which messages mCallbackUserHandler, which
	 * calls ProcessOut, which posts the runnable selected by mResult.
	 */
	public void ProcessAftermath() {
		mLicenseCheckerMakerHandler.post(new CallProcessOut());
	}
	//===================================================================================
	//
	//===================================================================================

	
    protected static Activity getMainActivityInstance() 
    {
    	return mainActivityInstance;
    }

    Handler mServerdoneHandler = null;
    
    public Handler mCallAppStartHandler = null;
    public Handler mCallAppEndHandler = null;
    
    public void initLicenseServerActivity(
    		Activity instance,
    		ILicenseServerActivityCallback callback,
    		Context aContext,
    		byte[] aSalt,
    		String aApplicationId,
    		String ambpkey,
    		String DID)
    {
		// Repeated calls on the same instance return at once, so handlers, the thread and the
		// callback list are created only once.
		if(this.InitHasBeenCalled) return;
		this.InitHasBeenCalled=true;
    	
		mDID = DID;
		// The DID also selects the checker variant in MakeLicenseChecker1, so a null DID always
		// leads to the same variant.
		if(mDID==null)mDID="001";
		
		// A Handler made without a Looper binds to the calling thread's Looper, so this method
		// must run on a thread that has one; all four handlers deliver there.
		this.mServerdoneHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				
				try{
					// mStateTo is read when the message is handled, so the state reflects the last
					// value the callbacks wrote.
					setState(LicenseServerActivity.this.mLicenseDialogCallback.mStateTo);
				}
				catch(Exception e){}
			}
		};
    	
    	this.mbpkey = ambpkey; 
    	this.mContext = aContext;
		
	    /** Initialization of Salt **/
		this.mSalt = aSalt;
		
	    /** Initialization of Application Id **/
		this.mApplicationId = aApplicationId;
		
	    this.mCallbackUserHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				try{
					LicenseServerActivity.this.mLicenseCheckerCallback.ProcessOut();
				}
				catch(Exception e){}
			}
		};
    
	    mCallAppStartHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				try{
					LicenseServerActivity.this.mCallBackToOnResult.onLicenseResultStart();
				}
				catch(Exception e){}
			}
		};
	    
	    mCallAppEndHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				try{
				LicenseServerActivity.this.mCallBackToOnResult.onLicenseResultEnd();
				}
				catch(Exception e){}
			}
		};
	    
		// Building the checker, calling checkAccess and routing callbacks all run on this thread,
		// in posting order.
		HandlerThread Checkingthead=new HandlerThread("waitting thread");
		Checkingthead.start();
	    mLicenseCheckerMakerHandler = new Handler(Checkingthead.getLooper());

	
		this.mLicenseCheckerCallback = this.new MyLicenseCheckerCallback();
		this.mLicenseDialogCallback = this.new MyLicenseDialogCallback();
	    


	    // Order matters: index 0 must be CallBackEnd and index 1 CallBackStart, because ProcessOut
	    // uses mResult (0 or 1) as the index.
	    mCallBackObjects.add(new CallBackEnd());
	    mCallBackObjects.add(new CallBackStart());
	    
	    // Runs asynchronously on the background thread, so it may start before the activity,
	    // callback and strings below are set.
	    mLicenseCheckerMakerHandler.post(new MakeLicenseChecker1());
	    
		// Only the first activity and callback are kept; later ones are ignored until cleanLVL
		// clears the activity.
		if(mainActivityInstance == null){
			mainActivityInstance = instance;
			mCallBackToOnResult = callback;
		}
		
	       // Tries the full locale and then its language: "fr_CA" tries "fr_CA.txt", then
	       // "fr.txt", then falls back to "en".
	       if(language == null) {
	        	language = new Language();
	        	mLocale = mContext.getResources().getConfiguration().locale.toString();
				String ShortLocal=mContext.getResources().getConfiguration().locale.getLanguage();
	        	if (!language.loadStrings(mLocale)&&!language.loadStrings(ShortLocal) ) {
	        		mLocale = "en";
	        		language.loadStrings("en");
	        	}	
	        }
	            
		if(bLoaded == false){
			bLoaded = true;
	        setState(STATE_BLANK);
		}
	        
    }
    
	/**
	 * Sets and displays the passed dialog state.
	 * @param state The state of the dialog to display.
	 */
	public void setState(int state) {
		// Compares with the previous state, not the current one, and returns without dismissing
		// anything when they match.
		if (state == pStatePrev)return;
		try {
			// Do not try to dismiss the dialog if it is null.
			if (currentDialog != null) currentDialog.dismiss();

			// STATE_HARDLOCK and STATE_ERROR show the same dialog; ErrorCodeToDisplay is not shown
			// by it.
			switch (state) {
			case STATE_BLANK:
				currentDialog = blankView(getMainActivityInstance());
				break;
			case STATE_HARDLOCK:
				currentDialog = hardLockView(getMainActivityInstance());
				break;	
			case STATE_ERROR:
				currentDialog = hardLockView(getMainActivityInstance());
				break;
	        case STATE_ALLDONE:
	        	currentDialog = null;
	        	// No dialog is shown here; the result callback starts at once.
	        	ProcessAftermath();
	        	break;
	        default:
	        	currentDialog = null;
	        	break;
			}

			if(currentDialog != null)currentDialog.show();
			// Updated only after the dialog is shown; if an exception is thrown first, pState and
			// pStatePrev keep their old values.
			pStatePrev = pState;
			pState = state ;
			
		}catch(Exception e) {
			// Eat this exception!
		}
	}
    
	/**
	 * To return the current state of the License Check.
	 * @return the current state of the License Check.
	 */
	public int getState(){
		return pState;
	}
	
	protected int getPreviousState(){
		return pStatePrev;
	}
    
    protected void onDestroy() {
    	// Same steps as destroyLicenseServerActvity: dismiss the dialog, allow the waiting dialog
    	// again, reset the state, release the checker.
    	cleanStates();
    	bLoaded = false;
    	pState = STATE_INVALID;
    	cleanLVL();
    }
    
    public void destroyLicenseServerActvity() {
    	cleanStates();
    	bLoaded = false;
    	pState = STATE_INVALID;
    	cleanLVL();
    }
    
    public void onResume() 
    {
    }
    
    /**
     * Clearing singletonInstance means the next getInstance returns a new object that needs init
     * again.
     */
    private void cleanLVL() {
    	if(mChecker != null) {
    		//Release the license checker
	        mChecker.onDestroy();
	        mChecker = null ;
    	}
        mainActivityInstance = null; 
        singletonInstance = null;
    }


	/**
     * Cleanup to avoid leak.
     */
    private void cleanStates(){
		// Dismisses without clearing the field, so a later setState dismisses the same dialog
		// again.
		if (currentDialog != null) currentDialog.dismiss();
		
    }

    /**
  	 * View HardLock
  	 * 
  	 * @return The dialog for Hard lock
  	 */
  	private Dialog hardLockView(final Context context) {
  		// Both the lock and error states use the hard-lock message string.
  		final String errorCode = Language.getString(Language.NOLICENSE_HARDLOCK_MSG);

  		// Not cancelable, so OK is the only way out, and it runs ProcessAftermath, which delivers
  		// the callback selected by mResult.
  		return new AlertDialog.Builder(context).setTitle(Language.getString(Language.CHECK_LICENSE)).setMessage(errorCode).setCancelable(false).setPositiveButton(
  				Language.getString(Language.BTN_OK), new DialogInterface.OnClickListener() {

  					public void onClick(DialogInterface dialog, int whichButton) {
		            	try{
		            		getInstance().ProcessAftermath();
		            	}catch (Throwable t) {
	        				// Eat this exception!
	        			}
  					}
  				}).create();
  	}
  	/**
  	 * Generate a Blank Dialog dialog
  	 * @param context
  	 * @return a Dialog Box.
  	 */
	private Dialog blankView(final Context context) {
        // An indeterminate spinner with no buttons; it stays until setState dismisses it.
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        return new AlertDialog.Builder(context).setTitle(Language.getString(Language.PLEASE_WAIT)).setMessage(Language.getString(Language.CHECK_LICENSE))
        .setCancelable(false).setView(progressBar).create();
	}
	
	/**
	 * Always returns true and reads no state.
	 */
	public boolean LastCheckPointCheck()
	{
		return true;
	}
    
	/**
	 * LicOk sets it to the same String object as mDID; newAllow compares by reference, so an allow
	 * result signals completion only after LicOk.
	 */
	private String mCheckPointID;
	/**
	 * 
	 * Listener to the Policy.java
	 *
	 */
	private class MyLicenseDialogCallback implements LicenseDialogCallback{
    	/**
    	 * Defaults to STATE_ALLDONE, so an allowed check, with no policy call to change it, ends
    	 * in ProcessAftermath.
    	 */
    	public int mStateTo = STATE_ALLDONE; 
		@Override
		public void LicNotLic() {
			mStateTo = STATE_HARDLOCK;
			
		}
		@Override
		public void LicNoRetry() {
			mStateTo = STATE_HARDLOCK;
			
		}
		@Override
		public void LicOk() {
			LicenseServerActivity instance=getInstance();
			instance.mCheckPointID = instance.mDID;
		}
	}
	
	/**
	 * 
	 * Listener to the LicenseChecker.java
	 *
	 */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

    	/**
    	 * Index into mCallBackObjects: 0 selects the end callback, 1 the start callback.
    	 */
    	int mResult = 0;
		@Override
		public void allow() 
		{}		
		@Override
		public void dontAllow() 
		{}		
		@Override
		public void applicationError(ApplicationErrorCode errorCode) 
		{
			//Force the error dialog
			mResult = 0;
			// The error dialog is chosen before the message is sent, so mServerdoneHandler reads
			// STATE_ERROR.
			LicenseServerActivity.this.mLicenseDialogCallback.mStateTo = LicenseServerActivity.STATE_ERROR;
			int errorCodeInt = errorCode.ordinal();
            final SecureRandom mSecureRandom=new SecureRandom();
			// Yields 1000 to 1999; with rng 1234 and ordinal 3, the code is "12343".
			int rng=Math.abs(mSecureRandom.nextInt())%1000+1000;
    		LicenseServerActivity.getInstance().ErrorCodeToDisplay  = Integer.toString(rng) +
    		Integer.toString(errorCodeInt);
			LicenseServerActivity.this.mServerdoneHandler.sendEmptyMessage(1);
            
		}
		
		@Override
		public void newAllow()
		{
			// Set even when no message is sent below, so a later ProcessAftermath from another
			// path selects the start callback.
			mResult = 1;
			LicenseServerActivity instance=getInstance();
			if(instance.mCheckPointID == instance.mDID)
				LicenseServerActivity.this.mServerdoneHandler.sendEmptyMessage(1);
		}
		
		@Override
		public void newDontAllow()
		{
			// Sends no change to mStateTo, so the state shown is whatever the policy callbacks
			// last set.
			mResult = 0;
			LicenseServerActivity.this.mServerdoneHandler.sendEmptyMessage(1);
		}
		
		/**
		 * Posts back to the background thread, which then messages the caller-thread handler for
		 * the chosen callback.
		 */
		public void ProcessOut() {LicenseServerActivity.getInstance().mLicenseCheckerMakerHandler.post(LicenseServerActivity.this.mCallBackObjects.get(mResult));}
    }
	
    class MakeLicenseChecker1 implements Runnable
	{
		@Override
		public void run() 
		{	
			LicenseServerActivity instance=getInstance();
			// For the default DID "001", hashCode is 47665 and 47665 % 7 is 2, so Start03 runs.
			int generatorNumber=instance.mDID.hashCode()%7;
            switch(generatorNumber){
            case 0:
            	instance.mLicenseCheckerMakerHandler.post(new Start01());
            	break;
            case 1:
            	instance.mLicenseCheckerMakerHandler.post(new Start02());
            	break;
            case 2:
            	instance.mLicenseCheckerMakerHandler.post(new Start03());
            	break;
            case 3:
            	instance.mLicenseCheckerMakerHandler.post(new Start04());
            	break;
            case 4:
            	instance.mLicenseCheckerMakerHandler.post(new Start05());
            	break;
            case 5:
            	instance.mLicenseCheckerMakerHandler.post(new Start06());
            	break;
            case 6:
            	instance.mLicenseCheckerMakerHandler.post(new Start07());
            	break;
            // A negative hashCode gives a negative remainder, which lands here and uses Start01.
            default:
            	instance.mLicenseCheckerMakerHandler.post(new Start01());
            	break;
            }
            
    		
		}
	}
	
	
    class MakeLicenseChecker2 implements Runnable
	{
		@Override
		public void run() 
		{
			LicenseServerActivity instance=getInstance();
			// The result comes back through MyLicenseCheckerCallback; mChecker must already be set
			// by a Start runnable.
			instance.mChecker.checkAccess( instance.mLicenseCheckerCallback);
		}
	}
    

    class Start01 implements Runnable
	{
		@Override
		public void run() 
		{	LicenseServerActivity instance=getInstance();
			/** Initialization of Policy and Obfuscator **/
			instance.mMyPolicy = new MyPolicy03(instance.mContext,new AESObfuscator01(instance.mSalt, instance.mApplicationId,instance.mDID),instance.mDID, instance.mLicenseDialogCallback);
			// Start01, Start02 and Start03 all build MyPolicy03 and differ only in the numbered
			// encoder and checker they pair with it.
			instance.mChecker = new LicenseChecker01(instance.mContext, instance.mMyPolicy, instance.mbpkey,instance.mDID);
			instance.mLicenseCheckerMakerHandler.post(new MakeLicenseChecker2());
		}
	}   
    class Start02 implements Runnable
	{
		@Override
		public void run() 
		{	
			LicenseServerActivity instance=getInstance();
			/** Initialization of Policy and Obfuscator **/
			instance.mMyPolicy = new MyPolicy03(instance.mContext,new AESObfuscator02(instance.mSalt, instance.mApplicationId,instance.mDID),instance.mDID, instance.mLicenseDialogCallback);
			instance.mChecker = new LicenseChecker02(instance.mContext, instance.mMyPolicy, instance.mbpkey,instance.mDID);
			instance.mLicenseCheckerMakerHandler.post(new MakeLicenseChecker2());
		}
	}    
    class Start03 implements Runnable
	{
		@Override
		public void run() 
		{  LicenseServerActivity instance=getInstance();
		   /** Initialization of Policy and Obfuscator **/
			instance.mMyPolicy = new MyPolicy03(instance.mContext,new AESObfuscator03(instance.mSalt, instance.mApplicationId,instance.mDID),instance.mDID, instance.mLicenseDialogCallback);
			instance.mChecker = new LicenseChecker03(instance.mContext, instance.mMyPolicy, instance.mbpkey,instance.mDID);
			instance.mLicenseCheckerMakerHandler.post(new MakeLicenseChecker2());
		}
	}    
    	    
    class Start04 implements Runnable
	{
		@Override
		public void run() 
		{LicenseServerActivity instance=getInstance();
			/** Initialization of Policy and Obfuscator **/
			instance.mMyPolicy = new MyPolicy04(instance.mContext,new AESObfuscator04(instance.mSalt, instance.mApplicationId,instance.mDID),instance.mDID, instance.mLicenseDialogCallback);
			instance.mChecker = new LicenseChecker04(instance.mContext, instance.mMyPolicy, instance.mbpkey,instance.mDID);
			instance.mLicenseCheckerMakerHandler.post(new MakeLicenseChecker2());
		}
	}   
    
    
    class Start05 implements Runnable
	{
		@Override
		public void run() 
		{	
			LicenseServerActivity instance=getInstance();
			/** Initialization of Policy and Obfuscator **/
			instance.mMyPolicy = new MyPolicy05(instance.mContext,new AESObfuscator05(instance.mSalt, instance.mApplicationId,instance.mDID),instance.mDID, instance.mLicenseDialogCallback);
			instance.mChecker = new LicenseChecker05(instance.mContext, instance.mMyPolicy, instance.mbpkey,instance.mDID);
			instance.mLicenseCheckerMakerHandler.post(new MakeLicenseChecker2());
		}
	}    
    
    
    class Start06 implements Runnable
	{
		@Override
		public void run() 
		{	
			LicenseServerActivity instance=getInstance();
			/** Initialization of Policy and Obfuscator **/
			instance.mMyPolicy = new MyPolicy06(instance.mContext,new AESObfuscator06(instance.mSalt, instance.mApplicationId,instance.mDID),instance.mDID, instance.mLicenseDialogCallback);
			instance.mChecker = new LicenseChecker06(instance.mContext, instance.mMyPolicy, instance.mbpkey,instance.mDID);
			instance.mLicenseCheckerMakerHandler.post(new MakeLicenseChecker2());
		}
	}   

    class Start07 implements Runnable
	{
		@Override
		public void run() 
		{	
			LicenseServerActivity instance=getInstance();
			/** Initialization of Policy and Obfuscator **/
			instance.mMyPolicy = new MyPolicy07(instance.mContext,new AESObfuscator07(instance.mSalt, instance.mApplicationId,instance.mDID),instance.mDID, instance.mLicenseDialogCallback);
			instance.mChecker = new LicenseChecker07(instance.mContext, instance.mMyPolicy, instance.mbpkey,instance.mDID);
			instance.mLicenseCheckerMakerHandler.post(new MakeLicenseChecker2());
		}
	}   
    
    ILicenseServerActivityCallback mCallBackToOnResult = null;
    	
	// Index 0: end callback, index 1: start callback (selected by mResult)
	ArrayList<Runnable> mCallBackObjects = new ArrayList<Runnable>();
	
	class CallProcessOut implements Runnable{
		int mOut = 0;
		/**
		 * Only signals the caller-thread handler, so ProcessOut runs there and not on the
		 * background thread.
		 */
		public void run() {LicenseServerActivity.this.mCallbackUserHandler.sendEmptyMessage(1);}
	}
	
	
	//========================================
	//For Developer Callbacks
	//========================================
	class CallBackStart implements Runnable{
		public void run() 
		{
			LicenseServerActivity instance=getInstance();
			// Skipped when no callback was given to init; CallBackEnd below applies the same
			// check.
			if(instance.mCallBackToOnResult!=null)instance.mCallAppStartHandler.sendEmptyMessage(1);
    	}
	}
	class CallBackEnd implements Runnable{
		public void run() 
		{
			LicenseServerActivity instance=getInstance();
			if(instance.mCallBackToOnResult!=null)instance.mCallAppEndHandler.sendEmptyMessage(1);
    	}
	}
	
}
