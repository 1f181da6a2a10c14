package net.garrimex.ui.helper;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.Styles;

public final class HelpCenterTool {

    private HelpCenterTool() {
    }

    public static int pageBackgroundColorInt() {
        return Styles.getColor(ConfigDefaults.StyleConfig.accentColor);
    }

    public static int foregroundBackgroundColorInt() {
        // The alpha comes from ConfigDefaults.StyleConfig.borderAlpha, not from the color value itself.
        return Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha);
    }

    /**
     * Background color for FAQ content pages; currently transparent.
     */
    public static int faqListPageBackgroundColorInt() {
        // Fully transparent, so whatever lies behind these views shows through.
        return Color.TRANSPARENT;
    }

    /**
     * Applies the FAQ content page background to the list page views.
     */
    public static void applyFaqListPageBackground(View root, View searchContainer, RecyclerView list) {
        // List and content pages share one color; changing faqListPageBackgroundColorInt changes
        // both.
        applyFaqContentPageBackground(root, searchContainer, list);
    }

    /**
     * Apply FAQ content page background color to the provided non-null views.
     */
    public static void applyFaqContentPageBackground(View... views) {
        int color = faqListPageBackgroundColorInt();
        // A null array returns at once; null entries inside it are skipped.
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v == null) {
                continue;
            }
            v.setBackgroundColor(color);
        }
    }

}
