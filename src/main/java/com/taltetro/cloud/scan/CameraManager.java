/*
 * Owns the single back-facing camera used for scanning. openDriver opens it and binds it to a
 * surface, startPreview starts frames, requestPreviewFrame hands one frame to a Handler, and
 * closeDriver stops the preview and releases the camera. openDriver must come first, since every
 * other call does nothing while the camera is closed. One lock guards the camera and the
 * previewing flag.
 */
package com.taltetro.cloud.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的后置摄像头：打开/关闭、预览、取一帧预览数据、闪光灯
 */
public final class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();

    private final Context context;
    /**
     * Null whenever the camera is closed; each operation checks this first.
     */
    private Camera camera;
    /**
     * Set by openDriver from the camera's current preview size, and read inside the preview
     * callback to label each frame.
     */
    private Point cameraResolution;
    /**
     * True between startPreview and stopPreview, which makes repeated start or stop calls
     * harmless.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 打开摄像头并设置预览画面
     *
     * @throws IOException 没有后置摄像头或打开失败
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // If the camera is already open it is reused, and only the surface binding and the
        // resolution are refreshed.
        Camera theCamera = camera;
        if (theCamera == null) {
            int cameraId = findBackFacingCamera();
            if (cameraId < 0) {
                throw new IOException("No back-facing camera");
            }
            theCamera = Camera.open(cameraId);
            if (theCamera == null) {
                throw new IOException("Camera.open() failed");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // The size is read from the camera's preview settings, not chosen here; for example,
        // 1280x720 yields cameraResolution (1280, 720).
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }

    private static int findBackFacingCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first back-facing index found; it returns -1 when none exists or there are
        // no cameras.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * 关闭摄像头
     */
    public synchronized void closeDriver() {
        if (camera != null) {
            // Stops the preview before release, which also clears any pending frame callback.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Drops any outstanding frame request so no frame is delivered after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取一帧预览数据，发给handler：what为message，arg1/arg2为宽高，obj为数据(YUV)
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        Camera theCamera = camera;
        if (theCamera != null && previewing) {
            // A one-shot callback delivers exactly one frame, so callers must request again for
            // each further frame. A new request replaces one still pending. Nothing is sent unless
            // the preview is running.
            theCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Point resolution = cameraResolution;
                    if (resolution != null && handler != null) {
                        // Posts to the handler's own thread with what = message, arg1 = width,
                        // arg2 = height and obj = the raw frame bytes.
                        handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 预览分辨率
     */
    public Point getCameraResolution() {
        // Null until openDriver has run.
        return cameraResolution;
    }

    /** 打开闪光灯 */
    public void turnLightOn() {
        setTorch(true);
    }

    /** 关闭闪光灯 */
    public void turnLightOff() {
        setTorch(false);
    }

    private synchronized void setTorch(boolean on) {
        // Silently does nothing when the camera is closed or the device reports no flash.
        if (camera == null
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = parameters.getSupportedFlashModes();
            // The mode is set only if the camera lists it; getSupportedFlashModes may return null
            // on cameras without flash.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // Errors from the camera parameters are logged, and the torch state is left unchanged.
            Log.w(TAG, "setTorch failed", e);
        }
    }
}
