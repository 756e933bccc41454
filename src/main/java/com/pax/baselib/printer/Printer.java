/*
 * Renders an inflated Android layout off-screen and prints it as one bitmap through PrintManager.
 * getInstance stores the activity in the shared PrinterThreadData, loadXml inflates a layout into
 * that holder's root view, the setElement methods fill child views found by id, and startPrint
 * turns the root view into a bitmap and prints it. loadXml must run before the other calls, since
 * they read the root view it sets.
 */
package com.pax.baselib.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pax.api.PrintException;
import com.pax.api.PrintManager;

public class Printer {
	
	private static Printer printerManager = null;
	
	private static final byte PRINT_RET_OK = 0;
	
	private Printer(Activity activity) {
	
	}
	
	
	public static Printer getInstance(Activity activity) {
		// The activity is replaced on every call, even when the instance already exists, so later
		// inflation uses the newest activity.
		PrinterThreadData.getPrinterThreadData().setActivity(activity);
		if (printerManager == null) {
			printerManager = new Printer(activity);
		}
		return printerManager;
	}


	public void loadXml(int ActivityId) {
		PrinterThreadData data = PrinterThreadData.getPrinterThreadData();
		data.setLayoutInflater(null);
		data.setRootView(null);
		data.setLayoutInflater(data.getActivity().getLayoutInflater());
		data.setRootView(data.getLayoutInflater().inflate(ActivityId, null));
	}
	
	
	public void setElement(int id,int value) {
		View view = PrinterThreadData.getPrinterThreadData().getRootView().findViewById(id);
		// Exact class comparison, so subclasses of TextView or ImageView match neither branch and
		// stay unchanged.
		if(view.getClass().equals(TextView.class)) {
			((TextView)view).setText(value);
		} else if (view.getClass().equals(ImageView.class)) {
			((ImageView)view).setImageResource(value);
		}
	}
	
	
	public void setElement(int id,String value) {
		PrinterThreadData data = PrinterThreadData.getPrinterThreadData();
		View view = data.getRootView().findViewById(id);
		// For an ImageView the string is a drawable resource name, resolved in the activity's own
		// package.
		if(view.getClass().equals(TextView.class)) {
			((TextView)view).setText(value);
		}else if (view.getClass().equals(ImageView.class)) {
			((ImageView)view).setImageResource(
					data.getActivity().getResources().getIdentifier(value, 
							"drawable", data.getActivity().getPackageName()));
		}
	}
	
	
	public void setElement(int id,View view) {
		if(view == null)
			return;
		View v = PrinterThreadData.getPrinterThreadData().getRootView().findViewById(id);
		if(v instanceof LinearLayout) {
			((LinearLayout)v).addView(view);
		}
	}
	
	
	public void setElementVisibility(int id, int visibility) {
		View view = PrinterThreadData.getPrinterThreadData().getRootView().findViewById(id);
		if (null == view) {
			return;
		}
		view.setVisibility(visibility);
	}
	

	public synchronized byte startPrint() {
		PrinterThreadData data = PrinterThreadData.getPrinterThreadData();
		Bitmap bm = null;

		try {
			bm = convertViewToBitmap(data.getRootView());
			PrintManager.getInstance().prnInit();
			PrintManager.getInstance().prnSetGray(100);
			PrintManager.getInstance().prnBitmap(bm);
			PrintManager.getInstance().prnStart();

			// poll until the printer is no longer busy (status 1)
			while (true) {
				// A status of 1 means busy; any other status, including errors, ends the wait and
				// is returned.
				byte status = PrintManager.getInstance().prnStatus();
				if (status != 1) 
				{
					return status;
				}
				SystemClock.sleep(200);
			}

		} catch (PrintException e) {
			// The exception's code is returned in place of a printer status.
			byte code  = e.exceptionCode;
			e.printStackTrace();
			return code;
		}
	}
	
	private static Bitmap convertViewToBitmap(View view){
		// UNSPECIFIED lets the detached view measure to its natural size before layout and
		// caching.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		view.layout(0, 0, width, height);
		view.buildDrawingCache();
		return view.getDrawingCache();	
	}
}
