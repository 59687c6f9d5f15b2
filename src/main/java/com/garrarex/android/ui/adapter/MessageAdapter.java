/*
 * Shows chat messages in reverse order of the data list, so row i displays the element at size
 * minus i minus one. Messages the user owns use the right-hand layout and the rest the left-hand
 * one. A timestamp is shown for the last data element and otherwise only when
 * StringUtils.isShowMessageTime accepts a message's time against the next element's. Each row also
 * loads the sender's avatar with a fixed size query.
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

public class MessageAdapter extends BaseAdapter {
    List<Message> data;
    LayoutInflater inflater;
    Activity context;

    public MessageAdapter(Activity context, List<Message> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String imgSize = "?imageView2/1/w/80/h/80";
        // With 3 messages, row 0 shows data[2] and row 2 shows data[0].
        int pos = data.size() - i - 1;

        Message msg = data.get(pos);
        // A fresh view is inflated on every call and convertView is ignored, so no view is ever
        // recycled across the two layouts.
        View itemView = null;
        if (msg.isIs_owned()) {
            itemView = inflater.inflate(R.layout.item_message_right, null);
        } else {
            itemView = inflater.inflate(R.layout.item_message_left, null);
        }

        ImageView imgAvatar = ((ImageView) itemView.findViewById(R.id.img_item_message_avatar));
        TextView txtContent = ((TextView) itemView.findViewById(R.id.txt_item_message_content));
        TextView txtTime = ((TextView) itemView.findViewById(R.id.txt_item_message_time));

        txtContent.setText(msg.getContent());
        txtTime.setText(StringUtils.getChatTime(msg.getCreated_at()));

        // The last data element, drawn in the first row, always shows its time; other rows show it
        // only when isShowMessageTime accepts this message's time against the next element's,
        // which is the row above.
        if (pos == data.size() - 1) {
			txtTime.setVisibility(View.VISIBLE);
		} else {
			if (StringUtils.isShowMessageTime(data.get(pos).getCreated_at(), data.get(pos + 1).getCreated_at())) {
				txtTime.setVisibility(View.VISIBLE);
			} else {
				txtTime.setVisibility(View.GONE);
			}
		}
        // The avatar's origin URL gets the fixed size query appended.
        GImageLoader.getInstance().displayImage(msg.getSender().getAvatars().getOrigin()+imgSize, imgAvatar, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);

        return itemView;
    }
    
    String perId = "0";
    public void setPerformanceId(String id){
    	this.perId = id;
    }
}
