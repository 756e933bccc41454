/*
 * Drives a magnetic stripe reader through the shared RpcClient, which the constructor obtains and
 * then registers this manager with via synManagersStatus. magReset, magOpen, magClose, magSwiped
 * and magRead each call a static OsPaxApi function while holding mRpcClient.mLock, and each turns
 * an IOException into MagException code 99. magRead fills three fixed buffers and wraps them in
 * TrackInfo, using the returned bitmask to decide which tracks are valid. finalize deregisters the
 * manager, finalizes the client and clears the singleton so that a later getInstance builds a new
 * one.
 */
package com.pax.api;

import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class MagManager {
	private static final String TAG = "MagManager";
	
	/**
	 * Bits 0x01, 0x02 and 0x04 of result mark tracks 1, 2 and 3 as present, and an absent track
	 * becomes an empty string; for example, result 0x06 leaves track1 as "" and decodes tracks 2
	 * and 3. trim() also strips the zero bytes that pad the rest of each buffer.
	 */
	public class TrackInfo{
		public String track1;
		public String track2;
		public String track3;
		public byte resultCode;
		public TrackInfo(byte[] track1Arr, byte[] track2Arr, byte[] track3Arr, byte result){
			if((result & 0x01) != 0)
				track1 = new String(track1Arr).trim();
			else
				track1 = "";
			if((result & 0x02) != 0)
				track2 = new String(track2Arr).trim();
			else
				track2 = "";
			if((result & 0x04) != 0)
				track3 = new String(track3Arr).trim();
			else
				track3 = "";
			
			// The raw byte is kept, including any bits above 0x07.
			resultCode = result;
		}
	}
	
	//RPC类实例
	private RpcClient mRpcClient;
	//instance of MagManager
	private static MagManager uniqueInstance;
	
	/**
	 * 获得MagManager实例<br>
	 */
	public static MagManager getInstance() throws MagException{
		// The first call builds the instance, and later calls return that same object until
		// finalize sets the field back to null.
		if(uniqueInstance == null)
			uniqueInstance = new MagManager();
		return uniqueInstance;
	}
	
	private MagManager() throws MagException{
		try {
			// If the RPC client cannot be obtained, the stack trace is printed and construction
			// fails with code 99.
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new MagException((byte) 99);
		}
		// Marks this manager as active with RpcClient, and finalize later passes false for the
		// same object.
		RpcClient.synManagersStatus(this, true);
	}
	
	/**
	 *@brief Magnetic card module reset
	 *@throws MagException 
	 */
	public void magReset()throws MagException{
		// The client's shared lock keeps this call from interleaving with any other call that
		// holds the same lock.
		synchronized(mRpcClient.mLock){
			try {
				OsPaxApi.MagReset();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new MagException((byte) 99);
			}
		}
	}

	/**
	 *@brief Turn on magnetic card reader
	 *@throws MagException 
	 */
	public void magOpen()throws MagException{
		synchronized(mRpcClient.mLock){
			try {
				OsPaxApi.MagOpen();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new MagException((byte) 99);
			}
		}
	}

	/**
	 *@brief Turn off magnetic card reader
	 *@throws MagException 
	 */
	public void magClose() throws MagException{
		synchronized(mRpcClient.mLock){
			try {
				OsPaxApi.MagClose();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new MagException((byte) 99);
			}
		}
	}
	
	/**
	 *@brief Check if magnetic card is swiped
	 *@returns true : card is swiped
	 *         false: card is not swiped
	 *@throws MagException 
	 */
	public boolean magSwiped() throws MagException{
		synchronized(mRpcClient.mLock){
			try {
				byte responseCode = OsPaxApi.MagSwiped();
				Log.d(TAG,"magSwiped.responseCode:"+responseCode);
				// Any response other than -1 counts as a swipe, so 0 returns true.
				return responseCode != -1;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new MagException((byte) 99);
			}
		}
	}
	
	/**
	 *@brief Read magnetic card data
	 *@returns track 1, track 2 and track 3 readed
	 *@throws MagException 
	 */
	public TrackInfo magRead() throws MagException{
		// Each call allocates three fresh 256-byte buffers for the native read to fill.
		byte[] track1 = new byte[256];
		byte[] track2 = new byte[256];
		byte[] track3 = new byte[256];
		synchronized(mRpcClient.mLock){
			try {
				byte result = OsPaxApi.MagRead(track1, track2, track3);
				TrackInfo trackInfo = new TrackInfo(track1, track2, track3, result);
				// Masking with 0x07 tests only the three track bits, so a result of 0x08 gives 0
				// and throws with 0x08 as the code, even though TrackInfo was already built.
				if((result &(byte)0x07) == 0x00)
				{
					//read card error, throwing exception
					throw new MagException(result,"read card error.");
				}else{
					return trackInfo;
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new MagException((byte) 99);
			}
		}
	}
	
	@Override
	public void finalize() throws MagException{
		try{
			// Once mRpcClient has been cleared, later calls do nothing.
			if(mRpcClient != null){
				System.out.println("MagManager finalize()");
				
				RpcClient.synManagersStatus(this, false);
			
				mRpcClient.finalize();
				mRpcClient = null;
				// Clearing the static reference lets getInstance create a new manager.
				uniqueInstance = null;
				
				super.finalize();
			}
		}catch (Throwable e){
			e.printStackTrace();
			throw new MagException((byte) 99);
		}
	}
}
