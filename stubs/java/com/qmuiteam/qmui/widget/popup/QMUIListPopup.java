// Stand-in for QMUI's QMUIListPopup (stubs/): a QMUIPopup holding a ListView over the given adapter; only the members the app calls.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class QMUIListPopup extends QMUIPopup {
    private final BaseAdapter adapter;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context, direction);
        this.adapter = adapter;
    }

    /** Builds the list: width pixels wide, as high as its rows but at most maxHeight. */
    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView list = new ListView(mContext);
        list.setAdapter(adapter);
        list.setVerticalScrollBarEnabled(false);
        list.setOnItemClickListener(onItemClickListener);
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < adapter.getCount() && height < maxHeight; i++) {
            View row = adapter.getView(i, null, list);
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            row.measure(widthSpec, lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight() + list.getDividerHeight();
        }
        setContentView(list, width, Math.min(height, maxHeight));
    }
}
