/*
 * Builds the main menu screen. It shows either a login entry or the signed-in user's avatar and
 * name, marks entries with badges read from stored flags and message counts, and has static
 * helpers that start the order, follow, coupon, notice, setting, feedback, login and user-page
 * activities. onResume refreshes the language label, the login state and the badges, asks OrderApi
 * for unpaid orders and registers pushReceiver. Nine views share one MenuClickListener. The static
 * helpers act on the fragment passed to them rather than on this.
 */
package com.garrarex.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.AppConfig;
import com.garrarex.android.R;
import com.garrarex.android.api.OrderApi;
import com.garrarex.android.core.http.HttpConstants;
import com.garrarex.android.core.image.AppImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.User;
import com.garrarex.android.message.MessageManager;
import com.garrarex.android.ui.activity.MainActivity2;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.follow.FollowActivity;
import com.garrarex.android.ui.activity.message.NoticeActivity;
import com.garrarex.android.ui.activity.order.OrderActivity;
import com.garrarex.android.ui.activity.purchases.CouponActivity;
import com.garrarex.android.ui.activity.setting.FeedbackActivity;
import com.garrarex.android.ui.activity.setting.SettingActivity;
import com.garrarex.android.ui.activity.user.UserPageActivity;
import com.garrarex.android.ui.extend.BaseFragment;
import com.garrarex.android.util.StringUtils;

import java.util.Locale;

public class MainMenuFragment extends BaseFragment {

    private static final String TAG = MainMenuFragment.class.getName();

    /**
     * loginEntry and userInfoView are kept mutually exclusive: exactly one is visible, chosen by
     * the login state.
     */
    private View loginEntry;
    private View userInfoView;

    /**
     * Package-private so the static switchLanguage can relabel it. It always shows the name of the
     * language the app would switch to, not the current one.
     */
    TextView languageLabel;

    private View orderEntry;
    private View feedbackEntry;
    private View settingsEntry;
    private View noticeEntry;
    private View couponEntry;
    private View followEntry;
    private View noticeBadge;
    private View friendBadge;
    private View couponBadge;
    /**
     * Shown only when the stored config_order_unread flag is set while logged in. It is
     * package-private, unlike the other badges.
     */
    View orderBadge;

    private ImageView avatarView;
    /**
     * Wraps avatarView for Universal Image Loader. The false argument tells the loader not to
     * check the view's actual size.
     */
    private ImageViewAware avatarAware;
    private TextView nameText;

    /**
     * Registered in onResume and unregistered in onPause. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, so these two calls must stay matched.
     */
    private BroadcastReceiver pushReceiver = new PushReceiver(this);

    @Override
    protected final int getLayoutId() {
        return R.layout.layout_main_menu;
    }

    @Override
    protected final void initViews() {
        languageLabel = (TextView) getView().findViewById(R.id.textview_language);
        loginEntry = getView().findViewById(R.id.menu_login);
        orderEntry = getView().findViewById(R.id.menu_order);
        followEntry = getView().findViewById(R.id.menu_follow);
        couponEntry = getView().findViewById(R.id.menu_coupon);
        noticeEntry = getView().findViewById(R.id.menu_notice);
        settingsEntry = getView().findViewById(R.id.menu_settings);
        feedbackEntry = getView().findViewById(R.id.menu_feedback);
        userInfoView = getView().findViewById(R.id.user_info_layout);
        orderBadge = getView().findViewById(R.id.imageview_order_item_badge);
        noticeBadge = getView().findViewById(R.id.imageview_notice_item_badge);
        friendBadge = getView().findViewById(R.id.imageview_friend_item_badge);
        couponBadge = getView().findViewById(R.id.imageview_coupon_item_badge);
        avatarView = (ImageView) getView().findViewById(R.id.menu_user_avatar);
        avatarAware = new ImageViewAware(avatarView, false);
        nameText = (TextView) getView().findViewById(R.id.menu_user_name);

        // Sets the first visibility from the login state. onResume repeats the check, so a login
        // or logout done in another screen shows up on return.
        if(getAppContext().isLoggedIn()) {
            loginEntry.setVisibility(View.GONE);
            userInfoView.setVisibility(View.VISIBLE);
        } else {
            loginEntry.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void initListeners() {
        MenuClickListener menuClickListener = new MenuClickListener(this);

        languageLabel.setOnClickListener(menuClickListener);
        loginEntry.setOnClickListener(menuClickListener);
        orderEntry.setOnClickListener(menuClickListener);
        followEntry.setOnClickListener(menuClickListener);
        couponEntry.setOnClickListener(menuClickListener);
        noticeEntry.setOnClickListener(menuClickListener);
        settingsEntry.setOnClickListener(menuClickListener);
        feedbackEntry.setOnClickListener(menuClickListener);
        avatarView.setOnClickListener(menuClickListener);
    }

    @Override
    protected final void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // With config_language_cn stored, the label reads English. With any other value, including
        // no setting yet, it reads Chinese.
        String language = AppConfig.getString("config_language_setting");
        if (StringUtils.isEqual(language, "config_language_cn")) {
            languageLabel.setText("English");
        } else {
            languageLabel.setText("简体中文");
        }

        if(getAppContext().isLoggedIn()) {
            loginEntry.setVisibility(View.GONE);
            userInfoView.setVisibility(View.VISIBLE);

            User user = getAppContext().getCurrentUser();
            if (user != null) {
                // A fixed query suffix is appended to the user's original avatar URL, and the
                // image is loaded with Avatar's default round-avatar options.
                String avatarUrl = user.getAvatar_origin() + "?imageView2/1/w/160/h/160";
                AppImageLoader.getInstance().displayImage(avatarUrl, avatarAware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
                nameText.setText(user.getName() + "");
            }
        } else {
            // A hidden login entry here means the menu last showed a logged-in user, so the user
            // has logged out since. The activity reloads its data before the entry is made
            // visible, so later resumes while logged out skip the reload.
            if(loginEntry.getVisibility() != View.VISIBLE) {
                ((MainActivity2) getActivity()).reloadData();
            }

            loginEntry.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.GONE);
        }

        // Runs on every resume because the flags and counts it reads can change while this screen
        // is away.
        updateBadges();

        if (getAppContext().isLoggedIn()) {
            // The flag defaults to false, so with nothing stored no order badge is shown.
            boolean unread = AppConfig.getPreferences().getBoolean("config_order_unread", false);
            if(unread) {
                orderBadge.setVisibility(View.VISIBLE);
            } else {
                orderBadge.setVisibility(View.GONE);
            }

            // Requests unpaid orders with the two arguments 1 and 1. OrderCountCallback handles
            // the answer.
            OrderApi.getOrders(1, 1, "unpaid", new OrderCountCallback(this));

            Log.d(TAG, "initNotification");
        }

        // A new filter is built on each resume for the app's push broadcast action. pushReceiver
        // receives these broadcasts only between onResume and onPause.
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.garrarex.android.JPUSH_RECEIVED");
        this.getActivity().registerReceiver(pushReceiver, messageFilter);
    }

    /**
     * Each badge is shown when its source reports something new. The notice badge needs any of
     * three push flags true. The friend badge needs unread messages, friendship requests or likes
     * above zero. The coupon badge needs its flag true. Missing flags count as false. Example:
     * newScene true alone shows the notice badge, and counts 0, 0, 0 hide the friend badge.
     */
    protected final void updateBadges() {
        SharedPreferences p1 = AppConfig.getPreferences();
        boolean newMusician = p1.getBoolean("config_push_new_musician", false);
        boolean newScene = p1.getBoolean("config_push_new_scene", false);
        boolean newOrganizer = p1.getBoolean("config_push_new_organizer", false);

        if(newMusician || newScene || newOrganizer) {
            noticeBadge.setVisibility(View.VISIBLE);
        } else {
            noticeBadge.setVisibility(View.GONE);
        }

        int unreadCount = MessageManager.getUnreadCount();
        int friendshipRequestCount = MessageManager.getCount("friendship_request_count");
        int likeCount = MessageManager.getCount("like_count");
        if(unreadCount > 0 || friendshipRequestCount > 0 || likeCount > 0) {
            friendBadge.setVisibility(View.VISIBLE);
        } else {
            friendBadge.setVisibility(View.GONE);
        }

        boolean couponNotify = p1.getBoolean("config_push_coupon_notify", false);
        if(couponNotify) {
            couponBadge.setVisibility(View.VISIBLE);
        } else {
            couponBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        this.getActivity().unregisterReceiver(pushReceiver);
    }

    // Toggles between Chinese and English and relabels the menu
    static void switchLanguage(MainMenuFragment fragment) {
        // Flips the label, the app locale and the stored setting together. cn becomes English, and
        // anything else, including no setting, becomes Simplified Chinese with the setting stored
        // as cn.
        if (StringUtils.isEqual(AppConfig.getString("config_language_setting"), "config_language_cn")) {
            fragment.languageLabel.setText("简体中文");
            fragment.getAppContext().setLocale(Locale.ENGLISH);
            AppConfig.putString("config_language_setting", "config_language_en");
        } else {
            fragment.languageLabel.setText("English");
            fragment.getAppContext().setLocale(Locale.SIMPLIFIED_CHINESE);
            AppConfig.putString("config_language_setting", "config_language_cn");
        }
        // Error messages are switched to the new language before any screen text is rebuilt.
        HttpConstants.Error.updateErrorMessageLanguage();
        // The fixed view ids are relabelled only while the fragment has a view, since without one
        // findViewById would be called on null. onLanguageChanged and reloadData run on the
        // activity in either case.
        if (fragment.getView() != null) {
            ((MainActivity2) fragment.getActivity()).refreshTexts();
            ((TextView) fragment.getView().findViewById(2131558883)).setText(2131099924);
            ((TextView) fragment.getView().findViewById(2131558884)).setText(2131099923);
            ((TextView) fragment.getView().findViewById(2131558889)).setText(2131099966);
            ((TextView) fragment.getView().findViewById(2131558892)).setText(2131099961);
            ((TextView) fragment.getView().findViewById(2131558895)).setText(2131099960);
            ((TextView) fragment.getView().findViewById(2131558889)).setText(2131099966);
            ((TextView) fragment.getView().findViewById(2131558898)).setText(2131099965);
            ((TextView) fragment.getView().findViewById(2131558901)).setText(2131099968);
            ((TextView) fragment.getView().findViewById(2131558903)).setText(2131099858);
        }
        ((MainActivity2) fragment.getActivity()).onLanguageChanged(fragment.getAppContext().getCurrentLocale());
        ((MainActivity2) fragment.getActivity()).reloadData();
    }

    /**
     * Launches StartActivity through the host activity. The open helpers below differ only in the
     * target activity, and openMyPage also puts is_my_page set to true into its Intent.
     */
    static void openLogin(MainMenuFragment fragment) {
        fragment.getActivity().startActivity(new Intent(fragment.getActivity(), StartActivity.class));
    }

    /**
     * Builds the Intent with the application context but starts it through the fragment, so the
     * launch goes via the fragment's host activity.
     */
    static void openOrders(MainMenuFragment fragment) {
        fragment.startActivity(new Intent(fragment.getAppContext(), OrderActivity.class));
    }

    static void openFollow(MainMenuFragment fragment) {
        fragment.startActivity(new Intent(fragment.getAppContext(), FollowActivity.class));
    }

    static void openCoupons(MainMenuFragment fragment) {
        fragment.startActivity(new Intent(fragment.getAppContext(), CouponActivity.class));
    }

    static void openNotices(MainMenuFragment fragment) {
        fragment.startActivity(new Intent(fragment.getAppContext(), NoticeActivity.class));
    }

    static void openSettings(MainMenuFragment fragment) {
        fragment.startActivity(new Intent(fragment.getAppContext(), SettingActivity.class));
    }

    static void openFeedback(MainMenuFragment fragment) {
        fragment.startActivity(new Intent(fragment.getAppContext(), FeedbackActivity.class));
    }

    static void openMyPage(MainMenuFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UserPageActivity.class);
        intent.putExtra("is_my_page", true);
        fragment.getActivity().startActivity(intent);
    }

}
