/*
 * Binds an e-mail address to the current user. Static helpers take the activity as a parameter and
 * share its fields: refreshEmailView fills the form from the app context's current user,
 * sendBindEmail posts emailAddress with a SendEmailCallback, and clearBindState resets bindState.
 * Text changes, submit taps and hint taps go to listener classes built around this activity.
 */
package com.garrarex.android.ui.activity.setting;

import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.android.R;
import com.garrarex.android.core.http.HttpRequestManager;
import com.garrarex.android.core.http.request.HttpMethod;
import com.garrarex.android.core.http.request.HttpRequest;
import com.garrarex.android.entity.User;
import com.garrarex.android.ui.dialog.ProgressHelper;
import com.garrarex.android.ui.extend.BaseActivity;
import com.garrarex.android.util.StringUtils;

public class SettingMailActivity extends BaseActivity {

    static final String logTag = SettingMailActivity.class.getName();
    EditText emailEdit;
    Button submitButton;
    TextView hintView;
    User user;
    String emailAddress;
    /**
     * Stays 0 until refreshEmailView finds an address on the current user, then becomes 1.
     * clearBindState sets it back to 0.
     */
    int bindState = 0;
    
    private TextWatcher textWatcher = new EmailTextWatcher(this);

    /**
     * Returns 0, the value just stored.
     */
    static int clearBindState(SettingMailActivity activity) {
        activity.bindState = 0;
        return 0;
    }

    // Posts the entered e-mail address to the server
    static void sendBindEmail(SettingMailActivity activity) {
        // The progress dialog is shown before the request is queued.
        ProgressHelper.show(activity, "");
        // Reads the emailAddress field, not the edit text, so that field must already hold the
        // address to send.
        String email = activity.emailAddress;
        SendEmailCallback callback = new SendEmailCallback(activity);
        HttpRequest request = new HttpRequest("",
                HttpMethod.POST);
        request.addParam("email", email);
        HttpRequestManager.getInstance().send(request, callback);
    }

    // Shows the current user's e-mail; an existing address locks the input
    static void refreshEmailView(SettingMailActivity activity) {
        activity.user = activity.getAppContext().getCurrentUser();
        String email = activity.user.getEmail();
        Log.e(logTag, "emailDate:  " + email);
        // With no address, the input stays editable and the hint is hidden. With an address, as
        // for a user already bound, the field shows it read-only, the hint becomes visible and
        // bindState becomes 1.
        if (StringUtils.isEmpty(email)) {
            activity.hintView.setVisibility(View.GONE);
            activity.emailEdit.setEnabled(true);
        } else {
            activity.emailEdit.setText(email);
            activity.hintView.setVisibility(View.VISIBLE);
            activity.emailEdit.setEnabled(false);
            activity.bindState = 1;
            activity.submitButton.setText("");
        }
        Log.e(logTag, "emailDate:" + email);
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_setting_mail);
    }

    @Override
    protected void initView() {

        emailEdit = (EditText) findViewById(R.id.edit_input_email);
        submitButton = (Button) findViewById(R.id.btn_submit);
        hintView = (TextView) findViewById(R.id.resend_activate_view);
        // The watcher is attached here, so later setText calls, such as the one in
        // refreshEmailView, also reach it.
        emailEdit.addTextChangedListener(textWatcher);
        com.tencent.b.a.h.e.b(new UserInfoCallback(this));
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(new SubmitClickListener(this));
        hintView.setOnClickListener(new HintClickListener());
    }
}
