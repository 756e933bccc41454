/*
 * Runs a card-swipe reader on a background thread and publishes each swipe as a local broadcast.
 * startHardware sends ACTION_OPEN_SWIPE_CARD, which starts SwipeCardRunnable on a single-thread
 * executor. The runnable opens ClubMsrInterface and calls poll(500) repeatedly while the volatile
 * isRunning flag stays true, broadcasting ACTION_SWIPE_CARD with track text that receivers read
 * through getReceiverData. stopHardware sends ACTION_CLOSE_SWIPE_CARD, which clears the flag,
 * cancels polling, closes the reader and stops the service.
 */
package com.taltetro.cloud.mifare;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.calmero.jni.ClubMsrInterface;

import com.taltetro.cloud.pos.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 会员刷卡
 * 
 */
public class SwipeMemberCardService extends Service {
	public final static String ACTION_OPEN_SWIPE_CARD = "pos.hardware.OPEN_SWIPE_CARD";
	public final static String ACTION_CLOSE_SWIPE_CARD = "pos.hardware.CLOSE_SWIPE_CARD";
	public final static String ACTION_SWIPE_CARD = "pos.hardware.SWIPE_CARD";

	public static final String EXTRA_CARD_INFO = "card_info";

	/**
	 * Shared between the main thread, which sets and clears it, and the worker loop, which reads
	 * it on each pass; volatile makes a clear visible to the loop.
	 */
	private volatile boolean isRunning;

	/**
	 * Static, but assigned in onCreate; the worker uses it for every broadcast.
	 */
	private static LocalBroadcastManager mBroadcastManager;

	private ExecutorService mExecutor;

	@Override
	public void onCreate() {
		super.onCreate();
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		mExecutor = Executors.newSingleThreadExecutor();
	}

	private class SwipeCardRunnable implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent(ACTION_OPEN_SWIPE_CARD);
			try {
				// A failed open is retried once, and only after close reports success; the open
				// broadcast follows whatever the retry returns.
				if (ClubMsrInterface.open() < 0) {
					if (0 <= ClubMsrInterface.close()) {
						ClubMsrInterface.open();
					}
				}
				intent.putExtra("string", "打开");
				mBroadcastManager.sendBroadcast(intent);
			} catch (Exception e) {
				isRunning = false;
				return;
			} catch (Error e) {
				isRunning = false;
				intent.putExtra("string", "打开失败");
				mBroadcastManager.sendBroadcast(intent);
				return;
			}
			while (isRunning) {
				try {
					// A non-negative poll result means a swipe is ready. Track 0 is tried first,
					// and track 1 only when track 0 gave ""; if both are empty, "" is still
					// broadcast.
					if (0 <= ClubMsrInterface.poll(500)) {
						String result = null;
						for (int i = 0; i < 2; ++i) {
							result = appendResult(i);
							if (!result.equals("")) {
								break;
							}
						}
						Intent readIntent = new Intent(ACTION_SWIPE_CARD);
						readIntent.putExtra(EXTRA_CARD_INFO, result);
						mBroadcastManager.sendBroadcast(readIntent);
					}
				} catch (Exception e) {

					// Failures inside the loop are printed, and polling goes on until isRunning
					// turns false.
					System.err.println(e);
					continue;
				}

			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (ACTION_OPEN_SWIPE_CARD.equals(action)) {
			// Setting the flag before execute means a second open request cannot submit another
			// loop; if execute throws, the flag is reset.
			if (!isRunning) {
				try {
					isRunning = true;
					mExecutor.execute(new SwipeCardRunnable());
				} catch (Exception e) {
					isRunning = false;
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}

			}
		} else if (ACTION_CLOSE_SWIPE_CARD.equals(action)) {

			try {
				isRunning = false;
				// Clearing the flag first lets the loop exit after its current poll; close runs
				// only when cancelPoll returns a non-negative value.
				if (0 <= ClubMsrInterface.cancelPoll()) {
					ClubMsrInterface.close();
				}
				Intent intent2 = new Intent(ACTION_CLOSE_SWIPE_CARD);
				intent2.putExtra("string", getString(R.string.close));
				mBroadcastManager.sendBroadcast(intent2);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				Intent intent2 = new Intent(ACTION_CLOSE_SWIPE_CARD);
				mBroadcastManager.sendBroadcast(intent2);
				e.printStackTrace();
			}
			// shutdownNow interrupts the worker, and a shut-down executor rejects new tasks, so
			// the next open relies on the new executor that onCreate builds.
			mExecutor.shutdownNow();
			stopSelf();
		}
		// 2 is Service.START_NOT_STICKY, so the system does not restart the service after killing
		// it.
		return 2;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 启动刷卡服务
	 * 
	 * @param context
	 */
	public static void startHardware(Context context) {
		Intent intent = new Intent(context, SwipeMemberCardService.class);
		intent.setAction(ACTION_OPEN_SWIPE_CARD);
		context.startService(intent);
	}

	public static void stopHardware(Context context) {
		Intent intent = new Intent(context, SwipeMemberCardService.class);
		intent.setAction(ACTION_CLOSE_SWIPE_CARD);
		context.startService(intent);
	}

	public static String getReceiverData(Intent intent) {
		return intent.getStringExtra(SwipeMemberCardService.EXTRA_CARD_INFO);
	}

	/**
	 * Reads one track into a 255-byte buffer. Returns "" on a negative track error or when the
	 * first byte is zero; otherwise returns the first trackDataLength bytes decoded with the
	 * default charset.
	 */
	private static String appendResult(int trackIndex) {
		StringBuffer buffer = new StringBuffer();
		byte[] trackData = new byte[255];
		int trackError = ClubMsrInterface.getTrackError(trackIndex);
		int trackDataLength = ClubMsrInterface.getTrackDataLength(trackIndex);
		ClubMsrInterface.getTrackData(trackIndex, trackData, trackDataLength);
		if (trackError < 0) {
			return "";
		}
		if (trackData[0] == 0) {
		} else {
			buffer.append(new String(trackData, 0, trackDataLength));

		}
		return buffer.toString();
	}
}
