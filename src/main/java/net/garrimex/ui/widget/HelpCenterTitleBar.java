/*
 * Renders an optional title strip for the help center from a JSON style object and a title string.
 * The constructors inflate a fixed layout into the bar and cache its row, icon, title and divider
 * views. bind then decides visibility, display mode, title color and weight, the icon and, in
 * separated mode, the background. The package-level static helpers read the same titleBar
 * sub-object and are the pieces bind delegates to, while gradient, fill and title-color parsing is
 * delegated to HelpCenterCardShell.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.garrimex.common.ConfigDefaults.StyleConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * 帮助中心标题栏。
 *
 * <ul>
 *   <li>{@link #MODE_NONE} - 隐藏</li>
 *   <li>{@link #MODE_SEPARATED} - 标题居左；背景按 titleBar.gradient / 填充色解析（见 {@link HelpCenterCardShell#isGradientEnabled}）</li>
 *   <li>{@link #MODE_INTEGRATED} - 透明容器、标题居中</li>
 * </ul>
 *
 * <p>标题栏样式解析见 {@link HelpCenterCardShell} 中的共享 fill/渐变/title 逻辑。</p>
 */
public class HelpCenterTitleBar extends LinearLayout {

    /**
     * These three values are the only ones resolveMode accepts from titleBar.mode; any other
     * configured integer falls back to the caller's default mode.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SEPARATED = 1;
    public static final int MODE_INTEGRATED = 2;

    /**
     * Cached once in init from the inflated layout. bind uses contentRow, ivIcon and tvTitle
     * directly, while divider is null-checked before use.
     */
    private ImageView ivIcon;
    private TextView tvTitle;
    private View divider;
    private LinearLayout contentRow;

    public HelpCenterTitleBar(Context context) {
        this(context, null);
    }

    public HelpCenterTitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpCenterTitleBar(Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to the bar, so the
     * following findViewById lookups search inside it. Layout and view ids are resolved by name at
     * run time through ResResolver.
     */
    private void init(Context context) {
        inflate(context, ResResolver.getLayoutId("garrimex_layout_help_center_title_bar"), this);
        setOrientation(VERTICAL);
        setClickable(false);
        setFocusable(false);

        contentRow = findViewById(ResResolver.getViewId("garrimex_title_bar_content_row"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_title_bar_icon"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_title_bar_title"));
        divider = findViewById(ResResolver.getViewId("garrimex_title_bar_divider"));
    }

    // ══════════════════════════════════════════════════════
    //  绑定
    // ══════════════════════════════════════════════════════

    /**
     * @param style        样式配置对象
     * @param centerTitle  标题文案（null 或空白时隐藏整个标题栏）
     * @param defaultMode  未配置 {@code titleBar.mode} 或取值无效时的后备显示模式
     */
    public void bind(@Nullable JSONObject style, @Nullable String centerTitle, int defaultMode) {
        // A blank title wins over any configured mode: " " trims to empty and hides the bar even
        // when titleBar.mode is 1 or 2.
        if (shouldHideEntireBar(centerTitle)) {
            setVisibility(GONE);
            return;
        }

        int mode = resolveMode(style, defaultMode);
        if (mode == MODE_NONE) {
            setVisibility(GONE);
            return;
        }

        // Needed because an earlier bind on this same instance may have set GONE.
        setVisibility(VISIBLE);

        // This is null when style is null or has no titleBar object. The helpers below treat null
        // as "use defaults"; for example, isTitleBold returns true.
        JSONObject headerBar = style != null ? style.optJSONObject("titleBar") : null;
        boolean titleBold = isTitleBold(headerBar);
        // The title color hex comes from the shared card-shell logic, with StyleConfig iconColor
        // and borderColor as its defaults. safeGetColor then turns an invalid result into the
        // iconColor default or, failing that, white.
        String titleHex = HelpCenterCardShell.resolveTitleColorHex(
                style, StyleConfig.iconColor, StyleConfig.borderColor);
        int titleColor = safeGetColor(titleHex, StyleConfig.iconColor);

        // Resetting to the plain typeface first lets the bold step below decide boldness afresh on
        // every bind, so a later bind with titleBold false does not keep bold from an earlier one.
        tvTitle.setTypeface(Typeface.DEFAULT);
        Styles.reRenderTextView(tvTitle, centerTitle, titleColor, true, 14);
        if (titleBold) {
            Styles.applyBoldTypeface(tvTitle);
        }

        String iconUrl = resolveIconUrl(style);
        Styles.loadIconOrHide(ivIcon, iconUrl);

        // Only integrated mode centers the row horizontally. Separated mode keeps the icon and
        // title at the start edge, vertically centered.
        contentRow.setGravity(isContentCentered(mode) ? Gravity.CENTER_HORIZONTAL : Gravity.START | Gravity.CENTER_VERTICAL);

        // Integrated mode draws no background of its own. MODE_NONE never gets here because it
        // returned earlier.
        if (mode == MODE_INTEGRATED) {
            setBackgroundColor(Color.TRANSPARENT);
        } else if (mode == MODE_SEPARATED) {
            applySeparatedBackground(style, headerBar);
        }

        // The divider is hidden in every mode that reaches this point.
        if (divider != null) {
            divider.setVisibility(GONE);
        }
    }

    /**
     * A gradient is used only when titleBar.gradient is enabled and resolves to at least two
     * colors, since GradientDrawable needs two or more. Otherwise the method falls through to a
     * solid fill.
     */
    private void applySeparatedBackground(JSONObject style, JSONObject headerBar) {
        JSONObject titleBarGradient = headerBar != null ? headerBar.optJSONObject("gradient") : null;
        if (HelpCenterCardShell.isGradientEnabled(titleBarGradient)) {
            int[] gradientColors = HelpCenterCardShell.resolveGradientColorInts(titleBarGradient, headerBar);
            if (gradientColors != null && gradientColors.length >= 2) {
                GradientDrawable grad = new GradientDrawable(
                        HelpCenterCardShell.resolveGradientOrientation(titleBarGradient),
                        gradientColors);
                setBackground(grad);
                return;
            }
        }

        String bgColorStr = HelpCenterCardShell.resolveFillColorHex(headerBar);
        String helpBgColor = HelpCenterCardShell.resolveBackgroundHex(style);
        // A solid color is applied if either the titleBar fill or the help center background is a
        // valid #RRGGBB or #AARRGGBB value. The color actually drawn comes from
        // resolveTitleBarBackgroundColorInt, which reads the titleBar fill or else the card
        // object. When neither hex is valid, the bar is transparent.
        boolean hasPlainTitleBg = looksLikeColorHex(bgColorStr) || looksLikeColorHex(helpBgColor);
        if (hasPlainTitleBg) {
            setBackgroundColor(resolveTitleBarBackgroundColorInt(style, StyleConfig.borderColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // ══════════════════════════════════════════════════════
    //  内部方法
    // ══════════════════════════════════════════════════════

    private static int safeGetColor(String hex, String fallback) {
        // Tries the given hex, then the fallback hex, then white. For example, "#FFF" fails the
        // six-or-eight-digit check, so an iconColor of "#333333" would be returned instead.
        Integer parsedHex = tryParseColor(hex);
        if (parsedHex != null) {
            return parsedHex;
        }
        Integer parsedFallback = tryParseColor(fallback);
        if (parsedFallback != null) {
            return parsedFallback;
        }
        return Color.WHITE;
    }

    /**
     * Returns null instead of throwing, so callers can chain fallbacks. The regex check rejects
     * short forms and named colors before Color.parseColor sees them.
     */
    private static Integer tryParseColor(String hex) {
        if (TextUtils.isEmpty(hex) || !looksLikeColorHex(hex)) {
            return null;
        }
        try {
            return Color.parseColor(hex.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    // ══════════════════════════════════════════════════════
    //  静态工具方法
    // ══════════════════════════════════════════════════════

    static int resolveMode(JSONObject style, int defaultMode) {
        // Only an explicit titleBar.mode counts; a missing key, a missing titleBar or a null style
        // all yield defaultMode. A configured mode of 5 is outside 0..2 and also returns
        // defaultMode.
        JSONObject cfg = style != null ? style.optJSONObject("titleBar") : null;
        if (cfg != null && cfg.has("mode")) {
            int modeFromConfig = cfg.optInt("mode", defaultMode);
            if (modeFromConfig == MODE_NONE || modeFromConfig == MODE_SEPARATED
                    || modeFromConfig == MODE_INTEGRATED) {
                return modeFromConfig;
            }
            return defaultMode;
        }
        return defaultMode;
    }

    static boolean shouldHideEntireBar(String centerTitle) {
        // null, "" and whitespace-only strings all count as blank.
        return centerTitle == null || centerTitle.trim().isEmpty();
    }

    static boolean shouldShowDivider(int mode, boolean allEntriesDisabled) {
        return false;
    }

    static boolean isContentCentered(int mode) {
        return mode == MODE_INTEGRATED;
    }

    /**
     * Bold is the default: a null titleBar or a missing titleBold key both give true, and only an
     * explicit false turns it off.
     */
    static boolean isTitleBold(@Nullable JSONObject titleBar) {
        if (titleBar == null) {
            return true;
        }
        return titleBar.optBoolean("titleBold", true);
    }

    static boolean isTitleBarGradientEnabled(JSONObject style) {
        JSONObject cfg = style != null ? style.optJSONObject("titleBar") : null;
        return HelpCenterCardShell.isGradientEnabled(cfg != null ? cfg.optJSONObject("gradient") : null);
    }

    /**
     * Returns the titleBar fill hex when it is a valid color, otherwise the help center background
     * hex. When that is absent too, it returns an empty string rather than null.
     */
    static String resolveTitleBarBackgroundHex(JSONObject style) {
        JSONObject cfg = style != null ? style.optJSONObject("titleBar") : null;
        String color = HelpCenterCardShell.resolveFillColorHex(cfg);
        if (looksLikeColorHex(color)) {
            return color;
        }
        String fallback = HelpCenterCardShell.resolveBackgroundHex(style);
        return fallback != null ? fallback : "";
    }

    /**
     * StyleConfig borderAlpha is the fallback alpha in both branches. When the titleBar fill hex
     * is not valid, the fill is resolved from the card object instead, with defaultHex as the
     * default color.
     */
    static int resolveTitleBarBackgroundColorInt(JSONObject style, String defaultHex) {
        double fallbackAlpha = StyleConfig.borderAlpha;
        JSONObject cfg = style != null ? style.optJSONObject("titleBar") : null;
        String color = HelpCenterCardShell.resolveFillColorHex(cfg);
        if (looksLikeColorHex(color)) {
            return HelpCenterCardShell.resolveFillColorInt(cfg, defaultHex, fallbackAlpha);
        }
        JSONObject fallback = style != null ? style.optJSONObject("card") : null;
        return HelpCenterCardShell.resolveFillColorInt(fallback, defaultHex, fallbackAlpha);
    }

    /**
     * Returns "" when there is no titleBar object; otherwise the icon value is trimmed.
     */
    static String resolveIconUrl(JSONObject style) {
        JSONObject cfg = style != null ? style.optJSONObject("titleBar") : null;
        if (cfg == null) {
            return "";
        }
        return JsonHelper.optString(cfg, "icon").trim();
    }

    /**
     * Accepts only # followed by exactly 6 or 8 hex digits after trimming: " #80FF0000 " passes,
     * while "#FFF" and "red" do not.
     */
    static boolean looksLikeColorHex(String value) {
        return value != null && !value.isEmpty()
                && value.trim().matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }
}
