/*
 * Stand-in for the GalleryFinal image picker library (cn.finalteam.galleryfinal.GalleryFinal).
 * The picker activities and their image loader are not part of this build, so opening the
 * gallery reports failure to the callback (onHanlderFailure) instead of returning photos.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {

    private static final String GALLERY_UNAVAILABLE = "图片选择器不可用";

    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        if (callback != null) {
            callback.onHanlderFailure(requestCode, GALLERY_UNAVAILABLE);
        }
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (callback != null) {
            callback.onHanlderFailure(requestCode, GALLERY_UNAVAILABLE);
        }
    }
}
