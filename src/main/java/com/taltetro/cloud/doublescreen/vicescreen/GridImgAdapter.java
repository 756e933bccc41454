/*
 * Shows a grid of image tiles built from a list of image strings, followed by one extra tile with
 * a plus icon. getView turns each string into a bitmap through MyImgUtil's memory cache, and on a
 * miss it decodes the bytes from MyImgUtil.decodeBitmap, crops them to a centred square and caches
 * the result. notifyDataSetChanged(List) rebuilds the list from only the entries that decode, then
 * redraws the grid.
 */
package com.taltetro.cloud.doublescreen.vicescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.util.MyImgUtil;

import java.util.ArrayList;
import java.util.List;

public class GridImgAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the list it is given, so clearing or filling it here
     * changes that same list object for the caller.
     */
    private List<String> imgss = new ArrayList<String>();
    /**
     * Scratch copy that lets notifyDataSetChanged(List) read the new entries while imgss is being
     * cleared.
     */
    private List<String> imgssTep = new ArrayList<String>();
    private Context context;

    public GridImgAdapter(List<String> imgs, Context context) {
        this.imgss = imgs;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One more than the image count, for the trailing plus tile, so an empty list still gives
        // one tile.
        return imgss.size() + 1;
    }

    @Override
    public String getItem(int position) {
        if (position < imgss.size()) {
            return imgss.get(position);
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_gridimgitem, null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_griditem);
            holder.imageViewDel = (ImageView) convertView.findViewById(R.id.iv_del);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A recycled view may have had its image hidden by an undecodable entry, so visibility is
        // restored before each use.
        holder.imageView.setVisibility(View.VISIBLE);
        // The position just past the last image is the plus tile, which never shows a delete icon.
        if (position == imgss.size()) {
            holder.imageView.setImageResource(R.drawable.plus);
            holder.imageViewDel.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgss.get(position));
            if (bitmap == null) {
                // On a cache miss the decoded bitmap is cropped and stored under the same string,
                // so later calls skip decoding.
                if (MyImgUtil.decodeBitmap(imgss.get(position)) != null) {
                    bitmap = ImageCrop(BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imgss.get(position)), 0,
                            MyImgUtil.decodeBitmap(imgss.get(position)).length));
                    MyImgUtil
                            .addBitmapToMemoryCache(imgss.get(position), bitmap);
                }
            }
            // An entry that cannot be decoded keeps its grid cell but shows neither the image nor
            // the delete icon.
            if (bitmap == null) {
                holder.imageViewDel.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setImageBitmap(bitmap);
                holder.imageViewDel.setVisibility(View.VISIBLE);
                holder.imageViewDel.setImageResource(R.drawable.delete_set);
            }
        }

        return convertView;
    }

    private class Holder {
        ImageView imageView;
        ImageView imageViewDel;
    }

    public void notifyDataSetChanged(List<String> imgs) {
        // Copying first lets imgs be the same list object as imgss; clearing imgss would otherwise
        // empty imgs before it is read.
        imgssTep.clear();
        imgssTep.addAll(imgs);
        imgss.clear();
        // Keeps, in order, only entries found in the cache or whose bytes decode; bitmaps decoded
        // here are neither cropped nor cached.
        for (int i = 0; i < imgssTep.size(); i++) {
            Bitmap bitmap = MyImgUtil.getBitmapFromMemCache(imgssTep.get(i));
            if (bitmap == null) {
                if (MyImgUtil.decodeBitmap(imgssTep.get(i)) != null) {
                    bitmap = BitmapFactory.decodeByteArray(MyImgUtil.decodeBitmap(imgssTep.get(i)), 0,
                            MyImgUtil.decodeBitmap(imgssTep.get(i)).length);
                }
            }
            if (bitmap != null) {
                imgss.add(imgssTep.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Cuts the largest centred square: 400x300 gives side 300 with retX = (400-300)/2 = 50, while
     * 300x400 gives side 300 with retY = 50. Null input returns null.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX = 0;
        int retY = 0;
        int nw = 0;
        int nh = 0;
        if (w > h) {
            nw = nh = h;
            retX = (w - h) / 2;
            retY = 0;
        } else if (w <= h) {
            nw = nh = w;
            retX = 0;
            retY = (h - w) / 2;
        }
        return Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);
    }
}
