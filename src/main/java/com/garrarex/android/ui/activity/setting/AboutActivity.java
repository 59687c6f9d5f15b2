/*
 * Shows an about screen with a hard-coded version label and three tappable views. One opens a web
 * page in an external viewer, one opens the in-app share screen with a prefilled share object, and
 * one opens a download page. A single shared listener picks the action from the clicked view's id.
 * Each branch logs its own analytics event after launching its intent. The views are looked up in
 * initView, so the layout must already be set in beforeInitView.
 */
package com.garrarex.android.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.common.AnalyticsHelper;
import com.garrarex.android.core.event.extend.OnSingleClickListener;
import com.garrarex.android.entity.ShareObject;
import com.garrarex.android.ui.activity.ShareActivity;
import com.garrarex.android.ui.extend.BaseActivity;

public class AboutActivity extends BaseActivity {

    private Button btn_website;
    private Button btn_share;
    private TextView tv_download;
    private TextView tv_version;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        btn_website = (Button) findViewById(R.id.btn_website);
        btn_share = (Button) findViewById(R.id.btn_share);
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void initListener() {
        // One listener instance serves all three views; the switch on getId means a view given
        // this listener without a matching case does nothing.
        OnSingleClickListener singleClickListener = new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_website:
                        Uri uri = Uri.parse("https://site.example/");
                        // ACTION_VIEW with an http(s) Uri lets the system choose an app such as a
                        // browser; if no app can handle it, startActivity throws
                        // ActivityNotFoundException.
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        AnalyticsHelper.onEvent("500_c_about_website");
                        break;
                    case R.id.btn_share:
                        Intent sintent = new Intent(getAppContext(), ShareActivity.class);
                        ShareObject shareObject = new ShareObject();
                        shareObject.setTitle("示例应用 - 我们培养你看演出的恶习");
                        shareObject.setWeibotext("示例应用 - 我们培养你看演出的恶习，我们致力于为你定制属于你的演出信息、全网最低票价、指尖十秒就能搞定的便利购票体验，传达音乐现场有料有干货的段子，带你走进热闹刺激的现场音乐世界。");
                        shareObject.setText("我们致力于为你定制属于你的演出信息、全网最低票价、指尖十秒就能搞定的便利购票体验，传达音乐现场有料有干货的段子，带你走进热闹刺激的现场音乐世界。");
                        shareObject.setImage("http://img.example/180/1");
                        shareObject.setUrl("http://site.example/apps");
                        // The share content travels as an intent extra under this string key, so
                        // the receiving screen must read it with the same key.
                        sintent.putExtra("param_share_object", shareObject);
                        AboutActivity.this.startActivity(sintent);
                        // Called right after startActivity so the fade animations replace the
                        // default transition for this launch.
                        AboutActivity.this.overridePendingTransition(R.anim.anim_alpha_in,
                                R.anim.anim_alpha_out);
                        AnalyticsHelper.onEvent("500_c_about_share");
                        break;
                    case R.id.tv_download:
                        Intent iDownload = new Intent();
                        iDownload.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("https://site.example/l/app/android?app_name=hepai");
                        iDownload.setData(content_url);
                        startActivity(iDownload);
                        AnalyticsHelper.onEvent("clc_about_hepai");
                        break;
                }
            }
        };
        btn_website.setOnClickListener(singleClickListener);
        btn_share.setOnClickListener(singleClickListener);
        tv_download.setOnClickListener(singleClickListener);
    }

    @Override
    protected void initData() {
        tv_version.setText("5.1.0");
    }
}
