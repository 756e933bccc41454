/*
 * Feeds a list view with payment detail rows: each PayDetail in the held list becomes one row, and
 * its six text views show operator, time, member, quantity, amount and detail. Rows are recycled
 * through a view holder stored as the view's tag, so the text views are looked up only once for
 * each inflated row.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.PayDetail;

import java.util.List;

/**
 * 支付明细适配器
 */
public class PayDetailAdapter extends BaseAdapter {
    private List<PayDetail> list;
    private Context mContext;

    public PayDetailAdapter(Context mContext, List<PayDetail> list){
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return list==null?0: list.size();
    }

    @Override
    public Object getItem(int position) {
        return list==null? 0 :list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder vh;

        // Only a fresh row is inflated and searched for its text views; a recycled row gets its
        // holder back from the tag set below.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_return_bill_paydetail,null);
            vh = new ViewHoder();
            vh.operator = convertView.findViewById(R.id.tvOperator);
            vh.time = convertView.findViewById(R.id.tvTime);
            vh.member = convertView.findViewById(R.id.tvMember);
            vh.money = convertView.findViewById(R.id.tvMoney);
            vh.qty = convertView.findViewById(R.id.tvQty);
            vh.detail = convertView.findViewById(R.id.tvDetail);
            convertView.setTag(vh);
        }else{
            vh = (ViewHoder) convertView.getTag();
        }

        PayDetail detail = list.get(position);
        vh.operator.setText(detail.operator);
        vh.time.setText(detail.time);
        vh.member.setText(detail.member);
        vh.qty.setText(detail.qty);
        vh.money.setText(detail.money);
        vh.detail.setText(detail.detail);

        return convertView;
    }


    /**
     * Caches the six text views of one row so that rebinding it skips findViewById.
     */
    class ViewHoder{
        public TextView operator;
        public TextView time;
        public TextView member;
        public TextView money;
        public TextView qty;
        public TextView detail;
    }
}
