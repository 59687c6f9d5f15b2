/*
 * Lets the logged-in user move their account to a new phone number in two steps: request a
 * verification code for the new number, then submit that code. The resend view checks the old
 * number against the stored user and the new number's format, disables itself and calls the token
 * request. The token listener then starts a countdown that relabels the view every second and
 * re-enables it when time runs out. The confirm view submits the code; on success its listener
 * writes the saved new number into the stored login user, posts a settings event and closes the
 * screen.
 */
package com.garrarex.android.ui.activity.setting;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.garrarex.android.entity.event.EventSettingActivity;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {

    private EditText edtOldPhoneNum;
    private EditText edtNewPhoneNum;
    private EditText edtVerify;
    private TextView btnConfirm;
    private TextView btnRegisterResend;

    /**
     * Read once in beforeInitView; the resend check compares the typed old number against its
     * cellphone.
     */
    private User user;
    /**
     * Set only when a code is requested and read by the binding success listener. It therefore
     * holds the number as it was at send time, even if the field is edited afterwards, and stays
     * null until a code has been requested.
     */
    private String newPhoneNumber;
    /**
     * At most one countdown runs at a time: the token listener cancels any previous one before
     * starting a new one, and onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Label prefix for the countdown text, loaded in initData.
     */
    private String regetVerificationCode;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after any of the three fields changes and enables confirm only when all three
            // are non-empty; for example, clearing the code field disables it again.
            if (!StringUtils.isEmpty(edtOldPhoneNum.getText().toString())
                    && !StringUtils.isEmpty(edtNewPhoneNum.getText().toString())
                    && !StringUtils.isEmpty(edtVerify.getText().toString())) {
                btnConfirm.setEnabled(true);
            } else {
                btnConfirm.setEnabled(false);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Pressing the keyboard's done key on any field acts like tapping confirm; returning
            // false leaves the event to the default editor handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnConfirm.performClick();
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_register_resend:
                    // The old number must equal the stored cellphone exactly, as a string, before
                    // any code is sent.
                    if (!edtOldPhoneNum.getText().toString().equals(user.getCellphone())) {
                        UIHelper.toastMessage(ChangePhoneActivity.this, R.string.old_phone_wrong);
                        return;
                    } else if (!StringUtils.isMobile(edtNewPhoneNum.getText().toString())) {
                        UIHelper.toastMessage(ChangePhoneActivity.this, R.string.input_valid_mobile);
                        return;
                    }
                    // A disabled view takes no taps, so no further requests go out until the
                    // failure listener or the countdown's end re-enables it.
                    setTxtSendVerifyCodeStatus(VerifyCodeStatus.DISABLE_SEND);
                    btnRegisterResend.setText(R.string.sending);
                    newPhoneNumber = edtNewPhoneNum.getText().toString();
                    UserModule.getBindingPhoneToken(newPhoneNumber, new getBindingPhoneTokenListener(ChangePhoneActivity.this));
                    break;
                case R.id.btn_register_confirm:
                    String oldPhoneNum = edtOldPhoneNum.getText().toString();
                    // Only the format of both numbers is checked here, not whether the old number
                    // matches the stored user.
                    if (!StringUtils.isMobile(oldPhoneNum) || !StringUtils.isMobile(edtNewPhoneNum.getText().toString())) {
                        UIHelper.toastMessage(ChangePhoneActivity.this, R.string.input_valid_mobile);
                        return;
                    }
                    UserModule.doBindingPhone(edtVerify.getText().toString(), new doBindingPhoneListener(ChangePhoneActivity.this));
                    AnalyticsHelper.onEvent("clc_confirm_changPhone");
                    break;
            }
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_change_phone);
        user = AppContext.getInstance().getLoginUser();
    }

    @Override
    protected void initView() {
        edtOldPhoneNum = (EditText) findViewById(R.id.edt_old_phone_num);
        edtNewPhoneNum = (EditText) findViewById(R.id.edt_new_phone_num);
        edtVerify = (EditText) findViewById(R.id.edt_verify);
        btnConfirm = (TextView) findViewById(R.id.btn_register_confirm);
        btnRegisterResend = (TextView) findViewById(R.id.txt_register_resend);
    }

    @Override
    protected void initListener() {
        btnConfirm.setOnClickListener(clickListener);
        btnRegisterResend.setOnClickListener(clickListener);
        edtVerify.addTextChangedListener(textWatcher);
        edtOldPhoneNum.addTextChangedListener(textWatcher);
        edtNewPhoneNum.addTextChangedListener(textWatcher);
        edtVerify.setOnEditorActionListener(editorActionListener);
        edtOldPhoneNum.setOnEditorActionListener(editorActionListener);
        edtNewPhoneNum.setOnEditorActionListener(editorActionListener);
    }

    @Override
    protected void initData() {
        regetVerificationCode = getString(R.string.reget_verification_code);

    }

    @Override
    protected void onDestroy() {
        edtOldPhoneNum.addTextChangedListener(null);
        edtNewPhoneNum.addTextChangedListener(null);
        edtVerify.addTextChangedListener(null);
        // clearSpans removes any spans left on the fields' text before the activity goes away.
        edtOldPhoneNum.getText().clearSpans();
        edtNewPhoneNum.getText().clearSpans();
        edtVerify.getText().clearSpans();
        // Cancelling the timer keeps its callbacks from updating the label after the activity is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void setTxtSendVerifyCodeStatus(VerifyCodeStatus status) {
        switch (status) {
            case ENABLE_SEND:
                btnRegisterResend.setEnabled(true);
                btnRegisterResend.setTextColor(getResources().getColor(R.color.register_send_verify_code_enable));
                break;
            case DISABLE_SEND:
                btnRegisterResend.setEnabled(false);
                btnRegisterResend.setTextColor(getResources().getColor(R.color.register_send_verify_code_disable));
                break;
            case SENDING:
                btnRegisterResend.setEnabled(false);
                btnRegisterResend.setTextColor(getResources().getColor(R.color.register_send_verify_code_sending));
                break;
        }
    }

    public enum VerifyCodeStatus {
        ENABLE_SEND, DISABLE_SEND, SENDING
    }

    /**
     * Static nested listeners hold no implicit reference to the activity; it is handed in as
     * parent on each callback instead.
     */
    private static class getBindingPhoneTokenListener extends ApiHttpListenerEx<ChangePhoneActivity> {

        public getBindingPhoneTokenListener(ChangePhoneActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, ChangePhoneActivity parent) {
            // 60 survives only if the body is not valid JSON. optInt returns 0 when expires_in is
            // absent, and a zero-length timer finishes at once and re-enables the view.
            Integer time = 60;
            try {
                time = new JSONObject(response.getResponse()).optInt("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (parent.mCountDownTimer != null) {
                parent.mCountDownTimer.cancel();
            }
            // Total and tick interval are in milliseconds; with expires_in 90 the timer runs 90000
            // ms and ticks every second.
            parent.mCountDownTimer = new CountDownTimer(time * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division turns the remaining milliseconds into whole seconds, so
                    // 45500 ms shows as the label followed by (45).
                    parent.btnRegisterResend.setText(new StringBuilder(parent.regetVerificationCode).append("(").append(millisUntilFinished / 1000).append(")"));
                }

                @Override
                public void onFinish() {
                    parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
                    // Restores the plain label, replacing the last countdown text.
                    parent.btnRegisterResend.setText(R.string.reget_verification_code);
                }
            };
            parent.mCountDownTimer.start();
        }

        @Override
        public void onFailure(HttpError error, ChangePhoneActivity parent) {
            // Re-enables sending and restores the label that the click handler had replaced with
            // the sending text.
            parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
            parent.btnRegisterResend.setText(R.string.reget_verification_code);
            UIHelper.toastMessage(parent, error.getMessage());
        }
    }

    private static class doBindingPhoneListener extends ApiHttpListenerEx<ChangePhoneActivity> {

        public doBindingPhoneListener(ChangePhoneActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, ChangePhoneActivity parent) {
            User user = AppContext.getInstance().getLoginUser();
            // Writes the new number into the login user and hands it back to AppContext before
            // posting the event and finishing.
            user.setCellphone(parent.newPhoneNumber);
            AppContext.getInstance().setLoginUser(user);
            EventBus.getDefault().post(new EventSettingActivity(EventSettingActivity.CHANGE_PHONE_SUCCESS));
            parent.finish();
        }

        @Override
        public void onFailure(HttpError error, ChangePhoneActivity parent) {
            // On failure the screen stays open with all fields kept, so the user can fix the code
            // and confirm again.
            UIHelper.toastMessage(parent, error.getMessage());
        }
    }
}
