/*
 * Base activity that fixes the setup order for subclasses and adds shared behaviour. That covers
 * registration in ActivityStack, swipe-back support, sizing the a_begin view to the status-bar
 * height, a back listener on a_b, hiding the keyboard on taps outside a focused EditText, and a
 * restart when the app locale changes. onCreate calls the four abstract hooks in a fixed order
 * around view injection and swipe-back setup. findViewById also searches the swipe-back helper
 * once it exists.
 */
package com.garrarex.android.ui.extend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.garrarex.android.ActivityStack;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.util.ScreenUtil;

import java.util.Locale;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class BaseActivityCompat extends AppCompatActivity {

    /**
     * Locale the activity was built with. onRestart compares it with the app's current locale.
     */
    private Locale locale = Locale.getDefault();

    private SwipeBackActivityHelper swipeBackHelper;

    private View headerView;

    private boolean swipeBackEnabled = true;

    public static AppContext getAppContext(){
        return AppContext.getInstance();
    }

    protected abstract void initArguments();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch so only touches that began while an EditText held focus
        // can hide the keyboard; a handler that took the focus away leaves nothing to hide.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View currentFocus = getCurrentFocus();
            int[] location = new int[2];
            currentFocus.getLocationOnScreen(location);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with getLeft, getRight, getTop and getBottom. For example, a view at
            // screen x 100 with left 20 turns a tap at raw x 90 into 90 + 20 - 100 = 10. That is
            // left of 20, so it counts as outside.
            float x = event.getRawX() + currentFocus.getLeft() - location[0];
            float y = event.getRawY() + currentFocus.getTop() - location[1];
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < currentFocus.getLeft() || x >= currentFocus.getRight()
                    || y < currentFocus.getTop() || y > currentFocus.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The helper is null until onCreate creates it, and stays null when swipe-back is
        // disabled. Until then, lookups only search the content view.
        if(null == v && swipeBackHelper != null){
            v = swipeBackHelper.findViewById(id);
        }
        return v;
    }

    public final void disableSwipeBack(){
        this.swipeBackEnabled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locale = getAppContext().getLocale();


        ActivityStack.getInstance().addActivity(this);

        //绑定view
        initArguments();
        // Injection runs after initArguments and before initViews. The layout must therefore
        // already be set when initArguments returns, or the injected views are not found.
        ButterKnife.inject(this);


        initViews();

        // Read after initViews, so disableSwipeBack takes effect only when called from
        // initArguments or initViews.
        if(swipeBackEnabled){
            swipeBackHelper = new SwipeBackActivityHelper(this);
            swipeBackHelper.onActivityCreate();
        }

        initData();
        initListeners();

        //共用头
        headerView = findViewById(R.id.a_begin);
        if(null != headerView) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            if(headerView.getParent() instanceof LinearLayout){
                headerView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, statusBarHeight
                ));
            } else if(headerView.getParent() instanceof RelativeLayout){
                headerView.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, statusBarHeight
                ));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(this.swipeBackEnabled){
            this.swipeBackHelper.onPostCreate();
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Locales are compared by identity, so only the same Locale instance counts as unchanged.
        // Otherwise the activity finishes and relaunches with its original intent. setLocale can
        // update the stored value beforehand.
        if(this.locale != getAppContext().getLocale()){
            //restartActivity
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            Log.d("restartActivity", this.getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        View view = findViewById(R.id.a_b);
        if(null != view){
            view.setOnClickListener(new ActivityBackListener(this));
        }
    }

    public final void setLocale(Locale locale) {
        this.locale = locale;
    }
}
