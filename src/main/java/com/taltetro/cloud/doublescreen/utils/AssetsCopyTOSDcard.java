/*
 * Copies an asset path to external storage. AssetToSD asks the AssetManager for children. A
 * non-empty list means a directory: it is created and each entry is copied by recursion, with both
 * paths extended by the child name. Anything else is copied as a single file.
 */
package com.taltetro.cloud.doublescreen.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把assets里的文件(或目录)复制到SD卡
 */
public class AssetsCopyTOSDcard {
    private static final String TAG = "AssetsCopyTOSDcard";
    private Context mContext;

    public AssetsCopyTOSDcard(Context context) {
        this.mContext = context;
    }

    /**
     * @param assetpath assets中的路径,如 video/myvideo.mp4
     * @param SDpath    目标文件路径
     */
    public void AssetToSD(String assetpath, String SDpath) {
        AssetManager asset = mContext.getAssets();
        String[] children = null;
        try {
            // If listing fails, children stays null and the path is treated as a file.
            children = asset.list(assetpath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (children != null && children.length > 0) {
            // 目录:逐个复制
            File dir = new File(SDpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            for (String child : children) {
                AssetToSD(assetpath + "/" + child, SDpath + "/" + child);
            }
            return;
        }
        File file = new File(SDpath);
        // An existing target is left as it is, so repeated calls copy only missing files and never
        // refresh a changed asset.
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = asset.open(assetpath);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            Log.e(TAG, "复制文件失败:" + assetpath, e);
            // A failed copy deletes the partial target; otherwise the existence check above would
            // skip it on every later call.
            file.delete();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
