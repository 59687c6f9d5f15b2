/*
 * Runs the password reset screen: a code is sent by SMS to a mobile number, then the number, the
 * code and a new password of at least six characters are submitted. For a logged-in user with a
 * stored cellphone, the field shows a masked copy and is locked, and the stored number is used for
 * sending, checking and submitting. Taps go through one single-click listener. The code request
 * and the reset each use a static ApiHttpListenerEx subclass that gets the activity back as
 * parent. The code listener drives a one-second countdown, sharing expires_in and timer with
 * onDestroy. A successful reset refreshes the stored auth token and closes the screen.
 */
package com.garrarex.android.ui.activity.user;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.User;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPswdActivity extends BaseActivity {
    private EditText edtPswd;
    private EditText edtVerifyCode;
    private TextView txtSendVerifyCode;
    private TextView btnConfirm;
    private EditText edtPhone;

    /**
     * Countdown seconds, set from the code reply and decremented once per tick on the UI thread.
     */
    private int expires_in;
    private Timer timer;

    /**
     * Logged-in user read in beforeInitView. It is null when nobody is logged in, and then the
     * typed number is used throughout.
     */
    private User user;

    /**
     * Number the last code was sent to. It stays null until the code button is tapped with an
     * acceptable number.
     */
    private String phoneNumber = null;

    public enum VerifyCodeStatus {
        ENABLE_SEND, DISABLE_SEND, SENDING
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_reset_pswd);
        user = getAppContext().getLoginUser();
    }

    @Override
    protected void initView() {
        edtPhone = ((EditText) findViewById(R.id.edt_register_phone));
        edtPswd = ((EditText) findViewById(R.id.edt_register_pswd));
        edtVerifyCode = ((EditText) findViewById(R.id.edt_register_verifycode));
        txtSendVerifyCode = ((TextView) findViewById(R.id.txt_register_resend));
        btnConfirm = ((TextView) findViewById(R.id.btn_register_confirm));
        // Masks characters 3 to 6 of the stored number, so 12345678901 becomes 123****8901. The
        // field is locked because its text is no longer a usable number.
        if (user != null && !StringUtils.isEmpty(user.getCellphone())) {
            edtPhone.setText(StringUtils.appendString(
                    TextUtils.substring(user.getCellphone(), 0, 3),
                    "****",
                    TextUtils.substring(user.getCellphone(), 7, 11)));
            edtPhone.setEnabled(false);
        }
    }

    @Override
    protected void initListener() {
        txtSendVerifyCode.setOnClickListener(listener);
        btnConfirm.setOnClickListener(listener);
        // One watcher shared by all three fields enables confirm only when none of them is empty.
        // Format and length checks run on tap.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(edtPhone.getText().toString()) &&
                        !StringUtils.isEmpty(edtPswd.getText().toString()) &&
                        !StringUtils.isEmpty(edtVerifyCode.getText().toString()) ) {
                    btnConfirm.setEnabled(true);
                } else {
                    btnConfirm.setEnabled(false);
                }
            }
        };


        edtPswd.addTextChangedListener(textWatcher);
        edtPhone.addTextChangedListener(textWatcher);
        edtVerifyCode.addTextChangedListener(textWatcher);
    }


    @Override
    protected void initData() {
        // Starts the code button in its enabled state and colour.
        setTxtSendVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
    }

    OnSingleClickListener listener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.txt_register_resend:
                    // A stored number skips validation. A typed number must pass isMobile; if it
                    // fails, break leaves the switch before any request is sent.
                    if (user != null && StringUtils.isNotEmpty(user.getCellphone())) {
                        phoneNumber = user.getCellphone();
                    } else {
                        phoneNumber = edtPhone.getText().toString();
                        if (!StringUtils.isMobile(edtPhone.getText().toString())) {
                            UIHelper.toastMessageMiddle(ResetPswdActivity.this, R.string.input_valid_mobile);
                            break;
                        }
                    }
                    // Disabled before sending to block repeat taps. GetVerifyCodeListener restores
                    // it on failure or at the end of the countdown.
                    setTxtSendVerifyCodeStatus(VerifyCodeStatus.DISABLE_SEND);
                    txtSendVerifyCode.setText(R.string.sending);
                    UserModule.sendVerifyCodeResetPswd(phoneNumber, new GetVerifyCodeListener(ResetPswdActivity.this));
                    break;
                case R.id.btn_register_confirm:
                    if (isInputValid()) {
                        // ResetPsdListener.onFinish hides this indicator after either outcome.
                        UIHelper.showLoading(ResetPswdActivity.this, R.string.please_wait);
                        // phoneNumber is filled when a code is sent; without one sent here, the
                        // number isInputValid checked is used.
                        if (phoneNumber == null) {
                            phoneNumber = user != null && StringUtils.isNotEmpty(user.getCellphone())
                                    ? user.getCellphone() : edtPhone.getText().toString();
                        }
                        UserModule.doResetPswd(phoneNumber, edtVerifyCode.getText().toString(),
                                edtPswd.getText().toString(), new ResetPsdListener(ResetPswdActivity.this));
                    }
                    break;
            }
        }
    };


    private static class GetVerifyCodeListener extends ApiHttpListenerEx<ResetPswdActivity> {
        public GetVerifyCodeListener(ResetPswdActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final ResetPswdActivity parent) {
            try {
                // A body that is not JSON is reported through handleError as an HttpError built
                // from the response code and body. A missing expires_in key defaults to 60.
                JSONObject object = new JSONObject(response.getResponse());
                parent.expires_in = object.optInt("expires_in", 60);
                parent.timer = new Timer();
                // The first tick runs immediately, then one runs every 1000 ms on the Timer
                // thread, and each is posted to the UI thread to update views. Starting from 60,
                // the label first reads 59. The tick that reaches 0 cancels the timer and
                // re-enables the button.
                parent.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parent.expires_in--;
                                parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.SENDING);
                                parent.txtSendVerifyCode.setText(
                                        parent.getString(R.string.reget_verification_code) +
                                                "(" + parent.expires_in + ")");

                                if (parent.expires_in == 0) {
                                    parent.timer.cancel();
                                    parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
                                    parent.txtSendVerifyCode.setText(R.string.reget_verification_code);
                                }
                            }
                        });
                    }
                }, 0, 1000);
            } catch (JSONException e) {
                this.handleError(new HttpError(response.getCode(), response.getResponse()));
            }
        }

        @Override
        public void onFailure(HttpError error, ResetPswdActivity parent) {
            // Restores the clickable button and its original label so the user can request another
            // code.
            parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
            parent.txtSendVerifyCode.setText(R.string.get_verification_code);
            error.makeToast(parent);
        }
    }

    private static class ResetPsdListener extends ApiHttpListenerEx<ResetPswdActivity> {

        public ResetPsdListener(ResetPswdActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final ResetPswdActivity parent) {
            try {
                // A logged-in user's auth token is replaced with auth_token from the reply and
                // saved back. A missing key or a non-JSON body is only printed, and the success
                // toast and close still follow.
                JSONObject object = new JSONObject(response.getResponse());
                AppContext appContext = parent.getAppContext();
                User user = appContext.getLoginUser();
                if (user != null) {
                    user.setAuthToken(object.getString("auth_token"));
                    appContext.setLoginUser(user);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Toast.makeText(parent, parent.getString(R.string.reset_password_successfully), Toast.LENGTH_SHORT).show();
            // The activity finishes 500 ms after the toast is shown, not at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.finish();
                }
            }, 500);

        }

        @Override
        public void onFailure(HttpError error, ResetPswdActivity parent) {
            error.makeToast(parent);
        }

        @Override
        public void onFinish() {
            // Hides the confirm indicator after the base class's own finish handling.
            super.onFinish();
            UIHelper.hideLoading();
        }
    }

    /**
     * Stops at the first failing check and shows one toast. The order is: a valid mobile number,
     * then a non-empty code, then a password of at least six characters.
     */
    private boolean isInputValid() {
        boolean isInputValid = true;
        // For a logged-in user the field shows the masked "***" form, so the stored number, the
        // one the code goes to, is checked instead.
        if (!StringUtils.isMobile(user != null && StringUtils.isNotEmpty(user.getCellphone())
                ? user.getCellphone() : edtPhone.getText().toString())) {
            UIHelper.toastMessageMiddle(ResetPswdActivity.this, R.string.input_valid_mobile);
            isInputValid = false;
        } else if (StringUtils.isEmpty(edtVerifyCode.getText().toString())) {
            UIHelper.toastMessageMiddle(ResetPswdActivity.this, R.string.input_verification_code);
            isInputValid = false;
        } else if (StringUtils.isEmpty(edtPswd.getText().toString()) || edtPswd.getText().toString().length() < 6) {
            UIHelper.toastMessageMiddle(ResetPswdActivity.this, R.string.input_password);
            isInputValid = false;
        }
        return isInputValid;
    }

    /**
     * Sets only the enabled state and colour for each status. Callers set the label.
     */
    private void setTxtSendVerifyCodeStatus(VerifyCodeStatus status) {
        switch (status) {
            case ENABLE_SEND:
                txtSendVerifyCode.setEnabled(true);
                txtSendVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_enable));
                break;
            case DISABLE_SEND:
                txtSendVerifyCode.setEnabled(false);
                txtSendVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_disable));
                break;
            case SENDING:
                txtSendVerifyCode.setEnabled(false);
                txtSendVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_sending));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so no tick runs after destroy. timer is still null when no
        // code was sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
