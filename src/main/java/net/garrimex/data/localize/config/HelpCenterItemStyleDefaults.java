package net.garrimex.data.localize.config;

import org.json.JSONObject;

/**
 * Item rules shared by the help-center home modules.
 */
public final class HelpCenterItemStyleDefaults {

    private static final int DEFAULT_ITEM_SPACE_DP = 12;

    private HelpCenterItemStyleDefaults() {}

    /**
     * item.space when above 0, else 12 dp (the rule SelfServiceGridAdapter uses for its items).
     */
    public static int resolveItemSpaceDp(JSONObject itemStyle) {
        if (itemStyle == null) {
            return DEFAULT_ITEM_SPACE_DP;
        }
        int space = itemStyle.optInt("space", DEFAULT_ITEM_SPACE_DP);
        return space > 0 ? space : DEFAULT_ITEM_SPACE_DP;
    }
}
