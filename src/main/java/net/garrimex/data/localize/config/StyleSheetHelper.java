/*
 * Reads a stored style sheet, copies its general, help center and online support sections into the
 * static fields of ConfigDefaults, and keeps a per-component style cache built by merging remote
 * component JSON into local defaults. prepareDataSource is the entry point: it parses the same
 * file once into StyleSheetEntity for the static config and once into a raw JSONObject for
 * cacheCustomStyleFromRoot. The caches live on the single enum instance, and componentStyle reads
 * them, falling back to local defaults. The bottom bar colors fall back to the navigation bar
 * colors, so prepareCommonConfig must run before the cache is rebuilt or cleared for that fallback
 * to see current values.
 */
package net.garrimex.data.localize.config;

import android.text.TextUtils;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.model.config.StyleSheetEntity;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.FileUtil;

import org.json.JSONObject;

/**
 * Style configuration parser
 */
public enum StyleSheetHelper {
    /**
     * The only constant; all cached component styles below belong to this one shared instance.
     */
    INSTANCE;

    /**
     * Copies the four support image URLs, each passed through getAdjustedUrl; a null section
     * returns early and leaves the previous SupportConfig values in place.
     */
    private void prepareCustomerServiceConfig(StyleSheetEntity.OnLineEntity customerServiceStyle) {
        if (customerServiceStyle == null) {
            return;
        }
        ConfigDefaults.SupportConfig.navBarImageUrl = getAdjustedUrl(customerServiceStyle.getNavBar());
        ConfigDefaults.SupportConfig.robotAvatar = getAdjustedUrl(customerServiceStyle.getRobotImgUrl());
        ConfigDefaults.SupportConfig.agentAvatar = getAdjustedUrl(customerServiceStyle.getCustomerImgUrl());
        ConfigDefaults.SupportConfig.userAvatar = getAdjustedUrl(customerServiceStyle.getUserImgUrl());
    }

    /**
     * Same pattern as the support config: a null help section leaves all four HelpCenterConfig
     * URLs unchanged.
     */
    private void prepareHelpCenterConfig(StyleSheetEntity.HelpEntity helpCenterStyle) {
        if (helpCenterStyle == null) {
            return;
        }
        ConfigDefaults.HelpCenterConfig.navBarImageUrl = getAdjustedUrl(helpCenterStyle.getNavBar());
        ConfigDefaults.HelpCenterConfig.noticeBarIconUrl = getAdjustedUrl(helpCenterStyle.getNoticeBar());
        ConfigDefaults.HelpCenterConfig.faqListIconUrl = getAdjustedUrl(helpCenterStyle.getFaqList());
        ConfigDefaults.HelpCenterConfig.faqSectionListIconUrl = getAdjustedUrl(helpCenterStyle.getFaqSectionList());
    }

    /**
     * Every image URL written by this class goes through DomainSupportHelper here, so domain
     * handling changes in one place.
     */
    private String getAdjustedUrl(String url) {
        return DomainSupportHelper.getAdjustedUrl(url);
    }

    /**
     * Cache merged component styles to avoid repeated field mapping on each getter call.
     */
    private JSONObject cachedSearchBarStyle;
    private JSONObject cachedUserInfoBarStyle;
    private JSONObject cachedBulletinBarStyle;
    private JSONObject cachedNoticeBarStyle;
    private JSONObject cachedInTicketStyle;
    private JSONObject cachedInTaskCenterStyle;
    private JSONObject cachedFaqListStyle;
    private JSONObject cachedFaqSectionListStyle;
    private JSONObject cachedContactUsStyle;

    /**
     * Each field holds the result of merging one remote component object into its local defaults;
     * the remote object may be null, and that null is passed to the merge as is. contactUs passes
     * false, so it never falls back to the help style.
     */
    private void cacheAllMergedStyles(JSONObject customStyleRoot) {
        cachedSearchBarStyle = SearchBarStyleDefaults.mergeSearchBar(
                resolveRemoteComponent(customStyleRoot, "searchBar"));
        cachedUserInfoBarStyle = UserInfoBarStyleDefaults.mergeUserInfoBar(
                resolveRemoteComponent(customStyleRoot, "userInfoBar"));
        cachedBulletinBarStyle = BulletinBarStyleDefaults.mergeBulletinBar(
                resolveRemoteComponent(customStyleRoot, "bulletinBar"));
        cachedNoticeBarStyle = NoticeBarStyleDefaults.mergeNoticeBar(
                resolveRemoteComponent(customStyleRoot, "noticeBar"));
        cachedInTicketStyle = InTicketStyleDefaults.mergeInTicket(
                resolveRemoteComponent(customStyleRoot, "inTicket"));
        cachedInTaskCenterStyle = InTaskCenterStyleDefaults.mergeInTaskCenter(
                resolveRemoteComponent(customStyleRoot, "inTaskCenter"));
        cachedFaqListStyle = FaqStyleDefaults.mergeFaqList(
                resolveRemoteComponent(customStyleRoot, "faqList"));
        cachedFaqSectionListStyle = FaqStyleDefaults.mergeFaqSectionList(
                resolveRemoteComponent(customStyleRoot, "faqSectionList"));
        cachedContactUsStyle = ContactUsStyleDefaults.mergeContactUs(
                resolveRemoteComponent(customStyleRoot, "contactUs", false));
    }

    private JSONObject resolveRemoteComponent(JSONObject customStyleRoot, String componentKey) {
        return resolveRemoteComponent(customStyleRoot, componentKey, true);
    }

    /**
     * Lookup order is customStyle.<key>, then help.style.<key> if fallback is allowed. For
     * example, root {"help":{"style":{"faqList":{...}}}} with no customStyle yields
     * help.style.faqList for faqList. selfService always resolves to null.
     */
    private JSONObject resolveRemoteComponent(
            JSONObject customStyleRoot,
            String componentKey,
            boolean fallbackToHelpStyle) {
        if (customStyleRoot == null) {
            return null;
        }
        if ("selfService".equals(componentKey)) {
            return null;
        }
        JSONObject customStyle = customStyleRoot.optJSONObject("customStyle");
        JSONObject moduleStyle = customStyle != null ? customStyle.optJSONObject(componentKey) : null;
        if (moduleStyle != null) {
            return moduleStyle;
        }
        // contactUs, called with false from cacheAllMergedStyles, stops here when customStyle has
        // no contactUs object.
        if (!fallbackToHelpStyle) {
            return null;
        }
        JSONObject helpStyle = customStyleRoot.optJSONObject("help");
        JSONObject helpBaseStyle = helpStyle != null
                ? helpStyle.optJSONObject("style")
                : null;
        if (helpBaseStyle == null) {
            return null;
        }
        if ("contactUs".equals(componentKey)) {
            // contactUs is never taken from the help style.
            return null;
        }
        return helpBaseStyle.optJSONObject(componentKey);
    }

    /**
     * Bottom bar: parsed from {@code customStyle.contactUs.background}; falls back to the navigation bar
     * colors when no valid color is given.
     */
    private void applyBottomBarFromRoot(JSONObject customStyleRoot) {
        JSONObject customStyle = customStyleRoot != null
                ? customStyleRoot.optJSONObject("customStyle") : null;
        JSONObject contactUs = customStyle != null ? customStyle.optJSONObject("contactUs") : null;
        JSONObject background = contactUs != null
                ? contactUs.optJSONObject("background") : null;
        // Only a color that passes isValidColorHex is applied, stored trimmed. A missing or
        // JSON-null transparency gives alpha 1. For example, {"color":" #FF0000
        // ","transparency":0.5} gives "#FF0000" and 0.5. A transparency that optDouble cannot
        // convert also falls back to 1.
        if (background != null) {
            String color = background.optString("color", "");
            if (isValidColorHex(color)) {
                ConfigDefaults.StyleConfig.backgroundColor = color.trim();
                if (background.has("transparency")
                        && !background.isNull("transparency")) {
                    ConfigDefaults.StyleConfig.backgroundAlpha = background.optDouble(
                            "transparency", 1d);
                } else {
                    ConfigDefaults.StyleConfig.backgroundAlpha = 1d;
                }
                return;
            }
        }
        // Reached when background is absent or its color is invalid; the bottom bar then mirrors
        // the navigation bar colors.
        syncBottomBarToNavigation();
    }

    /**
     * Accepts "#" followed by exactly 6 or 8 hex digits after trimming. "#1A2B3C" and "#801A2B3C"
     * pass; "#FFF", "1A2B3C" and the empty string fail.
     */
    private static boolean isValidColorHex(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        String trimmed = color.trim();
        return trimmed.matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }

    /**
     * Copies whatever titleColor and titleAlpha hold at call time, so the result depends on
     * prepareCommonConfig having already run.
     */
    private void syncBottomBarToNavigation() {
        ConfigDefaults.StyleConfig.backgroundColor = ConfigDefaults.StyleConfig.titleColor;
        ConfigDefaults.StyleConfig.backgroundAlpha = ConfigDefaults.StyleConfig.titleAlpha;
    }

    public void prepareDataSource() {
        try {
            // An empty or missing file clears the caches, which also resets the bottom bar to the
            // navigation colors.
            String contentFromFile =
                    FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(21));
            if (!TextUtils.isEmpty(contentFromFile)) {
                StyleSheetEntity styleSheetEntity = JsonHelper.toJavaObject(contentFromFile, StyleSheetEntity.class);
                // A null entity skips the static config, but the cache is still built from the raw
                // JSON.
                if (styleSheetEntity != null) {
                    prepareCommonConfig(styleSheetEntity.getGeneral());
                    prepareHelpCenterConfig(styleSheetEntity.getHelp());
                    prepareCustomerServiceConfig(styleSheetEntity.getOnLine());
                }
                // The JSONObject constructor throws on malformed text. That exception is caught
                // below, so a bad file leaves component styles at their defaults.
                cacheCustomStyleFromRoot(new JSONObject(contentFromFile));
            } else {
                clearCustomStyleCache();
            }
        } catch (Exception e) {
            clearCustomStyleCache();
            e.printStackTrace();
        }
    }

    /**
     * Package-private. Without navBar, titleColor and titleAlpha keep their previous values and
     * only styleJson is reset to the default.
     */
    void prepareCommonConfig(StyleSheetEntity.GeneralEntity general) {
        if (general == null) {
            return;
        }
        StyleSheetEntity.GeneralEntity.ColorTransparencyEntity navBar = general.getNavBar();
        if (navBar != null) {
            ConfigDefaults.StyleConfig.titleColor = navBar.getColor();
            ConfigDefaults.StyleConfig.titleAlpha = navBar.getTransparency();
            JSONObject savedGradient = navBar.getGradient();
            // A non-empty gradient is stored as a shallow copy; an empty or null gradient restores
            // the default style JSON.
            if (savedGradient != null && savedGradient.length() > 0) {
                ConfigDefaults.StyleConfig.styleJson = JsonHelper.shallowCopy(savedGradient);
            } else {
                ConfigDefaults.StyleConfig.styleJson = ConfigDefaults.getDefaultStyleJson();
            }
        } else {
            ConfigDefaults.StyleConfig.styleJson = ConfigDefaults.getDefaultStyleJson();
        }
        // These assignments overwrite their targets even when the getter returns null, unlike the
        // frontColor block below.
        ConfigDefaults.StyleConfig.accentColor = general.getVertical();
        ConfigDefaults.StyleConfig.hintText = getAdjustedUrl(general.getVerticalImgUrl());
        ConfigDefaults.StyleConfig.subtitleText = getAdjustedUrl(general.getHorizontalImgUrl());
        // Without frontColor, borderColor and borderAlpha keep their previous values.
        if (general.getFrontColor() != null) {
            ConfigDefaults.StyleConfig.borderColor = general.getFrontColor().getColor();
            ConfigDefaults.StyleConfig.borderAlpha = general.getFrontColor().getTransparency();
        }
        ConfigDefaults.StyleConfig.iconColor = general.getTextColor();
        ConfigDefaults.StyleConfig.buttonColor = general.getHighlightColor();
        ConfigDefaults.StyleConfig.linkColor = general.getButtonColor();
        // The text color prefers navBar.fontColor and otherwise uses iconColor, which was just set
        // from getTextColor.
        String fontColor = navBar != null ? navBar.getFontColor() : null;
        ConfigDefaults.StyleConfig.textColor = TextUtils.isEmpty(fontColor)
                ? ConfigDefaults.StyleConfig.iconColor
                : fontColor;
        // A bubble color sets the highlight with its alpha clamped to [0, 1], so 1.4 becomes 1 and
        // -0.2 becomes 0. Otherwise alpha is 1 and the color comes from linkColor if that is
        // non-empty; if not, the previous highlightColor stays.
        if (general.getUserMsgBubble() != null
                && !TextUtils.isEmpty(general.getUserMsgBubble().getColor())) {
            ConfigDefaults.StyleConfig.highlightColor = general.getUserMsgBubble().getColor();
            ConfigDefaults.StyleConfig.highlightAlpha =
                    Math.min(1d, Math.max(0d, general.getUserMsgBubble().getTransparency()));
        } else {
            ConfigDefaults.StyleConfig.highlightAlpha = 1d;
            if (!TextUtils.isEmpty(ConfigDefaults.StyleConfig.linkColor)) {
                ConfigDefaults.StyleConfig.highlightColor = ConfigDefaults.StyleConfig.linkColor;
            }
        }
        // The font scale is clamped to [1, 2]: 0.8 gives 1.0, 1.5 stays 1.5 and 3 gives 2.0.
        ConfigDefaults.StyleConfig.fontScale = (float) Math.min(Math.max(1d,  general.getFontSize()), 2d);
    }

    /**
     * Clears the component caches, then merges the remote component styles of the given JSON into the
     * defaults and applies the bottom bar style.
     */
    public void cacheCustomStyleFromRoot(JSONObject customStyleRoot) {
        // Clearing first resets the bottom bar to the navigation colors, and
        // applyBottomBarFromRoot then overrides it only when a valid contactUs background color
        // exists.
        clearCustomStyleCache();
        // A null root still runs every merge with null inputs, so the cache holds whatever the
        // merges return for no remote style, not nulls.
        if (customStyleRoot == null) {
            cacheAllMergedStyles(null);
            applyBottomBarFromRoot(null);
            return;
        }
        cacheAllMergedStyles(customStyleRoot);
        applyBottomBarFromRoot(customStyleRoot);
    }

    /**
     * Returns the cached component style, or the local static defaults when none is cached.
     */
    public JSONObject componentStyle(String componentName) {
        // Cached objects are returned by reference, so a caller that mutates the result changes
        // what later callers receive until the cache is rebuilt.
        if ("searchBar".equals(componentName)) {
            return cachedSearchBarStyle != null
                    ? cachedSearchBarStyle
                    : SearchBarStyleDefaults.defaultSearchBarStyle();
        }
        if ("userInfoBar".equals(componentName)) {
            return cachedUserInfoBarStyle != null
                    ? cachedUserInfoBarStyle
                    : UserInfoBarStyleDefaults.defaultUserInfoBarStyle();
        }
        if ("bulletinBar".equals(componentName)) {
            return cachedBulletinBarStyle != null
                    ? cachedBulletinBarStyle
                    : BulletinBarStyleDefaults.defaultBulletinBarStyle();
        }
        if ("noticeBar".equals(componentName)) {
            return cachedNoticeBarStyle != null
                    ? cachedNoticeBarStyle
                    : NoticeBarStyleDefaults.defaultNoticeBarStyle();
        }
        if ("inTicket".equals(componentName)) {
            return cachedInTicketStyle != null
                    ? cachedInTicketStyle
                    : InTicketStyleDefaults.defaultInTicketStyle();
        }
        if ("inTaskCenter".equals(componentName)) {
            return cachedInTaskCenterStyle != null
                    ? cachedInTaskCenterStyle
                    : InTaskCenterStyleDefaults.defaultInTaskCenterStyle();
        }
        // selfService is never cached, so this always returns the local defaults.
        if ("selfService".equals(componentName)) {
            return SelfServiceStyleDefaults.defaultSelfServiceStyle();
        }
        if ("faqList".equals(componentName)) {
            return cachedFaqListStyle != null
                    ? cachedFaqListStyle
                    : FaqStyleDefaults.defaultFaqListStyle();
        }
        if ("faqSectionList".equals(componentName)) {
            return cachedFaqSectionListStyle != null
                    ? cachedFaqSectionListStyle
                    : FaqStyleDefaults.defaultFaqSectionListStyle();
        }
        if ("contactUs".equals(componentName)) {
            return cachedContactUsStyle != null
                    ? cachedContactUsStyle
                    : ContactUsStyleDefaults.defaultContactUsStyle();
        }
        // An unrecognized name gets a new empty object on each call.
        return new JSONObject();
    }

    /**
     * After this, componentStyle returns local defaults for every component until
     * cacheCustomStyleFromRoot runs again, and the bottom bar mirrors the navigation colors.
     */
    public void clearCustomStyleCache() {
        cachedSearchBarStyle = null;
        cachedUserInfoBarStyle = null;
        cachedBulletinBarStyle = null;
        cachedNoticeBarStyle = null;
        cachedInTicketStyle = null;
        cachedInTaskCenterStyle = null;
        cachedFaqListStyle = null;
        cachedFaqSectionListStyle = null;
        cachedContactUsStyle = null;
        syncBottomBarToNavigation();
    }
}
