/*
 * Pages banner images in a pager that scrolls on and on by reporting Integer.MAX_VALUE pages and
 * folding each page index back onto the banner list with a modulo. Each page loads its banner
 * image at the screen width. A click hands the banner's type, value, title and image to
 * CallActivity and logs an analytics event. Page views are recycled through a tag holding their
 * ViewHolder, which also serves as the click listener.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Banner;
import com.garrarex.android.service.CallActivity;
import com.garrarex.android.ui.widget.salvage.RecyclingPagerAdapter;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.StringUtils;

import java.util.List;

public class ImageCardPagerAdapter extends RecyclingPagerAdapter {

    /**
     * Banner images are cached in memory and on disk.
     */
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true).build();

    private Context context;
    private List<Banner> bannerList;
    /**
     * Banner count captured once; later changes to bannerList do not reach the modulo in
     * getPosition.
     */
    private int size;
    private boolean isInfiniteLoop;
    private int imageWidth;

    public ImageCardPagerAdapter(Context context, List<Banner> bannerList) {
        this.context = context;
        this.bannerList = bannerList;
        this.size = bannerList.size();
        this.isInfiniteLoop = true;
        // The context must be an Activity, as it is cast to one to read the screen width.
        this.imageWidth = AndroidUtils.getScreenWidth((Activity) context);
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : bannerList.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // With 3 banners, position 7 maps to 1; an empty list makes size 0 and the modulo throws
        // ArithmeticException.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        Banner banner = bannerList.get(getPosition(position));
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_main_banner_card, null);
            holder = new ViewHolder((ImageView) view.findViewById(R.id.img_banner));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.refreshData(position, banner);
        return view;
    }


    private class ViewHolder extends OnSingleClickListener {

        private int position;
        private Banner banner;
        private ImageView imageView;

        public ViewHolder(ImageView imageView) {
            this.imageView = imageView;
            this.imageView.setOnClickListener(this);
        }

        /**
         * Requests the image at the screen width by appending a width query to the banner URL.
         */
        public void refreshData(int position, Banner banner) {

            // Display
            GImageLoader.getInstance().displayImage(StringUtils.appendString(banner.image, "?imageView2/2/w/", imageWidth), new ImageViewAware(imageView, false), defaultOptions);
            // The raw pager position is kept, not the folded index.
            this.position = position;
            this.banner = banner;
        }

        @Override
        public void onSingleClick(View v) {
            // Hands the banner's fields to CallActivity.call; the analytics event after it names
            // the raw pager position, so page 4 logs "500_c_home_banner41".
            CallActivity.call(context, banner.type, banner.value, false, banner.title, banner.image);
            //------- Analytics ------//
            AnalyticsHelper.onEvent("500_c_home_banner" + position + "1");
            //------- Analytics ------//
        }
    }
}
