/*
 * Backs a list of search results, each row showing a target's avatar, name and a follow checkbox.
 * getView reuses recycled rows through a holder stored in the view tag, and the holder rebinds
 * itself to the current position on every call. The same holder listens for checkbox clicks. After
 * a click it checks for a logged-in user, sends a follow or unfollow request through
 * MusicianModule, and writes the new flag back into the shared list so later rebinds show it.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Target;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.MusicianModule;
import com.garrarex.android.util.StringUtils;

import java.util.List;

public class TargetSearchAdapter extends BaseAdapter {

    private static final String TAG = TargetSearchAdapter.class.getName();

    private Activity context;

    private LayoutInflater layoutInflater;

    /**
     * Held by reference, not copied. Holders read entries from it and change each entry's
     * following flag in place, so the caller's list sees those changes.
     */
    private List<Target> targetList;

    public TargetSearchAdapter(Activity context, List<Target> targetList) {
        this.context = context;
        this.targetList = targetList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return targetList.size();
    }

    @Override
    public Object getItem(int i) {
        return targetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DataHolder dataHolder = null;
        // A fresh row is inflated when nothing is recycled, or when the recycled view carries no
        // holder tag, so the cast in the else branch always gets a DataHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = layoutInflater.inflate(R.layout.item_search_musicans, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        // Binding runs on every call, including reused rows, so the holder's position and widgets
        // always match the row being shown.
        dataHolder.refreshData(position);

        return convertView;
    }

    /**
     * One holder per row view, also acting as its checkbox's click listener. The position field is
     * updated on each bind so a click acts on whichever target the row shows now.
     */
    private class DataHolder implements View.OnClickListener{

        /**
         * Query suffix appended to every avatar URL; its w and h parts ask for a 236 by 236 image.
         */
        String imgSize = "?imageView2/1/w/236/h/236";

        private ImageView iv_headPortrait;

        private TextView tv_bandName;

        private CheckBox cb_follow;

        private ImageViewAware viewAware;

        private int position;

        public DataHolder(View parent) {
            initView(parent);
        }

        private void initView(View parent) {
            iv_headPortrait = (ImageView) parent.findViewById(R.id.iv_headPortrait);
            tv_bandName = (TextView) parent.findViewById(R.id.tv_bandName);
            cb_follow = (CheckBox) parent.findViewById(R.id.cb_follow);
            cb_follow.setOnClickListener(this);
            // The ImageViewAware wrapper is built once per holder and reused on each bind. Passing
            // false tells the image loader not to measure the view's actual size.
            viewAware = new ImageViewAware(iv_headPortrait, false);

        }

        private void refreshData(int pos) {
            position = pos;
            Target target = targetList.get(pos);
            // setChecked only changes the checkbox state. It does not fire the click listener, so
            // binding a row never sends a follow request.
            cb_follow.setChecked(target.isFollowing());
            tv_bandName.setText(target.getName());
            // The avatarOrigin URL is used when it is non-empty. Otherwise the origin URL from the
            // nested avatars object is used.
            if (StringUtils.isNotEmpty(target.getAvatarOrigin())) {
                GImageLoader.getInstance().displayImage(target.getAvatarOrigin() + imgSize, viewAware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            } else {
                GImageLoader.getInstance().displayImage(target.getAvatars().getOrigin() + imgSize, viewAware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            }
        }

        @Override
        public void onClick(View view) {
            User user = AppContext.getInstance().getLoginUser();
            // The click has already toggled the box, so a guest gets the login dialog and the box
            // is forced back to unchecked.
            if (user==null){
                UIHelper.showLoginDialog(context);
                cb_follow.setChecked(false);
            }else {
                // Click listeners run after the toggle, so isChecked is the state the user just
                // chose: checked means follow, unchecked means unfollow.
                boolean isChecked =  cb_follow.isChecked();
                if (isChecked) {
                    AnalyticsHelper.onEvent("clc_recmd_mucisian_follow");
                    MusicianModule.follow(targetList.get(position).getId(), null);
                    Log.e(TAG,targetList.get(position).getId());
                } else {
                    MusicianModule.unFollow(targetList.get(position).getId(),null);
                }
                // Stored on the entry so the flag survives when this row is recycled and rebound.
                targetList.get(position).setFollowing(isChecked);
            }
        }
    }
}
