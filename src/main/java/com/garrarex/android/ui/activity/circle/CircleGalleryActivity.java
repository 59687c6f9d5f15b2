/*
 * Shows a full-screen pager of the photos passed in the launching intent, with a one-based
 * "current/total" counter. beforeInitView sets the layout and reads the photo list, start
 * position, an "isWhere" flag and performance details from the extras. initView then builds the
 * adapter from that list, so it depends on those fields already being filled. The page listener
 * keeps the counter in step while swiping, and the back button closes the screen.
 */
package com.garrarex.android.ui.activity.circle;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.entity.Photo;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.ui.activity.ShareActivity;
import com.garrarex.android.ui.adapter.CircleGalleryAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.HViewPager;
import com.garrarex.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleGalleryActivity extends BaseActivity {
    private static final String TAG = CircleGalleryActivity.class.getName();
    TextView pageCounter;
    private ImageButton backButton;
    HViewPager viewPager;

    private CircleGalleryAdapter adapter;

    private int position;
    private String where;
    String posterUrl;
    String performanceId;
    /**
     * Replaced by the intent's list in beforeInitView; the empty list is only the value before
     * that runs.
     */
    List<Photo> photos = new ArrayList<Photo>();
    /**
     * Read once from the adapter in initView and reused by the page listener, so the shown total
     * does not follow later list changes.
     */
    int photoCount;

    @Override
    protected void initView() {
        pageCounter = (TextView) findViewById(R.id.page_counter);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        viewPager = (HViewPager) findViewById(R.id.gallery_viewpager);

        adapter = new CircleGalleryAdapter(this, photos);
        viewPager.setAdapter(adapter);
        photoCount=adapter.getCount();
        Log.e(TAG,"getCount:  "+ adapter.getCount());
        // An "isWhere" value of "1" hides the counter; any other value, including none, shows it
        // and jumps to the requested page.
        if (StringUtils.isEqual(where,"1")) {
            pageCounter.setVisibility(View.GONE);
        } else {
            pageCounter.setVisibility(View.VISIBLE);
            if(photoCount==1){
                pageCounter.setText("1/"+photoCount);
            }
            Log.e(TAG,""+photoCount);
            viewPager.setCurrentItem(position);
            // The pager is zero-based and the counter one-based: start position 2 with 5 photos
            // reads "3/5".
            pageCounter.setText((position+1) + "/" + photoCount);
        }
        backButton.setOnClickListener(clickListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_circle_gallery);
        photos = (List<Photo>) getIntent().getSerializableExtra("photoList");
        position = getIntent().getIntExtra("position", 0);
        where = getIntent().getStringExtra("isWhere");
        performanceId = getIntent().getStringExtra("performentId");
        posterUrl = getIntent().getStringExtra("performent_poster");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the position field, which keeps the start page; the total
                // is the one captured in initView.
                pageCounter.setText((position+1) + "/" +photoCount);
            }
        });

    }

    // 分享某条评论中的图片
    private void share(String commentId, String imageUrl) {
        // Builds the share payload for one comment's photo: title, Weibo text and link point at
        // the comment page formed from performanceId and commentId, with imageUrl as the picture,
        // passed to ShareActivity under "param_share_object".
        Intent intent = new Intent();
        intent.setClass(this, ShareActivity.class);
        ShareObject shareObject = new ShareObject();
        shareObject.setTitle("#Live Now# \u00a0茫茫人海中，有你有我");
        shareObject.setWeibotext("#Live Now# \u00a0茫茫人海中，有你有我(https://stagenow.example/show/"
                + performanceId + "/comments/" + commentId + "  @StageNow)");
        shareObject.setText("【StageNow】我们将助你培养起看演出的恶习和感受真实的欲望。");
        shareObject.setImage(imageUrl);
        shareObject.setUrl("https://stagenow.example/show/" + performanceId + "/comments/" + commentId);
        intent.putExtra("param_share_object", shareObject);
        startActivity(intent);
        overridePendingTransition(2130968586, 2130968586);
    }

    /**
     * Only the back button is routed here; other view ids are ignored.
     */
    private ClickHandler clickListener = new ClickHandler() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_back:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

}
