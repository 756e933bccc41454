package com.taltetro.cloud.face;

/**
 * 相机参数实体聚合类
 */
public class MyCameraParemeter {

    /**
     * 图片尺寸：x = width, y = height；宽为 -1 表示尚未设置
     */
    private int[] picWH = {-1,0};
    /**
     * 预览尺寸：x = width, y = height；宽为 -1 表示尚未设置
     */
    private int[] previewWH = {-1,0};

    public int[] getPicWH() {
        return picWH;
    }

    public void setPicWH(int[] picWH) {
        this.picWH = picWH;
    }

    public int[] getPreviewWH() {
        return previewWH;
    }

    public void setPreviewWH(int[] previewWH) {
        this.previewWH = previewWH;
    }
}
