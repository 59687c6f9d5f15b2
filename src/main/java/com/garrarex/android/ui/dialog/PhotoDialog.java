/*
 * Dialog that shows one image, loaded from the poster string passed in, inside a zoomable photo
 * view, and closes when the picture is tapped.
 */
package com.garrarex.android.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.garrarex.android.R;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.ui.extend.BaseDialog;
import com.garrarex.android.util.AndroidUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图对话框
 */
public class PhotoDialog extends BaseDialog {
    private String poster;
    private PhotoView bigView;
    private Activity context;

    public PhotoDialog(Activity context, String poster) {
        super(context);
        this.context = context;
        this.poster = poster;
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.dialog_image);

        // Writes the screen width and height into the window's layout attributes, then uses the
        // platform toast animation for showing and hiding the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AndroidUtils.getScreenWidth(context);
        lp.height = AndroidUtils.getScreenHeight(context);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);//设置窗口弹出动画
    }

    @Override
    protected void initView() {
        bigView = (PhotoView) findViewById(R.id.iv_img);
        // A tap on the photo dismisses the dialog, while pinch and drag gestures are left to the
        // photo view.
        bigView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismiss();
            }
        });
        // Must run after beforeInitView, because the view is looked up in the layout set there.
        GImageLoader.getInstance().displayImage(poster, bigView);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
