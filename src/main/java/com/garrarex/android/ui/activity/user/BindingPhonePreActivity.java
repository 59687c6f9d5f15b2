/*
 * First phone-binding step: the user types a phone number, and validateInput checks its mobile
 * format. The show_jump extra, defaulting to true, reveals the jump hint and disables the back
 * button. Next, skip and hint taps go to one PhoneClickListener, and phone edits go to a
 * PhoneTextWatcher.
 */
package com.garrarex.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;

import com.garrarex.android.R;
import com.garrarex.android.common.ToastUtil;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class BindingPhonePreActivity extends BaseActivity {

    private Button backButton;
    @InjectView(R.id.edit_input_phone)
    EditText edtPhone;
    Button nextButton;
    private TextView skipView;

    Context context;
    private View hintView;

    String cellphone;
    private boolean showJump;

    private ClickHandler clickListener = new PhoneClickListener(this);
    private TextWatcher textWatcher = new PhoneTextWatcher(this);

    /**
     * Checks only the phone format. On failure it shows a toast and returns false.
     */
    final boolean validateInput() {
        if (!StringUtils.isMobile(edtPhone.getText().toString())) {
            ToastUtil.show(context, R.string.mobile_error);
            return false;
        }
        return true;
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_login_binding_phone_pre);
        setSwipeBack(false);
        context = this;

        Intent intent = this.getIntent();
        intent.getStringExtra("from");
        showJump = intent.getBooleanExtra("show_jump", true);
    }

    @Override
    protected void initView() {
        backButton = (Button) findViewById(R.id.btn_back);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        skipView = (TextView) findViewById(R.id.text_skip);
        hintView = findViewById(R.id.text_jump);
        // With show_jump true, the hint becomes visible and the back button loses its drawables
        // and stops responding. With false, both keep their layout state.
        if (showJump) {
            hintView.setVisibility(View.VISIBLE);
        }
        skipView.setVisibility(View.GONE);
        // edtPhone is not looked up in this method, so the view injector must already have bound
        // it when this runs.
        edtPhone.requestFocus();
        if (showJump) {
            backButton.setCompoundDrawables(null, null, null, null);
            backButton.setEnabled(false);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(clickListener);
        skipView.setOnClickListener(clickListener);
        hintView.setOnClickListener(clickListener);
        edtPhone.addTextChangedListener(textWatcher);
    }

    /**
     * Empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
