/*
 * Shows a tappable card for an ongoing item: icon, bold title, optional count, optional status
 * tag, subtitle and a right arrow. The constructor inflates the layout and gives the root a
 * `GarriMexOngoingCardDrawable` that starts transparent. Each `bind` recolors that drawable and
 * styles all text from `ConfigDefaults.StyleConfig`, not from a per-call style object. `bind`
 * hides the module and returns false when the data is null or not visible.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class GarriMexFaqOngoingModule extends RelativeLayout {

    /**
     * Caller-filled holder read once per bind. An empty `countText` or `statusText` hides that
     * part, while the title and subtitle are always rendered.
     */
    public static class OngoingData {
        public boolean visible;
        /** Icon key passed to Styles.reRenderImageView. */
        public String icon;
        public String title;
        public String subtitle;
        public String countText;
        public String statusText;
        public View.OnClickListener clickListener;
    }

    private RelativeLayout rootLayout;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvCount;
    private TextView tvStatus;
    private TextView tvSubtitle;
    private ImageView ivArrow;
    private GarriMexOngoingCardDrawable ongoingCardDrawable;

    public GarriMexFaqOngoingModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqOngoingModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexFaqOngoingModule(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_ongoing_module"), this);
        rootLayout = findViewById(ResResolver.getViewId("garrimex_rl_ongoing_root"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_ongoing_icon"));
        ivArrow = findViewById(ResResolver.getViewId("garrimex_iv_ongoing_arrow"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_title"));
        tvCount = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_count"));
        tvStatus = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_status"));
        tvSubtitle = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_subtitle"));

        // The drawable is created once with transparent colors and attached as the root
        // background; `bind` later sets its real border and link colors through `setColors`.
        ongoingCardDrawable = new GarriMexOngoingCardDrawable(context, Color.TRANSPARENT, Color.TRANSPARENT);
        rootLayout.setBackground(ongoingCardDrawable);
    }

    public boolean bind(@Nullable OngoingData data) {
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }

        setVisibility(VISIBLE);

        // The border uses `borderColor` at the configured `borderAlpha`, and the link color is
        // fully opaque. Both are read at bind time, so later changes to the defaults take effect
        // on the next bind.
        int borderLineColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor,
                ConfigDefaults.StyleConfig.borderAlpha);
        int linkColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 1.0);
        if (ongoingCardDrawable != null) {
            ongoingCardDrawable.setColors(borderLineColor, linkColor);
        }

        // The item icon and the fixed right-arrow icon are both tinted with the opaque link color.
        int arrowColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 1.0);
        Styles.reRenderImageView(ivIcon, data.icon, arrowColor);
        Styles.reRenderImageView(ivArrow, "garrimex_svg_ic_arrow_right", arrowColor);

        Styles.reRenderTextView(tvTitle, data.title,
                Styles.getColor(ConfigDefaults.StyleConfig.iconColor), true, 14);
        Styles.applyBoldTypeface(tvTitle);

        renderOptionalText(tvCount, data.countText, 12,
                Styles.getColor(ConfigDefaults.StyleConfig.buttonColor));
        applyOngoingStatusTag(tvStatus, data.statusText);
        Styles.reRenderTextView(tvSubtitle, data.subtitle,
                Styles.getColor(ConfigDefaults.StyleConfig.iconColor), true, 14);

        setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * The boolean passed on is true only for non-empty content, whereas the other calls in this
     * module pass true unconditionally.
     */
    private void renderOptionalText(TextView textView, @Nullable String content, int textSizeSp, int textColor) {
        Styles.reRenderTextView(textView, content, textColor, !TextUtils.isEmpty(content), textSizeSp);
    }

    /**
     * Builds the status tag. A null view is ignored and empty text hides it. Otherwise it shows
     * single-line `buttonColor` text on a background of the same color at 0.3 alpha, centered,
     * with a minimum height of 20dp.
     */
    private static void applyOngoingStatusTag(TextView tv, @Nullable String text) {
        if (tv == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(GONE);
            return;
        }
        tv.setVisibility(VISIBLE);
        int bg = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.buttonColor, 0.3f);
        int fg = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
        Styles.reRenderTextView(tv, text, fg, true, 12);
        tv.setIncludeFontPadding(false);
        tv.setSingleLine(true);
        tv.setMinHeight(Styles.dpToPx(tv.getContext(), 20f));
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(Styles.getDrawable(bg, 999));
    }
}
