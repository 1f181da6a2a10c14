package net.garrimex.data.localize.config;

import org.json.JSONObject;

/**
 * Unified default config for the ongoing ticket card style. The ticket card has the same
 * defaults and rules as the ongoing task card, so each call goes to InTaskCenterStyleDefaults.
 */
public final class InTicketStyleDefaults {

    private InTicketStyleDefaults() {}

    public static JSONObject defaultInTicketStyle() {
        return InTaskCenterStyleDefaults.defaultInTaskCenterStyle();
    }

    public static JSONObject mergeInTicket(JSONObject remoteOrNull) {
        return InTaskCenterStyleDefaults.mergeInTaskCenter(remoteOrNull);
    }

    public static double resolveInTicketLabelBackgroundAlpha(JSONObject style) {
        return InTaskCenterStyleDefaults.resolveInTaskCenterLabelBackgroundAlpha(style);
    }

    public static double resolveInTicketSecondaryTextAlpha(JSONObject style) {
        return InTaskCenterStyleDefaults.resolveInTaskCenterSecondaryTextAlpha(style);
    }
}
