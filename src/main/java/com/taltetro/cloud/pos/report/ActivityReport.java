/*
 * Hosts the report screen, where a list of report names from a string array sits beside a
 * ViewPager of report fragments and both stay on the same index. Tapping a list row moves the
 * pager. Each page change then updates mCurrent, the title and the list's highlighted row. The
 * query button maps the current name to an EnumReportType and asks the matching fragment to show
 * its condition view. A Handler dismisses the progress bar and shows an alert for messages whose
 * what is 21.
 */
package com.taltetro.cloud.pos.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.report.enums.EnumReportType;
import com.taltetro.cloud.pos.util.ButtonUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.util.ArrayList;

public class ActivityReport extends FragmentActivity implements AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener, ViewPager.PageTransformer, View.OnClickListener {
    private static final String TAG = "ActivityReport";

    /**
     * Report names in display order. This same list instance is handed to mAdapter, so the names
     * init adds appear once the adapter is notified.
     */
    private final ArrayList<String> mReportTypes = new ArrayList<String>();
    private final AdapterReportList mAdapter = new AdapterReportList(this, mReportTypes);
    private ListView mListView;
    private TextView mTitleView;

    private ViewPager mPager;
    private AdapterReportFragmentPager mFragmentPager;
    /**
     * Index of the selected pager page, kept equal to mAdapter's current row by onPageSelected. It
     * starts at 0 to match the first page that init highlights.
     */
    private int mCurrent = 0;

    /**
     * The Handler is bound to the thread that constructs the activity, so handleMessage runs
     * there. Only messages whose what is 21 are acted on, and msg.obj must be non-null because
     * toString is called on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 21) {
                ProgressBarUtil.dismissBar();
                // Show the message and open the system date settings on confirm
                ShowAlertMessage.ShowAlertDialogOneBtn(ActivityReport.this, msg.obj.toString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent("android.settings.DATE_SETTINGS");
                                ActivityReport.this.startActivity(intent);
                            }
                        }, false);
            }
        }
    };

    public ActivityReport() {
        // The pager adapter is built once, at construction, and attached to mPager in init.
        mFragmentPager = new AdapterReportFragmentPager(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 动画向右滑出
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void transformPage(View page, float position) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs when the pager settles on a new page, including after onItemClick moves it.
        // mCurrent, the title and the list highlight all take the new index; for example, position
        // 2 shows the third name in mReportTypes.
        mCurrent = position;
        mTitleView.setText(mReportTypes.get(position));
        mAdapter.setCurrent(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped. The cast to Button holds
        // because only btnReturn and btnQuery register this listener.
        if (!ButtonUtil.isFastDoubleClick()) {
            clickedAction((Button) v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List row i maps to pager page i. The resulting onPageSelected call updates the title and
        // the highlight.
        mPager.setCurrentItem(position);
    }

    private void clickedAction(Button button) {
        ExtFunc.d(TAG, "click from which?" + button.getText());
        switch (button.getId()) {
            case R.id.btnQuery:
                // The report type is resolved from the name at the adapter's current row. That row
                // matches mCurrent because both are always set together.
                setQueryCondition(button, EnumReportType.getEnum(mReportTypes.get(mAdapter.getCurrent())));
                break;

            case R.id.btnReturn:
                onBackPressed();
                break;
        }
    }

    private void init() {
        // Views can be looked up only after the layout is set. The listeners registered below
        // drive every later state change.
        setContentView(R.layout.activity_report_1);
        String[] types = getResources().getStringArray(R.array.report_type);
        for (String str : types) {
            mReportTypes.add(str);
        }
        mTitleView = (TextView) findViewById(R.id.tvSheetTitle);
        findViewById(R.id.btnReturn).setOnClickListener(this);
        findViewById(R.id.btnQuery).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.report_lists);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setAdapter(mFragmentPager);
        mPager.setOnPageChangeListener(this);
        mPager.setPageTransformer(true, this);
        // With an empty array, no row is highlighted and the title keeps whatever text the layout
        // gives it.
        if (mReportTypes.size() > 0) {
            mAdapter.setCurrent(0);
            mAdapter.notifyDataSetChanged();
            mTitleView.setText(mReportTypes.get(0));
        }
    }

    private void setQueryCondition(View which, EnumReportType type) {
        ExtFunc.d(TAG, "which report it is?" + type.getValue());
        switch (type) {
            // Each case casts the pager's item at mCurrent to that type's fragment class. The
            // pager's page order must therefore follow R.array.report_type, or the cast throws
            // ClassCastException. Types not listed here do nothing.
            case SALEROOM:
                FragmentReportSaleRoom mSaleRoom = (FragmentReportSaleRoom) mFragmentPager
                        .getItem(mCurrent);
                mSaleRoom.showConditionView(which, type);
                break;
            case STOCKREMAINS:
                FragmentReportStockRemain remain = (FragmentReportStockRemain) mFragmentPager
                        .getItem(mCurrent);
                remain.showConditionView(which, type);
                break;
            case PAYMENT:
                FragmentReportPayMent paymant = (FragmentReportPayMent) mFragmentPager
                        .getItem(mCurrent);
                paymant.showConditionView(which, type);
                break;
            case DAYREPORT:
                FragmentReportDaySummarizing summarizing = (FragmentReportDaySummarizing) mFragmentPager
                        .getItem(mCurrent);
                summarizing.showConditionView(which, type);
                break;
            default:
                break;
        }
    }
}
