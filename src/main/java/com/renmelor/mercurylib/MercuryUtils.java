/*
 * Provides device, connectivity and notification services for a download and update flow, working
 * from an Android Context. The constructor runs a fixed sequence: it reads the package name, loads
 * localized notification text from an asset, builds a compat notification builder and two
 * layout-based notification templates, and probes the platform's default notification text color.
 * initADCUtils must be called with an Activity before updateNotification does anything, because it
 * creates the Handler on that activity's UI thread. updateNotification maps key names to localized
 * text, records whether unpacking is under way in a static flag, and posts the notification work
 * to that Handler.
 */
package com.renmelor.mercurylib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class MercuryUtils
{
	/**
	 * getConnectionType returns these ordinals, so the order is part of the contract:
	 * NO_CONNECTION is 0, CONNECTION_3G 1, UNKNOWN_CONNECTION 2, UNDEFINED 3; reordering or
	 * inserting entries changes the numbers callers receive.
	 */
	enum ConnectionType
	{
		NO_CONNECTION,
		CONNECTION_3G,
		UNKNOWN_CONNECTION,
		
		UNDEFINED
	}
	
	/**
	 * Static, so it is shared by every instance; only updateNotification writes it, and
	 * getIsUnpacking reads it.
	 */
	private static boolean isUnpacking = false;
	
	private Context context = null;
	private Handler mHandler = null;

	private String PACKAGE_NAME;

	/**
	 * Resource ids are resolved by reflection through getResourseIdByName, where 0 means not
	 * found; adc_status_text_id and adc_status_title_id are shared by both layout templates.
	 */
	private int adc_status_text_id;
	private int adc_status_title_id;
	private int adc_notification_icon_id;
	private int adc_notificationprogress_id;
	private int adc_notification_message_id;
	private int adc_status_progress_id;
	/**
	 * Used whenever a layout template is null; it is one shared builder that each update mutates
	 * before build().
	 */
	NotificationCompat.Builder notificationBuilder;
	/**
	 * Layout templates stay null when the layout resources are absent, which sends updates down
	 * the builder path; the two Built fields hold the builder's latest output.
	 */
	Notification notificationProgress = null;
	Notification notificationMsg      = null;
	Notification notificationProgressBuilt = null;
	Notification notificationMsgBuilt      = null;
	private NotificationManager notificationManager;
	
	int timeToRecreatenotificationProgress = 0; //counts progress updates until the layout-based progress notification is rebuilt
	/**
	 * Holds the keys TITLE, POPUPTITLE, DOWNLOADING, PAUSED, CANCELED, FINISHED and UNPACKING; a
	 * key outside this set looks up as null text.
	 */
	private HashMap<String,String> notificationHashMap = null;
	
	private Activity adcActivity = null;
	/**
	 * Stays null until the text color probe finds its sample text; while it is null,
	 * updateNotification leaves the layout text colors alone.
	 */
	private Integer notification_text_color = null;
	/**
	 * Used as the title of a throwaway notification, so the recursive search can tell which
	 * TextView renders the title.
	 */
	private final String COLOR_SEARCH_RECURSE_TAG = "SOME_SAMPLE_TEXT";

    public MercuryUtils( Context _context)
    {
    	MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.ADCUtils()");

		// A null context is only logged here, and the field keeps its null default.
		if ( _context != null )
		{
			context = _context;
		}
		else
		{
    		MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.ADCUtils() : INVALID CONTEXT");
		}

		PACKAGE_NAME=context.getPackageName();
		
		// Must run before both layout builders, because they read "POPUPTITLE" from the map.
		initNotificationStrings();

		notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		createNotifications();
		// Built before the message template because it sets adc_status_text_id, which
		// createMsgNotificationFromLayout keeps unless it is still 0.
		notificationProgress = createProgressNotificationFromLayout();
		notificationMsg = createMsgNotificationFromLayout();

		if(notificationProgress == null)
			MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.ADCUtils() : No notification progress bar layout!");
		if(notificationMsg == null)
			MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.ADCUtils() : No notification message layout!");

		MercuryAPKUpdate.setContext(context);
		
		extractNotificationDefaultTextColor();
    }

    /**
     * act must be an Activity, otherwise the cast throws ClassCastException. The Handler is
     * created inside runOnUiThread so that it binds to the main looper. When the call comes from
     * another thread, mHandler can still be null just after this returns, and updateNotification
     * logs and drops any call made in that gap.
     */
    public void initADCUtils( Object act )
    {
    	MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.initADCUtils() received activity "+ act );
    	
    	adcActivity = (Activity)act;
    	adcActivity.runOnUiThread( new Runnable()
								{
									public void run()
									{
										mHandler = new Handler();
									}
								});
    }
	
/*
**********************
**********************
** CONNECTION type stuff
** Need to update the enum too if adding new connection type
**********************
**********************
*/

	public int getConnectionType()
	{
		// Every branch overwrites the initial UNDEFINED, so the result is 0, 1 or 2. For example,
		// with Wi-Fi alone connected, isConnected is true and is3G is false, which gives
		// UNKNOWN_CONNECTION, or 2.
		int returned_value = ConnectionType.UNDEFINED.ordinal();

		if(isConnected() == false)
		{
			returned_value = ConnectionType.NO_CONNECTION.ordinal();
		}
		else if(is3G() == true)
		{
			returned_value = ConnectionType.CONNECTION_3G.ordinal();
		}
		else
		{
			returned_value = ConnectionType.UNKNOWN_CONNECTION.ordinal();
		}

		return returned_value;
	}
	
	/*
	 **********************
	 **********************
	 * Active connection detection
	 * Recognize 4 types of connections: WIFI, premium data, data, or no connection
	 **********************
	 **********************
	 */

	public int getActiveConnectionType()
	{
		final int connection_none=0; //if no connection or if other at mercury level
		final int connection_data=1; //any type of data connection (2g/3g)
		final int connection_premium=2; //premium data connection (lte, hspa+, wimax)
		final int connection_wifi=3; //wifi connection
		int returned_value=connection_none;

		if(context==null)
		{
			MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.getActiveConnectionType() : INVALID CONTEXT");
		}
		ConnectivityManager networkConnectivity=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephonyConnectivity=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo subActiveNetwork=networkConnectivity.getActiveNetworkInfo();
		// Only an active network that is both connected and available gets classified; anything
		// else leaves the result at 0.
		if(subActiveNetwork!=null && subActiveNetwork.isConnected()==true && subActiveNetwork.isAvailable()==true)
		{
			int networkGeneration=0;
			if(subActiveNetwork.getType()==ConnectivityManager.TYPE_MOBILE)
			{
				networkGeneration=telephonyConnectivity.getNetworkType();
				// On mobile, LTE and HSPA+ count as premium (2), and every other radio type,
				// including unknown, counts as data (1).
				switch (networkGeneration)
				{
					case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_HSPAP: returned_value=connection_premium;	break;
					default:												returned_value=connection_data;		break;
				}
			}
			else if(subActiveNetwork.getType()==ConnectivityManager.TYPE_WIMAX)
			{
				returned_value=connection_premium;
			}
			else if(subActiveNetwork.getType()==ConnectivityManager.TYPE_WIFI)
			{
				returned_value=connection_wifi;
			}
		}
		
		// Active network types other than mobile, WiMAX and Wi-Fi fall through and still return 0.
		return returned_value;
	}

/*
**********************
**********************
** Device info
**********************
**********************
*/

	public String getDevice()
	{
		// Each Build field is read in its own try, so a failure in one keeps the other. The result
		// looks like "Manufacturer-Model", or "Unknown-Model" if the manufacturer read throws.
		String info = "Unknown";
		
		try
		{
			info = Build.MANUFACTURER;
		}
		catch( Exception e)
		{
    		MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.getDeviceInfo() : manufacturer exception "+e);
		}

		info += "-";
		
		try
		{
			info += Build.MODEL;
		}
		catch( Exception e)
		{
    		MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.getDeviceInfo() : model exception "+e);
		}
		
		return info;
	}

	public String getFirmware()
	{
		return Build.VERSION.RELEASE;
	}
	
/*
**********************
**********************
** Notification helpers
**********************
**********************
*/	
	private boolean getDefaultTextColor(ViewGroup gp)
	{
		// Searches depth first and stops at the first TextView whose text equals the tag, storing
		// that view's default color. The first nested ViewGroup it meets decides the result: that
		// subtree's answer is returned, and later siblings are not visited.
		int count = gp.getChildCount();
	    for (int i = 0; i < count; i++)
	    {
	        if (gp.getChildAt(i) instanceof TextView)
	        {
	            TextView text = (TextView)gp.getChildAt(i);
	            String szText = text.getText().toString();

	            if(COLOR_SEARCH_RECURSE_TAG.equals(szText))
	            {
	                notification_text_color = text.getTextColors().getDefaultColor();
	                return true;
	            }            
	        }
	        else if( gp.getChildAt(i) instanceof ViewGroup)
	        {
	            return getDefaultTextColor((ViewGroup)gp.getChildAt(i));
	        }
	    }  
	    return false;
	}
	
	private void extractNotificationDefaultTextColor()
	{
		// The probe runs only while no color has been found yet.
		if(notification_text_color == null)
		{
			try
			{
				// Create a dummy notification + layout, that we won't display
		        Notification ntf = new Notification();
		        ntf.setLatestEventInfo(context, COLOR_SEARCH_RECURSE_TAG, "Utest", null);

		        LinearLayout group = new LinearLayout(context);
		        // Inflating the notification's RemoteViews into a temporary parent applies the
		        // platform's default title styling, which the search then reads back.
		        ViewGroup event = (ViewGroup)ntf.contentView.apply(context, group);

		        // Extract color info
		        getDefaultTextColor(event);

		        // Detaches the inflated views from the temporary parent once the color has been
		        // read.
		        group.removeAllViews();
			}
			catch(Exception | NoSuchMethodError e)
			{
				// ignored, as is a platform without setLatestEventInfo: the text color stays unset
			}
		}
	}
	
	public String getLocale()
	{
		// Gives the full form such as "en_US" or "zh_CN", which initNotificationStrings tries
		// before the bare language from getLanguage.
		return context.getResources().getConfiguration().locale.toString();
	}
	
	public String getLanguage()
	{
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	/*
	**********************
	**********************
	** init notification strings
	**********************
	**********************
	*/
    private void initNotificationStrings()
	{
    	notificationHashMap = new HashMap<String, String>();
    	String notificationStringsFile="";
    	BufferedReader reader=null;
    	// Tries the full locale first so that regional entries like "pt_BR" match. For example,
    	// "fr_CA" is not in the list, but its language "fr" is; "sv_SE" and "sv" both miss, so the
    	// language falls back to "en".
    	final String[] availableLanguages = {"en","fr", "it", "de", "es", "ja", "zh_CN", "zh_TW", "ko", "ru", "pt_BR", "pl", "es_CO", "nl"};

    	String lang = this.getLocale();
    	if( !Arrays.asList(availableLanguages).contains(lang) )
    	{
    		lang = this.getLanguage();
			if( !Arrays.asList(availableLanguages).contains(lang) )
    		{
				MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.initNotificationStrings() : Language "+lang+" is not currently supported by Mercury. Setting the notification language to en.");
				lang = "en";
    		}
    	}

    	try
        {
			// The asset must look like {"notificationStrings": {"<lang>": {"TITLE": ...}}}. A
			// missing file, language node or key throws, and the catch below fills in the English
			// defaults.
			InputStream is = context.getAssets().open("notificationStrings.json");
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sbuilder = new StringBuilder(notificationStringsFile); 
            String sCurrentLine;
            // readLine drops line breaks, which does no harm to JSON parsing.
            while ((sCurrentLine = reader.readLine()) != null)
            {
            	sbuilder.append(sCurrentLine);
            }
            notificationStringsFile=sbuilder.toString();
            JSONObject rootJson = new JSONObject(notificationStringsFile);
            JSONObject localeNode = rootJson.getJSONObject("notificationStrings");
            JSONObject notificationNode = localeNode.getJSONObject(lang);
            MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.initNotificationStrings() : Setting language to "+lang);
            
            // All seven strings are read before any put, so a missing key leaves the map holding
            // only the defaults, never a half-filled localized set.
            String titleString = notificationNode.getString("TITLE");
            String popupTitleString = notificationNode.getString("POPUPTITLE");
           	String downloadingString = notificationNode.getString("DOWNLOADING");
           	String pausedString = notificationNode.getString("PAUSED");
           	String canceledString = notificationNode.getString("CANCELED");
           	String finishedString = notificationNode.getString("FINISHED");
           	String unpackingString = notificationNode.getString("UNPACKING");
            
            
            notificationHashMap.put("TITLE", titleString);
            notificationHashMap.put("POPUPTITLE", popupTitleString);
            notificationHashMap.put("DOWNLOADING", downloadingString);
            notificationHashMap.put("PAUSED", pausedString);
            notificationHashMap.put("CANCELED", canceledString);
            notificationHashMap.put("FINISHED", finishedString);
            notificationHashMap.put("UNPACKING", unpackingString);
        }
        catch(Exception e)
        {
        	MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.initNotificationStrings() : Found the following exception while getting settings from assets/notificationStrings.json : "+e.toString());
        	MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.initNotificationStrings() : Setting default Mercury English values for notification strings");
        	notificationHashMap.put("TITLE", "Mercury");
      		notificationHashMap.put("POPUPTITLE", "Mercury notification");
      		notificationHashMap.put("DOWNLOADING", "Downloading");
      		notificationHashMap.put("PAUSED", "Paused");
      		notificationHashMap.put("CANCELED", "Game update canceled!");
      		notificationHashMap.put("FINISHED", "Game update finished!");
      		notificationHashMap.put("UNPACKING", "Unpacking");
        }
        finally
        {
            try
            {
                // reader is null when opening the asset failed; errors on close are ignored.
                if (reader != null)reader.close();
            }
            catch (IOException ie)
            {
            }
        }
    }
	
	public boolean isConnected()
	{
		// This returns true only when the context, the manager and an active network all exist and
		// that network reports both connected and available; anything null gives false.
		boolean bResult = false;

		if ( context != null )
		{
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			if( conMgr != null)
			{
				NetworkInfo i = conMgr.getActiveNetworkInfo();
				if( i != null )
				{
					if ( (i.isConnected()==true) && (i.isAvailable()==true) )
					{
						bResult = true;
					}
				}
			}
		}
		else
		{
    		MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.isConnected() : INVALID CONTEXT");
		}
	
		return bResult;
	}
	
	/**
	 * title and msg are keys into notificationHashMap, not display text, and msg must not be null.
	 * The unpacking flag is set on the caller's thread, before the notification work is posted.
	 */
	public void updateNotification(final int id, final int progress, final String title, final String msg)
	{
		if(mHandler == null)
		{
			MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.updateNotification() : mHandler is NULL !");
		}
		else
		{
			if(msg.compareTo("UNPACKING") == 0)
			{
				isUnpacking = true;
			}
			else
			{
				isUnpacking = false;
			}
			
			final String titleNotification = notificationHashMap.get(title);
			final String messageNotification = notificationHashMap.get(msg);
			
			mHandler.post( new Runnable()
			{
				public void run()
				{
					//If notification is downloading with a progress bar
					int range=100;
			
					// A progress from 0 to 99 keeps the bar; 100 or more, or a negative value,
					// switches to the message form. For example, 42 leaves range at 100 and shows
					// a bar, while 100 sets range to 0 and shows the finished message.
					if( (progress>=100) || (progress<0) )
					{
						range=0;
					}
			
					if(range!=0)
					{
						if(notificationProgress==null)
						{
							// Ongoing stays true so the user cannot dismiss the notification while
							// a download is running.
							notificationBuilder.setProgress(100, progress, false).setContentText(messageNotification).setContentTitle(titleNotification).setOngoing(true);
							notificationProgressBuilt = notificationBuilder.build();
							notificationManager.notify(id, notificationProgressBuilt);
						}
						else
						{
							notificationProgress.contentView.setTextViewText(adc_status_title_id, titleNotification);
							notificationProgress.contentView.setTextViewText(adc_status_text_id, messageNotification);
							notificationProgress.contentView.setProgressBar(adc_status_progress_id, 100, progress, false);
							if( notification_text_color != null)
							{
								notificationProgress.contentView.setTextColor(adc_status_title_id, notification_text_color);
								notificationProgress.contentView.setTextColor(adc_status_text_id, notification_text_color);
							}
							notificationManager.notify(id, notificationProgress);
							// The counter goes up once per layout update, and the template is
							// rebuilt on the 11th. If the rebuild returns null, later progress
							// updates go through the builder instead.
							timeToRecreatenotificationProgress++;
							if(timeToRecreatenotificationProgress>10)
							{
								notificationProgress = createProgressNotificationFromLayout();
								timeToRecreatenotificationProgress = 0;
							}
						}
					}
					else
					{
						//If notification is the "downloading finished" type (no progress bar)
						if(notificationMsg == null)
						{
							// Ongoing is cleared so the user can dismiss the final message.
							notificationBuilder.setProgress(0, progress, false).setContentText(messageNotification).setContentTitle(titleNotification).setOngoing(false);
							notificationMsgBuilt = notificationBuilder.build();
							notificationManager.notify(id, notificationMsgBuilt);
						}
						else
						{
							// The message layout reuses adc_status_title_id, which was resolved by
							// the progress layout lookup.
							notificationMsg.contentView.setTextViewText(adc_status_title_id, titleNotification);
							notificationMsg.contentView.setTextViewText(adc_status_text_id, messageNotification);
							if( notification_text_color != null )
							{
								notificationMsg.contentView.setTextColor(adc_status_title_id, notification_text_color);
								notificationMsg.contentView.setTextColor(adc_status_text_id, notification_text_color);
							}
							notificationManager.notify(id, notificationMsg);
						}
					}
				}
			});
		}
	}
	
	/**
	 * The id must match the one passed to updateNotification for the notification to be removed.
	 */
	public void removeNotification(int id)
	{
		notificationManager.cancel(id);
	}
	
	public boolean is3G()
	{
		boolean bResult = false;
		if(context == null)
		{
    		MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.is3G() : INVALID CONTEXT");
		}
	
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMgr != null)
		{
			// These are per-type network objects rather than the active network, and radio
			// generation is not checked, so an LTE-only link also returns true.
			NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// True only when mobile is connected and Wi-Fi is not (or the device has none), so a
			// device with both up reports false.
			if((mobile != null && mobile.isConnected() == true) && (wifi == null || wifi.isConnected() == false))
			{
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	private void createNotifications()
	{
		if ( context == null ){
			MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.createNotifications() : INVALID CONTEXT");
		}
	
		PendingIntent  pendingIntent;
		
        Intent adcintent = new Intent(context, MercuryActivity.class );
        Intent activityintent = new Intent(context,context.getClass());
        
        // Targets MercuryActivity when the package manager can resolve it, otherwise the class of
        // the context itself. Request code 0 together with FLAG_UPDATE_CURRENT makes the builders
        // reuse and refresh one PendingIntent.
        if(context.getPackageManager().resolveActivity(adcintent,0)==null)
        {
        	// MercuryActivity can't be resolved, so open the current context's activity
        	pendingIntent = PendingIntent.getActivity(context, 0, activityintent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
        	// Open MercuryActivity
        	pendingIntent = PendingIntent.getActivity(context, 0, adcintent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        
		// The placeholder title and message are overwritten on every update. Only-alert-once keeps
		// repeated progress posts from alerting again.
		notificationBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(getResourseIdByName(PACKAGE_NAME, "drawable","adc_notification_icon"))
		.setWhen(0)
		.setContentTitle("title")
		.setContentText("message")
		.setAutoCancel(true)
		.setOnlyAlertOnce(true)
		.setOngoing(true)
		.setContentIntent(pendingIntent)
		.setProgress(100, 0, false);

	}
	
	private Notification createProgressNotificationFromLayout()
	{
		PendingIntent  pendingIntent;

		if(context == null)
		{
    		MercuryActivity.MercuryLOG("[JAVA] MercuryUtils.createProgressNotificationFromLayout() : INVALID CONTEXT");
		}

		try
		{
			Notification finalNotification = null;
			
			adc_notification_icon_id = getResourseIdByName(PACKAGE_NAME, "drawable","adc_notification_icon");
			adc_status_text_id = getResourseIdByName(PACKAGE_NAME, "id","adc_status_text");
			adc_status_title_id = getResourseIdByName(PACKAGE_NAME, "id","adc_status_title");
			adc_status_progress_id = getResourseIdByName(PACKAGE_NAME, "id","adc_status_progress");
			adc_notificationprogress_id = getResourseIdByName(PACKAGE_NAME, "layout","adc_notificationprogress");
			
			// Any missing resource gives null, and updateNotification then uses the builder path
			// for progress.
			if((adc_notification_icon_id == 0) || (adc_status_text_id == 0) || (adc_status_title_id == 0) || (adc_status_progress_id == 0) || (adc_notificationprogress_id == 0))
			{
				return null;
			}

			String popupTitleNotification = notificationHashMap.get("POPUPTITLE");
			// The popup title is passed as the ticker text, with the current time as the
			// timestamp.
			Notification notificationProgress = new Notification(adc_notification_icon_id, popupTitleNotification, System.currentTimeMillis());
			
			try
			{
				// Ongoing, auto-cancel and alert-once are combined bitwise with any flags already
				// set.
				notificationProgress.flags |= Notification.FLAG_ONGOING_EVENT;
				notificationProgress.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationProgress.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				notificationProgress.contentView = new RemoteViews(context.getPackageName(), adc_notificationprogress_id);
				
				Intent adcintent = new Intent(context, MercuryActivity.class );
		        Intent activityintent = new Intent(context,context.getClass());
		        
		        if(context.getPackageManager().resolveActivity(adcintent,0)==null)
		        {
		        	// MercuryActivity can't be resolved, so open the current context's activity
		        	pendingIntent = PendingIntent.getActivity(context, 0, activityintent, PendingIntent.FLAG_UPDATE_CURRENT);
		        }
		        else
		        {
		        	// Open MercuryActivity
		        	pendingIntent = PendingIntent.getActivity(context, 0, adcintent, PendingIntent.FLAG_UPDATE_CURRENT);
		        }
		        
				notificationProgress.contentIntent = pendingIntent;
				// Puts the app icon into the layout's adc_status_icon view.
				notificationProgress.contentView.setImageViewResource(getResourseIdByName(PACKAGE_NAME, "id","adc_status_icon"), adc_notification_icon_id );
				finalNotification = notificationProgress;
			}
			catch ( Exception msg )
			{ 
				finalNotification = null;
				return finalNotification;
			}
			
			return finalNotification;
		}
		catch (Exception e)
		{ 
			return null;
		}
	}
	
	private Notification createMsgNotificationFromLayout()
	{
		PendingIntent  pendingIntent;

		try
		{
			Notification finalNotification = null;
		
			adc_notification_icon_id = getResourseIdByName(PACKAGE_NAME, "drawable", "adc_notification_icon");
			// Falls back to "adc_status" only when the progress layout lookup left this id at 0.
			if ( adc_status_text_id == 0 )
			{
				adc_status_text_id = getResourseIdByName(PACKAGE_NAME, "id", "adc_status");
			}
			adc_notification_message_id = getResourseIdByName(PACKAGE_NAME, "layout","adc_notification");
		
			// Unlike the progress template, this one needs no title or progress ids and sets no
			// ongoing flag, so it can be dismissed.
			if((adc_notification_icon_id == 0) || (adc_status_text_id == 0) || (adc_notification_message_id == 0) )
			{
				return null;
			}

			String popupTitleNotification = notificationHashMap.get("POPUPTITLE");
			Notification notificationMsg = new Notification(adc_notification_icon_id, popupTitleNotification, System.currentTimeMillis());
		
			try
			{
				notificationMsg.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationMsg.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				notificationMsg.contentView = new RemoteViews(context.getPackageName(), adc_notification_message_id);
				
				Intent adcintent = new Intent(context, MercuryActivity.class );
		        Intent activityintent = new Intent(context,context.getClass());
		        
		        if(context.getPackageManager().resolveActivity(adcintent,0)==null)
		        {
		        	// MercuryActivity can't be resolved, so open the current context's activity
		        	pendingIntent = PendingIntent.getActivity(context, 0, activityintent, PendingIntent.FLAG_UPDATE_CURRENT);
		        }
		        else
		        {
		        	// Open MercuryActivity
		        	pendingIntent = PendingIntent.getActivity(context, 0, adcintent, PendingIntent.FLAG_UPDATE_CURRENT);
		        }
		        
				notificationMsg.contentIntent = pendingIntent;
	        	notificationMsg.contentView.setImageViewResource(getResourseIdByName(PACKAGE_NAME, "id", "adc_status_icon"), adc_notification_icon_id );
				finalNotification = notificationMsg;
			}
			catch(Exception msg)
			{ 
				finalNotification = null;
				return finalNotification;
			}
			
			return finalNotification;
		}
		catch (Exception e)
		{ 
			return null;
		}
	}
	
	public static int getResourseIdByName(String packageName, String className, String name)
	{      
		int id = 0;
		try
		{
			// Nested classes of R are named like "pkg.R$drawable", so splitting on "$" gives
			// "drawable" at index 1. For example, ("pkg", "layout", "adc_notification") finds
			// R$layout and reads its static int field adc_notification. Any failure, or no
			// matching class, returns 0, which the callers treat as missing.
			Class[] classes = Class.forName(packageName + ".R").getClasses();
			Class desireClass = null;
	        
			for( int i = 0; i < classes.length; ++i )
			{
				if (classes[i].getName().split("\\$")[1].equals(className))
				{
					desireClass = classes[i];
					break;
				}
			} 
	     
			if( desireClass != null )
			{
				// The field is static, so the object passed to getInt is ignored.
				id = desireClass.getField(name).getInt(desireClass);
			}
		} 
		catch (Exception e) { id = 0;}
		
		return id;
	}
    
    public static boolean getIsUnpacking()
    {
    	// Becomes true once updateNotification is called with msg key "UNPACKING", and false after
    	// any other key.
    	return isUnpacking;
    }
    
    public static String getExternalDirectory()
	{
		// Returns the primary external storage directory as a path string.
		return Environment.getExternalStorageDirectory().toString();
	}
}
