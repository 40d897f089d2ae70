// Stand-in for XPopup's BasePopupView (stubs/): a FrameLayout that inflates the subclass's layout into itself and shows itself in a Dialog; only the members the app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout inflated into this view the first time it is shown. */
    protected abstract int getImplLayoutId();

    /** Called once, after the layout is inflated and before the popup first shows. */
    protected void onCreate() {
    }

    /** Places the window: gravity and width. */
    abstract void placeWindow(Window window);

    /**
     * No show or dismiss animation in this stub, unlike XPopup, which animates popups in and out.
     */
    public BasePopupView show() {
        if (dialog == null) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            placeWindow(window);
            onCreate();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
