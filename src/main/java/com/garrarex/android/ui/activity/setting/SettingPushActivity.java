/*
 * Shows four push-notification switches and stores each one in AppConfig as the string "open" or
 * "close". initData reads the four keys and sets the toggles. The activity itself listens on all
 * four, and onCheckedChanged writes the key that belongs to the toggled view. The key strings in
 * initData and onCheckedChanged must match, or a saved choice will not show the next time the
 * screen opens.
 */
package com.garrarex.android.ui.activity.setting;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.garrarex.android.AppConfig;
import com.garrarex.android.R;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class SettingPushActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SettingPushActivity.class.toString();
    /**
     * 消息
     */
    private ToggleButton messageToggle;

    /**
     * 约友圈
     */
    private ToggleButton circleToggle;
    /**
     * 演出票
     */
    private ToggleButton performanceToggle;
    /**
     * 动态
     */
    private ToggleButton musicianToggle;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_setting_push);
    }

    @Override
    protected void initData() {

        // Only the exact value "open" turns a switch on. "close" or any other value leaves it off.
        String pushMessage = AppConfig.getString("config_push_message");
        Log.e(TAG, "pushMessage："+pushMessage);
        if (StringUtils.isEqual(pushMessage, "open")) {
            messageToggle.setChecked(true);
        } else {
            messageToggle.setChecked(false);
        }

        String pushCircleOpen = AppConfig.getString("config_push_circle_open");
        Log.e(TAG, "pushCircleOpen："+pushCircleOpen);
        if (StringUtils.isEqual(pushCircleOpen, "open")) {
            circleToggle.setChecked(true);
        } else {
            circleToggle.setChecked(false);
        }

        // The key is spelled config_push_performance_tick, the same as in onCheckedChanged, so
        // both must change together.
        String pushPerformanceTicket = AppConfig
                .getString("config_push_performance_tick");
        Log.e(TAG, "pushPerformanceTicket："+pushPerformanceTicket);
        if (StringUtils.isEqual(pushPerformanceTicket, "open")) {
            performanceToggle.setChecked(true);
        } else {
            performanceToggle.setChecked(false);
        }

        String pushMusicianNewPerformance = AppConfig
                .getString("config_push_musician_new_performance");
        Log.e(TAG, "pushMusicianNewPerformance："+pushMusicianNewPerformance);
        if (StringUtils.isEqual(pushMusicianNewPerformance, "open")) {
            musicianToggle.setChecked(true);
        } else {
            musicianToggle.setChecked(false);
        }

    }

    @Override
    protected void initListener() {
        // Any setChecked call made while these listeners are attached also reaches
        // onCheckedChanged and writes to AppConfig.
        messageToggle.setOnCheckedChangeListener(this);
        circleToggle.setOnCheckedChangeListener(this);
        performanceToggle.setOnCheckedChangeListener(this);
        musicianToggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initView() {
        // These are the same ids that onCheckedChanged switches on to pick a key.
        messageToggle = (ToggleButton) findViewById(R.id.toggle_message);
        circleToggle = (ToggleButton) findViewById(R.id.toggle_circle);
        performanceToggle = (ToggleButton) findViewById(R.id.toggle_performance);
        musicianToggle = (ToggleButton) findViewById(R.id.toggle_musician);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id. Each case stores "open" when checked and "close" otherwise.
        // For example, switching the circle toggle off stores "close" under
        // config_push_circle_open, which initData later reads back as unchecked. Views with any
        // other id fall to default and store nothing.
        switch (buttonView.getId()) {
            case R.id.toggle_message:
                if (isChecked) {
                    AppConfig.putString("config_push_message", "open");
                } else {
                    AppConfig.putString("config_push_message", "close");
                }
                break;
            case R.id.toggle_circle:
                if (isChecked) {
                    AppConfig.putString("config_push_circle_open", "open");
                } else {
                    AppConfig.putString("config_push_circle_open", "close");
                }
                break;
            case R.id.toggle_performance:
                if (isChecked) {
                    AppConfig.putString("config_push_performance_tick",
                            "open");
                } else {
                    AppConfig.putString("config_push_performance_tick",
                            "close");
                }
                break;
            case R.id.toggle_musician:
                if (isChecked) {
                    AppConfig.putString("config_push_musician_new_performance",
                            "open");
                } else {
                    AppConfig.putString("config_push_musician_new_performance",
                            "close");
                }
                break;
            default:
                break;
        }

    }

}
