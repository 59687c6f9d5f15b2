/*
 * Shows a list of time strings, one per row, using each inflated layout's root directly as a
 * TextView. A null list yields no rows, and views passed back for reuse keep the holder set in
 * their tag.
 */
package com.garrarex.android.ui.adapter.performance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrarex.android.R;

import java.util.List;

public class PerformanceTimetableAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public List<String> mTimeList;

    public PerformanceTimetableAdapter(Activity activity,List<String> timelist) {
        this.mTimeList = timelist;
		inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mTimeList == null ? 0 : mTimeList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DataHolder dataHolder;
		if(view == null) {
            view = inflater.inflate(R.layout.act_perfdeail_timetable,null);
        	dataHolder = new DataHolder(view);
        	view.setTag(dataHolder);
		}else{
        	dataHolder = (DataHolder)view.getTag();
		}
        dataHolder.refreshData(i);
        return view;

    }

	class DataHolder {

		private TextView tvTime;

		public DataHolder(View root) {
			tvTime = (TextView) root;
		}

		public void refreshData(int pos) {
			// Reads the string at the given position straight from mTimeList, so the list must
			// still hold that index when rows are drawn.
			tvTime.setText(mTimeList.get(pos));
		}
	}
}
