/*
 * Binds a list of musicians to rows that show each one's name and round avatar, and opens the
 * follow screen for a musician when its row is tapped. setDataList copies the given items and
 * resets to simple mode, where getCount reports at most three rows. toggle switches between that
 * mode and showing every item, and each mode change recomputes totalSize and notifies the list.
 * getView reuses a row's DataHolder from the view tag, and the holder reads the musician for its
 * current position from dataList both when drawing and when clicked.
 */
package com.garrarex.android.ui.adapter.performance;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.ui.activity.follow.FollowTargetActivity;

import java.util.ArrayList;
import java.util.List;

public class PerformDetailBasicAdapter extends BaseAdapter {

	public static final String TAG = PerformDetailBasicAdapter.class.getName();

	private Activity context;
	private LayoutInflater layoutInflater;
	/**
	 * Adapter-owned copy of the items: setDataList replaces its contents instead of keeping the
	 * caller's list, so later changes to that list are not seen until setDataList is called again.
	 */
	private List dataList = new ArrayList();
    private DisplayImageOptions defaultOptions;
    private GImageLoader imageLoader;
	/**
	 * Starts true, but totalSize stays 0 until setDataList or toggle calls changeMode.
	 */
	private boolean simpleMode = true;//是否简化版
	private int totalSize = 0;

	public PerformDetailBasicAdapter(Activity context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
        this.defaultOptions = Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION;
        this.imageLoader = GImageLoader.getInstance();
	}

	public void setDataList(List dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        changeMode(true);
	}

    private void changeMode(boolean simpleMode) {
        this.simpleMode = simpleMode;

        if(this.simpleMode) {
			// Caps the row count at three, so five musicians show three rows and two musicians
			// show two.
			totalSize = dataList.size() > 3 ? 3 : dataList.size();
		} else {
			totalSize = dataList.size();
		}
		// Needed after every totalSize change, since getCount returns only this cached value.
		notifyDataSetChanged();
    }

	public boolean toggle() {
        changeMode(!simpleMode);
        // Returns the new mode: true means the list is now collapsed to at most three rows.
        return simpleMode;
	}

	public boolean getSimpleMode() {
		return simpleMode;
	}

	@Override
	public int getCount() {
		return totalSize;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataHolder dataHolder;
		// A recycled view without a holder tag is treated like no view, and a fresh row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = layoutInflater.inflate(R.layout.item_performance_basic, null);
			dataHolder = new DataHolder(convertView);
			convertView.setTag(dataHolder);
		} else {
			dataHolder = (DataHolder)convertView.getTag();
		}

		dataHolder.refreshData(position);
		return convertView;
	}

    private class DataHolder {

        View parent;
        /**
         * Updated on every bind, so a recycled row's click opens the musician it now shows rather
         * than the one it first showed.
         */
        int position;
        ImageViewAware viewAware;

        //控件
        View rly_man;
        ImageView iv_avatar;
        TextView tv_name;

        OnSingleClickListener singleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.rly_man:
                        forwardDetail();
                        break;
                }
            }
        };

        private DataHolder (View parent) {
            this.parent = parent;
            initViews();
        }

        private void initViews() {
            this.rly_man = parent.findViewById(R.id.rly_man);
            this.iv_avatar = (ImageView)parent.findViewById(R.id.iv_avatar);
            this.tv_name = (TextView)parent.findViewById(R.id.tv_name);
            this.rly_man.setOnClickListener(singleClickListener);
            this.viewAware = new ImageViewAware(iv_avatar);
        }

        private void refreshData(int position) {
            this.position = position;
            handleMusician();
        }

        private void handleMusician() {
            // Items are cast to Musician, so dataList must hold only Musician objects.
            Musician musician = (Musician)dataList.get(position);
            tv_name.setText(musician.getName());
            imageLoader.displayImage(musician.getAvatar(), viewAware, defaultOptions);
        }

        private void forwardDetail() {
            forwardMusician();
            AnalyticsHelper.onEvent("500_c_showdetail_musician");
        }

        private void forwardMusician() {
            Musician musician = (Musician)dataList.get(position);
            // Marks the object's type before it is sent, and the intent type carries the same
            // value.
            musician.set_type("musician");
            Intent intent = new Intent();
            intent.setClass(context, FollowTargetActivity.class);
            intent.setType("musician");
            intent.putExtra("param_obj", musician);
            context.startActivity(intent);
        }
    }

}
