/*
 * Lets the user pick images or a video on the main screen and pushes them to the secondary display
 * through DSKernel, then sends a command telling that side what to show. sendRotarion merges image
 * paths saved earlier with newly picked ones, saves the merged list, tells the listener and the
 * calling activity, and then sends every file with sendImgFiles. sendRotarionCode sends one picked
 * image through showImg and stores its path in the PicUrl preferences. sendVideoFile sends one
 * video and uses isNotSendding so that only one video transfer runs at a time. Toasts use the
 * activity field, and task ids go through taskId_sendImgsText; both are shared by all calls, so
 * each sending entry point stores its activity before any callback runs.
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

public class SendRotarion {

    private  Activity activity;
    private Context mContext;
    /**
     * Set to false when a video transfer starts and back to true in its success or failure
     * callback; while it is false, sendVideoFile only shows a toast.
     */
    private Boolean isNotSendding = true;
    private  static SendRotarion mInstance;
    /**
     * Task id returned by sendFile in showImg; the success callback passes it to sendCMD so the
     * command refers to the file just sent.
     */
    private long showImgTaskId;
    /**
     * Preference keys under which the last image-set task id and the last video task id are stored
     * after a successful send.
     */
    private static final String IMGS_ID = "LXY";
    private static final String VIDEO_ID = "VXY";
  /**
   * Task id of the most recent image or video transfer; showImgs and showVideo read it, so each
   * new send replaces the id they use.
   */
  private long  taskId_sendImgsText;
  private onCreateThumbImgListener thumbImgListener;
  // image paths joined by '@'
  StringBuffer buff;
  private DSKernel mDSKernel;
  private static final String TAG = "SendRotarion";

  public SendRotarion(Context context,DSKernel mDSKernel) {
      this.mContext =  context;
      this.mDSKernel = mDSKernel;
  }
  /**
   * Lazy singleton: only the context and kernel from the first call are kept, and later calls
   * return that same instance and ignore their arguments.
   */
  public static SendRotarion getInstance(Context context,DSKernel mDSKernel) {

      if (mInstance == null) {

          mInstance = new SendRotarion(context,mDSKernel);


      }

      return mInstance;
  }
  public void sendRotarion(final Activity activity,final onCreateThumbImgListener l) {
      this.activity = activity;
     // GalleryFinal multi-select with request code 1 and at most 9 picks; the result arrives in
     // onHanlderSuccess.
     GalleryFinal.openGalleryMuti(1,9, new GalleryFinal.OnHanlderResultCallback() {
         @Override
         public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
          final List<String> list = new ArrayList<String>();
             buff = new StringBuffer();

             // An empty selection does nothing, so nothing is saved and nothing is sent.
             if (resultList.size() > 0) {
                 list.clear();
                 String events =  DbSQLite.GetSysParm("imgsPath","");
                 if(!"".equals(events)) {
                     String[]arr = events.split("@");
                     for(int i = 0; i < arr.length;i++) {
                         // Paths that no longer decode to a bitmap are dropped here, so deleted or
                         // broken images leave the stored list on the next save.
                         if (MyImgUtil.decodeBitmap(arr[i]) != null ) {
                             list.add(arr[i]);
                             buff.append(arr[i]+"@");
                         }
                     }
                 }
                 for (PhotoInfo temp : resultList) {
                     list.add(temp.getPhotoPath());
                     buff.append(temp.getPhotoPath()+"@");
                     Log.e(TAG,"path值:"+temp.getPhotoPath()+"buff值:"+buff.toString());
                 }
                 // If saving fails, the error is only printed; the listener call, the activity
                 // update and the send still run.
                 try {
                     DbSQLite.SetSysParm("imgsPath", buff.toString());
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
              if(l != null) {
                  l.onCreateThumbImg(list);
              }
                // Only these two activity types receive the '@'-joined path string; any other
                // activity skips this update but still gets the files sent.
                if(activity instanceof DoubleScreenSettingActivity) {
                    ((DoubleScreenSettingActivity)activity).changeUrl(buff.toString());
                } else if(activity instanceof NativeDoubleScreenSettingActivity) {
                    ((NativeDoubleScreenSettingActivity)activity).changeUrl(buff.toString());
                }
             // The whole merged list is sent, saved paths as well as new ones, so the secondary
             // screen gets the full set each time.
             sendImgFiles(list);
             }
         }

         @Override
         public void onHanlderFailure(int requestCode, String errorMsg) {
             showToast(errorMsg);
         }
     });
 }
    /**
     * Picks a single image. Only the first path is used, and the caller must be a
     * DoubleScreenSettingActivity because of the unconditional cast below.
     */
    public void sendRotarionCode(final Activity activity) {
        this.activity = activity;
        GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                final List<String> list = new ArrayList<String>();

                if (resultList.size() > 0) {
                    list.clear();
                    StringBuffer buff = new StringBuffer();
                    for (PhotoInfo temp : resultList) {
                        list.add(temp.getPhotoPath());
                        buff.append(temp.getPhotoPath()+"@");
                    }
                    // showImg sends the file and, once it arrives, sends the welcome-image command
                    // for it.
                    showImg(activity,list.get(0));
                    ((DoubleScreenSettingActivity)activity).changeCodeImg(list.get(0));
                    SharedPreferences sharedPreferences=activity.getSharedPreferences("PicUrl", Context.MODE_PRIVATE);

                    SharedPreferences.Editor  editor = sharedPreferences.edit();

                    editor.putString("picCode",list.get(0));
                    // commit writes the preference at once on this callback thread and returns
                    // only when the write is done.
                    editor.commit();
                }
            }
            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        });
    }
    private void sendImgFiles(final List<String> imgsPath) {
        taskId_sendImgsText = SharedPreferencesUtil.getLong(mContext,IMGS_ID);

        JSONObject param = new JSONObject();
        try {
            // The transfer parameter sent to the secondary side is the JSON
            // {"rotation_time":2000}.
            param.put("rotation_time", 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A single missing file stops the whole send with a toast naming it. For example, [a,
        // missing, c] sends nothing, not even a.
        for(String imgsPath1 : imgsPath) {
            File file = new File(imgsPath1);
            if (!file.exists()) {
                Toast.makeText(mContext, imgsPath1+"目录文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.e(TAG,"sendImgFiles发送图片param值:"+param.toString());
        // The id returned here replaces the value read from preferences, so showImgs and the saved
        // preference both refer to this transfer.
        taskId_sendImgsText = mDSKernel.sendFiles(ApplicationExt.PACKAGE_OF_VICE, param.toString(), imgsPath, new ISendFilesCallback() {
            @Override
            public void onAllSendSuccess(long taskId) {
                // The toast is posted to the activity's UI thread, whatever thread delivers this
                // callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发布成功,请到副屏幕查看");
                    }
                });

                // Only after every file has arrived is the secondary side told to show images, and
                // then the task id is saved under IMGS_ID.
                showImgs();
               SharedPreferencesUtil.put(mContext,IMGS_ID,taskId_sendImgsText);
            }

            @Override
            public void onSendProcess(final String filePath, final long pos, final long fileSize) {
            }
            @Override
            public void onSendSuccess(final String filePath, final long fileId) {
                Log.i(TAG,"3");
            }

            @Override
            public void onSendFaile(final int fileId, final String error) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"4");
                        showToast("发送失败");
                    }
                });
            }

            @Override
            public void onSendFileFaile(String filePath, int fileId, String error) {
                Log.i(TAG,"5");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送文件失败!");
                    }
                });
            }


        });
    }
    /**
     * Works like sendImgFiles, except that its success toast also shows the parameter JSON.
     */
    private void sendImgFilesCode(final List<String> imgsPath) {
        taskId_sendImgsText = SharedPreferencesUtil.getLong(mContext,IMGS_ID);
        JSONObject param = new JSONObject();
        try {
            param.put("rotation_time",2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(String imgsPath1 : imgsPath) {
            File file = new File(imgsPath1);
            if (!file.exists()) {
                Toast.makeText(mContext, imgsPath1+"目录文件不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Log.e(TAG,"sendImgFiles发送图片param值:"+param.toString());
        taskId_sendImgsText = mDSKernel.sendFiles(ApplicationExt.PACKAGE_OF_VICE, param.toString(), imgsPath, new ISendFilesCallback() {
            @Override
            public void onAllSendSuccess(long taskId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("二维码发送文件成功"+param.toString());
                    }
                });
                showImgs();
                SharedPreferencesUtil.put(mContext,IMGS_ID,taskId_sendImgsText);
            }

            @Override
            public void onSendProcess(final String filePath, final long pos, final long fileSize) {
            }
            @Override
            public void onSendSuccess(final String filePath, final long fileId) {
                Log.i(TAG,"3");
            }

            @Override
            public void onSendFaile(final int fileId, final String error) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"4");
                        showToast("发送失败");
                    }
                });
            }

            @Override
            public void onSendFileFaile(String filePath, int fileId, String error) {
                Log.i(TAG,"5");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("发送文件失败!");
                    }
                });
            }


        });
    }
    /**
     * Sends one file. On success it sends a SHOW_IMG_WELCOME command tied to showImgTaskId;
     * progress and failure show nothing.
     */
    private void showImg(final Activity activity,String pathBig) {
        showImgTaskId = mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, pathBig, new ISendCallback() {
            @Override
            public void onSendSuccess(long l) {
                String jsonImg = UPacketFactory.createJson(DataModel.SHOW_IMG_WELCOME, "");
                mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, jsonImg, showImgTaskId, null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("二维码图片发送文件成功" + jsonImg.toString());
                    }
                });
            }

            @Override
            public void onSendProcess(final long total, final long sent) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onSendFail(final int error, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }
    /**
     * Sends an IMAGES command tied to the last transfer's task id; the null callback means the
     * result of the command is not reported.
     */
    private void showImgs() {
        String jsonImgs = UPacketFactory.createJson(DataModel.IMAGES, "");
        Log.e(TAG,"showImgs值:"+jsonImgs.toString());
        mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, jsonImgs, taskId_sendImgsText, null);
    }
    /**
     * Only an empty path is rejected here; whether the file exists is not checked before sendFile.
     */
    public void sendVideoFile(final Activity activity, final String videoPath) {
        this.activity = activity;
        taskId_sendImgsText = SharedPreferencesUtil.getLong(mContext,VIDEO_ID);

        JSONObject param = new JSONObject();
        try {
            param.put("rotation_time",2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       if("".equals(videoPath)) {
           Toast.makeText(mContext, videoPath + "目录文件不存在", Toast.LENGTH_SHORT).show();
           return;
       }
       // The flag is reset only in onSendSuccess or onSendFail. If neither callback runs, the flag
       // stays false and every later call only shows the "sending" toast.
       if (isNotSendding) {
                      isNotSendding = false;

       Log.e(TAG,"sendVideoFile发送视频param值:"+param.toString());

           taskId_sendImgsText = mDSKernel.sendFile(ApplicationExt.PACKAGE_OF_VICE, videoPath, new ISendCallback() {
                              @Override
                              public void onSendSuccess(long l) {
                                  Log.i("sunmi", "这里表示发送成功"+l);
                                  activity.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          showToast("发布成功,请到副屏幕查看");
                                      }
                                  });
                                  // The play-video command is sent first, then the transfer's task
                                  // id is saved under VIDEO_ID and the guard is released.
                                  showVideo();
                                  SharedPreferencesUtil.put(mContext,VIDEO_ID,taskId_sendImgsText);
                                  isNotSendding = true;
                              }

                              @Override
                              public void onSendFail(int i, String s) {
                                  Log.i("sunmi", "---:"+s);
                                  isNotSendding = true;
                                  activity.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          showToast("发送视频失败");
                                      }
                                  });
                              }

                              @Override
                              public void onSendProcess(long l, long l1) {

                              }

                          });
                      }else {
                          showToast("文件正在发送中,请稍等...");
                      }
        }

         /**
          * Uses the shared taskId_sendImgsText, so if an image send starts before this runs, the
          * command refers to that newer task.
          */
         private void showVideo() {
                   String jsonVideo = UPacketFactory.createJson(DataModel.VIDEO, "");
                   mDSKernel.sendCMD(ApplicationExt.PACKAGE_OF_VICE, jsonVideo, taskId_sendImgsText,null);
                 }


  /**
   * Does nothing until one of the sending entry points has stored an activity.
   */
  private void showToast(String msg) {
      if (null != activity) {
          Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
      }
  }
    public void setOnCreateThumbImgListener(onCreateThumbImgListener l) {
        thumbImgListener = l;
    }

    /**
     * Receives the full path list (saved paths plus new picks) after it has been saved and before
     * the files are sent.
     */
    public interface onCreateThumbImgListener {
        public void onCreateThumbImg(List<String> imgsPath);
    }
  }
