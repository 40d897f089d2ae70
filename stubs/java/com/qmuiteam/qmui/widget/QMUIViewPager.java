// Stand-in for QMUI's QMUIViewPager (stubs/): a ViewPager whose swiping can be turned off; only the members the app calls.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QMUIViewPager extends ViewPager {
    private boolean swipeable = true;

    public QMUIViewPager(Context context) { super(context); }

    public QMUIViewPager(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setSwipeable(boolean swipeable) { this.swipeable = swipeable; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }
}
