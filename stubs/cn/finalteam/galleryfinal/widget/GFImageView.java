/*
 * Stand-in for GalleryFinal's GFImageView: a plain ImageView.
 */
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
    }
}
