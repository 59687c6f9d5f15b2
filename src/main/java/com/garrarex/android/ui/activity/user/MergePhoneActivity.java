/*
 * Links an existing phone number to the account: the number arrives in the intent, the user enters
 * that number's password, and UserModule.combinePhone is called. The static combinePhoneListener
 * receives the activity through ApiHttpListenerEx; on success it stores the returned user as the
 * login user, posts CHANGE_PHONE_SUCCESS and finishes the activity, and on failure it shows the
 * error.
 */
package com.garrarex.android.ui.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garrarex.android.AppContext;
import com.garrarex.android.R;
import com.garrarex.android.common.UIHelper;
import com.garrarex.android.core.http.api.ApiHttpListenerEx;
import com.garrarex.android.core.http.response.ApiResponse;
import com.garrarex.android.core.http.response.HttpError;
import com.garrarex.android.entity.User;
import com.garrarex.android.entity.event.EventSettingActivity;
import com.garrarex.android.module.UserModule;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.GsonUtils;
import com.garrarex.android.util.StringUtils;

import de.greenrobot.event.EventBus;

/**
 *合并手机
 */
public class MergePhoneActivity extends BaseActivity {
	private String cellPhone;

	@Override
	protected void beforeInitView() {
		// The extra's key is BindPhonePreActivity's class name plus "MERGE", so the sending screen
		// must build the same key.
		cellPhone = getIntent().getStringExtra(
				BindPhonePreActivity.class.getName() + "MERGE");
		setContentView(R.layout.activity_merge_phone1);
	}

	@Override
	protected void initView() {
		((EditText) findViewById(R.id.edt_phone)).setText(cellPhone);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initListener() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_forget_pwd:
					Intent i = new Intent(MergePhoneActivity.this,ResetPswdActivity.class);
					startActivity(i);
					break;
				   case R.id.btn_submit:
					String psd = ((EditText) findViewById(R.id.edt_psd))
								.getText().toString();
						// An empty password shows a message and sends nothing.
						if (StringUtils.isEmpty(psd)) {
							UIHelper.toastMessageMiddle(MergePhoneActivity.this, "密码不能为空");
						} else {
							UIHelper.showLoading(MergePhoneActivity.this,
									R.string.please_wait);
							UserModule.combinePhone(cellPhone, psd,
									new combinePhoneListener(MergePhoneActivity.this));
						}
						break;
				default:
					break;
				}
			}
		};
		findViewById(R.id.btn_submit).setOnClickListener(clickListener);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(clickListener);
	}

	/**
	 * Static, so it holds no implicit reference to the activity; ApiHttpListenerEx hands the
	 * activity to each callback.
	 */
	private static class combinePhoneListener extends ApiHttpListenerEx<MergePhoneActivity>{

		public combinePhoneListener(MergePhoneActivity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(ApiResponse response, MergePhoneActivity parent) {
			// The response body is parsed as the full updated user and replaces the stored login
			// user.
			User user = GsonUtils.fromJson(response.getResponse(),
					User.class);
			AppContext.getInstance().setLoginUser(user);
			EventBus.getDefault().post(new EventSettingActivity(EventSettingActivity.CHANGE_PHONE_SUCCESS));
			parent.finish();

		}

		@Override
		public void onFailure(HttpError error, MergePhoneActivity parent) {
			error.makeToast(parent);
		}

		/**
		 * Hides the loading view shown on submit, after success or failure, then runs the base
		 * class's finish step.
		 */
		public void onFinish() {
			UIHelper.hideLoading();
			super.onFinish();
		}

	}

}
