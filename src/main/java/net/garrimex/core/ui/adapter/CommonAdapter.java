/*
 * Binds a list held by the adapter to RecyclerView rows that all share one layout. Subclasses
 * supply the layout id and fill each row in convert. onCreateViewHolder inflates that layout
 * through ViewHolder, and onBindViewHolder passes the row, its item and its position to convert;
 * update and remove change the list and then redraw every row.
 */
package net.garrimex.core.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with one row layout.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;

    protected List<T> mDatas = new ArrayList<>();

    public CommonAdapter(Context context) {
        mContext = context;
    }

    protected abstract int itemLayoutId();

    protected abstract void convert(ViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, itemLayoutId());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes mDatas directly, so the list must not change without a notify call.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDataList() {
        // Returns the live list, not a copy; changes made through it show only after a notify
        // call.
        return mDatas;
    }

    /**
     * Appends the items.
     */
    public void update(List<T> dataList) {
        update(dataList, false);
    }

    /**
     * Appends the items, after dropping the old ones when isClear is true.
     */
    public void update(List<T> dataList, Boolean isClear) {
        // Boolean.TRUE.equals treats a null isClear as false instead of failing on unboxing.
        if (Boolean.TRUE.equals(isClear)) {
            mDatas.clear();
        }
        if (dataList != null) {
            mDatas.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range position is ignored quietly and causes no redraw.
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }
}
