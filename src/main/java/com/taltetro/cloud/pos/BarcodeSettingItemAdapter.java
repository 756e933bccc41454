/*
 * Binds a list of SetItemDisplay entries to list rows, each showing a scale's IP, name, ping text
 * and description plus two selection icons. The constructor reads a fixed row height from an
 * integer resource. getView inflates the row layout when no recycled view is given, applies that
 * height, and keeps the looked-up child views in a Holder tag so recycled rows skip the lookups.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.db.SetItemDisplay;

import java.util.ArrayList;

public class BarcodeSettingItemAdapter extends BaseAdapter {

    private static final String TAG = BarcodeSettingItemAdapter.class.getSimpleName();
    private Activity mActivity = null;
    private ArrayList<SetItemDisplay> itemList = new ArrayList<SetItemDisplay>();
    private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;
    private Holder holder;
    private boolean isChoose;

    public BarcodeSettingItemAdapter(Activity act, ArrayList<SetItemDisplay> itemList) {
        super();
        this.mActivity = act;
        this.itemList = itemList;
        Resources resource = mActivity.getResources();
        mPOSMAIN_GRID_SMALL_ROWHEIGHT = resource.getInteger(R.integer.barcodeset_grid_height);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not called for any position.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check, so a position outside the list throws from ArrayList.get.
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Inflating with a null parent drops the root's layout params, which is why explicit
            // params are set below.
            view = inflater.inflate(R.layout.adapter_barcodesetitem, null);
            // The height is used as a raw pixel value, for example 80 from the resource gives an
            // 80px row.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPOSMAIN_GRID_SMALL_ROWHEIGHT);
            view.setLayoutParams(param);

            holder = new Holder();
            holder.tvscaleIp = (TextView)view.findViewById(R.id.tv_item_scaleIP);
            holder.tvscaleName = (TextView)view.findViewById(R.id.tv_item_scaleName);
            holder.tvscalePing = (TextView)view.findViewById(R.id.tv_item_scalePing);
            holder.tvscaleDes = (TextView)view.findViewById(R.id.tv_item_desc);
            holder.ivscaleImg = (ImageView)view.findViewById(R.id.iv_setItem_nochoose);
            holder.ivscaleImg2 = (ImageView)view.findViewById(R.id.iv_setItem_choose);
            view.setTag(holder);
        } else {
            holder = (Holder)view.getTag();
        }

        SetItemDisplay itemDisplay = itemList.get(position);
        holder.tvscaleIp.setText(itemDisplay.getScalesIp());
        holder.tvscaleName.setText(itemDisplay.getScalesName());
        holder.tvscalePing.setText(itemDisplay.getScalesPing());
        holder.tvscaleDes.setText(itemDisplay.getScalesDes());
        // choose1 and choose2 go straight into setVisibility, so they must hold View.VISIBLE,
        // INVISIBLE or GONE.
        holder.ivscaleImg.setVisibility(itemDisplay.choose1);
        holder.ivscaleImg2.setVisibility(itemDisplay.choose2);
        holder.ivscaleImg.setImageResource(R.drawable.notchoose);
        holder.ivscaleImg2.setImageResource(R.drawable.choose);
        view.setBackgroundResource(R.drawable.rect_gray_whitebg);
        return view;
    }

    /**
     * Created once per inflated row and stored as its tag, then reused on every later bind of that
     * view.
     */
    private class Holder {
        TextView tvscaleIp;
        TextView tvscaleName;
        TextView tvscalePing;
        TextView tvscaleDes;
        ImageView ivscaleImg;
        ImageView ivscaleImg2;
    }

    public void Choosing() {
        isChoose = true;
    }
}
