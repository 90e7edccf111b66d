/*
 * Keeps the user's age and the time it was saved in the private "AgeGate" preferences, but only
 * while ENABLED is true. When it is false, IsAgeEntered wipes those preferences, SaveAge does
 * nothing, and the getters return fixed values.
 */
package com.renmelor.nbajam_wf;

import android.content.Context;

import java.util.Date;

public class AgeGate 
{
	private AgeGate()
	{
	}
	
	public static boolean ENABLED = false;
	
	private static final String AGE_GATE_DATABASE = "AgeGate";
	private static final String USER_AGE_ENTRY = "UserAge";
	private static final String TIME_UTC_ENTRY = "TimeUTC";
	
	public static boolean IsAgeEntered( Context context )
	{
		boolean bResult = true;
	
		if( ENABLED )
		{
			// The -1 default means no age has been saved yet.
			if( -1 == context.getSharedPreferences(AGE_GATE_DATABASE, Context.MODE_PRIVATE).getInt(USER_AGE_ENTRY, -1) )
			{
				bResult = false;
			}
		}
		else
		{
			context.getSharedPreferences(AGE_GATE_DATABASE, Context.MODE_PRIVATE).edit().clear().commit();
		}
		
		return bResult;		
	}
	
	public static void SaveAge( Context context, int age )
	{
		if( ENABLED )
		{
			// The time is saved as milliseconds since the epoch.
			context.getSharedPreferences(AGE_GATE_DATABASE, Context.MODE_PRIVATE).edit().putInt(USER_AGE_ENTRY, age).putLong(TIME_UTC_ENTRY, (new Date()).getTime()).commit();
		}
	}
	
	public static int GetUserAge( Context context )
	{
		// Returns 60 when disabled, and 0 when enabled but no age has been saved.
		return ( ( ENABLED ) ? ( context.getSharedPreferences(AGE_GATE_DATABASE, Context.MODE_PRIVATE).getInt(USER_AGE_ENTRY, 0) ) : ( 60 ) );
	}
	
	public static long GetUserAgeTime( Context context )
	{
		return ( ( ENABLED ) ? ( context.getSharedPreferences(AGE_GATE_DATABASE, Context.MODE_PRIVATE).getLong(TIME_UTC_ENTRY, 0) ) : ( (new Date()).getTime() ) );
	}	
}
