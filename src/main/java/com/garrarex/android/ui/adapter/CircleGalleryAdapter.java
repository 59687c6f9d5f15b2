/*
 * Pages through a list of Photo entries, building one zoomable PhotoView per page only when the
 * pager asks for it. instantiateItem creates the view, starts an asynchronous load of the photo
 * URL through AppImageLoader, adds the view to the container and returns the view itself as the
 * page key. destroyItem and isViewFromObject both depend on that key being the view. Every page
 * shares one tap listener.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.core.image.AppImageLoader;
import com.garrarex.android.entity.Photo;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CircleGalleryAdapter extends PagerAdapter {

    Activity activity;

    private List<Photo> photos;

    /**
     * Loading, failed and empty-URI states all show default_background, and loaded bitmaps fade in
     * over 600 ms. Results are cached both in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.default_background)
            .showImageOnLoading(R.drawable.default_background)
            .showImageForEmptyUri(R.drawable.default_background)
            .displayer(new FadeInBitmapDisplayer(600))
            .cacheInMemory(true)
            .cacheOnDisk(true).build();


    public CircleGalleryAdapter(Activity activity, List<Photo> photos){
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int positon) {
        PhotoView imageView = new PhotoView(activity);
        AppImageLoader.getInstance().displayImage(photos.get(positon).getUrl(), new ImageViewAware(imageView), displayOptions);
        container.addView(imageView);
        imageView.setOnPhotoTapListener(tapListener);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    /**
     * Built once at construction and given this adapter, so the same listener instance serves
     * every page.
     */
    private PhotoViewAttacher.OnPhotoTapListener tapListener = new PhotoTapListener(this);


}
