/*
 * Lists coupon campaigns as rows of an image and a description. getView binds the setting at the
 * given position through a holder cached in the row's tag. Once the parent has a width, it sets
 * the image height to 30% of that width, so the image keeps the same proportion however wide the
 * list is.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.CouponSetting;

import java.util.List;

public class CouponActivityAdapter extends BaseAdapter {

    private Activity mContext;
    private List<CouponSetting> mCouponSettings;
    private LayoutInflater mLayoutInflater;

    public CouponActivityAdapter(Activity context, List<CouponSetting> couponSettings) {
        mContext = context;
        mCouponSettings = couponSettings;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCouponSettings.size();
    }

    @Override
    public Object getItem(int position) {
        return mCouponSettings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_coupon_activity, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.refreshData(position);
        // Before the first layout pass the parent width is 0, so the height stays as the layout
        // defines it until a later call; for a 1080 px wide parent the image becomes 324 px tall.
        if (parent.getWidth() != 0) {
            final View iv_image = convertView.findViewById(R.id.iv_image);
            // The cast requires the image's parent in the row layout to be a LinearLayout; when no
            // params exist yet, new ones fill the width.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_image.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = (int) (parent.getWidth() * 0.3);
            } else {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (parent.getWidth() * 0.3));
            }
            iv_image.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    private class DataHolder {
        private ImageView iv_image;
        private TextView tv_desc;
        private ImageViewAware iva_image;
        /**
         * The setting this row last showed, replaced on every refreshData call.
         */
        private CouponSetting couponSetting;

        public DataHolder(View parent) {
            initView(parent);
        }

        public void initView(View parent) {
            iv_image = (ImageView) parent.findViewById(R.id.iv_image);
            tv_desc = (TextView) parent.findViewById(R.id.tv_desc);
            iva_image = new ImageViewAware(iv_image);
        }

        public void refreshData(int position) {
            couponSetting = mCouponSettings.get(position);
            tv_desc.setText(couponSetting.getDescription());
            // The image URL is loaded as given, with no size suffix and no display options.
            GImageLoader.getInstance().displayImage(couponSetting.getImage(), iva_image);
        }
    }
}
