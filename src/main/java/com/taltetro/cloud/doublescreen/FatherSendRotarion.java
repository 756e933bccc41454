/*
 * Base for picking images for a secondary display. sendRotarion opens a multi-select gallery and
 * adds the picks to the '@'-separated path list stored in the imgsPath system parameter. It then
 * hands the combined list to the given listener and to the activity. sendRotarionCode picks one
 * image and passes it to the subclass's showImg, to the activity and to SharedPreferences. Both
 * success callbacks cast the activity to DoubleScreenSettingFatherActivity, so callers must pass
 * one. The activity field is overwritten on each call and read by showToast.
 */
package com.taltetro.cloud.doublescreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.MyImgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 双屏广告轮播 需要的父类
 */
public abstract class FatherSendRotarion {
	private Context mContext;
	private Activity activity;
	public FatherSendRotarion(Context mContext) {
		this.mContext =  mContext;
	}

	StringBuffer buff;
	private static final String IMGS_ID = "LXY";
	private static final String VIDEO_ID = "VXY";
	private static final String TAG = "FatherSendRotarion";

	/**
	 * 轮播图添加动作
	 */
	public void sendRotarion(final Activity activity,final onCreateThumbImgListener l) {
		this.activity = activity;
		GalleryFinal.openGalleryMuti(1, 9, new GalleryFinal.OnHanlderResultCallback() {
			@Override
			public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
				List<String> list = new ArrayList<>();
				buff = new StringBuffer();
				if(resultList.size() > 0) {
					list.clear();
					// A previously saved path is kept only if it still decodes as a bitmap, so
					// deleted or unreadable files drop out of the stored list.
					String puthPath = DbSQLite.GetSysParm("imgsPath", "");
					if(!"".equals(puthPath)) {
						String[] str = puthPath.split("@");
						for(int i = 0; i < str.length; i++) {
							if(MyImgUtil.decodeBitmap(str[i]) != null) {
								list.add(str[i]);
								buff.append(str[i] + "@");
							}
						}
					}
					
					// New picks are added after the retained paths. The stored string keeps a
					// trailing '@', which split discards on the next read.
					for(PhotoInfo photoInfo : resultList) {
						list.add(photoInfo.getPhotoPath());
						buff.append(photoInfo.getPhotoPath() + "@");
						Log.e(TAG, "path值:" + photoInfo.getPhotoPath() + "buff值:" + buff.toString());
					}
					
					// A failed save is only logged, and the listener and activity still receive
					// the new list.
					try {
						DbSQLite.SetSysParm("imgsPath", buff.toString());
					}catch(Exception e) {
						e.printStackTrace();
					}
					
					if(l != null) {
						l.onCreateThumbImg(list);
					}
					DoubleScreenSettingFatherActivity dActivity = (DoubleScreenSettingFatherActivity) activity;
					dActivity.changeUrl(buff.toString());
				}
			}

			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
				showToast(errorMsg);
			}
		});
	}
	
	/**
	 * 	设置收款二维码
	 */
	public void sendRotarionCode(final Activity activity) {
		this.activity = activity;
		GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
			
			@Override
			public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
				List<String> list = new ArrayList<>();
				// Only the first picked path is used. It goes to showImg, to the activity and to
				// the picCode key of the PicUrl preferences.
				if(resultList.size() > 0) {
					list.clear();
					StringBuffer buff = new StringBuffer();
					for(PhotoInfo photoInfo : resultList) {
						list.add(photoInfo.getPhotoPath());
						buff.append(photoInfo.getPhotoPath() + "@");
					}
					showImg(list.get(0));
					DoubleScreenSettingFatherActivity dActivity = (DoubleScreenSettingFatherActivity) activity;
					dActivity.changeCodeImg(list.get(0));
					SharedPreferences sp = activity.getSharedPreferences("PicUrl",Activity.MODE_PRIVATE);
					SharedPreferences.Editor spe = sp.edit();
					spe.putString("picCode", list.get(0));
					// commit writes synchronously on the calling thread.
					spe.commit();
				}
			}
			
			@Override
			public void onHanlderFailure(int requestCode, String errorMsg) {
				
			}
		});
	}
	
	/**
	 * 	设置副屏显示二维码
	 */
	abstract public void showImg(String path);
	
	/**
	 * Does nothing until one of the send methods has stored an activity.
	 */
	private void showToast(String errorMsg) {
		if(activity != null) {
			Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	public static interface onCreateThumbImgListener {
		void onCreateThumbImg(List<String> paths);
	}

	private onCreateThumbImgListener l;
	public void setOnCreateThumbImgListener(onCreateThumbImgListener l) {
		this.l = l;
	}
}
