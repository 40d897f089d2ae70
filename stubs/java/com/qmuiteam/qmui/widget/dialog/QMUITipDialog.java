// Stand-in for QMUI's QMUITipDialog (stubs/): a small dark Dialog with a spinner or mark and a tip word; only the members the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_SUCCESS = 2;
        public static final int ICON_TYPE_FAIL = 3;
        public static final int ICON_TYPE_INFO = 4;

        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) { this.context = context; }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(pad, pad, pad, pad);
            box.setMinimumWidth((int) (100 * density));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xcc000000);
            bg.setCornerRadius(12 * density);
            box.setBackground(bg);
            if (iconType == ICON_TYPE_LOADING) {
                box.addView(new ProgressBar(context));
            } else if (iconType != ICON_TYPE_NOTHING) {
                TextView mark = new TextView(context);
                // A text mark stands in for the icon here, whereas QMUI's real tip dialog shows an
                // image icon for the success, fail and info types.
                mark.setText(iconType == ICON_TYPE_SUCCESS ? "\u2713" : iconType == ICON_TYPE_FAIL ? "\u2717" : "!");
                mark.setTextSize(32);
                mark.setTextColor(Color.WHITE);
                box.addView(mark);
            }
            if (!TextUtils.isEmpty(tipWord)) {
                TextView word = new TextView(context);
                word.setText(tipWord);
                word.setTextSize(14);
                word.setTextColor(Color.WHITE);
                word.setGravity(Gravity.CENTER);
                box.addView(word);
            }
            dialog.setContentView(box);
            return dialog;
        }
    }
}
