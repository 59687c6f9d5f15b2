// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (shipped by Mob as source, not served
// by any registry). show() hands the share to the stand-in service: it is recorded (tests read it
// with getSharesForTest) and reported to the callback on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnekeyShare {

    private static final List<Map<String, String>> SHARES = new ArrayList<Map<String, String>>();

    private final HashMap<String, String> params = new HashMap<String, String>();
    private PlatformActionListener callback;

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    /** Sign in through the web page rather than the channel's app. */
    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", "true");
    }

    /** The channel to share to (a Platform NAME); without one there is no channel and show() cancels. */
    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // Without setPlatform the library opens its channel picker; here no channel means nothing
        // is recorded and onCancel gets a null platform.
        final Platform platform = params.get("platform") == null ? null : ShareSDK.getPlatform(params.get("platform"));
        final PlatformActionListener l = callback;
        if (platform != null) {
            synchronized (SHARES) {
                SHARES.add(Collections.unmodifiableMap(new HashMap<String, String>(params)));
            }
        }
        if (l == null) {
            return;
        }
        new android.os.Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform != null) {
                    l.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onCancel(null, Platform.ACTION_SHARE);
                }
            }
        });
    }

    /** Test hook: every share sent so far (keys platform, title, text, imageUrl, url, disableSSO). */
    public static List<Map<String, String>> getSharesForTest() {
        synchronized (SHARES) {
            return new ArrayList<Map<String, String>>(SHARES);
        }
    }

    /** Test hook: forgets the recorded shares. */
    public static void clearSharesForTest() {
        synchronized (SHARES) {
            SHARES.clear();
        }
    }
}
