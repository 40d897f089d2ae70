// Stand-in for QMUI's QMUIDialog (stubs/): a Dialog with a title, a message and a row of action buttons; only the members the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class MessageDialogBuilder {
        private final Context context;
        private String title;
        private CharSequence message;
        private final List<CharSequence> actionTexts = new ArrayList<>();
        private final List<Integer> actionProps = new ArrayList<>();
        private final List<QMUIDialogAction.ActionListener> actionListeners = new ArrayList<>();

        public MessageDialogBuilder(Context context) { this.context = context; }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            return addAction(0, text, QMUIDialogAction.ACTION_PROP_POSITIVE, listener);
        }

        /** iconRes is not drawn; prop ACTION_PROP_NEGATIVE shows the button text in red. */
        public MessageDialogBuilder addAction(int iconRes, CharSequence text, int prop, QMUIDialogAction.ActionListener listener) {
            actionTexts.add(text);
            actionProps.add(prop);
            actionListeners.add(listener);
            return this;
        }

        public QMUIDialog create(int style) {
            final QMUIDialog dialog = new QMUIDialog(context, style);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (20 * density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setMinimumWidth((int) (280 * density));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(8 * density);
            root.setBackground(bg);
            if (!TextUtils.isEmpty(title)) {
                TextView t = new TextView(context);
                t.setText(title);
                t.setTextSize(17);
                t.setTextColor(0xff000000);
                t.setPadding(pad, pad, pad, 0);
                root.addView(t);
            }
            if (!TextUtils.isEmpty(message)) {
                ScrollView scroll = new ScrollView(context);
                TextView m = new TextView(context);
                m.setText(message);
                m.setTextSize(15);
                m.setTextColor(0xff666666);
                m.setPadding(pad, pad / 2, pad, pad / 2);
                scroll.addView(m);
                root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            LinearLayout actions = new LinearLayout(context);
            actions.setGravity(Gravity.END);
            for (int i = 0; i < actionTexts.size(); i++) {
                Button b = new Button(context, null, android.R.attr.borderlessButtonStyle);
                b.setText(actionTexts.get(i));
                b.setTextColor(actionProps.get(i) == QMUIDialogAction.ACTION_PROP_NEGATIVE ? 0xfffa3a3a : 0xff2e98d4);
                final int index = i;
                final QMUIDialogAction.ActionListener listener = actionListeners.get(i);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onClick(dialog, index);
                    }
                });
                actions.addView(b);
            }
            root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(root);
            return dialog;
        }
    }
}
