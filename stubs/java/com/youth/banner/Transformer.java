// Stand-in for the banner library's Transformer (stubs/): page transformer classes for Banner.setBannerAnimation; only the members the app calls.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /** Leaves pages as the ViewPager lays them out: a plain slide. */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
