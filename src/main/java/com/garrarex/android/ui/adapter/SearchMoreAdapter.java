/*
 * Binds one kind of search result to list rows. The constructor fixes a layout type, and that type
 * both picks the row layout from layouts and decides which holder fills the row. getContentView
 * inflates a row once and keeps a holder in the view's tag; on every call it asks that holder to
 * redraw from mDatas at the given position. DataHolder shows a name and a round avatar for
 * musicians, scenes and organizers, while PerDataHolder shows a performance poster, title, place,
 * date range, price and an ended badge. The list is kept by reference, so changes the caller makes
 * to it are what the next bind reads.
 */
package com.garrarex.android.ui.adapter;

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
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Musician;
import com.garrarex.android.entity.Organizer;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.Scene;
import com.garrarex.android.entity.Timetable;
import com.garrarex.android.ui.activity.search.SearchMoreActivity;
import com.garrarex.android.ui.extend.BaseSwipeRefreshAdapter;
import com.garrarex.android.util.DateUtils;
import com.garrarex.android.util.NumberUtils;
import com.garrarex.android.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class SearchMoreAdapter extends BaseSwipeRefreshAdapter {

    /**
     * Loader singleton that DataHolder uses to fetch avatars.
     */
    private GImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Untyped list whose elements the holders cast to the class matching layoutType, so every
     * element must be of that one class.
     */
    private List mDatas;
    /**
     * Index into layouts and the switch key in DataHolder. It is set once, so all rows of one
     * adapter share one layout and one holder class.
     */
    private int layoutType = 0;

    public SearchMoreAdapter(int type, List datas, LayoutInflater inflater) {
        layoutType = type;
        mDatas = datas;
        this.inflater = inflater;
        imageLoader = GImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mDatas != null ? mDatas.size() : 0;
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
    public View getContentView(int position, View convertView, ViewGroup viewGroup) {
        Refresh dataHolder = null;
        // New rows get a holder matched to the adapter's single type. Recycled rows reuse the
        // holder in their tag, which is always the right class because the type never changes.
        if (convertView == null) {
            // layoutType must be 0 to 3, or this array index throws.
            convertView = inflater.inflate(layouts[layoutType], null);
            if (layoutType == SearchMoreActivity.MUSICIAN || layoutType == SearchMoreActivity.SCENE || layoutType == SearchMoreActivity.ORGANIZER) {
                dataHolder = new DataHolder(convertView);
            } else {
                // Any type other than the three named ones is bound as a performance row.
                dataHolder = new PerDataHolder(convertView);
            }
            convertView.setTag(dataHolder);
        } else {
            dataHolder = (Refresh) convertView.getTag();
        }
        // Runs for both new and recycled rows, so the holder must set every field it shows on each
        // call, or values from the row's previous item would remain.
        dataHolder.refreshData(position);
        return convertView;
    }

    /**
     * Holder for name-and-avatar rows. It looks the views up once so that later binds skip
     * findViewById.
     */
    private class DataHolder implements Refresh {

        private TextView tv_name;
        private ImageView iv_avatar;
        private ImageViewAware viewAware;

        public DataHolder(View rootView) {
            iv_avatar = (ImageView) rootView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            // One aware wrapper per row is reused across binds, so the loader ties each request to
            // this image view.
            viewAware = new ImageViewAware(iv_avatar);
        }

        @Override
        public void refreshData(int pos) {
            // A type outside the three cases leaves the row's views as they were.
            switch (layoutType) {
                case SearchMoreActivity.MUSICIAN:
                    Musician musician = (Musician) mDatas.get(pos);
                    tv_name.setText(musician.getName());
                    imageLoader.displayImage(musician.getAvatars().getOrigin(), viewAware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
                    break;
                case SearchMoreActivity.SCENE:
                    Scene scene = (Scene) mDatas.get(pos);
                    tv_name.setText(scene.getName());
                    imageLoader.displayImage(scene.getAvatars().getOrigin(), viewAware,
                            Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
                    break;
                case SearchMoreActivity.ORGANIZER:
                    Organizer organizer = (Organizer) mDatas.get(pos);
                    tv_name.setText(organizer.getName());
                    imageLoader.displayImage(organizer.getAvatars().getOrigin(), viewAware,
                            Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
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
        /**
         * Suffix appended to each poster URL before it is loaded.
         */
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
         * Reads only the end time of the last timetable entry. An empty timetable list or an
         * unparsable date counts as not finished.
         */
        private boolean isPerformanceFinish(Performance performance) {
            List<Timetable> timetables = performance.getTimetables();
            if (timetables.isEmpty()) {
                return false;
            }
            try {
                Date date = StringUtils.dateFormater3.get().parse(timetables.get(timetables.size() - 1).getEnd_at());
                // Compares the parsed end time with now. An end one millisecond in the past counts
                // as finished; an end equal to the current millisecond does not.
                if (date.getTime() < System.currentTimeMillis()) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Builds the date text. One entry gives friendlyTimeOnWeek of its start with flag true.
         * Two or more give friendlyTimeOnWeek2 of the first start, then " - ", then
         * friendlyTimeOnWeek of the last start with flag false. Entries in between are skipped,
         * and an empty list gives "".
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
            Performance performance = (Performance) mDatas.get(pos);
            // The poster URL is its origin plus the size suffix, and the loader fetches that URL.
            String imgUrl = StringUtils.appendString(performance.getPosters().getOrigin(), IMAGE_SIZE);
            GImageLoader.getInstance().displayImage(imgUrl, imgAware, DEFAULT_DISPLAY_OPTION);
            tvPerformanceTitle.setText(performance.getTitle());
            tvPerformanceAddress.setText(StringUtils.appendString(performance.getCity(), " ", performance.getLocation()));
            tvDate.setText(getFriendlyTimeOnWeek(performance));
            // If the max price is 0, the row shows the free text. Otherwise the min price goes
            // into ticket_price_up, with whole numbers shown without a decimal: 80.0 shows "80"
            // and 80.5 shows "80.5".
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
                // either text chosen there.
                tvPrice.setText(R.string.free_ticket);
            }
            // Ended performances show the end badge in place of the price. The visibility checks
            // toggle both views together, so on a recycled row they stay opposite to each other.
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

    private interface Refresh {
        public void refreshData(int pos);
    }

    /**
     * Row layout per layoutType. Indexes 0, 1 and 3 share the name-and-avatar layout, and index 2
     * is the performance layout.
     */
    private int[] layouts = new int[]{R.layout.item_search_bottom, R.layout.item_search_bottom,
            R.layout.activity_main_all_item, R.layout.item_search_bottom};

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
