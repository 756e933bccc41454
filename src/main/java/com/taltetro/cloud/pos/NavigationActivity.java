/*
 * Shows the navigation pager in landscape, warns in onCreate when the stored valid date is 30 days
 * away or less, and on each start checks after one second whether the app is debuggable, killing
 * its process if so. onDownload runs a DataDownLoadUtil with myMessageHandler, which turns its
 * messages into progress text, or into a closed bar plus an alert. mDownloading is the shared
 * state: onPause hides the bar, onResume shows it again while the flag is true, and
 * closeResumeProgressBar type 1 clears the flag.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DataDownLoadUtil;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NavigationActivity extends FragmentActivity {
    private ApplicationExt mAppcts=null;

    public static final int MessageDownSuccess = 0;
    public static final int MessageDownFailed = 1;
    public static final int MessageProgressMsg = 2;

    /**
     * Gets the messages that DataDownLoadUtil sends and runs them on the thread that built the
     * activity. Every handled case except MessageProgressMsg ends the download state before it
     * shows msg.obj, so msg.obj must not be null for any handled code.
     */
    private Handler myMessageHandler =new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case MessageDownFailed:
				closeResumeProgressBar(1, null);
				ShowAlertMessage.ShowAlertDialog(NavigationActivity.this, msg.obj.toString(), 3);
        		break;
        	case MessageProgressMsg:
        		// Only the bar text changes here; the bar and mDownloading stay as they are.
        		closeResumeProgressBar(2, msg.obj.toString());
        		break;
        	case MessageDownSuccess:
                closeResumeProgressBar(1, null);
                ShowAlertMessage.ShowAlertDialog(NavigationActivity.this, msg.obj.toString(), 1);
                break;
			case 1002:
				closeResumeProgressBar(1, null);
				ShowAlertMessage.ShowAlertDialog(NavigationActivity.this, msg.obj.toString(), 3);
				break;
			case 1001:
				closeResumeProgressBar(1, null);
				ShowAlertMessage.ShowAlertDialog(NavigationActivity.this, msg.obj.toString(), 3);
				break;
			case 21:
				closeResumeProgressBar(1, null);
				// open the system date settings once the message is confirmed
				ShowAlertMessage.ShowAlertDialogOneBtn(NavigationActivity.this, msg.obj.toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
						startActivity(intent);
					}
				}, false);
				break;
			case 3:
				closeResumeProgressBar(1, null);
				ShowAlertMessage.ShowAlertDialog(NavigationActivity.this, msg.obj.toString(), 3);
				break;
            default:
        	}
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        mAppcts=(ApplicationExt) getApplicationContext();
        ViewPager mViewPager = (ViewPager) findViewById(R.id.navigation_viewpager);
        FragmentManager fm = getSupportFragmentManager();
        
        NavigationFragmentPagerAdapter mAdapter = new NavigationFragmentPagerAdapter(fm,NavigationActivity.this);
        mViewPager.setAdapter(mAdapter);
        
        // If the parameter is not stored, the default Y turns the flag on.
        mAppcts.FlagSavePayChange = DbSQLite.GetSysParm("FlagSavePayChange", "Y").equalsIgnoreCase("Y");
        CloudUtil mUtil = new CloudUtil(this);
        if(mUtil.GetEdition() != 2){
			Log.e("TAG", "$$Edition " + mUtil.GetEdition());
			String validDate = DbSQLite.GetSysParm("ValidDate", "");
			Log.e("TAG", "$$ValidDate " + validDate);
			// A date that cannot be parsed yields 0, which is at most 30, so the alert is still
			// shown.
			int days = getValidInterval(validDate);
			if(days <= 30){
				String msg = String.format(getString(R.string.navigation_validdate_alert), validDate, days);
				ShowAlertMessage.ShowAlertDialog(NavigationActivity.this, msg, 1);
			}
        }
    }

	/**
	 * 有效期到那一天
	 * @param validDate 有效日期串
	 * @return 两天之间的天数差
	 */
	public static int getValidInterval(String validDate){
		Calendar c = DateUtil.getClientCalendar();
		c.setTimeInMillis(System.currentTimeMillis());
		// Now is taken before the same calendar is reused for the parsed date.
		long current = c.getTimeInMillis();
		long time = 0;
		try {
			// The date is parsed as midnight at the start of that day, in the default time zone.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(validDate));
			time = c.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Worked example: a date 1.5 days ahead gives r = 129,600,000 ms and days = 1.5. The
		// remainder is not zero, so r becomes 2.5.
		double r = 0;
		if(time != 0) {
			r = time - current;
			double days = r / (1000*60*60*24);
			// a started day counts as a whole day
			r = (r % (1000*60*60*24) == 0 ? days : (days+1));
		}
		// The cast cuts toward zero, so 2.5 becomes 2. A date 1.5 days past gives -0.5, which
		// becomes 0.
		return (int)r;
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The check runs one second after every onStart, not only the first one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkEnv();
            }
        },1000);
    }

    @Override
    protected void onPause() {
        Log.d("状态测试","onPause");
        // The bar is hidden while paused, and onResume shows it again through type 0 while the
        // download still runs.
        if(mDownloading)ProgressBarUtil.dismissBar();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.d("状态测试","onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d("状态测试","onResume");
        closeResumeProgressBar(0, null);
        super.onResume();
    }

    private void checkEnv() {
        try{
            ApplicationInfo appInfo= getApplicationInfo();
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                throw new Exception("FLAG_DEBUGGABLE error!");
            }
        }
        catch (Exception e) {
            ShowAlertMessage.ShowAlertDialog(NavigationActivity.this, e.getMessage(), 0);
            // The process ends right after the dialog is requested, so the user may barely see it.
            android.os .Process.killProcess(android.os .Process.myPid()) ;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean mDownloading =false;
    /*
    type: 0:re-show the bar on resume 1:download finished 2:setMessage
     */
    synchronized public void closeResumeProgressBar(int type,String message)
    {
        switch (type)
        {
            case 0:
                if(mDownloading)
                {
                    ProgressBarUtil.showBar(NavigationActivity.this, getString(R.string.ProgressMessageWait));
                }
                break;
            case 1:
                // Type 1 is the only path that clears mDownloading and the screen-on flag that
                // onDownload sets.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mDownloading =false;
                ProgressBarUtil.dismissBar();
                break;
            case 2:
                if(mDownloading)
                {
                    ProgressBarUtil.setMessage(message);
                }
                break;
            default:
        }
    }

    synchronized public void onDownload() {
        // If a bar is already showing, this call does nothing, so a second download cannot start
        // over a running one.
        if(ProgressBarUtil.progressBar!=null)return;

        // The flag must be set before the bar is shown, so that onPause and onResume treat the bar
        // as a download in progress.
        mDownloading =true;
        ProgressBarUtil.showBar(NavigationActivity.this, getString(R.string.ProgressMessageWait));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮

        DataDownLoadUtil myDownload=new DataDownLoadUtil(NavigationActivity.this,myMessageHandler);
        // The outcome arrives later through myMessageHandler, which ends with
        // closeResumeProgressBar type 1.
        myDownload.onDownload();
    }

}
