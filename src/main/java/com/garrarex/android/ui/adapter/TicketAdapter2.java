/*
 * Lists the ticket settings of one performance using two row layouts, picked by each setting's
 * payable flag. The constructor and setData both rebuild a name-to-QuotaDescription map from the
 * performance; payable rows use it for their remaining-ticket label. Payable rows read server time
 * from NtpSyncService to set the buy button's state and the time labels, and start a countdown
 * when the sale opens within 30 minutes. Tapping buy records an analytics event, then requires a
 * logged-in user with a phone number before opening TicketActivity with the ticket and performance
 * as extras. Non-payable rows only show price and name.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.TicketSetting;
import com.garrarex.android.entity.User;
import com.garrarex.android.service.NtpSyncService;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.purchases.TicketActivity;
import com.garrarex.android.ui.activity.purchases.TicketListActivity;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.StringUtils;
import com.garrarex.android.util.YYCUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketAdapter2 extends BaseAdapter {

    /**
     * Used for settings that are not payable. Both constants must stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int VIEW_TYPE_SCENE = 0;

    private static final int VIEW_TYPE_NOT_SCENE = 1;

    private Activity mContext;

    private List<TicketSetting> mTicketSettingsList;

    /**
     * Keyed by QuotaDescription name. If two descriptions share a name, the later one in the
     * performance's list wins.
     */
    private Map<String, Performance.QuotaDescription> mQuotaDescriptions = new HashMap<>();

    private Performance mPerformance;

    /**
     * Both holder types implement this, so getView can store either one as the view tag and rebind
     * it without knowing which it is.
     */
    private interface RefreshDataInterface {

        void refreshData(TicketSetting ticketSetting);
    }

    public TicketAdapter2(Activity context, List<TicketSetting> ticketSettingList, Performance performance) {
        mContext = context;
        mTicketSettingsList = ticketSettingList;
        // Precondition: performance and its quota description list must be non-null, because
        // setPerformance iterates the list directly.
        setPerformance(performance);
    }

    @Override
    public int getCount() {
        return mTicketSettingsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTicketSettingsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        boolean payable = mTicketSettingsList.get(position).getPayable();
        // payable false gives VIEW_TYPE_SCENE (0); payable true gives VIEW_TYPE_NOT_SCENE (1).
        return !payable ? VIEW_TYPE_SCENE : VIEW_TYPE_NOT_SCENE;
    }

    /**
     * Swaps in the new list and rebuilds the quota map. The list redraws only once
     * notifyDataSetChanged is called.
     */
    public void setData(List<TicketSetting> ticketSettingList, Performance performance) {
        mTicketSettingsList = ticketSettingList;
        setPerformance(performance);
    }

    private void setPerformance(Performance performance) {
        mPerformance = performance;
        // Cleared first so descriptions from a previously set performance do not linger in the
        // map.
        mQuotaDescriptions.clear();
        List<Performance.QuotaDescription> quota_descriptions = mPerformance.getQuota_descriptions();
        for (Performance.QuotaDescription quota_description : quota_descriptions) {
            mQuotaDescriptions.put(quota_description.getName(), quota_description);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RefreshDataInterface refreshDataInterface = null;
        // The ListView only passes back recycled views of the same item view type, so a reused
        // view's tag is always the matching holder type.
        if (convertView == null) {
            int itemViewType = getItemViewType(position);
            switch (itemViewType) {
                case VIEW_TYPE_SCENE:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_ticket_scene, null);
                    // The setting passed here is replaced at once by the refreshData call below.
                    refreshDataInterface = new ViewHolderScene(convertView, mTicketSettingsList.get(position));
                    break;
                case VIEW_TYPE_NOT_SCENE:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_ticket_not_scene, null);
                    refreshDataInterface = new ViewHolderNotScene(convertView, mTicketSettingsList.get(position));
                    break;
                default:
                    break;
            }
            convertView.setTag(refreshDataInterface);
        } else {
            refreshDataInterface = (RefreshDataInterface) convertView.getTag();
        }

        refreshDataInterface.refreshData(mTicketSettingsList.get(position));

        return convertView;
    }
    
    /**
     * Holder for payable rows. It is also the buy button's listener, and it owns a countdown timer
     * for rows whose sale starts soon.
     */
    private class ViewHolderNotScene extends OnSingleClickListener implements RefreshDataInterface {

        private TicketSetting mTicketSetting;

        private TextView tv_ticketName;

        private TextView tv_ticketKind;

        private TextView tv_ticketQuota;

        private TextView tv_ticketPrice;

        private TextView tv_ticketStartTime;

        private TextView tv_ticketEndTime;

        private ImageView tv_ticketGrab;

        private ImageView tv_ticketSell;

        private Button action_buy_ticket;

        /**
         * Kept on the holder so a countdown left over from the row's previous binding can be
         * cancelled when the row is reused.
         */
        private CountDownTimer countDownTimer = null;

        public ViewHolderNotScene(View convertView, TicketSetting ticketSetting) {
            mTicketSetting = ticketSetting;
            tv_ticketName = (TextView) convertView.findViewById(R.id.tv_ticketName);
            tv_ticketKind = (TextView) convertView.findViewById(R.id.tv_ticketKind);
            tv_ticketQuota = (TextView) convertView.findViewById(R.id.tv_ticketQuota);
            tv_ticketPrice = (TextView) convertView.findViewById(R.id.tv_ticketPrice);
            tv_ticketStartTime = (TextView) convertView.findViewById(R.id.tv_ticketStartTime);
            tv_ticketEndTime = (TextView) convertView.findViewById(R.id.tv_ticketEndTime);
            tv_ticketGrab = (ImageView) convertView.findViewById(R.id.tv_ticketGrab);
            tv_ticketSell = (ImageView) convertView.findViewById(R.id.tv_ticketSell);
            action_buy_ticket = (Button) convertView.findViewById(R.id.action_buy_ticket);
        }


        @Override
        public void refreshData(TicketSetting ticketSetting) {
            mTicketSetting = ticketSetting;
            // Server time is used instead of the device clock, so sale windows do not depend on
            // the phone's own time setting.
            Date now = new Date(NtpSyncService.getServerTime());
            tv_ticketName.setText(ticketSetting.getName());
            // Longer names get a smaller font and more width: more than 20 characters gives 12sp
            // and 18 ems; 13 to 20 gives 14sp and 10 ems; anything shorter gives 16sp and 6 ems.
            // For example, a 15-character name is shown at 14sp.
            int nameLen = StringUtils.length(ticketSetting.getName());
            if (nameLen > 20) {
                tv_ticketName.setTextSize(12);
                tv_ticketName.setEms(18);
            } else if (nameLen > 12) {
                tv_ticketName.setTextSize(14);
                tv_ticketName.setEms(10);
            } else {
                tv_ticketName.setTextSize(16);
                tv_ticketName.setEms(6);
            }
            // The price string is parsed as a float. Zero or below shows the free label. A
            // whole-number price is shown as its int cast with no decimals, and any other price
            // goes through formatPrice.
            float price = Float.parseFloat(ticketSetting.getPrice());
            if (price > 0) {
                if (NumberUtils.isInt(price)) {
                    tv_ticketPrice.setText(String.valueOf((int) price));
                } else {
                    tv_ticketPrice.setText(YYCUtil.formatPrice(ticketSetting.getPrice()));
                }
            } else {
                tv_ticketPrice.setText(R.string.free);
            }
            tv_ticketStartTime.setText(mContext.getString(R.string.ticket_time_start, StringUtils.dateMinuteFormat(ticketSetting.getBeginAt())));
            tv_ticketEndTime.setText(mContext.getString(R.string.ticket_time_end, StringUtils.dateMinuteFormat(ticketSetting.getEndAt())));


            if (isSellTicket(ticketSetting)) {
                tv_ticketSell.setVisibility(View.GONE);
            } else {
                tv_ticketSell.setVisibility(View.GONE);
            }

            // Limited settings show the grab badge and the rob label; others hide the badge and
            // show the buy label. Visibility is only changed when it differs from the current
            // value.
            if (ticketSetting.isLimitedVersion()) {
                if (tv_ticketGrab.getVisibility() != View.VISIBLE) {
                    tv_ticketGrab.setVisibility(View.VISIBLE);
                }

                action_buy_ticket.setText(R.string.ticket_rob);
            } else {

                if (tv_ticketGrab.getVisibility() != View.GONE) {
                    tv_ticketGrab.setVisibility(View.GONE);
                }
                action_buy_ticket.setText(R.string.ticket_buy);
            }

            Integer quota = ticketSetting.getQuota();
            Date endDate = StringUtils.toDateTimeWithZone(ticketSetting.getEndAt());
            // An end time in the past disables buying and hides both badges. Otherwise a null
            // quota means unlimited and enables the button, a quota of 0 disables it and hides the
            // badges, and any other quota enables it.
            if (endDate.getTime() < now.getTime()) {
                //禁用售票按钮
                action_buy_ticket.setEnabled(false);

                tv_ticketGrab.setVisibility(View.GONE);
                tv_ticketSell.setVisibility(View.GONE);
            } else {
                //quota==null该项不限制数量,否则判断该项票的数量
                if (quota == null) {
                    action_buy_ticket.setEnabled(true);
                } else if (quota == 0) {
                    //禁用售票按钮
                    action_buy_ticket.setEnabled(false);

                    tv_ticketGrab.setVisibility(View.GONE);
                    tv_ticketSell.setVisibility(View.GONE);
                } else {
                    action_buy_ticket.setEnabled(true);
                }
            }

            //余票提示文案
            if (endDate.getTime() > now.getTime()) {
                Performance.QuotaDescription quotaDescription = mQuotaDescriptions.get(mTicketSetting.getQuota_description_kind());
                tv_ticketQuota.setText(Html.fromHtml(mContext.getString(R.string.ticket_quota_description, quotaDescription.getColor(), quotaDescription.getLabel())));
            } else {
                tv_ticketQuota.setText(mContext.getString(R.string.ticket_close));
            }

            String kind = ticketSetting.getKind();
            if (StringUtils.equals(kind, "electronic")) {
                tv_ticketKind.setText(R.string.ticket_electronic);
            } else if (StringUtils.equals(kind, "entity")) {
                tv_ticketKind.setText(R.string.ticket_entity);
            }

            Date beginDate = StringUtils.toDateTimeWithZone(ticketSetting.getBeginAt());
            // Runs after the quota checks, so a sale that has not started yet stays disabled even
            // when quota would allow buying.
            if (beginDate.getTime() > now.getTime()) {
                tv_ticketStartTime.setText(Html.fromHtml(mContext.getString(R.string.ticket_time_start_after, StringUtils.dateMinuteFormat(ticketSetting.getBeginAt()))));
                action_buy_ticket.setEnabled(false);
            }

            // Milliseconds until the sale begins, read from a fresh server-time call.
            long millisInFuture = beginDate.getTime() - NtpSyncService.getServerTime();

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // A countdown runs only when the start is less than 30 minutes away (1,800,000 ms).
            // For example, a start 10 minutes ahead gives 600,000 ms: the label updates every
            // second, and onFinish shows zero time left and enables the button. Starts further out
            // keep the static "starts at" text.
            if (millisInFuture > 0 && millisInFuture < 30 * 60 * 1000) {

                countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_ticketStartTime.setText(Html.fromHtml(mContext.getString(R.string.ticket_time_left, YYCUtil.getLeftMinSec(millisUntilFinished))));
                    }

                    @Override
                    public void onFinish() {
                        tv_ticketStartTime.setText(Html.fromHtml(mContext.getString(R.string.ticket_time_left, YYCUtil.getLeftMinSec(0))));
                        action_buy_ticket.setEnabled(true);
                    }
                };

                countDownTimer.start();
            }

            //立即购票按钮事件
            action_buy_ticket.setOnClickListener(this);
        }

        /**
         * True when DateUtils reports the current day as falling between the setting's begin and
         * end dates.
         */
        public boolean isSellTicket(TicketSetting ticketSetting) {
            Date beginDate = StringUtils.toDateTimeWithZone(ticketSetting.getBeginAt());
            Date endDate = StringUtils.toDateTimeWithZone(ticketSetting.getEndAt());
            return DateUtils.isBetweenWithToday(beginDate, endDate);
        }

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.action_buy_ticket:

                    if (mTicketSetting.isLimitedVersion()) {
                        AnalyticsHelper.onEvent("clc_buy_ticket_limit");
                    } else {
                        if (StringUtils.equals(mTicketSetting.getKind(), "entity")) {
                            AnalyticsHelper.onEvent("clc_buy_ticket_entity");
                        } else {
                            AnalyticsHelper.onEvent("clc_buy_ticket_electronic");
                        }
                    }

                    bookTicket();
                    break;

                default:
                    break;
            }
        }

        /**
         * Checks run in order: no logged-in user shows the login prompt; a user with no phone
         * number shows the bind-phone prompt; only then does TicketActivity start.
         */
        private void bookTicket() {
            User user = AppContext.getInstance().getLoginUser();

            if (user == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.login_tip)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // The extra tells StartActivity that login was reached from the
                                // ticket list.
                                intent.putExtra("from", TicketListActivity.class);
                                intent.setClass(mContext, StartActivity.class);
                                mContext.startActivity(intent);
                            }
                        });
                alert.create().show();

                return;
            }

            if (StringUtils.isEmpty(user.getCellphone())) {
                AlertDialog.Builder alert2 = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.ticket_need_bind)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(mContext, BindPhonePreActivity.class);
                                mContext.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                alert2.create().show();
                return;
            }

            // Reuses and changes the host activity's own intent, so whatever extras it already
            // carries go to TicketActivity along with the ticket and performance.
            Intent intent = mContext.getIntent();
            intent.setClass(mContext, TicketActivity.class);
            intent.putExtra("ticket", mTicketSetting);
            intent.putExtra("performance", mPerformance);
            mContext.startActivity(intent);
        }
    }

    /**
     * Holder for non-payable rows. It shows the price with a ￥ prefix, or the free label, and puts
     * the setting's name in the kind field. It has no click handling.
     */
    private class ViewHolderScene implements RefreshDataInterface {

        private TicketSetting mTicketSetting;

        private TextView tv_ticketPrice;

        private TextView tv_ticketKind;

        public ViewHolderScene(View convertView, TicketSetting ticketSetting) {
            mTicketSetting = ticketSetting;
            tv_ticketPrice = (TextView) convertView.findViewById(R.id.tv_ticketPrice);
            tv_ticketKind = (TextView) convertView.findViewById(R.id.tv_ticketKind);
        }

        @Override
        public void refreshData(TicketSetting ticketSetting) {
            mTicketSetting = ticketSetting;
            float price = Float.parseFloat(ticketSetting.getPrice());
            if (price > 0) {
                if (NumberUtils.isInt(price)) {
                    tv_ticketPrice.setText(StringUtils.appendString("￥", (int) price));
                } else {
                    tv_ticketPrice.setText("￥" + YYCUtil.formatPrice(ticketSetting.getPrice()));
                }
            } else {
                tv_ticketPrice.setText(R.string.free);
            }

            tv_ticketKind.setText(mTicketSetting.getName());
        }
    }
}
