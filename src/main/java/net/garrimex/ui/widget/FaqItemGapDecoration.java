/*
 * Sets the spacing around each item of a FAQ RecyclerView, which shows either a vertical list or a
 * grid that may end in a footer. getItemOffsets reads the item's adapter position, the item count,
 * whether the adapter reports a footer and the grid's span count. It then passes them to the
 * static computeOffsets, which clears the rectangle and fills in the gaps. computeOffsets reads no
 * view state, so it can be called directly with plain numbers.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;
import net.garrimex.utils.Styles;

/**
 * Adds uniform gap-based spacing around FAQ RecyclerView items.
 * 为 FAQ RecyclerView 条目添加基于间距的统一间隔。
 */
public class FaqItemGapDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in dp; create converts it to pixels for the current display density.
     */
    public static final int GAP_DP = 8;
    private final int gapPx;
    private final boolean displayAsList;

    public FaqItemGapDecoration(boolean displayAsList, int gapPx) {
        this.displayAsList = displayAsList;
        this.gapPx = gapPx;
    }

    public static FaqItemGapDecoration create(Context context, boolean displayAsList) {
        return new FaqItemGapDecoration(displayAsList, Styles.dpToPx(context, GAP_DP));
    }

    /**
     * Writes all four sides of outRect on every call, so the caller never has to clear it first.
     */
    public static void computeOffsets(Rect outRect, boolean displayAsList, int adapterPosition, int adapterItemCount,
                                      int spanCount, boolean isFooterPosition, int contentItemCount,
                                      int gapPx) {
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = 0;
        outRect.bottom = 0;
        // An empty adapter, an out-of-range position or a gap of zero or less leaves every side at
        // zero.
        if (adapterItemCount <= 0 || adapterPosition < 0 || adapterPosition >= adapterItemCount || gapPx <= 0) {
            return;
        }
        if (displayAsList) {
            // In list mode every item except the last gets a bottom gap, so gaps appear only
            // between items.
            if (adapterPosition < adapterItemCount - 1) {
                outRect.bottom = gapPx;
            }
            return;
        }

        // Clamped to at least 1 so the column and row divisions below can never divide by zero.
        int safeSpanCount = Math.max(1, spanCount);
        if (isFooterPosition) {
            // The footer is pushed down by one gap only when grid items sit above it.
            if (contentItemCount > 0) {
                outRect.top = gapPx;
            }
            return;
        }
        // A position that is not the footer but falls outside the content range gets no spacing.
        if (contentItemCount <= 0 || adapterPosition >= contentItemCount) {
            return;
        }

        int column = adapterPosition % safeSpanCount;
        int row = adapterPosition / safeSpanCount;
        int lastRow = (contentItemCount - 1) / safeSpanCount;
        // Each column gives up part of the gap so neighbours add up to one gap and the outer edges
        // stay flush. With gap 8 and 3 spans: column 0 gets left 0 and right 6, column 1 gets left
        // 2 and right 3, column 2 gets left 5 and right 0.
        outRect.left = gapPx * column / safeSpanCount;
        outRect.right = gapPx - gapPx * (column + 1) / safeSpanCount;
        // Rows split the gap in half, with no top gap on the first row and no bottom gap on the
        // last; integer halving means an odd gap such as 7 leaves 6 between rows.
        outRect.top = row == 0 ? 0 : gapPx / 2;
        outRect.bottom = row < lastRow ? gapPx / 2 : 0;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state
    ) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        // A view with no adapter position, for example one that is being removed, gets zero
        // offsets.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            outRect.left = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            return;
        }

        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int adapterItemCount = adapter == null ? 0 : adapter.getItemCount();
        // A footer is recognised only through FaqCardLayoutAdapter; with any other adapter every
        // item counts as content.
        boolean hasFooter = adapter instanceof FaqCardLayoutAdapter
                && adapterItemCount > 0
                && ((FaqCardLayoutAdapter) adapter).isFooterPosition(adapterItemCount - 1);
        boolean isFooterPosition = adapter instanceof FaqCardLayoutAdapter
                && ((FaqCardLayoutAdapter) adapter).isFooterPosition(adapterPosition);
        int contentItemCount = hasFooter ? adapterItemCount - 1 : adapterItemCount;
        int spanCount = 1;
        // The span count is read from a GridLayoutManager only in grid mode; otherwise it stays 1.
        if (!displayAsList && parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        computeOffsets(outRect, displayAsList, adapterPosition, adapterItemCount, spanCount,
                isFooterPosition, contentItemCount, gapPx);
    }
}
