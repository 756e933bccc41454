/*
 * Plays four short sound effects through one SoundPool owned by a single lazily created instance.
 * The constructor checks that each sound file exists under the SD card root and copies it out of
 * the app assets when absent. It then loads each file and records the returned sound ID, keyed by
 * asset path. Each play method finds its ID by the file's position in assetPaths and plays it once
 * at full volume.
 */
package com.dralero.cpay.midsdk.dev.define.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 声音效果
 */
public class SoundEffectManager {


    private static final PrivateLogger logger = PrivateLogger.getDefaultInstance();

    private static final String TAG = SoundEffectManager.class.getSimpleName();

    /**
     * Order matters because the play methods pick their file by index, from 0 for beep through 3
     * for success. The same relative path serves as asset name, SD card path and idMap key.
     */
    private static String[] assetPaths = new String[]{
            "sound_effects/beep.ogg",
            "sound_effects/failure.ogg",
            "sound_effects/pineffect.ogg",
            "sound_effects/success.ogg"
    };

    private static SoundEffectManager instance;

    private Map<String, Integer> idMap = new HashMap<>();

    /**
     * Allows up to four streams at once on the music audio stream.
     */
    private SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

    private boolean loadedFlag = false;

    /**
     * Only the first caller's Context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static SoundEffectManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundEffectManager(context);
        }
        return instance;
    }

    private SoundEffectManager(Context context) {
        String dir = Utils.getSDCardRootPath() + File.separator;
        // 预加载音效，SD卡上没有时先从assets复制
        for (String assetPath : assetPaths) {
            logger.verbose(TAG, "预加载音效：" + assetPath);
            File file = new File(dir + assetPath);
            if (!file.exists()) {
                copy(context, assetPath);
            }
            int id = soundPool.load(dir + assetPath, 1);
            idMap.put(assetPath, id);
        }
    }


    private boolean copy(Context context, String assetSrcPath) {
        try {
            InputStream inputStream = new BufferedInputStream(context.getAssets().open(assetSrcPath));
            // mkdir creates one directory level only, so the SD card root itself must already
            // exist.
            File path = new File(Utils.getSDCardRootPath() + "/sound_effects");
            if (!path.exists()) {
                path.mkdir();
            }
            File file = new File(Utils.getSDCardRootPath() + File.separator + assetSrcPath);
            BufferedOutputStream bos =
                    new BufferedOutputStream(new FileOutputStream(file));

            // Copies in 100 KB chunks until read returns -1; any IOException is logged and
            // reported as false.
            byte[] buf = new byte[100 * 1024];
            int len = 0;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();
        } catch (IOException e) {
            logger.warn(TAG, "复制文件失败，" + assetSrcPath);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void playBeep() {
        // The arguments are left and right volume 1, priority 0, loop 0 for a single play, and
        // rate 1 for normal speed.
        int id = idMap.get(assetPaths[0]);
        soundPool.play(id, 1,
                1, 0, 0, 1);
    }

    public void playFailure() {
        int id = idMap.get(assetPaths[1]);
        soundPool.play(id, 1,
                1, 0, 0, 1);
    }

    public void playPinEffect() {
        int id = idMap.get(assetPaths[2]);
        soundPool.play(id, 1,
                1, 0, 0, 1);
    }

    public void playSuccess() {
        int id = idMap.get(assetPaths[3]);
        soundPool.play(id, 1,
                1, 0, 0, 1);
    }
}
