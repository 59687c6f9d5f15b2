/*
 * Shows a list of strings as text cells in a grid or list, inflating a text_filter row only when
 * no recycled row is offered and then just replacing its text.
 */
package com.garrarex.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrarex.android.R;

import java.util.List;

/**
 * Grid of city names (the hot and the selected cities of SetCityActivity).
 */
public class GVCitiesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> cities;

    public GVCitiesAdapter(LayoutInflater inflater, List<String> cities) {
        this.inflater = inflater;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast below needs the root of text_filter to be a TextView. The row is inflated with
        // the parent for its layout params but is not attached, because the grid adds the row
        // itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_filter, parent, false);
        }
        ((TextView) convertView).setText(cities.get(position));
        return convertView;
    }
}
