// Stand-in for BRVAH's BaseMultiItemQuickAdapter (stubs/): a BaseQuickAdapter whose row layout follows each entry's item type; only the members the app calls.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    int typeAt(int index) {
        return mData.get(index).getItemType();
    }

    @Override
    int layoutFor(int viewType) {
        return layouts.get(viewType);
    }
}
