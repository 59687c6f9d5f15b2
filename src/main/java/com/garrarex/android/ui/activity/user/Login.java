/*
 * Account and password login. Tapping the login button and pressing the keyboard's done action on
 * the password field both call doLogin, which passes the trimmed account and password with a
 * LoginCallback. The forgot-password link opens ResetPswdActivity. targetActivity holds the class
 * named by the param_to_activity extra and defaults to MainActivity2.
 */
package com.garrarex.android.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.ui.activity.MainActivity2;
import com.garrarex.android.ui.extend.BaseActivity;

public class Login extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	static {
		Login.class.getSimpleName();
	}
	EditText accountEdit;
	EditText passwordEdit;
	Button loginButton;
	private TextView forgotPasswordView;

	/**
	 * Replaced in initData when the launching intent carries param_to_activity.
	 */
	Class<? extends Activity> targetActivity = MainActivity2.class;
	Context context;

	private TextWatcher textWatcher = new LoginTextWatcher(this);

	/**
	 * Both fields are trimmed, so an account typed as " abc " is sent as "abc".
	 */
	private void doLogin() {
		com.tencent.b.a.h.e.a(accountEdit.getText().toString().trim(),
				passwordEdit.getText().toString().trim(), new LoginCallback(
						this));
	}

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_login);
		context = this;
	}

	@Override
	protected void initView() {

		accountEdit = (EditText) findViewById(R.id.edit_input_account);
		passwordEdit = (EditText) findViewById(R.id.edit_login_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		forgotPasswordView = (TextView) findViewById(R.id.text_forgot_password);
		
	}

	@Override
	protected void initData() {
		if (getIntent().hasExtra("param_to_activity")) {
			targetActivity = (Class<? extends Activity>) getIntent()
					.getSerializableExtra("param_to_activity");
		}
	}

	@Override
	protected void initListener() {
		loginButton.setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
		accountEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);
		passwordEdit.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			doLogin();
		} else if (v == forgotPasswordView) {
			// Reuses the incoming intent with only its target class changed, so its extras, such
			// as param_to_activity, carry over to ResetPswdActivity.
			Intent intent = getIntent();
			intent.setClass(Login.this, ResetPswdActivity.class);
			context.startActivity(intent);


		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			doLogin();
		}
		// Returning false leaves the event unconsumed, so the editor's default handling for the
		// action still runs.
		return false;
	}

}
