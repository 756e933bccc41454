/*
 * Stand-in for the Tencent MID SDK's FileMidStore: keeps the mid and its
 * record in files of the app's private files directory.
 */
package com.tencent.mid.cache;

import android.content.Context;

import com.tencent.mid.api.MidEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMidStore extends MidStore {

    private final File midFile;
    private final File recordFile;

    public FileMidStore(Context context) {
        midFile = new File(context.getFilesDir(), "tencent_mid");
        recordFile = new File(context.getFilesDir(), "tencent_mid_record");
    }

    @Override
    public MidEntity getMid() {
        return MidEntity.fromJson(read(midFile));
    }

    @Override
    public void saveMid(MidEntity entity) {
        write(midFile, entity.toJson());
    }

    @Override
    public MidRecord getRecord() {
        return MidRecord.fromJson(read(recordFile));
    }

    @Override
    public void saveRecord(MidRecord record) {
        write(recordFile, record.toJson());
    }

    @Override
    public void clear() {
        midFile.delete();
        recordFile.delete();
    }

    private static String read(File f) {
        if (!f.exists()) {
            return null;
        }
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void write(File f, String text) {
        if (text == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
