// Stand-in for QMUI's QMUIEmptyView (stubs/): an overlay showing a progress spinner, or a title, detail and button; only the members the app calls.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUIEmptyView extends FrameLayout {
    private final ProgressBar progress;
    private final TextView title;
    private final TextView detail;
    private final Button button;

    public QMUIEmptyView(Context context) { this(context, null); }

    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // A plain ProgressBar stands in for the QMUILoadingView spinner that QMUI's view uses.
        progress = new ProgressBar(context);
        title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(0xff333333);
        title.setGravity(Gravity.CENTER);
        detail = new TextView(context);
        detail.setTextSize(14);
        detail.setTextColor(0xff999999);
        detail.setGravity(Gravity.CENTER);
        button = new Button(context);
        box.addView(progress);
        box.addView(title);
        box.addView(detail);
        box.addView(button);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true); // swallows touches meant for the content it covers
        // XML attributes are not read, so it always starts empty; QMUI's view can take its loading
        // state and texts from its own layout attributes.
        fill(false, null, null, null, null);
    }

    /** Shows the view with only the spinner (loading) or with nothing in it. */
    public void show(boolean loading) {
        show(loading, null, null, null, null);
    }

    public void show(boolean loading, String titleText, String detailText, String buttonText, OnClickListener onButtonClick) {
        fill(loading, titleText, detailText, buttonText, onButtonClick);
        setVisibility(VISIBLE);
    }

    private void fill(boolean loading, String titleText, String detailText, String buttonText, OnClickListener onButtonClick) {
        progress.setVisibility(loading ? VISIBLE : GONE);
        setText(title, titleText);
        setText(detail, detailText);
        setText(button, buttonText);
        button.setOnClickListener(onButtonClick);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void hide() { setVisibility(GONE); }
}
