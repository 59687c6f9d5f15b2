// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: one share/sign-in channel. There is no
// Weibo or WeChat service here, so sign-in returns the identity a test has set with
// ShareSDK.setTestIdentity and otherwise reports a cancel. Results reach the listener on the main
// thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 2;
    public static final int ACTION_SHARE = 3;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** True once a sign-in has stored an access token. */
    public boolean isValid() {
        return db.getToken() != null && db.getToken().length() > 0;
    }

    /** Signs in: fills getDb() and reports onComplete, or onCancel when no identity is set. */
    public void authorize() {
        if (ShareSDK.removeCookies) {
            CookieManager.getInstance().removeAllCookies(null);
        }
        ShareSDK.Identity id = ShareSDK.identity(getName());
        if (id == null) {
            report(ACTION_AUTHORIZING, null, false);
        } else {
            db.fill(id);
            report(ACTION_AUTHORIZING, new HashMap<String, Object>(), true);
        }
    }

    /**
     * Fetches the signed-in user's profile (account null = the user of this sign-in; it signs in
     * first when needed). onComplete's map holds id, name, icon, gender, location, description.
     */
    public void showUser(String account) {
        ShareSDK.Identity id = ShareSDK.identity(getName());
        if (id == null) {
            report(ACTION_USER_INFOR, null, false);
            return;
        }
        db.fill(id);
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", id.userId);
        res.put("name", id.userName);
        res.put("icon", id.userIcon);
        res.put("gender", id.gender);
        res.put("location", id.location);
        res.put("description", id.description);
        report(ACTION_USER_INFOR, res, true);
    }

    /** Forgets the signed-in account. */
    public void removeAccount() {
        db.clear();
    }

    /**
     * Never reports onError, which the library uses for failed requests; a missing identity comes
     * back as onCancel instead.
     */
    void report(final int action, final HashMap<String, Object> res, final boolean ok) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    l.onComplete(Platform.this, action, res);
                } else {
                    l.onCancel(Platform.this, action);
                }
            }
        });
    }
}
