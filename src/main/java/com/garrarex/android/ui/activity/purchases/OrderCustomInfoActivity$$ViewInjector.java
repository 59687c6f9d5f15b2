/*
 * Binds the views in OrderCustomInfoActivity's layout to its annotated fields and the save
 * button's click to save, in ButterKnife's injector form. inject looks up each id with
 * findRequiredView, which fails with the quoted field description when a view is missing. reset
 * sets the same five fields back to null.
 */
package com.garrarex.android.ui.activity.purchases;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.garrarex.android.R;

public class OrderCustomInfoActivity$$ViewInjector<T extends OrderCustomInfoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.title, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.tv_custom_info_save, "field 'tvSave' and method 'save'");
    target.tvSave = finder.castView(view, R.id.tv_custom_info_save, "field 'tvSave'");
    // The debouncing listener turns quick repeated taps into a single call to save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.view_loading, "field 'loadingView'");
    // loadingView is a plain View, so it needs no cast.
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.tv_message, "field 'loadingMessage'");
    target.loadingMessage = finder.castView(view, R.id.tv_message, "field 'loadingMessage'");
  }

  @Override public void reset(T target) {
    target.mWebView = null;
    target.tvBack = null;
    target.tvSave = null;
    target.loadingView = null;
    target.loadingMessage = null;
  }
}
