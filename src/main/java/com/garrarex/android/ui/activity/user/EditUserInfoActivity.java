/*
 * Lets the logged-in user edit nickname, gender, birthday, location, signature and avatar, then
 * sends the profile to the server. initData fills the views from the stored login user, and every
 * edit made through text fields, pickers or an avatar upload sets isUpdateUserInfo, which
 * saveUserInfo checks so an unchanged profile just closes. An avatar comes either from the camera
 * (request 101, then crop as 102) or from the album with cropping (request 100). Either way it
 * ends in cropFile, which uploadImage uploads before storing the resulting address in uploadedUrl.
 * The save button and back press both go through saveUserInfo; a successful updateUserInfo copies
 * the new values into the user, stores it, posts an event and finishes.
 */
package com.garrarex.android.ui.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EditUserInfoActivityEvent;
import com.garrarex.android.module.FileUploadModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.dialog.PickCityDialog;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.sortlist.CharacterParser;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity {
    private View actionBack;
    private View btnSave;
    private EditText edtName;
    private TextView txtGender;
    private TextView txtBirthday;
    private TextView txtLocation;
    private EditText edtSign;
    private ImageView imgAvatar;
    private AlertDialog dialog;
    /**
     * Named once, when the activity object is built, from getPhotoFileName, so every camera shot
     * in this activity's life writes to the same path; it is the camera output for request 101 and
     * becomes cropFile.
     */
    private File tempFile = new File(Config.getImagePath(), getPhotoFileName());
    /**
     * The file uploadImage sends; set to sdcardTempFile for album picks (100) or tempFile for
     * camera shots (101), and deleted after a successful upload.
     */
    private File cropFile = null;
    /**
     * Side length in pixels asked of the album crop; the camera crop in startPhotoZoom sets its
     * own 300 directly.
     */
    private int crop = 300;
    private User user;
    /**
     * Starts as the stored avatar address and is replaced by the uploaded one; updateUserInfo
     * sends it whether or not it changed.
     */
    private String uploadedUrl;
    /**
     * Dirty flag: true once anything differs or may differ from the stored user, and read by
     * saveUserInfo to choose between sending an update and just closing.
     */
    private boolean isUpdateUserInfo = false;
    private File sdcardTempFile;
    private static final String TAG = EditUserInfoActivity.class.getSimpleName();
    /**
     * Filled from the user in initData and overwritten by the city picker; these are the values
     * updateUserInfo sends and stores.
     */
    String strCity = "";
    String strProvince = "";

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_edit_user);
        autoHideKeyBoard = true;
    }

    @Override
    protected void initView() {
        actionBack = findViewById(R.id.action_back);
        btnSave = findViewById(R.id.btn_save);
        edtName = (EditText) findViewById(R.id.edt_fillmyinfo_nickname);
        txtGender = (TextView) findViewById(R.id.txt_fillmyinfo_gender);
        txtBirthday = (TextView) findViewById(R.id.txt_fillmyinfo_birthday);
        txtLocation = (TextView) findViewById(R.id.txt_fillmyinfo_city);
        edtSign = (EditText) findViewById(R.id.txt_fillmyinfo_sign);
        imgAvatar = (ImageView) findViewById(R.id.img_edit_user_info_avatar);
        actionBack.setEnabled(true);
        actionBack.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.rl_fillmyinfo_birthday).setOnClickListener(clickListener);
        findViewById(R.id.rl_fillmyinfo_city).setOnClickListener(clickListener);
        findViewById(R.id.rl_fillmyinfo_gender).setOnClickListener(clickListener);
        findViewById(R.id.tv_change).setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any keystroke in the name or signature marks the form dirty, even if the text
                // ends up as it was.
                isUpdateUserInfo = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };
        edtName.addTextChangedListener(watcher);
        edtSign.addTextChangedListener(watcher);
    }

    public void showPhotoPicker() {
        // The picker dialog is built once and reused on later taps.
        if (dialog == null)
            dialog = new AlertDialog.Builder(this).setItems(new String[] {
                            getString(R.string.camera), getString(R.string.album)    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                Intent cameraintent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes the full photo into tempFile; onActivityResult
                                // then sends that file to cropping.
                                cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(tempFile));
                                startActivityForResult(cameraintent, 101);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                // With the crop extras the picker writes a square image of crop by
                                // crop pixels into sdcardTempFile, which request 100 then uploads.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                                intent.putExtra("crop", "true");
                                intent.putExtra("aspectX", 1);
                                intent.putExtra("aspectY", 1);
                                intent.putExtra("outputX", crop);
                                intent.putExtra("outputY", crop);
                                startActivityForResult(intent, 100);
                            }
                        }
                    }).create();

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_fillmyinfo_gender:
                    AnalyticsHelper.onEvent("500_c_myinfo_gender");
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            EditUserInfoActivity.this);
                    builder.setTitle(R.string.select_gender);
                    // The array holds the two gender labels. The chosen label is
                    // compared with the stored gender to decide whether anything changed.
                    final String genders[] = new String[] {getString(R.string.male),
                            getString(R.string.female),
                    };
                    builder.setItems(genders, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            txtGender.setText(genders[which]);
                            dialog.dismiss();
                            // Only a label that differs from the stored gender marks the form
                            // dirty.
                            if(StringUtils.notEquals(genders[which], user.getGender())){
                                isUpdateUserInfo = true;
                            }
                        }
                    });
                    builder.setCancelable(true);
                    builder.show();
                    break;
                case R.id.rl_fillmyinfo_birthday:
                    AnalyticsHelper.onEvent("500_c_myinfo_bday");
                    showDatePicker();
                    break;
                case R.id.btn_save:
                    saveUserInfo();
                    break;
                case R.id.rl_fillmyinfo_city:
                    AnalyticsHelper.onEvent("500_c_myinfo_city");
                    PickCityDialog pickCityDialog = new PickCityDialog(EditUserInfoActivity.this,new PickCityDialog.onPickDialogCallback() {
                        @Override
                        public void callback(String result) {
                            // The picker result is expected as "province city" separated by one
                            // space; index 1 needs at least one space in the string.
                            strProvince=result.split(" ")[0];
                            strCity=result.split(" ")[1];
                            String locStr = result;
                            // When province and city are the same name, only one is shown, so a
                            // result of "A A" displays as "A".
                            if(strProvince.equals(strCity))
                                locStr = strProvince;
                            // Only a location differing from the current label marks the form
                            // dirty.
                            if(StringUtils.notEquals(locStr.trim(), txtLocation.getText().toString())){
                                isUpdateUserInfo = true;
                            }
                            // Outside Chinese locales the name is shown in spelled form with a
                            // capital first letter, matching initData.
                            if(Config.isChinese())
                                txtLocation.setText(locStr);
                            else
                                txtLocation.setText(CharacterParser.getInstance().getSpellingWithFirstCap(locStr));
                        }
                    });
                    pickCityDialog.show();
                    break;
                case R.id.tv_change:
                    AnalyticsHelper.onEvent("500_c_myinfo_avator");
                    showPhotoPicker();
                    break;
                default:
                    break;
            }
        }
    };

    public void showDatePicker() {
        String birthdate = user.getBirth_date();
        if (StringUtils.isNotEmpty(birthdate)) {
            // A stored value looks like a date, then "T", then a time, the shape updateUserInfo
            // writes, so only the part before "T" is kept.
            birthdate = birthdate.split("T")[0];
        } else {
            birthdate = "1990-01-01";
        }
        String[] datetime = birthdate.split("-");

        int year = Integer.parseInt(datetime[0]);
        // DatePickerDialog counts months from 0, so the stored month is lowered by one here and
        // raised again in onDateSet.
        int month = Integer.parseInt(datetime[1]) - 1;
        int day = Integer.parseInt(datetime[2]);
        final String finalBirthdate = birthdate;
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        StringBuilder month = new StringBuilder();
                        StringBuilder day = new StringBuilder();
                        // Pads month and day to two digits so the text keeps the yyyy-MM-dd shape;
                        // for example monthOfYear 2 and dayOfMonth 5 give "03" and "05".
                        if ((monthOfYear + 1) < 10) {
                            month.append("0");
                        }
                        month.append(String.valueOf(monthOfYear + 1));
                        if (dayOfMonth < 10) {
                            day.append("0");
                        }
                        day.append(String.valueOf(dayOfMonth));
                        txtBirthday.setText(StringUtils.appendString(year, "-",
                                month, "-", day));
                        // The text just set is compared with the date the picker opened on; only a
                        // different date marks the form dirty.
                        if(StringUtils.notEquals(txtBirthday.getText().toString(), finalBirthdate)){
                            isUpdateUserInfo = true;
                        }
                    }
                }, year, month, day);

        dialog.show();
        // Keeps the soft keyboard hidden while the date dialog is up.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Produces "IMG_" followed by the date digits, an underscore and the time digits, then
        // ".jpg", down to the second.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so cropFile and the shown avatar stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The album crop already wrote the image to sdcardTempFile, so it is shown
                    // locally and uploaded straight away.
                    cropFile = sdcardTempFile;
                    GImageLoader.getInstance().displayImage(
                            "file://" + cropFile.getAbsolutePath(),
                            imgAvatar, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
                    uploadImage();
                    break;
                case 102:
                    // Request 102 goes on to upload cropFile, which was set to tempFile in the 101
                    // branch; sentPicToNext writes the returned bitmap into that file first.
                    if (data != null){
                        sentPicToNext(data);
                        uploadImage();
                    }
                    break;
                case 101:
                    // Chosen before cropping so that request 102, which only gets a bitmap back,
                    // knows which file to overwrite and upload.
                    cropFile = tempFile;
                    startPhotoZoom(Uri.fromFile(tempFile));
                    break;
                default:
                    break;
            }
        }
    }

    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data asks the cropper to send the 300 by 300 bitmap back in the result extras
        // under "data", where sentPicToNext reads it.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent,102);
    }

    private void sentPicToNext(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            // The cropped bitmap returned by startPhotoZoom's request.
            Bitmap photo = bundle.getParcelable("data");
            if (photo != null) {
                imgAvatar.setImageBitmap(photo);
            }
            // 缩放压缩头像
            OutputStream baos = null;
            try {
                // The cropped bitmap is scaled up to 720 by 720 before it is saved.
                photo = Bitmap.createScaledBitmap(photo, 720, 720, true);
                // The compressed JPEG replaces the camera shot in cropFile, the file uploaded next.
                baos = new FileOutputStream(cropFile);
                // Quality 70 on the 0 to 100 JPEG scale.
                photo.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            } catch (Exception e) {
                Log.e(TAG, "sentPicToNext", e);
            }  finally{
                // The stream is closed whether or not writing failed; a close error is only
                // printed.
                if(baos != null){
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void uploadImage() {
        // The loading view stays up until one of the callbacks below hides it.
        UIHelper.showLoading(this, R.string.uploading);
        // Two steps: first a token is fetched from the app's server, then cropFile is uploaded
        // with that token through the Qiniu client.
        FileUploadModule.getUploadImageToken(new ApiHttpListener() {

            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    String token = new JSONObject(response.getResponse())
                            .getString("token");
                    FileUploadModule.uploadAvatarsFile(token, cropFile,
                            getAppContext(), new CallBack() {
                                @Override
                                public void onProcess(long current, long total) {
                                }

                                @Override
                                public void onSuccess(UploadCallRet ret) {
                                    UIHelper.hideLoading();
                                    try {
                                        JSONObject object = new JSONObject(
                                                ret.getResponse());
                                        uploadedUrl = "https://" + object.getString("domain")
                                                + "/" + object.getString("key");
                                        // A new avatar counts as a change, so the next save sends
                                        // it even if nothing else was edited.
                                        isUpdateUserInfo = true;
                                        Log.d(TAG,"uploadedUrl:"+uploadedUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        UIHelper.toastMessage(getAppContext(),
                                                R.string.upload_failed);
                                    }
                                    // The local copy is removed after any successful upload
                                    // response, even when parsing that response failed; after a
                                    // failed upload it is kept.
                                    if (cropFile.exists()) {
                                        // 删除缩放后的头像
                                        cropFile.delete();
                                    }
                                }

                                @Override
                                public void onFailure(CallRet ret) {
                                    UIHelper.hideLoading();
                                    UIHelper.toastMessage(getAppContext(),
                                            R.string.upload_failed);
                                }
                            });
                } catch (Exception e) {
                    // Covers a token response that is not JSON or has no "token"; the loading view
                    // is hidden without a toast.
                    Log.e(TAG, "upload error!!!", e);
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpError error) {
                UIHelper.hideLoading();
                UIHelper.toastMessage(getAppContext(),
                        R.string.upload_failed);
            }

        });

    }

    public void updateUserInfo() {
        final String name = edtName.getText().toString().trim();
        final String biography = edtSign.getText().toString().trim();
        final String birthday = txtBirthday.getText().toString()
                + "T00:00:00+08:00";
        String genderLabel = txtGender.getText().toString();
        String gender = txtGender.getText().toString();
        // Maps the shown label back to the stored form "男" or "女", undoing the mapping in
        // initData; any other text is sent as shown.
        if(StringUtils.equals(genderLabel, getString(R.string.male))){
            gender = "男";
        }else if(StringUtils.equals(genderLabel, getString(R.string.female))){
            gender = "女";
        }
        // The result is set before the request is sent, so the caller sees OK whenever the
        // activity later finishes.
        setResult(RESULT_OK);
        final String finalGender = gender;
        UserModule.updateUserProfile(name, uploadedUrl, gender, biography,
                strCity, birthday, strProvince, new ApiHttpListener() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        // The local user is updated only after the server accepts the change, then
                        // stored as the login user.
                        user.setName(name);
                        user.setBiography(biography);
                        user.setGender(finalGender);
                        user.setBirth_date(birthday);
                        user.setCity(strCity);
                        user.setProvince(strProvince);
                        user.setAvatar_origin(uploadedUrl);
                        getAppContext().setLoginUser(user);
                        // Lets other screens know the profile header changed.
                        EventBus.getDefault().post(new EditUserInfoActivityEvent(EditUserInfoActivityEvent.HEADER_CHANGE));
                        finish();
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        error.makeToast(getAppContext());
                        // Not saved: the edits still count as unsaved, so back or save tries again.
                        isUpdateUserInfo = true;
                    }

                    // Hides the loading view that saveUserInfo showed, on success or failure.
                    public void onFinish() {
                        UIHelper.hideLoading();
                    };

                });
    }

    @Override
    protected void initData() {
        sdcardTempFile = new File(Config.getImagePath(), "tmp_pic_"
                + SystemClock.currentThreadTimeMillis() + ".jpg");
        user = getAppContext().getLoginUser();
        edtName.setText(user.getName());
        edtSign.setText(user.getBiography());
        String gender = user.getGender();
        // Outside the "cn" language setting, the stored "男" and "女" are turned into localized
        // labels; updateUserInfo maps them back.
        if(!getString(R.string.language_environment).equals("cn")){
            if(StringUtils.equals(gender, "男")){
                gender = getString(R.string.male);
            }else if(StringUtils.equals(gender, "女")){
                gender = getString(R.string.female);
            }
        }
        txtGender.setText(gender);
        String strLoc = "";
        // Province and city are joined as "province city"; empty values and the literal text
        // "null" are skipped, and a city equal to the province is not repeated.
        strProvince = user.getProvince();//加省份判断避免出现省份城市一样的问题
        strCity = user.getCity();
        if(StringUtils.isNotEmpty(strProvince)&&StringUtils.notEquals(strProvince,"null")){
            strLoc+=strProvince;
        }
        if(StringUtils.isNotEmpty(strCity)&&StringUtils.notEquals(strCity,"null")){
            if(StringUtils.isNotEmpty(strLoc)){
                if(StringUtils.notEquals(strLoc,strCity))
                    strLoc+=" "+strCity;
            }else
                strLoc+=strCity;
        }
        if(Config.isChinese())
            txtLocation.setText(strLoc);
        else
            txtLocation.setText(CharacterParser.getInstance().getSpellingWithFirstCap(strLoc));

        if (user.getBirth_date() != null) {
            // Keeps the first ten characters, the yyyy-MM-dd part of the stored value.
            txtBirthday.setText(user.getBirth_date().substring(0, 10));
        } else {
            txtBirthday.setText("1991-01-01");
        }

        uploadedUrl = user.getAvatar_origin();
        // Appended to the avatar address so the image service returns a 236 by 236 version for
        // display.
        String imgSize = "?imageView2/1/w/236/h/236";
        GImageLoader.getInstance().displayImage(uploadedUrl+imgSize, imgAvatar,
                Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
    }

    @Override
    public void onBackPressed() {
        // Back press saves rather than leaving: it stays with a toast if a required field is
        // empty, sends the update if anything changed, and otherwise finishes.
        saveUserInfo();
    }

    private void saveUserInfo() {
        // Name, gender and birthday must not be empty; the first empty one is reported and nothing
        // is sent.
        if (StringUtils.isEmpty(edtName.getText().toString())) {
            UIHelper.toastMessage(this, R.string.input_nickname);
        } else if (StringUtils.isEmpty(txtGender.getText().toString())) {
            UIHelper.toastMessage(this, R.string.input_gender);
        } else if (StringUtils.isEmpty(txtBirthday.getText().toString())) {
            UIHelper.toastMessage(this, R.string.input_birthday);
        } else {
            if (isUpdateUserInfo) {
                // The flag is cleared before sending, so a second tap while the request runs just
                // finishes; the failure callback sets it again.
                isUpdateUserInfo = false;
                UIHelper.showLoading(EditUserInfoActivity.this,
                        R.string.saving_user_info);
                updateUserInfo();
            } else {
                finish();
            }
        }
    }
}
