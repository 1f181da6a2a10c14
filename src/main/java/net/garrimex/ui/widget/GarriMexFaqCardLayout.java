/*
 * Card of FAQ entries with a title row that is shown only while its icon or its title text is
 * visible. setup picks a vertical list or a two-column grid in which footer items take the full
 * width. It replaces every item decoration with one gap decoration suited to that mode, then
 * attaches the adapter.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * A card of FAQ entries under an optional title row: one column as a list, or a two-column grid.
 */
public class GarriMexFaqCardLayout extends LinearLayout {

    private static final int GRID_SPAN_COUNT = 2;

    private final LinearLayout titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvTitle;
    private final RecyclerView rvItems;

    public GarriMexFaqCardLayout(Context context) {
        this(context, null);
    }

    public GarriMexFaqCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_card"), this);
        titleRow = findViewById(ResResolver.getViewId("garrimex_ll_faq_card_title"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_faq_card_title_icon"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_faq_card_title"));
        rvItems = findViewById(ResResolver.getViewId("garrimex_rv_faq_card"));
        // Nested scrolling is turned off, so the list does not take part in nested scrolling with
        // an enclosing scroll container.
        rvItems.setNestedScrollingEnabled(false);
    }

    public void updateTitleIcon(boolean visible, String iconUrl) {
        if (visible) {
            Styles.loadIconOrHide(ivTitleIcon, iconUrl);
        } else {
            ivTitleIcon.setVisibility(GONE);
        }
        // Each title update ends here, so the row follows the latest visibility of both parts.
        updateTitleRow();
    }

    public void updateTitleText(boolean visible, String title) {
        Styles.reRenderTextView(tvTitle, title, Styles.getColor(ConfigDefaults.StyleConfig.iconColor), visible, 16);
        if (visible) {
            Styles.applyBoldTypeface(tvTitle);
        }
        updateTitleRow();
    }

    private void updateTitleRow() {
        // Example: icon hidden and title visible leaves the row visible. Both hidden makes the row
        // GONE, so no empty row space remains.
        boolean any = ivTitleIcon.getVisibility() == VISIBLE || tvTitle.getVisibility() == VISIBLE;
        titleRow.setVisibility(any ? VISIBLE : GONE);
    }

    public void setup(boolean displayAsList, final FaqCardLayoutAdapter adapter) {
        if (displayAsList) {
            rvItems.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            GridLayoutManager grid = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A footer position takes both spans and sits alone on a full-width row; every
                    // other item takes one of the two columns.
                    return adapter.isFooterPosition(position) ? GRID_SPAN_COUNT : 1;
                }
            });
            rvItems.setLayoutManager(grid);
        }
        // Clearing old decorations first makes setup safe to call again. Without it, each call
        // would add another gap and the spacing would grow.
        while (rvItems.getItemDecorationCount() > 0) {
            rvItems.removeItemDecorationAt(0);
        }
        rvItems.addItemDecoration(FaqItemGapDecoration.create(getContext(), displayAsList));
        rvItems.setAdapter(adapter);
    }
}
