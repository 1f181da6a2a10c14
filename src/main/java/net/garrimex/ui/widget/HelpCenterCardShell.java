/*
 * Styles a card made of an outer container, a view that clips the corners and a fill view, using
 * settings read from a JSON style object with a default for each missing key. The apply methods
 * first call applyShadow on the outer view, which paints a blurred shadow bitmap into padding
 * reserved around the card and shifts the margins by the same amount so the card keeps its place.
 * They then give the fill a gradient or solid background, rounded either on the fill itself or
 * through an outline on a separate clip view. layoutCardFill can push the fill below a visible
 * title. The only cached state is each shadow drawable's bitmap.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.Styles;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HelpCenterCardShell {

    /**
     * Used when the style is null or has no "borderRadius" key.
     */
    private static final int DEFAULT_BORDER_RADIUS_DP = 16;


    /**
     * Values of the gradient "direction" key. Any other value falls back to top-to-bottom in
     * resolveGradientOrientation.
     */
    private static final int GRADIENT_TOP_TO_BOTTOM = 1;
    private static final int GRADIENT_LEFT_TO_RIGHT = 2;
    private static final int GRADIENT_TOP_LEFT_TO_BOTTOM_RIGHT = 3;

    /**
     * Upper limit on gradient stops. Colors past the third valid entry are ignored.
     */
    private static final int MAX_GRADIENT_COLORS = 3;

    /**
     * Shadow defaults, used only when the matching key is absent from the "shadow" object.
     */
    private static final String DEFAULT_SHADOW_COLOR_HEX = "#16283C";
    private static final float DEFAULT_SHADOW_OFFSET_X_DP = 0f;
    private static final float DEFAULT_SHADOW_OFFSET_Y_DP = 2f;
    private static final float DEFAULT_SHADOW_BLUR_DP = 10f;
    private static final float DEFAULT_SHADOW_OPACITY = 0.12f;

    private HelpCenterCardShell() {
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }






    /**
     * Reads owner.background.color and trims it. Returns an empty string when the owner, the
     * background object or the key is missing, so callers can always parse the result without a
     * null check.
     */
    public static String resolveFillColorHex(JSONObject owner) {
        if (owner == null) {
            return "";
        }
        JSONObject background = owner.optJSONObject("background");
        if (background == null) {
            return "";
        }
        String color = background.optString("color", "");
        return color == null ? "" : color.trim();
    }

    /**
     * Returns 1.0 when there is nothing usable to read. A present value counts only if it lies
     * within [0, 1].
     */
    public static double resolveFillTransparency(JSONObject owner) {
        if (owner == null) {
            return 1.0;
        }
        JSONObject background = owner.optJSONObject("background");
        if (background == null || !background.has("transparency")) {
            return 1.0;
        }
        double transparency = background.optDouble("transparency", 1.0);
        // Out-of-range values are not clamped: 1.5 and -0.2 both become 1.0 (fully opaque), not
        // 1.0 and 0.0.
        if (Double.isNaN(transparency) || transparency < 0.0 || transparency > 1.0) {
            return 1.0;
        }
        return transparency;
    }

    public static int resolveFillColorInt(JSONObject owner, String fallbackHex) {
        return resolveFillColorInt(owner, fallbackHex, 1.0);
    }

    /**
     * Tries the owner's own color first, combined through Styles.getColorWithAlpha with the
     * owner's transparency. If that fails, it uses fallbackHex with fallbackAlpha, clamped the
     * same way as the transparency. For example, an owner color of "#112233" with transparency 0.5
     * gives that color at 0.5. An unparseable owner color with fallback "#000000" and alpha 2.0
     * gives plain opaque black.
     */
    public static int resolveFillColorInt(JSONObject owner, String fallbackHex, double fallbackAlpha) {
        Integer ownerColor = tryParseColor(resolveFillColorHex(owner));
        if (ownerColor != null) {
            return Styles.getColorWithAlpha(ownerColor, resolveFillTransparency(owner));
        }
        Integer fallback = tryParseColor(fallbackHex);
        if (fallback != null) {
            double alpha = Double.isNaN(fallbackAlpha) || fallbackAlpha < 0.0 || fallbackAlpha > 1.0
                    ? 1.0 : fallbackAlpha;
            // A full alpha returns the parsed color as is, keeping any alpha byte already written
            // in an 8-digit hex.
            if (alpha >= 1.0) {
                return fallback;
            }
            return Styles.getColorWithAlpha(fallback, alpha);
        }
        // Last resort when neither the owner nor the fallback parses.
        return Color.WHITE;
    }



    /**
     * Card fill color as a hex string, read from style.card.background.color.
     */
    public static String resolveBackgroundHex(JSONObject style) {
        if (style == null) {
            return "";
        }
        return resolveFillColorHex(style.optJSONObject("card"));
    }

    /**
     * Unlike resolveFillColorHex, the value is returned untrimmed. Callers that check its shape
     * trim it themselves.
     */
    public static String resolveTextHex(JSONObject style) {
        if (style == null) {
            return "";
        }
        JSONObject card = style.optJSONObject("card");
        if (card == null) {
            return "";
        }
        return card.optString("textColor", "");
    }

    /**
     * optInt truncates a fractional value, so "borderRadius": 12.7 gives 12 dp.
     */
    public static int resolveBorderRadiusDp(JSONObject style) {
        if (style == null) {
            return DEFAULT_BORDER_RADIUS_DP;
        }
        return style.optInt("borderRadius", DEFAULT_BORDER_RADIUS_DP);
    }

    /**
     * Shadows are off unless style.shadow.enabled is explicitly true.
     */
    public static boolean isShadowEnabled(JSONObject style) {
        if (style == null) {
            return false;
        }
        JSONObject shadow = style.optJSONObject("shadow");
        if (shadow == null) {
            return false;
        }
        return shadow.optBoolean("enabled", false);
    }

    /**
     * Returns the first candidate that Color.parseColor accepts. Because parseColor also takes
     * color names, a value like "red" is accepted here even though resolveTextColorHex would skip
     * it.
     */
    public static int resolveTextColorInt(JSONObject style, String textColorFallbackHex, String frontColorHex) {
        String[] candidates = textColorCandidates(style, textColorFallbackHex, frontColorHex);
        for (String hex : candidates) {
            Integer color = tryParseColor(hex);
            if (color != null) {
                return color;
            }
        }
        return Color.WHITE;
    }

    /**
     * Same candidate order as resolveTextColorInt, but it keeps only strings shaped like #RGB,
     * #RRGGBB or #AARRGGBB, and returns "" when none match.
     */
    static String resolveTextColorHex(JSONObject style, String textColorFallbackHex, String frontColorHex) {
        String[] candidates = textColorCandidates(style, textColorFallbackHex, frontColorHex);
        for (String hex : candidates) {
            if (looksLikeColorHex(hex)) {
                return hex.trim();
            }
        }
        return "";
    }

    /**
     * Candidate order is style.card.textColor, then the top-level style.textColor, then the
     * caller's fallback. An earlier entry wins whenever it is usable.
     */
    private static String[] textColorCandidates(JSONObject style, String textColorFallbackHex, String frontColorHex) {
        String styleTextColor = style != null ? style.optString("textColor", "") : "";
        String cardTextHex = resolveTextHex(style);
        return new String[]{cardTextHex, styleTextColor, textColorFallbackHex};
    }



    /**
     * Title color priority: style.titleBar.titleColor, then style.card.textColor, then the
     * fallback. Only hex-shaped values count, and "" means none qualified.
     */
    public static String resolveTitleColorHex(JSONObject style, String textColorFallbackHex, String frontColorHex) {
        JSONObject titleBar = style != null ? style.optJSONObject("titleBar") : null;
        String overrideColor = titleBar != null ? titleBar.optString("titleColor", "") : "";
        if (looksLikeColorHex(overrideColor)) {
            return overrideColor.trim();
        }
        String cardTextHex = resolveTextHex(style);
        if (looksLikeColorHex(cardTextHex)) {
            return cardTextHex.trim();
        }
        if (looksLikeColorHex(textColorFallbackHex)) {
            return textColorFallbackHex.trim();
        }
        return "";
    }



    /**
     * Returns the configured shadow color only if it is hex-shaped. Otherwise defaultColorHex is
     * returned unchanged and unchecked.
     */
    public static String resolveShadowColorHex(JSONObject style, String defaultColorHex) {
        JSONObject shadow = style != null ? style.optJSONObject("shadow") : null;
        String shadowColorHex = shadow != null ? shadow.optString("color", "") : "";
        if (looksLikeColorHex(shadowColorHex)) {
            return shadowColorHex.trim();
        }
        return defaultColorHex;
    }

    public static float resolveShadowOffsetXDp(JSONObject style) {
        return resolveShadowFloat(style, "offsetX", DEFAULT_SHADOW_OFFSET_X_DP);
    }

    public static float resolveShadowOffsetYDp(JSONObject style) {
        return resolveShadowFloat(style, "offsetY", DEFAULT_SHADOW_OFFSET_Y_DP);
    }

    public static float resolveShadowBlurDp(JSONObject style) {
        return resolveShadowFloat(style, "blur", DEFAULT_SHADOW_BLUR_DP);
    }

    public static float resolveShadowOpacity(JSONObject style) {
        return resolveShadowFloat(style, "opacity", DEFAULT_SHADOW_OPACITY);
    }

    /**
     * Returns the default when the key is absent. A present but non-numeric value also yields the
     * default through optDouble. No range is enforced here; applyShadow clamps opacity and blur
     * afterwards, and offsets may be negative.
     */
    private static float resolveShadowFloat(JSONObject style, String key, float defaultValue) {
        JSONObject shadow = style != null ? style.optJSONObject("shadow") : null;
        if (shadow == null || !shadow.has(key)) {
            return defaultValue;
        }
        return (float) shadow.optDouble(key, defaultValue);
    }

    /**
     * Accepts "#FFF", "#FFFFFF" and "#80FFFFFF" after trimming. Rejects "FFFFFF", "#FFFF" and
     * color names.
     */
    private static boolean looksLikeColorHex(String hex) {
        if (isEmpty(hex)) {
            return false;
        }

        return hex.trim().matches("#([0-9A-Fa-f]{3}|[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }







    /**
     * The fill is pushed down by the title height only when the title is separate and has a
     * positive height. For example, a separated 48 px title gives 48, and a non-separated one
     * gives 0.
     */
    static int resolveCardFillTopMarginPx(int titleHeightPx, boolean separated) {
        if (!separated || titleHeightPx <= 0) {
            return 0;
        }
        return titleHeightPx;
    }






    /**
     * Needs the fill's layout params to support margins; otherwise it does nothing. Only the top
     * margin is overwritten, so calling it again after the title is measured corrects an earlier
     * zero.
     */
    public static void layoutCardFill(final View fill,
                                      final @Nullable View titleOrNull,
                                      final boolean separated) {
        if (fill == null) {
            return;
        }
        ViewGroup.LayoutParams lp = fill.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        int titleH = 0;
        // A null, INVISIBLE or GONE title leaves titleH at 0, which removes the offset.
        if (titleOrNull != null && titleOrNull.getVisibility() == View.VISIBLE) {
            titleH = titleOrNull.getHeight();
            // Before the first layout pass getHeight is still 0, so the measured height stands in
            // for it.
            if (titleH <= 0) {
                titleH = titleOrNull.getMeasuredHeight();
            }
        }
        mlp.topMargin = resolveCardFillTopMarginPx(titleH, separated);
        // Setting the params again makes the parent lay the fill out with the new margin.
        fill.setLayoutParams(mlp);
    }





    /**
     * Three-view form: outer carries the shadow, clip rounds the corners and fill paints the
     * background. Passing the same view as clip and fill switches to the single-view path.
     */
    public static void apply(final ViewGroup outer,
                             final View clip,
                             final View fill,
                             final JSONObject style,
                             final String frontColorHex) {
        if (outer == null || clip == null || fill == null) {
            return;
        }
        // The check compares references, so only the same view object counts as one view.
        applyInternal(outer, clip, fill, style, frontColorHex, clip == fill);
    }




    /**
     * Two-view form: the inner view both paints the background and rounds its own corners.
     */
    public static void apply(final ViewGroup outer,
                             final View inner,
                             final JSONObject style,
                             final String frontColorHex) {
        if (outer == null || inner == null) {
            return;
        }
        applyInternal(outer, inner, inner, style, frontColorHex, true);
    }

    /**
     * The shadow goes onto outer first, then the fill is painted. When fillOwnsCornerRadius is
     * true the fill's own drawable is rounded and clipped. Otherwise clip gets a rounded outline
     * and the fill stays square beneath it.
     */
    private static void applyInternal(final ViewGroup outer,
                                      final View clip,
                                      final View fill,
                                      final JSONObject style,
                                      final String frontColorHex,
                                      final boolean fillOwnsCornerRadius) {
        // Clears any earlier background. When the shadow is enabled, applyShadow then replaces it
        // with the shadow drawable.
        outer.setBackgroundColor(Color.TRANSPARENT);
        outer.setClipChildren(false);
        applyShadow(outer, style);

        // Converted through Styles.dpToPx and shared by the drawable, the clip outline and, inside
        // applyShadow, the shadow shape.
        final int cornerRadiusPx = Styles.dpToPx(clip.getContext(), resolveBorderRadiusDp(style));
        final JSONObject card = style != null ? style.optJSONObject("card") : null;
        final JSONObject gradient = resolveGradientConfig(style);
        // colors is null unless the gradient is enabled and has at least two parseable stops. The
        // gradient alpha comes from card.background.transparency.
        final int[] colors = resolveGradientColorInts(gradient, card);

        if (fillOwnsCornerRadius) {
            if (colors != null && colors.length >= 2) {
                GradientDrawable gradientDrawable = new GradientDrawable(
                        resolveGradientOrientation(gradient), colors);
                gradientDrawable.setCornerRadius(cornerRadiusPx);
                fill.setBackground(gradientDrawable);
            } else {
                fill.setBackground(Styles.getDrawable(
                        resolveBackgroundColorInt(style, frontColorHex), cornerRadiusPx));
            }
            // The rounded background also serves as the outline, so clipping to it trims the
            // fill's children at the corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fill.setClipToOutline(true);
            }
            return;
        }

        // The clip view rounds the corners, so the fill itself stays square.
        clip.setBackgroundColor(Color.TRANSPARENT);
        // Below Lollipop this call does nothing, so the corners are not clipped on those versions.
        applyRoundClip(clip, cornerRadiusPx);

        if (colors != null && colors.length >= 2) {
            GradientDrawable gradientDrawable = new GradientDrawable(
                    resolveGradientOrientation(gradient), colors);
            // Zero radius, because the clip view's outline already rounds the corners.
            gradientDrawable.setCornerRadius(0f);
            fill.setBackground(gradientDrawable);
        } else {
            fill.setBackground(Styles.getDrawable(
                    resolveBackgroundColorInt(style, frontColorHex), 0));
        }







        // Resets a clip-to-outline flag that an earlier single-view call on the same fill may have
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fill.setClipToOutline(false);
        }
    }

    /**
     * The outline is computed from the view's size each time it is queried, so it follows later
     * resizes without another call.
     */
    private static void applyRoundClip(final View clip, final int cornerRadiusPx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        clip.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadiusPx);
            }
        });
        clip.setClipToOutline(true);
    }


    /**
     * Returns style.card.gradient only when it exists and is enabled; otherwise null, so callers
     * fall back to a solid fill.
     */
    @Nullable
    static JSONObject resolveGradientConfig(JSONObject style) {
        if (style == null) {
            return null;
        }
        JSONObject card = style.optJSONObject("card");
        if (card == null) {
            return null;
        }
        JSONObject gradient = card.optJSONObject("gradient");
        if (!isGradientEnabled(gradient)) {
            return null;
        }
        return gradient;
    }




    /**
     * A gradient is enabled only when "enabled" is explicitly true.
     */
    public static boolean isGradientEnabled(@Nullable JSONObject gradient) {
        return gradient != null && gradient.optBoolean("enabled", false);
    }




    /**
     * Convenience overload with fully opaque stops.
     */
    @Nullable
    public static int[] resolveGradientColorInts(@Nullable JSONObject gradient) {
        return resolveGradientColorInts(gradient, 1.0);
    }

    /**
     * Takes the stop alpha from fillOwner.background.transparency, which is 1.0 when fillOwner is
     * null.
     */
    @Nullable
    public static int[] resolveGradientColorInts(@Nullable JSONObject gradient,
                                                 @Nullable JSONObject fillOwner) {
        return resolveGradientColorInts(gradient, resolveFillTransparency(fillOwner));
    }

    /**
     * Returns null when the gradient or its "colors" array is missing, or when fewer than two
     * entries parse.
     */
    @Nullable
    public static int[] resolveGradientColorInts(@Nullable JSONObject gradient,
                                                 double alpha) {
        if (gradient == null) {
            return null;
        }
        JSONArray colors = gradient.optJSONArray("colors");
        if (colors == null || colors.length() == 0) {
            return null;
        }
        double clampedAlpha = Double.isNaN(alpha) || alpha < 0.0 || alpha > 1.0
                ? 1.0 : alpha;
        List<Integer> out = new ArrayList<>();
        // Unparseable entries are skipped, and the loop stops after three valid colors. For
        // example, ["#FF0000", "bad", "#00FF00", "#0000FF", "#FFFFFF"] yields red, green and blue.
        for (int i = 0; i < colors.length() && out.size() < MAX_GRADIENT_COLORS; i++) {
            String hex = colors.optString(i, "");
            Integer color = tryParseColor(hex);
            if (color != null) {
                out.add(Styles.getColorWithAlpha(color, clampedAlpha));
            }
        }
        // A single stop cannot form a gradient, so null sends callers to the solid-fill path.
        if (out.size() < 2) {
            return null;
        }
        int[] result = new int[out.size()];
        for (int i = 0; i < out.size(); i++) {
            result[i] = out.get(i);
        }
        return result;
    }




    /**
     * Hex counterpart that never returns null. It keeps up to three hex-shaped entries, trimmed,
     * and may return zero or one entry.
     */
    static List<String> resolveGradientColorHexes(@Nullable JSONObject gradient) {
        List<String> out = new ArrayList<>();
        if (gradient == null) {
            return out;
        }
        JSONArray colors = gradient.optJSONArray("colors");
        if (colors == null) {
            return out;
        }
        for (int i = 0; i < colors.length() && out.size() < MAX_GRADIENT_COLORS; i++) {
            String hex = colors.optString(i, "").trim();
            if (looksLikeColorHex(hex)) {
                out.add(hex);
            }
        }
        return out;
    }




    /**
     * 2 maps to left-right and 3 to top-left to bottom-right. 1, a missing key or any other number
     * such as 0 or 4 gives top-to-bottom.
     */
    public static GradientDrawable.Orientation resolveGradientOrientation(@Nullable JSONObject gradient) {
        int direction = gradient != null
                ? gradient.optInt("direction", GRADIENT_TOP_TO_BOTTOM)
                : GRADIENT_TOP_TO_BOTTOM;
        switch (direction) {
            case GRADIENT_LEFT_TO_RIGHT:
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case GRADIENT_TOP_LEFT_TO_BOTTOM_RIGHT:
                return GradientDrawable.Orientation.TL_BR;
            case GRADIENT_TOP_TO_BOTTOM:
            default:
                return GradientDrawable.Orientation.TOP_BOTTOM;
        }
    }

    /**
     * Uses frontColorHex as the fallback when it is hex-shaped, otherwise the configured default
     * border color. The configured border alpha applies only when the fallback is used; the card's
     * own color uses its own transparency.
     */
    private static int resolveBackgroundColorInt(JSONObject style, String frontColorHex) {
        JSONObject card = style != null ? style.optJSONObject("card") : null;
        String defaultHex = looksLikeColorHex(frontColorHex) ? frontColorHex.trim() : ConfigDefaults.StyleConfig.borderColor;
        return resolveFillColorInt(card, defaultHex, ConfigDefaults.StyleConfig.borderAlpha);
    }

    /**
     * Color.parseColor throws on unknown input, so every failure becomes null here.
     */
    private static Integer tryParseColor(String hex) {
        if (isEmpty(hex)) {
            return null;
        }
        try {
            return Color.parseColor(hex.trim());
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Returns hex, then fallbackHex, then white, whichever parses first.
     */
    private static int parseColorOrFallback(String hex, String fallbackHex) {
        Integer primary = tryParseColor(hex);
        if (primary != null) {
            return primary;
        }
        Integer fallback = tryParseColor(fallbackHex);
        return fallback != null ? fallback : Color.WHITE;
    }

    /**
     * Draws the shadow as outer's background rather than through elevation, so color, blur and
     * offset can be set freely.
     */
    public static void applyShadow(final ViewGroup outer, final JSONObject style) {
        // Returns before touching outer, so on older versions an earlier background and padding
        // are left as they were.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (!isShadowEnabled(style)) {
            clearShadow(outer);
            return;
        }

        final int shadowColor = parseColorOrFallback(resolveShadowColorHex(style,
                DEFAULT_SHADOW_COLOR_HEX), DEFAULT_SHADOW_COLOR_HEX);
        // Opacity is clamped to [0, 1] and blur floored at 0, while the offsets keep their sign.
        final float shadowOpacity = clamp01(resolveShadowOpacity(style));
        final float blurDp = Math.max(0f, resolveShadowBlurDp(style));
        final float offsetXDp = resolveShadowOffsetXDp(style);
        final float offsetYDp = resolveShadowOffsetYDp(style);
        final int shadowRgba = colorWithOpacity(shadowColor, shadowOpacity);

        // Turns off the platform elevation shadow and outline so they do not draw on top of the
        // custom bitmap shadow.
        outer.setElevation(0f);
        outer.setOutlineProvider(null);
        outer.setLayerType(View.LAYER_TYPE_NONE, null);

        final Context context = outer.getContext();
        final int cornerRadiusPx = Styles.dpToPx(context, resolveBorderRadiusDp(style));
        final int blurPx = Styles.dpToPx(context, blurDp);
        final int shadowOffsetX = Styles.dpToPx(context, offsetXDp);
        final int shadowOffsetY = Styles.dpToPx(context, offsetYDp);




        // Reserve room around the card for the blur plus the offset on each side.
        final int spreadPx = blurPx;
        // Each side gets the blur width, plus the offset on the side the shadow moves toward. With
        // blur 20 px, offsetX 0 and offsetY 4 px, the insets are left 20, top 20, right 20 and
        // bottom 24. An offsetY of -4 would swap top and bottom.
        final int leftInset = spreadPx + Math.max(0, -shadowOffsetX);
        final int rightInset = spreadPx + Math.max(0, shadowOffsetX);
        final int topInset = spreadPx + Math.max(0, -shadowOffsetY);
        final int bottomInset = spreadPx + Math.max(0, shadowOffsetY);

        // Keeps the blur width positive even when the configured blur is 0.
        final SoftShadowDrawable shadowDrawable = new SoftShadowDrawable(
                cornerRadiusPx,
                Math.max(1f, spreadPx),
                shadowOffsetX,
                shadowOffsetY,
                leftInset,
                topInset,
                rightInset,
                bottomInset,
                shadowRgba);
        outer.setBackground(shadowDrawable);
        // The padding keeps the card content inside the shadow ring, and the compensated margins
        // keep the card where it was laid out.
        applyShadowInsets(outer, leftInset, topInset, rightInset, bottomInset);
    }

    /**
     * Zero insets hand back the padding that was added before, restoring the original margins.
     */
    private static void clearShadow(final ViewGroup outer) {
        outer.setElevation(0f);
        outer.setOutlineProvider(null);
        outer.setBackgroundColor(Color.TRANSPARENT);
        outer.setLayerType(View.LAYER_TYPE_NONE, null);
        applyShadowInsets(outer, 0, 0, 0, 0);
    }

    // Sets the padding and shifts the margins by the same amount so the card keeps its position.
    private static void applyShadowInsets(final ViewGroup outer,
                                          final int paddingLeft,
                                          final int paddingTop,
                                          final int paddingRight,
                                          final int paddingBottom) {
        final ViewGroup.LayoutParams params = outer.getLayoutParams();
        // Without margin params only the padding changes, so the card content shrinks inward by
        // the insets instead.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) params;

            // Start and end are logical sides. In RTL the physical right inset becomes the start,
            // so the margin shift matches the side the padding was added to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final boolean rtl = outer.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                final int logicalStartPadding = rtl ? paddingRight : paddingLeft;
                final int logicalEndPadding = rtl ? paddingLeft : paddingRight;
                marginLayoutParams.setMarginStart(compensatedMargin(
                                marginLayoutParams.getMarginStart(),
                                outer.getPaddingStart(),
                                logicalStartPadding));
                marginLayoutParams.setMarginEnd(compensatedMargin(
                                marginLayoutParams.getMarginEnd(),
                                outer.getPaddingEnd(),
                                logicalEndPadding));
            } else {
                marginLayoutParams.leftMargin = compensatedMargin(
                        marginLayoutParams.leftMargin,
                        outer.getPaddingLeft(),
                        paddingLeft);
                marginLayoutParams.rightMargin = compensatedMargin(
                        marginLayoutParams.rightMargin,
                        outer.getPaddingRight(),
                        paddingRight);
            }
            // Top and bottom do not depend on layout direction.
            marginLayoutParams.topMargin = compensatedMargin(
                    marginLayoutParams.topMargin,
                    outer.getPaddingTop(),
                    paddingTop);
            marginLayoutParams.bottomMargin = compensatedMargin(
                    marginLayoutParams.bottomMargin,
                    outer.getPaddingBottom(),
                    paddingBottom);
            outer.setLayoutParams(marginLayoutParams);
        }
        // Always overwrites all four paddings, so other padding on outer is replaced. Padding set
        // elsewhere is also folded into the margin math on the next call.
        outer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    /**
     * Removes the old padding from the margin before adding the new one, so repeated calls do not
     * accumulate. For example, margin 8 with padding 0 and new padding 20 gives -12, and a later
     * clear gives -12 + 20 - 0 = 8.
     */
    static int compensatedMargin(final int currentMargin,
                                 final int currentPadding,
                                 final int newPadding) {
        return currentMargin + currentPadding - newPadding;
    }

    /**
     * The color's own alpha is discarded and replaced by opacity × 255, rounded. Opacity 0.12
     * gives round(30.6) = 31.
     */
    private static int colorWithOpacity(final int color, final float opacity) {
        final int alpha = Math.round(clamp01(opacity) * 255f);
        return Color.argb(alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * NaN fails both comparisons and is returned as is. Math.round then maps NaN × 255 to alpha 0.
     */
    private static float clamp01(final float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }









    /**
     * Paints a blurred rounded rectangle into a bitmap the size of its bounds, then clears the
     * card area. What remains is only the shadow ring that shows through outer's padding.
     */
    private static final class SoftShadowDrawable extends Drawable {

        /**
         * Shared mode that erases pixels to transparent, used to cut the card shape out of the
         * shadow.
         */
        private static final Xfermode CLEAR =
                new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        private final float cornerRadiusPx;
        private final float blurPx;
        private final float dxPx;
        private final float dyPx;
        private final float insetLeft;
        private final float insetTop;
        private final float insetRight;
        private final float insetBottom;
        private final int shadowColor;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Cache sized to the last drawn bounds. bitmapW and bitmapH record that size so a matching
         * draw reuses it.
         */
        private Bitmap shadowBitmap;
        private int bitmapW;
        private int bitmapH;

        SoftShadowDrawable(final float cornerRadiusPx,
                           final float blurPx,
                           final float dxPx,
                           final float dyPx,
                           final float insetLeft,
                           final float insetTop,
                           final float insetRight,
                           final float insetBottom,
                           final int shadowColor) {
            this.cornerRadiusPx = cornerRadiusPx;
            this.blurPx = blurPx;
            this.dxPx = dxPx;
            this.dyPx = dyPx;
            this.insetLeft = insetLeft;
            this.insetTop = insetTop;
            this.insetRight = insetRight;
            this.insetBottom = insetBottom;
            this.shadowColor = shadowColor;
        }

        /**
         * Returns the cached bitmap when the size matches; otherwise it recycles the old one and
         * renders a new one. The inner rectangle is the bounds minus the insets, and the shadow is
         * that shape shifted by the offset.
         */
        private Bitmap ensureBitmap(final int width, final int height) {
            if (shadowBitmap != null && bitmapW == width && bitmapH == height) {
                return shadowBitmap;
            }
            recycleBitmap();
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                return null;
            }
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bitmap);
            final float innerLeft = insetLeft;
            final float innerTop = insetTop;
            final float innerRight = width - insetRight;
            final float innerBottom = height - insetBottom;
            // When the insets leave no room for the card, the bitmap stays transparent but is
            // still cached for that size.
            if (innerRight > innerLeft && innerBottom > innerTop) {
                // Blurred, offset copy of the card shape.
                paint.setXfermode(null);
                paint.setColor(shadowColor);
                // The blur radius is half the spread, with a floor of 1 so the filter always gets
                // a positive radius.
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, blurPx * 0.5f),
                        BlurMaskFilter.Blur.NORMAL));
                canvas.drawRoundRect(innerLeft + dxPx,
                        innerTop + dyPx,
                        innerRight + dxPx,
                        innerBottom + dyPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        paint);

                // Cut the card area out so only the shadow around it remains.
                paint.setMaskFilter(null);
                // Clears the card area, so a translucent card fill does not show shadow underneath
                // it.
                paint.setXfermode(CLEAR);
                canvas.drawRoundRect(innerLeft,
                        innerTop,
                        innerRight,
                        innerBottom,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        paint);
                // Resets the shared paint so the next rebuild starts from normal drawing.
                paint.setXfermode(null);
            }

            shadowBitmap = bitmap;
            bitmapW = width;
            bitmapH = height;
            return shadowBitmap;
        }

        /**
         * Frees the bitmap's pixels and zeroes the recorded size, so the next ensureBitmap call
         * builds a new bitmap.
         */
        private void recycleBitmap() {
            if (shadowBitmap != null) {
                shadowBitmap.recycle();
                shadowBitmap = null;
                bitmapW = 0;
                bitmapH = 0;
            }
        }

        /**
         * A new size or position drops the cache, and the next draw rebuilds it for the new
         * bounds.
         */
        @Override
        protected void onBoundsChange(final Rect bounds) {
            super.onBoundsChange(bounds);

            recycleBitmap();
        }

        /**
         * Skips empty bounds. Otherwise it draws the cached bitmap at the bounds' top-left corner.
         */
        @Override
        public void draw(final Canvas canvas) {
            final Rect bounds = getBounds();
            final int width = bounds.width();
            final int height = bounds.height();
            if (width <= 0 || height <= 0) {
                return;
            }
            final Bitmap bitmap = ensureBitmap(width, height);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        }

        /**
         * Alpha and color filters are ignored; the shadow color and opacity are fixed when the
         * drawable is built.
         */
        @Override
        public void setAlpha(final int alpha) {
            // no-op
        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {
            // no-op
        }

        /**
         * The shadow bitmap has transparent areas, so it is reported as translucent.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
