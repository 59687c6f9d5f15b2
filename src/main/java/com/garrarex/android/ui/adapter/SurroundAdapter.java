/*
 * Shows recommended surrounding items as tappable images. Each tap logs an analytics event
 * numbered by the row's position and opens WebBrowserActivity on that item's link. A row is
 * inflated only once and then reused, but the image view is looked up and bound again on every
 * call.
 */
package com.garrarex.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.SurroundingRecommend;
import com.garrarex.android.ui.activity.WebBrowserActivity;

import java.util.List;

public class SurroundAdapter extends BaseAdapter {

    private Activity activity;
    private List<SurroundingRecommend> data;
    private LayoutInflater inflater;

    public SurroundAdapter(Activity activity, List<SurroundingRecommend> data) {
        this.data = data;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // data must not be null.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if(convertView==null){
            convertView = inflater.inflate(R.layout.activity_performancedetail_surround_item,null);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img_surround);
        // A new listener is set on every bind, so the position it captures always matches the
        // row's current item after recycling.
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The event number is 1-based: position 0 logs "500_c_showdetail_surround1".
                AnalyticsHelper.onEvent("500_c_showdetail_surround" + (position + 1));
                Intent intent = new Intent(activity, WebBrowserActivity.class);
                // The browser gets the item's link plus two extras: rename set to true and actname
                // set to SurroundActivity.
                intent.putExtra("rename", true);
                intent.putExtra("actname", "SurroundActivity");
                intent.putExtra("url", data.get(position).link);
                activity.startActivity(intent);

            }
        });
        // Loads the item's image into the reused view on every bind, replacing the image left from
        // the row's previous item.
        GImageLoader.getInstance().displayImage(data.get(position).image, img);

        return convertView;
    }
}
