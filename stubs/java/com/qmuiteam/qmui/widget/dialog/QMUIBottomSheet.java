// Stand-in for QMUI's QMUIBottomSheet (stubs/): a full-width Dialog at the bottom of the screen holding the given view; only the members the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class QMUIBottomSheet extends Dialog {
    private final FrameLayout container;

    /**
     * Shows and hides without the slide-up animation QMUI's bottom sheet has.
     */
    public QMUIBottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        super.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The view goes in the sheet, full width and as high as it wants; its layout params can be changed afterwards. */
    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(params));
    }
}
