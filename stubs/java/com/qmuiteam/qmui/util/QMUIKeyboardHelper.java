// Stand-in for QMUI's QMUIKeyboardHelper (stubs/): reports the soft keyboard opening and closing; only the members the app calls.
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class QMUIKeyboardHelper {

    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean isOpen);
    }

    /** Calls the listener whenever the visible window frame shrinks by more than 100dp (keyboard up) or grows back. */
    public static void setVisibilityEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        final int threshold = (int) (100 * activity.getResources().getDisplayMetrics().density);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();
            private boolean open;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(frame);
                if (frame.height() <= 0 || root.getHeight() <= 0) return;
                boolean nowOpen = root.getHeight() - frame.height() > threshold;
                if (nowOpen != open) {
                    open = nowOpen;
                    listener.onVisibilityChanged(nowOpen);
                }
            }
        });
    }
}
