/*
 * Lets the user pick Chinese, English or the system default language, showing the choice saved in
 * AppConfig in a radio group. initData and initListener both rely on the group that initView looks
 * up, and the check listener is given this activity.
 */
package com.garrarex.android.ui.activity.setting;

import android.widget.RadioGroup;

import com.garrarex.android.AppConfig;
import com.garrarex.android.R;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class LanguageActivity extends BaseActivity {
	private RadioGroup languageGroup;
	/**
	 * Starts true and is cleared only at the end of initData, so it stays true until the saved
	 * language has been applied to the group.
	 */
	boolean initializing = true;
	static {
		LanguageActivity.class.getName();
	}

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_setting_language);
	}
	@Override
	public void finish() {
		super.finish();
		// When the language changed, both the enter and exit animations are set to the
		// no-animation resource. This must come right after super.finish() to affect that
		// transition.
		if (!isSameLanguage()) {
			overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_no_animation);
		}
	}
	@Override
	protected void initData() {
		
		initializing = true;
		String lang = AppConfig.getString("config_language_setting");
		// A stored "config_language_en" checks English. Any value other than the two language
		// codes checks the system default.
		if (StringUtils.isEqual(lang, "config_language_cn"))
			languageGroup.check(R.id.language_chinese);
		else if (StringUtils.isEqual(lang, "config_language_en"))
			languageGroup.check(R.id.language_english);
		else
			languageGroup.check(R.id.language_system_default);
		initializing = false;
	}

	@Override
	protected void initListener() {
		languageGroup.setOnCheckedChangeListener(new LanguageCheckListener(this));
	}

	@Override
	protected void initView() {
		languageGroup = (RadioGroup) findViewById(R.id.language_group);
	}

}
