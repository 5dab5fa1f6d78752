package com.melvabex.orderalert.library.utils.transformers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Only pages fully off-screen are touched. Resetting their alpha to 1 means they come back opaque
 * when they slide in again.
 */
public class TutorialPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(1);
        } else if (position <= 1) { // [-1,1]
            // Visible pages keep the default slide transition.
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(1);
        }
    }
}
