/*
 * A FrameLayout built entirely in code, holding three full-height TextViews placed by layout
 * gravity: a left one preset to "返回", a centred title and a right one, each with 12 dp side
 * padding. A click on the left view walks the view's context chain to the hosting activity and
 * finishes it. The title is read and written as a string, and both side views are exposed so
 * callers can change their text or listeners.
 */
package net.torberex.common.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar: a back text on the left that finishes the host activity, a centred title and a right
 * text. Built in code; written in Java so Kotlin can use both `title = x` and `setTitle(x)`.
 */
public class HeaderBar extends FrameLayout {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public HeaderBar(Context context) {
        // Both constructors run the same setup, so the final fields are assigned on every path.
        this(context, null);
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 48 dp minimum height, e.g. 144 px at density 3.0.
        setMinimumHeight((int) (48 * density));
        leftView = addText("返回", Gravity.START | Gravity.CENTER_VERTICAL, 15, density);
        titleView = addText(null, Gravity.CENTER, 18, density);
        rightView = addText(null, Gravity.END | Gravity.CENTER_VERTICAL, 15, density);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // A view's context can be a ContextWrapper around the activity, so base contexts
                // are unwrapped until an Activity turns up or the chain stops being a wrapper; if
                // no activity is found, the click does nothing.
                while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
    }

    private TextView addText(String text, int gravity, int sp, float density) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // This centres the text inside each view; the gravity argument only places the view within
        // the bar.
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        tv.setPadding(pad, 0, pad, 0);
        // WRAP_CONTENT width with MATCH_PARENT height and the given layout gravity, so the side
        // texts sit at the edges and the title in the middle, each spanning the bar's full height.
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return tv;
    }

    public String getTitle() {
        // A title set to null reads back as an empty string, since TextView stores empty text for
        // null.
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public View getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }
}
