/*
 * Feeds a ViewPager with one zoomable PhotoView per photo, loading each URL through GImageLoader
 * with shared display options. Tapping any photo finishes the host activity, closing the gallery.
 * picPosition starts at the value given by the caller and is then overwritten with the position of
 * each page as it is created.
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
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Photo;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class UserPicGalleryAdapter extends PagerAdapter {

    private Activity mContext;
    private List<Photo> data;

    /**
     * The same placeholder drawable covers loading, failure and empty URLs. Loaded images fade in
     * over 600 ms and are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.bg_loading_image_720x720)
            .showImageOnLoading(R.drawable.bg_loading_image_720x720)
            .showImageForEmptyUri(R.drawable.bg_loading_image_720x720)
            .displayer(new FadeInBitmapDisplayer(600))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private PhotoViewAttacher.OnPhotoTapListener viewTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            mContext.finish();
        }
    };

    /**
     * Holds the constructor value until the pager creates a page, then the index of the most
     * recently created page. The pager may create neighbouring pages before they are displayed.
     */
    private int picPosition;

    public UserPicGalleryAdapter(Activity mContext, List<Photo> data, int picPosition) {
        this.mContext = mContext;
        this.data = data;
        this.picPosition = picPosition;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own PhotoView, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        picPosition = position;
        PhotoView iv = new PhotoView(mContext);
        GImageLoader.getInstance().displayImage(data.get(position).getUrl(), new ImageViewAware(iv), options);
        container.addView(iv);

        iv.setOnPhotoTapListener(viewTapListener);


        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the PhotoView returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    public int getPosition() {
        return picPosition;
    }
}
