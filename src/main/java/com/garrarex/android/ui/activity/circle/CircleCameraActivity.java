/*
 * Runs a full-screen camera capture for a circle post and returns an image file URI as its result.
 * The surface holder callbacks drive the camera: surfaceCreated opens and configures it through
 * startCamera, and surfaceDestroyed releases it. The shared camera and cameraId fields tell the
 * static helpers which device is live. A capture lands in onPictureTaken, which scales, rotates
 * and cuts a 720x720 square, saves it as JPEG and finishes. The album path instead picks a gallery
 * image, hands its file path to CircleCropActivity, and forwards that activity's result URI
 * unchanged.
 */
package com.garrarex.android.ui.activity.circle;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.garrarex.android.AppConfig;
import com.garrarex.android.R;
import com.garrarex.android.helper.ToastUtil;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements the surface callback so the camera follows the surface's lifetime, and
 * PictureCallback so JPEG data from takePicture comes back to this activity.
 */
public class CircleCameraActivity extends BaseActivity implements Callback,
		PictureCallback {
	static final String logTag = CircleCameraActivity.class.getName();

	SurfaceView surfaceView = null;
	private ImageView takePhotoButton = null;
	/**
	 * Open camera handle or null. It is set by startCamera or switchCamera, and cleared by
	 * releaseCamera, including after any startCamera failure.
	 */
	Camera camera;
	/**
	 * Used both as the Camera.open index and compared with the CameraInfo facing constants (back
	 * is 0, front is 1).
	 */
	int cameraId = 0;

	CheckBox flashCheckBox;
	private ImageView rotateButton;
	private View switchButton;
	private View albumButton;
	/**
	 * Sized in initView and switchCamera to the strip by which a 4:3 preview exceeds a
	 * width-by-width square.
	 */
	ImageView previewMask;

	/**
	 * Clears the preview callback and stops the preview before release. Nulling the field lets
	 * later calls see that no camera is held, so a second call does nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void initView() {
		surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
		flashCheckBox = (CheckBox) findViewById(R.id.flash_checkbox);
		takePhotoButton = (ImageView) findViewById(R.id.photo_button);
		rotateButton = (ImageView) findViewById(R.id.rotate_button);
		switchButton = findViewById(R.id.camera_switch);
		previewMask = (ImageView) findViewById(R.id.preview_mask);
		albumButton = findViewById(R.id.photo_pick);

		// For a 1080 px wide screen the 4:3 preview is 1440 tall, so the mask gets 1440 - 1080 =
		// 360 px, a third of the width.
		int width = ScreenUtil.getScreenWidth(this);
		previewMask.getLayoutParams().width = width;
		previewMask.getLayoutParams().height = (int) (width * (4.0d / 3))
				- width;
	}

	@Override
	protected void initListener() {
		CameraClickListener listener = new CameraClickListener(this);

		takePhotoButton.setOnClickListener(listener);
		flashCheckBox.setOnClickListener(listener);
		rotateButton.setOnClickListener(listener);
		switchButton.setOnClickListener(listener);
		albumButton.setOnClickListener(listener);
	}

	@Override
	protected void initData() {
		// The flash preference persists in AppConfig under config_camera_flash, the same key
		// applyFlash writes.
		flashCheckBox.setChecked(AppConfig.getBoolean("config_camera_flash"));
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.setClickable(true);
		SurfaceHolder holder = surfaceView.getHolder();
		// Push buffers is the surface type older Android versions need for a camera preview; newer
		// versions ignore it.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// No camera is opened until this callback's surfaceCreated fires.
		holder.addCallback(this);
	}

	static void openAlbum(CircleCameraActivity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 1000 routes the pick back into the album branch of onActivityResult.
		activity.startActivityForResult(intent, 1000);
	}

	/**
	 * Checked means automatic flash and unchecked means forced flash; there is no off setting
	 * here. The choice and the label are saved and updated even when no camera is open.
	 */
	final void applyFlash(boolean autoFlash) {
		AppConfig.setBoolean("config_camera_flash", autoFlash);

		if (autoFlash) {
			flashCheckBox.setText(R.string.flash_auto);
			if (camera != null) {
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
				camera.setParameters(parameters);
			}
		} else {
			flashCheckBox.setText(R.string.flash_on);
			if (camera != null) {
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_ON);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * Reopens cameraId from scratch and configures orientation, flash, focus, picture size and
	 * surface size before starting the preview. Any exception is logged and the camera released,
	 * so callers see camera null rather than a half-configured device.
	 */
	final void startCamera() {
		try {
			// Releasing first lets this run again, from takePicture's recovery or switchCamera,
			// without holding two handles on the same camera.
			releaseCamera();

			camera = Camera.open(cameraId);
			// 设定拍照方向
			camera.setDisplayOrientation(90);

			// applyFlash applies its own parameter change first; param is read afterwards, so it
			// already carries that flash mode and the later setParameters keeps it.
			this.applyFlash(flashCheckBox.isChecked());

			Parameters param = camera.getParameters();
			// 设置图片格式
			param.setPictureFormat(ImageFormat.JPEG);

			// 判断手机是否支持自动聚焦
			boolean supportFacus = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_AUTOFOCUS);
			if (supportFacus) {
				// 自动聚焦功能
				param.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			// For the front camera this override beats the saved flash preference in the final
			// setParameters.
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// 前置摄像头关闭闪光功能
				param.setFlashMode(Parameters.FLASH_MODE_OFF);
			}

			// Takes the first listed size with an exact 4:3 ratio and width of at least 720:
			// 1280x960 qualifies, 640x480 is too narrow, and 1280x720 is 16:9. If none matches,
			// the picture size stays at the camera default.
			List<Camera.Size> pictureSizes = param.getSupportedPictureSizes();
			for (Camera.Size size : pictureSizes) {
				double ratio = (double) size.width / size.height;
				if (ratio == 4.0d / 3 && size.width >= 720) {
					Log.e(logTag, "Camera: " + size.width + "x" + size.height);
					param.setPictureSize(size.width, size.height);
					break;
				}
			}

			// Runs the same test over preview sizes but only logs the match.
			List<Camera.Size> previewSizes = param.getSupportedPreviewSizes();
			for (Camera.Size size : previewSizes) {
				double ratio = (double) size.width / size.height;
				if (ratio == 4.0d / 3 && size.width >= 720) {
					Log.e(logTag, "Camera: " + size.width + "x" + size.height);
					break;
				}
			}

			// The surface is sized to a 4:3 box of screen width, e.g. 1080 x 1440, matching the
			// mask arithmetic in initView.
			int width = ScreenUtil.getScreenWidth(this);
			int height = (int) (width * (4.0d / 3));
			LayoutParams lp = surfaceView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			Log.e(logTag, "width: " + width + " height: " + height);

			// The display is attached and the parameters applied before startPreview.
			// cancelAutoFocus clears any earlier focus pass before the new autoFocus.
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.setParameters(param);
			camera.startPreview();
			camera.cancelAutoFocus();
			// 每次对焦
			camera.autoFocus(new AutoFocusCallback());
		} catch (Exception e) {
			Log.e(logTag, "surfaceCreated", e);
			releaseCamera();
		}
	}

	/**
	 * Passes null shutter, raw and postview callbacks, so only the JPEG reaches onPictureTaken. If
	 * the call throws, including when camera is null, the camera is restarted instead.
	 */
	static void takePicture(CircleCameraActivity activity) {
		try {
			activity.camera.takePicture(null, null, null, activity);
		} catch (Exception e) {
			Log.e(logTag, "takePicture", e);
			activity.startCamera();
		}
	}

	/**
	 * Does nothing unless a camera is open. It releases the current camera and reopens by
	 * cameraId, which it does not change itself. A back id goes through startCamera. Any other id
	 * gets a front-camera setup with flash off, or, on a device without a front camera, a toast
	 * and a fall back to id 0.
	 */
	static void switchCamera(CircleCameraActivity activity) {
		if (activity.camera != null) {
			try {
				activity.camera.stopPreview();
				activity.camera.release();
				activity.camera = null;
				if (activity.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					activity.startCamera();
				} else {
					if (activity.getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_CAMERA_FRONT)) {
						// This branch repeats startCamera's setup by hand but sets no focus mode
						// or saved flash mode, and it resizes the mask as well as the surface.
						activity.camera = Camera.open(activity.cameraId);
						activity.camera.setDisplayOrientation(90);
						Parameters param = activity.camera.getParameters();
						param.setFlashMode(Parameters.FLASH_MODE_OFF);

						for (Camera.Size size : param.getSupportedPictureSizes()) {
							double ratio = (double) size.width / size.height;
							Log.e(logTag, "fontCamera11: " + size.width + "x" + size.height);
							if (ratio == 4.0d / 3 && size.width >= 720) {
								Log.e(logTag, "fontCamera: " + size.width + "x" + size.height);
								param.setPictureSize(size.width, size.height);
								break;
							}
						}

						for (Camera.Size size : param.getSupportedPreviewSizes()) {
							double ratio = (double) size.width / size.height;
							if (ratio == 4.0d / 3 && size.width >= 720) {
								Log.e(logTag, "Camera: " + size.width + "x" + size.height);
								break;
							}
						}

						int width = ScreenUtil.getScreenWidth(activity);
						int height = (int) (width * (4.0d / 3));
						activity.surfaceView.getLayoutParams().width = width;
						activity.surfaceView.getLayoutParams().height = height;
						activity.previewMask.getLayoutParams().width = width;
						activity.previewMask.getLayoutParams().height = height - width;
						Log.e(logTag, "width: " + width + " height: " + height);

						activity.camera.setParameters(param);
						activity.camera.setPreviewDisplay(activity.surfaceView.getHolder());
						activity.camera.startPreview();
						// Returning here means the toast and fall back below run only when the
						// device lacks a front camera.
						return;
					}
					// 没有前置摄像头时退回后置摄像头
					ToastUtil.showToast(activity.getAppContext(), R.string.front_camera_unavailable);
					activity.cameraId = 0;
					activity.startCamera();
				}
			} catch (IOException e) {
				// Only IOException is caught, which setPreviewDisplay can throw.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Album result: the picked content URI is resolved to a file path through the MediaStore
		// DATA column, because CircleCropActivity takes a path extra.
		if (requestCode == 1000
				&& resultCode == RESULT_OK) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(intent.getData(),
					filePathColumn, null, null, null);
			try {
				// Only the first row is read. Failures are logged and the screen stays open, and
				// the finally block closes the cursor.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imagePath = cursor.getString(columnIndex);

				Intent i = new Intent(CircleCameraActivity.this,
						CircleCropActivity.class);
				i.putExtra("picturePath", imagePath);
				startActivityForResult(i, 6969);
				Log.e(logTag, "1");
			} catch (Exception e) {
				Log.e(logTag, "", e);
			} finally {
				cursor.close();
			}

		}

		// Crop result: the cropped file URI becomes this activity's result and the screen closes,
		// so the caller gets the same shape as a camera capture but without the from extra.
		if (requestCode == 6969
				&& resultCode == RESULT_OK) {
			Log.e(logTag, "6969 recall");
			Intent i = new Intent();
			i.setData(intent.getData());
			this.setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * Both branches scale the JPEG to 960x720 and rotate a quarter turn, giving 720x960, and then
	 * keep the top-left 720x720. For a 2592x1944 capture, the scales 960/2592 and 720/1944 give
	 * 960x720, the rotation gives 720x960, and the crop keeps rows 0 to 719.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		FileOutputStream out = null;
		Bitmap src = null;
		Bitmap dst;
		try {
			src = BitmapFactory.decodeByteArray(data, 0, data.length);

			// The front and back facings are rotated in opposite directions.
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Bitmap temp = null;
				if (null != src) {
					int w = src.getWidth();
					int h = src.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(960.0f / w, 720.0f / h); // 按照给定的矩阵参数缩放
					matrix.postRotate(-90);
					temp = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
				}
				src.recycle();
				src = temp;
			} else {
				Bitmap temp = null;
				if (null != src) {
					int w = src.getWidth();
					int h = src.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale(960.0f / w, 720.0f / h); // 按照给定的矩阵参数缩放
					matrix.postRotate(90);
					temp = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
				}
				src.recycle();
				src = temp;
			}

			Log.d(logTag,
					"onPictureTaken src: " + src.getWidth() + "x"
							+ src.getHeight());

			int t = 0;
			// Cutting from origin t = 0 keeps the top-left square. This throws if the rotated
			// bitmap is under 720 in either dimension, and the catch turns that into an error
			// toast without finishing.
			dst = Bitmap.createBitmap(src, t, t, 720, 720);
			src.recycle();
			Log.d(logTag, "onPictureTaken: " + dst.getWidth() + "x"
					+ dst.getWidth());
		} catch (Exception e) {
			Log.e(logTag, "onPictureTaken zoom error!!!", e);
			ToastUtil.showError(this, "图片裁剪失败");
			return;
		}
		try {
			// A millisecond timestamp names the file in the app image directory.
			String fileName = AppConfig.getImageDir() + System.currentTimeMillis() + ".jpg";
			out = new FileOutputStream(fileName);
			// 把数据写入文件
			dst.compress(Bitmap.CompressFormat.JPEG, 95, out);
			dst.recycle();
			Log.d(logTag, "onPictureTaken save success.");
			Log.d(logTag, "imageURI: " + fileName);

			Intent i = new Intent();
			// The from=camera extra tells CircleDeployActivity that this file is a kept capture,
			// so it is not deleted as a temporary file.
			i.putExtra("from", "camera");
			i.setData(Uri.parse("file://" + fileName));
			// The result is set before finish so it is delivered, and the camera is released
			// because the activity is closing.
			this.setResult(RESULT_OK, i);
			finish();
			releaseCamera();

			// 更新相册
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(fileName)));
			sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(logTag, "onPictureTaken save error!!!", e);
		} finally {
			// The stream is closed whether or not compress or the broadcast fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(logTag, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(logTag, "surfaceCreated");

		// The camera is held only while the surface exists: it opens here and is released in
		// surfaceDestroyed.
		startCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(logTag, "surfaceDestroyed");

		releaseCamera();
	}

	@Override
	protected void beforeInitView() {
		// The layout must be set here, before initView looks up its views; swipe-back is turned
		// off for this screen.
		setContentView(R.layout.activity_circle_camera);
		setSwipeBack(false);
	}
}
