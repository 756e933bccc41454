/*
 * Lists member cards in one of two modes, chosen through notifyDataSetChanged(Boolean, TextView):
 * a plain listing of total and usable counts, or a purchase mode with a count editor per card.
 * getView reuses rows through a Holder and swaps out the previous row's TextWatcher, which is kept
 * in the EditText tag. initEvents then binds the plus and minus buttons and a new watcher to the
 * current CardItem. Each edit writes purCardNum back to the item and recomputes a grand total over
 * all items into the TextView passed in.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.util.ArrayList;

public class MemberCardItemAdapter extends BaseAdapter {
    private static final String TAG = "MemberCardItemAdapter";
    private Context mActivity = null;
    /**
     * The list passed in is kept by reference, so changes to purCardNum are visible in the
     * caller's list.
     */
    private ArrayList<CardItem> itemList = new ArrayList<>();
    private boolean inputEditNum = false;
    private Holder holder;
    private int mPOSMAIN_GRID_SMALL_ROWHEIGHT;
    /**
     * Null until notifyDataSetChanged(Boolean, TextView) is called; getView unboxes it, so that
     * call must come before the list is drawn.
     */
    private Boolean isPurCard;
    private TextView tvTotoalMoney;

    public MemberCardItemAdapter(Context activity, ArrayList<CardItem> itemList) {
        mActivity = activity;
        this.itemList = itemList;

    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public CardItem getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup arg2) {
        // Rows are reused: a new row gets its views cached in a Holder stored as the view's tag.
        holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_membercarditem, null);
            holder = new Holder();
            holder.tv_cardname = (TextView) convertView.findViewById(R.id.tv_cardname);
            holder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
            holder.tv_totalnum = (TextView) convertView.findViewById(R.id.tv_totalnum);
            holder.tv_useablenum = (TextView) convertView.findViewById(R.id.tv_useablenum);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_card1 = (TextView) convertView.findViewById(R.id.tv_card1);
            holder.tv_card2 = (TextView) convertView.findViewById(R.id.tv_card2);
            holder.tv_cardNum_add = (TextView) convertView.findViewById(R.id.tv_cardNum_add);
            holder.tv_cardNum_subtract = (TextView) convertView.findViewById(R.id.tv_cardNum_subtract);
            holder.et_purcard_num = (EditText) convertView.findViewById(R.id.et_purcard_num);
            holder.ll_buy = (LinearLayout) convertView.findViewById(R.id.ll_buy);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CardItem item = itemList.get(position);
        // A reused row still carries the watcher bound to its previous item in the EditText tag.
        // Removing it before setText stops this row's text from being written into the old item
        // and from recomputing the total during binding.
        if (holder.et_purcard_num.getTag() instanceof TextWatcher) {
            holder.et_purcard_num.removeTextChangedListener((TextWatcher) holder.et_purcard_num.getTag());
        }
        //获取到数据并显示
        holder.tv_cardname.setText(item.CardName);
        holder.tv_shopname.setText(item.ShopName);
        //如果为true则显示buy
        if (isPurCard) {
            holder.ll_buy.setVisibility(View.VISIBLE);
            holder.tv_card1.setText(R.string.cardnum);
            holder.tv_card2.setText(R.string.cardprice);
            // In purchase mode the count comes from the item; plain mode hides the whole buying
            // section and leaves the field untouched.
            holder.et_purcard_num.setText(item.purCardNum);
        } else {
            holder.ll_buy.setVisibility(View.GONE);
            holder.tv_card1.setText(R.string.totalnum);
            holder.tv_card2.setText(R.string.useablenum);
        }
        holder.tv_totalnum.setText(item.TotalNum);
        holder.tv_useablenum.setText(item.usableNum);
        holder.tv_date.setText(item.validityDate);
        // Binds the buttons and a fresh watcher for this item after the text is set, so the
        // initial text does not fire it.
        initEvents(convertView, item);
        convertView.setBackgroundResource(R.drawable.rect_gray_whitebg);


        return convertView;
    }

    private void initEvents(View convertView, final CardItem item) {
        final TextView tv_cardNum_add = (TextView) convertView.findViewById(R.id.tv_cardNum_add);
        final TextView tv_cardNum_subtract = (TextView) convertView.findViewById(R.id.tv_cardNum_subtract);
        final TextView et_purcard_num = (EditText) convertView.findViewById(R.id.et_purcard_num);
        final TextView tv_useablenum = (TextView) convertView.findViewById(R.id.tv_useablenum);

        // 购买卡添加
        tv_cardNum_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Adds one to the shown count; setText then fires the watcher, which stores the
                // value and updates the total.
                int cardNum = ExtFunc.ParseInt(et_purcard_num.getText().toString()) + 1;
                item.purCardNum = cardNum + "";
                et_purcard_num.setText(item.purCardNum);
            }
        });

        // 购买卡减
        tv_cardNum_subtract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops at zero, so this button never takes the count below 0.
                int cardNum = ExtFunc.ParseInt(et_purcard_num.getText().toString());
                if (cardNum == 0)
                    return;
                cardNum = cardNum - 1;
                item.purCardNum = cardNum + "";
                et_purcard_num.setText(item.purCardNum);

            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the edited count on the item, writing "0" for empty text so the loop
                // below can parse it. It then sums usableNum * purCardNum over every item and
                // shows the sum rounded to 2 places: items of 20 x 2 and 35 x 1 give 75.0.
                double TotalSum = 0, useablenum = 0;
                Log.d("-----------", "");
                if (TextUtils.isEmpty(et_purcard_num.getText())) {
                    item.purCardNum = "0";
                } else {
                    item.purCardNum = et_purcard_num.getText().toString().trim();
                }


                for (int i = 0; i < itemList.size(); i++) {
                    useablenum = Double.valueOf(itemList.get(i).usableNum);
                    TotalSum += useablenum * Double.valueOf(itemList.get(i).purCardNum);

                }
                tvTotoalMoney.setText(String.valueOf(ExtFunc.round(TotalSum, 2)));

            }


        };
        et_purcard_num.addTextChangedListener(watcher);
        // Keeping the watcher in the tag lets getView remove it when the row is reused.
        et_purcard_num.setTag(watcher);


    }


    /**
     * Sets the display mode and the total view before redrawing; getView depends on both.
     */
    public void notifyDataSetChanged(Boolean isPurCard, TextView tvTotoalMoney) {
        this.isPurCard = isPurCard;
        this.tvTotoalMoney = tvTotoalMoney;
        super.notifyDataSetChanged();
    }

    //节选信息
    private class Holder {
        TextView tv_cardname;
        TextView tv_shopname;
        TextView tv_totalnum;
        TextView tv_useablenum;
        TextView tv_date;
        TextView tv_card1;
        TextView tv_card2;
        EditText et_purcard_num;
        TextView tv_cardNum_add;
        TextView tv_cardNum_subtract;
        LinearLayout ll_buy;
    }

}
