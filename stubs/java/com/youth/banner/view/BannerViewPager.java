// Stand-in for the banner library's BannerViewPager (stubs/): the ViewPager inside a Banner; only the members the app calls.
package com.youth.banner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class BannerViewPager extends ViewPager {
    public BannerViewPager(Context context) {
        super(context);
    }
}
