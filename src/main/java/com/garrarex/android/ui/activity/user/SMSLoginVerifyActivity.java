/*
 * Sends a login verification code by SMS to the phone number passed in the "cellphone" extra, and
 * wires up the code-entry screen. beforeInitView loads the layout, injects the views and reads the
 * number. initData then sets the send link to ENABLE_SEND and at once calls sendVerifyCode, which
 * switches it to DISABLE_SEND, shows the sending text and posts the number with a
 * SendCodeCallback. Clicks go to a VerifyClickListener and text edits go to a VerifyCodeWatcher,
 * and each is built with a reference to this activity.
 */
package com.garrarex.android.ui.activity.user;

import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrarex.android.R;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.core.http.HttpRequestManager;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.ui.extend.BaseActivity;

import java.util.Timer;

public class SMSLoginVerifyActivity extends BaseActivity {

    int remainingSeconds;

    String cellphone;

    Timer countdownTimer;

    @InjectView(R.id.edt_verify_code)
    EditText edtVerifyCode;

    @InjectView(R.id.txt_send_verify_code)
    TextView txtSendVerifyCode;

    @InjectView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Built when the field is initialised, before any view exists. It only stores the activity,
     * and initListener attaches it to views later.
     */
    private ClickHandler clickListener = new VerifyClickListener(this);

    private TextWatcher textWatcher = new VerifyCodeWatcher(this);

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_sms_verify);
        ButterKnife.inject(this);
        // The number used by every later sendVerifyCode call. It stays null if the extra is
        // absent.
        cellphone = getIntent().getStringExtra("cellphone");
    }

    @Override
    protected void initData() {
        setVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
        sendVerifyCode();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        txtSendVerifyCode.setOnClickListener(clickListener);
        btnConfirm.setOnClickListener(clickListener);
        edtVerifyCode.addTextChangedListener(textWatcher);
    }

    /**
     * Needs txtSendVerifyCode to be injected already. The link is disabled before the request goes
     * out, so it cannot be tapped again until something sets ENABLE_SEND.
     */
    final void sendVerifyCode() {
        setVerifyCodeStatus(VerifyCodeStatus.DISABLE_SEND);
        txtSendVerifyCode.setText(R.string.loging_sending_verify_code);
        HttpRequest request = new HttpRequest("https://api.app.example/api/fans/login_token", HttpMethod.POST);
        request.addParam("cellphone", this.cellphone);
        HttpRequestManager.getInstance().execute(request, new SendCodeCallback(this));
    }

    /**
     * Maps each state to an enabled flag and a text colour. DISABLE_SEND and SENDING both disable
     * the link and differ only in colour, while ENABLE_SEND is the only state that makes it
     * tappable.
     */
    final void setVerifyCodeStatus(VerifyCodeStatus status) {
        switch (status) {
            case ENABLE_SEND:
                txtSendVerifyCode.setEnabled(true);
                txtSendVerifyCode.setTextColor(getResources().getColor(R.color.main_color));
                break;
            case DISABLE_SEND:
                txtSendVerifyCode.setEnabled(false);
                txtSendVerifyCode.setTextColor(getResources().getColor(R.color.main_color_disabled));
                break;
            case SENDING:
                txtSendVerifyCode.setEnabled(false);
                txtSendVerifyCode.setTextColor(getResources().getColor(R.color.main_color_hint_text));
                break;
        }
    }

    /**
     * States of the "send verification code" link, applied through setVerifyCodeStatus.
     */
    public enum VerifyCodeStatus {
        /**
         * 可以发送验证码
         */
        ENABLE_SEND,
        /**
         * 禁止发送验证码
         */
        DISABLE_SEND,
        /**
         * 发送验证码中
         */
        SENDING
    }
}
