/*
 * Shows the image at the URI passed as intent data in a square view as wide as the screen.
 */
package com.garrarex.android.ui.activity.circle;

import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.R;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.ScreenUtil;

/**
 * Circle Filter Activity
 */
public class CircleFilterActivity extends BaseActivity {
	private static final String logTag = CircleFilterActivity.class.getName();

	private ImageView filterView;
	private Uri imageUri = null;

	@Override
	protected void initView() {
		filterView = (ImageView) findViewById(R.id.filter_image);
		new ImageViewAware(filterView, true);
		// Width and height both take the screen width, e.g. 1080x1080.
		LayoutParams lp = filterView.getLayoutParams();
		lp.width = ScreenUtil.getScreenWidth(this);
		lp.height = ScreenUtil.getScreenWidth(this);
	}

	@Override
	protected void initListener() {// nothing
	}

	@Override
	protected void initData() {
		filterView.setImageURI(imageUri);// 加截方图
	}

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_circle_filter);
		// imageUri has to be read here, before initData sets it on the view.
		imageUri = this.getIntent().getData();
		Log.d(logTag, "image: " + imageUri.getPath());
	}
}
