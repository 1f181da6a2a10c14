/*
 * Decides how a self-service tile's background is painted: whether a background image should be
 * loaded, and whether the color layer is a gradient or a solid color. The grid adapter paints the
 * color layer first and only then asks whether to load an image, so any image lies over an already
 * painted color.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.widget.HelpCenterCardShell;

import org.json.JSONObject;

public final class SelfServiceItemBackgroundResolver {
    private SelfServiceItemBackgroundResolver() {
    }

    public static boolean shouldLoadImage(SelfServiceModuleItem item) {
        // A bgOptions value of 2 selects the image path, and it still needs a non-empty bgImage;
        // the item default of 1 never loads an image.
        return item != null && item.bgOptions == 2 && !isEmpty(item.bgImage);
    }

    public static ColorFill resolveColorFill(SelfServiceModuleItem item) {
        JSONObject gradient = item != null ? item.gradient : null;
        if (!HelpCenterCardShell.isGradientEnabled(gradient)) {
            return ColorFill.SOLID;
        }
        int[] gradientColors = HelpCenterCardShell.resolveGradientColorInts(gradient);
        // A gradient needs at least two color stops; with fewer, the tile falls back to a solid
        // color even when the gradient is enabled.
        boolean hasStops = gradientColors != null && gradientColors.length >= 2;
        return hasStops ? ColorFill.GRADIENT : ColorFill.SOLID;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public enum ColorFill {
        GRADIENT,
        SOLID
    }
}
