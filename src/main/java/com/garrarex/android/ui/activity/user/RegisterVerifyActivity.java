/*
 * Registration step that verifies the phone number passed in the cellphone extra. initData
 * requests a verification code as soon as the screen opens, and RegisterCodeCallback receives the
 * reply. The send-code view, next button and both text fields are wired to one click listener and
 * one text watcher. validateInput checks the number from the intent plus the code and password the
 * user typed.
 */
package com.garrarex.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.common.ToastUtil;
import com.garrarex.android.core.event.extend.ClickHandler;
import com.garrarex.android.core.http.HttpRequestManager;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import java.util.Timer;

public class RegisterVerifyActivity extends BaseActivity {
	
	EditText passwordEdit;
	EditText codeEdit;
	TextView sendCodeView;
	Button nextButton;
	String cellphone;
	
	int countdown;
	Timer countdownTimer;
	
	Context context;
	
	private ClickHandler clickListener = new RegisterClickListener(this);
	private TextWatcher textWatcher = new RegisterTextWatcher(this);
	
	/**
	 * Only ENABLE_SEND makes the view clickable and green. DISABLE_SEND, which shares its branch
	 * with default, and SENDING grey it out in different tints.
	 */
	final void setVerifyCodeStatus(RegisterVerifyActivity$VerifyCodeStatus status) {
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


	
	final void requestVerifyCode() {
		// Uses DISABLE_SEND, not SENDING, while the request is out, and switches the label to the
		// sending text.
		setVerifyCodeStatus(RegisterVerifyActivity$VerifyCodeStatus.DISABLE_SEND);
		sendCodeView.setText(R.string.send_code_sending);
		// Sends the cellphone from the intent, not text typed on this screen.
		String phone = cellphone;
		RegisterCodeCallback callback = new RegisterCodeCallback(this);
		HttpRequest request = new HttpRequest(
		"https://service.example/api/fans/register_token", HttpMethod.POST);
		request.addParam("cellphone", phone);
		HttpRequestManager.getInstance().send(request, callback);
	}

	
	final boolean validateInput() {
		// Checks phone format, then non-empty code, then password rules, stopping at the first
		// failure with its toast. There is no consent check on this screen.
		if (!StringUtils.isMobile(cellphone)) {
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
		
		return true;
	}
	
	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_register_verify);
		context = this;
		
		Intent intent = this.getIntent();
		cellphone = intent.getStringExtra("cellphone");
	}

	@Override
	protected void initView() {
		findViewById(R.id.btn_back);
		passwordEdit = (EditText) findViewById(R.id.edit_input_password);
		codeEdit = (EditText) findViewById(R.id.edit_input_code);
		sendCodeView = (TextView) findViewById(R.id.text_send_code);
		nextButton = (Button) findViewById(R.id.btn_next_step);
	}

	@Override
	protected void initData() {
		// ENABLE_SEND is set and then at once replaced by DISABLE_SEND inside requestVerifyCode,
		// so the send view starts disabled while the first request is out.
		setVerifyCodeStatus(RegisterVerifyActivity$VerifyCodeStatus.ENABLE_SEND);
		requestVerifyCode();
	}

	@Override
	protected void initListener() {
		sendCodeView.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		passwordEdit.addTextChangedListener(textWatcher);
		codeEdit.addTextChangedListener(textWatcher);
	}


}
