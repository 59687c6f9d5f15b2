/*
 * Collects a phone number, checks its format, and asks the server whether it is already
 * registered, then routes by the answer. A registered number opens MergePhoneActivity, a 404 reply
 * opens BindPhoneActivity, and in both cases the number travels as an intent extra and this screen
 * closes. The request runs under a loading dialog that CheckPhoneRegisteredListener hides in
 * onFinish; the skip link just closes the screen.
 */
package com.garrarex.android.ui.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.OKHttpListenerEx;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class BindPhonePreActivity extends BaseActivity {


    protected void beforeInitView()
    {
        setContentView(R.layout.activity_bind_pre_phone);
    }

    protected void initView()
    {
        // The skip link stays visible unless the caller passes showSkip=false; INVISIBLE keeps its
        // space in the layout.
        if(!getIntent().getBooleanExtra("showSkip", true))
            findViewById(R.id.tv_skip).setVisibility(View.INVISIBLE);
    }

    protected void initListener()
    {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (v.getId()) {
                    case R.id.btn_submit:
                        String cellPhone = ((EditText) findViewById(R.id.edt_phone)).getText().toString();
                        if(!StringUtils.isMobile(cellPhone)) {
                            UIHelper.toastMessageMiddle(BindPhonePreActivity.this, R.string.input_valid_mobile);
                        }
                        else {
                            UIHelper.showLoading(BindPhonePreActivity.this, R.string.please_wait);
                            // The number is handed to the listener because the callbacks receive
                            // only the activity, and the field could change before the reply
                            // arrives.
                            UserModule.checkPhoneRegistered(cellPhone, new CheckPhoneRegisteredListener(BindPhonePreActivity.this, cellPhone));
                        }
                        break;
                    case R.id.tv_skip:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
        findViewById(R.id.tv_skip).setOnClickListener(clickListener);
    }

    protected void initData() {}

    /**
     * Static, so it reaches the activity only through the parent argument of each callback rather
     * than through an implicit outer reference.
     */
    private static class CheckPhoneRegisteredListener extends OKHttpListenerEx<BindPhonePreActivity> {
        private String cellPhone;

        public CheckPhoneRegisteredListener(BindPhonePreActivity parent, String cellPhone) {
            super(parent);
            this.cellPhone = cellPhone;
        }

        @Override
        public void onSuccessCallBack(BindPhonePreActivity parent) {
            //已经注册,跳转到合并页面
            Intent intent = new Intent(parent, MergePhoneActivity.class);
            // Appending "MERGE" to the class name makes this key differ from the one
            // BindPhoneActivity reads.
            intent.putExtra(BindPhonePreActivity.class.getName()+"MERGE", cellPhone);
            parent.startActivity(intent);
            parent.finish();
        }

        @Override
        public void onFailureCallBack(HttpError error, BindPhonePreActivity parent) {
            // Only 404 (number not registered) navigates; for any other failure code this screen
            // stays open.
            if(error.getCode() == 404) {
                //没有注册,跳转到绑定页面
                Intent intent = new Intent(parent, BindPhoneActivity.class);
                intent.putExtra(BindPhonePreActivity.class.getName(), cellPhone);
                parent.startActivity(intent);
                parent.finish();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            UIHelper.hideLoading();
        }
    }

}
