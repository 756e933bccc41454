/*
 * A compound view that inflates a layout holding a KeyBoardView and a ListView, then passes an
 * EditText, a list adapter and an item-click listener on to those two children. Each public setter
 * stores the value and immediately applies it to the child, while each getter returns the stored
 * value. The children are found only in onFinishInflate, so the setters work only after the view
 * has been built from XML through the two-argument constructor.
 */
package com.taltetro.cloud.pos.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;

import com.taltetro.cloud.pos.R;

public class KeyBoardItemPreview extends TableLayout {

    // FIELDS *****************************************************************
    private EditText et;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener l;
    private KeyBoardView mKeyBoardView;
    private ListView mItemPreviewListView;

    // METHODS ****************************************************************
    public KeyBoardItemPreview(Context context) {
        super(context);
    }

    public KeyBoardItemPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's views as children, which
        // onFinishInflate then looks up by id.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.keyborad_item_preview, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before any setter, because the private setters use these fields
        // directly.
        mKeyBoardView = (KeyBoardView) findViewById(R.id.keyBoardView_L);
        mItemPreviewListView = (ListView) findViewById(R.id.itemPreviewListView_L);
    }

    public EditText getInputConnection() {
        return et;
    }

    public void setInputConnection(EditText et) {
        // The box is kept here so getInputConnection can return it, and is handed to the keyboard,
        // which edits it on key presses.
        this.et = et;
        setInputConnection();
    }

    private void setInputConnection() {
        mKeyBoardView.setEditBox(et);
    }

    public ListAdapter getItemPreviewListAdapter() {
        return mAdapter;
    }

    public void setItemPreviewListAdapter(ListAdapter adapter) {
        // The adapter is kept so getItemPreviewListAdapter can return it.
        this.mAdapter = adapter;
        setItemPreviewListAdapter();
    }

    private void setItemPreviewListAdapter() {
        mItemPreviewListView.setAdapter(mAdapter);
    }

    public void setOnPreviewItemClickListener(AdapterView.OnItemClickListener l) {
        // The listener is kept so getOnPreviewItemClickListener can return it.
        this.l = l;
        setOnPreviewItemClickListener();
    }

    private void setOnPreviewItemClickListener() {
        mItemPreviewListView.setOnItemClickListener(l);
    }

    public AdapterView.OnItemClickListener getOnPreviewItemClickListener() {
        return l;
    }

}
