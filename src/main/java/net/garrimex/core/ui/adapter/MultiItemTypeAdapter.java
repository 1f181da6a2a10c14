/*
 * Binds one list to RecyclerView rows of several kinds, each drawn by a registered
 * ItemViewDelegate kept under its own view type. For each item, getItemViewType picks the first
 * delegate, in ascending key order, that accepts it. onCreateViewHolder inflates that delegate's
 * layout, and onBindViewHolder sends the item back to the same delegate through the holder's view
 * type. Every list change goes through dataChanged, which shows the new list to each delegate
 * before the rows are redrawn.
 */
package net.garrimex.core.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are drawn by delegates: each item goes to the first delegate
 * (by view type) whose isForViewType accepts it.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;

    protected List<T> mDatas = new ArrayList<>();

    private final SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<>();

    public MultiItemTypeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Registers the delegate under the next free view type.
     */
    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        // Tries the current count of types first and steps up past taken keys. Example: with types
        // 0 and 5 taken, size is 2 and key 2 is free, so the delegate gets 2.
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        return addItemViewDelegate(viewType, delegate);
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(int viewType, ItemViewDelegate<T> delegate) {
        // A taken type is refused rather than replaced, so the delegate behind existing rows is
        // never swapped out.
        if (delegates.get(viewType) != null) {
            throw new IllegalArgumentException("A delegate is already registered for view type " + viewType);
        }
        delegates.put(viewType, delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        // Every item needs an accepting delegate; an item with none stops layout with this
        // exception.
        throw new IllegalArgumentException("No delegate for the item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, delegates.get(viewType).getItemViewLayoutId());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Uses the holder's view type rather than matching again, so the delegate that built the
        // layout also fills it.
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDataList() {
        return mDatas;
    }

    /**
     * Replaces the list.
     */
    public void setDataList(List<T> data) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        mDatas = new ArrayList<>(data);
        dataChanged();
    }

    /**
     * Appends the items.
     */
    public void update(List<T> data) {
        if (data != null) {
            mDatas.addAll(data);
        }
        dataChanged();
    }

    /**
     * Appends one item.
     */
    public void update(T item) {
        mDatas.add(item);
        dataChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            dataChanged();
        }
    }

    /**
     * Delegates see the new list before the redraw, so any state they derive from it is current
     * when convert runs.
     */
    private void dataChanged() {
        for (int i = 0; i < delegates.size(); i++) {
            delegates.valueAt(i).onDataSourceUpdated(mDatas);
        }
        notifyDataSetChanged();
    }
}
