/*
 * Translates Android touch MotionEvents into pointer events handed to native code. Each action is
 * mapped to a raw event id taken from native getters, and the input source is mapped to a module
 * type id. One native call is then made per affected pointer, with its id and coordinates. The raw
 * ids are static fields filled by native calls during class initialization, so the native library
 * must be loaded before the class is first used. The constructor checks whether
 * MotionEvent.getSource exists, and that decides how the source is classified.
 */
package com.ea.blast;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
class TouchSurfaceAndroid
{
	/**
	 * Despite its k prefix, this is a per-instance flag set only by the constructor.
	 */
	private boolean kMotionEvent_GetSource = false;

	protected static native int    NativeGetIdUndefined();
	protected static native int    NativeGetIdRawPointerCancel();
	protected static native int    NativeGetIdRawPointerDown();
	protected static native int    NativeGetIdRawPointerMove();
	protected static native int    NativeGetIdRawPointerUp();
	protected static native void   NativeOnPointerEvent(int mode, int type, int hashID, float x, float y);

    // Binding
	TouchSurfaceAndroid()
	{
		// Testing for method presence
		try
		{
			Class.forName("android.view.MotionEvent").getMethod("getSource");

			kMotionEvent_GetSource = true;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * These are filled once during class initialization, which always finishes before any
	 * constructor or onTouchEvent runs.
	 */
	private static final int kIdUndefined          = NativeGetIdUndefined();
    private static final int kIdRawPointerCancel   = NativeGetIdRawPointerCancel();
    private static final int kIdRawPointerDown     = NativeGetIdRawPointerDown();
    private static final int kIdRawPointerMove     = NativeGetIdRawPointerMove();
    private static final int kIdRawPointerUp       = NativeGetIdRawPointerUp();

    // Conversion and access
    private static int ActionToRawEvent(final int value)
    {
    	int id;

    	// Secondary pointer down and up events reuse the ids of the primary down and up. Any other
    	// action, such as ACTION_OUTSIDE, maps to the undefined id.
    	switch(value)
    	{
    		case MotionEvent.ACTION_CANCEL:
    			id = kIdRawPointerCancel;
    			break;

    		case MotionEvent.ACTION_DOWN:
    			id = kIdRawPointerDown;
    			break;

    		case MotionEvent.ACTION_MOVE:
    			id = kIdRawPointerMove;
    			break;

    		case MotionEvent.ACTION_UP:
    			id = kIdRawPointerUp;
    			break;

    		case MotionEvent.ACTION_POINTER_DOWN:
    			id = kIdRawPointerDown;
    			break;

    		case MotionEvent.ACTION_POINTER_UP:
    			id = kIdRawPointerUp;
    			break;

    		default:
    			id = kIdUndefined;
    	}

    	return id;
    }

    private int GetActionIndex(final MotionEvent motionEvent)
    {
    	// For an action of 0x0105 this yields pointer index 1, while GetActionMasked yields 5,
    	// ACTION_POINTER_DOWN.
    	return (motionEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    }

    private int GetActionMasked(final MotionEvent motionEvent)
    {
    	return motionEvent.getAction() & MotionEvent.ACTION_MASK;
    }

    private int GetBlastModuleId(final MotionEvent motionEvent)
    {
    	int moduleId = ModuleCatalog.kModuleTypeIdInvalid;

    	if (kMotionEvent_GetSource)
    	{
    		// The match is on the exact source mask, so any combination not listed leaves
    		// kModuleTypeIdInvalid.
    		switch (motionEvent.getSource())
    		{
	    		case InputDevice.SOURCE_TOUCHPAD:
	    		{
	    			moduleId = ModuleCatalog.kModuleTypeIdTouchPad;
	    			break;
	    		}

	    		case InputDevice.SOURCE_TOUCHSCREEN:
	    		{
	    			moduleId = ModuleCatalog.kModuleTypeIdTouchScreen;
	    			break;
	    		}

	    		case InputDevice.SOURCE_TOUCHSCREEN | InputDevice.SOURCE_BLUETOOTH_STYLUS:
	    		{
	    			moduleId = ModuleCatalog.kModuleTypeIdTouchScreen;
	    			break;
	    		}
    		}
    	}
    	else
    	{
    		moduleId = ModuleCatalog.kModuleTypeIdTouchScreen;
    	}

    	return moduleId;
    }

    private void SendRawPointerEvent(final MotionEvent motionEvent, final int index, final int rawEvent, final int moduleId)
    {
        // The native arguments follow this order: raw event as mode, module id as type, then
        // pointer id as hashID.
        NativeOnPointerEvent(rawEvent, moduleId, motionEvent.getPointerId(index), motionEvent.getX(index), motionEvent.getY(index));
    }

    // Static
	public static boolean IsTouchScreenMultiTouch()
	{
		// Device supports multi-touch?
		return MainActivity.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO);
	}

    // Instructions
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Translating event
    	int action = GetActionMasked(event);
    	// The action is already masked here, so the pointer index bits cannot push it into the
    	// default case.
    	int rawEvent = ActionToRawEvent(action);
    	int blastModuleId = GetBlastModuleId(event);

    	// Move events carry every pointer
    	if (action == MotionEvent.ACTION_MOVE)
    	{
       		// Send events
        	int pointerCount = event.getPointerCount();

        	// Move events report the positions of all active pointers, so each one is sent.
        	for (int p = 0; p < pointerCount; p++)
        	{
        		SendRawPointerEvent(event, p, rawEvent, blastModuleId);
    		}
    	}
        else
        {
            // Send event for the acting pointer
            SendRawPointerEvent(event, GetActionIndex(event), rawEvent, blastModuleId);
        }
   
        // Forcing UI to be processed
        try
        {
            // This blocks the calling thread for 12 ms on every touch event, and an interruption
            // is swallowed.
            Thread.sleep(UI_SLEEP_TIME);
        }
        catch (Exception e)
        {}
        
        // Always reports the event as consumed.
        return true;
    }

    private final static int UI_SLEEP_TIME = 12;
}
