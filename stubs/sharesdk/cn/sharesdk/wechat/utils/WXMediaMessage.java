// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage: the message WeChat passes to an
// app's WXEntryActivity (see WechatHandlerActivity).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public String title;
    public String description;
}
