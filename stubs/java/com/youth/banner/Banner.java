// Stand-in for the banner library's Banner (stubs/): a ViewPager of views made by an image loader, with autoplay and a dot or "1/3" indicator; only the members the app calls.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoaderInterface;
import com.youth.banner.view.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Banner extends FrameLayout {
    private final BannerViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Autoplay moves to the next page with a plain setCurrentItem, so going from the last
            // page to the first scrolls back across every page. The library's Banner loops without
            // that jump, because it keeps an extra copy of a page at each end.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size());
            handler.postDelayed(this, delayTime);
        }
    };
    private final List<View> views = new ArrayList<>();
    private List<?> images = new ArrayList<>();
    private ImageLoaderInterface loader;
    private ViewPager.OnPageChangeListener pageListener;
    private View indicator;
    private int style = BannerConfig.CIRCLE_INDICATOR, gravity = BannerConfig.CENTER, delayTime = 2000;
    private boolean autoPlay = true;

    public Banner(Context context, AttributeSet attrs) {
        // attrs reach only FrameLayout here. None of the banner's own XML attributes, such as
        // delay time, indicator size or image scale type, are read, unlike the library's Banner.
        super(context, attrs);
        pager = new BannerViewPager(context);
        pager.setId(getResources().getIdentifier("bannerViewPager", "id", context.getPackageName()));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
                if (pageListener != null) pageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) pageListener.onPageScrollStateChanged(state);
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        style = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        loader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images = new ArrayList<>(imageUrls);
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            pager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Banner setDelayTime(int delay) {
        delayTime = delay;
        return this;
    }

    /** 5 left, 6 center, 7 right (BannerConfig). */
    public Banner setIndicatorGravity(int indicatorGravity) {
        gravity = indicatorGravity;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        return this;
    }

    public Banner setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
        return this;
    }

    public Banner update(List<Object> imageUrls) {
        return setImages(imageUrls).start();
    }

    /** Builds one page per image through the loader and starts autoplay when it is on. */
    public Banner start() {
        views.clear();
        for (Object path : images) {
            View view = loader.createImageView(getContext());
            // the banner's image scale type, centre-crop by default
            if (view instanceof ImageView) ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            loader.displayImage(getContext(), path, view);
            views.add(view);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (indicator != null) removeView(indicator);
        indicator = null;
        float density = getResources().getDisplayMetrics().density;
        if (style == BannerConfig.NUM_INDICATOR && !views.isEmpty()) {
            TextView number = new TextView(getContext());
            number.setTextColor(0xffffffff);
            number.setBackgroundColor(0x66000000);
            number.setPadding((int) (8 * density), (int) (2 * density), (int) (8 * density), (int) (2 * density));
            indicator = number;
        } else if (style == BannerConfig.CIRCLE_INDICATOR && views.size() > 1) {
            LinearLayout dots = new LinearLayout(getContext());
            for (int i = 0; i < views.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (6 * density), (int) (6 * density));
                params.leftMargin = params.rightMargin = (int) (3 * density);
                dots.addView(dot, params);
            }
            indicator = dots;
        }
        if (indicator != null) {
            // Any gravity other than LEFT or RIGHT, including an unknown value, centres the
            // indicator.
            int horizontal = gravity == BannerConfig.LEFT ? Gravity.LEFT : gravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | horizontal);
            params.setMargins((int) (10 * density), 0, (int) (10 * density), (int) (10 * density));
            addView(indicator, params);
            showIndicator(0);
        }
        restartAutoPlay();
        return this;
    }

    private void showIndicator(int position) {
        if (indicator instanceof TextView) {
            ((TextView) indicator).setText((position + 1) + "/" + views.size());
        } else if (indicator instanceof LinearLayout) {
            LinearLayout dots = (LinearLayout) indicator;
            for (int i = 0; i < dots.getChildCount(); i++) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(i == position ? 0xffffffff : 0x88ffffff);
                dots.getChildAt(i).setBackground(circle);
            }
        }
    }

    private void restartAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (autoPlay && views.size() > 1 && isAttachedToWindow()) handler.postDelayed(autoPlayTask, delayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
