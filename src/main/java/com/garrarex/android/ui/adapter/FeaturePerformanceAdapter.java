/*
 * Shows featured performances one row each, or a single placeholder row with a tip text when the
 * list is empty. Each row binds title, city and venue, an optional introduction, a cover image, a
 * price label and the schedule of timetables. Clicking the cover or the detail area opens
 * PerformDetailActivity for the performance the row currently shows. Rows are recycled through a
 * tag holding their PerformanceDataHolder, while the placeholder row carries no tag.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Timetable;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.util.CollectionUtils;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.StringUtils;

import java.util.List;

public class FeaturePerformanceAdapter extends BaseAdapter {

    /**
     * When this is empty, one placeholder row stands in for the items.
     */
    private List<Performance> performanceList;
    private LayoutInflater layoutInflater;
    private Activity context;
    /**
     * Text of the placeholder row; it starts empty.
     */
    private String emptyTip = "";

    public FeaturePerformanceAdapter(Activity context, List<Performance> performanceList) {
        this.performanceList = performanceList;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returns 1 when empty so that the placeholder row gets drawn.
        return CollectionUtils.isEmpty(performanceList) ? 1 : performanceList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound by position inside getView, so getItem and getItemId carry no data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (CollectionUtils.isEmpty(performanceList)) {
            // The empty row is inflated fresh on every call and given no tag; the item rows below
            // inflate their own in its place.
            View vi = layoutInflater.inflate(R.layout.item_performance_empty, null);
            TextView tip = (TextView) vi.findViewById(R.id.list_view_empty);
            tip.setText(emptyTip);
            return vi;
        }

        PerformanceDataHolder dataHolder = null;
        // The untagged empty row, handed back once items have come, is not reused.
        if (convertView == null || convertView.getTag() == null) {
            // Inflated with a null parent, so the root's layout parameters from XML are not
            // resolved against the list.
            convertView = layoutInflater.inflate(R.layout.item_feature_content, null);
            dataHolder = new PerformanceDataHolder(convertView);
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (PerformanceDataHolder) convertView.getTag();
        }
        dataHolder.refreshData(performanceList.get(position));
        return convertView;
    }

    /**
     * Binds one performance into a row and receives cover clicks through onSingleClick.
     */
    public class PerformanceDataHolder extends OnSingleClickListener {
        /**
         * Appended to whichever cover URL is chosen.
         */
        private static final String IMAGE_SIZE = "?imageView2/1/w/720/h/545";
        Performance performance;
        ImageView ivCover;
        TextView tvTitle;
        TextView tvLocation;
        TextView tvTime;
        TextView tvDescription;
        RelativeLayout rlDetail;
        TextView tv_price;
        LinearLayout ll;

        public PerformanceDataHolder(View parentView) {
            initView(parentView);
        }

        private void initView(View parentView) {
            ivCover = (ImageView) parentView.findViewById(R.id.iv_feature_performance_cover);
            tvTitle = (TextView) parentView.findViewById(R.id.tv_feature_performance_title);
            tvLocation = (TextView) parentView.findViewById(R.id.tv_feature_location);
            tvTime = (TextView) parentView.findViewById(R.id.tv_feature_time);
            tvDescription = (TextView) parentView.findViewById(R.id.tv_feature_performance_description);
            rlDetail = (RelativeLayout) parentView.findViewById(R.id.rl_feature_performance_detail);
            tv_price = (TextView) parentView.findViewById(R.id.tv_price);
            ll = (LinearLayout) parentView.findViewById(R.id.ll);
            ivCover.setOnClickListener(this);
        }

        public void refreshData(Performance p) {
            performance = p;
            tvTitle.setText(performance.getTitle());
            tvLocation.setText(performance.getCity() + " " + performance.getScene().getName());
            // The introduction block ll is hidden when there is no feature introduction.
            if (StringUtils.isEmpty(performance.getFeatureIntroduction())) {
                ll.setVisibility(View.GONE);
            } else {
                ll.setVisibility(View.VISIBLE);
                tvDescription.setText(performance.getFeatureIntroduction());
            }
            // A new listener is set on every bind; it reads the holder's performance field when
            // clicked, so it opens whatever the row shows at that moment.
            rlDetail.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(context, PerformDetailActivity.class);
                    intent.putExtra("performance", performance);
                    context.startActivity(intent);
                }
            });
            // Starts from the poster's origin URL, but an app cover, when present, replaces it.
            StringBuilder imageUrl = new StringBuilder(performance.getPosters().getOrigin()).append(IMAGE_SIZE);
            if (StringUtils.isNotEmpty(performance.getAppCover())) {
                imageUrl = new StringBuilder(performance.getAppCover()).append(IMAGE_SIZE);
            }
            GImageLoader.getInstance().displayImage(imageUrl.toString(), ivCover, DEFAULT_DISPLAY_OPTION);
            float minPrice = performance.getMinPrice();
            // A maximum price of 0 means free; otherwise the minimum price is shown. When
            // NumberUtils.isInt accepts minPrice it is cast to int, so 80.0 prints as 80;
            // otherwise String.valueOf gives e.g. 80.5.
            if (performance.getMaxPrice() == 0) {
                tv_price.setText(R.string.free);
            } else if (NumberUtils.isInt(minPrice)) {
                tv_price.setText(AppContext.getInstance().getResources().getString(R.string.ticket_price_up, String.valueOf((int) minPrice)));
            } else {
                tv_price.setText(AppContext.getInstance().getResources().getString(R.string.ticket_price_up, String.valueOf(minPrice)));
            }
            String time = "";
            // Builds one begin~end line per timetable, separated by newlines with none after the
            // last, e.g. two timetables give "A~B\nC~D"; with no timetables the text stays empty.
            if (CollectionUtils.isNotEmpty(performance.getTimetables())) {
                for (int i = 0; i < performance.getTimetables().size() - 1; i++) {
                    Timetable timetable = performance.getTimetables().get(i);
                    time += StringUtils.getDateTimeFromTZ(timetable.getBegin_at()) + "~" + StringUtils.getTimeFromTZ(timetable.getEnd_at()) + "\n";
                }
                Timetable timetable = performance.getTimetables().get(performance.getTimetables().size() - 1);
                time += StringUtils.getDateTimeFromTZ(timetable.getBegin_at()) + "~" + StringUtils.getTimeFromTZ(timetable.getEnd_at());
            }
            tvTime.setText(time);
        }

        @Override
        public void onSingleClick(View v) {
            Intent intent = new Intent(context, PerformDetailActivity.class);
            intent.putExtra("performance", performance);
            context.startActivity(intent);
        }
    }


    /**
     * One placeholder drawable covers loading, failure and an empty URI; images fade in over 600
     * ms and are cached in memory and on disk.
     */
    public static final DisplayImageOptions DEFAULT_DISPLAY_OPTION = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.bg_show_poster_loading)
            .showImageOnLoading(R.drawable.bg_show_poster_loading).showImageForEmptyUri(R.drawable.bg_show_poster_loading).displayer(new FadeInBitmapDisplayer(600)).cacheInMemory(true)
            .cacheOnDisk(true).build();
}
