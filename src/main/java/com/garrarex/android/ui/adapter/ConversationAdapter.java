/*
 * Shows a list of conversations, one row per entry with the partner's avatar and name, the last
 * message's text and time, and an unread marker. getView reuses a recycled row only when it
 * carries a ViewHolder tag and otherwise inflates a new one. It then lets the holder pull the
 * conversation at that position from the adapter's list. The holder is an inner, non-static class
 * so it can read that list directly.
 */
package com.garrarex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Conversation;
import com.garrarex.android.util.StringUtils;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    Context context;
    List<Conversation> data;
    LayoutInflater inflater;

    public ConversationAdapter(Context context, List<Conversation> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            // Inflation takes a new inflater from the stored context instead of the inflater
            // field; both come from the same context.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_mail, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.updateView(position);
        return convertView;
    }

    class ViewHolder {
        ImageViewAware imgAvatarAware;
        int pos;
        /**
         * Suffix appended to the partner's avatar origin URL before loading.
         */
        String imgSize = "?imageView2/1/w/236/h/236";
        TextView txtName;
        TextView txtContent;
        TextView txtDate;
        ImageView imgAvatar;
        ImageView imgUnread;

        public ViewHolder(View view) {
            imgAvatar = (ImageView) view.findViewById(R.id.img_notice_mail_avatar);
            imgUnread = (ImageView) view.findViewById(R.id.img_notice_mail_unread);
            txtContent = (TextView) view.findViewById(R.id.txt_notice_mail_content);
            txtName = (TextView) view.findViewById((R.id.txt_notice_mail_name));
            txtDate = (TextView) view.findViewById(R.id.txt_notice_mail_time);
            imgAvatarAware = new ImageViewAware(imgAvatar, false);
        }

        public void updateView(int pos) {

            Conversation conversation = data.get(pos);
            this.pos = pos;
            // The avatar loads with the round-avatar options defined on Avatar, into an aware
            // wrapper created once per holder, so a reused row keeps the same target.
            GImageLoader.getInstance().displayImage(conversation.getPartner().getAvatars().getOrigin() + imgSize, imgAvatarAware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            // Both branches set visibility, so a recycled row does not keep the unread marker of
            // an earlier conversation.
            if (!conversation.getLast_message().isIs_read()) {
                imgUnread.setVisibility(View.VISIBLE);
            } else {
                imgUnread.setVisibility(View.GONE);
            }

            txtName.setText(conversation.getPartner().getName());
            txtContent.setText(conversation.getLast_message().getContent());
            // The raw creation time of the last message is formatted for display by
            // StringUtils.getChatTime.
            txtDate.setText(StringUtils.getChatTime(conversation.getLast_message().getCreated_at()));
        }
    }

}
