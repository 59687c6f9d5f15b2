/*
 * Cross-fades pages: alpha falls linearly from 1 at the centre to 0 at one page away on either
 * side, e.g. position -0.25 or 0.25 gives 0.75.
 */
package com.garrarex.android.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class QRCodePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position <= 0f) {
            page.setAlpha(1 + position);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
        }
    }
}
