/*
 * Gives scan feedback. The mode bits choose a short tone, a vibration, or both. The ToneGenerator
 * is created on the first beep and kept for later calls until close() releases it.
 */
package com.taltetro.cloud.scan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

/**
 * 扫码成功的提示：响一声和/或震动
 */
public final class BeepManager {
    private static final String TAG = BeepManager.class.getSimpleName();

    /** 响铃 */
    public static final int BEEP = 1;
    /** 震动 */
    public static final int VIBRATE = 2;

    private static final int BEEP_DURATION = 150;
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    /**
     * Bit mask of BEEP and VIBRATE; for example, 3 (1 + 2) gives both, and 0 gives neither.
     */
    private final int mode;
    private ToneGenerator toneGenerator;

    /**
     * @param mode BEEP、VIBRATE 或两者之和
     */
    public BeepManager(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // Makes the hardware volume keys adjust the music stream, which is the stream the tone
        // plays on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Synchronized with close(), so the generator cannot be released while a tone is being
     * started.
     */
    public synchronized void playBeepSoundAndVibrate() {
        if ((mode & BEEP) != 0) {
            try {
                // Created lazily; after close() sets it to null, the next beep creates a new one.
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
            } catch (RuntimeException e) {
                // A failed beep (for example, the audio system refusing the generator) is logged,
                // and the vibration below is still attempted.
                Log.w(TAG, "beep failed", e);
            }
        }
        if ((mode & VIBRATE) != 0) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Devices without a vibrator skip the vibration step.
            if (vibrator != null && vibrator.hasVibrator()) {
                try {
                    vibrator.vibrate(VIBRATE_DURATION);
                } catch (SecurityException e) {
                    Log.w(TAG, "vibrate not permitted", e);
                }
            }
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            // Releases the native tone resources; the field is cleared so later beeps start fresh.
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
