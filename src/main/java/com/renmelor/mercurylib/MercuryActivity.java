/*
 * Hosts a full-screen WebView that shows an HTML download interface and links it to native code in
 * the mercury library. onCreate reads the config and background paths from native code, builds the
 * layout on the UI thread and exposes a JavaScriptInterface to the page as ADC. Most page calls
 * are posted through mHandler to native methods. Native code and broadcasts answer through
 * sendMessageToWebView, which calls the JavaScript function the page named in
 * registerMessageHandler; until a name is registered, messages are dropped. onResume and onPause
 * pair native StartActivity and StopActivity with registering and unregistering the broadcast
 * receiver.
 */
package com.renmelor.mercurylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MercuryActivity extends Activity {

	/**
	 * Set at the end of onCreate to the newest instance; is4G, getLocale and getLanguage read it
	 * instead of this.
	 */
	static MercuryActivity activity;
	private static final String TAG = "ADC_ACTIVITY";
	private String logMsg;
	static {
		// Runs once when the class is first initialised, so the native methods below are bound
		// before any instance can call them.
		System.loadLibrary("mercury");
	}
	int packageNum;
	boolean downloading;
	private MsgType msgType = new MsgType();
	private String configPath = null;
	private String backgroundPath = "";
	/**
	 * Written on the UI thread in createLayout and read by the delayed-message thread started in
	 * onResume; volatile makes that write visible to the other thread.
	 */
	volatile WebView  webView = null;
	/**
	 * Every deferred UI step is posted here, including calls from the JavaScript bridge, so it
	 * must exist before onCreate posts its setup.
	 */
	Handler mHandler = null;
	JavaScriptInterface jsc = null;
	

	public void initADCActivity(Object act)
	{
		// When called on the UI thread, as onCreate does, runOnUiThread runs the Runnable at once.
		// mHandler is therefore set and bound to the main looper before this method returns.
		Activity activity = (Activity)act; 	  
		activity.runOnUiThread(new Runnable() {
		       public void run() {
		    	   mHandler = new Handler();
		       }
		   });
		
	}
	
	public void StartDownloadEx(int pacNum,String destPath,int priority){
		// Drops the welcome message from the launch intent before handing the request to the
		// native StartDownload, so the intent no longer carries it.
		Intent intent = getIntent();
		if (intent != null) {
			intent.removeExtra("message");
		}
		StartDownload(pacNum,destPath,priority);
	}
	
	/*
	 * Checks if any connection is established.
	 */
	public boolean isConnected(){
		// True only when an active network exists and is both connected and available; a missing
		// ConnectivityManager or no active network gives false.
		boolean connected = false;
		ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo i = conMgr.getActiveNetworkInfo();
			if (i == null) {
				connected = false;
			}
			else if (i.isConnected() && i.isAvailable())
	     		connected = true;
			else
				connected = false;
		}
		return connected;
	}

	/*
	 * Checks if 3G connection is established and WiFi is not.
	 */
	public boolean is3G(){
		ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
	        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        // True only for a connected mobile network while Wi-Fi is absent or disconnected; for
	        // example, mobile and Wi-Fi both connected gives false.
	        if (mobile != null && mobile.isConnected() && (wifi == null || !wifi.isConnected()))
	        	return true;
	        else
	        	return false;
		}
		else return false;
	}
	
	/*
	 * Checks if 4G connection is established.
	 */
	public boolean is4G(){
		// Keeps -1 unless the active network is mobile, so the final log line shows -1 for Wi-Fi
		// or for no network.
		int net = -1;
		
		boolean is4G = false;
		ConnectivityManager networkConnectivity = (ConnectivityManager) MercuryActivity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = networkConnectivity.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {

			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

				TelephonyManager telephonyManager = (TelephonyManager) MercuryActivity.activity.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager == null) {
					MercuryLOG("is4G() returned false - telephonyManager == null");
					return false;
				}

				net = telephonyManager.getNetworkType();
				// On a mobile connection, LTE and HSPA+ count as 4G. A WiMAX connection counts
				// whatever its telephony type, and every other case falls through to false.
				if (net == TelephonyManager.NETWORK_TYPE_LTE || net == TelephonyManager.NETWORK_TYPE_HSPAP) {
					MercuryLOG("is4G() returned true - TYPE_MOBILE and " + (net == TelephonyManager.NETWORK_TYPE_LTE ? "NETWORK_TYPE_LTE" : "NETWORK_TYPE_HSPAP"));
					return true;
				}
				
			} else if (ConnectivityManager.TYPE_WIMAX == networkInfo.getType()) {
				MercuryLOG("is4G() returned true - TYPE_WIMAX");
				return true;
			}

		}

		MercuryLOG("is4G() returned false - network type is " + net);

		return is4G;
	}
	
	public long getFreeSpace(String path){
		
		// Free bytes of the primary external storage volume, computed as available blocks times
		// block size. Casting both to long before multiplying keeps, say, 2,000,000 blocks × 4096
		// bytes (about 8.2e9) from overflowing int.
		StatFs stat = new StatFs(	Environment.getExternalStorageDirectory().getPath()	);
		return (long)stat.getAvailableBlocks()
				*(long)stat.getBlockSize();
	}
	
 
	public void runConnectionManagment(){
		// Opens the system Wi-Fi settings screen on top of this activity, which then passes
		// through onPause.
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
	
	/**
	 * Starts downloading the given package with no destination path and default priority.
	 * 
	 * @param packageNumber id of the package to download
	 */
	public void StartDownload(int packageNumber){
		StartDownload(packageNumber,"",0);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MercuryLOG("[JAVA] MercuryActivity.onCreate() : " + this);
		// Keeps the screen on while this window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initADCActivity(this);	
		configPath = GetConfigPath();
		backgroundPath = GetBackgroundPath();
		
		if(configPath == null ){
				finish();
		}
		
		//Get the json message passed with the intent, if any
		String welcomeMsg = null; 
		// The optional message extra becomes the welcome message handed to the page once it
		// registers a handler; it is removed so the intent stops carrying it.
		Intent intent = getIntent();
		if (intent != null) {
			welcomeMsg = intent.getStringExtra("message");
			intent.removeExtra("message");
		}
		jsc = new JavaScriptInterface(this,welcomeMsg);

		// Posted rather than run inline, so layout and WebView setup happen after onCreate
		// returns; MercuryActivity.activity is already set by then.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					setContentView(createLayout());
				} catch (IOException e) {
					e.printStackTrace();
				}

				WebSettings webSettings = webView.getSettings();
				// JavaScript must be on for the bridge to work, and LOAD_NO_CACHE keeps the UI
				// files from being served out of the WebView cache.
				webSettings.setJavaScriptEnabled(true);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webView.requestFocusFromTouch();
				webView.getSettings().setBuiltInZoomControls(false);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setDomStorageEnabled(true);
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);

				// The page sees the bridge as ADC and the constant holders as MSG_TYPE,
				// CONNECTION_TYPE and ERROR_CODE. Interfaces take effect on the next page load, so
				// they must be added before reloadUI loads the page.
				webView.addJavascriptInterface(jsc, "ADC");
				webView.addJavascriptInterface(msgType, "MSG_TYPE");
				webView.addJavascriptInterface(new ConnectionType(), "CONNECTION_TYPE");
				webView.addJavascriptInterface(new ErrorCode(), "ERROR_CODE");
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// Consuming ACTION_MOVE keeps drags from reaching the WebView, while taps
						// still pass through as down and up events.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							return true; // we will not scroll webView
						} else {
							return false; // we will scroll webView
						}

					}
				});
				
				reloadUI();
				// Consuming long clicks suppresses the WebView's text selection and context menu.
				webView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
			}
		});
		MercuryActivity.activity = this;
	 }
	
	private LinearLayout createLayout() throws IOException{
		// Builds the WebView and its container at landscape screen size, replaces JavaScript alert
		// and confirm with native dialogs, and applies the background.
		LinearLayout layout = new LinearLayout(this);
		webView = new WebView(this);
		webView.setWebChromeClient(new WebChromeClient(){
			 @Override
			   public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
			   {
			     // Returning true tells the WebView the dialog is handled here; the page's alert
			     // call waits until result.confirm() runs. The dialog can't be cancelled, so OK is
			     // the only way to release it.
			     new AlertDialog.Builder(view.getContext())
			     .setTitle("Information")
			     .setMessage(message)
			     .setPositiveButton(android.R.string.ok,
			        new AlertDialog.OnClickListener() 
			           {
			           public void onClick(DialogInterface dialog, int which) {
			        	   mHandler.post(new Runnable() { 
			                   public void run() { 
			                	   result.confirm(); 
			                   } 
			               }); 
			           }
			           })
			     .setCancelable(false)
			     .create()
			     .show();
			   
			     return true;
			   };
			   
			   @Override
			   public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result)
			   {
			     // OK resolves the page's confirm call to true and Cancel to false. Either way the
			     // result is delivered through mHandler, and the dialog can't be dismissed
			     // otherwise.
			     new AlertDialog.Builder(view.getContext())
			     .setTitle("Confirm")
			     .setMessage(message)
			     .setPositiveButton(android.R.string.ok,
			        new AlertDialog.OnClickListener() 
			           {
			           public void onClick(DialogInterface dialog, int which) {
			        	   mHandler.post(new Runnable() { 
			                   public void run() { 
			                	   result.confirm(); 
			                   } 
			               }); 
			           }
			           })
			         .setNegativeButton(android.R.string.cancel,
			        	        new AlertDialog.OnClickListener() 
			        	           {
			        	           public void onClick(DialogInterface dialog, int which) {
			        	        	   mHandler.post(new Runnable() { 
			        	                   public void run() { 
			        	                	   result.cancel(); 
			        	                   } 
			        	               }); 
			        	           }
			        	           })
			     .setCancelable(false)
			     .create()
			     .show();
			   
			     return true;
			    }
		});
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Using the longer side as width and the shorter as height gives landscape sizing in any
		// orientation; a 1080×1920 display gives 1920×1080.
		int screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
		int screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
		
		layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenHeight));
		webView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenHeight));
		
		//Load background
		if(backgroundPath!=null){
			Bitmap bitmap;
			// The bitmap is used only when the name is non-empty and listed directly under the
			// adcui assets folder. Otherwise the WebView gets a solid grey of 102,102,102, and a
			// null path leaves both backgrounds unchanged.
			if(backgroundPath.length()>0 && Arrays.asList(getAssets().list("adcui")).contains(backgroundPath)){
				InputStream is = getAssets().open("adcui/"+backgroundPath);
				
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				// The top-left pixel colour fills the layout, so any area the bitmap doesn't cover
				// matches its corner.
				int pixel = bitmap.getPixel(0,0);
				
				layout.setBackgroundColor(pixel);
				
				// View.setBackground needs API 16, so older devices get only the corner colour.
				// The WebView's own colour is made transparent so the drawable shows through.
				if(getCurrentApiVersion()>=Build.VERSION_CODES.JELLY_BEAN){
					Drawable background = new BitmapDrawable(getResources(),bitmap);
					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.setBackground(background);
				}
				else{
					webView.setBackgroundColor(pixel);
				}
			}
			else webView.setBackgroundColor(Color.rgb(102,102,102));
		}

		layout.addView(webView);
		return layout;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MercuryLOG("[JAVA] MercuryActivity.onStop() : " + this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MercuryLOG("[JAVA] MercuryActivity.onResume() : " + this);
		// The filter matches only the library's own broadcast action. The receiver is registered
		// here and unregistered in onPause, so it receives only while the activity is in the
		// foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.renmelor.mercurylib.BROADCAST");
		if (getCurrentApiVersion() >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			// Below 13 a receiver can't be unexported, so only holders of the app's own signature
			// permission reach it.
			registerReceiver(mReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// Native counterpart of StopActivity in onPause.
		StartActivity();
    
		//Default message
		new Thread() {
			public void run() {
				try {
					sleep(1500);
				} catch (Exception e) {
				}
				if (webView != null) {
					sendMessageToWebView(createEmptyMessage(msgType.ON_UI_DISPLAY()));
				}
			}
		}.start();

		// When the page registered a handler earlier, for example before a pause, pending
		// broadcast messages are checked with checkOnly false, unlike the true passed from
		// registerMessageHandler.
		if (jsc.handlerName != null) {
			CheckBroadcastMsg(false);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MercuryLOG("[JAVA] MercuryActivity.onPause() : " + this);
		// Each step undoes one from onResume. Unregistering a receiver that isn't registered
		// throws, so the pair must stay balanced.
		StopActivity();        
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Doesn't call super, so Back never finishes the activity by itself; the page receives a
	 * CANCEL_REQUEST message and decides, for instance by calling ADC.close().
	 */
	public void onBackPressed(){
		String msg="{type: " + msgType.CANCEL_REQUEST() + ", data:[]}" ;
		sendMessageToWebView(msg);

	}

	private void reloadUI(){
		// Tries the lowercase adcui folder under the native config path, then AdcUI, then the
		// bundled asset copy, and stops at the first that exists. configPath is joined directly,
		// so it needs a trailing separator.
		if(!loadUI(configPath + "adcui/index.htm")){
				if(!loadUI(configPath + "AdcUI/index.htm")){
					if(!loadUI("android_asset/adcui/index.htm")){
						MercuryLOG("[JAVA] MercuryActivity.reloadUI() : Failed to load UI!"); 
					}
				} 
		} 
	} 

	public boolean assetExists(String path){
		// Asset paths are relative to the assets root, so the android_asset/ prefix used in URLs
		// is stripped. True means the asset could be opened; any exception gives false.
		String s = path.replace("android_asset/","");
		boolean bAssetOk = false;

		try{
			InputStream stream = getAssets().open(s);
			stream.close();
			bAssetOk = true;
		} catch(Exception e) {
		}

		return bAssetOk;
	}



	private boolean loadUI(String path) {
		File f = new File(path);
		if (f.exists() || assetExists(path)) {
			mHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("file:///" + path);
				}
			});
			return true;
		} else {
			return false;
		}
		
	}

	public String getLocale(){
		return MercuryActivity.activity.getResources().getConfiguration().locale.toString();
	}
	
	public String getLanguage(){
		return MercuryActivity.activity.getResources().getConfiguration().locale.getLanguage();
	}

	public String getBackground(){
 		return backgroundPath;
	}
	
	public int getCurrentApiVersion(){			
	    return Build.VERSION.SDK_INT;	
	}

	public boolean isExternalStorageAvailable(){
	    // Only the unmounted and shared states count as unavailable; any other state, such as
	    // mounted read-only, gives true.
	    return !Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED) &&
	    		!Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
	}
	
	public boolean sendMessageToWebView(final String msg){
		mHandler.post(new Runnable() {
	        public void run() {
	        	if(jsc.handlerName !=null){ 
	        		// For handler onMessage and msg {type: 3, data:[]}, this loads
	        		// javascript:onMessage({type: 3, data:[]}); msg is inserted as a JavaScript
	        		// expression, so it must be a valid literal. The method returns true whether
	        		// or not anything was delivered.
	        		String jsCall= "javascript:" + jsc.handlerName +"(" + msg + ");";
	        		webView.loadUrl(jsCall);
        		}
	        }
		});
		return true;
	}
	private String createEmptyMessage(int id){
		// Builds a message with no payload; id 7 gives {type: 7, data:[]}.
		return "{type: " + id + ", data:[]}";
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	public void runInBackground(){
		// moveTaskToBack(true) moves the whole task back even when this isn't its root activity;
		// if it refuses, starting the home screen hides the app instead.
		boolean sentAppToBackground = this.moveTaskToBack(true);
		if (!sentAppToBackground) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}
	
	  class JavaScriptInterface {
		    
		    MercuryActivity adc=null;
		    /**
		     * Only set3gAllowed and is3gAllowed touch it; it starts false for each new interface.
		     */
		    boolean allowed3g= false;
		    JavaScriptInterface(MercuryActivity c) {
		      adc = c; 
		    }
		    
		    //To invoke the function registerMessageHandler 	    
		    String handlerName = null;
		    
		    /**
		     * Launch-intent message sent once the page registers a handler; it is cleared when
		     * external storage is unavailable.
		     */
		    private String welcomeMsg = null;
		    
		    JavaScriptInterface(MercuryActivity c,String welcomeMsg) {
			      adc = c; 
			      this.welcomeMsg = welcomeMsg;
		    }
		    
		    /**
		     * Show a toast from the web page
		     */
		    @JavascriptInterface
		    public void showToast(String toast) {
		    	Toast.makeText(adc, toast, Toast.LENGTH_SHORT).show();
		    }

		    /**
		     * make JS logs
		     */
		    @JavascriptInterface
		    public void log(final String message) {
		    	// Posting keeps native logging on the main thread, in order with the other posted
		    	// work.
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                       MercuryLOG("[JAVASCRIPT] "+ message);
                    } 
                }); 
		    }
		    
		    @JavascriptInterface
		    public void registerMessageHandler(String handler){
		    	// Storing the name switches on sendMessageToWebView; earlier messages are lost.
		    	// The welcome message is sent and broadcasts checked only when external storage is
		    	// available, otherwise it is discarded. It isn't cleared after sending, so
		    	// registering again sends it again.
		    	handlerName = handler;
		    	if(welcomeMsg != null){
		    		if(adc.isExternalStorageAvailable()){
		    			sendMessageToWebView(welcomeMsg);
		    			CheckBroadcastMsg(true);
		    		}
		    		else{
		    			welcomeMsg = null;
		    		}
		    	}
		    }
		    
		    
		    @JavascriptInterface
		    public void close() {
		    	adc.finish();
		    }
		    
		    @JavascriptInterface
		    public void runInBackground() {
		    	adc.runInBackground();
		    }

		    @JavascriptInterface
		    public void startDownload(final int packageNumber, final String destPath, final int priority) { 
		    	MercuryLOG("[JAVA] JavaScriptInterface.startDownload() : Package id " + packageNumber + ", Destination path " + destPath + ", Priority " + priority); 
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                         adc.StartDownloadEx(packageNumber, destPath, priority); 
                    } 
                }); 
		    }
		    
		    @JavascriptInterface
		    public void startDownload(final int packageNumber) { 
		    	MercuryLOG("[JAVA] JavaScriptInterface.startDownload() : Package id " + packageNumber); 
		    	adc.StartDownloadEx(packageNumber, "", 0); 
		    }
		    
		    @JavascriptInterface
		    public void cancelDownload(final int packageNum) {
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                         adc.CancelDownload(packageNum); 
                    } 
                }); 
		    	
		    }
		    
		    @JavascriptInterface
		    public void cancelAllDownloads() {
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                         adc.CancelAllDownloads(); 
                    } 
                }); 
		    	
		    }
		    
		    @JavascriptInterface
		    public void requestDownload(final int packageNumber,final String destPath) { 
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                    	 adc.RequestDownload(packageNumber, destPath); 
                    } 
                }); 
		    }
		    
		    @JavascriptInterface
		    public void stopDownload(final int packageNum){
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                    	adc.PauseDownload(packageNum); 
                    } 
                }); 
		    }
		    
		    @JavascriptInterface
		    public void resumeDownload(final int packageNum){
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                    	adc.ResumeDownload(packageNum); 
                    } 
                }); 
		    }
		    @JavascriptInterface
		    public void stopAllDownloads(){
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                    	adc.PauseAllDownloads(); 
                    } 
                }); 
		    }
		    
		    
		    @JavascriptInterface
		    public void resumeAllDownloads(){
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                    	adc.ResumeAllDownloads(); 
                    } 
                }); 
		    }
		    
		    @JavascriptInterface
		    public void getPackages(){ 
		    	mHandler.post(new Runnable() { 
                    public void run() { 
                    	adc.GetPackages(); 
                    } 
                }); 
		    }
		    
		    @JavascriptInterface
		    public void getQueue(){ 
		    	mHandler.post(new Runnable() { 
                    public void run() {
                    	// When storage is unavailable the queue request is skipped and no reply is
                    	// sent.
                    	if(adc.isExternalStorageAvailable()){
                    		adc.GetQueue();
                    	}
                    } 
                }); 
		    }
		    
		    @JavascriptInterface
		    public void getProgress(final int packageNum){
		    	// Package id 0 is logged as wrong, but the request is still forwarded.
		    	if (packageNum == 0){ 
		    		MercuryLOG("[JAVA] JavaScriptInterface.getProgress() : Wrong package ID!");}
			    	mHandler.post(new Runnable() { 
	                    public void run() { 
	                    	adc.GetProgress(packageNum); 
	                    } 
	                });
		    }
		    
		    @JavascriptInterface
		    public void setEnable(boolean enable) { 
		    	 adc.SetEnable(enable); 
		    }
		    
		    
		    /**
		     * Methods that return a value must run synchronously on the bridge thread to hand the
		     * result back to JavaScript, so they call straight through instead of posting.
		     */
		    @JavascriptInterface
		    public boolean isConnected() { 
		    	return adc.isConnected();
		    }
		    
		    @JavascriptInterface
		    public boolean is3G() { 
		    	return adc.is3G();
		    }
		    
		    @JavascriptInterface
		    public void reloadUI() { 
		    	adc.reloadUI();
		    }
		    
		    @JavascriptInterface
		    public void requestApplicationClose() { 
		    	adc.RequestApplicationClose();
		    }
		    
		    @JavascriptInterface
		    public void onUIError(int error) { 
		    	adc.OnUIError(error);
		    }
		    
		    @JavascriptInterface
		    public void onCancelUI(boolean backButtonPressed) { 
		    	adc.OnCancelUI(backButtonPressed);
		    }
		    
		    @JavascriptInterface
		    public void onUIFinished(int error, long freeSpace) {
		    	adc.OnUIFinished(error, freeSpace);
		    }
		    
		    
		    @JavascriptInterface
		    public long getFreeSpace(String path){
		    	 // Result covers the primary external storage volume, computed by the activity's
		    	 // getFreeSpace.
		    	 return adc.getFreeSpace(path);
		    }
		
		    @JavascriptInterface
		    public void runConnectionManagment(){
		    	adc.runConnectionManagment();
		    }
		    @JavascriptInterface
		    public String getLanguage(){
		    	return adc.getLanguage();
		    }
		    
		    @JavascriptInterface
		    public String getLocale(){
		    	return adc.getLocale();
		    }
		    @JavascriptInterface
		    public String getBackground(){
		    	return adc.getBackground();
		    }
		    
		    @JavascriptInterface
		    public int getCurrentApiVersion(){
		    	return adc.getCurrentApiVersion();
		    }

		    @JavascriptInterface
		    public boolean is3gAllowed(){ 
		    	return allowed3g;
		    }
		    
		    @JavascriptInterface
		    public void set3gAllowed(boolean allowed){ 
		    	this.allowed3g = allowed;
		    }
		    
		    @JavascriptInterface
		    public boolean isUnpacking(){ 
		    	return MercuryUtils.getIsUnpacking();
		    }
		    
		    @JavascriptInterface
		    public void getTotalProgress() {
		    	adc.GetTotalProgress();
		    }
		    
		    @JavascriptInterface
		    public String getUiDisplayName() { 
		    	return adc.GetUIDisplayName(); 
		    }
		    
		    @JavascriptInterface
		    public String getConfirmationText() { 
		    	return adc.GetConfirmationText(); 
		    }
		    
		    @JavascriptInterface
		    public String getProcessingText() { 
		    	return adc.GetProcessingText();
		    }
		    
		    @JavascriptInterface
		    public boolean is4G() { 
		    	return adc.is4G(); 
		    }
		    
		    @JavascriptInterface
		    public long getUiUncompressedSize() { 
		    	return adc.GetUIUncompressedSize();
		    }
		    
		    @JavascriptInterface
		    public boolean get3GConfirmOnStartup() {
		    	return adc.Get3GConfirmOnStartup();
		    }

		  }

	// @formatter:off
	/**********************************************************************************
	*                     				native function 
	**********************************************************************************/
	// @formatter:on

	public static native void MercuryLOG(String logMsg);
	/**
	 * Implemented in the mercury library loaded by the static block. Each call runs on whatever
	 * thread invokes it, so the bridge methods that don't post run these on the bridge thread.
	 */
	public native void OnUIError(int errorCode);
	public native void GetTotalProgress();
	public native void OnCancelUI(boolean backButtonPresses);
	public native void OnUIFinished(int errorCode, long freeSpace);
	public native String GetUIDisplayName(); 
	public native boolean Get3GConfirmOnStartup();
	

	public native void GetPackages();
	public native void GetProgress(int packageNum); 
	public native void PauseAllDownloads();
	public native void ResumeAllDownloads();
	public native void PauseDownload(int packageNum);
	public native void ResumeDownload(int packageNum);
	public native void CancelDownload(int packageNum);
	public native void CancelAllDownloads();
	/**
	 * The Java overload with only a package number passes an empty path and priority 0.
	 */
	public native void StartDownload(int packageNum,String destPath, int priority);
	public native void RequestDownload(int packageNum,String destPath);
	public native void RequestApplicationClose();
	public native void SetEnable(boolean enable);
	public native void GetQueue();
	public native long GetUIUncompressedSize();
	
	public native void StartActivity();	
	public native void StopActivity();
	
	/**
	 * Read once in onCreate; used as the prefix for the index.htm lookups in reloadUI.
	 */
	public native String GetConfigPath();
	public native String GetBackgroundPath();
	public native String GetConfirmationText();
	public native String GetProcessingText();
	
	/**
	 * Called with true from registerMessageHandler and with false from onResume.
	 */
	public native void CheckBroadcastMsg(boolean checkOnly);
	 
	 
	
	/*BroadcastReceiver forwarding the "msg" extra of received broadcasts to the web view */
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The msg extra is forwarded unchanged as a JavaScript expression; broadcasts
				// without it are ignored.
				String msg = intent.getStringExtra("msg");
				if (msg != null)
					sendMessageToWebView(msg);

			}
		};

	 
}
