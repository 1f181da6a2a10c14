package net.garrimex.ui.cs.bottom;

import net.garrimex.utils.Styles;

/**
 * Border colors for the rating-gate action button. Enabled uses full alpha; disabled uses
 * {@link #DISABLED_CHROME_ALPHA} on the same color.
 */
public final class RatingGateChrome {

    /**
     * A disabled border uses 0.35 alpha on the enabled color, so it is about a third as opaque.
     */
    public static final double DISABLED_CHROME_ALPHA = 0.35;
    public static final int STROKE_WIDTH_DP = 1;

    private RatingGateChrome() {
    }

    /**
     * Overload for an int color; the String overloads below take a hex theme color.
     */
    public static int enabledColor(int interactRgb) {
        return Styles.getColorWithAlpha(interactRgb, 1.0);
    }

    public static int disabledColor(int interactRgb) {
        return Styles.getColorWithAlpha(interactRgb, DISABLED_CHROME_ALPHA);
    }

    public static int enabledColor(String themeHex) {
        return Styles.getColorWithAlpha(themeHex, 1.0);
    }

    public static int disabledColor(String themeHex) {
        return Styles.getColorWithAlpha(themeHex, DISABLED_CHROME_ALPHA);
    }

    /** View alpha always stays at 1; the disabled state is shown through the border color. */
    public static float viewAlpha(boolean enabled) {
        return 1f;
    }
}
