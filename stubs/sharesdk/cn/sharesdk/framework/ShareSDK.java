// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (Mob ShareSDK is not served by any
// registry): keeps one Platform per channel name and the sign-in identities a test provides.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    static final class Identity {
        String userId, userName, userIcon, token, gender, location, description;
    }

    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static final Map<String, Identity> IDENTITIES = new HashMap<String, Identity>();
    static boolean removeCookies;

    /** Nothing to load here: the channels are created on first use. */
    public static void initSDK(Context ctx) {
    }

    /** When true, authorize() clears the WebView cookies first, so no earlier web sign-in is reused. */
    public static void removeCookieOnAuthorize(boolean remove) {
        removeCookies = remove;
    }

    /** The channel by its NAME (Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME); null if unknown. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments();
            } else if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo();
            } else {
                // Only these three channel names are known here, while the library also serves
                // other channels, such as QQ.
                return null;
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }

    /** Test hook: the account the named channel's sign-in returns (until resetForTest). */
    public static synchronized void setTestIdentity(String platformName, String userId, String userName,
            String userIcon, String token, String gender, String location, String description) {
        Identity id = new Identity();
        id.userId = userId;
        id.userName = userName;
        id.userIcon = userIcon;
        id.token = token;
        id.gender = gender;
        id.location = location;
        id.description = description;
        IDENTITIES.put(platformName, id);
    }

    /** Test hook: forgets identities, signed-in accounts and recorded shares. */
    public static synchronized void resetForTest() {
        IDENTITIES.clear();
        PLATFORMS.clear();
        removeCookies = false;
        cn.sharesdk.onekeyshare.OnekeyShare.clearSharesForTest();
    }

    static synchronized Identity identity(String platformName) {
        return IDENTITIES.get(platformName);
    }
}
