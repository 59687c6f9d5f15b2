/*
 * Collects free-text feedback and sends it along with the device's version name, its model and a
 * hard-coded app version. Empty text only shows a toast. Otherwise a loading indicator is shown
 * while the request runs and is hidden in the request's finish callback. On success the screen
 * posts an event for the main screen and closes; on failure it shows the error and stays open for
 * another try.
 */
package com.garrarex.android.ui.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.OKHttpListener;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.event.EventMainActivity;
import com.garrarex.android.module.FeedBackModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.AndroidUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

public class FeedbackActivity extends BaseActivity {

    private Button btnSend;
    private EditText etContent;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_about_feedback);
    }

    @Override
    protected void initView() {
        btnSend = (Button) findViewById(R.id.btn_send);
        etContent = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void initListener() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // Checked before any network call, so an empty submission never reaches the
                // request.
                if (StringUtils.isEmpty(content)) {
                    UIHelper.toastMessage(FeedbackActivity.this, "请输入您的反馈信息");
                } else {
                    UIHelper.showLoading(FeedbackActivity.this, R.string.feedback_sending);
                    // The fourth argument is the app version string, hard-coded here and in the
                    // about screen's label, so both need changing together.
                    FeedBackModule.addFeedBack(content, AndroidUtils.getDriverVersionName(),
                            AndroidUtils.getDriverModel(), "5.1.0", new OKHttpListener() {
                                @Override
                                public void onSuccess() {
                                    EventBus.getDefault().post(new EventMainActivity(EventMainActivity.FEED_BACK_SUCCESS));
                                    FeedbackActivity.this.finish();
                                }

                                @Override
                                public void onFailure(HttpError error) {
                                    // The typed text stays in the field, so the user can send
                                    // again after the error toast.
                                    error.makeToast(FeedbackActivity.this);
                                }

                                @Override
                                public void onFinish() {
                                    UIHelper.hideLoading();
                                }
                            });
                    // Logged when the request is issued, not when it succeeds, so the count
                    // includes failed sends.
                    AnalyticsHelper.onEvent("clc_feedback_send");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

}
