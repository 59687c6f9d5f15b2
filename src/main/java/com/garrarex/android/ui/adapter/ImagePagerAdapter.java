/*
 * Supplies banner pages for a recycling pager, one ImageView per Feature. It makes the list look
 * endless by reporting Integer.MAX_VALUE pages and mapping each pager position back onto the list
 * with a modulo. getView reuses a recycled view through its BannerViewHolder tag, loads the
 * feature's origin banner and attaches a BannerClickListener built from the adapter, the feature
 * and the raw position. The static helpers start either the browser or the feature screen through
 * the adapter's context.
 */
package com.garrarex.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.core.image.AppImageLoader;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.ui.activity.FeatureActivity;
import com.garrarex.android.ui.activity.WebBrowserActivity;
import com.garrarex.android.ui.widget.salvage.RecyclingPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    Context context;

    private List<Feature> features;

    /**
     * List size captured in the constructor. getCount and getRealPosition use this value, not the
     * list's current size.
     */
    private int realCount;

    private boolean infinite;

    private DisplayImageOptions displayOptions;


    public ImagePagerAdapter(Context context, List<Feature> features) {

        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        this.context = context;
        this.features = features;
        realCount = this.features.size();
        infinite = true;
    }

    // Opens the banner's website in the in-app browser
    static void openWebBrowser(ImagePagerAdapter adapter, Feature feature, int position) {
        Intent intent = new Intent();
        intent.setClass(adapter.context, WebBrowserActivity.class);
        intent.putExtra("url", feature.getWebsite());
        adapter.context.startActivity(intent);
        // The event name carries the raw pager position, not the list index, so in endless mode it
        // can far exceed the list size.
        com.tencent.b.a.h.e.onEvent("clc_banner" + position);
    }

    // Opens the feature's detail screen
    static void openFeature(ImagePagerAdapter adapter, Feature feature, int position) {
        Intent intent = new Intent();
        intent.setClass(adapter.context, FeatureActivity.class);
        // The whole Feature goes in as an extra, which the Intent API accepts only for
        // Serializable or Parcelable values.
        intent.putExtra("feature", feature);
        adapter.context.startActivity(intent);
        com.tencent.b.a.h.e.onEvent("clc_banner" + position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
        BannerViewHolder holder;
        int pos = getRealPosition(position);
        final Feature feature = features.get(pos);
        // A null convertView means no recycled page is available, so a new ImageView is built and
        // its holder is stored as the tag. Otherwise that tag is read back.
        if(convertView == null){
            holder = new BannerViewHolder();
            holder.imageView = new ImageView(context);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            convertView = holder.imageView;
            convertView.setTag(holder);
        } else {
            holder = (BannerViewHolder)convertView.getTag();
        }

        AppImageLoader.getInstance().displayImage(feature.getBanners().getOrigin(), new ImageViewAware(holder.imageView, false), displayOptions);

        // A fresh listener is attached on every bind, so a recycled view always refers to the
        // feature it now shows.
        holder.imageView.setOnClickListener(new BannerClickListener(this, feature, position));

        return convertView;
    }

    @Override
    public int getCount() {
        // An endless pager reports the largest count and wraps positions; with no features there is
        // nothing to wrap.
        if(infinite && realCount > 0){
            return Integer.MAX_VALUE;
        } else {
            return features.size();
        }
    }

    final int getRealPosition(int position){
        // With 3 features, position 7 maps to 1. An empty list reports no pages, so none is asked for.
        return infinite ? position % realCount : position;
    }


}
