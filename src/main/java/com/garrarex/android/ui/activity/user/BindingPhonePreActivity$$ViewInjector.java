/*
 * Sets BindingPhonePreActivity's edtPhone from the layout and clears it on reset. findRequiredView
 * fails with the given field description when the view is missing.
 */
package com.garrarex.android.ui.activity.user;

import butterknife.ButterKnife;

import com.garrarex.android.R;

public class BindingPhonePreActivity$$ViewInjector<T extends BindingPhonePreActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.edtPhone = finder.castView(finder.findRequiredView(source, R.id.edit_input_phone, "field 'edtPhone'"), R.id.edit_input_phone, "field 'edtPhone'");
    }

    @Override
    public void reset(T target) {
        target.edtPhone = null;
    }
}
