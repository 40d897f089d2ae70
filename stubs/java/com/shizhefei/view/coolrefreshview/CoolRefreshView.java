// Stand-in for CoolRefreshView (stubs/): a container of one content view that is pulled down by touch to refresh, with a header text drawn in code; only the members the app calls.
package com.shizhefei.view.coolrefreshview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CoolRefreshView extends FrameLayout {
    public static final int STATUS_INIT = 0, STATUS_PULL = 1, STATUS_RELEASE_TO_REFRESH = 2, STATUS_REFRESHING = 4, STATUS_COMPLETE = 5;

    private final List<OnPullListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop, triggerDistance;
    private int status = STATUS_INIT, offset;
    private float downY, lastY;
    private boolean dragging;

    public CoolRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * density);
        paint.setColor(0xff999999);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addOnPullListener(OnPullListener listener) {
        listeners.add(listener);
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    /** true shows the header and calls onRefreshing of every listener; false puts the content back. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            status = STATUS_REFRESHING;
            moveTo(triggerDistance);
            for (OnPullListener l : new ArrayList<>(listeners)) l.onRefreshing(this);
        } else {
            status = STATUS_COMPLETE;
            // The content jumps back at once here, whereas the real CoolRefreshView scrolls it
            // back with an animation.
            moveTo(0);
            status = STATUS_INIT;
        }
    }

    private void moveTo(int newOffset) {
        int dy = offset - newOffset;
        offset = newOffset;
        if (getChildCount() > 0) getChildAt(0).setTranslationY(offset);
        invalidate();
        if (dy != 0) for (OnPullListener l : new ArrayList<>(listeners)) l.onPositionChange(this, status, dy, offset);
    }

    private boolean canPull() {
        View content = getChildAt(0);
        return status != STATUS_REFRESHING && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = ev.getY() - downY > touchSlop && canPull();
            lastY = ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!canPull()) return false;
                dragging = true;
                int next = Math.max(0, offset + (int) ((ev.getY() - lastY) / 2));
                lastY = ev.getY();
                status = next >= triggerDistance ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL;
                moveTo(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && status == STATUS_RELEASE_TO_REFRESH) {
                    setRefreshing(true);
                } else if (status != STATUS_REFRESHING) {
                    moveTo(0);
                    status = STATUS_INIT;
                }
                dragging = false;
                return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) return;
        String text = status == STATUS_REFRESHING ? "正在刷新..." : status == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新";
        canvas.drawText(text, getWidth() / 2f, offset / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
