/*
 * Runs modem operations (reset, dial, status check, send, receive, hook control, single-byte async
 * read and extended commands) through OsPaxApi calls, each made while holding the shared RpcClient
 * lock so these calls never overlap on that lock. A single lazily created instance obtains the
 * RpcClient in its constructor and registers itself with it, and finalize unregisters it and
 * clears the instance. In every operation a nonzero native return code becomes a ModemException
 * carrying that code. An IOException whose message has "NoSupport" at an index above zero maps to
 * NOSUPPORT_ERROR, and any other IOException maps to CONN_ERROR.
 */
package com.pax.api;

import android.util.Log;

import com.pax.api.model.COMM_PARA;

import java.io.IOException;

import pax.util.Lib;
import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class ModemManager {
	private static final String TAG = "ModemManager";
	private RpcClient mRpcClient;
	
	//instance of ModemManager
	private static ModemManager uniqueInstance;

	/**
	 * 获得ModemManager实例<br>
	 */
	public static ModemManager getInstance() throws ModemException{
		// If the constructor throws, uniqueInstance stays null, so a later call tries to build the
		// manager again.
		if(uniqueInstance == null)
			uniqueInstance = new ModemManager();
		return uniqueInstance;
	}

	private ModemManager() throws ModemException{
		try {
			// Failing to reach the RPC client is reported to the caller as CONN_ERROR rather than
			// as PosSideException.
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new ModemException(ModemException.CONN_ERROR);
		}
		// Marks this manager as active with RpcClient; finalize later passes false for the same
		// instance.
		RpcClient.synManagersStatus(this, true);
	}
	/**
	 *@brief modem reset
	 *@throws ModemException 
	 */
	public void modemReset() throws ModemException{//modem复位
		// Holding the client's shared lock keeps this native call from interleaving with other
		// calls that lock mRpcClient.mLock.
		synchronized(mRpcClient.mLock){
			try {
				byte retValue = OsPaxApi.ModemReset();
				if(retValue != 0){
					throw new ModemException(retValue);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				// The match needs an index above zero, so "NoSupport" at the very start of the
				// message falls through to CONN_ERROR.
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}
	}

	/**
	 *@brief modem拨号
	 *@param telNumber[in] 表示要拨的电话号码
	 *@throws ModemException 
	 */
	public void modemDial(COMM_PARA para, String telNumber, byte waitToneTime) throws ModemException{//modem拨号
		synchronized(mRpcClient.mLock){
			try {
				// A null number becomes a lone terminator, so the native side receives an empty
				// NUL-terminated string.
				if(telNumber == null){
					telNumber = "\0";
				}
				byte ret;
				if (para == null) {
					// The number is passed NUL-terminated, so "123" becomes "123\0" and getBytes
					// yields four bytes in the default charset.
					if (!telNumber.endsWith("\0")) {
						telNumber += "\0";
					}
					ret = OsPaxApi.ModemDial(null, telNumber.getBytes(), waitToneTime);
				} else {
					if (!telNumber.endsWith("\0")) {
						telNumber += "\0";
					}
					// Dial parameters are serialized into a buffer; with para null the same call
					// receives null instead.
					ret = OsPaxApi.ModemDial(para.serialToBuffer(), telNumber.getBytes(), waitToneTime);
				}
				if(ret != 0){
					throw new ModemException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}
	}

	/**
	 *@brief 检查modem状态
	 *@throws ModemException 
	 */
	public byte modemCheck() throws ModemException{//检查modem状态
		synchronized(mRpcClient.mLock){
			try {
				// The status byte is returned as is, with no nonzero check, so the caller
				// interprets it.
				return OsPaxApi.ModemCheck();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}
	}

	/**
	 *@brief modem数据发送
	 *@param bufTxd[in] modem输出数据
	 *@throws ModemException 
	 */
	public void modemTxd(byte[] bufTxd) throws ModemException{//modem数据发送
		synchronized(mRpcClient.mLock){
			try {
				// bufTxd must not be null, and its length is passed as a short.
				byte ret = OsPaxApi.ModemTxd(bufTxd, (short)bufTxd.length);
				if(ret != 0){
					throw new ModemException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}
	}

	/**
	 *@brief modem数据接收
	 *@throws ModemException 
	 */
	public byte[] modemRxd() throws ModemException{//modem数据接收
		// lengthBuf starts as the serialized capacity of 2048 and is read back after the call as
		// the received length.
		byte[] lengthBuf = Lib.Serail2ByteArray((short)2048);
		byte[] bufRxd = new byte[2048];
		synchronized(mRpcClient.mLock){
			try {
				byte ret = OsPaxApi.ModemRxd(bufRxd, lengthBuf);
				if(ret != 0){
					throw new ModemException(ret);
				}
				short rxdDataLen =  Lib.byteArray2Short(lengthBuf);
				// For a reported length of 10, only the first 10 bytes of the 2048-byte buffer are
				// copied into the result.
				byte[] result = new byte[rxdDataLen];
				System.arraycopy(bufRxd, 0, result, 0, rxdDataLen);
				return result;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}
	}

	public void onHook() throws ModemException{//挂机

		synchronized(mRpcClient.mLock){
			try {
				byte ret = OsPaxApi.OnHook();
				if(ret != 0){
					throw new ModemException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}
	}

	public void hangOff() throws ModemException{

		synchronized(mRpcClient.mLock){
			try {
				byte ret = OsPaxApi.HangOff();
				if(ret != 0){
					throw new ModemException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}
	}

	public byte modemAsyncGet() throws ModemException{

		synchronized(mRpcClient.mLock){
			try {
				byte[]  data = new byte[1];
				// A one-byte out buffer receives the value, which is returned only when ret is 0.
				byte ret = OsPaxApi.ModemAsyncGet(data);
				if(ret != 0){
					throw new ModemException(ret);
				}
				return data[0];
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
		}

	}

	public byte[] modemExCommand(String cmdStr, short waitTime) throws ModemException{
		if(cmdStr == null){
			throw new ModemException(ModemException.ERR_NULL_POINT, "Null pointer exception");
		}

		// The command is passed NUL-terminated, just as the dial number is.
		if (!cmdStr.endsWith("\0")) {
			cmdStr += "\0";
		}

		synchronized(mRpcClient.mLock){
			try {
				byte ret = OsPaxApi.ModemExCommand(cmdStr.getBytes(), null, null, waitTime);
				if(ret != 0){
					// Codes 1 to 3 get a message, so ret 2 selects errMsg[1], "Command too long";
					// other nonzero codes carry no message.
					if(ret >= 1 && ret <= 3){
						String errMsg[] = {"Buffer full", "Command too long", "Unsupported command"};
						throw new ModemException(ret,errMsg[ret - 0x01]);
					}else{
						throw new ModemException(ret);						
					}
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				if(e.getMessage() != null && e.getMessage().indexOf("NoSupport") > 0)
					throw new ModemException(ModemException.NOSUPPORT_ERROR);
				throw new ModemException(ModemException.CONN_ERROR);
			}
			// the command response is not returned
			return null;
		}
	}

	@Override
	public void finalize() throws ModemException{
		// Teardown runs only while mRpcClient is non-null, so a second call does nothing, and any
		// Throwable is rethrown as CONN_ERROR.
		try{
			if(mRpcClient != null){
				System.out.println("ModemManager finalize()");
				
				RpcClient.synManagersStatus(this, false);
				
				mRpcClient.finalize();
				mRpcClient = null;
				// Clearing the singleton makes the next getInstance build a new manager with a
				// fresh RpcClient lookup.
				uniqueInstance = null;
				
				super.finalize();
			}
		}catch (Throwable e){
			e.printStackTrace();
			throw new ModemException(ModemException.CONN_ERROR);
		}
	}
}
