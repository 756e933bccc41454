/*
 * Stand-in for SwipeRecyclerView 1.0.x touch.OnItemMoveListener: drag-to-reorder and
 * swipe-to-dismiss callbacks of a SwipeMenuRecyclerView.
 */
package com.yanzhenjie.recyclerview.swipe.touch;

public interface OnItemMoveListener {

    /** @return true if the item was moved (the adapter has been updated) */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
