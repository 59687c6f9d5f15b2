/*
 * Static helpers for display and order state. They turn coupon lists into id arrays, render
 * elapsed and remaining times with day, hour, minute and second labels from the app resources, and
 * trim whole-number prices. They also keep a per-user record of unpaid orders in the user config
 * under the key order_unread3. Each call reads that record as JSON, merges it with the current
 * unpaid list, prunes it and writes it back, so it is the one piece of state shared across calls.
 */
package com.garrarex.android.util;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.entity.Coupon;
import com.garrarex.android.entity.Order;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YYCUtil {
    private static final String TAG = YYCUtil.class.getName();

    /**
     * Copies the ids in list order; an empty list gives an empty array.
     */
    public static Integer[] couponsToArrayIds(List<Coupon> coupons) {
        Integer[] couponIds = new Integer[coupons.size()];
        for (int i = 0; i < coupons.size(); i++) {
            couponIds[i] = coupons.get(i).getId();
        }
        return couponIds;
    }

    /**
     * 计算从 beginAt 到现在经过的时间（天/小时/分钟），出错或为空时返回 "0分钟"
     */
    public static String getCircleHasOpen(String beginAt) {
        Resources resource = AppContext.getInstance().getResources();
        String day = resource.getString(R.string.days);
        String hour = resource.getString(R.string.hours);
        String minute = resource.getString(R.string.minutes);
        String dateFormatted = "";
        try {
            // A parse failure or a null date throws here; the catch below logs it and leaves
            // dateFormatted empty, so the method falls back to zero minutes.
            Date date = StringUtils.toDateTimeWithZone(beginAt);
            //添加一分钟
            date.setTime(date.getTime()+ 60 * 1000);
            // The labels are passed in day, hour, minute order for DateUtils.hasTimeWithNow to
            // use.
            String[] formats = {day,hour,minute };
            dateFormatted = DateUtils.hasTimeWithNow(date, formats);

        } catch (Exception e) {
            Log.e(TAG, "begin_at error!!", e);
        }
        // An empty result is shown as 0 followed by the minutes label, whether it came from an
        // error or from hasTimeWithNow.
        if (StringUtils.isEmpty(dateFormatted)) {
            dateFormatted = "0" + minute;
        }
        Log.d(TAG, "Raw: " + beginAt + " Formatted: " + dateFormatted);
        return dateFormatted;
    }

    /**
     * 剩余时间格式化为 "X分Y秒"，分钟为 0 时只显示秒
     */
    public static String getLeftMinSec(long millisUntilFinished) {
        Resources resource = AppContext.getInstance().getResources();
        StringBuilder dateFormatted = new StringBuilder();
        long has = millisUntilFinished;
        // Each unit subtracts the larger units already counted. Example: 3,725,000 ms gives day 0,
        // hh 1, mm 62-60=2 and sec 3725-3600-120=5; only minutes and seconds are appended, so the
        // hour is not shown.
        long day = has / 86400000L;
        long hh = has / 3600000L - 24 * day;
        long mm = has / 60000L - 60 * hh - 24 * day * 60;
        long sec = has / 1000L - 60 * hh*60 - 24 * day *60* 60 - 60 * mm;
        if(mm>0) {
            dateFormatted.append(mm ).append(resource.getString(R.string.minutes));
        }
          dateFormatted.append(sec).append(resource.getString(R.string.second));
        return dateFormatted.toString();
    }

    /**
     * Delegates unchanged to getCircleHasOpen, so endAt is formatted the same way as a start time.
     */
    public static String getCircleHasEnd(String endAt) {
       return getCircleHasOpen(endAt);
    }

    public static String formatPrice(String priceStr){
       // parseFloat throws NumberFormatException on text that is not a number. Whole values drop
       // the decimals: "12.0" gives "12", while "12.5" gives "12.50".
       float priceFloat = Float.parseFloat(priceStr);
        int priceInt = (int)priceFloat;
        return priceFloat== priceInt ? priceInt+"":String.format("%.2f", priceFloat);
    }

    /**
     * Returns true if any order that is both stored and still unpaid has not been marked read.
     * When isRead is true, those orders are marked read after the check, so the next call returns
     * false for them. Membership is decided by Order.equals through contains.
     */
    public static boolean unreadAndUnpaidOrder(List<Order> unpaidOrders, boolean isRead) {
        Type type = new TypeToken<List<Order>>() {
        }.getType();
        String unread = Config.getUserConfig().getString("order_unread3", "");
        List<Order> unreadList = new ArrayList<>();
        if (StringUtils.isNotEmpty(unread)) {
            unreadList = GsonUtils.fromJson(unread, type);
        }
        boolean isNewOrder = false;
        // Orders that are already stored keep their saved read flag, because contains skips the
        // incoming copy.
        for (Order order : unpaidOrders) {
            if (!unreadList.contains(order)) {
                unreadList.add(order);
            }
        }
        // Drops stored orders that are no longer unpaid. i is stepped back after remove so that
        // the element shifted into slot i is not skipped.
        for (int i = 0; i < unreadList.size(); i++) {
            Order order = unreadList.get(i);
            if (!unpaidOrders.contains(order)) {
                unreadList.remove(i);
                i--;
            } else {
                if(!order.isReaded()) {
                    isNewOrder = true;
                }
                if (isRead) {
                    order.setReaded(true);
                }
            }
        }
        // An empty list removes the key instead of saving an empty JSON array; commit writes
        // synchronously.
        if (CollectionUtils.isNotEmpty(unreadList)) {
            unread = GsonUtils.toJson(unreadList);
            Config.getUserConfig().edit().putString("order_unread3", unread).commit();
        } else {
            Config.getUserConfig().edit().remove("order_unread3").commit();
        }
        return isNewOrder;
    }

}
