/*
 * Caches child views per row: the first lookup of an id runs findViewById and stores the view in a
 * SparseArray kept as the row's tag; later lookups reuse it.
 */
package com.taltetro.cloud.doublescreen.data;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder,把子控件缓存在convertView的tag里
 */
public class BaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = null;
        Object tag = view.getTag();
        // A tag of any other type is replaced, so the row's tag cannot hold anything else.
        if (tag instanceof SparseArray) {
            viewHolder = (SparseArray<View>) tag;
        } else {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

}
