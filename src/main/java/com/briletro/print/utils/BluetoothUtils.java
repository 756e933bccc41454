/*
 * Wraps operations on a BluetoothDevice that are reached by reflection: each method looks up a
 * method by name on the device's runtime class, invokes it on that device and unboxes the Boolean
 * it returns. Reflection failures are caught and printed, and in every method except setPin they
 * are also logged through Logger. The method then reports false, so false means either that the
 * call returned false or that it could not be made. The methods share no state and need no call
 * order.
 */
package com.briletro.print.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.briletro.print.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("all")
public class BluetoothUtils {
	/**
	 * 与设备配对
	 */
	static public boolean createBond(BluetoothDevice btDevice) {

		boolean returnValue = false;
		// The class is taken before the try block, so a null device throws NullPointerException to
		// the caller instead of returning false.
		Class cl = btDevice.getClass();
		try
		{
			// getMethod finds only public methods that take no arguments, inherited ones included.
			Method createBondMethod = cl.getMethod("createBond");
			returnValue = ((Boolean)createBondMethod.invoke(btDevice)).booleanValue();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		return returnValue;
	}
	/**
	 * Reports the device's connection state through a no-argument method named isConnected; false
	 * also covers any failure to find or invoke it.
	 */
	static public boolean isConnected(BluetoothDevice btDevice) {

		boolean returnValue = false;
		Class cl = btDevice.getClass();
		try
		{
			Method isConnectedMethod = cl.getMethod("isConnected");
			returnValue = ((Boolean)isConnectedMethod.invoke(btDevice)).booleanValue();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		return returnValue;
	}
	/**
	 * 与设备解除配对
	 */
	static public boolean removeBond(BluetoothDevice btDevice) {
		boolean returnValue = false;
		Class cl = btDevice.getClass();
		try {
			Method removeBondMethod = cl.getMethod("removeBond");
			returnValue = ((Boolean) removeBondMethod.invoke(btDevice))
					.booleanValue();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		return returnValue;
	}

	static public boolean setPin(BluetoothDevice device, String str) {

		boolean result = false;

		try {

			Class<?> cl = device.getClass();

			Class<?>[] par = {byte[].class};

			// Unlike the other methods this uses getDeclaredMethod, which also finds non-public
			// methods but only those declared on the runtime class itself, here with a single
			// byte[] parameter.
			Method method = cl.getDeclaredMethod("setPin", par);

			// The PIN string is converted with the platform default charset; a null str or device
			// fails inside the try and is swallowed by the Exception catch, so the method returns
			// false.
			result = (Boolean) method.invoke(device, new Object[]{str.getBytes()});
			Log.e("returnValue", "" + result);

		} catch (SecurityException e) {

			e.printStackTrace();

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return result;

	}
	/**
	 * 取消用户输入
	 */
	static public boolean cancelPairingUserInput(BluetoothDevice device)
			throws Exception {
		// Declares throws Exception, so callers must handle it, although the body catches the
		// reflection failures itself.
		Class cl = device.getClass();
		boolean returnValue = false;
		try {
			Method cancelPairingUserInputMethod = cl
					.getMethod("cancelPairingUserInput");
			returnValue = (Boolean) cancelPairingUserInputMethod
					.invoke(device);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		return returnValue;
	}
	/**
	 * 取消配对
	 */
	static public boolean cancelBondProcess(BluetoothDevice device) {
		boolean returnValue = false;
		Class cl = device.getClass();
		try {
			Method cancleBondProcessMethod = cl
					.getMethod("cancelBondProcess");
			returnValue = (Boolean) cancleBondProcessMethod
					.invoke(device);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		return returnValue;
	}


}
