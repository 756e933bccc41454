/*
 * Lists serial device paths in two steps. getDriverRoots reads the driver table and keeps the path
 * prefix of each serial driver, then getAllDevices matches the entries of the device directory
 * against those prefixes. A failure reading the driver table is logged and yields an empty array,
 * and so does a missing or unreadable device directory.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 查找本机的串口设备: 读取 /proc/tty/drivers 中类型为 serial 的驱动,
 * 列出 /dev 下属于这些驱动的设备文件(如 /dev/ttyS0, /dev/ttyUSB0).
 * 系统属性 serialport.drivers / serialport.dev 可把驱动表和设备目录指向本机别处(例如指向文件的串口).
 */
public class SerialPortFinder {

    private static final String TAG = "SerialPortFinder";

    /**
     * @return 串口驱动的设备路径前缀, 如 /dev/ttyS
     */
    private ArrayList<String> getDriverRoots() throws IOException {
        ArrayList<String> roots = new ArrayList<String>();
        LineNumberReader r = new LineNumberReader(new FileReader(System.getProperty("serialport.drivers", "/proc/tty/drivers")));
        try {
            String l;
            while ((l = r.readLine()) != null) {
                // 格式: 驱动名 设备路径 主设备号 次设备号范围 类型
                String[] w = l.trim().split(" +");
                if ((w.length >= 5) && (w[w.length - 1].equals("serial"))) {
                    Log.d(TAG, "Found new driver " + w[0] + " on " + w[w.length - 4]);
                    roots.add(w[w.length - 4]);
                }
            }
        } finally {
            r.close();
        }
        return roots;
    }

    /**
     * @return 所有串口设备的路径, 按驱动顺序排列
     */
    public String[] getAllDevices() {
        ArrayList<String> devices = new ArrayList<String>();
        try {
            ArrayList<String> roots = getDriverRoots();
            File[] files = new File(System.getProperty("serialport.dev", "/dev")).listFiles();
            if (files != null) {
                // 按设备号顺序: ttyS2 在 ttyS10 之前
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        String n1 = f1.getName();
                        String n2 = f2.getName();
                        // Length is compared before text because, as plain strings, "ttyS10" sorts
                        // before "ttyS2".
                        if (n1.length() != n2.length()) {
                            return n1.length() - n2.length();
                        }
                        return n1.compareTo(n2);
                    }
                });
                for (String root : roots) {
                    for (File file : files) {
                        String path = file.getAbsolutePath();
                        // This is a plain prefix test on absolute paths, so the roots must name
                        // paths inside the listed directory. The contains check keeps a device
                        // that matches two roots from being listed twice.
                        if (path.startsWith(root) && !devices.contains(path)) {
                            Log.d(TAG, "Found new device: " + path);
                            devices.add(path);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "读取串口驱动列表失败: " + e.getMessage());
        }
        return devices.toArray(new String[devices.size()]);
    }
}
