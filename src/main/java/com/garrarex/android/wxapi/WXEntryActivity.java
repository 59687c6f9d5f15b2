/*
 * Receives callbacks from the WeChat SDK and acts on sign-in authorisation results. onCreate
 * registers this activity as the event handler and passes the launch intent to the SDK, which
 * calls back into onResp; only SendAuth responses go on to handleResponse. There the state string
 * picks a path. "login" signs the user in through UserModule, sets the push alias and may open
 * phone binding, while "binding" links WeChat to the current account; both paths report progress
 * on the default EventBus and close the activity when their request ends. Two nested holder
 * classes carry user-info and token fields, and two static helpers fill and URL-encode a user-info
 * request URL.
 */
package com.garrarex.android.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListener;
import com.garrarex.android.core.http.api.OKHttpListener;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EventSettingActivity;
import com.garrarex.android.entity.event.EventStartActivity;
import com.garrarex.android.module.PushModule;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.activity.user.BindPhonePreActivity;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Created in onCreate with WX_APP_ID; it has to exist before handleIntent runs.
     */
    IWXAPI wxAPI;
    /**
     * The same object as this activity, set after handleIntent. The listener callbacks use it to
     * show toasts and start activities.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // Dispatches the intent to onReq or onResp on this handler.
        wxAPI.handleIntent(getIntent(), this);
        this.context = this;
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        super.onGetMessageFromWXReq(wxMediaMessage);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        super.onShowMessageFromWXReq(wxMediaMessage);
    }

    /**
     * Incoming requests from WeChat are ignored.
     */
    public void onReq(BaseReq req) {
    }

    /**
     * 处理微信授权结果：根据 state 执行登录或绑定，并通过 EventBus 发送事件
     */
    private void handleResponse(SendAuth.Resp resp) {
        // Only errCode 0 signs in or binds; a cancelled or denied authorisation closes the activity.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {   // user agreed
            String code = resp.code;
            final String state = resp.state;
            // Any state other than login or binding does nothing and leaves the activity open.
            if (StringUtils.equals(state, "login")) {
                UserModule.doWXLogin(code, new ApiHttpListener() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        Log.i("WX LOGIN", "wx login success");
                        // The response body is parsed straight into a User and stored as the
                        // logged-in user before the push alias is set.
                        User user = GsonUtils.fromJson(response.getResponse(), User.class);

                        /** 登录成功 */
                        AppContext.getInstance().setLoginUser(user);
                        PushModule.setPushAlias();
                        EventBus.getDefault().post(new EventStartActivity(EventStartActivity.EVENT_WECHAT_LOGIN));
                        /** 检测手机号是否绑定 */
                        if (StringUtils.isEmpty(user.getCellphone())) {
                            // With no cellphone on the account, phone binding opens first; the
                            // activity finishes in both branches.
                            startActivity(new Intent(WXEntryActivity.this.context, BindPhonePreActivity.class));
                            finish();
                        }else{
                          finish();
                        }
                        // Posts the plain Integer 2 after finish, so only subscribers that take an
                        // Integer receive it.
                        EventBus.getDefault().post(2);
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        // On failure no user is set and no EventStartActivity is posted.
                        error.makeToast(WXEntryActivity.this.context);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // EventSettingActivity(4) is posted in onFinish, so it is sent whether the
                        // login succeeds or fails. A failed login says why and closes the activity.
                        EventBus.getDefault().post(new EventSettingActivity(EventSettingActivity.BIND_WECHAT_FINISH));
                        super.onFinish();
                    }
                });
            } else if (StringUtils.equals(state, "binding")) {
                /** 绑定微信 */
                UserModule.doWechatSNSBinding(code, new OKHttpListener() {
                    @Override
                    public void onSuccess() {
                        // Success only posts and toasts; the activity stays open until onFinish.
                        EventBus.getDefault().post(new EventSettingActivity(EventSettingActivity.BIND_WECHAT_SUCCESS));
                        UIHelper.toastMessage(WXEntryActivity.this.context, WXEntryActivity.this.getText(R.string.bind_wechat_successfully));

                    }

                    @Override
                    public void onFailure(HttpError error) {
                        error.makeToast(WXEntryActivity.this.context);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The finish event follows success or failure alike so that subscribers
                        // can stop waiting, and the activity then closes.
                        EventBus.getDefault().post(new EventSettingActivity(EventSettingActivity.BIND_WECHAT_FINISH));
                        finish();
                    }
                });
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("onResp", "onResp:" + resp.getType());
        // 登录和绑定操作的处理
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleResponse((SendAuth.Resp) resp);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("onNewIntent", "onNewIntent:");
    }


    /**
     * Plain holder with package-private fields; toString prints every field, including openid and
     * unionid.
     */
    class WXUserInfo {
        String openid;
        String nickname;
        int sex;
        String province;
        String city;
        String country;
        String headimgurl;
        String unionid;

        @Override
        public String toString() {
            return "WXUserInfo{" +
                    "openid='" + openid + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", sex=" + sex +
                    ", province='" + province + '\'' +
                    ", city='" + city + '\'' +
                    ", country='" + country + '\'' +
                    ", headimgurl='" + headimgurl + '\'' +
                    ", unionid='" + unionid + '\'' +
                    '}';
        }
    }

    /**
     * Token holder whose snake_case field names let Gson map matching JSON keys directly; toString
     * prints the access and refresh tokens in plain text.
     */
    class AccessTokenResponse {
        String access_token;
        int expires_in;
        String refresh_token;
        String openid;
        String scope;

        @Override
        public String toString() {
            return "AccessTokenResponse{" +
                    "access_token='" + access_token + '\'' +
                    ", expires_in=" + expires_in +
                    ", refresh_token='" + refresh_token + '\'' +
                    ", openid='" + openid + '\'' +
                    ", scope='" + scope + '\'' +
                    '}';
        }
    }

    // 用 access_token 和 openid 填充请求 userinfo 的 URL
    public static String getUserInfo(String url, String access_token, String openid) {
        // Each placeholder is replaced wherever it occurs. Example:
        // "…?access_token=ACCESS_TOKEN&openid=OPENID" with the token "a b" becomes
        // "…?access_token=a+b&openid=…".
        return url.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token)).replace("OPENID", urlEnodeUTF8(openid));
    }


    public static String urlEnodeUTF8(String str) {
        // If encoding throws, the stack trace is printed and the input is returned unencoded, so
        // the caller cannot tell the two outcomes apart.
        String result = str;
        try {
            // URLEncoder turns spaces into + and escapes reserved characters such as & and =,
            // which keeps the values from breaking the query string.
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
