package com.garrarex.android.ui.extend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.garrarex.android.AppContext;
import com.garrarex.android.AppManager;
import com.garrarex.android.R;

import java.util.Locale;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the current screens: runs beforeInitView, initView, initListener and initData in that
 * order, registers with AppManager, sizes the status bar header, wires the back control and
 * restarts itself when the app locale changes.
 */
public abstract class BaseActivity extends FragmentActivity implements IContext {

    /**
     * When set, analytics report the page under ActivityReName instead of the class name.
     */
    protected boolean rename = false;

    /**
     * Read only when rename is true, at onResume and onPause.
     */
    protected String ActivityReName;

    /**
     * When set, a touch that ends outside the focused EditText hides the soft keyboard.
     */
    protected boolean autoHideKeyBoard = false;

    /**
     * Placeholder until onCreate takes the app's locale.
     */
    private Locale locale = Locale.getDefault();

    private SwipeBackActivityHelper swipeBackHelper;

    private boolean swipeBackEnabled = true;

    /**
     * Once this is unsubscribed in onDestroy, RxJava's CompositeSubscription unsubscribes anything
     * added later straight away.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public AppContext getAppContext() {
        return AppContext.getInstance();
    }

    protected abstract void beforeInitView();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is captured here and compared again in onRestart.
        locale = getAppContext().getLocale();
        // Registered before the init steps. onDestroy removes it even when the screen finishes in
        // beforeInitView.
        AppManager.getInstance().addActivity(this);

        // A screen that finishes in beforeInitView is closed before its views and data are set up
        // (SettingActivity relies on it); finish() in a later step does not stop the steps.
        beforeInitView();
        if (isFinishing()) {
            return;
        }
        initView();

        if (swipeBackEnabled) {
            swipeBackHelper = new SwipeBackActivityHelper(this);
            swipeBackHelper.onActivityCreate();
        }

        initListener();
        initData();

        //共用头 (some screens set their content view only in initView, so this runs last)
        View headerView = findViewById(R.id.a_begin);
        if (null != headerView) {
            // The platform's own status bar height. If the dimen is not found, the height is 0 and
            // the header collapses.
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
            // The layout params type must match the parent. Under any other parent the header
            // keeps its size from the layout.
            if (headerView.getParent() instanceof LinearLayout) {
                headerView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            } else if (headerView.getParent() instanceof RelativeLayout) {
                headerView.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            }
        }
    }

    /**
     * Has effect only before onCreate reaches the swipe-back step, i.e. in beforeInitView or
     * initView.
     */
    public void setSwipeBack(boolean enable) {
        this.swipeBackEnabled = enable;
    }

    /**
     * The subscription is unsubscribed when the activity is destroyed.
     */
    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public Locale getLocale() {
        return locale;
    }

    public final void setLocale(Locale locale) {
        this.locale = locale;
    }

    private boolean isSameLanguage() {
        return locale == getAppContext().getLocale();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is taken before dispatch, so only a touch that begins while an EditText is focused
        // can hide the keyboard.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (autoHideKeyBoard && v instanceof EditText && event.getAction() == MotionEvent.ACTION_UP) {
            // Read again after dispatch, because the touch may have moved focus; the bounds check
            // uses the view that has focus now.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                int[] location = new int[2];
                currentFocus.getLocationOnScreen(location);
                // Touch position relative to the focused view's top-left corner. For example, raw
                // x 50 with the view at screen x 40 gives 10.
                float x = event.getRawX() - location[0];
                float y = event.getRawY() - location[1];
                if (x < 0 || x >= currentFocus.getWidth() || y < 0 || y > currentFocus.getHeight()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
        return ret;
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Views that cannot be found normally are looked up through the swipe-back helper.
        if (null == v && swipeBackHelper != null) {
            v = swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper is null when swipe-back was turned off before onCreate.
        if (swipeBackHelper != null) {
            swipeBackHelper.onPostCreate();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reference comparison, as AppContext hands out the Locale it holds.
        if (!isSameLanguage()) {
            //restartActivity
            Intent intent = getIntent();
            // The same intent is started again, and the new instance takes the changed locale in
            // its onCreate.
            finish();
            startActivity(intent);
            Log.d("restartActivity", this.getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // ActivityReName may be set as late as initData, so the page name is read here.
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are dropped so their callbacks do not reach a destroyed screen.
        subscriptions.unsubscribe();
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // a_b, and action_back where a screen sets no listener of its own later, act as back.
        View view = findViewById(R.id.a_b);
        if (null != view) {
            // The back listener holds the activity weakly.
            view.setOnClickListener(new ActivityBackListener(this));
        }
        view = findViewById(R.id.action_back);
        if (null != view) {
            view.setOnClickListener(new ActivityBackListener(this));
        }
    }

    private String getPageName() {
        // Falls back to the class name when rename is off or no name is set. onPageStart and
        // onPageEnd match only while ActivityReName stays unchanged between them.
        return rename && ActivityReName != null ? ActivityReName : getClass().getSimpleName();
    }
}
