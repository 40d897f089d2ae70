// Stand-in for AlertView (stubs/): an action sheet / alert shown as an android.app.AlertDialog listing the items; only the members the app calls.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<>();
        if (destructive != null) items.addAll(Arrays.asList(destructive));
        if (others != null) items.addAll(Arrays.asList(others));
        String heading = TextUtils.isEmpty(msg) ? title : TextUtils.isEmpty(title) ? msg : title + "\n" + msg;
        // The library draws its own sheet view over the activity's content; this stub builds a
        // plain AlertDialog instead and does not style destructive items apart from the others.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(heading)
                .setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, which);
                    }
                });
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, -1);
                }
            });
        }
        dialog = builder.create();
        if (style == Style.ActionSheet) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show() {
        dialog.show();
    }
}
