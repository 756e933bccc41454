/*
 * Shows a date picker and a 24-hour time picker in one dialog and keeps the chosen year, month,
 * day, hour and minute in fields. On each date or time change it rewrites a text view as
 * "yyyy-MM-dd HH:mm" and passes the five values to an optional listener. The constructor seeds the
 * fields and onCreate builds both pickers from them.
 */
package com.taltetro.cloud.pos.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltetro.cloud.pos.R;

import java.util.Calendar;

public class DialogDateTimePicker extends Dialog {
    private int mYear;
    /**
     * Zero-based month, as used by Calendar and DatePicker; only the displayed text adds one.
     */
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    private TextView tvDatetime = null;
    public interface OnPickerListener {
        void onPicker(int year, int month, int day, int hour, int minute);
    }

    /**
     * Optional; while null, changes only update the text view. The listener receives the
     * zero-based month.
     */
    public OnPickerListener mPickerListener = null;

    public DialogDateTimePicker(Context context, int theme,
                                int year, int month, int day, int hour, int minute) {
        super(context, theme);
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        // Only the date falls back to the client calendar; hour and minute keep the passed values,
        // so all zeros give today at 00:00.
        if(mYear == 0 || mDay == 0) {
            Calendar calendar = DateUtil.getClientCalendar();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DATE);
        }
        getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_datetime_picker);
        setCanceledOnTouchOutside(true);
        tvDatetime = (TextView) findViewById(R.id.tvDatetime);
        DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker111);
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // Month is shown as mMonth + 1, so month 0 appears as "01", and hour 9 is padded
                // to "09".
                tvDatetime.setText(String.format("%04d-%02d-%02d %02d:%02d",
                        mYear, mMonth + 1, mDay, mHour, mMinute));
                if (mPickerListener != null) {
                    mPickerListener.onPicker(mYear, mMonth, mDay, mHour, mMinute);
                }
            }
        });

        TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker111);
        timePicker.setIs24HourView(true);
        // The initial hour and minute are set before the listener is attached, so they do not
        // trigger a callback.
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
                tvDatetime.setText(String.format("%04d-%02d-%02d %02d:%02d",
                        mYear, mMonth + 1, mDay, mHour, mMinute));
                if (mPickerListener != null) {
                    mPickerListener.onPicker(mYear, mMonth, mDay, mHour, mMinute);
                }
            }
        });
    }
}
