/*
 * Plays the new-order alert sound from its start and vibrates for 200 ms on each call. The
 * MediaPlayer is built on the first call and kept until close() releases it.
 */
package com.taltetro.cloud.scan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.taltetro.cloud.pos.R;

/**
 * 新订单提示：播放提示音并震动
 */
public final class BeepManager1 {
    private static final String TAG = BeepManager1.class.getSimpleName();
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;

    public BeepManager1(Activity activity) {
        this.activity = activity;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void playBeepSoundAndVibrate() {
        try {
            if (mediaPlayer == null) {
                // MediaPlayer.create returns null when the sound cannot be loaded, hence the check
                // below; a null player is retried on the next call.
                mediaPlayer = MediaPlayer.create(activity, R.raw.weixin);
            }
            if (mediaPlayer != null) {
                // Rewinds first so that repeated alerts replay the whole sound instead of resuming
                // midway.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        } catch (RuntimeException e) {
            // Playback failures are logged, and the vibration still runs.
            Log.w(TAG, "play sound failed", e);
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                vibrator.vibrate(VIBRATE_DURATION);
            } catch (SecurityException e) {
                Log.w(TAG, "vibrate not permitted", e);
            }
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            // After release the field is nulled so the next alert builds a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
