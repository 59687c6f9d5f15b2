/*
 * Shows chat messages in a ListView in reverse order, so the last element of the list appears in
 * the first row. Every list lookup goes through rePosition, which maps a row to its list index.
 * Messages the user owns use the right-hand layout and all others use the left. The two sides are
 * reported as separate view types, so a recycled row only returns to a row on the same side. Each
 * bind sets the avatar, text and time, and hides the time when StringUtils.isShowMessageTime says
 * it is not needed next to the message in the row above.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Message;
import com.garrarex.android.util.StringUtils;

import java.util.List;

public class MessageAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private List<Message> data;

    private static final int LAYOUT_TYPE_LEFT = 0;
    private static final int LAYOUT_TYPE_RIGHT = 1;

    public MessageAdapter2(Activity activity, List<Message> data) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.data = data;
    }

    /**
     * 反转list的position函数，使用反转之前大小
     */
    private int rePosition(int position) {
        // With 5 messages, row 0 maps to index 4 and row 4 maps to index 0. An empty list never
        // reaches here, because getCount then returns 0.
        return data.size() - position - 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both LAYOUT_TYPE values, and getItemViewType must only return values from 0
        // to 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(rePosition(position)).isIs_owned() ? LAYOUT_TYPE_RIGHT : LAYOUT_TYPE_LEFT;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
            // The layout is chosen only for a new row. A recycled convertView already has the
            // right side, because the framework only reuses views within one view type.
            if (getItemViewType(position) == LAYOUT_TYPE_LEFT) {
                // left
                convertView = inflater.inflate(R.layout.item_message_left, null);
            } else {
                // right
                convertView = inflater.inflate(R.layout.item_message_right, null);
            }
            holder = new MessageHolder(convertView, data.get(rePosition(position)));
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }
        // Runs on both paths, so a reused row is rebound to the message now at this position.
        holder.refreshView(data.get(rePosition(position)), position);
        return convertView;
    }

    class MessageHolder {
        private static final String imgSize = "?imageView2/1/w/80/h/80";

        private TextView tvMessage;
        private TextView tvTime;
        private ImageView imgAva;

        private int pos;

        public MessageHolder(View view, Message msg) {
            tvMessage = (TextView) view.findViewById(R.id.txt_item_message_content);
            tvTime = (TextView) view.findViewById(R.id.txt_item_message_time);
            imgAva = (ImageView) view.findViewById(R.id.img_item_message_avatar);
        }

        public void refreshView(Message msg, int position) {
            // Loaded on every bind: a recycled row may show another sender's message.
            GImageLoader.getInstance().displayImage(StringUtils.appendString(msg.getSender().getAvatars().getOrigin(), imgSize),
                    imgAva, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            // pos is the list index of this row; pos + 1 is the list index of the message shown in
            // the row directly above.
            this.pos = rePosition(position);
            tvMessage.setText(msg.getContent());
            tvTime.setText(StringUtils.getChatTime(msg.getCreated_at()));
            // The top row holds the list's last element and has no row above it to compare times
            // with.
            if (pos == data.size() - 1) {
                // 第0个一定显示Time
                tvTime.setVisibility(View.VISIBLE);
            } else {
                // Compares this message's time with the one shown above it, so the time is hidden
                // for closely spaced messages.
                if (StringUtils.isShowMessageTime(data.get(pos).getCreated_at(), data.get(pos + 1).getCreated_at())) {
                    tvTime.setVisibility(View.VISIBLE);
                } else {
                    tvTime.setVisibility(View.GONE);
                }
            }
        }

    }
}
