package com.yanzhenjie.swiperecyclerview.listener;

/**
 * 商品列表项点击
 */
public interface OnItemClickListener {

    /**
     * @param position 被点击项在列表中的位置
     */
    void onItemClick(int position);
}
