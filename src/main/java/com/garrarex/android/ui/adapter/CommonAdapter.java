/*
 * Adapts a fixed list of ready-made views to a list or grid widget, with each view as its row and
 * the row's position as its id.
 */
package com.garrarex.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list whose rows are the given views, in order.
 */
public class CommonAdapter extends BaseAdapter {

    private List<View> views;

    public CommonAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each position always shows the same view object from the
        // list.
        return views.get(position);
    }
}
