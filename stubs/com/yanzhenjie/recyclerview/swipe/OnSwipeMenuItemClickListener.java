/*
 * Stand-in for SwipeRecyclerView 1.0.x OnSwipeMenuItemClickListener: click on a swipe menu item.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {

    /**
     * @param closeable       closes the opened menu
     * @param adapterPosition position of the item in the adapter
     * @param menuPosition    position of the menu item in the menu
     * @param direction       which menu (left or right) was clicked
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
