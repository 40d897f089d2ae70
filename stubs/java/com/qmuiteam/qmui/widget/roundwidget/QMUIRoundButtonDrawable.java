// Stand-in for QMUI's QMUIRoundButtonDrawable (stubs/): a GradientDrawable whose corners are half its height, with settable stroke; only the members the app calls.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public class QMUIRoundButtonDrawable extends GradientDrawable {

    public void setStrokeData(int width, ColorStateList color) {
        setStroke(width, color);
    }

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        // Always half the shorter side; QMUI lets this be switched off.
        setCornerRadius(Math.min(r.width(), r.height()) / 2f);
    }
}
