/*
 * Composes and posts a comment, an optional photo, or both, to a performance's circle, and offers
 * sharing of the posted comment link. The Performance extra supplies the id and end time. A
 * countdown task is scheduled at start and cancelled by checkCircleEnded once time runs out, or by
 * onDestroy. A photo comes back from CircleCameraActivity as a kept capture or a cropped gallery
 * image. submit either hands that photo to an upload handler behind a progress dialog or calls
 * postCircle, which sends everything through ApiClient.publishCircle.
 */
package com.garrarex.android.ui.activity.circle;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garrarex.android.R;
import com.garrarex.android.api.ApiClient;
import com.garrarex.android.entity.Performance;
import com.garrarex.android.helper.ToastUtil;
import com.garrarex.android.ui.dialog.DialogUtil;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.Scheduler;
import com.garrarex.android.util.StringUtils;
import com.garrarex.android.util.TimeUtil;

import java.io.File;

public class CircleDeployActivity extends BaseActivity {
	static final String logTag = CircleDeployActivity.class.getName();
	private ImageView photoView;
	Button postButton;
	EditText commentInput;
	private CheckBox shareCheckBox;
	String posterUrl;
	CheckBox sinaCheckBox;
	CheckBox wechatCheckBox;
	CheckBox momentsCheckBox;
	String performanceId;

	Performance performance;

	/**
	 * Starts empty, so share links built before it is set end in an empty comment segment.
	 */
	String commentId = "";
	/**
	 * True when the current photo came straight from the camera; such photos are kept, and all
	 * others are deleted by deleteTempPhoto.
	 */
	private boolean fromCamera;
	Uri photoUri = null;
	String photoPath = null;

	Runnable countdownTask = new CountdownTask(this);

	boolean photoLoaded;
	boolean pending;
	String circleEndAt;

	@Override
	protected void initView() {
		photoView = (ImageView) findViewById(R.id.photo);
		postButton = (Button) findViewById(R.id.post_button);
		commentInput = (EditText) findViewById(R.id.comment_input);
		shareCheckBox = (CheckBox) findViewById(R.id.share_checkbox);
		sinaCheckBox = (CheckBox) findViewById(R.id.check_sina);
		wechatCheckBox = (CheckBox) findViewById(R.id.check_wechat);
		momentsCheckBox = (CheckBox) findViewById(R.id.check_wechat_moments);
	}

	@Override
	protected void initListener() {
		DeployClickListener listener = new DeployClickListener(this);
		photoView.setOnClickListener(listener);
		postButton.setOnClickListener(listener);

		// Posting starts disabled; a returned photo enables it in onActivityResult.
		postButton.setEnabled(false);

		commentInput.addTextChangedListener(new CommentTextWatcher(this));

		commentInput.setOnEditorActionListener(new EditorActionListener());

		sinaCheckBox.setOnCheckedChangeListener(new CheckedChangeListener());

		sinaCheckBox.setOnClickListener(new SinaClickListener(this));
		wechatCheckBox.setOnClickListener(new WechatClickListener(this));
		momentsCheckBox.setOnClickListener(new MomentsClickListener());
	}

	@Override
	protected void initData() {
	}

	/**
	 * Any previous cropped file is removed before a new photo is requested, and request code 1000
	 * routes the reply to onActivityResult.
	 */
	static void openCamera(CircleDeployActivity activity) {
		activity.deleteTempPhoto();
		Intent intent = new Intent();
		intent.setClass(activity.getAppContext(), CircleCameraActivity.class);
		activity.startActivityForResult(intent, 1000);
	}

	/**
	 * Disables the button against double posting and flags on the activity's own intent which
	 * parts were posted. That intent is set as the result before the request is sent, so the
	 * caller gets the flags whenever the screen closes. A missing photo is sent as an empty
	 * string.
	 */
	final void postCircle() {
		postButton.setEnabled(false);
		String comment = commentInput.getText().toString();
		String photo = "";
		if (StringUtils.isNotEmpty(this.photoPath)) {
			getIntent().putExtra("circle_post_photo", true);
			photo = this.photoPath;
		}
		if (StringUtils.isNotEmpty(comment)) {
			getIntent().putExtra("circle_post_comment", true);
			com.tencent.b.a.h.e.onEvent("post_circle_text");
		}
		setResult(RESULT_OK, getIntent());
		ApiClient.publishCircle(performanceId, comment, photo, shareCheckBox.isChecked(), new PostCallback(this));
	}

	/**
	 * Any time-left text other than zero minutes, in Chinese or English, lets the post go ahead.
	 * Otherwise the circle-ended toast is shown and nothing is sent.
	 */
	static void submit(CircleDeployActivity activity) {
		String timeLeft = TimeUtil.getTimeLeft(activity.performance.getCircleEndAt());
		if (!StringUtils.equalsText(timeLeft, "0分钟")
				&& !StringUtils.equalsText(timeLeft.trim(), "0 minutes")) {
			if (activity.photoUri != null) {
				// 先处理图片，再发布
				DialogUtil.showProgress(activity, R.string.uploading);
				com.tencent.b.a.h.e.a(new PhotoUploadHandler(activity));
			} else {
				// Without a photo the comment posts at once.
				activity.postCircle();
			}
		} else {
			ToastUtil.showCircleEnded(activity, activity.performance);
		}
	}

	/**
	 * Only non-camera photos, meaning crop outputs, are deleted; camera captures stay. Nothing
	 * happens if the file is already gone.
	 */
	final void deleteTempPhoto() {
		if (photoUri != null && !fromCamera) {
			File file = new File(photoUri.getPath());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * The three share helpers use the same poster image and comment link and differ only in title
	 * and text. This one puts the link in the body, shareWithSlogan adds a title and slogan, and
	 * shareTitleOnly leaves the text empty. A null platform leaves the target to the share dialog.
	 */
	static void shareWithLinkText(CircleDeployActivity activity, String platform) {
		ShareSDK.removeCookieOnAuthorize(true);
		Log.e(logTag, "imageURI:" + activity.photoUri);
		OnekeyShare share = new OnekeyShare();
		share.setNotification(R.drawable.ic_launcher, activity.getString(R.string.app_name));
		share.setImageUrl(activity.posterUrl);
		share.setText("#Live Now#  茫茫人海中，有你有我(https://www.app.example/show/"
				+ activity.performanceId + "/comments/" + activity.commentId + " @示例应用)");
		share.setUrl("https://www.app.example/show/" + activity.performanceId + "/comments/" + activity.commentId);
		share.disableSSOWhenAuthorize();
		if (platform != null) {
			share.setPlatform(platform);
		}
		share.show(activity);
	}

	static void shareWithSlogan(CircleDeployActivity activity, String platform) {
		OnekeyShare share = new OnekeyShare();
		share.setNotification(R.drawable.ic_launcher, activity.getString(R.string.app_name));
		share.setTitle("#Live Now# 茫茫人海中，有你有我");
		share.setText("【示例应用】我们将助你培养起看演出的恶心和感受真实的欲望。");
		share.setImageUrl(activity.posterUrl);
		share.setUrl("https://www.app.example/show/" + activity.performanceId + "/comments/" + activity.commentId);
		share.disableSSOWhenAuthorize();
		if (platform != null) {
			share.setPlatform(platform);
		}
		share.show(activity);
	}

	static void shareTitleOnly(CircleDeployActivity activity, String platform) {
		OnekeyShare share = new OnekeyShare();
		share.setNotification(R.drawable.ic_launcher, activity.getString(R.string.app_name));
		share.setTitle("#Live Now# 茫茫人海中，有你有我");
		share.setText("");
		share.setImageUrl(activity.posterUrl);
		share.setUrl("https://www.app.example/show/" + activity.performanceId + "/comments/" + activity.commentId);
		share.disableSSOWhenAuthorize();
		if (platform != null) {
			share.setPlatform(platform);
		}
		share.show(activity);
	}

	/**
	 * Uses the circleEndAt cached at start. At zero minutes it cancels the countdown task and then
	 * shows the ended toast.
	 */
	static void checkCircleEnded(CircleDeployActivity activity) {
		String timeLeft = TimeUtil.getTimeLeft(activity.circleEndAt);
		if (StringUtils.equalsText(timeLeft.trim(), "0分钟")
				|| StringUtils.equalsText(timeLeft.trim(), "0 minutes")) {
			Scheduler.cancel(activity.countdownTask);
			ToastUtil.showCircleEnded(activity, activity.performance);
		}
	}

	@Override
	protected void beforeInitView() {
		performance = (Performance) getIntent().getSerializableExtra("performance");
		// A missing extra leaves circleEndAt null; the check below then closes the screen.
		circleEndAt = performance == null ? null : performance.getCircleEndAt();
		posterUrl = getIntent().getStringExtra("param_performance_poster");
		performanceId = performance == null ? "" : performance.getId();

		if (posterUrl != null && posterUrl.startsWith("https")) {
			posterUrl = posterUrl.replace("https", "http");
		}

		// finish does not return, so the layout, the share SDK and the countdown below are still
		// set up; onDestroy cancels the countdown.
		if (StringUtils.isEmpty(performanceId)) {
			Log.e(logTag, "参数有误");
			ToastUtil.showToast(this, "参数有误");
			this.finish();
		}

		setContentView(R.layout.activity_circle_deploy);

		ShareSDK.initSDK(this);

		Scheduler.schedule(countdownTask);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1000
				&& resultCode == RESULT_OK) {
			// The photo URI enables posting even with an empty comment. The from extra is set only
			// by a camera capture and decides whether deleteTempPhoto may remove the file later.
			photoUri = intent.getData();
			photoView.setImageURI(photoUri);
			postButton.setEnabled(true);
			String from = intent.getStringExtra("from");
			if (StringUtils.equalsText(from, "camera")) {
				fromCamera = true;
				ToastUtil.showToast(this, R.string.album_image_saved);
			} else {
				fromCamera = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not run against a destroyed screen, then removes any
		// cropped file.
		Scheduler.cancel(countdownTask);
		deleteTempPhoto();
	}
}
