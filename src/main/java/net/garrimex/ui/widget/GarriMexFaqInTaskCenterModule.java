/*
 * FrameLayout card for a FAQ or ticket entry in the Task Center. The constructor inflates a layout
 * and finds each child by resource name, and the getters expose the outer container, card and card
 * fill so callers can style them. bind takes an InTaskCenterData and an optional style JSON: it
 * hides the whole view when there is nothing to show, otherwise it sets the title bar by mode and
 * then fills the count badge, title, unread dot, time, status tag and view-details link. The
 * badge, dot, time and status are set either visible or gone on every call, so binding again does
 * not leave stale parts showing.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.garrimex.common.ConfigDefaults.StyleConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.InTaskCenterStyleDefaults;
import net.garrimex.ui.task.TaskStatusViewModeHelper;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * FAQ card for Task Center in-task entry.
 *
 * @dependency ResResolver, TaskStatusViewModeHelper, InTaskCenterStyleDefaults
 */
public class GarriMexFaqInTaskCenterModule extends FrameLayout {

    /**
     * Children are resolved by resource name, and outer is null-checked before it is used.
     */
    private final ViewGroup outer;
    private final ViewGroup card;
    private final View cardFill;
    private final View titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvSectionTitle;
    private final TextView tvCount;
    private final TextView tvTitle;
    private final View unreadDot;
    private final TextView tvTime;
    private final TextView tvStatus;
    private final TextView tvViewDetails;

    public GarriMexFaqInTaskCenterModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqInTaskCenterModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexFaqInTaskCenterModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turning off clipping here and on outer lets children draw outside their parent's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);

        // Inflating with this view as parent attaches the layout's views directly under the
        // module.
        View.inflate(
                context,
                ResResolver.getLayoutId("garrimex_layout_faq_in_task_center_module"),
                this
        );

        outer = findViewById(ResResolver.getViewId("garrimex_in_task_center_outer"));
        card = findViewById(ResResolver.getViewId("garrimex_in_task_center_card"));
        cardFill = findViewById(ResResolver.getViewId("garrimex_in_task_center_card_fill"));
        titleRow = findViewById(ResResolver.getViewId("garrimex_in_task_center_title_row"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_in_task_center_title_icon"));
        tvSectionTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_section_title"));
        tvCount = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_count"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_title"));
        unreadDot = findViewById(ResResolver.getViewId("garrimex_v_in_task_center_unread"));
        tvTime = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_time"));
        tvStatus = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_status"));
        tvViewDetails = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_view_details"));

        if (outer != null) {
            outer.setClipChildren(false);
            outer.setClipToPadding(false);
        }
    }

    /**
     * Zero or negative counts hide the badge. Its minimum width equals its 20dp minimum height,
     * and the radius is half that height, so "3" shows as a circle while "128" stretches into a
     * pill with 6dp side padding. The fill is the title color at 40% opacity.
     */
    private void applyCountBadge(int count, int titleColor) {
        if (count <= 0) {
            tvCount.setVisibility(GONE);
            return;
        }

        int diameterPx = Styles.dpToPx(getContext(), 20f);
        int radiusPx = diameterPx / 2;
        int paddingHorizontalPx = Styles.dpToPx(getContext(), 6f);
        int backgroundColor = Styles.getColorWithAlpha(titleColor, 0.4f);

        Styles.reRenderTextView(tvCount, String.valueOf(count), titleColor, true, 12);
        tvCount.setIncludeFontPadding(false);
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setMinHeight(diameterPx);
        tvCount.setMinWidth(diameterPx);
        tvCount.setPadding(paddingHorizontalPx, 0, paddingHorizontalPx, 0);
        tvCount.setBackground(Styles.getDrawable(backgroundColor, radiusPx));
        tvCount.setVisibility(VISIBLE);
    }

    /**
     * A null or empty text hides the tag; a radius of 999 rounds the ends fully at any usual
     * height.
     */
    private void applyStatusTag(String statusText, int statusTextColor, int statusBackgroundColor) {
        if (TextUtils.isEmpty(statusText)) {
            tvStatus.setVisibility(GONE);
            return;
        }

        Styles.reRenderTextView(tvStatus, statusText, statusTextColor, true, 12);
        tvStatus.setIncludeFontPadding(false);
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setBackground(Styles.getDrawable(statusBackgroundColor, 999));
        tvStatus.setVisibility(VISIBLE);
    }

    /**
     * Order: {@code titleBar.gradient} → title bar fill or root background color → transparent.
     */
    private void applyTitleBarBackground(@Nullable JSONObject taskInnerStyle) {
        JSONObject titleBar = taskInnerStyle != null ? taskInnerStyle.optJSONObject("titleBar") : null;
        JSONObject gradient = titleBar != null ? titleBar.optJSONObject("gradient") : null;
        if (HelpCenterCardShell.isGradientEnabled(gradient)) {
            int[] parsed = HelpCenterCardShell.resolveGradientColorInts(gradient, titleBar);
            // A gradient needs at least two parsed colors; otherwise the code falls through to a
            // solid color.
            if (parsed != null && parsed.length >= 2) {
                GradientDrawable gradientDrawable = new GradientDrawable(
                        HelpCenterCardShell.resolveGradientOrientation(gradient),
                        parsed
                );
                titleRow.setBackground(gradientDrawable);
                return;
            }
        }
        String titleFill = HelpCenterCardShell.resolveFillColorHex(titleBar);
        String bg = HelpCenterCardShell.resolveBackgroundHex(taskInnerStyle);
        // A solid fill is applied only when the title bar fill or the root background looks like a
        // color hex; the resolver then picks the color, with the border color as fallback.
        if (!HelpCenterTitleBar.looksLikeColorHex(titleFill) && !HelpCenterTitleBar.looksLikeColorHex(bg)) {
            titleRow.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        int fill = HelpCenterTitleBar.resolveTitleBarBackgroundColorInt(
                taskInnerStyle,
                StyleConfig.borderColor
        );
        titleRow.setBackgroundColor(fill);
    }

    public ViewGroup getOuter() {
        return outer;
    }

    public ViewGroup getCard() {
        return card;
    }

    public View getCardFill() {
        return cardFill;
    }

    /**
     * Returns false and hides the module when data is null or not visible; otherwise it binds
     * everything and returns true.
     */
    public boolean bind(InTaskCenterData data, JSONObject taskInnerStyle) {
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }

        setVisibility(VISIBLE);
        JSONObject titleBar = taskInnerStyle != null ? taskInnerStyle.optJSONObject("titleBar") : null;
        // Title bar mode: 0 hidden, 1 default (filled), 2 colorless
        int titleBarMode = titleBar != null ? titleBar.optInt("mode", HelpCenterTitleBar.MODE_SEPARATED) : HelpCenterTitleBar.MODE_SEPARATED;
        String titleHex = HelpCenterCardShell.resolveTitleColorHex(
                taskInnerStyle,
                StyleConfig.iconColor,
                StyleConfig.borderColor
        );
        // When the resolver returns nothing, the icon color becomes the title color.
        if (TextUtils.isEmpty(titleHex)) {
            titleHex = StyleConfig.iconColor;
        }
        int titleColor = Styles.getColorWithAlpha(titleHex, 1.0);
        // In MODE_NONE the row is hidden and its background is dropped, so the section title and
        // icon are left untouched.
        if (titleBarMode == HelpCenterTitleBar.MODE_NONE) {
            titleRow.setVisibility(GONE);
            titleRow.setBackground(null);
        } else {
            titleRow.setVisibility(VISIBLE);
            if (titleBarMode == HelpCenterTitleBar.MODE_INTEGRATED) {
                titleRow.setBackgroundColor(Color.TRANSPARENT);
            } else {
                applyTitleBarBackground(taskInnerStyle);
            }
            // The typeface is reset first, so a bold title from an earlier bind does not carry
            // over when "titleBold" is false.
            tvSectionTitle.setTypeface(Typeface.DEFAULT);
            Styles.reRenderTextView(tvSectionTitle, data.sectionTitle, titleColor, true, 14);
            // "titleBold" defaults to true when the key is missing, but without a titleBar object
            // the title stays regular.
            if (titleBar != null && titleBar.optBoolean("titleBold", true)) {
                Styles.applyBoldTypeface(tvSectionTitle);
            }
            Styles.loadIconOrHide(ivTitleIcon, titleBar != null ? JsonHelper.optString(titleBar, "icon") : "");
        }
        // With a visible default title bar, the card fill is laid out after the title row has been measured.
        final boolean separated =
                titleBarMode == HelpCenterTitleBar.MODE_SEPARATED && titleRow.getVisibility() == VISIBLE;
        // separated is fixed before the lambda captures it.
        Runnable layoutCardFill = () -> HelpCenterCardShell.layoutCardFill(
                cardFill,
                titleRow,
                separated
        );
        // With a separated title bar, posting the layout step delays it until the title row has
        // been measured; in the other modes it runs immediately.
        if (separated) {
            titleRow.post(layoutCardFill);
        } else {
            layoutCardFill.run();
        }

        int titleTextColor = HelpCenterCardShell.resolveTextColorInt(
                taskInnerStyle,
                StyleConfig.iconColor,
                StyleConfig.borderColor
        );
        // The button color serves both as the status text color and, with the configured alpha, as
        // the status background.
        int accentColor = Styles.getColor(StyleConfig.buttonColor);
        int statusBackgroundColor = Styles.getColorWithAlpha(
                accentColor,
                InTaskCenterStyleDefaults.resolveInTaskCenterLabelBackgroundAlpha(taskInnerStyle)
        );
        int secondaryTextColor = Styles.getColorWithAlpha(
                titleTextColor,
                InTaskCenterStyleDefaults.resolveInTaskCenterSecondaryTextAlpha(taskInnerStyle)
        );

        applyCountBadge(data.count, titleColor);

        Styles.reRenderTextView(tvTitle, data.title != null ? data.title : "", titleTextColor, true, 14);

        // The unread dot is a fully rounded red shape that is shown only while data.hasUnread is
        // set.
        if (data.hasUnread) {
            unreadDot.setVisibility(VISIBLE);
            unreadDot.setBackground(Styles.getDrawable(Color.parseColor("#FF4747"), 999));
        } else {
            unreadDot.setVisibility(GONE);
        }

        // A time of zero or less hides the time; otherwise it is shown as year-month-day
        // hour:minute in the secondary text color.
        if (data.time > 0) {
            tvTime.setVisibility(VISIBLE);
            Styles.reRenderTextView(
                    tvTime,
                    DateFormatUtil.dateFormat(data.time, "yyyy-MM-dd HH:mm"),
                    secondaryTextColor,
                    true,
                    12
            );
        } else {
            tvTime.setVisibility(GONE);
        }

        // The badge text depends on the list view mode and both status fields, and an empty result
        // hides the tag.
        String statusText = TaskStatusViewModeHelper.resolveListBadgeText(
                data.statusListViewMode,
                data.status,
                data.currentStatus
        );
        applyStatusTag(statusText, accentColor, statusBackgroundColor);

        // When the resource lookup returns empty, the English fallback is used, so the link reads
        // "View >".
        String viewDetailsText = ResResolver.getString("garrimex_view");
        if (TextUtils.isEmpty(viewDetailsText)) {
            viewDetailsText = "View";
        }
        Styles.reRenderTextView(tvViewDetails, viewDetailsText + " >", secondaryTextColor, true, 12);

        // The root and the link share one listener, and a null listener removes any earlier one
        // from both.
        setOnClickListener(data.clickListener);
        tvViewDetails.setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * Plain holder that the caller fills before bind: visible false hides the module, a count of
     * zero or less hides the badge, and a time of zero or less hides the time.
     */
    public static class InTaskCenterData {
        public boolean visible;
        public String sectionTitle;
        public int count;
        public String title;
        public boolean hasUnread;
        public long time;
        public String status;
        public int statusListViewMode;
        public String currentStatus;
        public View.OnClickListener clickListener;
    }
}
