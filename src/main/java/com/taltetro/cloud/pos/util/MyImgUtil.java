/*
 * Shrinks image files to JPEG bytes and holds a bitmap memory cache. decodeBitmap first reads only
 * the file's bounds and gets a sample size from computeSampleSize that keeps the decode near
 * 1024*800 pixels. It then rescales the result to about 1024*600 pixels of area and compresses it.
 * The LruCache is built lazily inside getBitmapFromMemCache, and addBitmapToMemoryCache reaches it
 * through that lookup first.
 */
package com.taltetro.cloud.pos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class MyImgUtil {
    private static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();    //图片内存缓存

    private static LruCache<String, Bitmap> mMemoryCache;   //图片强引用缓存

    /**
     * 讲原生图片进行等尺寸等比例压缩图片大小 (保持长宽比，调整图片的长宽尺寸)
     *
     * @param filepath 原生图片路径名
     * @return 压缩后的JPEG图片字节数组，失败时返回null
     */
    public static byte[] decodeBitmap(String filepath) {
        byte[] bitmaps = null;
        //指定缩放的图像分辨率  w*h
        int w = 1024, h = 600;

        FileInputStream is = null;
        ByteArrayOutputStream baos = null;

        BitmapFactory.Options ops = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, so orign
        // is not a usable bitmap at this point.
        ops.inJustDecodeBounds = true;
        Bitmap orign = BitmapFactory.decodeFile(filepath, ops);
        int s = 1;
        //采样时允许的最大像素数 1024*800
        s = computeSampleSize(ops, -1, 1024 * 800);
        //计算缩放倍数
        ops.inSampleSize = s;
        ops.inJustDecodeBounds = false;
        //实例化缩放后的图像
        ops.inPurgeable = true;
        ops.inInputShareable = true;
        ops.inDither = false;
        ops.inPurgeable = true;
        ops.inTempStorage = new byte[16 * 1024];
        try {
            is = new FileInputStream(filepath);
            // The second pass decodes real pixels at the sample size, and outWidth and outHeight
            // now hold the sampled size.
            orign = BitmapFactory.decodeFileDescriptor(is.getFD(), null, ops);
            if (orign == null) {
                return null;
            }
            // Example: 4000x3000 sampled by 4 becomes 1000x750, so scale = sqrt(614400/750000) ≈
            // 0.905 and the output is 905x678. A 500x300 file gives about 2.02, so small images
            // are enlarged.
            double scale = getScaling(ops.outWidth * ops.outHeight, w * h);
            Bitmap scaled = Bitmap.createScaledBitmap(orign, (int) (ops.outWidth * scale), (int) (ops.outHeight * scale), true);
            orign.recycle();

            //实例化图像流
            baos = new ByteArrayOutputStream();
            //图像压缩后写入流
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            scaled.recycle();
            bitmaps = baos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.gc();
        }
        return bitmaps;
    }

    /**
     * 获取缩放系数
     *
     * @param src 原图像的显示范围
     * @param des 目标图像的显示范围
     * @return 缩放系数
     */
    private static double getScaling(int src, int des) {
        /*
         *原图像(src)的显示面积： w*h，目标图像(des)的显示面积：w*n*w*n
         *则w*h*S=w*n*w*n S=n*n*w/h  当h=480 n=800 求得 s = 5/3*w 分辨率的纵横比大于这个值时降采样，否则升采样
         */
        double scale = Math.sqrt((double) des / (double) src);
        // The square root of the area ratio is a per-side factor, so scaling both sides by it
        // keeps the aspect ratio and brings the area close to des.
        return scale;
    }

    /**
     * 计算图片的缩放值
     *
     * @param options        获取图片的原始尺寸
     * @return 系统自动计算得到的缩放系数，为2的幂次
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        //计算缩放大小
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        //校正这个值为2的幂次，系统处理图片时是依2的幂次计算的
        int roundedSize;
        // Sizes up to 8 round up to the next power of two (3 becomes 4, 5 becomes 8). Larger sizes
        // round up to a multiple of eight (10 becomes 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 计算缩放大小
     *
     * @param options        获取图片的原始尺寸
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        //获取图片原始尺寸
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest factor that keeps the pixel count at or under maxNumOfPixels.
        // upperBound is the largest factor that keeps both sides at least minSideLength. A value
        // of -1 turns a limit off, giving 1 and 128.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits off the result is 1. With only the pixel limit, as decodeBitmap passes,
        // lowerBound is used.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static void addBitmapToMemoryCache( String key, Bitmap bitmap) {
        // An existing key is never replaced, and this lookup also creates the cache on first use.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache( String key) {
        // 获取到可用内存的最大值，使用内存超出这个值会引起OutOfMemory异常。
        // LruCache通过构造函数传入缓存值，以KB为单位。
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 使用最大可用内存值的1/8作为缓存的大小。
        int cacheSize = maxMemory / 8;
        if (mMemoryCache == null) {
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

                // Entries are weighed in KB to match the KB capacity, so the cache evicts by
                // memory used rather than by entry count.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return mMemoryCache.get(key);
    }
}
