// Stand-in for QMUI's QMUITabSegment (stubs/): a tab strip of TextViews, optionally over a ViewPager; only the members the app calls.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
        void onTabUnselected(int index);
        void onTabReselected(int index);
        void onDoubleTap(int index);
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public static class Tab {
        private final CharSequence text;
        private int textSize = Integer.MIN_VALUE;

        public Tab(CharSequence text) { this.text = text; }
        public CharSequence getText() { return text; }
        public int getTextSize() { return textSize; }
        public void setTextSize(int textSize) { this.textSize = textSize; }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private OnTabClickListener clickListener;
    private int selected = -1;
    private long lastClickTime;
    private int mode = MODE_FIXED;
    private int tabTextSize;
    private int normalColor = 0xff666666;
    private int selectedColor = 0xff2e98d4;
    private boolean hasIndicator = true;
    private boolean indicatorTop;
    private boolean indicatorAdjustContent = true;
    private Drawable indicatorDrawable;
    private int itemSpace;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private final Strip strip;

    public QMUITabSegment(Context context) { this(context, null); }

    public QMUITabSegment(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        itemSpace = dp(20);
        strip = new Strip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refresh();
    }

    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density + 0.5f); }

    public QMUITabSegment addTab(Tab tab) {
        tabs.add(tab);
        refresh();
        return this;
    }

    public Tab getTab(int index) { return tabs.get(index); }

    /** Removes every tab and the selection; listeners stay. */
    public void reset() {
        tabs.clear();
        selected = -1;
        refresh();
    }

    public void notifyDataChanged() { refresh(); }

    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null && pageListener != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        tabs.clear();
        selected = -1;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            // Titles are read from the adapter only once here; QMUI's version can watch the
            // adapter and rebuild the tabs when its data changes.
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                tabs.add(new Tab(title == null ? "" : title));
            }
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selected) select(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        if (!tabs.isEmpty()) select(pager.getCurrentItem());
        refresh();
    }

    public void selectTab(int index) { select(index); }

    /** The selected tab's index, -1 when none is. */
    public int getSelectedIndex() { return selected; }

    private void select(int index) {
        if (index < 0 || index >= tabs.size()) return;
        int old = selected;
        if (index == old) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabReselected(index);
            return;
        }
        selected = index;
        if (viewPager != null && viewPager.getCurrentItem() != index) viewPager.setCurrentItem(index, false);
        refresh();
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old >= 0) l.onTabUnselected(old);
            l.onTabSelected(index);
        }
    }

    private void onTabViewClick(int index) {
        if (clickListener != null) clickListener.onTabClick(index);
        long now = System.currentTimeMillis();
        boolean doubleTap = index == selected && now - lastClickTime < ViewConfiguration.getDoubleTapTimeout();
        lastClickTime = now;
        if (doubleTap) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onDoubleTap(index);
        } else {
            select(index);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) { listeners.add(listener); }

    public void setOnTabClickListener(OnTabClickListener listener) { clickListener = listener; }

    public int getMode() { return mode; }

    public void setMode(int mode) {
        this.mode = mode;
        refresh();
    }

    public int getTabTextSize() { return tabTextSize; }

    public void setTabTextSize(int px) { tabTextSize = px; }

    public int getDefaultNormalColor() { return normalColor; }

    public void setDefaultNormalColor(int color) { normalColor = color; }

    public int getDefaultSelectedColor() { return selectedColor; }

    public void setDefaultSelectedColor(int color) { selectedColor = color; }

    public void setHasIndicator(boolean has) { hasIndicator = has; }

    /** true puts the indicator above the text, false below it. */
    public void setIndicatorPosition(boolean top) { indicatorTop = top; }

    public void setIndicatorWidthAdjustContent(boolean adjust) { indicatorAdjustContent = adjust; }

    public void setIndicatorDrawable(Drawable drawable) { indicatorDrawable = drawable; }

    public void setItemSpaceInScrollMode(int space) { itemSpace = space; }

    private void refresh() {
        strip.removeAllViews();
        boolean fixed = mode == MODE_FIXED;
        setFillViewport(fixed);
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(tab.getText());
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab.getTextSize() == Integer.MIN_VALUE ? tabTextSize : tab.getTextSize());
            tv.setTextColor(i == selected ? selectedColor : normalColor);
            tv.setSelected(i == selected);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { onTabViewClick(index); }
            });
            LinearLayout.LayoutParams lp = fixed
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (!fixed && i > 0) lp.leftMargin = itemSpace;
            strip.addView(tv, lp);
        }
        strip.invalidate();
        requestLayout();
    }

    /** The row of tab views; draws the indicator under (or over) the selected one. */
    private class Strip extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // The indicator and tab colours only jump when the selection changes; QMUI's version
            // moves the indicator and blends the colours along with the pager's scroll offset.
            if (!hasIndicator || selected < 0 || selected >= getChildCount()) return;
            TextView tv = (TextView) getChildAt(selected);
            int left = tv.getLeft(), right = tv.getRight();
            if (indicatorAdjustContent) {
                int w = (int) tv.getPaint().measureText(tv.getText().toString());
                left = tv.getLeft() + (tv.getWidth() - w) / 2;
                right = left + w;
            } else if (indicatorDrawable != null && indicatorDrawable.getIntrinsicWidth() > 0) {
                int w = indicatorDrawable.getIntrinsicWidth();
                left = tv.getLeft() + (tv.getWidth() - w) / 2;
                right = left + w;
            }
            int h = indicatorDrawable != null && indicatorDrawable.getIntrinsicHeight() > 0 ? indicatorDrawable.getIntrinsicHeight() : dp(2);
            int top = indicatorTop ? 0 : getHeight() - h;
            if (indicatorDrawable != null) {
                indicatorDrawable.setBounds(left, top, right, top + h);
                indicatorDrawable.draw(canvas);
            } else {
                paint.setColor(selectedColor);
                canvas.drawRect(left, top, right, top + h, paint);
            }
        }
    }
}
