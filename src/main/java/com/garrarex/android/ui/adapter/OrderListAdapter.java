/*
 * Lists a user's ticket orders, each row with a poster, title, date or date range, ticket kind,
 * amount and quantity. Each row's DataHolder is both the click and long-click listener for that
 * row and keeps the order last bound to it. A tap opens the order either in a web page or in
 * OrderDetailsActivity, in both cases started for result with request code 999 from the current
 * activity. The tap also logs an analytics event by order status. A long press on an unpaid order
 * asks for confirmation, deletes the order on the server, and on success removes it from the list
 * and refreshes the view.
 */
package com.garrarex.android.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.OKHttpListener;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Order;
import com.garrarex.android.module.OrderModule;
import com.garrarex.android.ui.activity.WebBrowserWithCacheActivity;
import com.garrarex.android.ui.activity.order.OrderDetailsActivity;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 显示用户购票的list
 */
public class OrderListAdapter extends BaseAdapter {
    private List<Order> orderList;
    private Context context;
    private LayoutInflater layoutInflater;

    public OrderListAdapter(Context context, List<Order> orderList) {
        this.context = context;
        this.orderList = orderList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;

        // Only views that carry a DataHolder tag are reused; any other view is replaced by a new
        // inflation.
        if (convertView != null && convertView.getTag() != null) {
            dataHolder = (DataHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.item_orders, null);
            dataHolder = new DataHolder(convertView);
            convertView.setTag(dataHolder);
        }

        dataHolder.refreshData(orderList.get(position));

        return convertView;
    }

    private class DataHolder extends OnSingleClickListener implements View.OnLongClickListener {
        private ImageView ticketImg;
        private TextView ticketName, ticketDate, ticketKind;
        private TextView ticketTotal, ticketQuantity;
        /**
         * Order last bound to this row. Both click handlers read it when the click happens.
         */
        private Order order;

        /**
         * The same placeholder drawable is shown while loading, on failure and for an empty URI.
         * Posters are cached in memory and on disk.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.bg_loading_image_128x156)
                .showImageOnLoading(R.drawable.bg_loading_image_128x156)
                .showImageForEmptyUri(R.drawable.bg_loading_image_128x156)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        private DataHolder(View convertView) {
            initView(convertView);
        }

        private void initView(View convertView) {
            ticketImg = (ImageView) convertView.findViewById(R.id.iv_ticket_img);
            ticketName = (TextView) convertView.findViewById(R.id.tv_ticket_name);
            ticketDate = (TextView) convertView.findViewById(R.id.tv_ticket_date);
            ticketKind = (TextView) convertView.findViewById(R.id.tv_ticket_kind);
            ticketTotal = (TextView) convertView.findViewById(R.id.tv_ticket_total);
            ticketQuantity = (TextView) convertView.findViewById(R.id.tv_ticket_quantity);

            // Listeners are attached once per inflated row. Because they read the order field,
            // they follow the row through recycling.
            convertView.setOnLongClickListener(this);
            convertView.setOnClickListener(this);
        }

        private void refreshData(Order order) {
            this.order = order;
            // The poster and title are set only when the order has a performance.
            if (order.getPerformance() != null) {
                // set tv_ticket_img
                GImageLoader.getInstance().displayImage(order.getPerformance().getPoster(), ticketImg, options);
                // set tv_ticket_name
                ticketName.setText(order.getPerformance().getTitle());
            }
            Date performanceDate = StringUtils.toDate(order.getTicketSetting().getAvailableAt());
            // A null available date together with a bundle ticket selects the multi-show range.
            // Any other case formats performanceDate as a single date.
            if (performanceDate == null && order.getTicketSetting().isBundle()) {
                // 多场演出
                Date beginDate = StringUtils.toDate(order.getPerformance().getTimetables().get(0).getBegin_at());
                int index = order.getPerformance().getTimetables().size() - 1;
                Date endDate = StringUtils.toDate(order.getPerformance().getTimetables().get(index).getEnd_at());
                String beginDateString = StringUtils.dateFormater_cn_date.get().format(beginDate);
                String endDateString = StringUtils.dateFormater_cn_date.get().format(endDate);
                ticketDate.setText(context.getString(R.string.a_to_b, beginDateString, endDateString));
            } else {
                // 单场演出
                ticketDate.setText(StringUtils.dateFormater_cn_date.get().format(performanceDate));
            }
            // set tv_ticket_kind
            ticketKind.setText(order.getTicketSetting().getName() + "：");
            String status = order.getStatus();
            // Paid and unpaid orders show the grand total. If NumberUtils.isInt accepts it, the
            // value is cast to int, so 120.0 prints as "120". Otherwise String.valueOf keeps the
            // decimal, as in "120.5". All other statuses show getTotal as returned.
            if (status.equals("paid") || status.equals("unpaid")) {
                double total = order.getGrandTotal();
                if (NumberUtils.isInt(total)) {
                    ticketTotal.setText(String.valueOf((int) total));
                } else {
                    ticketTotal.setText(String.valueOf(total));
                }
            } else {
                ticketTotal.setText(order.getTotal());
            }
            // set tv_ticket_quantity
            ticketQuantity.setText("" + order.getQuantity());
        }

        @Override
        public void onSingleClick(View v) {
            // Both branches start the activity from AppManager's current activity with request
            // code 999, so that activity receives the result.
            if (order.isWebviewSupported()) {
                Intent intent = new Intent(context, WebBrowserWithCacheActivity.class);
                intent.putExtra("shouldReload", true);
                intent.putExtra("rename", true);
                intent.putExtra("ActivityName", "WebOrder");
                intent.putExtra("url", StringUtils.appendString("https://tickets.example", "/mobile/orders/", order.getId()));
                AppManager.getInstance().currentActivity().startActivityForResult(intent, 999);
            } else {
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("param_order_id", order.getId());
                AppManager.getInstance().currentActivity().startActivityForResult(intent, 999);
            }
            // 统计
            if (StringUtils.equals(order.getStatus(), "paid")) {
                AnalyticsHelper.onEvent("500_c_myorder_paid_order");
            } else if (StringUtils.equals(order.getStatus(), "unpaid")) {
                AnalyticsHelper.onEvent("500_c_myorder_unpaid_order");
            } else if (StringUtils.equals(order.getStatus(), "expired")) {
                AnalyticsHelper.onEvent("500_c_myorder_close_order");
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press on any other status opens nothing, but it is still consumed.
            if (StringUtils.equals(order.getStatus(), "unpaid")) {
                // The order is captured now because this holder may be rebound to another order
                // before the dialog is confirmed.
                final Order cancelled = order;
                final String orderId = order.getId();
                new AlertDialog.Builder(AppManager.getInstance().currentActivity()).setTitle(context.getString(R.string.cancel_order)).setMessage(context.getString(R.string.is_cancel_order)).setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrderModule.delete(orderId, new OKHttpListener() {
                            @Override
                            public void onSuccess() {
                                AnalyticsHelper.onEvent("500_c_myorder_unpaid_order_cancel");
                                UIHelper.toastMessageMiddle(context, R.string.order_cancel_success);
                                // Removes the order by object rather than by row index, so it
                                // still finds the order if the list shifted while the dialog was
                                // open. notifyDataSetChanged then redraws the rows.
                                orderList.remove(cancelled);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(HttpError error) {
                                error.makeToast(context);
                            }
                        });
                    }
                }).create().show();
            }
            // Returning true consumes the long press, so the row's click handler does not also
            // fire.
            return true;
        }
    }
}
