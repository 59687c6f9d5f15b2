/*
 * Full-screen swipeable viewer for a list of profile photos passed as JSON, which can delete the
 * photo on screen when the photos are the viewer's own. The intent supplies the list, the starting
 * index and whether the photos are someone else's. A page listener keeps picPosition and the
 * "n/total" label in step with the pager, and deletion uses picPosition to pick the photo's id.
 * Back returns RESULT_CANCELED and a successful delete returns RESULT_OK, so the caller can tell
 * whether its list changed.
 */
package com.garrarex.android.ui.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.OKHttpListener;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.Photo;
import com.garrarex.android.module.ProfilePhotosModule;
import com.garrarex.android.ui.adapter.UserPicGalleryAdapter;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.widget.HViewPager;
import com.garrarex.android.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 个人中心-照片墙-缩放图片浏览
 */
public class UserPicGalleryActivity extends BaseActivity {

    private static final String TAG = UserPicGalleryActivity.class.getName();
    private HViewPager vpOriginalPicture;

    private TextView positionTv;
    /**
     * Total page count, taken from the adapter in initData and used by the label.
     */
    private int positionCount;
    private ImageButton shareBtn;
    /**
     * Zero-based index of the photo on screen; starts from the "pic_position" extra, follows page
     * changes and picks the photo to delete.
     */
    private int picPosition;
    private List<Photo> data;
    private UserPicGalleryAdapter adapter;
    private ImageButton deleteBtn;
    /**
     * Defaults to true, so without the extra the delete button stays hidden.
     */
    private boolean isOthers;

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED so the caller treats leaving by back as no change.
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_circle_gallery);
        Type photoType = new TypeToken<List<Photo>>() {}.getType();
        String picData = getIntent().getStringExtra("pic_list");
        // The TypeToken gives Gson the generic type, so the JSON array becomes a List of Photo
        // objects.
        data = GsonUtils.fromJson(picData, photoType);
        picPosition = getIntent().getIntExtra("pic_position", 0);
        isOthers = getIntent().getBooleanExtra("is_others", true);
        Log.e(TAG,"IS_OTHERS:" + isOthers);
    }

    @Override
    protected void initView() {
        positionTv = (TextView) findViewById(R.id.btn_position);
        shareBtn = (ImageButton) findViewById(R.id.ibtn_share);
        shareBtn.setVisibility(View.GONE);
        deleteBtn = (ImageButton) findViewById(R.id.ibtn_delete);
        if(!isOthers)
            deleteBtn.setVisibility(View.VISIBLE);
        else
            deleteBtn.setVisibility(View.GONE);
        vpOriginalPicture = (HViewPager) findViewById(R.id.vp_original_picture_);
        // The adapter receives the list and the starting index.
        adapter = new UserPicGalleryAdapter(this, data, picPosition);
        vpOriginalPicture.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        vpOriginalPicture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                picPosition = position;
                // The label is one-based: position 2 of 5 photos shows "3/5".
                positionTv.setText((position + 1) + "/" + positionCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        deleteBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AnalyticsHelper.onEvent("clc_del_photo");
                new AlertDialog.Builder(UserPicGalleryActivity.this)
                        .setTitle("提醒")
                        .setMessage("是否删除图片？")
                        .setNegativeButton("否", null)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete request is sent only after the user confirms in the
                                // dialog.
                                deleteUserPic();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    @Override
    protected void initData() {
        // positionCount is read from the adapter here, and the page listener's label also uses it.
        positionCount = adapter.getCount();
        if (positionCount == 1) {
            positionTv.setText("1/" + positionCount);
        }
        // The label is written directly after setCurrentItem because selecting the page already
        // shown may not call onPageSelected.
        vpOriginalPicture.setCurrentItem(picPosition);
        positionTv.setText((picPosition + 1) + "/" + positionCount);
    }

    /**
     * 删除用户照片
     */
    private void deleteUserPic() {
        Log.e(TAG,"picPosition" + picPosition);
        Log.e(TAG,"data.getList(adapter.getPosition() - 1).getId():" + data.get(picPosition).getId() );
        // Id of the photo on screen, sent to the server as a string.
        String picId = String.valueOf(data.get(picPosition).getId());
        ProfilePhotosModule.delete(picId, new OKHttpListener() {
            @Override
            public void onSuccess() {
                UIHelper.toastMessageMiddle(UserPicGalleryActivity.this, "删除成功");
                // RESULT_OK tells the caller that a photo was removed.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpError error) {
                Log.e(TAG,error.getResponse());
                UIHelper.toastMessageMiddle(UserPicGalleryActivity.this, "删除失败");
            }
        });
    }
}
