/*
 * Lists organizer names as tappable rows that open the follow screen for the tapped organizer and
 * log an analytics event. When no list is given, it instead shows one row with a no-organizer
 * message, inflated from the timetable row layout. Each row's DataHolder treats the whole inflated
 * view as a TextView. It keeps the position it was last bound to, and the click listener uses that
 * position to pick the organizer.
 */
package com.garrarex.android.ui.adapter.performance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;

import java.util.List;

public class PerformanceOwnerAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	public List<Organizer> mOrganizerList;

	public PerformanceOwnerAdapter(Activity activity, List<Organizer> organizerList) {
		this.mOrganizerList = organizerList;
		inflater = activity.getLayoutInflater();
		context = activity;
	}

	@Override
	public int getCount() {
		// A null list yields one row so the message can appear, while an empty list yields none.
		return mOrganizerList == null ? 1 : mOrganizerList.size();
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
		// The layout is chosen only when inflating, and a recycled view keeps whichever layout it
		// was built with.
		if (view == null) {
			if(mOrganizerList != null) {
				view = inflater.inflate(R.layout.act_perfdeail_owner, null);
			}else{
				view = inflater.inflate(R.layout.act_perfdeail_timetable, null);
			}
			dataHolder = new DataHolder(view);
			view.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder) view.getTag();
		}
		dataHolder.refreshData(i);
		return view;
	}

	class DataHolder {

		private int position;
		private TextView tvName;
		private OnSingleClickListener singleClickListener = new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				Organizer organizer = mOrganizerList.get(position);
				organizer.set_type("organizer");
				Intent intent = new Intent();
				intent.setClass(context, FollowTargetActivity.class);
				intent.setType("organizer");
				intent.putExtra("param_obj", organizer);
				context.startActivity(intent);
				AnalyticsHelper.onEvent("500_c_showdetail_host");
			}
		};

		public DataHolder(View root) {
			// The root of the inflated layout is cast straight to TextView, so both row layouts
			// must have a TextView as their root.
			tvName = (TextView) root;
		}

		public void refreshData(int pos) {
			position = pos;
			if (mOrganizerList != null) {
				tvName.setText(mOrganizerList.get(pos).getName());
				// The listener is attached only when organizers exist, and it reads the holder's
				// position at click time.
				tvName.setOnClickListener(singleClickListener);
			}else{
				tvName.setText(context.getString(R.string.no_organizer_info));
			}
		}
	}
}
