/*
 * List adapter for organizer rows built from the item_follow_musicians layout. getView inflates or
 * reuses a row, and the row's tagged DataHolder binds one organizer. The hasFollow flag chooses
 * between a trailing arrow and a follow checkbox, notifiedOrganizerIds decides whether a
 * notification dot shows, and a per-organizer count from the user config drives a "new" label.
 * Checkbox clicks come back to the same holder, which uses its stored position to follow or
 * unfollow that organizer and update its following flag.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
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
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.module.OrganizerModule;

import java.util.List;

public class OrganizerAdapter extends BaseAdapter {
    private Activity context;
    private List<Organizer> organizerList;
    private LayoutInflater layoutInflater;
    private boolean hasFollow;
    /**
     * Organizer ids whose rows get a dot; when null, no row shows one.
     */
    private int[] notifiedOrganizerIds;

    public OrganizerAdapter(Activity context, List<Organizer> organizer, int[] organizerids) {
        this.context = context;
        this.organizerList = organizer;
        notifiedOrganizerIds = organizerids;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the flag: nothing here triggers a rebind, so rows pick up the new value the next
     * time they are bound.
     */
    public void setHasFollow(boolean hasFollow) {
        this.hasFollow = hasFollow;
    }

    @Override
    public int getCount() {
        return organizerList.size();
    }

    @Override
    public Object getItem(int position) {
        return organizerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder = null;
        // A recycled view without a tag holds no DataHolder, so a fresh row is inflated instead of
        // casting a null tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = layoutInflater.inflate(R.layout.item_follow_musicians, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(organizerList.get(position), position);
        return convertView;
    }

    private class DataHolder implements View.OnClickListener {
        /**
         * Suffix appended to the avatar's origin URL to form the address passed to the image
         * loader.
         */
        String imgSize = "?imageView2/1/w/236/h/236";
        private ImageView iv_headPortrait;
        private TextView tv_bandName;
        private TextView tv_games;
        private CheckBox cb_follow;
        private ImageView arrow;
        private View dot;
        /**
         * Index of the organizer currently bound. It is reset on every refresh because holders
         * move between positions as rows are recycled, and onClick reads it to find the organizer
         * to change.
         */
        private int position;

        public DataHolder(View convertView) {
            initView(convertView);
        }

        private void initView(View convertView) {
            iv_headPortrait = (ImageView) convertView.findViewById(R.id.iv_headPortrait);
            tv_bandName = (TextView) convertView.findViewById(R.id.tv_bandName);
            tv_games = (TextView) convertView.findViewById(R.id.tv_games);
            cb_follow = (CheckBox) convertView.findViewById(R.id.cb_follow);
            arrow = (ImageView) convertView.findViewById(R.id.arrow);
            dot = convertView.findViewById(R.id.notify_dot);

            cb_follow.setOnClickListener(this);
        }

        private void refreshData(Organizer organizer, int position) {
            this.position = position;
            if (hasFollow) {
                arrow.setVisibility(View.VISIBLE);
                cb_follow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.GONE);
                cb_follow.setVisibility(View.VISIBLE);
            }
            boolean showdot = false;
            if (notifiedOrganizerIds != null) {
                // The id is parsed as an int for the comparison, so a non-numeric id throws
                // NumberFormatException here. The loop does not stop at the first match, and
                // duplicate ids in the array change nothing.
                int orgid = Integer.parseInt(organizer.getId());
                for (int oid : notifiedOrganizerIds) {
                    if (orgid == oid) {
                        showdot = true;
                    }
                }
            }
            if (showdot) {
                dot.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the dot's space, so the row keeps the same
                // layout with or without a dot.
                dot.setVisibility(View.INVISIBLE);
            }
            cb_follow.setChecked(organizer.isFollowing());
            tv_bandName.setText(organizer.getName());
            Avatar avatars = organizer.getAvatars();
            ImageViewAware imageAware = new ImageViewAware(iv_headPortrait, false);
            GImageLoader.getInstance().displayImage(avatars.getOrigin() + imgSize, imageAware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            String key = "config_push_new_organizer" + organizer.getId();
            // The count is stored under the prefix plus the organizer id, so id 12 reads
            // config_push_new_organizer12. A missing key gives 0, which hides the label. The
            // outcome is also written back to the organizer as its notification flag on every
            // bind.
            int orgcount = Config.getUserConfig().getInt(key, 0);
            if (orgcount > 0) {
                tv_games.setText(orgcount + context.getString(R.string.performance_new));
                tv_games.setVisibility(View.VISIBLE);
                organizer.setNotification(true);
            } else {
                tv_games.setVisibility(View.GONE);
                organizer.setNotification(false);
            }
        }

        @Override
        public void onClick(View view) {
            AppContext appContext = AppContext.getInstance();
            // A logged-out user gets the login dialog and the checkbox is forced unchecked. The
            // organizer's own following flag stays as it was, so the next bind restores the
            // checkbox from it.
            if (appContext.getLoginUser() == null) {
                UIHelper.showLoginDialog(context);
                cb_follow.setChecked(false);
                return;
            }
            // By the time the click listener runs, the CheckBox has already toggled itself, so
            // isChecked is the state the user asked for. Follow and unfollow are sent with a null
            // callback, and the local flag changes at once without waiting for a result.
            boolean isChecked = cb_follow.isChecked();
            if (isChecked) {
                AnalyticsHelper.onEvent("clc_recmd_host_follow");
                OrganizerModule.follow(organizerList.get(position).getId(), null);
            } else {
                OrganizerModule.unFollow(organizerList.get(position).getId(), null);
            }
            organizerList.get(position).setFollowing(isChecked);
        }

    }
}
