/*
 * Runs the scan loop on the main thread. It asks the camera for one preview frame addressed to a
 * background decode thread, decodes that frame with zxing, and posts success or failure back here.
 * A failure requests the next frame; a success hands the result to the callback and pauses until
 * restartPreviewAndDecode. The state field decides which messages still act, and quitSynchronously
 * ends the loop.
 */
package com.taltetro.cloud.scan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码流程：从摄像头取预览帧，在解码线程里用zxing解码，
 * 成功时回调 handleDecode，失败时再取下一帧
 */
public final class CaptureActivityHandler extends Handler {

    /** 一维条码 */
    public static final int BARCODE_MODE = 0x100;
    /** 二维码 */
    public static final int QRCODE_MODE = 0x200;
    /** 一维条码和二维码 */
    public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

    /**
     * DECODE is handled on the decode thread; DECODE_SUCCEEDED and DECODE_FAILED come back to this
     * handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    /**
     * 扫码界面
     */
    public interface DecodeCallback {
        /** 预览数据中的扫码区域，为null时用整帧 */
        Rect getCropRect();

        /** 解码成功 */
        void handleDecode(Result rawResult, Bundle bundle);
    }

    /**
     * PREVIEW means a frame or decode is in flight. SUCCESS means the loop is paused after a
     * result. DONE means the loop is shut down and every message is ignored.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final DecodeCallback callback;
    private final CameraManager cameraManager;
    /**
     * Used only on the decode thread, one frame at a time.
     */
    private final MultiFormatReader multiFormatReader;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(PosMainActivity activity, CameraManager cameraManager, int decodeMode) {
        this(callbackOf(activity), cameraManager, decodeMode);
    }

    public CaptureActivityHandler(DecodeCallback callback, CameraManager cameraManager, int decodeMode) {
        // Bound to the main looper, so results reach the callback on the UI thread whichever
        // thread builds this object.
        super(Looper.getMainLooper());
        this.callback = callback;
        this.cameraManager = cameraManager;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(buildHints(decodeMode));

        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        // Camera frames are addressed to this handler, so decoding runs off the UI thread.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and request the first
        // frame. The camera must already be open; otherwise the start and the request do nothing
        // and no frame ever arrives.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /**
     * Adapts the activity's getCropRect and handleDecode methods to the DecodeCallback interface.
     */
    private static DecodeCallback callbackOf(final PosMainActivity activity) {
        return new DecodeCallback() {
            @Override
            public Rect getCropRect() {
                return activity.getCropRect();
            }

            @Override
            public void handleDecode(Result rawResult, Bundle bundle) {
                activity.handleDecode(rawResult, bundle);
            }
        };
    }

    /**
     * Maps mode bits to formats. For example, ALL_MODE (0x300) gives nine 1D formats plus QR_CODE.
     * A mode with neither bit adds no POSSIBLE_FORMATS hint, so the reader falls back to its own
     * default formats.
     */
    private static Map<DecodeHintType, Object> buildHints(int decodeMode) {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        // Text inside codes is decoded as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }

    @Override
    public void handleMessage(Message message) {
        // Messages that were queued before shutdown are dropped.
        if (state == State.DONE) {
            return;
        }
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            // Switching to SUCCESS stops further frame requests until restartPreviewAndDecode is
            // called.
            state = State.SUCCESS;
            callback.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == DECODE_FAILED) {
            // 没有解出来，再取一帧
            if (state == State.PREVIEW) {
                // Only in PREVIEW does a failure lead to another frame request; otherwise the loop
                // stops here.
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    /**
     * 解码一帧(解码线程中执行)
     */
    private void decode(byte[] data, int width, int height) {
        // Runs on the decode thread, and each call posts exactly one DECODE_SUCCEEDED or
        // DECODE_FAILED message, which keeps one frame in flight. callback.getCropRect is
        // therefore called on this thread, not on the UI thread.
        Result rawResult = null;
        PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // decodeWithState reuses the hints set in the constructor instead of passing them
                // again.
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // 这一帧没有条码
            } finally {
                // Clears the reader's per-frame state whether or not decoding succeeded.
                multiFormatReader.reset();
            }
        }
        if (rawResult != null) {
            Message message = obtainMessage(DECODE_SUCCEEDED, rawResult);
            // handleDecode always receives this empty Bundle.
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    private PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Rejects frames whose luminance plane cannot fit; a 640x480 frame needs at least 307200
        // bytes. A null source becomes DECODE_FAILED, and the next frame is requested.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        Rect rect = callback.getCropRect();
        // The crop rect is in frame pixels and must lie wholly inside the frame; otherwise the
        // whole frame is scanned. For example, (100,100)-(400,300) in a 640x480 frame decodes a
        // 300x200 area at (100,100).
        if (rect == null || rect.left < 0 || rect.top < 0 || rect.width() <= 0 || rect.height() <= 0
                || rect.right > width || rect.bottom > height) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * 继续扫码（上一次解码成功后调用）
     */
    public void restartPreviewAndDecode() {
        // Acts only from SUCCESS, so a call during PREVIEW cannot start a second request, and DONE
        // is never left.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * 停止预览和解码线程
     */
    public void quitSynchronously() {
        // DONE is set first so that any message arriving during shutdown is ignored.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits up to 500 ms for an in-flight decode; if interrupted, shutdown simply
            // continues.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Removes results that were posted before the decode thread stopped.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(R.id.restart_preview);
    }
}
