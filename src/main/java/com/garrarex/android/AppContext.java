/*
 * Application subclass that sets up app-wide services at startup and holds the signed-in user.
 * onCreate runs a fixed sequence: it registers modules, wipes shared preferences on the first
 * launch of a version, puts the stored login into the shared HTTP service's headers, then sets up
 * images, base headers, analytics, payments, language and SSL. The static instance lets other code
 * reach this object through getInstance. getLoginUser and setLoginUser keep three things in step:
 * the cached user, the JSON saved under "config_login_info", and the auth headers.
 */
package com.garrarex.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.garrarex.android.bean.Constants;
import com.garrarex.android.core.cache.CacheManager;
import com.garrarex.android.core.http.HttpConstants;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.HttpUtils;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EventStartActivity;
import com.garrarex.android.module.PushModule;
import com.garrarex.android.pay.Paypal;
import com.garrarex.android.service.NtpSyncService;
import com.garrarex.android.ui.widget.WebViewHolder;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;
import com.garrarex.android.util.crypto.Base64;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Locale;

public class AppContext extends Application {
    private static final String TAG = AppContext.class.getName();
	/**
	 * 当前登录用户
	 */
	private User loginUser = null;

    /**
     * Set in both the constructor and onCreate, so getInstance returns null until the platform has
     * built this object.
     */
    private static AppContext me = null;
    public AppContext() {
        me = this;
    }

    public static AppContext getInstance() {
        return me;
    }

    public void onCreate() {
        super.onCreate();
        me = this;
		// Must run first, because later steps such as initLoginToken and initLanguage use Config
		// and HttpFactory, which are registered here.
		registerModule();
        // Runs before initLoginToken, so a version's first launch clears preferences before the
        // saved login is read.
        checkIsUpdate();
		initLoginToken();
		initImageLoader();
        initHttpHeader();
        // 关闭友盟调试模式
        MobclickAgent.setDebugMode( false );
        MobclickAgent.openActivityDurationTrack( false );
        Paypal.startService(this);
        initLanguage();
        //initSSL
        HttpUtils.initSSL();
        NtpSyncService.calcServerDateTime(this);
    }


    /**
     * 检查是否第一次加载
     */
    public boolean isFirstOpen = false;
    public boolean isFirstOpen() {
        return isFirstOpen;
    }
    private void checkIsUpdate() {
        //以版本号为键，默认true表示本版本首次打开
        isFirstOpen = me.getSharedPreferences("App",Context.MODE_PRIVATE).getBoolean(BuildConfig.VERSION_NAME, true);
        //判断是否更新版本,则清除缓存
        if (isFirstOpen) {
            clearSharedPreferences();
            // Written after clearing; written earlier, the flag would be wiped along with
            // everything else.
            me.getSharedPreferences("App",Context.MODE_PRIVATE).edit().putBoolean(BuildConfig.VERSION_NAME, false).commit();
        }
    }
    /**
     * 清除应用缓存
     */
    private static void clearSharedPreferences() {
        // Preference XML files sit in "shared_prefs" beside the files directory, which is found
        // through its parent path.
        File dir = new File(me.getFilesDir().getParent()+"/shared_prefs/");
        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) {
             // Each file is cleared through the preferences API before it is deleted, so the
             // process's in-memory preference copies are emptied too, not just the files on disk.
             me.getSharedPreferences(children[i].replace(".xml", ""),Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (int i = 0; i < children.length; i++) {
            new File(dir, children[i]).delete();
        }
    }

    private void initHttpHeader() {
        // Added to the shared service, so requests made through it carry these headers.
        HttpFactory.getHttpService().addHeader("User-Agent", Constants.USER_AGENT);
        HttpFactory.getHttpService().addHeader("accept-encoding", "gzip");
    }

    private static final String default_locale_key = "config_language_setting";
    private static final String locale_cn_key = "config_language_cn";
    private static final String locale_en_key = "config_language_en";
    /**
     * Starts as the device default; initLanguage replaces it.
     */
    private Locale locale = Locale.getDefault();

    /**
     * A saved choice wins. Otherwise the device language decides and the result is saved, so later
     * launches skip detection.
     */
    private void initLanguage() {
        String localeString = Config.getString(default_locale_key);
        if (StringUtils.equals(localeString, locale_cn_key)) {
            setLocaleSetting(Locale.SIMPLIFIED_CHINESE);
        } else if (StringUtils.equals(localeString, locale_en_key)) {
            setLocaleSetting(Locale.ENGLISH);
        } else {
            Log.i(TAG, "Default Language:" + locale + " Country: " + locale.getCountry() + " Language: " + locale.getLanguage() + " Contain zh:" + locale.getLanguage().contains("zh"));
            // Any language code containing "zh" maps to simplified Chinese, and every other
            // language maps to English.
            if (StringUtils.equals(locale.getLanguage(), Locale.CHINA.getLanguage()) || locale.getLanguage().contains("zh")) {
                // China or China Related Region
                setLocaleSetting(Locale.SIMPLIFIED_CHINESE);
                Config.putString(default_locale_key, locale_cn_key);
            } else {
                // Other Region
                setLocaleSetting(Locale.ENGLISH);
                Config.putString(default_locale_key, locale_en_key);
            }
        }
        // Runs after the locale is applied, so error messages follow the chosen language.
        HttpConstants.Error.updateErrorMessageLanguage();
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Changes the app Resources configuration only; the choice is not saved to Config here.
     */
    public void setLocaleSetting(Locale locale) {
        this.locale = locale;
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Always sets a Basic Authorization header: with a user, it uses the user's log token and also
     * sets the token, id and push alias; with no user, it falls back to the default log token.
     */
    private void initLoginToken() {
        if (getLoginUser() != null) {
            HttpFactory.getHttpService().addHeader("X-AUTH-TOKEN", getLoginUser().getAuthToken());
            HttpFactory.getHttpService().addHeader("X-USER-ID", getLoginUser().getId() + "");
            HttpFactory.getHttpService().addHeader("Authorization", "Basic " + Base64.encode(getLoginUser().getLogToken().getBytes()));
            PushModule.setPushAlias();
        } else {
            HttpFactory.getHttpService().addHeader("Authorization", "Basic " + Base64.encode(StringUtils.getDefaultLogToken().getBytes()));
        }
    }

	/**
	 * 注册所有模块
	 */
	private void registerModule() {
		// 注册配置模块
		Config.register(this);
		HttpFactory.register(this);
		CacheManager.register(this);
        //分享模块注册
        ShareSDK.initSDK(this);
        //注册Push模块
        PushModule.init(this);
	}

    /**
     * Loads lazily: returns the cached user, else parses the saved JSON and sets the token and id
     * headers as a side effect. Returns null when nothing is saved.
     */
    public User getLoginUser() {
		if (loginUser != null) {
			return loginUser;
		} else {
			String loginJson = Config.getString("config_login_info");
			if (StringUtils.isNotEmpty(loginJson)) {
				loginUser = GsonUtils.fromJson(loginJson, User.class);

                HttpFactory.getHttpService().addHeader("X-AUTH-TOKEN", loginUser.getAuthToken());
                HttpFactory.getHttpService().addHeader("X-USER-ID", loginUser.getId() + "");
			}
			return loginUser;
		}
	}

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
        // A null user means logout: the headers are blanked, the saved JSON is removed, and push
        // and web view sessions are ended.
        if (loginUser != null) {
            HttpFactory.getHttpService().addHeader("X-AUTH-TOKEN", loginUser.getAuthToken());
            HttpFactory.getHttpService().addHeader("X-USER-ID", loginUser.getId() + "");
            Config.putString("config_login_info", GsonUtils.toJson(loginUser));
            PushModule.setPushAlias();
            WebViewHolder.loginWebView();
            // Posted only on login, after the headers and the saved copy are in place.
            EventBus.getDefault().post(new EventStartActivity(EventStartActivity.LOGIN_SUCCESS));
        } else {
            HttpFactory.getHttpService().addHeader("X-AUTH-TOKEN", "");
            HttpFactory.getHttpService().addHeader("X-USER-ID", "");
            Config.remove("config_login_info");
            PushModule.clearUserPush();
            WebViewHolder.logoutWebView();
            this.loginUser = null;
        }
        // After a logout, both the cached and saved login are gone, so this falls back to the
        // default Basic token.
        initLoginToken();
    }
	
	/**
	 * Requires a non-empty auth token, not just a user object.
	 */
	public boolean isLogined() {
        return getLoginUser() != null && StringUtils.isNotEmpty(getLoginUser().getAuthToken());
    }
	
	private void initImageLoader() {
        GImageLoader.getInstance().init(this);
	}
	
	public void onTerminate() {
		super.onTerminate();
		onExit();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

    /**
     * 退出应用时停止Paypal服务
     */
    public void onExit() {
        // Stops the service started in onCreate.
        Paypal.stopService(this);
    }
}
