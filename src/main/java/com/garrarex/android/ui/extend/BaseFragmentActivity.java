/*
 * Base FragmentActivity with the same lifecycle contract as the AppCompat base. onCreate registers
 * the activity in ActivityStack and runs initArguments, initViews, swipe-back setup, initData and
 * initListeners in that order. It then sizes the a_begin view to the status-bar height. It has no
 * view injection or keyboard handling, and its a_b view gets a FragmentBackListener. onRestart
 * relaunches the activity when the app's locale object differs from the one read in onCreate.
 */
package com.garrarex.android.ui.extend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.garrarex.android.ActivityStack;
import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.util.ScreenUtil;

import java.util.Locale;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {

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

    public final void disableSwipeBack(){
        this.swipeBackEnabled = false;
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Until onCreate creates the swipe-back helper, or whenever swipe-back is disabled, only
        // the content view is searched.
        if(null == v && swipeBackHelper != null){
            v = swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locale = getAppContext().getLocale();


        ActivityStack.getInstance().addActivity(this);

        initArguments();
        initViews();

        // Checked after initViews, so disableSwipeBack must run in initArguments or initViews to
        // keep the helper from being created.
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
            // Only LinearLayout and RelativeLayout parents get new layout params, set to full
            // width and status-bar height. Under any other parent the view keeps its own size.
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
        // The flag alone guards this call. Disabling swipe-back after onCreate has created the
        // helper therefore skips the helper's onPostCreate.
        if(this.swipeBackEnabled){
            this.swipeBackHelper.onPostCreate();
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Identity comparison: a different Locale instance, even an equal one, finishes the
        // activity and restarts it with its original intent.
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
            view.setOnClickListener(new FragmentBackListener(this));
        }
    }
}
