/*
 * Lists musicians, each row with a round avatar, a name, a follow checkbox or an arrow, an unread
 * dot and a count of new performances. hasFollow switches every row between arrow mode and
 * checkbox mode; the change takes effect when rows are next bound. The dot shows when the
 * musician's numeric id appears in notifiedMusicianIds. The performance count is read from the
 * user config under a per-musician key and written back to the Musician through setNotification.
 * Tapping the checkbox sends a follow or unfollow request for that row's musician and stores the
 * new state on it, or opens the login dialog when nobody is logged in.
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
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.module.MusicianModule;

import java.util.List;

public class MusiciansAdapter extends BaseAdapter {
    private static final String TAG = MusiciansAdapter.class.toString();
    private List<Musician> musicianList;
    private Activity context;
    private LayoutInflater layoutInflater;
    /**
     * May be null, which shows no dots. Ids are compared as ints, so when this array is set every
     * musician id must parse as an integer.
     */
    private int[] notifiedMusicianIds;
    private boolean hasFollow;

    public MusiciansAdapter(Activity context, List<Musician> musicianList, int[] notifiedMusicianIds) {
        this.context = context;
        this.musicianList = musicianList;
        this.notifiedMusicianIds = notifiedMusicianIds;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Rows already on screen keep their old mode until they are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setHasFollow(boolean hasFollow) {
        this.hasFollow = hasFollow;
    }

    @Override
    public int getCount() {
        return musicianList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicianList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;

        // Checking the tag as well means a convertView without a DataHolder is inflated anew
        // instead of being cast.
        if (convertView != null && convertView.getTag() != null) {
            dataHolder = (DataHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.item_follow_musicians, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        }

        dataHolder.refreshData(musicianList.get(position), position);

        return convertView;
    }

    private class DataHolder implements View.OnClickListener {
        private ImageView iv_headPortrait;
        private TextView tv_bandName, tv_games;
        private CheckBox cb_follow;
        /**
         * Row index of the musician last bound. onClick reads it at click time to pick the
         * musician to follow or unfollow.
         */
        private int position;
        private TextView dot;
        private ImageView arrow;

        String imgSize = "?imageView2/1/w/236/h/236";

        public DataHolder(View convertView) {
            initView(convertView);
        }

        private void initView(View convertView) {
            iv_headPortrait = (ImageView) convertView.findViewById(R.id.iv_headPortrait);
            tv_bandName = (TextView) convertView.findViewById(R.id.tv_bandName);
            tv_games = (TextView) convertView.findViewById(R.id.tv_games);
            cb_follow = (CheckBox) convertView.findViewById(R.id.cb_follow);
            arrow = (ImageView) convertView.findViewById(R.id.arrow);
            dot = (TextView) convertView.findViewById(R.id.notify_dot);

            // One listener is set per holder. It looks up the musician through position, so clicks
            // follow the row after it is recycled.
            cb_follow.setOnClickListener(this);
        }

        private void refreshData(Musician musician, int position) {
            if (hasFollow) {
                arrow.setVisibility(View.VISIBLE);
                cb_follow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.GONE);
                cb_follow.setVisibility(View.VISIBLE);
            }
            this.position = position;
            // Reset on every bind, so a recycled row does not keep the previous musician's checked
            // state.
            cb_follow.setChecked(musician.isFollowing());
            boolean isNotified = false;
            if (notifiedMusicianIds != null) {
                // Integer.parseInt throws NumberFormatException for a non-numeric id. That can
                // only happen here, when the id array is present.
                int currentMusicianId = Integer.parseInt(musician.getId());
                // The scan continues after a match, so duplicate ids in the array give the same
                // result.
                for (int id : notifiedMusicianIds) {
                    if (currentMusicianId == id) {
                        isNotified = true;
                    }
                }
            }
            if (isNotified) {
                dot.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the dot's space, so the row's layout is the same
                // with or without a dot.
                dot.setVisibility(View.INVISIBLE);
            }
            tv_bandName.setText(musician.getName());
            GImageLoader.getInstance().displayImage(musician.getAvatarOrigin() + imgSize
                    , new ImageViewAware(iv_headPortrait, false), Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);

            // notification
            String configKey = "config_push_new_musician" + musician.getId();
            // A missing key reads as 0 and hides the count. A stored 3 shows "3" followed by the
            // performance_new string.
            int count = Config.getUserConfig().getInt(configKey, 0);
            if (count > 0) {
                tv_games.setText(count + context.getString(R.string.performance_new));
                tv_games.setVisibility(View.VISIBLE);
                // The flag is recomputed on every bind, so only musicians that have been displayed
                // reflect the current config.
                musician.setNotification(true);
            } else {
                tv_games.setVisibility(View.GONE);
                musician.setNotification(false);
            }
        }

        @Override
        public void onClick(View v) {
            // The CheckBox has already toggled itself before this listener runs, so it is
            // unchecked again when login is required.
            if (AppContext.getInstance().getLoginUser() == null) {
                UIHelper.showLoginDialog(context);
                cb_follow.setChecked(false);
            } else {
                // After the toggle, isChecked holds the new state: true sends follow and false
                // sends unfollow. Both requests pass a null callback.
                boolean isChecked = cb_follow.isChecked();
                if (isChecked) {
                    AnalyticsHelper.onEvent("clc_recmd_mucisian_follow");
                    // 网络请求
                    MusicianModule.follow(musicianList.get(position).getId(), null);
                    Log.e(TAG, musicianList.get(position).getId());
                } else {
                    MusicianModule.unFollow(musicianList.get(position).getId(), null);
                }
                // The list entry is updated at once, without waiting for the request, so the next
                // bind shows the new state.
                musicianList.get(position).setFollowing(isChecked);
            }
        }
    }
}
