/*
 * Shows a picked image for cropping and uploads the crop as the user's avatar. The upload runs as
 * a chain of callbacks: the crop is written to a JPEG under the app's image path, an upload token
 * is fetched, the file is sent to Qiniu storage, and the returned domain and key form an https
 * URL. That URL is then posted to the profile-photos API. The loading dialog shown on the upload
 * click is hidden by the failure branches or when the final post finishes; on success the screen
 * returns RESULT_OK after one second.
 */
package com.garrarex.android.ui.activity.user;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.module.FileUploadModule;
import com.garrarex.android.module.ProfilePhotosModule;
import com.garrarex.android.ui.activity.circle.CropImageView;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.ImageUtils;
import com.garrarex.android.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 个人中心-头像设置(截图)
 */
public class UserImageCropActivity extends BaseActivity {
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int IMAGE_QUALITY = 90;
    private static final String TAG = UserImageCropActivity.class.getName();
    private CropImageView mCropImage;
    private Button nextbtn;
    /**
     * Draw width in pixels, capped at 720 and lowered to the screen width on narrower screens.
     */
    private int drawWidth = 720;

    private String imageUri;
    /**
     * Set once the storage upload returns a domain and key.
     */
    private String uploadedUrl = null;

    /**
     * Kept in a field so the storage callback can delete the temporary JPEG after the upload.
     */
    private File cropFile = null;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_circle_crop);
        // Source image path from the caller's "picturePath" extra; without it the screen shows a
        // toast and closes before any view setup.
        imageUri = getIntent().getStringExtra("picturePath");

        if (StringUtils.isEmpty(imageUri)) {
            UIHelper.toastMessageMiddle(this, "无法获取图片");
            finish();
            return;
        } else {
            Log.d(TAG, "imagepath: " + imageUri);
        }

        Bitmap mBitmap = ImageUtils.getBitmap(imageUri);
        int screenWidth = AndroidUtils.getScreenWidth(this);
        if (screenWidth < drawWidth) {
            drawWidth = screenWidth;
        }
        mCropImage = (CropImageView) findViewById(R.id.image_chose_view);
        nextbtn = (Button) findViewById(R.id.nextbtn);
        nextbtn.setText(R.string.upload);
        // The image is laid out in a square whose sides equal the screen width.
        mCropImage.setDrawable(new BitmapDrawable(getResources(), mBitmap),
                screenWidth, screenWidth);

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        nextbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This loading dialog is hidden by the failure paths or by uploadImageToService's
                // onFinish.
                UIHelper.showLoading(UserImageCropActivity.this, R.string.uploading);
                cropImage();
            }
        });

    }

    @Override
    protected void initData() {

    }

    /**
     * Writes the crop to a JPEG and starts the upload; if writing fails the loading dialog goes
     * and the upload is reported as failed.
     */
    private void cropImage() {
        Bitmap cropImage = mCropImage.getCropImage();
        FileOutputStream fileout = null;
        try {
            // File name is the calling thread's CPU time in milliseconds plus ".jpg", under
            // Config.getImagePath().
            String imageURI = Config.getImagePath()
                    + SystemClock.currentThreadTimeMillis() + ".jpg";
            fileout = new FileOutputStream(imageURI);
            cropImage.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, fileout);
            // Recycled as soon as it is compressed, so the bitmap must not be used after this
            // line.
            cropImage.recycle();
            Log.d(TAG, "onPictureTaken save success.");
            onPictureTakenFinish(imageURI);
        } catch (Exception e) {
            Log.d(TAG, "onPictureTaken save error!!!", e);
            UIHelper.hideLoading();
            UIHelper.toastMessage(UserImageCropActivity.this, R.string.upload_failed);
        } finally {
            // Runs whether compress succeeded or threw; an error while closing is only printed.
            if (fileout != null) {
                try {
                    fileout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onPictureTakenFinish(String imageURI) {
        Log.d(TAG, "imageURI: " + imageURI);
        uploadImageToQiNiu(imageURI);
    }

    /**
     * 上传图片到七牛
     */
    public void uploadImageToQiNiu(String imageUri) {
        cropFile = new File(imageUri);
        // First step: fetch a token whose "token" field authorises the storage upload.
        FileUploadModule.getUploadImageToken(new ApiHttpListener() {
            @Override
            public void onSuccess(final ApiResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    String uploadToken = jsonObject.getString("token");
                    FileUploadModule.uploadAvatarsFile(uploadToken, cropFile, getAppContext(), new CallBack() {
                        @Override
                        public void onProcess(long current, long total) {

                        }

                        @Override
                        public void onSuccess(UploadCallRet ret) {
                            try {
                                JSONObject obj = new JSONObject(ret.getResponse());
                                uploadedUrl = "https://" + obj.getString("domain") + "/" + obj.getString("key");
                                uploadImageToService(uploadedUrl);
                                Log.d(TAG, "uploadedUrl:" + uploadedUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                                UIHelper.hideLoading();
                                UIHelper.toastMessage(UserImageCropActivity.this, R.string.upload_failed);
                            }
                            // Deletes the temporary JPEG after a successful storage upload,
                            // whether or not building the URL worked.
                            if (cropFile.exists()) {
                                cropFile.delete();
                            }
                        }

                        @Override
                        public void onFailure(CallRet ret) {
                            UIHelper.hideLoading();
                            UIHelper.toastMessage(UserImageCropActivity.this, R.string.upload_failed);
                        }
                    });
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpError error) {
                UIHelper.hideLoading();
                UIHelper.toastMessage(UserImageCropActivity.this, R.string.upload_failed);
            }
        });
    }

    private void uploadImageToService(String uploadedUrl) {
        // Registers the stored image's URL with the profile-photos API as the final step.
        ProfilePhotosModule.post(uploadedUrl, "", new ApiHttpListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                UIHelper.toastMessageMiddle(UserImageCropActivity.this, R.string.upload_success);
                // Waits one second so the success toast can be seen before returning RESULT_OK to
                // the caller.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onFailure(HttpError error) {
                Log.d(TAG, error.getMessage());
                UIHelper.toastMessageMiddle(UserImageCropActivity.this, R.string.upload_failed);
            }

            @Override
            public void onFinish() {
                // The loading dialog is hidden here rather than in the two outcome callbacks.
                UIHelper.hideLoading();
            }
        });
    }

}
