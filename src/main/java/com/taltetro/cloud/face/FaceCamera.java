/*
 * Opens the device camera, sets the largest supported picture and preview sizes, and shows the
 * preview on a SurfaceView. The camera is opened in onCreate, and the preview starts only in
 * surfaceChanged once the surface exists. snapIt takes a picture. The JPEG callback shows a toast
 * saying whether the data decoded, then releases the camera and finishes the activity. onDestroy
 * releases the camera only if the callback has not already done so.
 */
package com.taltetro.cloud.face;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;

import java.io.IOException;
import java.util.List;

public class FaceCamera extends Activity implements SurfaceHolder.Callback{

    /**
     * Null when opening failed or after capturedIt released it, which is what onDestroy checks.
     */
    private Camera cameraObject;
    private SurfaceHolder holdMe;
    /**
     * The bitmap is decoded only to tell success from failure and is not kept.
     */
    private Camera.PictureCallback capturedIt=new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
    // convert byte array into bitmap
            Bitmap bytesBitmap = BitmapFactory.decodeByteArray(data,0,data.length);
            if (bytesBitmap == null) {
                Toast.makeText(getApplicationContext(), "not taken", Toast.LENGTH_SHORT).show();
            }
            else {
              Toast.makeText(getApplicationContext(), "taken", Toast.LENGTH_SHORT).show();
            }
            // Releasing and clearing the field here keeps onDestroy from releasing the same camera
            // a second time.
            cameraObject.release();
            cameraObject = null;
            finish();
        }
    };
    public Camera isCameraAvailiable(){//打开摄像头，失败时返回 null
        Camera object = null;
        try {
            // Opens the first back-facing camera; any exception, such as the camera already being
            // in use, leaves null.
            object = Camera.open();
        }
        catch (Exception e){
        }
        return object;
    }
    public void snapIt(View view){
        // Shutter and raw callbacks are null, so only the JPEG data reaches capturedIt.
        cameraObject.takePicture(null, null, capturedIt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_camera);

        cameraObject = isCameraAvailiable();
        // Without a camera the activity closes before the surface callback is registered, so
        // surfaceChanged is never reached with a null camera.
        if (cameraObject == null) {
            Toast.makeText(getApplicationContext(), "camera not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SurfaceView mySurfaceView=(SurfaceView)findViewById(R.id.camera_preview);
        holdMe = mySurfaceView.getHolder();
        holdMe.addCallback(FaceCamera.this);
        MyCameraParemeter myCameraParemeter = parameters(cameraObject);
        Camera.Parameters paramtent = cameraObject.getParameters();
        paramtent.setPreviewSize(myCameraParemeter.getPreviewWH()[0],myCameraParemeter.getPreviewWH()[1]);
        paramtent.setPictureSize(myCameraParemeter.getPicWH()[0],myCameraParemeter.getPicWH()[1]);
        Log.i("pictureSize",myCameraParemeter.getPicWH()[0]+" x "+myCameraParemeter.getPicWH()[1]+"final");
        Log.i("previewSize",myCameraParemeter.getPreviewWH()[0]+" x "+myCameraParemeter.getPreviewWH()[1]+"final");
        cameraObject.setParameters(paramtent);
    }
    //计算图像和预览图像的最大值
    public MyCameraParemeter parameters(Camera camera){
        List<Camera.Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();
        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
        MyCameraParemeter myCameraParemeter = new MyCameraParemeter();
        // Only widths are compared, and because of <= a later size with equal width replaces an
        // earlier one. For example, 640x480, 1280x960, 1280x720 ends at 1280x720. The getters
        // return the arrays themselves, so these writes update myCameraParemeter directly. An
        // empty list leaves the width at -1.
        for(int i=0;i<pictureSizes.size();i++){
            Camera.Size size = pictureSizes.get(i);
            if(-1==myCameraParemeter.getPicWH()[0]){
                myCameraParemeter.getPicWH()[0] = size.width;
                myCameraParemeter.getPicWH()[1] = size.height;
            }else{
                // 取较大的作为最终结果
                if(myCameraParemeter.getPicWH()[0]<=size.width){
                    myCameraParemeter.getPicWH()[0] = size.width;
                    myCameraParemeter.getPicWH()[1] = size.height;
                }
            }
            Log.i("pictureSize",size.width+" x "+size.height);
        }
        // Preview sizes follow the same rule, using their own array.
        for(int i=0;i<previewSizes.size();i++){
            Camera.Size size = previewSizes.get(i);
            if(-1==myCameraParemeter.getPreviewWH()[0]){
                myCameraParemeter.getPreviewWH()[0] = size.width;
                myCameraParemeter.getPreviewWH()[1] = size.height;
            }else{
                if(myCameraParemeter.getPreviewWH()[0]<=size.width){
                    myCameraParemeter.getPreviewWH()[0] = size.width;
                    myCameraParemeter.getPreviewWH()[1] = size.height;
                }
            }
            Log.i("previewSize",size.width+" x "+size.height);
        }
        return myCameraParemeter;
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
        try{
            // Runs once the surface has a size; if setPreviewDisplay throws IOException, the
            // preview is not started.
            cameraObject.setPreviewDisplay(holder);
            cameraObject.startPreview();
        }
        catch (IOException ioe){

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder){

    }

    @Override
    protected void onDestroy() {
        // Skipped when capturedIt already released the camera or when opening failed.
        if (cameraObject != null) {
            cameraObject.release();
            cameraObject = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder){

    }
}
