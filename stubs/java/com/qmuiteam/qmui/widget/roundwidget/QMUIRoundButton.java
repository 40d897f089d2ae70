// Stand-in for QMUI's QMUIRoundButton (stubs/): a Button drawn on a QMUIRoundButtonDrawable (fill = the layout's background colour, else a 1dp outline in the text colour); only the members the app calls.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class QMUIRoundButton extends Button {

    public QMUIRoundButton(Context context) { this(context, null); }

    public QMUIRoundButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public QMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // QMUI's own qmui_ attributes are ignored; only a plain background colour counts.
        Drawable old = getBackground();
        QMUIRoundButtonDrawable bg = new QMUIRoundButtonDrawable();
        if (old instanceof ColorDrawable) {
            bg.setColor(((ColorDrawable) old).getColor());
        } else {
            bg.setColor(Color.TRANSPARENT);
            bg.setStrokeData((int) getResources().getDisplayMetrics().density, getTextColors());
        }
        setBackground(bg);
    }
}
