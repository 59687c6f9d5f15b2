package com.garrarex.android.ui.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Toast that shows a given view in the middle of the screen and, where the platform lets it, uses
 * the given style as its window animation.
 */
public class CustomToast {

    /**
     * Returns the toast without showing it; the caller calls show().
     */
    public static Toast showToastView(Context context, View view, int duration, int animationStyle) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Toast exposes no setter for its window animation; its window parameters are held by
        // the internal TN object.
        try {
            // The private fields are looked up by name. Where they are named differently or are
            // not reachable, the catch below leaves the animation unchanged.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field paramsField = tn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            ((WindowManager.LayoutParams) paramsField.get(tn)).windowAnimations = animationStyle;
        } catch (Exception e) {
            // The toast is shown with the default animation.
        }
        return toast;
    }
}
