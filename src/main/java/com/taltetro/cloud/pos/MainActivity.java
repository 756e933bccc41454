/*
 * Runs the main point-of-sale screen. On start it drops duplicate launches, sends an open-app
 * packet for ApplicationExt.PACKAGE_OF_VICE, creates the tables of both SQLite databases and
 * builds a ViewPager that moves to page 1 after three seconds. It can also download an app update
 * in two ways, which share one progress dialog and the mHandler message codes. startDownload hands
 * the work to DownloadApkService and relays its broadcasts through MyReceiver, while
 * downNewLoadApk downloads on its own worker thread. Both ways set fileLength and fullFilename,
 * which handleMessage reads to compute percentages and to launch the package installer.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;
import com.taltetro.cloud.service.DownloadApkService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import sunmi.ds.data.DataPacket;

public class MainActivity extends FragmentActivity {
    private final static String TAG = "MainActivity";
    private ApplicationExt appcts;
    private ViewPager mViewPager = null;

    public Context mContext;
    /**
     * Denominator for progress percentages: startDownload sets it to 100 because the service
     * reports percent, and downNewLoadApk sets it to the byte size it is given.
     */
    public int fileLength; //文件长度
    /**
     * Path of the downloaded package; it is set before UPDATE_DOWNLOAD_APK_OK is sent, and
     * handleMessage reads it to find the file to install.
     */
    public String fullFilename; //下载文件的全路径名

    //消息类型
    public final int UPDATE_DOWNLOAD_APK_PROGRESS = 99;
    public final int UPDATE_DOWNLOAD_APK_OK = 100;

    //下载apk失败
    public final int DOWNLOAD_NEW_APK_FAILED = 101;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread even when the worker thread in downNewLoadApk sends to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_DOWNLOAD_APK_PROGRESS) {
                // arg1 is the amount received so far: on the service path 42 of fileLength 100
                // gives 42%, and on the thread path 512000 bytes of fileLength 2048000 gives 25.0,
                // shown as 25%.
                double percent = msg.arg1 / (double) fileLength * 100;
                String message = getString(R.string.ProgressDownloading) + "    " + String.valueOf((int) percent) + "%";
                cancelCloseDownload(2, message);
            } else if (msg.what == DOWNLOAD_NEW_APK_FAILED) {//下载文件出错
                cancelCloseDownload(1, null);
                // The failure text may be absent, in which case the dialog shows an empty message.
                String message = msg.obj != null ? msg.obj.toString() : "";
                ShowAlertMessage.ShowAlertDialog(MainActivity.this, message, 3);
            } else if (msg.what == UPDATE_DOWNLOAD_APK_OK) {
                // Thread downloads never register mReceiver, so the dialog is dismissed here; on
                // the service path the cancelCloseDownload call below dismisses it while it
                // unregisters the receiver.
                if (mReceiver == null) {
                    ProgressBarUtil.dismissBar();
                }
                cancelCloseDownload(1, null);
                // If the file at fullFilename does not exist, nothing is installed and no message
                // is shown.
                File file = new File(fullFilename);
                if (file.exists()) {
                    Intent intent = new Intent();
                    // 设置intent的Action属性

                    intent.setAction(Intent.ACTION_VIEW);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.addCategory("android.intent.category.DEFAULT");

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            Uri uri = Uri.fromFile(file);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        } else {
                            Uri uri = Uri.fromFile(file);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        }
                        // resolveActivity checks that some activity can handle the package MIME
                        // type before starting it; otherwise only a short toast is shown.
                        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "没有找到对应的程序", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, "无法打开该格式文件", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * App Indexing client; it is built on every onCreate path that does not return early,
     * including the ViceScreenActivity hand-off, and onStart connects it.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // A launcher start while this activity is not the task root means the app's task already
        // exists, so finishing here returns the user to it instead of stacking a second copy.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    Log.e(TAG, "$$launch login");
                    finish();
                    return;
                }
            }
        }

        // Also leave at once when the intent only brought an existing task to the front.
        if ((Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & getIntent().getFlags()) != 0) {
            Log.e(TAG, "FLAG_ACTIVITY_BROUGHT_TO_FRONT " + (Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & getIntent().getFlags()));
            finish();
            return;
        }

        // On either listed model the activity hands off to ViceScreenActivity and finishes,
        // skipping the main layout, database setup and timers.
        String room = android.os.SystemProperties.get("ro.product.model");
        Log.e(TAG, "型号:" + room);
        if ("t1sub7".equals(room) || "t1sub14".equals(room)) {
            Intent intentt = new Intent(this, ViceScreenActivity.class);
            startActivity(intentt);
            finish();
        } else {
            setContentView(R.layout.activity_main);
            // Checks the connection and sends the open-app packet before any other setup.
            ApplicationExt.mDSKernel.checkConnection();
            DataPacket dp = UPacketFactory.buildOpenApp(ApplicationExt.PACKAGE_OF_VICE, null);
            ApplicationExt.mDSKernel.sendCMD(dp);


            if ((Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & getIntent().getFlags()) != 0) {
                finish();
                return;
            }

            appcts = (ApplicationExt) getApplicationContext();

            Display displayscreen = getWindowManager().getDefaultDisplay();
            int iScreenWidth = displayscreen.getWidth();
            int iScreenHeight = displayscreen.getHeight();

            Log.e(TAG, iScreenHeight + "," + iScreenWidth);

            // Each database is opened only to create its tables and is closed in finally whether
            // or not that worked; a failure shows a dialog, but startup goes on.
            try {
                DbSQLite.setContext(appcts);
                DbSQLite.open();
                DbSQLite.createTable();
                NotNetDbSQLite.setContext(appcts);
                NotNetDbSQLite.open();
                NotNetDbSQLite.createTable();
            } catch (Exception e) {
                e.printStackTrace();

                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setMessage(getString(R.string.alert_open_sqlite_failed)).setNegativeButton(getString(R.string.OK), null);
                AlertDialog alertDialog = ad.create();
                Window dialogWindow = alertDialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                alertDialog.show();
            } finally {
                DbSQLite.close();
                NotNetDbSQLite.close();
            }
            CloudUtil cloudUtil = new CloudUtil(this);

            mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

            FragmentManager fragmentManager = getSupportFragmentManager();
            MainFragmentPagerAdapter mainFpAdapter = new MainFragmentPagerAdapter(fragmentManager, this);

            mViewPager.setAdapter(mainFpAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    Log.d("mViewPager", "To: " + i);
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the soft keyboard is hidden
                    // as soon as the user starts a swipe.
                    if (i == 1)
                        HideInputMethod();
                }
            });

            cloudUtil.doInit();

            // The environment check runs 1.5 s after setup, on the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkEnv();
                }
            }, 1500);

            final Handler handler2 = new Handler();
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 3 s, move to page 1 only if the pager is still on page 0; gotoHome
                    // returns to page 0.
                    if (mViewPager.getCurrentItem() == 0)
                        mViewPager.setCurrentItem(1);
                }
            }, 3000);
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    //检查运行环境是否安全
    private void checkEnv() {
        try {
            // When the app is built debuggable, an alert is shown and the process is killed
            // straight away.
            if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                throw new Exception("FLAG_DEBUGGABLE error!");
            }
        } catch (Exception pe) {
            ShowAlertMessage.ShowAlertDialog(this, pe.getMessage(), 0);
            android.os.Process.killProcess(android.os.Process.myPid());
            ExtFunc.d(TAG, "server site:%s", (((ApplicationExt) getApplication()).HTTPURL));
        }
    }

    private void HideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Uses the decor view's window token; any failure is only logged.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void gotoHome() {
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Connects the client and starts the view action every time the activity becomes visible.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Releasing here means that service broadcasts arriving after the pause are not handled
        // and the progress dialog is closed.
        cancelCloseDownload(1, null); //领先释放
        super.onPause();
    }

    private MyReceiver mReceiver = null;

    /**
     * Service download: shows the dialog at 0%, registers MyReceiver for the action the service
     * broadcasts, keeps the screen on for the download and starts DownloadApkService with the URL
     * extra.
     */
    public void startDownload(String apkUrl) {
        try {
            ProgressBarUtil.showBar(this, getString(R.string.ProgressDownloading) + "    0%");
            fileLength = 100; // DownloadApkService reports percent

            mReceiver = new MyReceiver();
            mReceiver.mHandler = mHandler;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.taltetro.cloud.pos.MainActivity.MyReceiver");
            registerReceiver(mReceiver, filter);

            //下载时屏幕不断电
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            Intent intent = new Intent(this, DownloadApkService.class);
            intent.putExtra("URL", apkUrl);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ProgressBarUtil.dismissBar();
        }
    }

    /**
     * Type 1 releases the receiver, the screen-on flag and the dialog; type 2 only updates the
     * dialog text; any other value does nothing.
     */
    public synchronized void cancelCloseDownload(int type, String message) {
        switch (type) {
            case 1:
                unregisterMyReceiver();
                break;

            case 2:
                ProgressBarUtil.setMessage(message);
                break;
        }
    }

    private void unregisterMyReceiver() {
        // The null check lets both onPause and handleMessage call this; unregistering the same
        // receiver twice would throw IllegalArgumentException, so the field is cleared afterwards.
        if (mReceiver != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            unregisterReceiver(mReceiver);
            mReceiver = null;

            ProgressBarUtil.dismissBar();
        }
    }

    /**
     * The progress extra is a code: 200 means failure with a message extra, 100 means done with a
     * fullname extra, and any other value is a percentage forwarded as arg1. A missing progress
     * extra reads as 0.
     */
    private class MyReceiver extends BroadcastReceiver {
        public Handler mHandler = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int progress = extras.getInt("progress");
            Log.d("MyReceiver", progress + "");
            if (progress == 200) {
                Message m = mHandler.obtainMessage();
                m.what = DOWNLOAD_NEW_APK_FAILED;
                m.obj = extras.getString("message");
                mHandler.sendMessage(m);
            } else if (progress == 100) {
                Message m = mHandler.obtainMessage();
                m.what = UPDATE_DOWNLOAD_APK_OK;
                m.obj = extras.getString("fullname");
                // Set before sending, because handleMessage reads fullFilename rather than m.obj.
                fullFilename = extras.getString("fullname");
                mHandler.sendMessage(m);
            } else {
                Message m = mHandler.obtainMessage();
                m.what = UPDATE_DOWNLOAD_APK_PROGRESS;
                m.arg1 = progress;
                mHandler.sendMessage(m);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 下载文件
    public void downNewLoadApk(final String url, final int fileSize) {
        Uri uri = Uri.parse(url);
        final String filename = uri.getLastPathSegment();

        boolean canRead = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (canRead) {
            // 在文件系统中根据路径获得一个目录
            String fileSdcardPath = Environment.getExternalStorageDirectory().getPath();
            String fileDirectory = fileSdcardPath + "/Download/";
            File file = new File(fileDirectory);

            // 如果目录不存在
            if (!file.exists()) {
                // 创建目录
                file.mkdirs();
            }
            fullFilename = file.getAbsolutePath() + "/" + filename;
            fileLength = fileSize;

            ProgressBarUtil.showBar(mContext, getString(R.string.ProgressDownloading) + "    0%");

            new Thread() {
                public void run() {
                    int totalSize = 0;
                    try {
                        URL downloadUrl = new URL(url);
                        URLConnection conn = downloadUrl.openConnection();
                        // A 5 s connect timeout is set; no read timeout is set.
                        conn.setConnectTimeout(5000);
                        InputStream is = conn.getInputStream();

                        conn.getContentLength();

                        File file = new File(fullFilename);
                        // An existing file is reused, and FileOutputStream then truncates it, so
                        // an earlier partial download is overwritten.
                        if (!file.createNewFile()) {
                            System.out.println("File already exists");
                        }

                        BufferedInputStream bufferedInputStream = new BufferedInputStream(
                                is);
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int line;
                        // Reads up to 1024 bytes per pass and sends the running total after each
                        // chunk, so a 2048000-byte file yields at least 2000 progress messages.
                        while ((line = bufferedInputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, line);
                            totalSize = totalSize + line;
                            Log.e(TAG, "total=" + totalSize);

                            //发送消息到UI线程
                            Message m = mHandler.obtainMessage();
                            m.what = UPDATE_DOWNLOAD_APK_PROGRESS;
                            m.arg1 = totalSize;
                            mHandler.sendMessage(m);
                        }
                        //关闭流，释放资源
                        bufferedInputStream.close();
                        fos.close();
                        is.close();

                        //发送消息到UI线程
                        Message m = mHandler.obtainMessage();
                        m.what = UPDATE_DOWNLOAD_APK_OK;
                        mHandler.sendMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //发送消息到UI线程
                        Message m = mHandler.obtainMessage();
                        // Any failure, such as a connect timeout or a write error, is reported
                        // with the exception message.
                        m.what = DOWNLOAD_NEW_APK_FAILED;
                        m.obj = e.getMessage();
                        mHandler.sendMessage(m);
                        ProgressBarUtil.dismissBar();
                    }
                }
            }.start();
        }
    }

}
