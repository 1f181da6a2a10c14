package net.garrimex.core.ui.adapter;

import java.util.List;

/**
 * One row kind of a {@link MultiItemTypeAdapter}: its layout, the items it draws and how.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);

    /**
     * Called with the adapter's list each time it changes.
     */
    void onDataSourceUpdated(List<T> data);
}
