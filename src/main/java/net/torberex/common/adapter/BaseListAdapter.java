/*
 * Generic ListView adapter that keeps its items in a list and leaves row layout and binding to
 * subclasses. getView inflates the subclass layout only when no recycled row is given, stores the
 * holder from getViewHolder as the row's tag, and on reuse takes that holder back before calling
 * bind with the item at the position. Each mutator changes the list, then calls
 * notifyDataSetChanged so the ListView redraws.
 */
package net.torberex.common.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * description：ListView adapter
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    List<T> datas;

    public BaseListAdapter() {
        datas = new ArrayList<>();
    }

    public BaseListAdapter(List<T> datas) {
        // The caller's list is kept by reference, so later outside changes to it show up here.
        this.datas = datas;
    }


    @Override
    public int getCount() {
        // A null list reports zero rows.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public T getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BaseListViewHolder vh;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutId(), null);
            vh = getViewHolder(view, i);
            view.setTag(vh);
        } else {
            vh = (BaseListViewHolder) view.getTag();
        }
        vh.bind(view, datas.get(i), i);
        return view;
    }

    public void setItems(ArrayList<T> items) {
        datas.clear();
        // Passing null just leaves the list empty.
        if (items != null) datas.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<T> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return datas;
    }

    public void remove(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    protected abstract @LayoutRes int getLayoutId();

    protected abstract BaseListViewHolder getViewHolder(View v, int i);


    /**
     * Non-static inner class, so bind can take the adapter's T.
     */
    public abstract class BaseListViewHolder {
        protected Context context;

        private BaseListViewHolder() {
        }

        public BaseListViewHolder(View view, int i) {
            context = view.getContext();
        }

        public abstract void bind(View view, T data, int i);

    }
}
