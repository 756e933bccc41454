/*
 * Reports whether any camera faces back by walking every camera index with one reused CameraInfo.
 * No cameras, or any exception from the camera API, gives false.
 */
package com.taltetro.cloud.pos.util;

import android.hardware.Camera;

/**
 * 摄像头检查
 */
public class CameraProvider {

    /**
     * 是否有后置摄像头
     */
    public static boolean hasBackFacingCamera() {
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
