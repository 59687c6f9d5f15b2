/*
 * Fills a mixed search result list in which each entry's dataType is both its view type and its
 * index into layouts. Types 0 to 2 (musician, scene, organizer) are bound by DataHolder and type 3
 * (performance) by PerDataHolder. The other types are inflated as fixed layouts with nothing bound
 * into them. showEmptyView switches the whole list to one tip row that is never recycled, and it
 * stays that way until disableEmptyView is called and the list refreshes again. The entry list is
 * shared with the caller by reference.
 */
package com.garrarex.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.entity.Timetable;
import com.garrarex.android.ui.fragment.SearchResultFragment;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * When true, the real entries are hidden and the list reports exactly one row, the tip layout
     * at the last layouts index.
     */
    private boolean enableEmptyView = false;

    private DisplayImageOptions defaultOptions;
    private GImageLoader imageLoader;
    private List<SearchResultFragment.Data> mDatas;
    private LayoutInflater mInflater;

    public SearchResultAdapter(List<SearchResultFragment.Data> datas, LayoutInflater inflater) {
        mDatas = datas;
        mInflater = inflater;
        imageLoader = GImageLoader.getInstance();
        // All three name-and-avatar kinds use the round avatar options.
        defaultOptions = Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION;
    }

    public void clear() {
        // Empties the very list passed to the constructor, which the caller also holds, and then
        // redraws.
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per layouts entry, 13 in all, so the list never hands a row
        // inflated for one layout to a position of another type.
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        // In empty mode every position maps to 12, the tip layout. Otherwise the entry's own
        // dataType is used, and it must lie in 0 to 12.
        return enableEmptyView ? layouts.length - 1 : mDatas.get(position).dataType;
    }

    @Override
    public int getCount() {
        // Empty mode reports one row even when mDatas is null or still holds items.
        return enableEmptyView ? 1 : (mDatas != null ? mDatas.size() : 0);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Refresh dataHolder = null;
        if (enableEmptyView) {
            // The tip is inflated fresh on each call, and any convertView passed in is ignored.
            convertView = mInflater.inflate(layouts[getItemViewType(i)], null);
            // swallow clicks on the empty tip
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            if (convertView == null) {
                int layoutType = getItemViewType(i);
                convertView = mInflater.inflate(layouts[layoutType], null);

                // Holders exist only for types 0 to 3. Subtitle and more rows (types 4 to 11) get
                // a null tag and show their layout exactly as inflated.
                if (layoutType == 3) {
                    dataHolder = new PerDataHolder(convertView);
                } else if (layoutType == 0 || layoutType == 1 || layoutType == 2) {
                    dataHolder = new DataHolder(convertView);
                }
                convertView.setTag(dataHolder);
            } else {
                // The recycler only passes back views of the same view type, so the tag holds the
                // same holder class, or null, that was set when the row was created.
                dataHolder = (Refresh) convertView.getTag();
            }
            // A null holder marks a fixed row that has nothing to bind.
            if (dataHolder != null) {
                dataHolder.refreshData(i);
            }
        }
        return convertView;
    }

    public void showEmptyView() {
        enableEmptyView = true;
        notifyDataSetChanged();
    }

    public void disableEmptyView(){
        // This does not notify the list. The real rows come back only on the next
        // notifyDataSetChanged, for example after new data is added.
        enableEmptyView = false;
    }

    private interface Refresh {
        public void refreshData(int pos);
    }

    /**
     * Holder for name-and-avatar rows. It keeps the views found once and reuses one aware wrapper
     * so the loader ties requests to this image view.
     */
    private class DataHolder implements Refresh {

        private TextView tv_name;
        private ImageView iv_avatar;
        private ImageViewAware viewAware;

        public DataHolder(View rootView) {
            iv_avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            viewAware = new ImageViewAware(iv_avatar);
        }

        @Override
        public void refreshData(int pos) {
            SearchResultFragment.Data data = mDatas.get(pos);
            // The cast in each case must match the entry's dataType. Type 3 and higher never reach
            // this holder, so nothing is changed for them.
            switch (data.dataType) {
                case 0:
                    Musician musician = (Musician) data.data;
                    tv_name.setText(musician.getName());
                    imageLoader.displayImage(musician.getAvatars().getOrigin(), viewAware, defaultOptions);
                    break;
                case 1:
                    Scene scene = (Scene) data.data;
                    tv_name.setText(scene.getName());
                    imageLoader.displayImage(scene.getAvatars().getOrigin(), viewAware, defaultOptions);
                    break;
                case 2:
                    Organizer organizer = (Organizer) data.data;
                    tv_name.setText(organizer.getName());
                    imageLoader.displayImage(organizer.getAvatars().getOrigin(), viewAware, defaultOptions);
                    break;
            }

        }

    }

    private class PerDataHolder implements Refresh {

        private TextView tvPerformanceTitle;
        private TextView tvDate;
        private TextView tvPerformanceAddress;
        private TextView tvPrice;
        private ImageView imgPoster;
        private View imgEnd;
        private ImageViewAware imgAware;

        private static final String IMAGE_SIZE = "?imageView2/2/h/236";

        public PerDataHolder(View rootView) {
            imgPoster = (ImageView) rootView.findViewById(R.id.img_poster);
            tvPerformanceTitle = (TextView) rootView.findViewById(R.id.tv_performance_title);
            tvPerformanceAddress = (TextView) rootView.findViewById(R.id.tv_performance_address);
            tvDate = (TextView) rootView.findViewById(R.id.tv_date);
            tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
            imgEnd = rootView.findViewById(R.id.img_end);
            imgAware = new ImageViewAware(imgPoster, false);
        }

        /**
         * An entry counts as finished when the end time of the last timetable entry parses to a
         * moment before now. A parse failure is logged and counts as not finished.
         */
        private boolean isPerformanceFinish(Performance performance) {
            List<Timetable> timetables = performance.getTimetables();
            // No timetable entries count as not finished.
            if (timetables.isEmpty()) {
                return false;
            }
            try {
                Date date = StringUtils.dateFormater3.get().parse(timetables.get(timetables.size() - 1).getEnd_at());
                if (date.getTime() < System.currentTimeMillis()) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Date text: one entry gives friendlyTimeOnWeek of its start with flag true; two or more
         * give friendlyTimeOnWeek2 of the first start, " - ", and friendlyTimeOnWeek of the last
         * start with flag false. Middle entries are skipped, and an empty list gives "".
         */
        private String getFriendlyTimeOnWeek(Performance performance) {
            StringBuilder times = new StringBuilder();
            List<Timetable> timetables = performance.getTimetables();
            try {
                if (timetables.size() == 1) {
                    times.append(DateUtils.friendlyTimeOnWeek(StringUtils.dateFormater3.get().parse(timetables.get(0).getBegin_at()), true));
                } else if (timetables.size() > 1) {
                    times.append(DateUtils.friendlyTimeOnWeek2(StringUtils.dateFormater3.get().parse(timetables.get(0).getBegin_at())));
                    if (timetables.size() >= 2) {
                        String lastDay = timetables.get(timetables.size() - 1).getBegin_at();
                        times.append(" - ");
                        times.append(DateUtils.friendlyTimeOnWeek(StringUtils.dateFormater3.get().parse(lastDay), false));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return times.toString();
        }

        @Override
        public void refreshData(int pos) {
            // Only entries with dataType 3 reach this holder, so their data must be a Performance.
            Performance performance = (Performance) mDatas.get(pos).data;
            String imgUrl = StringUtils.appendString(performance.getPosters().getOrigin(), IMAGE_SIZE);
            GImageLoader.getInstance().displayImage(imgUrl, imgAware, DEFAULT_DISPLAY_OPTION);
            tvPerformanceTitle.setText(performance.getTitle());
            tvPerformanceAddress.setText(StringUtils.appendString(performance.getCity(), " ", performance.getLocation()));
            tvDate.setText(getFriendlyTimeOnWeek(performance));
            // If the max price is 0, the row shows the free text. Otherwise the min price fills
            // ticket_price_up, with whole values shown without a decimal: 120.0 shows "120" and
            // 99.5 shows "99.5".
            float min = performance.getMinPrice();
            if (performance.getMaxPrice() == 0) {
                tvPrice.setText(R.string.free);
            } else {
                if (NumberUtils.isInt(min)) {
                    tvPrice.setText(AppContext.getInstance().getResources().getString(R.string.ticket_price_up, String.valueOf((int) min)));
                } else {
                    tvPrice.setText(AppContext.getInstance().getResources().getString(R.string.ticket_price_up, String.valueOf(min)));
                }
            }
            /**
             * 免费门票
             */
            if(performance.getPrice() == null || performance.getPrice().length == 0){
                // This runs after the price text above, so a missing or empty price array replaces
                // it.
                tvPrice.setText(R.string.free_ticket);
            }
            // Ended performances show the end badge instead of the price. Both views are always
            // switched together, so a recycled row never shows both or neither.
            if (isPerformanceFinish(performance)) {
                if (imgEnd.getVisibility() != View.VISIBLE) {
                    imgEnd.setVisibility(View.VISIBLE);
                    tvPrice.setVisibility(View.GONE);
                }
            } else if (imgEnd.getVisibility() != View.GONE) {
                imgEnd.setVisibility(View.GONE);
                tvPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Indexed by view type: 0 to 2 are name-and-avatar rows, 3 is the performance row, 4 to 6 and
     * 10 are subtitles, 7 to 9 and 11 are more rows, and 12 is the empty tip.
     */
    private int[] layouts = new int[]{R.layout.item_search_bottom, R.layout.item_search_bottom,  R.layout.item_search_bottom,
            R.layout.activity_main_all_item, R.layout.item_search_subtitle1, R.layout.item_search_subtitle2,
            R.layout.item_search_subtitle3, R.layout.item_search_more,R.layout.item_search_more,R.layout.item_search_more,
            R.layout.item_search_subtitle4,R.layout.item_search_more, R.layout.empty_search_tip};

    /**
     * Poster options: one placeholder drawable while loading, on failure and for an empty URI, a
     * 600 ms fade-in, and caching in memory and on disk.
     */
    public final DisplayImageOptions DEFAULT_DISPLAY_OPTION = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.pic_all_performance)
            .showImageOnLoading(R.drawable.pic_all_performance)
            .showImageForEmptyUri(R.drawable.pic_all_performance)
            .displayer(new FadeInBitmapDisplayer(600))
            .cacheInMemory(true)
            .cacheOnDisk(true).build();
}
