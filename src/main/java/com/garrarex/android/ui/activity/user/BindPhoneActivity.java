/*
 * Lets the user bind a phone number handed over from the previous screen. It requests an SMS
 * verification code for that number, runs a countdown before another code can be requested, then
 * submits the code and a password to bind the number. The number is stored once in mCellPhone, and
 * both validation and the token request use it. Clicking the send-code view sets SENDING; the
 * token callback starts a CountDownTimer; the timer's end or a failed request returns the view to
 * ENABLE_SEND. The bind callback copies the number into the logged-in user and closes the screen.
 */
package com.garrarex.android.ui.activity.user;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity
{

    /**
     * setVerifyCodeStatus maps each state to the send-code view's enabled flag and text color;
     * DISABLE_SEND and SENDING both block further clicks.
     */
    public enum VerifyCodeStatus {
        ENABLE_SEND, DISABLE_SEND, SENDING
    }

    /**
     * Read only from the intent extra and never from the phone field, so editing that field does
     * not change which number is checked or bound.
     */
    private String mCellPhone;

    private TextView tvVerifyCode;

    /**
     * Cancelled in onDestroy so its ticks stop updating the views of a destroyed activity.
     */
    private CountDownTimer timer;

    // //////////////////////////////////////////////////////////////////////////////////////////
    // override methods

    protected void beforeInitView()
    {
        // The key must match the one BindPhonePreActivity writes when the number is not yet
        // registered.
        mCellPhone = getIntent().getStringExtra(BindPhonePreActivity.class.getName());
        setContentView(R.layout.activity_bind_phone);
    }

    protected void initView()
    {
        tvVerifyCode = (TextView) findViewById(R.id.tv_verify_code);
    }

    protected void initListener()
    {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (v.getId()) {
                case R.id.tv_verify_code:
                    // The view stays disabled from SENDING until the request fails or the
                    // countdown ends, so a second code cannot be requested meanwhile.
                    if (checkPhone()) {
                        setVerifyCodeStatus(VerifyCodeStatus.SENDING);
                        getBindingPhoneToken();
                    }
                    break;
                case R.id.btn_submit:
                    if (checkDatas()) {
                        AnalyticsHelper.onEvent("clc_bindnewphone_confirm");
                        bindPhone();
                    }
                    break;
                default:
                    break;
                }
            }
        };
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
        tvVerifyCode.setOnClickListener(clickListener);
    }

    protected void initData()
    {
        // When a number was passed in, it is shown in the phone field and the code request starts
        // at once. performClick runs the same checkPhone and SENDING path as a tap, and the tip
        // then names the number the code went to.
        if (StringUtils.isNotEmpty(mCellPhone)) {
            EditText edtPhone = (EditText) findViewById(R.id.edt_register_phone);
            edtPhone.setText(mCellPhone);
            findViewById(R.id.tv_verify_code).performClick();
            TextView tvTips = (TextView) findViewById(R.id.tips);
            tvTips.setText(StringUtils.appendString("已向", mCellPhone, "发送短信验证码,请查收"));
        }

    }

    @Override
    protected void onDestroy()
    {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // private methods

    private void setVerifyCodeStatus(VerifyCodeStatus status)
    {
        switch (status) {
        case ENABLE_SEND:
            tvVerifyCode.setEnabled(true);
            tvVerifyCode.setTextColor(getResources()
                    .getColor(R.color.register_send_verify_code_enable));
            break;
        case DISABLE_SEND:
            tvVerifyCode.setEnabled(false);
            tvVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_disable));
            break;
        case SENDING:
            tvVerifyCode.setEnabled(false);
            tvVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_sending));
            break;
        default:
            break;
        }

    }

    /**
     * Checks the phone, then the verification code, then the password, and stops at the first
     * failure so only one toast is shown; it returns true only when all three pass.
     */
    private boolean checkDatas()
    {
        boolean result = true;
        if (!checkPhone()) {
            result = false;
        } else {
            String verifyCode = ((EditText) findViewById(R.id.edt_register_verifycode)).getText()
                    .toString();
            if (StringUtils.isEmpty(verifyCode)) {
                UIHelper.toastMessageMiddle(this, R.string.input_verification_code);
                result = false;
            } else {
                String psd = ((EditText) findViewById(R.id.edt_register_pswd)).getText()
                        .toString();
                if (!StringUtils.isPswdValid(psd)) {
                    UIHelper.toastMessageMiddle(this, R.string.input_password);
                    result = false;
                }
            }
        }
        return result;
    }

    private boolean checkPhone()
    {
        boolean result = true;
        if (!StringUtils.isMobile(mCellPhone)) {
            UIHelper.toastMessageMiddle(this, R.string.input_valid_mobile);
            result = false;
        }
        return result;
    }

    private void bindPhone()
    {
        // The loading dialog opened here is hidden in BindPhoneListener.onFinish.
        UIHelper.showLoading(this, R.string.please_wait);
        String verifyCode = ((EditText) findViewById(R.id.edt_register_verifycode)).getText()
                .toString();
        String psd = ((EditText) findViewById(R.id.edt_register_pswd)).getText()
                .toString();
        // Only the code and password are sent; the number itself reached the server with the token
        // request.
        UserModule.doBindingPhone(verifyCode, psd, new BindPhoneListener(this));
    }

    private void getBindingPhoneToken()
    {
        UserModule.getBindingPhoneToken(mCellPhone, new GetVerifyCodeListener(this));
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // callback handler

    private static class GetVerifyCodeListener extends ApiHttpListenerEx<BindPhoneActivity>
    {

        public GetVerifyCodeListener(BindPhoneActivity parent)
        {
            super(parent);
        }

        @Override
        public void onSuccess(ApiResponse resp, final BindPhoneActivity parent)
        {
            // Stays at 60 seconds when the body is not valid JSON or lacks a numeric expires_in.
            // For example, expires_in 90 gives a 90000 ms timer ticking every 1000 ms.
            Integer time = 60;
            try {
                JSONObject jsonObject = new JSONObject(resp.getResponse());
                time = jsonObject.optInt("expires_in", 60);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            parent.timer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Remaining seconds come from integer division, so 45500 ms left shows "(45)"
                    // after the re-get label.
                    parent.tvVerifyCode.setText(StringUtils.appendString(
                            parent.getString(R.string.reget_verification_code),
                            "(", millisUntilFinished / 1000,")"));
                }

                @Override
                public void onFinish()
                {
                    // Sending is re-enabled only after the whole countdown; until then the view
                    // keeps the SENDING state set on click.
                    parent.setVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
                    parent.tvVerifyCode.setText(parent.getString(R.string.reget_verification_code));
                }
            };
            parent.timer.start();
        }

        @Override
        public void onFailure(HttpError error, BindPhoneActivity parent)
        {
            // Restores the original label and re-enables the view so the user can retry at once.
            parent.setVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
            parent.tvVerifyCode.setText(R.string.get_verification_code);
            error.makeToast(parent);
        }

    }

    private static class BindPhoneListener extends ApiHttpListenerEx<BindPhoneActivity>
    {

        public BindPhoneListener(BindPhoneActivity parent)
        {
            super(parent);
        }

        @Override
        public void onSuccess(ApiResponse resp, BindPhoneActivity parent)
        {
            //绑定成功,更新当前登录用户的手机号
            User user = AppContext.getInstance().getLoginUser();
            // Saves the user back so that later reads of the login user see the newly bound
            // number.
            user.setCellphone(parent.mCellPhone);
            AppContext.getInstance().setLoginUser(user);
            parent.finish();
        }

        @Override
        public void onFailure(HttpError error, BindPhoneActivity parent)
        {
            error.makeToast(parent);
        }

        @Override
        public void onFinish()
        {
            UIHelper.hideLoading();
        }

    }

}
