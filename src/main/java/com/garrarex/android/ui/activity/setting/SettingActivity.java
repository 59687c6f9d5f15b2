/*
 * Shows the logged-in user's account settings and runs their actions: bind or change the phone,
 * bind or unbind Weibo and WeChat, reset the password, edit addresses, clear the cache, view the
 * about page and log out. beforeInitView loads the user and registers with EventBus; initView
 * looks up the rows, initListener routes every click through one shared listener, and initData
 * fills the phone and cache labels. Each onResume asks the server for the social bindings, and the
 * result sets snsWeiboState, snsWechatState and the two names that updateWeiboView and
 * updateWechatView draw. Results from other screens and the Weibo auth flow come back as
 * EventSettingActivity events in onEvent, and the static listener classes apply HTTP results to
 * the activity's fields.
 */
package com.garrarex.android.ui.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garrarex.android.AppContext;
import com.garrarex.android.AppManager;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.api.JsonObjectHttpListenerEx;
import com.garrarex.android.core.http.api.OKHttpListenerEx;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EventSettingActivity;
import com.garrarex.android.module.PushModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.activity.MainActivity3;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.garrarex.android.ui.activity.user.ResetPswdActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.FileUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    private static final String TAG = SettingActivity.class.getName();

    /**
     * The phone row shows either a masked number with a change link or a prompt to bind;
     * initPhoneNumber switches between the two states.
     */
    private LinearLayout action_setting_phone;
    private TextView tvPhoneNumber;//登录账号
    private ImageView ivNextGo;
    private TextView tvcancelbind;

    private LinearLayout action_setting_weibo;
    private TextView txtSettingWeibo;
    private LinearLayout  action_setting_wechat;
    private TextView txtSettingWechat;

    private LinearLayout action_setting_respassword;
    private LinearLayout action_setting_address;

    private LinearLayout action_setting_cache;
    private TextView tv_cache_size;
    private LinearLayout action_about;
    private LinearLayout action_exit;

    /**
     * Logged-in user read in beforeInitView; it is read again from AppContext only when a phone
     * change or bind event arrives, so other fields may be out of date until then.
     */
    private User user;

    /**
     * These flags and the two names below are written by getSNSBindListener,
     * BindingWeiboResultListener, cancelSNSBindListener and onEvent, and are read only by
     * updateWeiboView and updateWechatView.
     */
    private boolean snsWeiboState;//微博是否绑定
    private boolean snsWechatState;//微信是否绑定

    private String wechatName;//微信号名字
    private String weiboName;//微博名字

    private ImageView ivWeiboNext;
    private ImageView ivWechatNext;
    private TextView tvWeibocancelbind;
    private TextView tvWechatcancelbind;

    /**
     * Created on the first WeChat bind tap and reused on later taps.
     */
    private IWXAPI mWeixinAPI;


    @Override
    protected void beforeInitView() {
        // The layout is set before the login check, so a logged-out launch finishes without
        // registering for events.
        this.setContentView(R.layout.activity_setting);
        user = getAppContext().getLoginUser();
        if(user == null){
            //没有登录，返回
            this.finish();
        }else{
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initView() {
        action_setting_phone = (LinearLayout) this.findViewById(R.id.action_setting_phone);
        tvPhoneNumber = (TextView) this.findViewById(R.id.tv_phone_number);
        txtSettingWeibo = (TextView)this.findViewById(R.id.txt_setting_weibo);
        tvcancelbind =(TextView) this.findViewById(R.id.tv_phone_canclebind);
        tvWeibocancelbind =(TextView) this.findViewById(R.id.tv_weibo_cancelbind);
        tvWechatcancelbind =(TextView) this.findViewById(R.id.tv_weixin_cancelbind);
        txtSettingWechat = (TextView) this.findViewById(R.id.txt_setting_weixin);
        tv_cache_size = (TextView) this.findViewById(R.id.tv_cache_size);
        ivNextGo = (ImageView)findViewById(R.id.iv_phone_next_go);
        ivWeiboNext = (ImageView)findViewById(R.id.iv_weibo_next);
        ivWechatNext = (ImageView)findViewById(R.id.iv_weixin_next);

        action_setting_weibo = (LinearLayout)this.findViewById(R.id.action_setting_weibo);
        action_setting_wechat = (LinearLayout)this.findViewById(R.id.action_setting_weixin);
        action_setting_respassword=(LinearLayout) this.findViewById(R.id.action_setting_respassword);
        action_setting_address = (LinearLayout) this.findViewById(R.id.action_setting_address);
        action_setting_cache = (LinearLayout)this.findViewById(R.id.action_setting_cache);
        action_about = (LinearLayout)this.findViewById(R.id.action_about);
        action_exit = (LinearLayout)this.findViewById(R.id.action_exit);

    }

    /**
     * With a phone number on file, the row shows the first three and last four digits and locks
     * the row; otherwise it shows the bind prompt and lets the row open the bind flow.
     */
    private void initPhoneNumber(){
        if(StringUtils.isNotEmpty(user.getCellphone())){
            Log.e(TAG, "user.getCellphone():  " + user.getCellphone());
            // For example, 13812345678 gives 138 and 5678, shown as 138****5678.
            String startNumber=TextUtils.substring(user.getCellphone(),0,3);
            String endNumber=TextUtils.substring(user.getCellphone(),7,11);
            tvPhoneNumber.setText(startNumber+"****"+endNumber);
            tvcancelbind.setVisibility(View.VISIBLE);
            ivNextGo.setVisibility(View.GONE);
            // The row is disabled so it no longer opens the bind screen; changing the number goes
            // through the tv_phone_canclebind link instead.
            action_setting_phone.setEnabled(false);
        } else {
            tvPhoneNumber.setText(R.string.bind_mobile_number);
            tvcancelbind.setVisibility(View.GONE);
            ivNextGo.setVisibility(View.VISIBLE);
            action_setting_phone.setEnabled(true);
        }
    }

    /**
     * An unbound account shows the bind prompt and arrow; a bound account shows the Weibo name and
     * the unbind link, but only when weiboName is not empty, otherwise the row keeps its previous
     * look.
     */
    private void updateWeiboView() {
        if (!snsWeiboState) {
            txtSettingWeibo.setText(R.string.binding_weibo);
            tvWeibocancelbind.setVisibility(View.GONE);
            ivWeiboNext.setVisibility(View.VISIBLE);
            action_setting_weibo.setEnabled(true);
        } else {
            if (StringUtils.isNotEmpty(weiboName)) {
                txtSettingWeibo.setText(weiboName);
                tvWeibocancelbind.setVisibility(View.VISIBLE);
                ivWeiboNext.setVisibility(View.GONE);
                action_setting_weibo.setEnabled(false);
            }
        }
    }

    /**
     * Same rules as updateWeiboView, applied to the WeChat row with snsWechatState and wechatName.
     */
    private void updateWechatView() {
        if (!snsWechatState) {
            txtSettingWechat.setText(R.string.binding_wechat);
            tvWechatcancelbind.setVisibility(View.GONE);
            ivWechatNext.setVisibility(View.VISIBLE);
            action_setting_wechat.setEnabled(true);
        } else {
            if (StringUtils.isNotEmpty(wechatName)) {
                txtSettingWechat.setText(wechatName);
                tvWechatcancelbind.setVisibility(View.VISIBLE);
                ivWechatNext.setVisibility(View.GONE);
                action_setting_wechat.setEnabled(false);
            }
        }
    }

    @Override
    protected void initListener() {
        // One OnSingleClickListener instance serves every row and link, and the view id picks the
        // action; each branch logs an analytics event before acting.
        OnSingleClickListener singleClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.action_setting_phone:
                        //绑定手机
                        AnalyticsHelper.onEvent("500_c_setting_changephone");
                        actionPhone();
                        break;
                    case R.id.tv_phone_canclebind:
                        //更改手机
                        AnalyticsHelper.onEvent("clc_setting_changPhone");
                        actionChangePhone();
                        break;
                    case R.id.action_setting_weibo:
                        //绑定微博
                        AnalyticsHelper.onEvent("500_c_setting_binding_weibo");
                        actionWeibo();
                        break;
                    case R.id.tv_weibo_cancelbind:
                        //解除绑定
                        AnalyticsHelper.onEvent("500_c_setting-unbinding_weibo");
                        cancelWeiboBinding();
                        break;
                    case R.id.action_setting_weixin:
                        //绑定微信
                        AnalyticsHelper.onEvent("500_c_setting_binding_wechat");
                        actionWechat();
                        break;
                    case R.id.tv_weixin_cancelbind:
                        //解除绑定
                        AnalyticsHelper.onEvent("500_c_setting_unbinding_wechat");
                        cancelWechatBinding();
                        break;
                    case R.id.action_setting_respassword:
                        AnalyticsHelper.onEvent("500_c_setting_reset_password");
                        actionResetPassword();
                        break;
                    case R.id.action_setting_address:
                        AnalyticsHelper.onEvent("500_c_setting_address");
                        actionAddress();
                        break;
                    case R.id.action_setting_cache:
                        AnalyticsHelper.onEvent("500_c_setting_clear_cache");
                        actionCache();
                        break;
                    case R.id.action_about:
                        AnalyticsHelper.onEvent("500_c_setting_about");
                        actionAbout();
                        break;
                    case R.id.action_exit:
                        AnalyticsHelper.onEvent("clc_exit");
                        actionExit();
                        break;
                }

            }
        };
        action_setting_phone.setOnClickListener(singleClickListener);
        //绑定微博
        action_setting_weibo.setOnClickListener(singleClickListener);
        //绑定微信
        action_setting_wechat.setOnClickListener(singleClickListener);

        action_setting_respassword.setOnClickListener(singleClickListener);
        action_setting_address.setOnClickListener(singleClickListener);
        action_setting_cache.setOnClickListener(singleClickListener);
        action_about.setOnClickListener(singleClickListener);
        action_exit.setOnClickListener(singleClickListener);
        // The three cancel/change text links are registered as well, so their ids reach the tv_*
        // cases in the switch.
        tvcancelbind.setOnClickListener(singleClickListener);
        tvWeibocancelbind.setOnClickListener(singleClickListener);
        tvWechatcancelbind.setOnClickListener(singleClickListener);
    }

    /**
     * 解绑微博
     */
    private void cancelWeiboBinding(){
        // Unbinding needs a phone on file; without one the user only gets a toast and nothing is
        // sent.
        if(StringUtils.isEmpty(user.getCellphone())){
            //没有绑定手机，提示先绑定手机才能解绑；
            UIHelper.toastMessage(getAppContext(), R.string.bind_phone_to_unbind);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.unbinding_weibo)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The provider string must match the "weibo" check in
                            // cancelSNSBindListener.onSuccessCallBack, or the row will not be
                            // redrawn after the server call.
                            cancelSNSBind("weibo");
                        }
                    }).show();
        }

    }

    /**
     * 解绑微信
     */
    private void cancelWechatBinding(){
        if(StringUtils.isEmpty(user.getCellphone())){
            //没有绑定手机，提示先绑定手机才能解绑；
            UIHelper.toastMessage(getAppContext(), R.string.bind_phone_to_unbind);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.unbinding_wechat)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            cancelSNSBind("wechat");
                        }
                    }).show();
        }
    }



    /**
     * 更改手机
     */
    private void actionChangePhone(){
        Intent intent =new Intent(this,ChangePhoneActivity.class);
        startActivity(intent);
    }

    /**
     * [绑定/更改]手机
     */
    private void actionPhone() {
        Intent intent = new Intent(this, BindPhonePreActivity.class);
        // Asks BindPhonePreActivity not to offer a skip option, because the user came here on
        // purpose to bind.
        intent.putExtra("showSkip", false);
        startActivity(intent);
    }

    /**
     * [绑定/更改]微博
     */
    private void actionWeibo() {
        // The loading dialog stays up until a WB_BIND_* event, a binding result, or the next
        // onResume hides it.
        UIHelper.showLoading(this, R.string.please_wait);
        // The auth result does not come back here directly; it arrives as a WB_BIND_SUCCESS,
        // WB_BIND_CANCEL or WB_BIND_FAILED event in onEvent.
        UserModule.doWeiboAuth(SettingActivity.class);
    }
    /**
     * [绑定/更改]微信
     */
    private void actionWechat() {
        if(mWeixinAPI==null){
            mWeixinAPI = WXAPIFactory.createWXAPI(AppContext.getInstance(), "WX_APP_ID_PLACEHOLDER", false);
        }
        // Without the WeChat app installed, no request is sent and no loading dialog is shown.
        if(!mWeixinAPI.isWXAppInstalled()){
            UIHelper.toastMessage(this,"请先安装微信");
        } else {
            mWeixinAPI.registerApp("WX_APP_ID_PLACEHOLDER");
            final SendAuth.Req req = new SendAuth.Req();
            // The userinfo scope lets the server read the profile; the state "binding" travels
            // with the reply so the receiving side can tell a bind from a login.
            req.scope = "snsapi_userinfo";
            req.state = "binding";
            mWeixinAPI.sendReq(req);
            // Shown after the request is sent; the BIND_WECHAT_FINISH event or the next onResume
            // hides it.
            UIHelper.showLoading(this,R.string.please_wait);
        }
    }

    /**
     * 重置密码
     */
    private void actionResetPassword(){
        // Without a phone, resetting is refused and the dialog offers to open the phone bind flow
        // instead.
        if (StringUtils.isEmpty(user.getCellphone())){//没有绑定手机，给与提示
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.bind_weibo_to_setting)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(SettingActivity.this,BindPhonePreActivity.class));
                        }
                    });
            dialog.create().show();
        } else {//绑定手机跳转重置密码界面
            Intent intent = new Intent();
            // ResetPswdActivity reads this extra to decide which mode it runs in.
            intent.putExtra("intentDate","resetPassword");
            intent.setClass(getAppContext(), ResetPswdActivity.class);
            startActivity(intent);
        }

    }

    /**
     * 常用地址
     */
    private void actionAddress(){
        Intent intent =new Intent(getAppContext(),SettingAddressActivity.class);
        startActivity(intent);
    }

    /**
     * 清除缓存
     */
    private void actionCache(){
        new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.is_clear_cache)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Config.clearAppData();
                        UIHelper.toastMessage(getAppContext(),R.string.clear_successfully);
                        // The label is set to zero directly instead of measuring the data size
                        // again after clearing.
                        tv_cache_size.setText("0KB");
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 关于
     */
    private void actionAbout(){
        Intent intent =new Intent(this,AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 退出登录
     */
    private void actionExit(){
        new AlertDialog.Builder(this).setTitle(R.string.alert).setMessage(R.string.is_logout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Logout order: tell the server without waiting for a result, clear the
                        // local user, then update the push alias so it reflects the logged-out
                        // state, then close this screen.
                        UserModule.logout(null);
                        getAppContext().setLoginUser(null);
                        //设置pushAlias
                        PushModule.setPushAlias();
                        AnalyticsHelper.onEvent("clc_menu_exit_login");
                        afterLogout();
                    }
                }).create().show();
    }

    private void afterLogout() {
        // 关闭设置页并通过EventBus通知已登出
        finish();
        // finish() runs first, so the override below can reopen the main screen for push launches
        // before the logout event is posted.
        EventBus.getDefault().post(new EventSettingActivity(EventSettingActivity.LOGOUT));
    }

    @Override
    protected void initData() {
        initPhoneNumber();//初始化手机号码显示
        // Formats the app data size for display; onRestart calls initData again so this is
        // measured again on return.
        tv_cache_size.setText(FileUtils.formatFileSize(Config.getAppDataSize()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against logging out from another screen while this one was in the background.
        if(getAppContext().getLoginUser() == null){
            this.finish();
        }
        UIHelper.hideLoading();//隐藏等待框
        // Asking for the bindings on every resume keeps the Weibo and WeChat rows current after
        // auth flows that leave this screen.
        getSNSBind();//请求第三方绑定信息
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reads the phone label and cache size when the activity comes back from being stopped.
        initData();
    }

    private void getSNSBind(){
        UserModule.getSNSBinding(new getSNSBindListener(this));

    }

    /**
     * 解除第三方绑定
     */
    private void cancelSNSBind(String provider){
        UserModule.doSNSUnbinding(provider, new cancelSNSBindListener(this, provider));
    }

    @Override
    public void finish() {
        super.finish();
        // When the screen was opened from a push and the main screen is not among the activities
        // AppManager tracks, this activity's own intent is retargeted to MainActivity3, so its
        // extras carry over and the user does not land outside the app.
        String intentFrom=this.getIntent().getStringExtra("from");
        if(StringUtils.equals(intentFrom,"push")){
            //判断  主页面是否存在
            if(AppManager.getInstance().getActivity(MainActivity3.class) ==null){
                Intent intent=this.getIntent();
                intent.setClass(this,MainActivity3.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the register call in beforeInitView so events stop reaching this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this by name; the body is moved to the UI thread because the event may be
     * posted from any thread and every branch touches views or shows toasts.
     */
    public void onEvent(final EventSettingActivity ev) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ev.getType()) {
                    case EventSettingActivity.CHANGE_PHONE_SUCCESS:
                        UIHelper.toastMessage(SettingActivity.this, R.string.change_phone_success);
                        //更改手机号码
                        user = AppContext.getInstance().getLoginUser();
                        initPhoneNumber();
                        break;
                    case EventSettingActivity.BIND_PHONE_SUCCESS:
                        UIHelper.toastMessage(SettingActivity.this, R.string.bind_phone_success);
                        //绑定手机号码成功
                        user = AppContext.getInstance().getLoginUser();
                        initPhoneNumber();
                        break;
                    case EventSettingActivity.BIND_WECHAT_SUCCESS:
                        //微信绑定成功
                        snsWechatState = true;
                        updateWechatView();

                        break;
                    case EventSettingActivity.BIND_WECHAT_FINISH:
                        UIHelper.hideLoading();
                        break;
                    case EventSettingActivity.WB_BIND_SUCCESS:
                        //微博授权成功，绑定微博
                        UserModule.doWeiboSNSBinding(ev.getWbUserId(),ev.getWbToken(),ev.getWbUserName(),
                                new BindingWeiboResultListener(SettingActivity.this,ev.getWbUserName()));
                        break;
                    case EventSettingActivity.WB_BIND_CANCEL:
                        UIHelper.hideLoading();
                        UIHelper.toastMessage(getAppContext(), R.string.bind_canceled);
                        break;
                    case EventSettingActivity.WB_BIND_FAILED:
                        UIHelper.hideLoading();
                        UIHelper.toastMessage(getAppContext(), "授权失败，请重新登录！");
                }
            }
        });

    }
    /**
     * Static nested, so it holds no hidden reference to the activity; it reads the "weibo" and
     * "wechat" objects from the reply and sets the matching state and name on the activity.
     */
    private static class getSNSBindListener extends JsonObjectHttpListenerEx<SettingActivity>{

        public getSNSBindListener(SettingActivity activity) {
            super(activity);
        }

        @Override
        public void onSuccessCallBack(JSONObject response, SettingActivity activity) {
            try {
                // A missing "weibo" key makes getJSONObject throw, and the catch marks Weibo as
                // unbound.
                JSONObject wb = response.getJSONObject("weibo");
                if(wb == null){
                    activity.snsWeiboState = false;
                }else{
                    activity.snsWeiboState = true;
                    // If the object has no "name" key, getString throws and the state falls back
                    // to unbound even though the object was present.
                    activity.weiboName = wb.getString("name");
                }
            } catch (JSONException e) {
                activity.snsWeiboState = false;
            }
            try {
                JSONObject wb = response.getJSONObject("wechat");
                if(wb == null){
                    activity.snsWechatState = false;
                }else{
                    activity.snsWechatState = true;
                    activity.wechatName = wb.getString("name");
                }
            } catch (JSONException e) {
                activity.snsWechatState = false;
            }
        }

        @Override
        public void onFailureCallBack(HttpError error, SettingActivity activity) {
            error.makeToast(activity);
        }

        @Override
        public void onFinish() {
            // The activity may be gone when the request ends, so it is fetched and checked before
            // both rows are redrawn from the flags set in onSuccessCallBack.
            SettingActivity activity = getActivity();
            if(activity != null) {
                activity.updateWechatView();
                activity.updateWeiboView();
            }
        }
    }

    /**
     * Holds the Weibo name from the auth event, because the success callback gets no response body
     * to read it from.
     */
    private static class BindingWeiboResultListener extends OKHttpListenerEx<SettingActivity>{
        private String mWeiboName;

        public BindingWeiboResultListener(SettingActivity activity,String weiboName) {
            super(activity);
            mWeiboName=weiboName;
        }

        @Override
        public void onSuccessCallBack(SettingActivity activity) {
            UIHelper.hideLoading();
            // The state and name are set before updateWeiboView so the row shows the new name and
            // the unbind link.
            activity.snsWeiboState = true;
            activity.weiboName=mWeiboName;
            UIHelper.toastMessage(activity, R.string.bind_weibo_successfully);
            activity.updateWeiboView();
        }

        @Override
        public void onFailureCallBack(HttpError error, SettingActivity activity) {
            UIHelper.hideLoading();
            // On failure the flags stay unchanged, so the row keeps showing the bind prompt.
            UIHelper.toastMessage(activity,error.getMessage());
        }

    }

    /**
     * Carries the provider given to cancelSNSBind so the success callback knows which flag to
     * clear and which row to redraw.
     */
    private static class cancelSNSBindListener extends OKHttpListenerEx<SettingActivity>{

        private String mProvider;
        public cancelSNSBindListener(SettingActivity activity, String provider) {
            super(activity);
            mProvider = provider;
        }

        @Override
        public void onStart() {
            SettingActivity activity = getActivity();
            if(activity != null) {
                // The loading dialog appears only while the activity still exists and is hidden
                // again in onSuccessCallBack and onFinish.
                UIHelper.showLoading(activity, R.string.binding);
            }
        }

        @Override
        public void onSuccessCallBack(SettingActivity activity) {
            UIHelper.hideLoading();
            UIHelper.toastMessage(activity, R.string.unbind_successfully);
            // Any provider other than "weibo" or "wechat" still shows the success toast but
            // changes no row.
            if(StringUtils.equals(mProvider, "weibo")){
                activity.snsWeiboState = false;
                activity.updateWeiboView();
            }else if(StringUtils.equals(mProvider, "wechat")){
                activity.snsWechatState = false;
                activity.updateWechatView();
            }
        }

        @Override
        public void onFailureCallBack(HttpError error, SettingActivity activity) {
            error.makeToast(activity);
        }

        @Override
        public void onFinish() {
            // The activity is checked before hiding the dialog, so a request that ends after the
            // screen is closed does nothing.
            SettingActivity activity = getActivity();
            if(activity != null) {
                UIHelper.hideLoading();
            }
        }
    }


}
