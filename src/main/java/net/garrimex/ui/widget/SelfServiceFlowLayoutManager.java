/*
 * Positions RecyclerView items on a fixed-column grid where each item may span several columns and
 * rows, with no scrolling of its own. Measurement and layout both call calculateItemRects. That
 * method asks SelfServiceGridPlanner for a row and column per position and converts them to pixel
 * rectangles cached in itemRects; fill then binds and places only the items that intersect the
 * visible area. Span sizes come from the adapter when it implements SpanSizeProvider, and
 * direction comes from the RecyclerView stored by onAttachedToWindow. The cache is rebuilt when
 * width, item count, direction or fill mode changes.
 */
package net.garrimex.ui.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SelfServiceFlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Implemented by the adapter to give each position its width and height in grid cells. The
     * planner clamps values below 1 to 1 and values above the span count to the span count.
     */
    public interface SpanSizeProvider {
        int getItemWidthUnits(int position);
        int getItemHeightUnits(int position);
    }

    private final int spanCount;
    private final int horizontalGapPx;
    private final int verticalGapPx;
    /**
     * Lower bound for the height of one row unit. Otherwise a row is as tall as one column is
     * wide, so cells are square unless this value is larger.
     */
    private final int minRowUnitHeightPx;

    private SelfServiceGridPlanner.FillMode fillMode =
            SelfServiceGridPlanner.FillMode.BACKFILL;

    /**
     * Pixel bounds per adapter position, in content coordinates that include padding but not
     * verticalOffset. calculateItemRects clears and refills the whole map.
     */
    private final SparseArray<Rect> itemRects = new SparseArray<>();
    private int contentHeight;
    /**
     * Subtracted from every rect at layout time and used to shift the visible window. After each
     * recalculation it is clamped to the content height minus the visible space.
     */
    private int verticalOffset;
    /**
     * Width, item count and direction recorded at the last recalculation in onLayoutChildren.
     * needRecalculate compares them with current values to decide whether the cache is stale.
     */
    private int lastLayoutWidth;
    private int lastItemCount;
    private boolean lastIsRtl;
    private RecyclerView recyclerView;

    public SelfServiceFlowLayoutManager(int spanCount, int horizontalGapPx,
                                        int verticalGapPx, int minRowUnitHeightPx) {
        // Arguments are floored so the later division by spanCount and the gap arithmetic stay
        // valid.
        this.spanCount = Math.max(1, spanCount);
        this.horizontalGapPx = Math.max(0, horizontalGapPx);
        this.verticalGapPx = Math.max(0, verticalGapPx);
        this.minRowUnitHeightPx = Math.max(0, minRowUnitHeightPx);
    }

    // ==================== 布局核心 ====================

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /**
     * With auto-measure off, RecyclerView calls onMeasure below, which sizes the view from the
     * planned content height.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        // With no usable width yet, measuring is left to the default implementation; with no
        // items, the height is 0.
        int width = View.MeasureSpec.getSize(widthSpec);
        if (width <= 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        if (getItemCount() == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        calculateItemRects(width);

        // Height follows the mode. With a contentHeight of 800 px, AT_MOST 600 gives 600, EXACTLY
        // 600 gives 600 and UNSPECIFIED gives 800.
        int height = contentHeight;
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            verticalOffset = 0;
            contentHeight = 0;
            return;
        }
        // Rects computed in onMeasure do not update the last-seen values, so the first layout pass
        // recalculates again against the final width.
        if (needRecalculate()) {
            calculateItemRects(getWidth());
            lastLayoutWidth = getWidth();
            lastItemCount = getItemCount();
            lastIsRtl = isRtl();
            // Keeps the offset from pointing past the end when content shrinks. For example,
            // content of 500 px in a space of 400 px allows an offset of at most 100 px.
            int maxOffset = Math.max(0, contentHeight - getVerticalSpace());
            verticalOffset = Math.min(verticalOffset, maxOffset);
        }
        // All attached views are scrapped and fill re-adds the visible ones, so each layout pass
        // starts from an empty child list.
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                                  RecyclerView.State state) {
        return 0;
    }

    // ==================== 公开 API ====================

    public void setFillMode(SelfServiceGridPlanner.FillMode mode) {
        // null is treated as BACKFILL. Clearing itemRects makes needRecalculate true on the next
        // layout pass, which is requested here when a RecyclerView is attached.
        SelfServiceGridPlanner.FillMode normalized = mode == null
                ? SelfServiceGridPlanner.FillMode.BACKFILL
                : mode;
        if (fillMode == normalized) {
            return;
        }
        fillMode = normalized;
        itemRects.clear();
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public SelfServiceGridPlanner.FillMode getFillMode() {
        return fillMode;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    // ==================== 内部实现 ====================

    private void fill(RecyclerView.Recycler recycler) {
        // The visible window in content coordinates: the padded area shifted down by
        // verticalOffset.
        Rect visibleBounds = new Rect(
                getPaddingLeft(),
                verticalOffset + getPaddingTop(),
                getWidth() - getPaddingRight(),
                verticalOffset + getVerticalSpace() + getPaddingTop());

        // Positions with no cached rect, or lying fully outside the window, are skipped and get no
        // view.
        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = itemRects.get(i);
            if (rect == null || !Rect.intersects(visibleBounds, rect)) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            // Children are measured to exactly their planned cell size, at least 1 px each way,
            // regardless of their own layout params.
            measureChildExact(child, rect.width(), rect.height());
            layoutDecorated(child, rect.left, rect.top - verticalOffset,
                    rect.right, rect.bottom - verticalOffset);
        }
    }

    private void measureChildExact(View child, int width, int height) {
        child.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(1, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(1, height), View.MeasureSpec.EXACTLY));
    }

    private boolean needRecalculate() {
        return itemRects.size() == 0
                || lastLayoutWidth != getWidth()
                || lastItemCount != getItemCount()
                || lastIsRtl != isRtl();
    }

    private void calculateItemRects(int measuredWidth) {
        itemRects.clear();

        // Worked example: a width of 1000 px, 20 px padding per side, a 10 px gap and 4 spans give
        // (1000-40-30)/4 = 232 px per column. Any remainder from the integer division stays
        // unused.
        int itemWidth = Math.max(1,
                (measuredWidth - getPaddingLeft() - getPaddingRight()
                        - horizontalGapPx * (spanCount - 1)) / spanCount);
        // The row height unit is the column width unless minRowUnitHeightPx is larger.
        int rowUnit = Math.max(itemWidth, minRowUnitHeightPx);
        int startTop = getPaddingTop();
        int maxBottom = startTop;
        // Read through the attached RecyclerView. When none is attached, or the adapter does not
        // implement the interface, every item is 1x1.
        SpanSizeProvider provider = getSpanProvider();

        SelfServiceGridPlanner.PlanResult plan =
                SelfServiceGridPlanner.plan(getItemCount(), spanCount,
                        new SelfServiceGridPlanner.SpanLookup() {
                            @Override
                            public int getWidthUnits(int position) {
                                return provider == null ? 1
                                        : provider.getItemWidthUnits(position);
                            }

                            @Override
                            public int getHeightUnits(int position) {
                                return provider == null ? 1
                                        : provider.getItemHeightUnits(position);
                            }
                        }, fillMode);

        boolean rtl = isRtl();
        // Placements come back in adapter order, so the list index is the adapter position used as
        // the cache key.
        for (int position = 0; position < plan.placements.size(); position++) {
            SelfServiceGridPlanner.Placement placement = plan.placements.get(position);
            int widthUnits = placement.widthUnits;
            int heightUnits = placement.heightUnits;
            int row = placement.row;
            int col = placement.col;

            // Spanned items absorb the inner gaps: two columns of 232 px with a 10 px gap give 474
            // px. Heights are computed the same way with verticalGapPx.
            int width = itemWidth * widthUnits + horizontalGapPx * (widthUnits - 1);
            int height = rowUnit * heightUnits + verticalGapPx * (heightUnits - 1);
            int left;
            // In RTL, column 0 sits at the right edge. With the numbers above, a two-column item
            // at col 0 gets left = 1000-20-0-474 = 506, while in LTR col 1 starts at 20+1*242 =
            // 262.
            if (rtl) {
                left = measuredWidth - getPaddingRight()
                        - col * (itemWidth + horizontalGapPx)
                        - width;
            } else {
                left = getPaddingLeft() + col * (itemWidth + horizontalGapPx);
            }
            int top = getPaddingTop() + row * (rowUnit + verticalGapPx);

            Rect rect = new Rect(left, top, left + width, top + height);
            itemRects.put(position, rect);
            maxBottom = Math.max(maxBottom, rect.bottom);
        }

        // contentHeight is the lowest item bottom plus bottom padding; with no placements it is
        // just top plus bottom padding.
        contentHeight = maxBottom + getPaddingBottom();
    }

    /**
     * Falls back to LTR when no RecyclerView is attached, for example before onAttachedToWindow.
     */
    private boolean isRtl() {
        RecyclerView view = getRecyclerView();
        if (view == null) {
            return false;
        }
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private SpanSizeProvider getSpanProvider() {
        RecyclerView.Adapter<?> adapter = getRecyclerView() == null
                ? null
                : getRecyclerView().getAdapter();
        if (adapter instanceof SpanSizeProvider) {
            return (SpanSizeProvider) adapter;
        }
        return null;
    }

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
