/*
 * Lets a user sign in with a mobile number and a one-time code sent by SMS. The phone field
 * enables or disables confirm, and both the send-code link and confirm check the number's format
 * before calling UserModule. A successful code request starts a countdown that ticks once a second
 * and keeps the send link disabled until it reaches zero. A failed request re-enables the link
 * and, for an unregistered number, offers to open registration with the number passed along. A
 * successful login stores the user, sets the push alias, refreshes the main screen if it is open
 * and closes this, the register and the start screens.
 */
package com.garrarex.android.ui.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.garrarex.android.module.PushModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSLoginActivity extends BaseActivity {
    private EditText edtPhone;
    private View btnConfirm;
    private TextView tvRegisterResend;
    /**
     * Number captured at the last code request; it stays null until then, so confirm falls back to
     * the field's text.
     */
    private String cellphone;
    /**
     * Countdown created on each successful code request and cancelled by its own tick when the
     * count reaches zero.
     */
    private Timer timer;
    /**
     * Seconds left before another code may be requested; read from the response, then decremented
     * only on the UI thread.
     */
    private int expires_in;
    public static final String TAG = "SMSLoginActivity";

    @Override
    protected void beforeInitView() {
        // Inflates the layout and binds the views the listeners use; the verify-code field is
        // looked up only when confirm is clicked.
        setContentView(R.layout.activity_smslogin);
        edtPhone = (EditText) findViewById(R.id.edt_smslogin_phone);
        btnConfirm = findViewById(R.id.btn_register_confirm);
        tvRegisterResend = (TextView) findViewById(R.id.txt_register_resend);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // One single-click listener serves both the send link and confirm, branching on the
        // clicked view's id.
        OnSingleClickListener listener = new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.txt_register_resend:
                        if (isInputValid()) {
                            // Disables the link before the request so repeated taps cannot ask for
                            // more codes while one is in flight; GetVerifyCodeListener sets its
                            // state again on success or failure.
                            setTxtSendVerifyCodeStatus(VerifyCodeStatus.DISABLE_SEND);
                            tvRegisterResend.setText(R.string.sending);
                            // The number is captured only when a code is requested, so confirm
                            // sends the number that received the code even if the field was edited
                            // since. Before any request here, confirm sends the field's number.
                            cellphone = edtPhone.getText().toString();
                            UserModule.sendLoginVerifyCode(cellphone, new GetVerifyCodeListener(SMSLoginActivity.this));
                        }
                        break;
                    case R.id.btn_register_confirm:
                        if (isInputValid()) {
                            UIHelper.showLoading(SMSLoginActivity.this, R.string.please_wait);
                            // Uses the captured number if a code was requested, otherwise the
                            // field's current text; isInputValid checks only the phone, so the
                            // code field's text is sent as it is, even when empty.
                            UserModule.smsLogin(cellphone == null ? edtPhone.getText().toString() : cellphone, ((EditText) findViewById(R.id.edt_verify_code)).getText().toString(), new doLoginListener(SMSLoginActivity.this));
                        }
                        break;
                }
            }
        };
        btnConfirm.setOnClickListener(listener);
        tvRegisterResend.setOnClickListener(listener);
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled whenever the field has any text; the number's format is
                // checked only on click.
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

    }

    /**
     * Maps each status to the link's enabled state and colour; SENDING and DISABLE_SEND both block
     * clicks and differ only in colour.
     */
    private void setTxtSendVerifyCodeStatus(VerifyCodeStatus status) {
        switch (status) {
            case ENABLE_SEND:
                tvRegisterResend.setEnabled(true);
                tvRegisterResend.setTextColor(getResources().getColor(R.color.register_send_verify_code_enable));
                break;
            case DISABLE_SEND:
                tvRegisterResend.setEnabled(false);
                tvRegisterResend.setTextColor(getResources().getColor(R.color.register_send_verify_code_disable));
                break;
            case SENDING:
                tvRegisterResend.setEnabled(false);
                tvRegisterResend.setTextColor(getResources().getColor(R.color.register_send_verify_code_sending));
                break;
        }
    }

    public enum VerifyCodeStatus {
        ENABLE_SEND,
        DISABLE_SEND,
        SENDING
    }

    /**
     * Only the phone text is checked, with StringUtils.isMobile; on failure a toast is shown and
     * false returned, so the click handler does nothing more.
     */
    private boolean isInputValid() {
        boolean result = true;

        if (!StringUtils.isMobile(edtPhone.getText().toString())) {
            UIHelper.toastMessageMiddle(getAppContext(), R.string.input_valid_mobile);
            result = false;
        }

        return result;
    }

    /**
     * Static, so it holds no implicit reference to the activity; the callbacks receive the
     * activity as the parent argument.
     */
    private static class GetVerifyCodeListener extends ApiHttpListenerEx<SMSLoginActivity> {

        public GetVerifyCodeListener(SMSLoginActivity parent) {
            super(parent);
        }

        @Override
        public void onSuccess(final ApiResponse response, final SMSLoginActivity parent) {
            try {
                // optInt falls back to 60 seconds when expires_in is absent or not a number; a
                // body that is not a JSON object throws and goes to the catch.
                parent.expires_in = new JSONObject(response.getResponse()).optInt("expires_in", 60);
                parent.timer = new Timer();
                // Fires at once and then every 1000 ms on the Timer's background thread, so each
                // tick moves to the UI thread before touching the counter or views. Example:
                // expires_in 60 shows 59 on the first tick and reaches 0 on the sixtieth, which
                // cancels the timer and re-enables the link.
                parent.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parent.expires_in--;
                                parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.SENDING);
                                parent.tvRegisterResend.setText(parent.getString(R.string.reget_verification_code) + "(" + parent.expires_in + ")");
                                if (parent.expires_in == 0) {
                                    parent.timer.cancel();
                                    parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
                                    parent.tvRegisterResend.setText(R.string.reget_verification_code);
                                }
                            }
                        });
                    }
                }, 0, 1000);
            } catch (JSONException e) {
                // Wraps the parse failure in an HttpError with the response's code and body and
                // passes it to handleError.
                handleError(new HttpError(response.getCode(), response.getResponse()));
            }

        }

        @Override
        public void onFailure(final HttpError error, final SMSLoginActivity parent) {
            // Resets the link first so the user can retry, whatever the error.
            parent.setTxtSendVerifyCodeStatus(VerifyCodeStatus.ENABLE_SEND);
            parent.tvRegisterResend.setText(R.string.get_verification_code);
            // A 400 carrying exactly this message is treated as the number having no account; the
            // dialog offers to dismiss or to go to registration.
            if (error.getCode() == 400 && StringUtils.equals(error.getMessage(), "账号不存在")) {
                new AlertDialog.Builder(parent)
                        .setMessage("该手机号尚未注册")
                        .setTitle("提示")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("注册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // Sends the requested number under a key made of this class's name
                                // plus "regis"; the receiving screen has to use the same key.
                                intent.putExtra(SMSLoginActivity.class.getName() + "regis", parent.cellphone);
                                intent.setClass(parent, com.garrarex.android.ui.activity.user.RegisterActivity.class);
                                parent.startActivity(intent);
                                parent.finish();
                            }
                        })
                        .show();

            } else {
                error.makeToast(parent);
            }

        }
    }

    private static class doLoginListener extends ApiHttpListenerEx<SMSLoginActivity> {
        public doLoginListener(SMSLoginActivity parent) {
            super(parent);
        }

        @Override
        public void onStart() {
            // getParent may return null here, so the loading dialog is shown only while the
            // activity is still available.
            SMSLoginActivity parent = getParent();
            if (parent != null) {
                UIHelper.showLoading(parent, R.string.please_wait);
            }
        }

        @Override
        public void onSuccess(final ApiResponse response, final SMSLoginActivity parent) {
            // Order of steps: store the converted user as the login user, set the push alias,
            // refresh the main screen if AppManager has one, then close this screen and the
            // register and start screens.
            User user = response.convert(User.class);
            // 设置当前登录的用户
            parent.getAppContext().setLoginUser(user);
            // 设置推送的Alias
            PushModule.setPushAlias();
            // 刷新主页面，并关闭StartActivity、RegisterActivity
            MainActivity3 mainActivity = AppManager.getInstance().getActivity(MainActivity3.class);
            if (mainActivity != null) {
                mainActivity.refreshData();
            }
            parent.finish();
            AppManager.getInstance().finishActivity(RegisterActivity.class);
            AppManager.getInstance().finishActivity(StartActivity.class);

        }

        @Override
        public void onFailure(final HttpError error, final SMSLoginActivity parent) {
            error.makeToast(parent);
        }

        @Override
        public void onFinish() {
            // Same null check as onStart before hiding the loading dialog.
            SMSLoginActivity parent = getParent();
            if (parent != null) {
                UIHelper.hideLoading();
            }
        }
    }
}
