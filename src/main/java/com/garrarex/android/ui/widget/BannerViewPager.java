/*
 * Builds an auto-scrolling banner carousel from a list of features, one full-size image page per
 * feature, each loading its banner image asynchronously over a placeholder. setFeatures creates
 * the views, gives each a click listener with its 1-based position, wraps them in a looping
 * adapter and installs it. The static helpers start a browser or feature activity from the pager's
 * context and log the click with that position. Cycling is enabled only when there is more than
 * one feature.
 */
package com.garrarex.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tencent.b.a.h.e;
import com.garrarex.android.core.image.AppImageLoader;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.ui.activity.FeatureActivity;
import com.garrarex.android.ui.activity.WebBrowserActivity;
import com.garrarex.android.ui.adapter.CommonLoopPagerAdapter;
import com.garrarex.android.ui.widget.viewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends AutoScrollViewPager {
    private CommonLoopPagerAdapter adapter;
    private int itemCount = 0;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Opens the feature's website and records the banner click.
    static void openWebsite(BannerViewPager pager, Feature feature, int position) {
        Intent intent = new Intent();
        intent.setClass(pager.getContext(), WebBrowserActivity.class);
        intent.putExtra("url", feature.getWebsite());
        pager.getContext().startActivity(intent);
        e.onEvent("clc_banner" + position);
    }

    // Opens the feature screen and records the banner click.
    static void openFeature(BannerViewPager pager, Feature feature, int position) {
        Intent intent = new Intent();
        intent.setClass(pager.getContext(), FeatureActivity.class);
        intent.putExtra("feature", feature);
        pager.getContext().startActivity(intent);
        e.onEvent("clc_banner" + position);
    }

    /**
     * Rebuilds the adapter on each call; the itemCount field is reused as a running position
     * counter rather than a view total.
     */
    public final void setFeatures(final List<Feature> features) {
        final Intent intent = new Intent();
        intent.setClass(getContext(), WebBrowserActivity.class);
        List<View> views = new ArrayList<View>();
        this.itemCount = 0;
        for (final Feature feature : features) {
            // FIT_XY stretches the banner to fill the page regardless of its aspect ratio.
            ImageView imageView = new ImageView(this.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(2130837579);
            views.add(imageView);
            this.itemCount++;
            // Copied into a local so each listener keeps its own position, e.g. the third feature
            // gets 3.
            final int itemCount = this.itemCount;
            // The placeholder set just above shows until the loader fills the view with the
            // banner's origin image.
            AppImageLoader.getInstance().displayImage(feature.getBanners().getOrigin(), new ImageViewAware(imageView, false));
            imageView.setOnClickListener(new BannerWebClickListener(this,feature,itemCount));
        }

        this.itemCount = 0;
        // With exactly two features, a second set of views is appended, giving four pages. The
        // counter restarts so the copies report positions 1 and 2 again; each copy looks and acts
        // like its original.
        if(views.size()==2){
            for (final Feature feature : features) {
                ImageView imageView = new ImageView(this.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(2130837579);
                views.add(imageView);
                this.itemCount++;
                final int itemCount = this.itemCount;
                AppImageLoader.getInstance().displayImage(feature.getBanners().getOrigin(), new ImageViewAware(imageView, false));
                imageView.setOnClickListener(new BannerWebClickListener(this,feature,itemCount));
            }
        }


        adapter = new CommonLoopPagerAdapter(views);
        // With zero or one feature the count is the real size and cycling is off; otherwise a
        // count of 1000 lets the pager keep scrolling through the same views.
        if (features.size() <= 1) {
            adapter.setCount(features.size());
            this.setCycle(false);
        } else {
            adapter.setCount(1000);
            this.setCycle(true);
        }
        this.setAdapter(adapter);
    }
}
