/*
 * Downloads an APK from the "URL" extra into the external storage Download folder on a background
 * thread, broadcasting percent progress to the MyReceiver action. The worker thread reports
 * results to the main-thread handler with messages: what 1 with arg1 100 means done and stops the
 * service, and what 2 carries an error text that is broadcast with progress 200 before stopping.
 * onCreate must build the HTTP client before onStart uses it. onDestroy shuts down the client's
 * connection manager.
 */
package com.taltetro.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadApkService extends Service {
	private HttpClient mHttpClient = null;
	private static final String TAG = "DownLoadApkService";

	/**
	 * Created while the service is being built, so this handler binds to the main thread's looper
	 * and runs stopSelf and broadcasts there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A what-1 message with any arg1 other than 100 is ignored.
				if (msg.arg1 == 100)
					DownloadApkService.this.stopSelf();
			} else if (msg.what == 2) {
				Intent broadCastintent = new Intent();
				broadCastintent
						.setAction("com.taltetro.cloud.pos.MainActivity.MyReceiver");
				// The value 200 lies outside the 0–100 percent range, so the receiver can tell an
				// error from progress.
				broadCastintent.putExtra("progress", 200);
				broadCastintent.putExtra("message", msg.obj.toString());
				sendBroadcast(broadCastintent);

				DownloadApkService.this.stopSelf();
			}
			super.handleMessage(msg);
		}
	};

	// 生命周期中首先被调用的方法
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		mHttpClient = new DefaultHttpClient();

		Log.d(TAG, "onCreate ok");

		super.onCreate();
	}

	// onStart()方法会在客户端每次启动Service时被调用
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart");
		final String url = intent.getStringExtra("URL");
		Log.d(TAG, "onHandleIntent " + url);

		Thread thread = new Thread() {
			public void run() {
				try {
					String lastPathSegment = Uri.parse(url)
							.getLastPathSegment();
					// Holds a directory path ending in a slash, not a file name, or null when
					// storage is not mounted.
					String apkFilename = Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED) ? Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Download/" : null;

					if (apkFilename != null) {

						File dir = new File(apkFilename);
						if (!dir.exists()) {
							// mkdir creates only the last level of the path, and its result is not
							// checked.
							dir.mkdir();
						}
						Log.d(TAG, apkFilename + lastPathSegment);
						// The boolean result is unused because success and failure both reach the
						// service through handler messages.
						downlodFile(url, apkFilename + lastPathSegment);
					} else {
						Log.d("download apk", "SDCard is read only.");

						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = getString(R.string.ProgressDownloadReadonly);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();

					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = e.toString();
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();

	}

	// 在生命周期的最后被调用，释放掉Service所占用的资源
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		try {
			mHttpClient.getConnectionManager().shutdown();
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean downlodFile(String url, String filename) {

		try {
			HttpGet request = new HttpGet(url);
			int timeout = 60 * 1000; // 设置请求超时60秒

			// These are set on the shared client every call: 60 s to connect and 60 s between
			// reads.
			mHttpClient.getParams().setParameter("http.connection.timeout",
					timeout);
			mHttpClient.getParams().setParameter("http.socket.timeout", timeout);

			HttpResponse response = mHttpClient.execute(request);

			// For a non-200 status, the error text is the code and the reason phrase, for example
			// "404  Not Found".
			if (!(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
				String error = response.getStatusLine().getStatusCode() + "  "
						+ response.getStatusLine().getReasonPhrase();

				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = error;
				handler.sendMessage(msg);
				return false;
			}

			HttpEntity entity = response.getEntity();
			Log.d(TAG, "isChunked--" + entity.isChunked());
			Log.d(TAG, "Streaming--" + entity.isStreaming());
			// A non-streaming entity skips the copy and falls through to the generic error at the
			// end.
			if (entity.isStreaming()) {
				long ContentLength = entity.getContentLength();
				Log.d(TAG, "ContentLength: " + ContentLength);

				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				long totalBate = 0;
				int percent = 0;
				int prePercent = 0;

				try {
					is = entity.getContent();

					File file = new File(filename);
					if (file.exists()) {
						// Deleting first means an older file with the same name is replaced, not
						// appended to.
						file.delete();
					}
					file.createNewFile();
					fileOutputStream = new FileOutputStream(file);
					int i;
					byte[] buf = new byte[1024];
					while ((i = is.read(buf)) > 0) {
						fileOutputStream.write(buf, 0, i);
						totalBate = totalBate + i;
						// For example, with ContentLength 2048, the first 1024-byte read gives
						// 1024/2048*100 = 50.
						percent = (int) (((double)totalBate / (double)ContentLength) * 100);
						// A broadcast is sent only when the whole percent changes, not for every 1
						// KB buffer.
						if (prePercent != percent) {
							Intent broadCastintent = new Intent();
							broadCastintent
									.setAction("com.taltetro.cloud.pos.MainActivity.MyReceiver");
							broadCastintent.putExtra("progress", percent);

							if (percent == 100) {
								// Only the final broadcast carries the saved path, so the receiver
								// can act on the finished file.
								broadCastintent.putExtra("fullname", filename);
							}

							sendBroadcast(broadCastintent);
							prePercent = percent;
						}
					}

					try {
						fileOutputStream.close();
						fileOutputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						is.close();
						is = null;
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 只有下载完整时才算成功，否则按下载失败处理
					if (prePercent == 100) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.arg1 = percent;
						handler.sendMessage(msg);
						return true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();

					String error = ex.toString();
				} finally {
					// This closes the streams only when an exception skipped the closes above.
					// Setting them to null there prevents a second close.
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();

			String error = e.toString();

		} catch (Exception e) {
			e.printStackTrace();

			String error = e.toString();
		}

		// Every failure except a non-200 status ends here, sending the generic download error
		// text.
		String error = getString(R.string.ProgressDownloaderr);

		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = error;
		handler.sendMessage(msg);
		return false;
	}
}
