/*
 * Lets a user pick carousel images or a single code image from the gallery, saves the chosen
 * paths, and pushes image or video files to the second-screen app through DSKernel. One shared
 * instance comes from getInstance, and the Activity handed to each picker or send method is kept
 * for toasts and for UI-thread work in send callbacks. Carousel paths are stored as one "@"-joined
 * string in the system parameter "imgsPath", merged with earlier paths that still decode. The code
 * image path goes to SharedPreferences "PicUrl". After files are sent, a command built by
 * UPacketFactory carrying the same task id tells the second screen to show them.
 */
package com.taltetro.cloud.doublescreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.taltetro.cloud.doublescreen.data.UPacketFactory;
import com.taltetro.cloud.doublescreen.utils.SharedPreferencesUtil;
import com.taltetro.cloud.doublescreen.vicescreen.NativeViceScreenDispay;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.MyImgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.DSKernel;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.callback.ISendFilesCallback;

public class NativeSendRotarion {
    private static final String TAG = "SendRotarion";
    private Context mContext;
    private DSKernel mDSKernel;
    /**
     * Rebuilt on each carousel pick; every kept path is followed by "@", so the saved string
     * always ends in "@" (for example "a@c@").
     */
    StringBuffer buff ;
    public NativeViceScreenDispay nativeViceScreenDispay;
    private static NativeSendRotarion mInstance;

    /**
     * Set by sendRotarion, sendRotarionCode and sendVideoFile; showToast stays silent and the send
     * callbacks cannot post to the UI thread until one of them has run.
     */
    private Activity activity;
    //发送定制文件
    private long taskId_sendImgsText;
    /**
     * Preference key for the task id of the last image send; it is read before each send and
     * rewritten after all files succeed. Video uses VIDEO_ID, but both share the
     * taskId_sendImgsText field.
     */
    private static final String IMGS_ID = "LXY";
    public NativeSendRotarion(Context mContext, DSKernel mDSKernel, final NativeViceScreenDispay nativeViceScreenDispay) {
        this.mContext = mContext;
        this.mDSKernel = mDSKernel;
        this.nativeViceScreenDispay = nativeViceScreenDispay;
    }

    /**
     * The first call creates the instance; later calls return it and ignore their arguments, so
     * the first context, kernel and display are kept for good.
     */
    public static NativeSendRotarion getInstance(Context mContext, DSKernel mDSKernel, NativeViceScreenDispay nativeViceScreenDispay) {
        if (mInstance == null) {
            mInstance = new NativeSendRotarion(mContext, mDSKernel, nativeViceScreenDispay);
        }
        return mInstance;
    }

    /**
     * 选择轮播图片并保存路径
     */
    public void sendRotarion(final Activity activity, final onCreateThumbImgListener thumbImgListener) {
        // Opens the multi-picker with request code 1 and at most 9 images. A non-empty result is
        // merged with the saved paths, saved again and handed to the listener and the settings
        // screen; an empty result changes nothing.
        this.activity = activity;
        GalleryFinal.openGalleryMuti(1, 9, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                List<String> imgsPath = new ArrayList<String>();
                buff = new StringBuffer();
                if (resultList.size() > 0) {
                    imgsPath.clear();
                    //先获取上次已经保存的图片
                    String imgsPathTxtTemp = DbSQLite.GetSysParm("imgsPath", "");
                    if (!"".equals(imgsPathTxtTemp)) {
                        String[] modelKeys = imgsPathTxtTemp.split("@");
                        for (int i = 0; i < modelKeys.length; i++) {
                            // Keeps only saved paths that still decode to a bitmap, so deleted
                            // files drop out: with "a@b@" saved, b deleted and c picked, the new
                            // value is "a@c@". split drops the trailing empty piece after the last
                            // "@".
                            if (MyImgUtil.decodeBitmap(modelKeys[i]) != null) {
                                imgsPath.add(modelKeys[i]);
                                buff.append(modelKeys[i] + "@");
                            }
                        }
                    }
                    for (PhotoInfo photoInfo : resultList) {
                        imgsPath.add(photoInfo.getPhotoPath());
                        buff.append(photoInfo.getPhotoPath() + "@");
                        Log.e(TAG, "path值:" + photoInfo.getPhotoPath()+"buff值:"+buff.toString());
                    }
                    try {
                        // A failed save is only printed; the listener and the settings screen are
                        // still updated with the merged list.
                        DbSQLite.SetSysParm("imgsPath", buff.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener here is the method argument, not the field. The cast on the
                    // next step needs the calling Activity to be a
                    // NativeDoubleScreenSettingActivity.
                    if(thumbImgListener != null){
                        thumbImgListener.onCreateThumbImg(imgsPath);
                    }
                    ((NativeDoubleScreenSettingActivity) activity).changeUrl(buff.toString());
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                showToast(errorMsg);
            }
        });
    }
    /**
     * 发送二维码图片
     */
    public void sendRotarionCode(final Activity activity) {
        // Single-image picker with request code 1. Only the first path is used: it is shown on the
        // second screen, passed to the settings screen and saved under "picCode".
        this.activity = activity;
        GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                List<String> imgsPath = new ArrayList<String>();
                if (resultList.size() > 0) {
                    imgsPath.clear();
                    StringBuffer buff = new StringBuffer();
                    for (PhotoInfo photoInfo : resultList) {
                        imgsPath.add(photoInfo.getPhotoPath());
                        buff.append(photoInfo.getPhotoPath() + "@");
                    }

                    showImg(imgsPath.get(0));
                    ((NativeDoubleScreenSettingActivity) activity).changeCodeImg(imgsPath.get(0));
                    SharedPreferences sp = activity.getSharedPreferences("PicUrl",Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("picCode",imgsPath.get(0));
                    // commit writes synchronously, so the path is on disk before the callback
                    // returns.
                    editor.commit();
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * Sends every path as one batch with a JSON param of rotation_time 2000. If any path is
     * missing, a toast names it and nothing is sent. The id read from preferences is replaced by
     * the id that sendFiles returns.
     */
    private void sendImgFiles(List<String> imgsPath) {
        taskId_sendImgsText = SharedPreferencesUtil.getLong(mContext, IMGS_ID);
        JSONObject json = new JSONObject();
        try {
            json.put("rotation_time", 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (String path : imgsPath) {
            if (!new File(path).exists()) {
                Toast.makeText(mContext, path + "目录文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Log.e(TAG, "sendImgFiles发送图片param值:" + json.toString());
        taskId_sendImgsText = mDSKernel.sendFiles(ApplicationExt.PACKAGE_OF_VICE, json.toString(), imgsPath, new ISendFilesCallback() {
            @Override
            public void onAllSendSuccess(final long l) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发布成功,请到副屏幕查看");
                    }
                });
                showImgs();
                SharedPreferencesUtil.put(mContext, IMGS_ID, taskId_sendImgsText);
            }

            @Override
            public void onSendSuccess(final String s, final long l) {
                // Fires per file; only the final onAllSendSuccess triggers display.
                Log.i(TAG, 3 + "");
            }

            @Override
            public void onSendFaile(final int i, final String s) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, 4 + "");
                        showToast("发送失败");
                    }
                });
            }

            @Override
            public void onSendFileFaile(String s, int i, String s1) {
                Log.i(TAG, 5 + "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送文件失败!");
                    }
                });
            }

            @Override
            public void onSendProcess(final String s, final long l, final long l1) {
            }
        });
    }

    /**
     * Same flow as sendImgFiles; only the success toast differs, adding the param JSON.
     */
    private void sendImgFilesCode(List<String> imgsPath) {
        taskId_sendImgsText = SharedPreferencesUtil.getLong(mContext, IMGS_ID);
        JSONObject json = new JSONObject();
        try {
            json.put("rotation_time", 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (String path : imgsPath) {
            if (!new File(path).exists()) {
                Toast.makeText(mContext, path + "目录文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Log.e(TAG, "sendImgFiles发送图片param值:" + json.toString());
        taskId_sendImgsText = mDSKernel.sendFiles(ApplicationExt.PACKAGE_OF_VICE, json.toString(), imgsPath, new ISendFilesCallback() {
            @Override
            public void onAllSendSuccess(final long l) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("二维码发送文件成功" + json.toString());
                    }
                });
                showImgs();
                SharedPreferencesUtil.put(mContext, IMGS_ID, taskId_sendImgsText);
            }

            @Override
            public void onSendSuccess(final String s, final long l) {
                Log.i(TAG, 3 + "");
            }

            @Override
            public void onSendFaile(final int i, final String s) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, 4 + "");
                        showToast("发送失败");
                    }
                });
            }

            @Override
            public void onSendFileFaile(String s, int i, String s1) {
                Log.i(TAG, 5 + "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送文件失败!");
                    }
                });
            }

            @Override
            public void onSendProcess(final String s, final long l, final long l1) {
            }
        });
    }

    /**
     * Hands the path straight to the second-screen display, which needs no file transfer.
     */
    private void showImg(String path) {
        nativeViceScreenDispay.refreshE2Code(path);
    }

    private void showImgs() {
        // The IMAGES command has an empty payload; the task id passed with it ties the command to
        // the files already sent. No callback is registered.
        String json = UPacketFactory.createJson(DataModel.IMAGES, "");
        Log.e(TAG, "showImgs值:" + json.toString());
        mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json, taskId_sendImgsText, null);
    }

    /**
     * An empty path is rejected before sending, but the file is not checked for existence. The
     * JSON param is only logged, because sendFile takes just the path.
     */
    public void sendVideoFile(final Activity activity, String path) {
        this.activity = activity;
        taskId_sendImgsText = SharedPreferencesUtil.getLong(mContext, VIDEO_ID);
        JSONObject json = new JSONObject();
        try {
            json.put("rotation_time", 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("".equals(path)) {
            Toast.makeText(mContext, path + "目录文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only one video send runs at a time: the flag is cleared before sendFile and set again on
        // success or failure. A call made meanwhile only shows a busy toast.
        if (isNotSendding) {
            isNotSendding = false;
            Log.e(TAG, "sendVideoFile发送视频param值:" + json.toString());
            taskId_sendImgsText = mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, path, new ISendCallback() {
                @Override
                public void onSendSuccess(long l) {
                    Log.i("sunmi", "这里表示发送成功" + l);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("发布成功,请到副屏幕查看");
                        }
                    });
                    // Shows the video and saves its task id under VIDEO_ID, in the same order as
                    // image sends.
                    showVideo();
                    SharedPreferencesUtil.put(mContext, VIDEO_ID, taskId_sendImgsText);
                    isNotSendding = true;
                }

                @Override
                public void onSendFail(int i, String s) {
                    Log.i("sunmi", "---:" + s);
                    isNotSendding = true;
                }

                @Override
                public void onSendProcess(long l, long l1) {
                }
            });
        } else {
            showToast("文件正在发送中,请稍等...");
        }
    }

    private void showVideo() {
        // Same pattern as showImgs with the VIDEO type.
        String json = UPacketFactory.createJson(DataModel.VIDEO, "");
        mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, json, taskId_sendImgsText, null);
    }

    private void showToast(String msg) {
        // Toasts are dropped until a picker or send method has stored an Activity.
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private static final String VIDEO_ID = "VXY";
    private Boolean isNotSendding = true;
    /**
     * Receives the full path list, including saved earlier paths, not bitmaps.
     */
    public interface onCreateThumbImgListener{
        void onCreateThumbImg(List<String> bitmap);
    }

    public void setOnCreateThumbImgListener(onCreateThumbImgListener listener){
        this.thumbImgListener = listener;
    }
    private onCreateThumbImgListener thumbImgListener;
}
