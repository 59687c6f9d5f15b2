/*
 * Wraps the row views that subclasses build and calls an optional listener whenever the last row
 * is built, which callers use to start loading the next page.
 */
package com.garrarex.android.ui.extend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeRefreshAdapter extends BaseAdapter {

    public interface ScrolledToBottomListener {
        public void onScrollToBottom();
    }

    private ScrolledToBottomListener mScrolledToBottomListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = getContentView(position, convertView, parent);
        // position + 1 equals getCount only for the final row; with 20 rows, building position 19
        // fires the listener, and so does each rebuild of that row.
        if (((position + 1) == getCount()) && (mScrolledToBottomListener != null)) {
            mScrolledToBottomListener.onScrollToBottom();
        }

        return view;
    }

    public abstract View getContentView(int position, View convertView, ViewGroup parent);

    public void setScrolledToBottomListener(ScrolledToBottomListener listener) {
        mScrolledToBottomListener = listener;
    }

}
