/*
 * Profile tab that shows the logged-in user's avatar and name, a menu of account actions, a panel
 * for the most recent order, and badge dots for follow and coupon notifications. initView
 * registers on the EventBus and initListener wires the menu. initData fills the header, shows the
 * panel for the current order and, when logged in, asks OrderModule for recent orders; the
 * listener stores the first order and redraws the panel. Login, logout, push, avatar-change and
 * reload events rerun the matching steps on the main thread, and onResume recomputes the badges
 * from the user's SharedPreferences.
 */
package com.garrarex.android.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garrarex.android.AppContext;
import com.garrarex.android.Config;
import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.RxJava.BaseSubscriber;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.core.http.HttpConstants;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.core.image.GImageLoader;
import com.garrarex.android.entity.Avatar;
import com.garrarex.android.entity.Order;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EditUserInfoActivityEvent;
import com.garrarex.android.entity.event.EventMainActivity;
import com.garrarex.android.entity.event.EventMeFragment;
import com.garrarex.android.entity.event.EventSettingActivity;
import com.garrarex.android.entity.event.EventStartActivity;
import com.garrarex.android.module.OrderModule;
import com.garrarex.android.ui.activity.StartActivity;
import com.garrarex.android.ui.activity.WebBrowserWithCacheActivity;
import com.garrarex.android.ui.activity.follow.FollowActivity;
import com.garrarex.android.ui.activity.message.MessageActivity2;
import com.garrarex.android.ui.activity.order.OrderDetailsActivity;
import com.garrarex.android.ui.activity.order.WebOrderActivity;
import com.garrarex.android.ui.activity.purchases.CouponActivity;
import com.garrarex.android.ui.activity.setting.SettingActivity;
import com.garrarex.android.ui.activity.user.EditUserInfoActivity;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.ui.extend.BasePagerFragment;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MeFragment extends BasePagerFragment {
    /**
     * Set in initView from getView(); every view lookup below goes through it, so initView must
     * run before initListener, initData and any event handler.
     */
    private View            root;
    /**
     * Inflated lazily from the ready stub by showReadyPanel the first time an order exists; null
     * until then.
     */
    private View            readyContainer;
    /**
     * Inflated lazily from the not-ready stub when there is no order; once both panels have been
     * inflated they coexist, with only one visible.
     */
    private View            notReadyContainer;
    /**
     * Poster options for the order panel: the same placeholder for loading, failure and empty URL,
     * cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.bg_loading_image_128x156)
            .showImageOnLoading(R.drawable.bg_loading_image_128x156)
            .showImageForEmptyUri(R.drawable.bg_loading_image_128x156)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Most recent order from the last successful fetch; null before any fetch and after logout,
     * and left at its previous value when a fetch returns no orders.
     */
    private Order           order;
    /**
     * Toggles the language from the stored setting: only the exact cn value switches to English,
     * and any other value, including unset, switches to Chinese. The locale goes to the app
     * context first so the activity can read it back, then updateLanguage relabels the views
     * before the choice is persisted.
     */
    private View.OnClickListener   changeLanguage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsHelper.onEvent("500_c_my_english_chinese");
            if (StringUtils.equals(Config.getString("config_language_setting"), "config_language_cn")) {
                ((TextView) root.findViewById(R.id.action_language)).setText("简体中文");
                getAppContext().setLocaleSetting(Locale.ENGLISH);
                ((BaseActivity) getActivity()).setLocale(getAppContext().getLocale());
                updateLanguage();
                Config.putString("config_language_setting", "config_language_en");
            } else {
                ((TextView) root.findViewById(R.id.action_language)).setText("English");
                getAppContext().setLocaleSetting(Locale.SIMPLIFIED_CHINESE);
                ((BaseActivity) getActivity()).setLocale(getAppContext().getLocale());
                updateLanguage();
                Config.putString("config_language_setting", "config_language_cn");
            }
            // Runs after the locale and setting are stored, so the HTTP error texts and the
            // EventMeFragment subscribers pick up the new language.
            HttpConstants.Error.updateErrorMessageLanguage();
            EventBus.getDefault().post(new EventMeFragment(EventMeFragment.LANGUAGE_CHANGE));
        }
    };
    /**
     * Routes clicks by view id; with no logged-in user, any click, including one on the order
     * panel, opens StartActivity instead.
     */
    private OnSingleClickListener  singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            User user = getAppContext().getLoginUser();
            if (user != null) {
                switch (v.getId()) {
                    case R.id.action_order:
                        Intent intent = new Intent(getActivity(), WebOrderActivity.class);
                        intent.putExtra("url", "https://shows.example/mobile/orders");
                        startActivity(intent);
                        AnalyticsHelper.onEvent("500_c_my_order");
                        break;
                    case R.id.img_header:
                    case R.id.tv_user_name:
                        startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
                        AnalyticsHelper.onEvent("500_c_my_mypage");
                        break;
                    case R.id.action_follow:
                        startActivity(new Intent(getActivity(), FollowActivity.class));
                        AnalyticsHelper.onEvent("500_c_my_follow");
                        break;
                    case R.id.action_coupon:
                        startActivity(new Intent(getActivity(), CouponActivity.class));
                        AnalyticsHelper.onEvent("500_c_my_coupon");
                        break;
                    case R.id.action_setting:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        AnalyticsHelper.onEvent("500_c_my_setting");
                        break;
                    case R.id.action_feedback:
                        startActivity(new Intent(getActivity(), MessageActivity2.class));
                        AnalyticsHelper.onEvent("500_c_my_feedback");
                        break;
                    // showReadyPanel gives the ready panel this id, which is how its clicks reach
                    // this case; nothing happens if order is null.
                    case R.id.fragment_me_ready_container:
                        if (order != null) {
                            AnalyticsHelper.onEvent("500_c_my_comingsoon");
                            // Orders that support the web view open in the caching browser at the
                            // order's page, built from its id; other orders open the native
                            // details screen with the id as an extra.
                            if (order.isWebviewSupported()) {
                                Intent orderIntent = new Intent(getActivity(), WebBrowserWithCacheActivity.class);
                                orderIntent.putExtra("shouldReload", true);
                                orderIntent.putExtra("rename", true);
                                orderIntent.putExtra("ActivityName", "WebOrder");
                                orderIntent.putExtra("url", StringUtils.appendString("https://shows.example"
                                                , "/mobile/orders/", order.getId()));
                                // Started through the activity, so the result for request code 999
                                // goes to the activity's onActivityResult, not to this fragment.
                                getActivity().startActivityForResult(orderIntent, 999);
                            } else {
                                Intent orderIntent = new Intent(getActivity(), OrderDetailsActivity.class);
                                orderIntent.putExtra("param_order_id", order.getId());
                                getActivity().startActivityForResult(orderIntent, 999);
                            }
                        }
                        break;
                }
            } else {
                startActivity(new Intent(getActivity(), StartActivity.class));
            }
        }
    };

    @Override
    public String getTitle() {
        return "MeFragment";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_me;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        // greenrobot EventBus throws when the same subscriber registers twice, so the check lets
        // initView run again without failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        root = getView();
        root.setId(R.id.fragment_me);
    }

    @Override
    protected void initListener() {
        root.findViewById(R.id.action_language).setOnClickListener(changeLanguage);
        // The order, follow, coupon, setting and feedback entries are looked up inside
        // menuContainer, and the name and avatar on root. The ready panel gets its listener when
        // showReadyPanel inflates it.
        View menuContainer = root.findViewById(R.id.menuContainer);
        root.findViewById(R.id.tv_user_name).setOnClickListener(singleClickListener);
        menuContainer.findViewById(R.id.action_order).setOnClickListener(singleClickListener);
        menuContainer.findViewById(R.id.action_follow).setOnClickListener(singleClickListener);
        menuContainer.findViewById(R.id.action_coupon).setOnClickListener(singleClickListener);
        menuContainer.findViewById(R.id.action_setting).setOnClickListener(singleClickListener);
        menuContainer.findViewById(R.id.action_feedback).setOnClickListener(singleClickListener);
        root.findViewById(R.id.img_header).setOnClickListener(singleClickListener);
    }

    @Override
    protected void initData() {
        // The header changes here only when a user exists; the logged-out header is set by
        // updateLoginState(null) on logout.
        User user = getAppContext().getLoginUser();
        if (user != null) {
            updateLoginState(user);
        }
        // The panel is shown before it is filled so that readyContainer exists when
        // updateReadyPanel reads from it. With no order yet, the not-ready panel shows until the
        // fetch below returns.
        showReadyPanel();
        updateReadyPanel();
        // initData runs again on LOGIN_SUCCESS, so each login triggers a fresh order fetch.
        if (AppContext.getInstance().isLogined()) {
            OrderModule.getRecent(new getListListener(this));
        }
    }

    /**
     * A null user gets the login prompt and a placeholder avatar. Otherwise the avatar is loaded
     * from the original URL with a fixed sizing query appended, using the round default-avatar
     * options.
     */
    private void updateLoginState(User user) {
        final ImageView imgAvatar = (ImageView) root.findViewById(R.id.img_header);
        ImageViewAware aware = new ImageViewAware(imgAvatar, false);
        if (user != null) {
            GImageLoader.getInstance().displayImage(StringUtils.appendString(user.getAvatar_origin()
                            , "?imageView2/1/w/160/h/160"),
                    aware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
            ((TextView) root.findViewById(R.id.tv_user_name)).setText("" + user.getName());
        } else {
            ((TextView) root.findViewById(R.id.tv_user_name)).setText(R.string.click_to_login);
            GImageLoader.getInstance().displayImage(StringUtils.appendString("1")
                    , aware, Avatar.DEFAULT_ROUND_AVATAR_DISPLAY_OPTION);
        }
    }

    /**
     * Shows one of the two panels, depending on whether order is set. A ViewStub can be inflated
     * only once, so the null checks keep each container from being inflated twice, and later calls
     * only flip visibility. The ready panel receives the id and listener that singleClickListener
     * expects.
     */
    private void showReadyPanel(){
        if(order != null) {
            if(readyContainer == null) {
                readyContainer = ((ViewStub) root.findViewById(R.id.vstb_ready)).inflate();
                readyContainer.setId(R.id.fragment_me_ready_container);
                readyContainer.setOnClickListener(singleClickListener);
            }
            if (notReadyContainer != null && notReadyContainer.getVisibility()
                    == View.VISIBLE) {
                notReadyContainer.setVisibility(View.GONE);
            }
            if (readyContainer.getVisibility() != View.VISIBLE) {
                readyContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if(notReadyContainer == null) {
                notReadyContainer = ((ViewStub) root.findViewById(R.id.vstb_not_ready)).inflate();
            }
            if (readyContainer != null && readyContainer.getVisibility()
                    == View.VISIBLE) {
                readyContainer.setVisibility(View.GONE);
            }
            if (notReadyContainer.getVisibility() != View.VISIBLE) {
                notReadyContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the ready panel's title, poster and time from order. showReadyPanel must have run
     * after order was set, because readyContainer is only inflated there; with a null order
     * nothing is done.
     */
    private void updateReadyPanel() {
        if(order != null) {
            ((TextView) readyContainer
                    .findViewById(R.id.tv_ready_content)).setText(order.getPerformance().getTitle());
            GImageLoader.getInstance().displayImage(
                    order.getPerformance().getPoster(),
                    (ImageView) readyContainer
                            .findViewById(R.id.img_ready),
                    options);
            TextView tv = ((TextView) readyContainer
                    .findViewById(R.id.tv_ready_time));
            // A non-bundle ticket shows its availability date in the activity's locale. A bundle
            // shows the begin time of the first timetable to that of the last: with three
            // timetables, lastItem is 2, giving get(0) to get(2), and a single timetable gives the
            // same date twice.
            if (!order.getTicketSetting().isBundle()) {
                tv.setText(StringUtils.dateFormat2(
                        order.getTicketSetting().getAvailableAt(), ((BaseActivity) getActivity()).getLocale()));
            } else {
                int lastItem = order.getPerformance().getTimetables().size() - 1;
                String begin = order.getPerformance().getTimetables().get(0).getBegin_at();
                String end = order.getPerformance().getTimetables().get(lastItem).getBegin_at();
                String beginAt = StringUtils.dateFormater2.get().format(StringUtils.toDateTime2(begin));
                String endAt = StringUtils.dateFormater2.get().format(StringUtils.toDateTime2(end));
                tv.setText(getString(R.string.a_to_b, beginAt, endAt));
            }
        }
    }

    /**
     * Keeps only the first order of the parsed list; an empty body, a null list or an empty list
     * leaves order unchanged.
     */
    private void handleOrderData(ApiResponse response) {
        if (!StringUtils.isEmpty(response.getResponse())) {
            List<Order> orders = response.convert(new TypeToken<List<Order>>(){}.getType());
            if (orders != null && orders.size() > 0) {
               order = orders.get(0);
            }
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment; the fragment goes to
     * the base constructor and comes back as a parameter of each callback.
     */
    private static class getListListener extends ApiHttpListenerEx<MeFragment> {
        public getListListener(MeFragment activity){
            super(activity);
        }

        @Override
        public void onSuccess(ApiResponse response, MeFragment activity) {
            // Parse, then show, then fill, so the container exists before updateReadyPanel reads
            // from it.
            activity.handleOrderData(response);
            activity.showReadyPanel();
            activity.updateReadyPanel();
        }

        @Override
        public void onFailure(HttpError error, MeFragment activity) {
            // A failure is only logged; the panel keeps whatever it already showed.
            Log.e(MeFragment.class.getName(), error.toString());
        }
    }

    /**
     * Two independent pipelines read flags from the user's preferences on the io scheduler and
     * switch to the main thread before touching views. The follow badge shows when any of the
     * three follow-push flags is true, and the coupon badge follows its single flag; missing keys
     * count as false.
     */
    private void initMessage() {
        final SharedPreferences pref = Config.getUserConfig();
        Observable.just(pref).subscribeOn(Schedulers.io())
                .map(new Func1<SharedPreferences, Boolean>() {
                    @Override
                    public Boolean call(SharedPreferences pref) {
                        return pref.getBoolean("config_push_new_musician", false)
                                || pref.getBoolean("config_push_new_scene", false)
                                || pref.getBoolean("config_push_new_organizer", false);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            root.findViewById(R.id.iv_follow_notify).setVisibility(View.VISIBLE);
                        } else {
                            root.findViewById(R.id.iv_follow_notify).setVisibility(View.GONE);
                        }
                    }
                });
        Observable.just(pref).subscribeOn(Schedulers.io())
                .map(new Func1<SharedPreferences, Boolean>() {
                    @Override
                    public Boolean call(SharedPreferences sharedPreferences) {
                        return sharedPreferences.getBoolean("config_push_coupon_notify", false);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            root.findViewById(R.id.iv_coupon_notify).setVisibility(View.VISIBLE);
                        } else {
                            root.findViewById(R.id.iv_coupon_notify).setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Reapplies strings after a locale change, because already-inflated views keep their old text.
     * Views from the two stubs are null-checked, since either stub may not have been inflated yet,
     * and the final updateReadyPanel reformats the date text for the new locale.
     */
    public void updateLanguage() {
        View menuContainer = root.findViewById(R.id.menuContainer);
        ((TextView) menuContainer.findViewById(R.id.tv_action_order)).setText(R.string.my_orders);
        ((TextView) menuContainer.findViewById(R.id.tv_action_follow)).setText(R.string.my_follows);
        ((TextView) menuContainer.findViewById(R.id.tv_action_coupon)).setText(R.string.coupons);
        ((TextView) menuContainer.findViewById(R.id.action_setting)).setText(R.string.my_settings);
        ((TextView) menuContainer.findViewById(R.id.action_feedback)).setText(R.string.feedback);
        TextView tips = (TextView) root.findViewById(R.id.tv_ready_tips_title);
        if (tips != null) {
            tips.setText(R.string.not_apply);
            ((TextView) root.findViewById(R.id.tv_ready_tips_content)).setText(R.string.to_recommend);
        }
        // A logged-in user's name has no translated text; only the login prompt needs resetting.
        if (!getAppContext().isLogined()) {
            ((TextView) root.findViewById(R.id.tv_user_name)).setText(R.string.click_to_login);
        }
        TextView tv_ready = (TextView) root.findViewById(R.id.tv_ready);
        if (tv_ready != null) tv_ready.setText(R.string.apply_soon);

        updateReadyPanel();
    }

    /**
     * greenrobot EventBus calls the onEventMainThread methods on the main thread. After a login,
     * initData refreshes the header and the panel and fetches orders.
     */
    public void onEventMainThread(EventStartActivity ev) {
        switch (ev.getEventType()) {
            case EventStartActivity.LOGIN_SUCCESS:
                initData();
                break;
        }
    }

    public void onEventMainThread(EventSettingActivity ev) {
        switch (ev.getType()) {
            case EventSettingActivity.LOGOUT:
                // order is cleared before showReadyPanel so that the not-ready panel shows;
                // updateReadyPanel then does nothing.
                order = null;
                showReadyPanel();
                updateReadyPanel();
                updateLoginState(null);
                initMessage();
                break;
        }
    }

    public void onEventMainThread(EventMainActivity ev) {
        switch (ev.getEventType()) {
            // A push arrival may change the notification flags, so the badges are recomputed.
            case EventMainActivity.JPUSH_RECE:
                initMessage();
                break;
        }
    }

    public void onEventMainThread(EditUserInfoActivityEvent ev) {
        switch (ev.getEventType()) {
            case EditUserInfoActivityEvent.HEADER_CHANGE:
                updateLoginState(getAppContext().getLoginUser());
                break;
        }
    }

    public void onEventMainThread(EventMeFragment ev) {
        switch (ev.getEventType()) {
            // Refetches the recent order when another component posts this event; the shared
            // listener redraws the panel.
            case EventMeFragment.LOAD_ORDER:
                OrderModule.getRecent(new getListListener(this));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badges are recomputed on every resume so that flag changes made on other screens
        // show up.
        initMessage();
    }

}
