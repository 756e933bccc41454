/*
 * Shows a date picker with year, month and day wheels whose entries start from the current date,
 * and reports the picked date to a listener as a "year-MM-day" string. onCreate inflates the
 * layout and calls initView, which builds the wheel lists and selects the current year. On
 * confirm, getTime reads each wheel's label, removes its one-character suffix, parses the number
 * and builds the string. Cancel and taps on the background container close the dialog without any
 * callback. The four period labels also use this click handler, but no case matches them, so
 * tapping them has no effect.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.DateObject;
import kankan.wheel.widget.StringWheelAdapter;
import kankan.wheel.widget.WheelView;

public class ChooseTimeDialog extends Dialog implements View.OnClickListener{
	private WheelView wYear;
	private WheelView wMouth;
	private WheelView wDay;
	private Calendar calendar = Calendar.getInstance();
	private ArrayList<DateObject> dateList = new ArrayList<DateObject>();
	private ArrayList<DateObject> mouthList = new ArrayList<DateObject>();
	private ArrayList<DateObject> yearsList = new ArrayList<DateObject>();
	private ArrayList<DateObject> hourList = new ArrayList<DateObject>();
	private ArrayList<DateObject> minuteList = new ArrayList<DateObject>();
	/**
	 * Filled with today's month and day in initView.
	 */
	private int beginMouth=0;
	private int beginDay=0;
	private int endDay=0;
	private int endMouth=0;
	private String finalBeginDay="";
	private String finalEndDay="";
	private Calendar c = Calendar.getInstance();
	private DateObject dateObject ;
	private Context mContext;
	private TextView tvDay;
	private TextView tvQuarter;
	private TextView tvMouth;
	private TextView tvYear;
	public ChooseTimeDialog(Context context) {
		super(context,R.style.TimePikeDialog);
		this.mContext=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_time_report);
		initView();
	}
	private void initView() {
		((LinearLayout)findViewById(R.id.llMain)).setOnClickListener(this);
		tvDay=(TextView) findViewById(R.id.tvDay);
		tvQuarter=(TextView) findViewById(R.id.tvQuarter);
		tvMouth=(TextView) findViewById(R.id.tvMouth);
		tvYear=(TextView) findViewById(R.id.tvYear);
		tvDay.setOnClickListener(this);
		tvYear.setOnClickListener(this);
		tvMouth.setOnClickListener(this);
		tvQuarter.setOnClickListener(this);
		
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		wYear=(WheelView) findViewById(R.id.wYear);
		wMouth=(WheelView) findViewById(R.id.wMouth);
		wDay=(WheelView) findViewById(R.id.wDay);
		int year = calendar.get(Calendar.YEAR);
		int mouth =calendar.get(Calendar.MONTH)+1;
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		beginMouth=mouth;
		beginDay=day;
		// Entries are built from the current month plus 0 to 11, so the month wheel's first entry
		// is the current month; the day wheel below does the same with the current day and 31
		// entries.
		for(int i=0;i<12;i++){
			dateObject=new DateObject(mouth+i, -1, 1);
			mouthList.add(dateObject);
		}
		for(int i=0;i<31;i++){
			dateObject=new DateObject(-1, day+i, 0);
			dateList.add(dateObject);
		}
		for(int i=0;i<24;i++){
			dateObject=new DateObject(hour+i, -1, true);
			hourList.add(dateObject);
		}
		for(int i=0;i<60;i++){
			dateObject=new DateObject(-1, minute+i, false);
			minuteList.add(dateObject);
		}
		// Years run from 2015 to the later of the current year and 2021. For example, 2024 gives
		// 2015 to 2024, and 2019 gives 2015 to 2021.
		for(int y=2015;y<=Math.max(year, 2021);y++){
			yearsList.add(new DateObject(y, 1));
		}
		wYear.setAdapter(new StringWheelAdapter(yearsList, 7));
		wYear.setVisibleItems(3);
		wYear.setCyclic(true);
		// preselect the current year on the year wheel
		for(int i=0;i<yearsList.size();i++){
			// If no label matches, for example when the current year is before 2015, the wheel
			// keeps its default item.
			if((""+year).equals(yearsList.get(i).listItem.replace("\u5e74", ""))){
				wYear.setCurrentItem(i);
				break;
			}
		}
		wMouth.setAdapter(new StringWheelAdapter(mouthList, 12));
		wMouth.setVisibleItems(3);
		wMouth.setCyclic(true);
		wDay.setAdapter(new StringWheelAdapter(dateList, 31));
		wDay.setVisibleItems(3);
		wDay.setCyclic(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			dismiss();
			// The wheels can still be read after dismiss, so the choice is reported once the
			// dialog has closed.
			getTime();
			break;
		case R.id.llMain:
		case R.id.tv_cancel:
			dismiss();
			break;
		} 
	}
	private void getTime(){
		// Each label ends with a unit character that is removed before parsing. Any other
		// non-digit text left in a label would make parseInt throw NumberFormatException.
		int day=Integer.parseInt(dateList.get(wDay.getCurrentItem()).listItem.replace("\u65e5",""));
		int mouth=Integer.parseInt(mouthList.get(wMouth.getCurrentItem()).listItem.replace("\u6708",""));
		int year=Integer.parseInt(yearsList.get(wYear.getCurrentItem()).listItem.replace("\u5e74",""));
		// Only the month is zero-padded, so month 3 becomes "03". The day is added as parsed,
		// which gives "2024-03-7" for day 7.
		String sday=""+mouth;
		if(sday.length()!=2){
			sday="0"+sday;
		}
		// If no listener is set, the picked date is dropped without notice.
		if(listenner!=null){
			listenner.choose(year+"-"+sday+"-"+day);
		}
	}
	public onTimeChooseListenner listenner=null;
	public interface onTimeChooseListenner{
		public void choose(String time);
	}
	
	
}
