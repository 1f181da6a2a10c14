/*
 * Assigns grid cells to a sequence of items of given width and height in cells. It produces one
 * placement per item in input order, plus the total row count. An occupancy table of boolean rows
 * grows as needed, and each item goes into the first free rectangle found by one of two search
 * strategies. That rectangle is then marked occupied so later items avoid it, and no state is kept
 * between calls.
 */
package net.garrimex.ui.widget;

import java.util.ArrayList;
import java.util.List;

public final class SelfServiceGridPlanner {

    /**
     * BACKFILL scans from the top-left for every item, so a small item can fill an earlier gap.
     * SEQUENTIAL resumes just after the previous item and never returns to an earlier row.
     */
    public enum FillMode {
        BACKFILL,
        SEQUENTIAL
    }

    public interface SpanLookup {
        int getWidthUnits(int index);
        int getHeightUnits(int index);
    }

    public static class Placement {
        public final int row;
        public final int col;
        public final int widthUnits;
        public final int heightUnits;

        Placement(int row, int col, int widthUnits, int heightUnits) {
            this.row = row;
            this.col = col;
            this.widthUnits = widthUnits;
            this.heightUnits = heightUnits;
        }
    }

    /**
     * rowCount is the number of rows touched, counting the full height of tall items, and is at
     * least 1 when there is at least one item.
     */
    public static class PlanResult {
        public final List<Placement> placements;
        public final int rowCount;

        PlanResult(List<Placement> placements, int rowCount) {
            this.placements = placements;
            this.rowCount = rowCount;
        }
    }

    private SelfServiceGridPlanner() {
    }

    public static PlanResult plan(int itemCount, int spanCount, SpanLookup spanLookup) {
        return plan(itemCount, spanCount, spanLookup, FillMode.BACKFILL);
    }

    public static PlanResult plan(int itemCount, int spanCount,
                                  SpanLookup spanLookup, FillMode fillMode) {
        // A null spanLookup treats every item as 1x1. Each size is clamped to 1..spanCount, height
        // included.
        int maxSpanCount = Math.max(1, spanCount);
        List<boolean[]> occupied = new ArrayList<>();
        List<Placement> placements = new ArrayList<>(Math.max(0, itemCount));
        int cursorRow = 0;
        int cursorCol = 0;
        int rowCount = 0;

        for (int i = 0; i < itemCount; i++) {
            int widthUnits = clampUnits(spanLookup == null ? 1
                    : spanLookup.getWidthUnits(i), maxSpanCount);
            int heightUnits = clampUnits(spanLookup == null ? 1
                    : spanLookup.getHeightUnits(i), maxSpanCount);
            int row;
            int col;
            int nextRow;
            int nextCol;

            // Example with 3 spans and widths 2, 2 and 1: sequential places the items at (0,0),
            // (1,0) and (1,2), while backfill puts the third at (0,2), in the gap left in row 0.
            if (fillMode == FillMode.SEQUENTIAL) {
                int[] sequentialSlot = findSlotSequential(occupied, maxSpanCount,
                        widthUnits, heightUnits, cursorRow, cursorCol);
                row = sequentialSlot[0];
                col = sequentialSlot[1];
                nextRow = row;
                // The cursor moves past the placed item and wraps to column 0 of the next row once
                // it reaches the last column.
                nextCol = col + widthUnits;
                if (nextCol >= maxSpanCount) {
                    nextRow = row + 1;
                    nextCol = 0;
                }
            } else {
                int[] backfillSlot = findSlotBackfill(occupied, maxSpanCount,
                        widthUnits, heightUnits);
                row = backfillSlot[0];
                col = backfillSlot[1];
                // Backfill ignores the cursor, so the cursor keeps its starting value.
                nextRow = cursorRow;
                nextCol = cursorCol;
            }

            markOccupied(occupied, row, col, widthUnits, heightUnits);
            placements.add(new Placement(row, col, widthUnits, heightUnits));
            rowCount = Math.max(rowCount, row + heightUnits);
            cursorRow = nextRow;
            cursorCol = nextCol;
        }

        return new PlanResult(placements, Math.max(rowCount, itemCount > 0 ? 1 : 0));
    }

    private static int[] findSlotBackfill(List<boolean[]> occupied,
                                          int spanCount,
                                          int widthUnits,
                                          int heightUnits) {
        // Always terminates: rows are added on demand, and a fresh empty region fits any width up
        // to spanCount, so the scan stops at the first unused rows at the latest.
        for (int row = 0; ; row++) {
            ensureRows(occupied, spanCount, row + heightUnits);
            // Only start columns where the item fits horizontally are tried.
            for (int col = 0; col <= spanCount - widthUnits; col++) {
                if (isFree(occupied, row, col, widthUnits, heightUnits)) {
                    return new int[]{row, col};
                }
            }
        }
    }

    private static int[] findSlotSequential(List<boolean[]> occupied,
                                            int spanCount,
                                            int widthUnits,
                                            int heightUnits,
                                            int startRow,
                                            int startCol) {
        int row = Math.max(0, startRow);
        int col = Math.max(0, startCol);

        while (true) {
            ensureRows(occupied, spanCount, row + heightUnits);
            // The start column leaves too little room, so the search wraps to the next row.
            if (col > spanCount - widthUnits) {
                row++;
                col = 0;
                continue;
            }
            if (isFree(occupied, row, col, widthUnits, heightUnits)) {
                return new int[]{row, col};
            }
            col++;
            if (col > spanCount - widthUnits) {
                row++;
                col = 0;
            }
        }
    }

    /**
     * Grows the table with empty rows so isFree and markOccupied can index every row the item
     * would cover.
     */
    private static void ensureRows(List<boolean[]> occupied,
                                   int spanCount,
                                   int requiredRows) {
        while (occupied.size() < requiredRows) {
            occupied.add(new boolean[spanCount]);
        }
    }

    private static boolean isFree(List<boolean[]> occupied,
                                  int row, int col,
                                  int widthUnits, int heightUnits) {
        for (int r = row; r < row + heightUnits; r++) {
            for (int c = col; c < col + widthUnits; c++) {
                if (occupied.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void markOccupied(List<boolean[]> occupied,
                                     int row, int col,
                                     int widthUnits, int heightUnits) {
        for (int r = row; r < row + heightUnits; r++) {
            for (int c = col; c < col + widthUnits; c++) {
                occupied.get(r)[c] = true;
            }
        }
    }

    /**
     * Values below 1 become 1 and values above spanCount become spanCount, so an item never needs
     * more columns than the grid has.
     */
    private static int clampUnits(int units, int spanCount) {
        if (units < 1) {
            return 1;
        }
        return Math.min(units, spanCount);
    }
}
