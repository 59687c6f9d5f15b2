// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity: the Activity an app's
// wxapi.WXEntryActivity extends. WeChat calls the two hooks when it asks the app for a message or
// opens a message the app sent; there is no WeChat here, so nothing calls them and they do nothing
// unless a subclass overrides them.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
