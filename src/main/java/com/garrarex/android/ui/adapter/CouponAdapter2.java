/*
 * Lists coupons for a CouponActivity and, when the launching intent enables selection, lets the
 * user tick up to a set number of them. The constructor reads the limit and the mode from intent
 * extras. getItemViewType picks one of three row layouts per coupon, and each row's DataHolder
 * binds its coupon and handles its clicks. Ticked state lives both on each Coupon and in
 * mUsedCoupons. After a change the list is written back into the activity's intent under
 * "coupon_list" and the activity is told the new count.
 */
package com.garrarex.android.ui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Coupon;
import com.garrarex.android.entity.event.CouponActivityEvent;
import com.garrarex.android.ui.activity.purchases.CouponActivity;
import com.garrarex.android.ui.activity.purchases.CouponDetailActivity;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponAdapter2 extends BaseAdapter {

    //选择优惠券
    private CouponActivity mCouponActivity;
    /**
     * Coupons shown one per row; this adapter reads and writes each coupon's selected state, where
     * NORMAL means ticked and STATUS_UNAVAILABLE means not.
     */
    private List<Coupon> mCouponList;
    /**
     * The ticked coupons, seeded from the "coupon_list" extra and written back under the same key
     * after each change, so the activity's intent carries the current choice.
     */
    private List<Coupon> mUsedCoupons;
    private LayoutInflater mLayoutInflater;
    /**
     * These three values serve both as row view types 0 to 2, matching getViewTypeCount, and, for
     * NORMAL and STATUS_UNAVAILABLE, as a coupon's selected state.
     */
    private static final int STATUS_UNAVAILABLE = 0;
    private static final int IS_ENABLESELECT_NOTCANUSE = 1;
    private static final int NORMAL = 2;
    private static long TIME_LIMIT = 432000000L;


    /**
     * True only when the launching intent asks for coupon selection; otherwise row clicks never
     * toggle a coupon, though the logo area still opens details.
     */
    private boolean mIsEnableSelect = false;
    /**
     * Most coupons that may be listed; with the extra missing it is 0, so notCanUse holds for
     * every coupon.
     */
    private int mCanUseCount = 0;
    private double mCanUseMoney = 0;
    private double minimum_grand_total = 0;

    private String strAvailable = "";//可用
    private String strLocked = "";//等待生效
    private String strExpired = "";//过期
    private String strUsed = "";//已使用

    @SuppressWarnings("unchecked")
    public CouponAdapter2(CouponActivity couponActivity, List<Coupon> couponList) {
        this.mCouponActivity = couponActivity;
        this.mCouponList = couponList;
        this.mLayoutInflater = LayoutInflater.from(couponActivity);
        Intent intent = couponActivity.getIntent();
        this.mCanUseCount = intent.getIntExtra("use_coupon_count", 0);
        this.mIsEnableSelect = intent.getBooleanExtra("select_coupon", false);
        this.mCanUseMoney = intent.getDoubleExtra("use_coupon_money", 0);
        this.minimum_grand_total = intent.getDoubleExtra("coupon_minimum_total", 0);
        // Unchecked cast of the serializable extra; a missing extra yields null, which is replaced
        // by an empty list below.
        mUsedCoupons = (List<Coupon>) intent.getSerializableExtra("coupon_list");
        if (mUsedCoupons == null) {
            mUsedCoupons = new ArrayList<Coupon>();
        }

        // Posted to the main thread, so it runs once the constructor has returned. It seeds
        // mUsedCoupons with every coupon already marked selected and drops every other coupon from it.
        saveAndNotifyCouponsStatusChanged();

        {
            // Status
            strAvailable = mCouponActivity.getString(R.string.coupon_status_available);
            strLocked = mCouponActivity.getString(R.string.coupon_status_locked);
            strExpired = mCouponActivity.getString(R.string.coupon_status_expired);
            strUsed = mCouponActivity.getString(R.string.coupon_status_used);
        }


    }

    //实时保存已选中的优惠券和刷新CouponActivity状态


    public void saveAndNotifyCouponsStatusChanged() {
        // The work is posted to the main thread, where getView and the click handlers also touch the
        // coupon states and mUsedCoupons that it changes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only coupons in mCouponList are examined; listed entries absent from it stay in
                // mUsedCoupons.
                for (Coupon coupon : mCouponList) {
                    boolean exists = mUsedCoupons.contains(coupon);
                    // A ticked coupon not yet listed is added, a ticked one already listed stays,
                    // and any other coupon is reset to unticked and removed.
                    if (coupon.getSelectedState() == NORMAL && !exists) {
                        mUsedCoupons.add(coupon);
                    } else if (coupon.getSelectedState() == NORMAL && exists) {
                        //ignore
                    } else {
                        coupon.setSelectedState(STATUS_UNAVAILABLE);
                        mUsedCoupons.remove(coupon);
                    }
                }
                // This is the same intent object the activity holds, so later readers of its
                // "coupon_list" extra see the new list.
                Intent data = mCouponActivity.getIntent();
                data.putExtra("coupon_list", (java.io.Serializable) mUsedCoupons);
                // The activity hears of the change twice: through an EventBus DATA_CHANGE event
                // and through a direct count update.
                EventBus.getDefault().post(new CouponActivityEvent(CouponActivityEvent.DATA_CHANGE));
                mCouponActivity.updateUseStatus(mUsedCoupons.size());
            }
        });
    }

    @Override
    public int getCount() {
        return mCouponList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCouponList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View itemView = convertView;
        DataHolder dataHolder = null;
        // The type is worked out first so that a recycled view, which ListView hands back per view
        // type, already has the matching layout.
        int type = getItemViewType(i);
        if (itemView == null) {
            // getItemViewType only returns the three constants, so a layout is always inflated;
            // each layout must hold every view initView looks up, as lv_sponsor_logo gets a
            // listener unconditionally.
            switch (type) {
                case STATUS_UNAVAILABLE:
                    itemView= mLayoutInflater.inflate(R.layout.item_coupon_list1,viewGroup,false);
                    break;
                case IS_ENABLESELECT_NOTCANUSE:
                    itemView = mLayoutInflater.inflate(R.layout.item_coupon_list2,viewGroup,false);
                    break;
                case NORMAL:
                    itemView = mLayoutInflater.inflate(R.layout.item_coupon_list3, viewGroup, false);
                    break;
                default:
            }
            dataHolder = new DataHolder(itemView);
            itemView.setTag(dataHolder);
        } else {
            dataHolder = (DataHolder) itemView.getTag();
        }
        dataHolder.refreshData(mCouponList.get(i), type);
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        int type = NORMAL;
        Coupon coupon = mCouponList.get(position);
        // Used, expired or locked coupons get the plain unavailable layout, whatever the selection
        // mode.
        if (statusUnavailable(coupon)) {
            type = STATUS_UNAVAILABLE;
        } else if (mIsEnableSelect && notCanUse(coupon) && coupon.getSelectedState() != NORMAL && !mUsedCoupons.contains(coupon)) {
            type = IS_ENABLESELECT_NOTCANUSE;
        } else {
            type = NORMAL;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three constants so ListView keeps a separate recycling pool for each
        // layout.
        return 3;
    }

    /**
     * Holds a row's views and the coupon last bound to it, and serves as click listener for both
     * the row root and its sponsor-logo area.
     */
    private class DataHolder implements View.OnClickListener {

        private View lv_sponsor_logo;
        private TextView tv_coupon_expired;
        private ImageView iv_sponsor_logo;
        private TextView tv_coupon_price;
        private TextView tv_coupon_status;
        private TextView tv_coupon_name;
        private CheckBox cb_coupon_selected;
        private TextView tv_time_limit;
        private ImageViewAware avaLogo;
        private Coupon coupon;
        /**
         * Maps status strings to localized labels; any other status gets null from get.
         */
        private HashMap<String, String> status_array ;

        public DataHolder(View rootView) {
            initView(rootView);
            // Built from the adapter's label strings, which the constructor fills before any row
            // exists.
            status_array = new HashMap<String,String>();
            status_array.put("available", strAvailable);
            status_array.put("locked", strLocked);
            status_array.put("expired", strExpired);
            status_array.put("used", strUsed);
        }


        private void initView(View view) {
            lv_sponsor_logo = view.findViewById(R.id.lv_sponsor_logo);
            iv_sponsor_logo = (ImageView) view.findViewById(R.id.iv_sponsor_logo);
            tv_coupon_expired = (TextView) view.findViewById(R.id.tv_coupon_expired);
            tv_coupon_price = (TextView) view.findViewById(R.id.tv_coupon_price);
            tv_coupon_status = (TextView) view.findViewById(R.id.tv_coupon_status);
            tv_coupon_name = (TextView) view.findViewById(R.id.tv_coupon_name);
            cb_coupon_selected = (CheckBox) view.findViewById(R.id.cb_coupon_selected);
            tv_time_limit = (TextView) view.findViewById(R.id.tv_time_limit);
            avaLogo = new ImageViewAware(iv_sponsor_logo);
            lv_sponsor_logo.setOnClickListener(this);
            view.setClickable(true);
            // Row root and logo area both route to onClick, which tells them apart by view id; the
            // row case expects the root to carry the id view_coupon_item.
            view.setOnClickListener(this);
        }

        private void refreshData(Coupon coupon, int type) {
            this.coupon = coupon;

            // Re-applies the coupon's own state, which mainly shows or hides the tick box on this
            // possibly recycled row.
            if (coupon.getSelectedState() == NORMAL) {
                selected(true);
            } else
                selected(false);

                String date = StringUtils.dateFormat(coupon.getExpiresOn());
                tv_coupon_expired.setText(date);

                // The price is the yuan sign followed by the value's default string form.
                String price = "￥" + coupon.getValue();
                tv_coupon_price.setText(price);

                tv_coupon_status.setText(status_array.get(coupon.getStatus()));

                tv_coupon_name.setText(coupon.getName());

                if (coupon.getSponsor() != null) {
                GImageLoader.getInstance().displayImage(coupon.getSponsor().getLogo(), avaLogo);
            }
            // The time-limit label shows only for coupons flagged as about to expire; visibility
            // is set only when it differs.
            if (coupon.isTo_be_expired()){
                if (tv_time_limit.getVisibility() != View.VISIBLE){
                    tv_time_limit.setVisibility(View.VISIBLE);
                }
            }else {
                if (tv_time_limit.getVisibility() != View.GONE){
                    tv_time_limit.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Writes the state onto the coupon itself and shows the tick box only when selected;
         * mUsedCoupons is left alone here.
         */
        private void selected(boolean state) {
            if (state) {
                coupon.setSelectedState(NORMAL);
                if (cb_coupon_selected.getVisibility() != View.VISIBLE) cb_coupon_selected.setVisibility(View.VISIBLE);
            } else {
                coupon.setSelectedState(STATUS_UNAVAILABLE);
                if (cb_coupon_selected.getVisibility() != View.GONE) cb_coupon_selected.setVisibility(View.GONE);
            }
        }


        /**
         * Adds only when selecting a coupon not yet listed; every other call, deselection
         * included, removes it, and setData then publishes the list.
         */
        public void selectedAndSave(boolean state) {
            selected(state);
            if (state && !mUsedCoupons.contains(coupon)) {
                mUsedCoupons.add(coupon);
            } else {
                mUsedCoupons.remove(coupon);
            }
            setData();
        }

        public void setData() {
            Intent intent = mCouponActivity.getIntent();
            intent.putExtra("coupon_list", (java.io.Serializable) mUsedCoupons);
            // Redrawing re-runs getItemViewType, so other rows move into or out of the blocked
            // layout as the listed count crosses mCanUseCount.
            notifyDataSetChanged();
            mCouponActivity.updateUseStatus(mUsedCoupons.size());
        }


        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_coupon_item:
                    // A ticked coupon can always be unticked; an unticked one only if its status
                    // is available and fewer than mCanUseCount are listed. With a limit of 1 and
                    // one coupon listed, clicking another unticked coupon does nothing.
                    if (mIsEnableSelect && !(notCanUse(coupon) && coupon.getSelectedState() != NORMAL)) {
                        if (coupon.getSelectedState() != NORMAL) {
                            selectedAndSave(true);
                        } else {
                            selectedAndSave(false);
                        }
                    }
                    break;
                case R.id.lv_sponsor_logo:
                    AnalyticsHelper.onEvent("500_c_mycoupon_apply_to");
                    // Reuses the activity's own intent, so its extras, "coupon_list" included, go
                    // along; setClass retargets that same intent object to CouponDetailActivity.
                    Intent intent = mCouponActivity.getIntent();
                    intent.setClass(mCouponActivity, CouponDetailActivity.class);
                    intent.putExtra("coupon",coupon);
                    mCouponActivity.startActivity(intent);
                    break;
                default:
            }
        }
    }

    private boolean statusUnavailable(Coupon coupon) {
        // equals is called on the status, so a null status throws NullPointerException.
        return coupon.getStatus()
                .equals("used") || coupon.getStatus()
                .equals("expired") || coupon.getStatus()
                .equals("locked");
    }

    private boolean notCanUse(Coupon coupon) {
        // True for an unavailable status or once the listed count has reached the limit, e.g. 3
        // listed with a limit of 3.
        return statusUnavailable(coupon) || mUsedCoupons.size() >= mCanUseCount;
    }

}
