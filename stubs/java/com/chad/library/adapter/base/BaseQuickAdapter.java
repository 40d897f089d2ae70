// Stand-in for BRVAH's BaseQuickAdapter (stubs/): a RecyclerView adapter over a list, with a header row, a footer row, a load-more row and click callbacks; only the members the app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER = 0x10000111, LOADING = 0x10000222, FOOTER = 0x10000333;
    private static final int LOAD_READY = 1, LOAD_LOADING = 2, LOAD_FAIL = 3, LOAD_END = 4;

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private LinearLayout mHeader, mFooter;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private int mLoadStatus = LOAD_READY;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    int typeAt(int index) {
        return 0;
    }

    int layoutFor(int viewType) {
        return mLayoutResId;
    }

    public List<T> getData() {
        return mData;
    }

    /** The entry at a data position, or null when the position is out of range. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the list (null gives an empty one) and re-arms load-more. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadStatus = LOAD_READY;
        notifyDataSetChanged();
    }

    /**
     * This stub refreshes the whole list with notifyDataSetChanged, where the library notifies
     * only the inserted or removed range, so these calls get no item animations here.
     */
    public void addData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addData(int position, Collection<? extends T> data) {
        mData.addAll(position, data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (mHeader == null) mHeader = container(header.getContext());
        mHeader.addView(header);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        if (mHeader == null) return;
        mHeader.removeAllViews();
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (mFooter == null) mFooter = container(footer.getContext());
        mFooter.addView(footer);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return mHeader != null && mHeader.getChildCount() > 0 ? 1 : 0;
    }

    public int getFooterLayoutCount() {
        return mFooter != null && mFooter.getChildCount() > 0 ? 1 : 0;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    /** The listener is called when the load-more row (after the last entry) is bound while ready. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadStatus = LOAD_READY;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        setLoadStatus(LOAD_READY);
    }

    public void loadMoreEnd() {
        setLoadStatus(LOAD_END);
    }

    public void loadMoreFail() {
        setLoadStatus(LOAD_FAIL);
    }

    private void setLoadStatus(int status) {
        mLoadStatus = status;
        if (loadMoreCount() > 0) notifyItemChanged(getItemCount() - 1);
    }

    private int loadMoreCount() {
        return mLoadMoreListener != null && !mData.isEmpty() ? 1 : 0;
    }

    private static LinearLayout container(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        int i = position - getHeaderLayoutCount();
        if (i < 0) return HEADER;
        if (i < mData.size()) return typeAt(i);
        return i - mData.size() < getFooterLayoutCount() ? FOOTER : LOADING;
    }

    private static boolean special(int viewType) {
        return viewType == HEADER || viewType == FOOTER || viewType == LOADING;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER || viewType == FOOTER) {
            view = viewType == HEADER ? mHeader : mFooter;
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        } else if (viewType == LOADING) {
            // A plain centred TextView stands in for the library's load-more layout, which shows a
            // progress bar while loading; a tap in the failed state re-arms loading, as in the
            // library.
            TextView text = new TextView(mContext);
            text.setGravity(Gravity.CENTER);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setOnClickListener(v -> {
                if (mLoadStatus == LOAD_FAIL) setLoadStatus(LOAD_READY);
            });
            view = text;
        } else {
            view = LayoutInflater.from(mContext).inflate(layoutFor(viewType), parent, false);
        }
        // This always makes a plain BaseViewHolder cast to K, whereas the library creates an
        // instance of the adapter's own holder type K by reflection.
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (!special(viewType)) {
            view.setOnClickListener(v -> {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (mOnItemClickListener != null && position >= 0) mOnItemClickListener.onItemClick(this, v, position);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOADING) {
            ((TextView) holder.itemView).setText(mLoadStatus == LOAD_FAIL ? "加载失败，点击重试"
                    : mLoadStatus == LOAD_END ? "没有更多了" : "正在加载...");
            if (mLoadStatus == LOAD_READY) {
                mLoadStatus = LOAD_LOADING;
                mRecyclerView.post(() -> mLoadMoreListener.onLoadMoreRequested());
            }
        } else if (!special(type)) {
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return special(getItemViewType(position)) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (special(holder.getItemViewType()) && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
}
