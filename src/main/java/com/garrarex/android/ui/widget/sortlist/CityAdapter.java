/*
 * Supplies both rows and sticky headers from one list of city items, building each as a plain
 * TextView in code instead of inflating a layout. Rows show an item's city and headers its
 * SORT_LETTER. getHeaderId groups items by the first character of SORT_LETTER, so the list should
 * be ordered by letter for each section to sit together. getSectionPos scans the same list to find
 * where a letter's section starts. The constructor keeps the given list itself, not a copy.
 */
package com.garrarex.android.ui.widget.sortlist;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrarex.android.ui.activity.city.CityItem;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Alphabetical city list for a StickyListHeadersListView: one row per city, grouped under a header
 * with its section letter.
 */
public class CityAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private final List<CityItem> cityItems;

    public CityAdapter(LayoutInflater inflater, List<CityItem> cityItems) {
        this.inflater = inflater;
        this.cityItems = cityItems;
    }

    @Override
    public int getCount() {
        return cityItems.size();
    }

    @Override
    public CityItem getItem(int position) {
        return cityItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view was made by this method, so the cast holds; colour and size are set only
        // on creation because a reused view keeps them.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = newTextView(16, 14);
            view.setTextColor(Color.BLACK);
        }
        view.setText(cityItems.get(position).city);
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = newTextView(14, 4);
            view.setTextColor(Color.GRAY);
            view.setBackgroundColor(0xffeeeeee);
        }
        // SORT_LETTER must be non-empty here and in getHeaderId, since charAt(0) throws on an
        // empty string.
        view.setText(cityItems.get(position).SORT_LETTER);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The letter's char value is the id, e.g. "A" gives 65, so every item under the same
        // letter shares one header.
        return cityItems.get(position).SORT_LETTER.charAt(0);
    }

    /**
     * Position of the first city under the given letter, or -1 if there is none.
     */
    public int getSectionPos(char section) {
        // Returns the first match, which is the start of the section when the list is ordered by
        // letter.
        for (int i = 0; i < cityItems.size(); i++) {
            if (cityItems.get(i).SORT_LETTER.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private TextView newTextView(int textSizeSp, int verticalPaddingDp) {
        TextView view = new TextView(inflater.getContext());
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // 15 dp on the left and the given dp above and below, truncated to whole pixels, e.g. 4 dp
        // at density 2.0 gives 8 px.
        view.setPadding((int) (15 * density), (int) (verticalPaddingDp * density), 0, (int) (verticalPaddingDp * density));
        return view;
    }
}
