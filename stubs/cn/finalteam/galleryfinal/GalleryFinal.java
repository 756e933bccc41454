/*
 * Stand-in for the GalleryFinal image picker library (cn.finalteam.galleryfinal.GalleryFinal).
 * The picker activities and their image loader are not part of this build, so opening the
 * gallery reports failure to the callback (onHanlderFailure) instead of returning photos, unless the
 * system property galleryfinal.photos names image files (separated by the path separator): those are
 * then returned as the user's pick.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    private static final String GALLERY_UNAVAILABLE = "图片选择器不可用";

    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        openGalleryMuti(requestCode, 1, callback);
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        // Unlike GalleryFinal, which opens its picker activity, this answers at once from the
        // galleryfinal.photos property.
        for (String path : System.getProperty("galleryfinal.photos", "").split(File.pathSeparator)) {
            if (path.length() > 0 && photos.size() < maxSize) {
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoPath(path);
                photos.add(photo);
            }
        }
        if (callback == null) {
            return;
        }
        if (photos.isEmpty()) {
            callback.onHanlderFailure(requestCode, GALLERY_UNAVAILABLE);
        } else {
            callback.onHanlderSuccess(requestCode, photos);
        }
    }
}
