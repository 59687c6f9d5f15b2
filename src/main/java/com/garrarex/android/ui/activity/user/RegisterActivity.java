/*
 * Runs the sign-up screen. The user enters a mobile number and asks for an SMS verification code,
 * then submits the number, a password of at least six characters and the code. One single-click
 * listener routes every tap. Both server calls go through UserModule, each with a static listener
 * class that gets the activity back as parent. A successful code request starts a one-second Timer
 * whose ticks, posted to the UI thread, count expires_in down on the code button and re-enable it
 * at zero. The timer field is shared between that listener and onDestroy, which cancels it. A
 * successful registration stores the user, posts a login event and moves on to profile editing.
 */
package com.garrarex.android.ui.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EventStartActivity;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Seconds left before another code may be requested. It is set from the server reply and
     * decremented once per timer tick on the UI thread.
     */
    private int expires_in;
    /**
     * Created anew on each successful code request, and cancelled when the countdown reaches zero
     * or in onDestroy.
     */
    private Timer timer;
    private TextView btnConfirm;
    private TextView tvVerifyCode;
    private EditText edtPhone;
    private EditText edtPwd;
    /**
     * Number the last code was requested for. It stays null until the code button passes
     * validation, and from then on registration submits it even if the field is later edited.
     */
    private String inputtedCellPhone;

    /**
     * The three looks of the code button applied by setVerifyCodeStatus: clickable, disabled while
     * a request is in flight, and disabled during the countdown, each with its own colour.
     */
    public enum VerifyCodeStatus {
        ENABLE_SEND, DISABLE_SEND, SENDING
    }

    private OnSingleClickListener listener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.tv_verify_code:
                    // The button is disabled before the request goes out so repeated taps can't
                    // send several codes. VerifyCodeListener re-enables it on failure or when the
                    // countdown ends.
                    if (isInputValid()) {
                        setVerifyCodeStatus(VerifyCodeStatus.DISABLE_SEND);
                        tvVerifyCode.setText(R.string.sending);
                        inputtedCellPhone = edtPhone.getText().toString();
                        UserModule.sendRegisterVerifyCode(inputtedCellPhone,
                                new VerifyCodeListener(RegisterActivity.this));
                    }
                    break;
                case R.id.btn_register_confirm:
                    if (isInputValid()) {
                        // An empty password or one shorter than six characters shows the password
                        // prompt and sends nothing.
                        if (StringUtils.isEmpty(edtPwd.getText().toString())
                                || edtPwd.getText().toString().length() < 6) {
                            UIHelper.toastMessageMiddle(RegisterActivity.this, R.string.input_password);
                        } else {
                            // RegisterListener.onFinish hides this indicator whether the call
                            // succeeds or fails.
                            UIHelper.showLoading(RegisterActivity.this, R.string.please_wait);
                            // If no code was requested on this screen, the number in the field
                            // (already checked by isInputValid) is submitted.
                            UserModule.Register(inputtedCellPhone == null ? edtPhone.getText().toString() : inputtedCellPhone,
                                    edtPwd.getText().toString(),
                                    ((EditText) findViewById(R.id.edt_register_verifycode)).getText().toString(),
                                    new RegisterListener(RegisterActivity.this));
                        }
                    }
                    break;
                // Both agreement labels open their page in an external viewer through ACTION_VIEW.
                case R.id.tv_termofservices:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://company.example/static/terms-of-service.html")));
                    break;
                case R.id.tv_privacy:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://company.example/static/privacy-policy.html")));
                    break;
            }
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        tvVerifyCode = (TextView) findViewById(R.id.tv_verify_code);
        edtPhone = (EditText) findViewById(R.id.edt_register_phone);
        edtPwd = (EditText) findViewById(R.id.edt_register_pswd);
        btnConfirm = (TextView) findViewById(R.id.btn_register_confirm);
        TextView tvTerm = (TextView) findViewById(R.id.tv_termofservices);
        // The label strings are parsed as HTML so their markup renders as styled text.
        tvTerm.setText(Html.fromHtml(getString(R.string.agree_agreement_term_of_service)));
        tvTerm.setOnClickListener(listener);
        TextView tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        tvPrivacy.setText(Html.fromHtml(getString(R.string.agree_agreement_privacy)));
        tvPrivacy.setOnClickListener(listener);
    }

    @Override
    protected void initListener() {
        btnConfirm.setOnClickListener(listener);
        tvVerifyCode.setOnClickListener(listener);
        // Keeps the confirm button enabled only while the phone field has text. The full format
        // checks happen on tap in isInputValid.
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(edtPhone.getText().toString())) {
                    btnConfirm.setEnabled(true);
                } else {
                    btnConfirm.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The extra key is SMSLoginActivity's class name with "regis" appended. When that screen
        // passes a number, it is pre-filled.
        String cellPhone = intent.getStringExtra(SMSLoginActivity.class.getName() + "regis");
        if (StringUtils.isNotEmpty(cellPhone)) {
            edtPhone.setText(cellPhone);
        }

    }

    /**
     * Checks in order and stops at the first failure, showing one toast: the phone must pass
     * StringUtils.isMobile, then the agreement box must be ticked. The password is checked
     * separately in the confirm branch.
     */
    private boolean isInputValid() {
        boolean isInputValid = true;
        if (!StringUtils.isMobile(edtPhone.getText().toString())) {
            UIHelper.toastMessageMiddle(RegisterActivity.this, R.string.input_valid_mobile);
            isInputValid = false;
        } else  if (!((CheckBox)findViewById(R.id.cb_register_agreement)).isChecked()){
            UIHelper.toastMessageMiddle(RegisterActivity.this, R.string.input_agree_agreement);
            isInputValid = false;
        }

        return isInputValid;
    }

    /**
     * Static, so it reaches the activity only through the ApiHttpListenerEx base, which passes it
     * back as parent to each callback.
     */
    private static class RegisterListener extends ApiHttpListenerEx<RegisterActivity> {
        public RegisterListener(RegisterActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, RegisterActivity parent) {
            User user = response.convert(User.class);

            // The user is stored before the login event is posted. StartActivity is then closed
            // and EditUserInfoActivity opened before this screen finishes.
            parent.getAppContext().setLoginUser(user);
            UIHelper.toastMessage(parent, R.string.register_success);
            EventBus.getDefault().post(new EventStartActivity(EventStartActivity.LOGIN_SUCCESS));
            AppManager.getInstance().finishActivity(StartActivity.class);
            Intent intent = new Intent(parent, EditUserInfoActivity.class);
            parent.startActivity(intent);
            parent.finish();
        }

        @Override
        public void onFailure(HttpError error, RegisterActivity parent) {
            error.makeToast(parent);
        }

        @Override
        public void onFinish() {
            // Runs after success or failure and hides the indicator shown on confirm.
            UIHelper.hideLoading();
        }
    }

    private static class VerifyCodeListener extends ApiHttpListenerEx<RegisterActivity> {
        public VerifyCodeListener(RegisterActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, final RegisterActivity parent) {
            try {
                // A body that is not a JSON object lands in the catch and is reported as an
                // HttpError built from the response code and body. A missing expires_in key falls
                // back to 60.
                JSONObject object = new JSONObject(response.getResponse());
                parent.expires_in = object.optInt("expires_in", 60);
                parent.timer = new Timer();
                // Ticks start at once and repeat every 1000 ms on the Timer thread. Each one is
                // re-posted to the UI thread because views may only be changed there. With
                // expires_in 60, the first tick shows 59. The 60th tick, about 59 s later, reaches
                // 0, cancels the timer and restores the button.
                parent.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parent.expires_in--;
                                parent.setVerifyCodeStatus(VerifyCodeStatus.SENDING);
                                parent.tvVerifyCode.setText(parent.getString(R.string.reget_verification_code) + "(" + parent.expires_in + ")");

                                if (parent.expires_in == 0) {
                                    parent.timer.cancel();
                                    parent.setVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
                                    parent.tvVerifyCode.setText(R.string.reget_verification_code);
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
        public void onFailure(HttpError error, RegisterActivity parent) {
            // A failed request restores the clickable button with its original label so the user
            // can retry.
            parent.setVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
            parent.tvVerifyCode.setText(R.string.get_verification_code);
            error.makeToast(parent);
        }
    }

    /**
     * Maps each status to the button's enabled flag and colour. Callers set the label text.
     */
    private void setVerifyCodeStatus(VerifyCodeStatus status) {
        switch (status) {
            case ENABLE_SEND:
                tvVerifyCode.setEnabled(true);
                tvVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_enable));
                break;
            case DISABLE_SEND:
                tvVerifyCode.setEnabled(false);
                tvVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_disable));
                break;
            case SENDING:
                tvVerifyCode.setEnabled(false);
                tvVerifyCode.setTextColor(getResources().getColor(R.color.register_send_verify_code_sending));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so none of them touch this activity after it is destroyed. timer is
        // still null when no code was sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
