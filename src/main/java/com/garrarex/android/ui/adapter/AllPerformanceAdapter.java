/*
 * Feeds a swipe-refresh list of performances. Each performance is drawn as a row with poster,
 * title, city and venue, dates and price; an empty list instead gets a single placeholder row with
 * a configurable tip. getContentView picks between the two layouts, reusing tagged recycled rows
 * for real entries and handing each performance to DataHolder.refreshData. refreshData loads the
 * poster through GImageLoader with DEFAULT_DISPLAY_OPTION and builds the date text with
 * getFriendlyTimeOnWeek. It also uses isPerformanceFinish to swap the price for an end marker.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Timetable;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class AllPerformanceAdapter extends BaseSwipeRefreshAdapter {

    /**
     * Shows the same placeholder drawable while loading, on failure and for an empty URI, fades
     * the bitmap in over 600 ms, and caches it in memory and on disk; being static, one instance
     * serves every row.
     */
    public static final DisplayImageOptions DEFAULT_DISPLAY_OPTION = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.pic_all_performance)
            .showImageOnLoading(R.drawable.pic_all_performance)
            .showImageForEmptyUri(R.drawable.pic_all_performance)
            .displayer(new FadeInBitmapDisplayer(600))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Text put into the placeholder row; it is read each time that row is built, so setting it
     * before the next redraw is enough.
     */
    private String emptyTip = "";
    private List<Performance> mPerformanceList;
    private LayoutInflater mLayoutInflater;

    public AllPerformanceAdapter(Activity context, List<Performance> performanceList) {
        mPerformanceList = performanceList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setEmptyTip(String tip) {
        emptyTip = tip;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder can be shown; getItem returns
        // null for that row.
        return CollectionUtils.isEmpty(mPerformanceList) ? 1 : mPerformanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return CollectionUtils.isEmpty(mPerformanceList) ? null : mPerformanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder = null;
        if (CollectionUtils.isEmpty(mPerformanceList)) {
            // The placeholder is inflated fresh each time and left without a tag, so once real
            // data arrives a recycled placeholder fails the tag check below and is replaced by a
            // row layout.
            convertView = mLayoutInflater.inflate(R.layout.item_performance_empty, null);
            TextView tip = (TextView) convertView.findViewById(R.id.list_view_empty);
            tip.setText(emptyTip);
        } else {
            if (convertView == null || convertView.getTag() == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_main_all_item, null);
                dataHolder = new DataHolder(convertView);
                convertView.setTag(dataHolder);
            } else {
                dataHolder = (DataHolder) convertView.getTag();
            }
            dataHolder.refreshData(mPerformanceList.get(position));
        }
        return convertView;
    }

    private static class DataHolder {
        private ImageView imgPoster;
        private TextView tvPerformanceTitle;
        private TextView tvPerformanceAddress;
        private TextView tvDate;
        private TextView tvPrice;
        private View imgEnd;
        private ImageViewAware imgAware;
        /**
         * Suffix appended to the poster's origin URL before loading.
         */
        private final static String IMAGE_SIZE = "?imageView2/2/h/236";

        public DataHolder(View rootView) {
            imgPoster = (ImageView) rootView.findViewById(R.id.img_poster);
            tvPerformanceTitle = (TextView) rootView.findViewById(R.id.tv_performance_title);
            tvPerformanceAddress = (TextView) rootView.findViewById(R.id.tv_performance_address);
            tvDate = (TextView) rootView.findViewById(R.id.tv_date);
            tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
            imgEnd = rootView.findViewById(R.id.img_end);
            imgAware = new ImageViewAware(imgPoster, false);
        }

        public void refreshData(Performance performance) {
            final String imgUrl = StringUtils.appendString(performance.getPosters().getOrigin(), IMAGE_SIZE);
            GImageLoader.getInstance().displayImage(imgUrl, imgAware, DEFAULT_DISPLAY_OPTION);
            tvPerformanceTitle.setText(performance.getTitle());
            tvPerformanceAddress.setText(StringUtils.appendString(performance.getCity(), " ", performance.getLocation()));
            tvDate.setText(getFriendlyTimeOnWeek(performance));
            // Price text follows a fixed order: a max price of 0 means free; otherwise a whole min
            // price is shown without decimals (80.0 becomes 80) and any other is shown as is (80.5
            // stays 80.5); an absent or empty price array then overrides all of these with the
            // free-ticket text.
            final float price = performance.getMinPrice();
            if (performance.getMaxPrice() == 0.0f) {
                tvPrice.setText(R.string.free);
            } else if (NumberUtils.isInt(price)) {
                tvPrice.setText(AppContext.getInstance().getResources().getString(R.string.ticket_price_up, String.valueOf((int) price)));
            } else {
                tvPrice.setText(AppContext.getInstance().getResources().getString(R.string.ticket_price_up, String.valueOf(price)));
            }
            if (performance.getPrice() == null || performance.getPrice().length == 0) {
                tvPrice.setText(R.string.free_ticket);
            }
            // The checks keep the end marker and the price as a pair: a finished performance shows
            // only the marker, any other only the price, and nothing is set when the row is
            // already in the right state.
            if (isPerformanceFinish(performance)) {
                if (imgEnd.getVisibility() != View.VISIBLE) {
                    imgEnd.setVisibility(View.VISIBLE);
                    tvPrice.setVisibility(View.GONE);
                }
            } else {
                if (imgEnd.getVisibility() != View.GONE) {
                    imgEnd.setVisibility(View.GONE);
                    tvPrice.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Finished when the end time of the last timetable entry is before now; no timetable
         * entries or an unparsable time count as not finished.
         */
        private boolean isPerformanceFinish(Performance performance) {
            final List<Timetable> timetables = performance.getTimetables();
            if (timetables.isEmpty()) {
                return false;
            }
            try {
                // Only the last entry's end time is compared with the current time, so the last
                // entry is treated as the latest one.
                Date endAt = StringUtils.dateFormater3.get().parse(timetables.get(timetables.size() - 1).getEnd_at());
                if (endAt.getTime() < System.currentTimeMillis()) {
                    return true;
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            return false;
        }

        private String getFriendlyTimeOnWeek(Performance performance) {
            // An empty timetable yields an empty string; a single entry gives one date; more
            // entries give the first and the last begin dates joined by a dash.
            StringBuilder times = new StringBuilder();
            final List<Timetable> timetables = performance.getTimetables();
            try {
                if (timetables.size() == 1) {
                    times.append(DateUtils.friendlyTimeOnWeek(StringUtils.dateFormater3.get().parse(timetables.get(0).getBegin_at()), true));
                } else if (timetables.size() > 1) {
                    times.append(DateUtils.friendlyTimeOnWeek2(StringUtils.dateFormater3.get().parse(timetables.get(0).getBegin_at())));
                    if (timetables.size() >= 2) {
                        final String lastDay = timetables.get(timetables.size() - 1).getBegin_at();
                        times.append(" - ");
                        // The dash is appended before the last date is parsed, so a parse failure
                        // here leaves a trailing separator, while a failure on the first date
                        // leaves the string empty.
                        times.append(DateUtils.friendlyTimeOnWeek(StringUtils.dateFormater3.get().parse(lastDay), false));
                    }
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            return times.toString();
        }
    }
}
