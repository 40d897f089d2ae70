// Stand-in for XPopup's CenterPopupView (stubs/): a popup shown in the middle of the screen, 80% of its width; only the members the app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    void placeWindow(Window window) {
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
