/*
 * Runs a full-screen camera preview, opens the camera once its surface exists and hands decoding
 * to a CaptureActivityHandler over the whole preview, since getCropRect returns null. Each decode
 * may beep and vibrate, then publishes the barcode text through the DataObservable singleton and
 * finishes. isHasSurface ties the surface callbacks to the lifecycle: onResume opens the camera
 * directly if the surface survived, otherwise it waits for surfaceCreated. onPause stops the
 * handler, the beep manager and the camera driver. Any camera open failure shows a dialog that
 * finishes the activity.
 */
package com.taltetro.cloud.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.taltetro.cloud.observable.DataObservable;
import com.taltetro.cloud.pos.R;

import java.io.IOException;

/**
 * 摄像头扫码界面：扫到条码后把内容发给 DataObservable 的观察者（打开本界面的页面），然后关闭
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        CaptureActivityHandler.DecodeCallback {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private BeepManager beepManager;
    private SurfaceView scanPreview;
    /**
     * True from surfaceCreated until surfaceDestroyed, so onResume knows whether a callback is
     * still coming.
     */
    private boolean isHasSurface = false;
    protected boolean playSound = true; //扫到条码时是否响铃

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the user aims the camera.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout root = new FrameLayout(this);
        scanPreview = new SurfaceView(this);
        root.addView(scanPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        beepManager = new BeepManager(this, BeepManager.BEEP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager on each resume, because onPause closes the driver of the old one;
        // handler is cleared so initCamera builds a fresh one.
        cameraManager = new CameraManager(getApplication());
        handler = null;
        // A surface that outlived the pause will not fire surfaceCreated again, so the camera must
        // be opened here.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The handler is nulled after stopping so the next initCamera creates a new one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        beepManager.close();
        cameraManager.closeDriver();
        // With no surface yet, the callback added in onResume is removed so a late surfaceCreated
        // cannot open the camera while paused; onResume adds it back.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores repeated surfaceCreated calls so the camera is opened once per surface.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will register the callback and wait instead of opening at once.
        isHasSurface = false;
    }

    @Override
    public Rect getCropRect() {
        return null; // 整个预览画面
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        // Subclasses can switch playSound off to scan silently.
        if (playSound) {
            beepManager.playBeepSoundAndVibrate();
        }
        // onScanResult is the hook a subclass overrides to handle the text differently.
        onScanResult(rawResult);
    }

    /**
     * 交出扫码结果并关闭界面
     */
    protected void onScanResult(Result rawResult) {
        DataObservable.getInstance().setData(rawResult.getText());
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // onResume and surfaceCreated can both reach here; the second call returns early without
        // creating another handler.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Only created when null, which onResume and onPause guarantee before a new open.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager, CaptureActivityHandler.ALL_MODE);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * OK and cancel both finish, so the screen never stays open without a working camera.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera error");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
}
