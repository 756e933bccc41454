/*
 * Stand-in for SwipeRecyclerView 1.0.x (com.yanzhenjie.recyclerview.swipe) Closeable: the item
 * whose swipe menu was clicked, handed to OnSwipeMenuItemClickListener so it can close the menu.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
}
