/*
 * Shows a card that summarizes the latest ticket conversation. The constructor inflates a layout
 * found by resource name and looks up each child view once, keeping them in final fields. `bind`
 * hides the whole module and returns false when there is no data or the data is not visible.
 * Otherwise it styles an optional title row from the "titleBar" object of a JSON style, then
 * renders the sender label, summary, unread dot, time and continue link. The card fill is laid out
 * against the title row, and that layout is posted to run later when the bar is separated. The
 * card, outer and fill containers are exposed through getters so callers can style them further.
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

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.InTicketStyleDefaults;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * FAQ module for the latest ticket conversation: optional title bar with icon and title,
 * a card with sender label, summary, optional unread dot, time, and continue link.
 */
public class GarriMexFaqInTicketModule extends FrameLayout {

    /**
     * Values compared against `InTicketData.senderType` in `bind`; any other value, including 0,
     * hides the sender label.
     */
    public static final int SENDER_AGENT = 1;
    public static final int SENDER_PLAYER = 2;

    /**
     * Plain holder that the caller fills and `bind` reads once. A false `visible` hides the
     * module, a `messageTime` of 0 or less hides the time, and a null summary is rendered as an
     * empty string.
     */
    public static class InTicketData {
        public boolean visible;
        public String sectionTitle;
        public String summary;
        public long messageTime;
        public int senderType;
        public boolean hasUnread;
        public View.OnClickListener clickListener;
    }

    private final View titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvSectionTitle;
    private final TextView tvLabel;
    private final TextView tvSummary;
    private final View unreadDot;
    private final TextView tvTime;
    private final TextView tvContinue;
    private final ViewGroup outer;
    private final ViewGroup card;
    private final View cardFill;

    public GarriMexFaqInTicketModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqInTicketModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexFaqInTicketModule(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clipping is turned off here and on `outer` below, so child drawing is not cut at the
        // bounds or padding of either container.
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);
        // The layout and view ids are resolved by name at runtime, so these strings must match the
        // resource names exactly.
        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_in_ticket_module"), this);
        outer = findViewById(ResResolver.getViewId("garrimex_in_ticket_outer"));
        card = findViewById(ResResolver.getViewId("garrimex_in_ticket_card"));
        cardFill = findViewById(ResResolver.getViewId("garrimex_in_ticket_card_fill"));
        titleRow = findViewById(ResResolver.getViewId("garrimex_in_ticket_title_row"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_in_ticket_title_icon"));
        tvSectionTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_section_title"));
        tvLabel = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_label"));
        tvSummary = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_summary"));
        unreadDot = findViewById(ResResolver.getViewId("garrimex_v_in_ticket_unread"));
        tvTime = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_time"));
        tvContinue = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_continue"));
        // Only `outer` is null-checked. `bind` uses the title row, text views, unread dot and card
        // fill directly, so the layout must contain them.
        if (outer != null) {
            outer.setClipChildren(false);
            outer.setClipToPadding(false);
        }
    }

    /**
     * Chooses the title row background in order of precedence. An enabled gradient with at least
     * two resolved colors wins. Otherwise, a fill hex or style background hex that looks like a
     * color gives a solid color, falling back to `borderColor`. With neither, the background is
     * transparent. For example, an enabled gradient that resolves to a single color falls through
     * to the solid-color checks.
     */
    private void applyTitleBarBackground(@Nullable JSONObject styleObject) {
        JSONObject titleBar = styleObject != null ? styleObject.optJSONObject("titleBar") : null;
        JSONObject gradient = titleBar != null ? titleBar.optJSONObject("gradient") : null;
        if (HelpCenterCardShell.isGradientEnabled(gradient)) {
            int[] gradientColors = HelpCenterCardShell.resolveGradientColorInts(gradient, titleBar);
            if (gradientColors != null && gradientColors.length >= 2) {
                GradientDrawable gradientDrawable = new GradientDrawable(
                        HelpCenterCardShell.resolveGradientOrientation(gradient),
                        gradientColors);
                titleRow.setBackground(gradientDrawable);
                return;
            }
        }
        String fillHex = HelpCenterCardShell.resolveFillColorHex(titleBar);
        String backgroundHex = HelpCenterCardShell.resolveBackgroundHex(styleObject);
        if (HelpCenterTitleBar.looksLikeColorHex(fillHex)
                || HelpCenterTitleBar.looksLikeColorHex(backgroundHex)) {
            int bg = HelpCenterTitleBar.resolveTitleBarBackgroundColorInt(
                    styleObject, ConfigDefaults.StyleConfig.borderColor);
            titleRow.setBackgroundColor(bg);
        } else {
            titleRow.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns the view found in the constructor; it is null if the layout lacks that id.
     */
    @Nullable
    public ViewGroup getCard() {
        return card;
    }

    @Nullable
    public ViewGroup getOuter() {
        return outer;
    }

    @Nullable
    public View getCardFill() {
        return cardFill;
    }

    /**
     * Returns true only when the module is shown. Style values are resolved from `styleObject` on
     * every call, and a null style falls back to the `ConfigDefaults.StyleConfig` colors.
     */
    public boolean bind(InTicketData data, @Nullable JSONObject styleObject) {
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);

        // `titleBar` is null when there is no style object, which makes the mode default to
        // separated and skips the bold and icon settings below.
        JSONObject titleBar = styleObject != null
                ? styleObject.optJSONObject("titleBar") : null;

        // Title bar mode: 0 = hidden, 1 = separated bar, 2 = transparent bar
        int titleBarMode = titleBar != null
                ? titleBar.optInt("mode", HelpCenterTitleBar.MODE_SEPARATED)
                : HelpCenterTitleBar.MODE_SEPARATED;

        // A hidden bar also drops its background, so a gradient from an earlier bind does not
        // remain on the view.
        if (titleBarMode == HelpCenterTitleBar.MODE_NONE) {
            titleRow.setVisibility(GONE);
            titleRow.setBackground(null);
        } else {
            titleRow.setVisibility(VISIBLE);
            // In integrated mode the bar stays visible but transparent; every other non-hidden
            // mode goes through the gradient, fill and transparent precedence.
            if (titleBarMode == HelpCenterTitleBar.MODE_INTEGRATED) {
                titleRow.setBackgroundColor(Color.TRANSPARENT);
            } else {
                applyTitleBarBackground(styleObject);
            }

            String titleHex = HelpCenterCardShell.resolveTitleColorHex(styleObject,
                    ConfigDefaults.StyleConfig.iconColor,
                    ConfigDefaults.StyleConfig.borderColor);
            // An empty resolved title color falls back to `iconColor`.
            if (TextUtils.isEmpty(titleHex)) {
                titleHex = ConfigDefaults.StyleConfig.iconColor;
            }
            int titleColor = Styles.getColorWithAlpha(titleHex, 1.0);
            // The typeface is reset before rendering, so bold applied by an earlier bind does not
            // persist when `titleBold` is now false.
            tvSectionTitle.setTypeface(Typeface.DEFAULT);
            Styles.reRenderTextView(tvSectionTitle, data.sectionTitle, titleColor, true, 14);
            // A missing "titleBold" key counts as true, but with no `titleBar` object the title
            // stays in the default typeface.
            if (titleBar != null && titleBar.optBoolean("titleBold", true)) {
                Styles.applyBoldTypeface(tvSectionTitle);
            }
            Styles.loadIconOrHide(ivTitleIcon, titleBar != null ? JsonHelper.optString(titleBar, "icon") : "");
        }

        // This is true only in separated mode with a visible row; the row is always made visible
        // in that mode above, so the mode check decides it.
        final boolean separated = titleBarMode == HelpCenterTitleBar.MODE_SEPARATED
                && titleRow.getVisibility() == VISIBLE;
        Runnable update = () -> HelpCenterCardShell.layoutCardFill(cardFill, titleRow, separated);
        // In separated mode the fill layout is posted to the title row's queue and runs after the
        // current pass; in the other modes it runs at once during `bind`.
        if (separated) {
            titleRow.post(update);
        } else {
            update.run();
        }

        int bodyTextColor = HelpCenterCardShell.resolveTextColorInt(styleObject,
                ConfigDefaults.StyleConfig.iconColor,
                ConfigDefaults.StyleConfig.borderColor);
        // The label text uses `buttonColor` at full strength, and its background uses the same
        // color at a style-configured alpha. Secondary text (time and continue) uses the body text
        // color at a separate configured alpha.
        int labelBgBase = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
        int labelBg = Styles.getColorWithAlpha(labelBgBase,
                InTicketStyleDefaults.resolveInTicketLabelBackgroundAlpha(styleObject));
        int subColor = Styles.getColorWithAlpha(bodyTextColor,
                InTicketStyleDefaults.resolveInTicketSecondaryTextAlpha(styleObject));

        int senderType = data.senderType;
        if (senderType == SENDER_AGENT || senderType == SENDER_PLAYER) {
            String label = senderType == SENDER_AGENT
                    ? ResResolver.getString("garrimex_sender_agent")
                    : ResResolver.getString("garrimex_sender_player");
            Styles.reRenderTextView(tvLabel, label, labelBgBase, true, 12);
            tvLabel.setIncludeFontPadding(false);
            tvLabel.setGravity(Gravity.CENTER);
            tvLabel.setBackground(Styles.getDrawable(labelBg, 999));
        } else {
            tvLabel.setVisibility(GONE);
        }

        Styles.reRenderTextView(tvSummary, data.summary != null ? data.summary : "", bodyTextColor, true, 14);

        if (data.hasUnread) {
            unreadDot.setVisibility(VISIBLE);
            unreadDot.setBackground(Styles.getDrawable(Color.RED, 999));
        } else {
            unreadDot.setVisibility(GONE);
        }

        // The time is shown only for positive timestamps and is formatted with the pattern
        // yyyy-MM-dd HH:mm.
        if (data.messageTime > 0) {
            Styles.reRenderTextView(tvTime, DateFormatUtil.dateFormat(data.messageTime, "yyyy-MM-dd HH:mm"), subColor, true, 12);
        } else {
            tvTime.setVisibility(GONE);
        }

        String continueText = ResResolver.getString("garrimex_continue_conversation");
        // An empty resource string gives empty text instead of a lone " >".
        Styles.reRenderTextView(tvContinue, TextUtils.isEmpty(continueText) ? "" : (continueText + " >"), subColor, true, 12);

        // The same listener goes on the whole module and on the continue link, so tapping either
        // runs the same action; a null listener is passed through unchanged.
        setOnClickListener(data.clickListener);
        tvContinue.setOnClickListener(data.clickListener);
        return true;
    }
}
