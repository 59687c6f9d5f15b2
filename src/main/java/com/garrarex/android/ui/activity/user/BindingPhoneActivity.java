/*
 * Binding screen that collects a phone number, verification code and password, and asks for
 * agreement consent in some modes. Intent extras read in beforeInitView pick the mode:
 * from_register, from (where "snslogin" changes the back button text, drops the consent rule and
 * blocks back), should_guide and a pre-filled number. Clicks on the send-code view, tip, next and
 * skip go to one BindingClickListener, and phone and code edits go to one BindingTextWatcher.
 * setVerifyCodeStatus and validateInput are package-visible helpers.
 */
package com.garrarex.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.common.ToastUtil;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import java.util.Timer;

public class BindingPhoneActivity extends BaseActivity {

    private Button snsButton;
    EditText edtPhone;
    EditText passwordEdit;
    EditText codeEdit;
    TextView sendCodeView;
    TextView skipView;
    private CheckBox agreeCheckBox;
    LinearLayout tipLayout;
    Button nextButton;

    Context context;
    int countdown;
    Timer countdownTimer;

    private ClickHandler clickListener = new BindingClickListener(this);
    private TextWatcher textWatcher = new BindingTextWatcher(this);
    boolean fromRegister = false;
    private String prePhoneNumber;

    /**
     * Starts as "" but is replaced by getStringExtra in beforeInitView, which gives null when the
     * "from" extra is absent.
     */
    String fromSource = "";
    boolean shouldGuide = true;

    /**
     * Only ENABLE_SEND makes the view clickable, in green. DISABLE_SEND shares its branch with
     * default and greys the view out. SENDING also disables it, with a different grey tint.
     */
    final void setVerifyCodeStatus(BindingPhoneActivity$VerifyCodeStatus status) {
        switch (status) {
            case ENABLE_SEND:
                sendCodeView.setEnabled(true);
                sendCodeView.setTextColor(getResources().getColor(
                        R.color.green_JL));
                break;

            case DISABLE_SEND:
            default:
                sendCodeView.setEnabled(false);
                sendCodeView.setTextColor(getResources().getColor(
                        R.color.gray_D2D2D2));
                break;

            case SENDING:
                sendCodeView.setEnabled(false);
                sendCodeView.setTextColor(getResources().getColor(
                        R.color.gray_B6D4A3));
                break;
        }
    }

    // Checks the entered phone number with the server
    static void checkPhone(BindingPhoneActivity activity) {
        // Passes the raw, untrimmed phone text along with a PhoneCheckCallback bound to the
        // activity.
        com.tencent.b.a.h.e.b(activity.edtPhone.getText().toString(), new PhoneCheckCallback(activity));
    }

    /**
     * Checks run in order and stop at the first failure, showing its toast: phone format,
     * non-empty code, password rules, then consent. For example, fromRegister true with from
     * "snslogin" skips the consent check, so an unticked box still passes.
     */
    final boolean validateInput() {
        if (!StringUtils.isMobile(edtPhone.getText().toString())) {
            ToastUtil.show(context, R.string.mobile_error);
            return false;
        }

        if (StringUtils.isEmpty(codeEdit.getText().toString())) {
            ToastUtil.show(context, R.string.hint_input_sixteen_all_code);
            return false;
        }

        if (!StringUtils.isValidPassword(passwordEdit.getText().toString())) {
            ToastUtil.show(context, R.string.password_format_error);
            return false;
        }

        if ((fromRegister) && (!StringUtils.isEqual(fromSource, "snslogin")) && (!agreeCheckBox.isChecked())) {
            ToastUtil.show(context, R.string.hint_binding_no_agree);
            return false;
        }

        return true;
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_login_binding_phone);
        setSwipeBack(false);
        context = this;

        // initView and initData read the mode fields set here.
        Intent intent = this.getIntent();
        fromRegister = intent.getBooleanExtra("from_register", false);
        fromSource = intent.getStringExtra("from");
        shouldGuide = intent.getBooleanExtra("should_guide", true);
        prePhoneNumber = intent.getStringExtra("binding_phone_pre_number");
    }

    @Override
    protected void initView() {
        snsButton = (Button) findViewById(R.id.btn_back);
        edtPhone = (EditText) findViewById(R.id.edit_input_phone);
        passwordEdit = (EditText) findViewById(R.id.edit_input_password);
        codeEdit = (EditText) findViewById(R.id.edit_input_code);
        sendCodeView = (TextView) findViewById(R.id.text_send_code);
        agreeCheckBox = (CheckBox) findViewById(R.id.check_agree_user_agreement);
        tipLayout = (LinearLayout) findViewById(R.id.hint_binding_vaild_phone);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        skipView = (TextView) findViewById(R.id.text_skip);
        // The tip and skip views start hidden, and nothing in this class shows them again.
        tipLayout.setVisibility(View.GONE);
        skipView.setVisibility(View.GONE);
        if (StringUtils.isEqual(fromSource, "snslogin")) {
            snsButton.setText(R.string.sns_validate_phone);
        }

        // The agreement label is parsed as HTML, so markup in the default_agree string is
        // rendered.
        agreeCheckBox.setText(Html.fromHtml(getString(R.string.default_agree)));
    }


    @Override
    protected void initData() {
        String cellphone = this.getIntent().getStringExtra("cellphone");
        // A cellphone extra fills the phone field and locks it.
        if (StringUtils.isNotEmpty(cellphone)) {
            edtPhone.setText(cellphone);
            edtPhone.setEnabled(false);
        }
        setVerifyCodeStatus(BindingPhoneActivity$VerifyCodeStatus.ENABLE_SEND);

        // A pre-filled number replaces any text set above but does not re-enable the field.
        // performClick on the send-code view reaches clickListener only if initListener has
        // already attached it.
        if (!StringUtils.isEmpty(prePhoneNumber)) {
            edtPhone.setText(prePhoneNumber);
            sendCodeView.performClick();
        }
    }

    @Override
    protected void initListener() {
        sendCodeView.setOnClickListener(clickListener);
        tipLayout.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        skipView.setOnClickListener(clickListener);
        edtPhone.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onBackPressed() {
        // Coming from sns login, the back key is swallowed, so the user cannot leave this screen
        // that way.
        if (!StringUtils.isEqual(fromSource, "snslogin")) {
            super.onBackPressed();
        }
    }
}
