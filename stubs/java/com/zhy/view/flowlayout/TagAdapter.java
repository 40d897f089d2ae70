// Stand-in for the flowlayout library's TagAdapter (stubs/): the tags of a TagFlowLayout and the positions to preselect; only the members the app calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> data;
    private final Set<Integer> preSelected = new HashSet<>();
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) { this.data = data; }

    public int getCount() { return data == null ? 0 : data.size(); }

    public T getItem(int position) { return data.get(position); }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Replaces the selection with these positions and redraws the layout; the select listener is not called. */
    public void setSelectedList(int... positions) {
        preSelected.clear();
        for (int p : positions) preSelected.add(p);
        if (layout != null) layout.reload();
    }

    Set<Integer> getPreSelected() { return preSelected; }

    void attach(TagFlowLayout layout) { this.layout = layout; }
}
