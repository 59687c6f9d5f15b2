package com.garrarex.android.module;

import android.content.Context;

import com.garrarex.android.AppContext;
import com.garrarex.android.entity.User;

import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush: started at app start; the device's alias is the logged-in user's id, so pushes for that
 * user reach it.
 */
public class PushModule {

    /**
     * init sets this. setPushAlias and clearUserPush use it, so init must run first.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
        JPushInterface.setDebugMode(false);
        JPushInterface.init(ctx);
    }

    /** Binds the alias to the logged-in user's id, or clears it when nobody is logged in. */
    public static void setPushAlias() {
        User user = AppContext.getInstance().getLoginUser();
        // An empty alias unbinds the device, so a logged-out device gets no user pushes.
        JPushInterface.setAlias(context, user != null ? String.valueOf(user.getId()) : "", null);
    }

    /** Removes the user's alias and tags (logout). */
    public static void clearUserPush() {
        // The empty alias and empty tag set replace whatever was bound before.
        JPushInterface.setAliasAndTags(context, "", new HashSet<String>(), null);
    }
}
