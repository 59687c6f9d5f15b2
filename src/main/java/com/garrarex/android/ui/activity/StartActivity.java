/*
 * Runs the account login screen, offering phone-and-password, SMS, registration, password reset,
 * WeChat and Weibo sign-in. Password login is checked locally and then sent through
 * UserModule.login with doLoginListener. Weibo authorisation results return as EventStartActivity
 * events, and a success is forwarded to UserModule.doWeiboLogin. A WeChat login sends an auth
 * request, and this screen closes when an EVENT_WECHAT_LOGIN event arrives. Each remote path shows
 * the loading indicator, which is later hidden by a listener callback, an event, or onResume after
 * WeChat. The login button is enabled only while both fields hold text.
 */
package com.garrarex.android.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garrarex.android.AppContext;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EventStartActivity;
import com.garrarex.android.module.PushModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.garrarex.android.ui.activity.user.RegisterActivity;
import com.garrarex.android.ui.activity.user.ResetPswdActivity;
import com.garrarex.android.ui.activity.user.SMSLoginActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 帐号登录
 */
public class StartActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText edtCellPhone, edtPswd;
    private View txtLogin;
    /**
     * Created on the first WeChat login click and reused for later attempts.
     */
    private IWXAPI mWeixinAPI;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_start_page);
        // Paired with the unregister in onDestroy; EventStartActivity events reach this screen
        // only while it is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        edtCellPhone = (EditText) findViewById(R.id.edt_login_phone);
        edtPswd = (EditText) findViewById(R.id.edt_login_pswd);
        txtLogin = findViewById(R.id.btn_login_login);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.img_wechat_login).setOnClickListener(this);
        findViewById(R.id.img_weibo_login).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
        findViewById(R.id.tv_login_sms).setOnClickListener(this);
        findViewById(R.id.tv_forgot_psd).setOnClickListener(this);
        txtLogin.setOnClickListener(this);
        // Both fields share one watcher, so a change to either one re-evaluates whether the login
        // button is enabled.
        edtCellPhone.addTextChangedListener(textWatcher);
        edtPswd.addTextChangedListener(textWatcher);
        // Pressing the keyboard's done action in the password field submits the same way as the
        // login button.
        edtPswd.setOnEditorActionListener(this);
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_login:
                doLogin();
                AnalyticsHelper.onEvent("500_c_login_signin");
                break;
            case R.id.tv_sign_up: {
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                AnalyticsHelper.onEvent("500_c_login_signup");
                break;
            }
            case R.id.tv_forgot_psd: {
                AnalyticsHelper.onEvent("500_c_login_forgetpassword");
                // The reset and SMS screens receive this activity's own intent, with its extras,
                // pointed at a new class by setClass, which also changes what getIntent returns
                // here afterwards.
                Intent intent = getIntent();
                intent.setClass(this, ResetPswdActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.img_weibo_login:
                // The loading indicator stays up until one of the WB_LOGIN_* events or the Weibo
                // login listener hides it.
                UIHelper.showLoading(this, R.string.loading);
                AnalyticsHelper.onEvent("500_c_login_signin_weibo");
                UserModule.doWeiboAuth(StartActivity.class);
                break;
            case R.id.img_wechat_login:
                loginViaWx();
                break;
            case R.id.tv_login_sms: {
                AnalyticsHelper.onEvent("500_c_login_verification_code");
                Intent intent = getIntent();
                intent.setClass(this, SMSLoginActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    private void loginViaWx() {
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(AppContext.getInstance(), "YOUR_WECHAT_APP_ID", false);
        }
        // Without the WeChat app only a toast is shown, no loading indicator appears, and
        // doingLoginWeChat stays false.
        if (!mWeixinAPI.isWXAppInstalled()) {
            UIHelper.toastMessage(AppContext.getInstance(), "请先安装微信");
        } else {
            //微信登录
            mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            // The scope asks for user info, and the state value is sent along with the request so
            // the reply can be matched to this login.
            req.scope = "snsapi_userinfo";
            req.state = "login";
            mWeixinAPI.sendReq(req);
            UIHelper.showLoading(this, R.string.loading);
            // Marks that the loading indicator was shown, so onResume hides it when the user comes
            // back to this screen, for example after leaving WeChat.
            doingLoginWeChat = true;
            AnalyticsHelper.onEvent("500_c_login_signin_wechat");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doLogin();
        }
        // Returning false leaves the keyboard's default handling of the action in place after the
        // login attempt.
        return false;
    }

    private void doLogin() {
        // The phone number is validated first, then the password must be non-empty and at least 6
        // characters. Checks use the untrimmed text while the request sends trimmed values, so "
        // abcd" passes the length check and is sent as "abcd".
        if (!StringUtils.isMobile(edtCellPhone.getText().toString())) {
            UIHelper.toastMessageMiddle(this, R.string.input_valid_mobile);
        } else {
            if (StringUtils.isEmpty((edtPswd.getText().toString())) || edtPswd.getText().toString().length() < 6) {
                UIHelper.toastMessageMiddle(this, "手机号码或密码错误");
            } else {
                UserModule.login(edtCellPhone.getText().toString().trim(),
                        edtPswd.getText().toString().trim(), new doLoginListener(this));
            }
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Set only by loginViaWx and cleared by the first onResume that follows.
     */
    private boolean doingLoginWeChat = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (doingLoginWeChat) {
            UIHelper.hideLoading();
            doingLoginWeChat = false;
        }
    }

    /**
     * The handler is delivered on the main thread, so runOnUiThread runs the switch right away.
     */
    public void onEventMainThread(final EventStartActivity ev) {
        StartActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ev.getEventType()) {
                    case EventStartActivity.EVENT_HIDE_LOADING:
                        UIHelper.hideLoading();
                        break;
                    case EventStartActivity.EVENT_WECHAT_LOGIN:
                        finish();
                        break;
                    case EventStartActivity.WB_LOGIN_CANCEL:
                        UIHelper.hideLoading();
                        UIHelper.toastMessage(AppContext.getInstance(), R.string.login_cancel);
                        break;
                    case EventStartActivity.WB_LOGIN_SUCCESS:
                        // After the Weibo SDK succeeds, the loading indicator stays up while the
                        // profile and token are sent to the server; doWeiboLoginListener hides it.
                        UserModule.doWeiboLogin(ev.getWbUserId(), ev.getWbUserName(), ev.getWbUserIcon(),
                                ev.getWbToken(), ev.getWbGender(), ev.getWbLocation(), ev.getWbDescription(), new doWeiboLoginListener(StartActivity.this));
                        break;
                    case EventStartActivity.WB_LOGIN_FAILED:
                        UIHelper.hideLoading();
                        // This event is re-posted and comes back through this same handler to show
                        // the auth-failed toast; doWeiboLoginListener.onFailure posts the same
                        // event, so both failure routes end in one message.
                        EventBus.getDefault().post(new EventStartActivity(EventStartActivity.EVENT_WEIBO_LOGIN_FAILED));
                        break;
                    case EventStartActivity.EVENT_WEIBO_LOGIN_FAILED:
                        UIHelper.toastMessage(AppContext.getInstance(), R.string.auth_failed);
                        break;

                }
            }
        });
    }

    /**
     * Completes a Weibo login against the server. The loading indicator is hidden in each outcome
     * here rather than in onFinish.
     */
    private static class doWeiboLoginListener extends ApiHttpListenerEx<StartActivity> {
        public doWeiboLoginListener(StartActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, StartActivity activity) {
            // The response is parsed as JSON into a User and saved as the logged-in user before
            // the push alias is set. An account with no cellphone is sent to BindPhonePreActivity
            // first, and either way this screen closes.
            User user = GsonUtils.fromJson(response.getResponse(), User.class);
            UIHelper.hideLoading();
            AppContext.getInstance().setLoginUser(user);
            PushModule.setPushAlias();
            if (StringUtils.isEmpty(user.getCellphone())) {
                Intent intent = new Intent(activity, BindPhonePreActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else {
                activity.finish();
            }
        }

        @Override
        public void onFailure(HttpError error, StartActivity activity) {
            UIHelper.hideLoading();
            EventBus.getDefault().post(new EventStartActivity(EventStartActivity.EVENT_WEIBO_LOGIN_FAILED));
        }

    }

    /**
     * Handles password login. onStart and onFinish show and hide the loading indicator around the
     * request, and both check that the activity still exists.
     */
    private static class doLoginListener extends ApiHttpListenerEx<StartActivity> {
        public doLoginListener(StartActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            StartActivity activity = getParent();
            if (activity != null) {
                UIHelper.showLoading(activity, R.string.please_wait);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, StartActivity activity) {
            // The user is stored before setPushAlias is called. A running MainActivity3, if
            // AppManager finds one, is refreshed so it reflects the new login before this screen
            // closes.
            User user = response.convert(User.class);
            activity.getAppContext().setLoginUser(user);
            PushModule.setPushAlias();
            MainActivity3 mainActivity = AppManager.getInstance().getActivity(MainActivity3.class);
            if (mainActivity != null) {
                mainActivity.refreshData();
            }
            activity.finish();
        }

        @Override
        public void onFailure(HttpError error, StartActivity activity) {
            // On failure this only shows the error's toast; the loading indicator is hidden by
            // onFinish.
            error.makeToast(activity);
        }

        @Override
        public void onFinish() {
            StartActivity activity = getParent();
            if (activity != null) {
                UIHelper.hideLoading();
            }
        }
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty-string checks are done on the raw text, so a field holding only spaces still
            // counts as filled and enables the button.
            if (StringUtils.isEmpty(edtCellPhone.getText().toString())
                    || StringUtils.isEmpty(edtPswd.getText().toString())) {
                txtLogin.setEnabled(false);
            } else {
                txtLogin.setEnabled(true);
            }
        }
    };
}
