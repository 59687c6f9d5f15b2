/*
 * Binds the three views that SMSLoginVerifyActivity marks with @InjectView into its
 * package-private fields, and clears them again. ButterKnife.inject(this) in that activity drives
 * inject, and reset nulls the same three fields.
 */
package com.garrarex.android.ui.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SMSLoginVerifyActivity$$ViewInjector<T extends SMSLoginVerifyActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when no view has this id, and the quoted field name goes into its
        // error message. castView then checks that the view has the field's type.
        view = finder.findRequiredView(source, 2131558787, "field 'edtVerifyCode'");
        target.edtVerifyCode = (EditText) finder.castView(view, 2131558787, "field 'edtVerifyCode'");
        view = finder.findRequiredView(source, 2131558788, "field 'txtSendVerifyCode'");
        target.txtSendVerifyCode = (TextView) finder.castView(view, 2131558788, "field 'txtSendVerifyCode'");
        view = finder.findRequiredView(source, 2131558547, "field 'btnConfirm'");
        target.btnConfirm = (Button) finder.castView(view, 2131558547, "field 'btnConfirm'");
    }

    @Override
    public void reset(T target) {
        // Drops the view references so the activity no longer holds views after unbinding.
        target.edtVerifyCode = null;
        target.txtSendVerifyCode = null;
        target.btnConfirm = null;
    }
}
