/*
 * Shows a picked gallery image in a square crop view and saves the cropped square as a JPEG whose
 * file URI becomes the result. Setup happens in beforeInitView, which reads the picturePath extra,
 * loads the bitmap and looks up both views. saveCroppedImage, run against the activity, writes the
 * crop and finishes.
 */
package com.garrarex.android.ui.activity.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;

import com.garrarex.android.AppConfig;
import com.garrarex.android.R;
import com.garrarex.android.helper.ToastUtil;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.ScreenUtil;
import com.garrarex.android.util.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Circle Crop Activity
 */
public class CircleCropActivity extends BaseActivity {
	static final String logTag = CircleCropActivity.class.getName();
	private int maxSize = 720;

	private String picturePath;
	CropImageView cropView;
	private Button confirmButton;

	static void saveCroppedImage(CircleCropActivity activity) {
		Bitmap bitmap = activity.cropView.getCroppedBitmap();
		FileOutputStream stream = null;
		try {
			String fileName = AppConfig.getImageDir() + System.currentTimeMillis() + ".jpg";
			stream = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			bitmap.recycle();
			Log.d(logTag, "onPictureTaken save success.");
			Log.d(logTag, "imageURI: " + fileName);

			Intent intent = new Intent();
			intent.setData(Uri.parse("file://" + fileName));
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		} catch (Exception e) {
			Log.e(logTag, "onPictureTaken save error!!!", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void initView() {// nothing
	}

	@Override
	protected void initListener() {
		confirmButton.setOnClickListener(new CropClickListener(this));
	}

	@Override
	protected void initData() {// nothing
	}

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_circle_crop);
		picturePath = getIntent().getStringExtra("picturePath");
		// An empty or missing path closes the screen with an error toast.
		if (StringUtils.isEmpty(picturePath)) {
			ToastUtil.showError(this, "无法获取图片");
			finish();
		} else {
			Log.d(logTag, "imagepath: " + picturePath);
			Bitmap bitmap = com.tencent.b.a.h.e.g(picturePath);

			int width = ScreenUtil.getScreenWidth(this);
			if (width < maxSize) {
				maxSize = width;
			}

			this.cropView = (CropImageView) findViewById(R.id.crop_image);
			this.confirmButton = (Button) findViewById(R.id.confirm_button);

			// The crop area is a square of screen width, e.g. 1080x1080 on a 1080 px screen.
			cropView.setDrawable(new BitmapDrawable(getResources(), bitmap),
					width, width);
		}
	}
}
