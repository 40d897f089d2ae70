// Stand-in for XPopup's BottomPopupView (stubs/): a full-width popup at the bottom of the screen; only the members the app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    void placeWindow(Window window) {
        // No drag-to-dismiss here, unlike XPopup's BottomPopupView.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
