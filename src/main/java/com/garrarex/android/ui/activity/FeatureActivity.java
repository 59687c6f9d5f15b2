/*
 * Shows one feature: a list header with its cover, title and introduction, and below it the
 * feature's performances. initData reads the Feature passed in the intent, starts a fetch of the
 * full feature by id, and fills the header from the intent copy at once. When the fetch succeeds,
 * the field is replaced and the list adapter is built from its performances. Tapping a row opens
 * that performance's detail screen, and the share button builds a ShareObject from whichever
 * Feature the field holds at that moment.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnItemSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Feature;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.module.FeatureModule;
import com.garrarex.android.ui.activity.performance.PerformDetailActivity;
import com.garrarex.android.ui.adapter.FeaturePerformanceAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class FeatureActivity extends BaseActivity implements View.OnClickListener {

    private static final String IMAGE_SIZE = "?imageView2/1/w/720/h/545";
    /**
     * One placeholder drawable serves for loading, failure and an empty URI; images fade in over
     * 600 ms and are cached in memory and on disk.
     */
    public static final DisplayImageOptions DEFAULT_DISPLAY_OPTION = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.bg_show_poster_loading)
            .showImageOnLoading(R.drawable.bg_show_poster_loading)
            .showImageForEmptyUri(R.drawable.bg_show_poster_loading)
            .displayer(new FadeInBitmapDisplayer(600))
            .cacheInMemory(true).cacheOnDisk(true).build();



    ImageButton imgBtnShare;
    ImageView ivCover;
    TextView tvTitle;
    TextView tvDescription;
    View blankView;
    View descriptionPanel;

    private Feature feature;
    private ListView listView;
    private FeaturePerformanceAdapter performanceAdapter;
    private View header;

    @Override
    protected void beforeInitView() {
        // The layout is set here so that the view lookups in initView find their views.
        setContentView(R.layout.activity_feature);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        imgBtnShare = (ImageButton) findViewById(R.id.btn_share);

        initHeader();
    }

    private void initHeader() {
        // Header widgets come from the inflated header, not the activity layout. The header is
        // added before any adapter, which is only set when the feature fetch succeeds.
        header = LayoutInflater.from(this).inflate(R.layout.item_feature_header,null);
        ivCover = (ImageView) header.findViewById(R.id.iv_feature_cover);
        tvTitle = (TextView) header.findViewById(R.id.tv_feature_title);
        tvDescription = (TextView) header.findViewById(R.id.tv_feature_description);
        blankView = header.findViewById(R.id.blank);
        descriptionPanel = header.findViewById(R.id.ll_00);

        listView.addHeaderView(header);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new OnItemSingleClickListener() {
            @Override
            public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row carries no data item, so its tap yields null and is skipped.
                if (parent.getItemAtPosition(position) != null) {
                    Performance performance = (Performance) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.setClass(FeatureActivity.this, PerformDetailActivity.class);
                    intent.putExtra("performance", performance);
                    startActivity(intent);
                }
            }
        });

        imgBtnShare.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The intent must carry a Feature under "feature". Its id drives the fetch, and its fields
        // fill the header until the response arrives.
        feature = (Feature) getIntent().getSerializableExtra("feature");

        doGetFeature();

        tvTitle.setText(feature.getTitle());

        // Without a cover, the image is hidden and a blank spacer takes its place; with one, the
        // spacer is hidden and the image loads asynchronously.
        if(StringUtils.isEmpty(feature.getCover())){
            ivCover.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
        }else{
            ivCover.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            GImageLoader.getInstance().displayImage(feature.getCover(), ivCover, DEFAULT_DISPLAY_OPTION);
        }
        // An empty introduction hides the whole description panel instead of showing empty text.
        if(StringUtils.isEmpty(feature.getIntroduction())){
            descriptionPanel.setVisibility(View.GONE);
        }else{
            descriptionPanel.setVisibility(View.VISIBLE);
            tvDescription.setText(feature.getIntroduction());
        }
    }

    private void doGetFeature() {
        FeatureModule.getFeature(feature.getId(), new getFeatureListener(this));
    }

    /**
     * Static nested listener that receives the activity as a callback argument, instead of holding
     * it as an inner class would.
     */
    private static class getFeatureListener extends ApiHttpListenerEx<FeatureActivity> {

        public getFeatureListener(FeatureActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, FeatureActivity object) {
            // The response replaces the intent's Feature, so a later share uses the server copy.
            // The adapter is built only now because the performances come with this response.
            object.feature = response.convert(Feature.class);
            object.performanceAdapter = new FeaturePerformanceAdapter(object,object.feature.getPerformances());
            object.listView.setAdapter(object.performanceAdapter);
        }

        @Override
        public void onFailure(HttpError error, FeatureActivity object) {
            error.makeToast(object);
        }



    }

    @Override
    public void onClick(View v) {
        // Only the share button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_share:
                AnalyticsHelper.sendEvent("500_c_feature_share");
                share();
                break;
        }
    }

    private boolean checkParams() {
        // Sharing needs a Feature, which initData sets from the intent before the fetch returns.
        return feature != null;
    }

    private void share() {
        if (!checkParams()) {
            UIHelper.toastMessage(this, R.string.share_failed);
        } else {
            AnalyticsHelper.onEvent("features_share");

            Intent intent = new Intent(getAppContext(), PerformanceDetailShareActivity.class);
            ShareObject shareObject = new ShareObject();
            intent.putExtra("fromfeatrue", true);

            // An empty introduction becomes a single space, so the share text is never empty.
            String text = feature.getIntroduction();
            if (StringUtils.isEmpty(text)) {
                text = " ";
            }
            // The title and the microblog text both start with the bracketed app name. The
            // microblog text also carries the feature page address, built from the feature id,
            // plus an attribution suffix; the same address becomes the share URL.
            shareObject.setTitle(StringUtils.appendString("【示例应用】", feature.getTitle()));
            shareObject.setText(""+text);
            shareObject.setWeibotext("【示例应用】" + feature.getTitle() + " " + "https://shows.example/features/" + feature.getId() + " (分享自 @示例应用)");
            shareObject.setImage(feature.getBanner());
            shareObject.setUrl("https://shows.example/features/" + feature.getId());

            // Passed to PerformanceDetailShareActivity under these keys, together with the
            // "fromfeatrue" flag set above; the alpha animations replace the default transition.
            intent.putExtra("param_share_object", shareObject);
            intent.putExtra("param_share_type", "feature");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        }
    }

}
