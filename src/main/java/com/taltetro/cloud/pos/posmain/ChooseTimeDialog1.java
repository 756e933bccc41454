/*
 * Shows a CustomCalendar in a dialog so the user can pick a day. Arrow taps move the calendar by
 * one month or one year, and a day tap hands the calendar's date string to onTimeChooseListenner
 * and closes the dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import com.taltetro.cloud.pos.R;

import java.util.Date;

import kankan.wheel.widget.CustomCalendar;

public class ChooseTimeDialog1 extends Dialog{
	private PosMainActivity mContext;
	private CustomCalendar cal;
	public ChooseTimeDialog1(PosMainActivity context) {
		super(context, R.style.myNewsDialogStyle);
		this.mContext=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_time_report1);
		cal=(CustomCalendar) findViewById(R.id.cal);
		cal.setOnClickListener(new CustomCalendar.onClickListener() {
			
			// Week, title and month taps do nothing.
			@Override
			public void onWeekClick(int currentPosition, String dateTime) {
				
			} 
			@Override
			public void onTitleClick(String dateTime, Date d) {
				
			}
			// Right arrows step forward and left arrows step back, by one month or by one year.
			@Override
			public void onRightRowClickMonth() {
				cal.monthChange(1);
			}
			@Override
			public void onRightRowClick() {
				cal.yearChange(1);
			}
			@Override
			public void onLeftRowClickMonth() {
				cal.monthChange(-1);
			}
			@Override
			public void onLeftRowClick() {
				cal.yearChange(-1);
			}
			@Override
			public void onDayClick(int currentPosition, String dateTime) {
				// listenner must be set before a day is tapped; without it the dialog closes and
				// the date is not reported.
				if(listenner!=null){
					listenner.choose(dateTime);
				}
				dismiss();
				Log.w("", "点击了日期:"+dateTime);
			}
			@Override
			public void onClickMonth(int currentPosition) {
				
			}
		});
	}

	public onTimeChooseListenner listenner=null;
	public interface onTimeChooseListenner{
		public void choose(String time);
	}

	
}
