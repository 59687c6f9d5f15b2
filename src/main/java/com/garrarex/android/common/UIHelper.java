/*
 * Shows the app's short feedback: toasts at the default spot or centred, a single loading dialog
 * that any screen can open and any code can close, yes/no and login prompts, the dialer, and
 * WeChat or Weibo shares through OnekeyShare. Every method is static and acts on the Activity or
 * Context passed in. The only state is the loading dialog: showLoading replaces it and hideLoading
 * clears it, so two screens loading at once share one dialog.
 */
package com.garrarex.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garrarex.android.R;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.ui.activity.StartActivity;

/**
 * 界面帮助类: toasts, the one app-wide loading dialog, confirm / call / login dialogs and shares.
 */
public class UIHelper {

    /**
     * Only one loading dialog at a time; hideLoading() takes no argument, so it is kept here.
     */
    private static ProgressDialog loadingDialog;

    public static void showLoading(Context context, int resId) {
        // Resolves the string resource through the given context, then goes on as for a text
        // message.
        showLoading(context, context.getString(resId));
    }

    public static void showLoading(Context context, CharSequence message) {
        // An earlier dialog is closed first, and none is shown over a closing screen.
        hideLoading();
        // Only an Activity can be finishing; with any other Context the dialog is shown without
        // this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        // Back dismisses the dialog, but the static field keeps it until hideLoading or the next
        // showLoading, where isShowing is false and it is only dropped.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window it belonged to is already gone
            }
        }
        // Cleared whether or not a dismiss happened, so after this call the field never holds a
        // closed dialog.
        loadingDialog = null;
    }

    public static void toastMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastMessage(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastMessageMiddle(Context context, int resId) {
        toastMessageMiddle(context, context.getString(resId));
    }

    public static void toastMessageMiddle(Context context, CharSequence message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centre of the screen with no x or y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void confirm(Activity activity, String title, String message,
                               DialogInterface.OnClickListener onOk) {
        // The cancel button has no listener, so it only closes the dialog; onOk runs only for
        // confirm.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, onOk)
                .create()
                .show();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Activity activity, String phone) {
        // ACTION_DIAL fills in the dialer and leaves placing the call to the user.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * 未登录提示: offers the login screen.
     */
    public static void showLoginDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert)
                .setMessage(R.string.login_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.login_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login screen opens on top of the calling activity, which stays in
                        // the back stack.
                        activity.startActivity(new Intent(activity, StartActivity.class));
                    }
                })
                .create()
                .show();
    }

    /**
     * @param toMoments true shares to WeChat Moments, false to a WeChat friend
     */
    public static void shareToWechat(Activity activity, ShareObject shareObject, boolean toMoments) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(shareObject.getTitle());
        oks.setText(shareObject.getText());
        oks.setImageUrl(shareObject.getImage());
        oks.setUrl(shareObject.getUrl());
        // Turns off single sign-on through the installed app when the platform asks for
        // authorization.
        oks.disableSSOWhenAuthorize();
        // With one platform set, OnekeyShare goes to it directly instead of offering a list.
        oks.setPlatform(toMoments ? WechatMoments.NAME : Wechat.NAME);
        oks.show(activity);
    }

    public static void shareToWeibo(Activity activity, ShareObject shareObject) {
        OnekeyShare oks = new OnekeyShare();
        // 微博分享不需要标题
        oks.setText(shareObject.getText());
        oks.setImageUrl(shareObject.getImage());
        oks.setUrl(shareObject.getUrl());
        oks.disableSSOWhenAuthorize();
        // Same share flow as shareToWechat, aimed at Sina Weibo.
        oks.setPlatform(SinaWeibo.NAME);
        oks.show(activity);
    }
}
