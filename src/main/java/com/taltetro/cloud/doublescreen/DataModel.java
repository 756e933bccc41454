package com.taltetro.cloud.doublescreen;

/**
 * 主屏与副屏之间传递的数据类型(Data.dataModel)
 */
public enum DataModel {
    TEXT,             // 文本/json数据
    SHOW_IMG_WELCOME, // 单张图片(二维码/欢迎图)
    IMAGES,           // 多张图片轮播
    VIDEO,            // 视频
    OPEN_APP          // 打开副屏应用
}
