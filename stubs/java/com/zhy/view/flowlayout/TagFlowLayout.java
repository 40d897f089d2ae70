// Stand-in for the flowlayout library's TagFlowLayout (stubs/): a FlowLayout of adapter tags that select on tap (selected tags get setSelected/setChecked); only the members the app calls.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) { super(context); }

    public TagFlowLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public TagAdapter getAdapter() { return adapter; }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        reload();
    }

    /** At most this many tags can be selected; 1 makes a tap move the selection; -1 (default) means no limit. */
    public int getMaxSelectCount() { return maxSelectCount; }

    public void setMaxSelectCount(int count) { maxSelectCount = count; }

    public void setOnSelectListener(OnSelectListener listener) { onSelectListener = listener; }

    public Set<Integer> getSelectedList() { return new HashSet<>(selected); }

    @SuppressWarnings("unchecked")
    void reload() {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { onTagClick(position); }
            });
            addView(tag);
        }
        for (Object p : adapter.getPreSelected()) {
            if ((Integer) p >= 0 && (Integer) p < getChildCount()) selected.add((Integer) p);
        }
        showSelection();
    }

    private void onTagClick(int position) {
        if (selected.contains(position)) {
            selected.remove(position);
        } else if (maxSelectCount == 1) {
            selected.clear();
            selected.add(position);
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            selected.add(position);
        } else {
            return;
        }
        showSelection();
        if (onSelectListener != null) onSelectListener.onSelected(new HashSet<>(selected));
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            // The selected or checked state is set on each adapter view itself. The library
            // instead wraps every tag in its own Checkable view, checks that wrapper, and lets the
            // tag view duplicate its state.
            tag.setSelected(selected.contains(i));
            if (tag instanceof Checkable) ((Checkable) tag).setChecked(selected.contains(i));
        }
    }
}
