/*
 * Renders a Code 128 barcode as a bitmap. ZXing's MultiFormatWriter encodes the text into a bit
 * matrix of at least the configured size, and each set module becomes a black pixel and each clear
 * one a white pixel.
 */
package com.taltetro.cloud.pos.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成商品条码(Code 128)图片, 用于标签预览
 */
public class Ecoad {

    private int mWidth;
    private int mHeight;

    /**
     * @param width  图片宽度(像素)
     * @param height 图片高度(像素)
     */
    public Ecoad(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @param content 条码内容(商品编码)
     * @return 条码图片
     */
    public Bitmap bitmap1(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // A zero margin drops the quiet zone, so the bars fill the requested width.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, mWidth, mHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The bitmap takes the matrix size rather than mWidth/mHeight, because the encoder may
        // return a wider matrix when the code needs more modules than the requested width allows.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
