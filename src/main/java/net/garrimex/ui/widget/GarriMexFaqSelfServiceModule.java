/*
 * Builds and fills a self-service card: an optional title row over a padded RecyclerView laid out
 * by SelfServiceFlowLayoutManager in four columns. The constructor inflates the layout, looks up
 * the child views and records the title row's padding. It also installs the layout manager and a
 * SelfServiceGridAdapter, and both stay in place for the view's life. Each bind() call restyles
 * the title row and card fill from a JSON style, pushes item style, click listener and items into
 * the adapter, then resets the list height. It finally queues a post-layout check that can raise
 * that height to the flow layout's content height.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.HelpCenterItemStyleDefaults;
import net.garrimex.data.localize.config.SelfServiceStyleDefaults;
import net.garrimex.ui.adapter.faq.home.SelfServiceGridAdapter;
import net.garrimex.ui.adapter.faq.home.SelfServiceModuleItem;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * Self-service card: an optional title row above a four-column flow grid of entries. bind() hides
 * the whole module when showSelfServiceModule is off or there are no items.
 */
public class GarriMexFaqSelfServiceModule extends FrameLayout {

    /**
     * Column count handed to the flow layout manager; each row of the grid is split into this many
     * spans.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * Minimum height of one grid row unit, converted to pixels in the constructor and passed to
     * the layout manager as its row unit.
     */
    private static final int MIN_ROW_UNIT_HEIGHT_DP = 76;

    private final ViewGroup outer;
    private final ViewGroup card;
    private final View cardFill;
    private final View titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvSectionTitle;
    private final RecyclerView rvItems;
    private final SelfServiceGridAdapter adapter;
    /**
     * 8dp converted to pixels once, used as both the horizontal and the vertical gap between grid
     * cells.
     */
    private final int gapPx;
    /**
     * The title row's inflated padding, captured once so restoreTitleRowPadding can put it back
     * after a background change, since a new background can alter a view's padding; all four are 0
     * when the row is missing.
     */
    private final int titlePadL;
    private final int titlePadT;
    private final int titlePadR;
    private final int titlePadB;

    public GarriMexFaqSelfServiceModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqSelfServiceModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clipping is turned off here and on the outer view so child content can draw past these
     * views' bounds and padding.
     */
    public GarriMexFaqSelfServiceModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_self_service_module"), this);
        outer = findViewById(ResResolver.getViewId("garrimex_self_service_outer"));
        card = findViewById(ResResolver.getViewId("garrimex_self_service_card"));
        cardFill = findViewById(ResResolver.getViewId("garrimex_self_service_card_fill"));
        titleRow = findViewById(ResResolver.getViewId("garrimex_self_service_title_row"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_self_service_title_icon"));
        tvSectionTitle = findViewById(ResResolver.getViewId("garrimex_tv_self_service_title"));
        rvItems = findViewById(ResResolver.getViewId("garrimex_rv_self_service"));
        titlePadL = titleRow != null ? titleRow.getPaddingLeft() : 0;
        titlePadT = titleRow != null ? titleRow.getPaddingTop() : 0;
        titlePadR = titleRow != null ? titleRow.getPaddingRight() : 0;
        titlePadB = titleRow != null ? titleRow.getPaddingBottom() : 0;
        if (outer != null) {
            outer.setClipChildren(false);
            outer.setClipToPadding(false);
        }

        // The list is set up for use inside a parent: nested scrolling off and no fixed size,
        // because its height depends on the bound item count.
        gapPx = Styles.dpToPx(context, 8);
        int rowUnitPx = Styles.dpToPx(context, MIN_ROW_UNIT_HEIGHT_DP);
        rvItems.setLayoutManager(new SelfServiceFlowLayoutManager(SPAN_COUNT, gapPx, gapPx, rowUnitPx));
        rvItems.setNestedScrollingEnabled(false);
        rvItems.setHasFixedSize(false);

        adapter = new SelfServiceGridAdapter(context);
        rvItems.setAdapter(adapter);
    }

    /**
     * Applies one inset on all four sides of the list, resolved from the item style in dp. With
     * clipToPadding off, items can draw into that padding.
     */
    private void applyContentInsetFromItem(@Nullable JSONObject itemStyle) {
        if (rvItems == null) {
            return;
        }
        int insetDp = resolveContentInsetDp(itemStyle);
        int insetPx = Styles.dpToPx(getContext(), insetDp);
        rvItems.setPadding(insetPx, insetPx, insetPx, insetPx);
        rvItems.setClipToPadding(false);
    }

    /**
     * Package-visible static wrapper; a null item style is passed straight to the defaults helper,
     * which resolves the dp value.
     */
    static int resolveContentInsetDp(@Nullable JSONObject itemStyle) {
        return HelpCenterItemStyleDefaults.resolveItemSpaceDp(itemStyle);
    }

    /**
     * Chooses the title row background in order: a gradient when it is enabled and yields at least
     * two colors. Otherwise a solid color when either the title bar fill or the top-level
     * background hex looks like a color. Otherwise transparent. Every path ends by restoring the
     * captured padding.
     */
    private void applyTitleBarBackground(@Nullable JSONObject style) {
        if (titleRow == null) {
            return;
        }
        JSONObject titleBarStyle = style != null ? style.optJSONObject("titleBar") : null;
        JSONObject gradientStyle = titleBarStyle != null ? titleBarStyle.optJSONObject("gradient") : null;
        if (HelpCenterCardShell.isGradientEnabled(gradientStyle)) {
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(gradientStyle, titleBarStyle);
            // GradientDrawable needs two or more colors; a null or one-color result falls through
            // to the solid-color branch.
            if (colors != null && colors.length >= 2) {
                GradientDrawable gradientDrawable = new GradientDrawable(
                        HelpCenterCardShell.resolveGradientOrientation(gradientStyle), colors);
                titleRow.setBackground(gradientDrawable);
                restoreTitleRowPadding();
                return;
            }
        }
        String titleFillRaw = HelpCenterCardShell.resolveFillColorHex(titleBarStyle);
        String topRaw = HelpCenterCardShell.resolveBackgroundHex(style);
        // Either key is enough to apply a color; the color itself is resolved from the whole style
        // with borderColor as its fallback.
        boolean titleFillSet = HelpCenterTitleBar.looksLikeColorHex(titleFillRaw)
                || HelpCenterTitleBar.looksLikeColorHex(topRaw);
        if (titleFillSet) {
            int backgroundColor = HelpCenterTitleBar.resolveTitleBarBackgroundColorInt(style,
                    ConfigDefaults.StyleConfig.borderColor);
            titleRow.setBackgroundColor(backgroundColor);
        } else {
            titleRow.setBackgroundColor(Color.TRANSPARENT);
        }
        restoreTitleRowPadding();
    }

    private void restoreTitleRowPadding() {
        if (titleRow == null) {
            return;
        }
        titleRow.setPadding(titlePadL, titlePadT, titlePadR, titlePadB);
    }

    /**
     * Returns the list to WRAP_CONTENT, so that a fixed height set by an earlier
     * applySafeHeightFallback does not carry over to a new item set. Layout params are only re-set
     * when the height actually changes.
     */
    private void resetInnerRecyclerHeight() {
        ViewGroup.LayoutParams lp = rvItems.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rvItems.setLayoutParams(lp);
        }
    }

    // After layout, grows the list to the flow layout's content height if it was measured shorter.
    private void applySafeHeightFallback() {
        rvItems.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager lm = rvItems.getLayoutManager();
                if (!(lm instanceof SelfServiceFlowLayoutManager)) {
                    return;
                }
                int contentH = ((SelfServiceFlowLayoutManager) lm).getContentHeight();
                if (contentH <= 0) {
                    return;
                }
                ViewGroup.LayoutParams lp = rvItems.getLayoutParams();
                if (lp == null) {
                    return;
                }
                // Uses the larger of measured and laid-out height. For example, with contentH
                // 240px and a measured height of 160px, lp.height becomes 240. The lp.height !=
                // contentH test stops the same height from being applied again.
                int currentH = Math.max(rvItems.getMeasuredHeight(), rvItems.getHeight());
                if (currentH < contentH && lp.height != contentH) {
                    lp.height = contentH;
                    rvItems.setLayoutParams(lp);
                }
            }
        });
    }

    public ViewGroup getOuter() {
        return outer;
    }

    public View getCard() {
        return card;
    }

    public View getCardFill() {
        return cardFill;
    }

    /**
     * Returns false and hides the module when the config flag is off or items is null or empty.
     * Otherwise it shows the module, styles it and loads the items, then returns true.
     */
    public boolean bind(
            String sectionTitle,
            JSONObject style,
            List<SelfServiceModuleItem> items,
            SelfServiceGridAdapter.OnSelfServiceItemClickListener listener) {
        if (!ConfigDefaults.HelpCenterConfig.showSelfServiceModule || items == null || items.isEmpty()) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);

        RecyclerView.LayoutManager lm = rvItems.getLayoutManager();
        // The sequential fill mode is set again on every bind, not just once at construction.
        if (lm instanceof SelfServiceFlowLayoutManager) {
            ((SelfServiceFlowLayoutManager) lm).setFillMode(SelfServiceGridPlanner.FillMode.SEQUENTIAL);
        }

        // A null style becomes an empty object, so the optJSONObject calls below need no null
        // checks. With no titleBar, the mode defaults to separated.
        JSONObject safeStyle = style != null ? style : new JSONObject();
        final JSONObject titleBarJson = safeStyle.optJSONObject("titleBar");
        // Title bar mode: 0 hides the title row, 2 keeps it transparent, other values apply the styled background.
        int titleMode = titleBarJson != null ? titleBarJson.optInt("mode", HelpCenterTitleBar.MODE_SEPARATED) : HelpCenterTitleBar.MODE_SEPARATED;
        final boolean separated;
        if (titleMode == HelpCenterTitleBar.MODE_NONE) {
            titleRow.setVisibility(GONE);
            titleRow.setBackground(null);
            separated = false;
            restoreTitleRowPadding();
        } else {
            titleRow.setVisibility(VISIBLE);
            if (titleMode == HelpCenterTitleBar.MODE_INTEGRATED) {
                titleRow.setBackgroundColor(Color.TRANSPARENT);
            } else {
                applyTitleBarBackground(safeStyle);
            }
            String titleHex = SelfServiceStyleDefaults.resolveSectionTitleColorHex(safeStyle, ConfigDefaults.StyleConfig.iconColor);
            if (TextUtils.isEmpty(titleHex)) {
                titleHex = ConfigDefaults.StyleConfig.iconColor;
            }
            int titleColor = Styles.getColorWithAlpha(titleHex, 1d);
            tvSectionTitle.setTypeface(Typeface.DEFAULT);
            Styles.reRenderTextView(tvSectionTitle, sectionTitle, titleColor, true, 14);
            if (titleBarJson == null || titleBarJson.optBoolean("titleBold", true)) {
                Styles.applyBoldTypeface(tvSectionTitle);
            }
            Styles.loadIconOrHide(ivTitleIcon, titleBarJson != null ? JsonHelper.optString(titleBarJson, "icon") : "");
            // The row was just made visible above, so separated is true exactly when the mode is
            // MODE_SEPARATED.
            separated = (titleMode == HelpCenterTitleBar.MODE_SEPARATED) && (titleRow.getVisibility() == VISIBLE);
        }
        Runnable applyCardFill = new Runnable() {
            @Override
            public void run() {
                HelpCenterCardShell.layoutCardFill(cardFill, titleRow, separated);
            }
        };
        // In separated mode the card-fill layout is posted to run after the title row's pending
        // layout. In the other modes it is applied at once.
        if (separated) {
            titleRow.post(applyCardFill);
        } else {
            applyCardFill.run();
        }

        // itemStyle may be null here; the inset and adapter style then come from their defaults.
        JSONObject itemStyle = safeStyle.optJSONObject("item");
        applyContentInsetFromItem(itemStyle);
        String entryTextHex = SelfServiceStyleDefaults.resolveEntryTextColorHex(safeStyle, ConfigDefaults.StyleConfig.iconColor);
        if (TextUtils.isEmpty(entryTextHex)) {
            entryTextHex = ConfigDefaults.StyleConfig.iconColor;
        }
        int textColor = Styles.getColorWithAlpha(entryTextHex, 1d);

        // Style and listener go to the adapter before update(items), so rows bound by the update
        // use the current style and listener.
        adapter.setItemStyle(itemStyle, textColor);
        adapter.setOnSelfServiceItemClickListener(listener);
        adapter.update(items);
        // The height is reset to wrap before the fallback is queued, so the posted check compares
        // against the list's natural height.
        resetInnerRecyclerHeight();
        applySafeHeightFallback();
        return true;
    }
}
