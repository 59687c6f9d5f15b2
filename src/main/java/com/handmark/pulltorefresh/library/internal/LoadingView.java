package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Starts its background animation from every constructor, so the background must be an
 * AnimationDrawable set before the view is built (from its attributes); otherwise the cast fails.
 * Built in code from a context alone it has no background yet, and nothing starts.
 */
public class LoadingView extends ImageView {

	/**
	 * @see android.view.View#View(Context)
	 */
	public LoadingView(Context context) {
		super(context);
		startLoading();
	}

	/**
	 * @see android.view.View#View(Context, AttributeSet)
	 */
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startLoading();
	}

	/**
	 * @see android.view.View#View(Context, AttributeSet, int)
	 */
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startLoading();
	}

	private void startLoading() {
		// Throws ClassCastException for any other drawable; without a background nothing starts.
		AnimationDrawable animationDrawable = (AnimationDrawable)getBackground();
		if (animationDrawable != null) {
			animationDrawable.start();
		}
	}

}
