/*
 * Lists notices in one of two row styles, chosen once from noticeType: "like" gives like rows and
 * any other value gives friend-request rows. A friend-request row shows the actor's name, a
 * friendly time, the avatar and a checkbox that accepts the request. The actor is marked as a
 * friend before the request is sent and is reverted if the request fails. A like row shows the
 * actor and either the first photo of the liked target or the target's text content.
 */
package com.garrarex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.MessageHelper;
import com.garrarex.android.core.http.api.OKHttpListener;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Notice;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.util.FriendlyDate;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private List<Notice> data;
    private static final int TYPE_LIKE = 0;     // 喜欢
    private static final int TYPE_FRD_REQ = 1;  // 好友申请
    private int type;

    private Context context;

    public NoticeAdapter(Context context, List<Notice> noticeList, String noticeType) {
        this.context = context;
        this.data = noticeList;
        layoutInflater = LayoutInflater.from(context);
        // noticeType must not be null, because equals is called on it. Every value other than
        // "like" is treated as a friend-request list.
        if (noticeType.equals("like")) {
            type = TYPE_LIKE;
        } else {
            type = TYPE_FRD_REQ;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Appended to the actor's avatar URL in both row styles.
        String imgSize = "?imageView2/1/w/236/h/236";
        final Notice notice = data.get(i);
        // One adapter only ever produces one row style, so a tagged convertView always holds the
        // matching holder class.
        if (type == TYPE_FRD_REQ) {
            final FrdReqViewHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                holder = (FrdReqViewHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.item_notice_frd_req, null);
                holder = new FrdReqViewHolder();
                holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_notice_frd_req_avatar);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_notice_frd_req_name);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_notice_frd_req_time);
                holder.cb_follow = (CheckBox) convertView.findViewById(R.id.cb_follow);
                holder.imgIsRead = (ImageView) convertView.findViewById(R.id.img_notice_mail_unread);
                convertView.setTag(holder);
            }
            holder.txtName.setText(notice.getActor().getName());
            FriendlyDate friendlyDate = new FriendlyDate(notice.getCreated_at());
            holder.txtTime.setText(friendlyDate.toFriendlyDate(true));
            // The listener below captures notice and finalHolder. A new listener replaces the old
            // one on every bind, so a click acts on the notice bound last.
            final FrdReqViewHolder finalHolder = holder;
            // Shows the actor's current friend state, so a recycled row does not keep a previous
            // row's check.
            holder.cb_follow.setChecked(notice.getActor().isIs_friend());
            holder.cb_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only on a request that is not yet accepted. The friend flag and the
                    // checkbox are set before the network call, so the row looks accepted at once.
                    if (!notice.getActor().isIs_friend()) {
                        notice.getActor().setIs_friend(true);
                        AnalyticsHelper.onEvent("500_c_msg_frd_req_accept");
                        finalHolder.cb_follow.setChecked(true);
                        UserModule.acceptFriend(notice.getActor().getId(), new OKHttpListener() {
                            @Override
                            public void onSuccess() {
                                // On success, the pending friend-request counter is cleared.
                                MessageHelper.removeCountByKey("friendship_request_count");
                            }

                            @Override
                            public void onFailure(HttpError error) {
                                error.makeToast(context);
                                notice.getActor().setIs_friend(false);
                                finalHolder.cb_follow.setChecked(false);
                            }
                        });
                    }
                }
            });
            GImageLoader.getInstance().displayImage(notice.getActor().getAvatars().getOrigin() + imgSize, holder.imgAvatar, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
        } else {
            LikeViewHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                holder = (LikeViewHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.item_notice_like, null);
                holder = new LikeViewHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_notice_like_name);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txt_notice_like_time);
                holder.txtLikeText = (TextView) convertView.findViewById(R.id.txt_notice_like_content);
                holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_notice_like_avatar);
                holder.imgLikePic = (ImageView) convertView.findViewById(R.id.img_notice_like_pic);
                holder.imgIsRead = (ImageView) convertView.findViewById(R.id.img_notice_mail_unread);
                convertView.setTag(holder);
            }
            // The target decides between the photo view and the text view below.
            Notice.Target target = notice.getTarget();
            holder.txtName.setText(notice.getActor().getName());
            FriendlyDate friendlyDate = new FriendlyDate(notice.getCreated_at());
            holder.txtTime.setText(friendlyDate.toFriendlyDate(true));
            GImageLoader.getInstance().displayImage(notice.getActor().getAvatars().getOrigin() + imgSize, holder.imgAvatar, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            // A photo takes priority over text. A null or empty photo array falls back to the
            // target's content.
            if (target.getPhotos() != null && target.getPhotos().length > 0) {
                // set pic
                holder.txtLikeText.setVisibility(View.GONE);
                holder.imgLikePic.setVisibility(View.VISIBLE);
                // Only the first photo is shown, loaded without the round avatar display options.
                GImageLoader.getInstance().displayImage(target.getPhotos()[0].getUrl(), holder.imgLikePic);
            } else {
                // set txt
                holder.txtLikeText.setVisibility(View.VISIBLE);
                holder.imgLikePic.setVisibility(View.GONE);
                holder.txtLikeText.setText(target.getContent());
            }
        }
        return convertView;
    }

    class FrdReqViewHolder {
        ImageView imgAvatar;
        TextView txtName;
        TextView txtTime;
        ImageView imgIsRead;
        CheckBox cb_follow;
    }

    class LikeViewHolder {
        ImageView imgAvatar;
        ImageView imgLikePic;
        TextView txtLikeText;
        TextView txtName;
        TextView txtTime;
        ImageView imgIsRead;
    }
}
