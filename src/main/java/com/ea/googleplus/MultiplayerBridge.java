/*
 * Moves game network bytes between native code and a multiplayer room over one of two transports,
 * chosen by mbUseRealtimeSocket: the streams of the activity's mRealTimeSocket, or, otherwise,
 * messages sent through mActivity.writeBridgeBytes and received through updateBridgeBytes into
 * mBaos. All state is static, and every transfer method dereferences mActivity, so the constructor
 * must run first. Received bytes that a read has not consumed wait in mBais, and both
 * availableReadBridgeBytes and readBridgeBytes serve those leftovers first. Reads and writes fail
 * with -1 unless mRoomAlive is true, and readBridgeBytes reports its outcome through mLastError,
 * which getLastError returns.
 */
package com.ea.googleplus;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultiplayerBridge
{
	/**
	 * Error codes that readBridgeBytes stores in mLastError for getLastError to report.
	 */
	public static final int kETNone = 0;
	public static final int kETUnknown = 1;
	public static final int kETBusy = 2;
	public static final int kETBadHandle = 3;
	public static final int kETMsgSize = 4;
	public static final int kETWouldBlock = 5;
	public static final int kETFault = 6;

	/**
	 * Of these flags, only kRWFlagPeek is tested in this class, by readBridgeBytes;
	 * writeBridgeBytes passes its flags unchanged to the activity.
	 */
	public static final int kRWFlagNone = 0;  //< No Flags
	public static final int kRWFlagOOB = 1;   //< OutOfBand
	public static final int kRWFlagPeek = 2;  //< Read Only, do not consume
	public static final int kRWFlagDontRoute = 4;
	public static final int kRWFlagDontWait = 0x40;

	static MultiplayerActivity mActivity = null;

	/**
	 * getSocketNativeFd returns this as it stands; this class never assigns it, so it stays -1
	 * unless other code does.
	 */
	public static int mNativeFd = -1;
	public static boolean mRoomAlive = false;
	/**
	 * Holds received bytes that no read has consumed yet; each read rebuilds it with these
	 * leftovers ahead of any newer bytes.
	 */
	public static ByteArrayInputStream mBais = null;
	public static int mLastError = 0;

	static final String TAG = "NBAJAM-MP";
	static final boolean ENABLE_DEBUG = false;

	static boolean mbUseRealtimeSocket = false;
	static String mRoomId = null;
	static String mRecipientParticipantId = null;
	static GoogleApiClient mApiClient = null;
	
    /**
     * Gathers incoming message bytes until getRealTimeInputStream takes them all and replaces it
     * with an empty stream.
     */
    static ByteArrayOutputStream mBaos = null;
    
	/**
	 * Reads the transport choice and, in message mode, the room id, recipient and API client from
	 * mActivity, the instance the constructor stored, not from the argument.
	 */
	public static void update(MultiplayerActivity activity) 
	{
		debugLog("MultiplayerBridge() update " );
		
		mbUseRealtimeSocket = mActivity.GetUseRealtimeSocket();

		if( !mbUseRealtimeSocket )
		{
			mRoomId = mActivity.GetActualRoomId();
			mRecipientParticipantId = mActivity.GetRecipientParticipantId();
			mApiClient = mActivity.getApiClient();
		}
	}
	
	/**
	 * Appends each incoming message to mBaos, creating it on first use, so bytes from several
	 * messages queue up in arrival order.
	 */
	public static void updateBridgeBytes(byte[] buf) 
	{
		debugLog("updateBridgeBytes() " + buf );
		
        try
        {
        	if( mBaos == null )
        	{
            	mBaos = new ByteArrayOutputStream();     	
            	mBaos.write( buf );
        	}
        	else
        	{
        		mBaos.write( buf );
        	}
        }
        catch (IOException e) 
        {
        	e.printStackTrace();
        }			
	}

	public MultiplayerBridge( MultiplayerActivity activity ) 
	{		
		debugLog("MultiplayerBridge() ctor begin " );

		mActivity = activity;
		mbUseRealtimeSocket = mActivity.GetUseRealtimeSocket();
		debugLog("MultiplayerBridge() ctor end " );
	}
	
	static void debugLog( String str )
	{
	}
	
	public static int getSocketNativeFd()
	{
		return mNativeFd;
	}
	
	/**
	 * Returns -1 when the room is not alive, without touching mLastError. Lengths of 1168 or more
	 * are cut to 1167, so a 1500-byte request sends 1167 bytes and returns 1167, and the caller
	 * sees a short write. In socket mode the write holds the same socket lock as the readers and
	 * returns len, or -1 if the stream throws. Otherwise the result is whatever the activity
	 * returns.
	 */
	public static int writeBridgeBytes(byte[] buf, int len, int flags) 
	{
		int ret = -1;
		
		if (mRoomAlive == false) 
		{
			return ret; // EBADHANDLE;
		}

		if (len >= 1168) {
			len = 1167;
		}

		if( mbUseRealtimeSocket )
		{
			synchronized (MultiplayerBridge.mActivity.mRealTimeSocket) 
			{
				try
				{
					MultiplayerBridge.mActivity.mRealTimeSocket.getOutputStream().write(buf, 0, len);
				}
				catch( Exception ioex )
				{
					ioex.printStackTrace();
					return ret;
				}
			}
			ret = len;
		}
		else
		{
			ret = mActivity.writeBridgeBytes(buf, len, flags);
		}
		
		return ret;
	}

	/**
	 * Hands over everything received so far and starts a fresh buffer, so each byte is given out
	 * only once; an empty stream comes back when nothing has arrived.
	 */
	static InputStream getRealTimeInputStream()
	{
		ByteArrayInputStream inputStream = null;
		
		if( mBaos != null )
		{
			inputStream = new ByteArrayInputStream(mBaos.toByteArray());
			mBaos = new ByteArrayOutputStream();
		}
		else
		{
			inputStream = new ByteArrayInputStream( new byte[0]);
		}
		
		return inputStream;
	}
	
	/**
	 * Leftovers in mBais are counted first, and only when none remain is the newer source checked,
	 * so the two are never summed. For example, 10 leftover bytes and 50 waiting on the socket
	 * give 10.
	 */
	public static int availableReadBridgeBytes() 
	{
		int ret = 0;

		if (mRoomAlive) 
		{
			if( mbUseRealtimeSocket )
			{
				synchronized (MultiplayerBridge.mActivity.mRealTimeSocket)
				{
					try 
					{
						if( mBais != null && mBais.available() > 0 )
						{
							ret = mBais.available();
						}
						else
						{
							ret = MultiplayerBridge.mActivity.mRealTimeSocket.getInputStream().available();
						}
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				try 
				{
					if( mBais != null && mBais.available() > 0 )
					{
						ret = mBais.available();
					}
					else
					{
						// The pending bytes move to mBais, so counting them does not drop them.
						InputStream pending = getRealTimeInputStream();
						ret = pending.available();
						mBais = (ByteArrayInputStream) pending;
					}
					
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	// This is either ETNONE or "the last error that occurred".
	public static int getLastError() {
		// Writes never set mLastError, so after a failed write this still reports the last read's
		// outcome.
		return mLastError;
	}

	// We should return -1 on failure with a GetLastError
	// We should return something >= 0 (number of bytes received) on
	// success.
	public static int readBridgeBytes(byte[] buf, int len, int flags) {
		// Requests of 1168 bytes or more are refused with kETMsgSize rather than cut down as
		// writeBridgeBytes does.
		int ret = -1;

		if (mRoomAlive == false) {
			mLastError = kETBadHandle;
			return ret; // EBADHANDLE;
		}

		if (len >= 1168) {
			mLastError = kETMsgSize;
			return ret; // EMSGSIZE;
		}

		if( mbUseRealtimeSocket )
		{
			try 
			{
				synchronized (MultiplayerBridge.mActivity.mRealTimeSocket) 
				{
					try 
					{
						int availSocket = 0;
						int availBuff = 0;
						InputStream is = MultiplayerBridge.mActivity.mRealTimeSocket.getInputStream();
						byte[] socketBytes = null;
						byte[] buffBytes = null;
						// Everything the socket has ready is taken now, and whatever len does not
						// consume is kept in mBais for the next call.
						availSocket = is.available();
						if( availSocket > 0 )
						{
							 socketBytes = new byte[availSocket];
						     is.read(socketBytes);
						}
						if( mBais != null )
						{
							availBuff = mBais.available();
							if( availBuff > 0 )
							{
								buffBytes = new byte[availBuff];
								mBais.read( buffBytes );
							}
						}
						
						int bytesAvail = availSocket;
						bytesAvail += availBuff;
						
						if (bytesAvail > 0) {
							byte[] merged = new byte[bytesAvail];
						    ByteArrayOutputStream concat = new ByteArrayOutputStream( bytesAvail );
						    
						    // Buffered leftovers come before the newly received socket bytes
						    if( availBuff > 0 )
						    {
						    	concat.write(buffBytes, 0, availBuff);
						    }
						    if( availSocket > 0 )
						    {
						        concat.write(socketBytes, 0, availSocket);						    	
						    }

						    // Example: 5 leftover bytes and 20 new socket bytes make a 25-byte
						    // buffer; a read with len 16 returns 16 and leaves 9 bytes for the
						    // next call.
						    mBais = new ByteArrayInputStream( concat.toByteArray() );						      
						    
							if (mBais != null && mBais.available() > 0) 
							{
								ret = mBais.read(buf, 0, len);
								// A fresh ByteArrayInputStream has its mark at 0, so reset rewinds
								// to the start of the merged buffer and a peek leaves every byte
								// unread.
								if ((flags & kRWFlagPeek) == kRWFlagPeek) {
									mBais.reset();
								}
								// kETNone only when exactly len bytes were read. With 25 bytes
								// merged and len 30, the call returns 25 and sets kETMsgSize,
								// though the data is still delivered.
								mLastError = (ret == len) ? kETNone : kETMsgSize;
							}
							else
							{
								mLastError = kETWouldBlock;
								ret = -1;
							}
						}
						else
						{
							mLastError = kETWouldBlock;
							ret = -1;
						}
											
					} 
					catch (IOException e) 
					{
						// The final code after an IOException is kETBusy, since it overwrites
						// kETFault.
						mLastError = kETFault;
						e.printStackTrace();
						mLastError = kETBusy;
						ret = -1;
					} 	
				}				
			} 			
			catch (Exception e1) 
			{
				// Any other failure, such as a missing socket to lock on, sets kETBadHandle and
				// leaves ret at -1.
				e1.printStackTrace();
				mLastError = kETBadHandle;
			}
		}
		else
		{
			try 
			{
				int availSocket = 0;
				int availBuff = 0;
				// In message mode the newer bytes come from mBaos, which this call drains, so they
				// end up merged into mBais just like socket bytes.
				InputStream is = getRealTimeInputStream();
				
				byte[] socketBytes = null;
				byte[] buffBytes = null;
				availSocket = is.available();
				if( availSocket > 0 )
				{
					 socketBytes = new byte[availSocket];
				     is.read(socketBytes);
				}
				if( mBais != null )
				{
					availBuff = mBais.available();
					if( availBuff > 0 )
					{
						buffBytes = new byte[availBuff];
						mBais.read( buffBytes );
					}
				}
				
				int bytesAvail = availSocket;
				bytesAvail += availBuff;
				
				// With nothing buffered and nothing new, the call reports kETWouldBlock instead of
				// waiting.
				if (bytesAvail <= 0) 
				{
					mLastError = kETWouldBlock;
					ret = -1;
				} 
				else 
				{
					byte[] merged = new byte[bytesAvail];
				    ByteArrayOutputStream concat = new ByteArrayOutputStream( bytesAvail );
				    
				    // Buffered leftovers come before the newly received bytes
				    if( availBuff > 0 )
				    {
				    	concat.write(buffBytes, 0, availBuff);
				    }
				    if( availSocket > 0 )
				    {
				        concat.write(socketBytes, 0, availSocket);						    	
				    }

				    mBais = new ByteArrayInputStream( concat.toByteArray() );				    
					
					if (mBais != null && mBais.available() > 0) 
					{
						ret = mBais.read(buf, 0, len);
						if ((flags & kRWFlagPeek) == kRWFlagPeek) {
							mBais.reset();
						}
						mLastError = (ret == len) ? kETNone : kETMsgSize;
					} 
					else 
					{
						mLastError = kETWouldBlock;
						ret = -1;
					}
				}
			} 
			catch (IOException e) 
			{
				mLastError = kETFault;
				e.printStackTrace();
				mLastError = kETBusy;
				ret = -1;
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
				mLastError = kETBadHandle;
			}
		}

		return ret;
	}
}
