/*
 * List adapter for scene rows, using the same item_follow_musicians layout as the organizer rows.
 * A new or reused row's tagged DataHolder binds one scene. hasFollow swaps the follow checkbox for
 * an arrow, the notifyIds array controls a notification dot, and a count from the user config
 * drives a "new" label and the scene's notification flag. A tap on the checkbox returns to that
 * holder, which follows or unfollows the scene at its stored position.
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
import com.garrarex.android.entity.Scene;
import com.garrarex.android.module.SceneModule;

import java.util.List;

public class SceneAdapter extends BaseAdapter {
    private Activity context;
    private List<Scene> sceneList;
    private LayoutInflater layoutInflater;
    private boolean hasFollow;
    /**
     * Scene ids whose rows get a dot; when null, the dot is hidden on every row.
     */
    private int[] notifyIds;

    public SceneAdapter(Activity context, List<Scene> sceneList, int[] sceneids) {
        this.context = context;
        this.sceneList = sceneList;
        this.notifyIds = sceneids;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Affects only rows bound after the call; this setter does not rebind the rows already shown.
     */
    public void setHasFollow(boolean hasFollow) {
        this.hasFollow = hasFollow;
    }

    @Override
    public int getCount() {
        return sceneList.size();
    }

    @Override
    public Object getItem(int position) {
        return sceneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder = null;
        // A view with no tag carries no holder, so a new row is inflated rather than casting a
        // null tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = layoutInflater.inflate(R.layout.item_follow_musicians, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(sceneList.get(position), position);
        return convertView;
    }

    private class DataHolder implements View.OnClickListener {
        String imgSize = "?imageView2/1/w/236/h/236";
        private ImageView iv_headPortrait;
        private TextView tv_bandName;
        private TextView tv_games;
        private CheckBox cb_follow;
        private ImageView arrow;
        private View dot;
        /**
         * Rewritten on every refresh because holders are reused across positions; onClick reads it
         * to choose the scene to change.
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

        private void refreshData(Scene scene, int position) {
            this.position = position;
            if (hasFollow) {
                arrow.setVisibility(View.VISIBLE);
                cb_follow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.GONE);
                cb_follow.setVisibility(View.VISIBLE);
            }
            boolean showdot = false;
            if (notifyIds != null) {
                // Scene ids must parse as int, or this throws NumberFormatException. Matching runs
                // over the whole array with no early exit, so duplicate ids have no extra effect.
                int sceneid = Integer.parseInt(scene.getId());
                for (int sid : notifyIds) {
                    if (sceneid == sid) {
                        showdot = true;
                    }
                }
            }
            if (showdot) {
                dot.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the dot's space reserved, unlike GONE, so rows line up whether
                // or not the dot shows.
                dot.setVisibility(View.INVISIBLE);
            }
            cb_follow.setChecked(scene.isFollowing());
            tv_bandName.setText(scene.getName());
            Avatar avatars = scene.getAvatars();
            ImageViewAware imageAware = new ImageViewAware(iv_headPortrait, false);
            GImageLoader.getInstance().displayImage(avatars.getOrigin() + imgSize, imageAware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            String key = "config_push_new_scene" + scene.getId();
            // The key is the prefix plus the scene id, for example config_push_new_scene7 for id
            // 7. An absent key reads 0, which hides the label and clears the scene's notification
            // flag.
            int scenecount = Config.getUserConfig().getInt(key, 0);
            if (scenecount > 0) {
                tv_games.setText(scenecount + context.getString(R.string.performance_new));
                tv_games.setVisibility(View.VISIBLE);
                scene.setNotification(true);
            } else {
                tv_games.setVisibility(View.GONE);
                scene.setNotification(false);
            }
        }

        @Override
        public void onClick(View view) {
            AppContext appContext = AppContext.getInstance();
            // Without a logged-in user the login dialog opens and the checkbox is reset to
            // unchecked. The scene's following flag is left untouched, so the next bind shows its
            // real state again.
            if (appContext.getLoginUser() == null) {
                UIHelper.showLoginDialog(context);
                cb_follow.setChecked(false);
                return;
            }
            // The CheckBox has already toggled when its click listener runs, so this is the
            // requested state. Follow and unfollow go out with a null callback, and the local flag
            // changes immediately rather than after a response.
            boolean isChecked = cb_follow.isChecked();
            if (isChecked) {
                AnalyticsHelper.onEvent("clc_recmd_scene_follow");
                SceneModule.follow(sceneList.get(position).getId(), null);
            } else {
                SceneModule.unFollow(sceneList.get(position).getId(), null);
            }
            sceneList.get(position).setFollowing(isChecked);
        }
    }
}
