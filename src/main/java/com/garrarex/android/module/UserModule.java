package com.garrarex.android.module;

import com.garrarex.android.core.cache.CacheTime;
import com.garrarex.android.core.http.HttpFactory;
import com.garrarex.android.core.http.api.HttpListener;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.entity.event.EventSettingActivity;
import com.garrarex.android.entity.event.EventStartActivity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import de.greenrobot.event.EventBus;

/**
 * 用户账号: login (password, SMS, Weibo, WeChat), register, phone binding, password reset,
 * profile, SNS bindings and friends. "fans" is a user, "fan" the logged-in one.
 */
public class UserModule {

	private static final String API = "https://showtickets.example/api";

	/**
	 * params alternate key, value, key, value.
	 */
	private static void send(String path, HttpMethod method, HttpListener listener, String... params) {
		HttpRequest httpRequest = new HttpRequest(API + path, method);
		// This stops before an unpaired last entry. With 5 params, entries 0–1 and 2–3 are added
		// and entry 4 is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			httpRequest.addParam(params[i], params[i + 1]);
		}
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void login(String cellphone, String password, HttpListener listener) {
		send("/fans/login", HttpMethod.POST, listener, "cellphone", cellphone, "password", password);
	}

	public static void sendLoginVerifyCode(String cellphone, HttpListener listener) {
		send("/fans/login_token", HttpMethod.POST, listener, "cellphone", cellphone);
	}

	public static void smsLogin(String cellphone, String code, HttpListener listener) {
		send("/fans/sms_login", HttpMethod.POST, listener, "cellphone", cellphone, "code", code);
	}

	public static void sendRegisterVerifyCode(String cellphone, HttpListener listener) {
		send("/fans/register_token", HttpMethod.POST, listener, "cellphone", cellphone);
	}

	public static void Register(String cellphone, String password, String code, HttpListener listener) {
		send("/fans", HttpMethod.POST, listener, "cellphone", cellphone, "password", password, "code", code);
	}

	public static void sendVerifyCodeResetPswd(String cellphone, HttpListener listener) {
		send("/fans/password_token", HttpMethod.POST, listener, "cellphone", cellphone);
	}

	public static void doResetPswd(String cellphone, String code, String password, HttpListener listener) {
		send("/fans/password", HttpMethod.PUT, listener, "cellphone", cellphone, "code", code, "password", password);
	}

	/**
	 * Answers 2xx when the phone has an account, 404 when it has none.
	 */
	public static void checkPhoneRegistered(String cellphone, HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest(API + "/fans/check", HttpMethod.GET);
		httpRequest.addParam("cellphone", cellphone);
		// Caching is off, so a phone registered moments ago is found at once.
		httpRequest.setCacheTime(CacheTime.NONE);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	public static void doWeiboLogin(String uid, String name, String icon, String token, String gender,
			String location, String description, HttpListener listener) {
		send("/fans/weibo_login", HttpMethod.POST, listener, "uid", uid, "name", name, "avatar", icon,
				"access_token", token, "gender", gender, "location", location, "description", description);
	}

	public static void doWXLogin(String code, HttpListener listener) {
		send("/fans/wechat_login", HttpMethod.POST, listener, "code", code);
	}

	/**
	 * Signs in with Sina Weibo. The result goes out on the EventBus to the screen that asked:
	 * StartActivity gets EventStartActivity WB_LOGIN_SUCCESS (with the account), WB_LOGIN_CANCEL
	 * or WB_LOGIN_FAILED; SettingActivity gets EventSettingActivity WB_BIND_SUCCESS, WB_BIND_CANCEL
	 * or WB_BIND_FAILED.
	 */
	public static void doWeiboAuth(final Class<?> from) {
		// The match is on the simple class name only. Any other caller gets the login events.
		final boolean setting = "SettingActivity".equals(from.getSimpleName());
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// str keeps a missing key as null instead of the text "null".
				String id = str(res.get("id"));
				String name = str(res.get("name"));
				String icon = str(res.get("icon"));
				// The token comes from the platform's stored session, not from the profile map.
				String token = platform.getDb().getToken();
				String gender = str(res.get("gender"));
				String location = str(res.get("location"));
				String description = str(res.get("description"));
				if (setting) {
					EventBus.getDefault().post(new EventSettingActivity(EventSettingActivity.WB_BIND_SUCCESS)
							.setWbUserId(id).setWbUserName(name).setWbUserIcon(icon).setWbToken(token)
							.setWbGender(gender).setWbLocation(location).setWbDescription(description));
				} else {
					EventBus.getDefault().post(new EventStartActivity(EventStartActivity.WB_LOGIN_SUCCESS)
							.setWbUserId(id).setWbUserName(name).setWbUserIcon(icon).setWbToken(token)
							.setWbGender(gender).setWbLocation(location).setWbDescription(description));
				}
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// Errors and cancellations carry no account data, only the event type.
				EventBus.getDefault().post(setting ? new EventSettingActivity(EventSettingActivity.WB_BIND_FAILED)
						: new EventStartActivity(EventStartActivity.WB_LOGIN_FAILED));
			}

			@Override
			public void onCancel(Platform platform, int action) {
				EventBus.getDefault().post(setting ? new EventSettingActivity(EventSettingActivity.WB_BIND_CANCEL)
						: new EventStartActivity(EventStartActivity.WB_LOGIN_CANCEL));
			}
		});
		// The profile request signs in first when needed and answers with the account's details.
		weibo.showUser(null);
	}

	/**
	 * String.valueOf(null) would give "null", so null is passed through as it is.
	 */
	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/**
	 * The logged-in user, always fresh from the server.
	 */
	public static void getLoginUserInfo(HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest(API + "/fan", HttpMethod.GET);
		httpRequest.setCacheTime(CacheTime.NONE);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	/**
	 * birthday is sent as birth_date, avatar is the image URL.
	 */
	public static void updateUserProfile(String name, String avatar, String gender, String biography, String city,
			String birthday, String province, HttpListener listener) {
		// birthday is sent under the key birth_date.
		send("/fan", HttpMethod.PUT, listener, "name", name, "avatar", avatar, "gender", gender,
				"biography", biography, "city", city, "birth_date", birthday, "province", province);
	}

	public static void logout(HttpListener listener) {
		send("/fan/session", HttpMethod.DELETE, listener);
	}

	/**
	 * Merges the logged-in (Weibo/WeChat) account into the account of this phone.
	 */
	public static void combinePhone(String cellphone, String password, HttpListener listener) {
		send("/fan/merge", HttpMethod.POST, listener, "cellphone", cellphone, "password", password);
	}

	/**
	 * Sends a code to the phone the logged-in user wants to bind.
	 */
	public static void getBindingPhoneToken(String cellphone, HttpListener listener) {
		send("/fan/binding_token", HttpMethod.POST, listener, "cellphone", cellphone);
	}

	/**
	 * Binds the phone the code was sent to and sets the password.
	 */
	public static void doBindingPhone(String code, String password, HttpListener listener) {
		// This uses the same endpoint as doBindingPhone(code, listener). The two differ only by
		// the password parameter.
		send("/fan/cellphone", HttpMethod.POST, listener, "code", code, "password", password);
	}

	/**
	 * Changes the phone to the one the code was sent to.
	 */
	public static void doBindingPhone(String code, HttpListener listener) {
		send("/fan/cellphone", HttpMethod.POST, listener, "code", code);
	}

	/**
	 * The bound SNS accounts: {"weibo":{"name":..},"wechat":{"name":..}}, unbound ones left out.
	 */
	public static void getSNSBinding(HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest(API + "/fan/sns", HttpMethod.GET);
		// Caching is off, so a binding or unbinding shows up at once.
		httpRequest.setCacheTime(CacheTime.NONE);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	/**
	 * provider is "weibo" or "wechat".
	 */
	public static void doSNSUnbinding(String provider, HttpListener listener) {
		// provider is inserted into the path without escaping.
		send("/fan/sns/" + provider, HttpMethod.DELETE, listener);
	}

	public static void doWeiboSNSBinding(String uid, String token, String name, HttpListener listener) {
		send("/fan/sns/weibo", HttpMethod.POST, listener, "uid", uid, "access_token", token, "name", name);
	}

	public static void doWechatSNSBinding(String code, HttpListener listener) {
		send("/fan/sns/wechat", HttpMethod.POST, listener, "code", code);
	}

	/**
	 * The cities the user follows.
	 */
	public static void followCities(String[] cities, HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest(API + "/fan/cities", HttpMethod.POST);
		// The whole array is handed to addParam. It is not joined into a single string first.
		httpRequest.addParam("cities", cities);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	/**
	 * Another user as the logged-in one sees them, with their relationship.
	 */
	public static void getUserInfo(long userId, HttpListener listener) {
		HttpRequest httpRequest = new HttpRequest(API + "/fans/" + userId, HttpMethod.GET);
		// Caching is off, so the relationship reflects a request or acceptance just sent.
		httpRequest.setCacheTime(CacheTime.NONE);
		HttpFactory.getHttpService().sendRequest(httpRequest, listener);
	}

	/**
	 * Asks userId for friendship; performanceId is where they met ("" for none).
	 */
	public static void requestFriend(long userId, String performanceId, HttpListener listener) {
		// The id is sent as its decimal string, for example 42 becomes "42".
		send("/friendships", HttpMethod.POST, listener, "friend_id", "" + userId, "performance_id", performanceId);
	}

	/**
	 * Accepts the friend request of userId.
	 */
	public static void acceptFriend(long userId, HttpListener listener) {
		send("/friendships/" + userId, HttpMethod.PUT, listener);
	}
}
