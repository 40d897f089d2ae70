package net.torberex.saltmall.widgets;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

/**
 * QMUIListPopup whose arrows can be reached from outside (Kotlin `popup.mArrowUp`), so callers can
 * hide them after show.
 */
public class MyListPopup extends QMUIListPopup {

    public MyListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context, direction, adapter);
    }

    /**
     * Getter names of the form getMArrow let Kotlin read these as the properties mArrowUp and
     * mArrowDown.
     */
    public ImageView getMArrowUp() {
        return mArrowUp;
    }

    public ImageView getMArrowDown() {
        return mArrowDown;
    }
}
