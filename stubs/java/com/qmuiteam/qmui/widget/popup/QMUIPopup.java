// Stand-in for QMUI's QMUIPopup (stubs/): a PopupWindow with an arrow pointing at its anchor; only the members the app calls.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class QMUIPopup {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    public static final int DIRECTION_NONE = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;

    protected final Context mContext;
    protected final PopupWindow mWindow;
    protected ImageView mArrowUp;
    protected ImageView mArrowDown;
    private final LinearLayout root;
    private final FrameLayout box;
    private int direction;
    private int contentWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

    public QMUIPopup(Context context, int direction) {
        mContext = context;
        this.direction = direction;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mArrowUp = arrow(true);
        mArrowDown = arrow(false);
        box = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        box.setBackground(bg);
        root.addView(mArrowUp, new LinearLayout.LayoutParams(dp(12), dp(6)));
        root.addView(box);
        root.addView(mArrowDown, new LinearLayout.LayoutParams(dp(12), dp(6)));
        mWindow = new PopupWindow(context);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setContentView(root);
    }

    protected int dp(int v) { return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f); }

    private ImageView arrow(boolean up) {
        Path p = new Path();
        if (up) { p.moveTo(0, 1); p.lineTo(0.5f, 0); p.lineTo(1, 1); } else { p.moveTo(0, 0); p.lineTo(0.5f, 1); p.lineTo(1, 0); }
        p.close();
        ShapeDrawable d = new ShapeDrawable(new PathShape(p, 1, 1));
        d.getPaint().setColor(Color.WHITE);
        ImageView v = new ImageView(mContext);
        v.setImageDrawable(d);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        return v;
    }

    /** Puts the view in the popup's box, which is width pixels wide and height pixels high. */
    protected void setContentView(View view, int width, int height) {
        contentWidth = width;
        box.removeAllViews();
        box.addView(view, new FrameLayout.LayoutParams(width, height));
    }

    public void setAnimStyle(int animStyle) {
        mWindow.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : 0);
    }

    public void setPreferredDirection(int direction) { this.direction = direction; }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) { mWindow.setOnDismissListener(listener); }

    /** Shows the popup centred on the anchor, below it (or above it for DIRECTION_TOP). */
    public void show(View anchor) {
        boolean top = direction == DIRECTION_TOP;
        mArrowUp.setVisibility(direction == DIRECTION_BOTTOM ? View.VISIBLE : View.GONE);
        mArrowDown.setVisibility(top ? View.VISIBLE : View.GONE);
        ((LinearLayout.LayoutParams) mArrowUp.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout.LayoutParams) mArrowDown.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = contentWidth > 0 ? contentWidth : root.getMeasuredWidth();
        mWindow.setWidth(w);
        mWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // The offsets are not clamped to the screen, and the direction is not switched when there
        // is no room, whereas QMUI's real popup moves or flips itself to stay on screen.
        int x = (anchor.getWidth() - w) / 2;
        int y = top ? -(anchor.getHeight() + root.getMeasuredHeight()) : 0;
        mWindow.showAsDropDown(anchor, x, y);
    }

    public void dismiss() { mWindow.dismiss(); }
}
