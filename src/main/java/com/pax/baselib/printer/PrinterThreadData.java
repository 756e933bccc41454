/*
 * Keeps one holder per thread for an Activity, a LayoutInflater and a root View, created on that
 * thread's first getPrinterThreadData call.
 */
package com.pax.baselib.printer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public class PrinterThreadData {
	private static ThreadLocal<PrinterThreadData> local = new ThreadLocal<PrinterThreadData>();
	private Activity activity = null;
	private LayoutInflater inflater = null; 
	private View rootView = null;
	
	private PrinterThreadData(){}
	
	public static PrinterThreadData getPrinterThreadData(){
		// Values set on one thread are not visible from another, and each field stays null until
		// its setter runs on the current thread.
		PrinterThreadData data = local.get();
		if (null == data) {
			data = new PrinterThreadData();
			local.set(data);
		}
		return data;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public Activity getActivity() {
		return activity;
	}
	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}
	public LayoutInflater getLayoutInflater() {
		return inflater;
	}
	public void setRootView(View root) {
		this.rootView = root;
	}
	public View getRootView() {
		return rootView;
	}
}
