/*
 * Turns a self-service configuration JSON string into a list of SelfServiceModuleItem cards.
 * parseSelfServiceConfig picks the format from the first non-blank character. An object with a
 * non-empty selfServiceList array goes through parseTemplateItem. A bare array goes through
 * parseFlatLegacyObject, which accepts several alias keys per field and then falls back to the
 * nested faq, form, web, rpa and blockColor objects. Both array loops skip entries that are not
 * objects and cards with neither a title nor an icon. Sizes are clamped to 1–4 units and alpha to
 * 0–1, and any exception during parsing yields an empty list.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.ui.adapter.faq.home.SelfServiceModuleItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only utility; the private constructor prevents instances.
 */
public final class SelfServiceTemplateParser {

    private SelfServiceTemplateParser() {
    }

    public static List<SelfServiceModuleItem> parseSelfServiceConfig(String json) {
        // Null or empty input returns an immutable empty list without parsing. Whitespace-only
        // input passes this check, but after trimming it matches neither branch and also ends
        // empty.
        if (isEmpty(json)) {
            return Collections.emptyList();
        }
        String trimmed = json.trim();
        try {
            // An object whose selfServiceList is missing, not an array, or empty is not treated as
            // an error. It falls past both branches and reaches the empty list at the end.
            if (trimmed.startsWith("{")) {
                JSONObject object = new JSONObject(trimmed);
                JSONArray selfServiceList = object.optJSONArray("selfServiceList");
                if (selfServiceList != null && selfServiceList.length() > 0) {
                    return parseSelfServiceArray(selfServiceList);
                }
            }
            // Older payloads are a top-level array of flat card objects.
            if (trimmed.startsWith("[")) {
                return parseLegacyArray(new JSONArray(trimmed));
            }
        } catch (Exception ignored) {
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

    private static List<SelfServiceModuleItem> parseSelfServiceArray(JSONArray selfServiceList) {
        List<SelfServiceModuleItem> list = new ArrayList<>();
        int i = 0;
        while (i < selfServiceList.length()) {
            // Entries keep their input order, and an entry that is not a JSON object, such as a
            // number or a nested array, is skipped without error.
            JSONObject jsonObject = selfServiceList.optJSONObject(i);
            if (jsonObject != null) {
                SelfServiceModuleItem item = parseTemplateItem(jsonObject);
                // Only items with some visible content are kept; an id or url alone is not enough.
                if (hasTitleOrIcon(item)) {
                    list.add(item);
                }
            }
            i++;
        }
        return list;
    }

    /**
     * Same loop as parseSelfServiceArray, but each entry is mapped with the alias-tolerant flat
     * parser.
     */
    private static List<SelfServiceModuleItem> parseLegacyArray(JSONArray array) {
        List<SelfServiceModuleItem> list = new ArrayList<>();
        int i = 0;
        while (i < array.length()) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                SelfServiceModuleItem item = parseFlatLegacyObject(jsonObject);
                if (hasTitleOrIcon(item)) {
                    list.add(item);
                }
            }
            i++;
        }
        return list;
    }

    private static boolean hasTitleOrIcon(SelfServiceModuleItem item) {
        // Fails for a null item or one whose title and icon are both null or empty; either field
        // alone is enough to pass.
        return item != null && (!isEmpty(item.title) || !isEmpty(item.icon));
    }

    /**
     * Parse a new selfServiceList object item.
     */
    public static SelfServiceModuleItem parseTemplateItem(JSONObject info) {
        SelfServiceModuleItem item = new SelfServiceModuleItem();
        item.id = JsonHelper.optString(info, "itemKey");
        item.icon = JsonHelper.optString(info, "iconUrl");
        // A missing width or height defaults to 1 before clamping, so a card with no size is 1x1.
        // A width of 7 becomes 4 and a width of 0 becomes 1.
        item.widthUnits = clampUnit(info.optInt("width", 1));
        item.heightUnits = clampUnit(info.optInt("height", 1));
        // Only 2 is kept as 2; any other value, including the default 1 or a value such as 3,
        // becomes 1.
        item.bgOptions = parseBgOptions(info.optInt("bgOptions", 1));
        item.title = JsonHelper.optString(info, "name");

        // A missing key reads as 1, and any value outside 1..4, such as 0 or 9, falls back to
        // ACTION_FAQ.
        int actionType = info.optInt("actionType", 1);
        item.actionType = (actionType >= 1 && actionType <= 4)
                ? actionType : SelfServiceModuleItem.ACTION_FAQ;

        // All four nested objects are read, but only the one matching the chosen actionType is
        // used. If that object is missing, the target fields keep the item defaults.
        JSONObject faq = info.optJSONObject("faq");
        JSONObject form = info.optJSONObject("form");
        JSONObject web = info.optJSONObject("web");
        JSONObject rpa = info.optJSONObject("rpa");

        switch (item.actionType) {
            case SelfServiceModuleItem.ACTION_FAQ:
                if (faq != null) {
                    // Ids may arrive as numbers or as strings. idToString turns both into text, so
                    // 12345 becomes "12345", and JSON null becomes an empty string.
                    item.faqMainId = idToString(faq.opt("kmMainId"));
                    item.faqContentId = idToString(faq.opt("kmContentId"));
                    item.faqDisplayId = idToString(faq.opt("faqId"));
                }
                break;
            case SelfServiceModuleItem.ACTION_RPA:
                if (rpa != null) {
                    item.message = JsonHelper.optString(rpa, "standardQuestion");
                }
                break;
            case SelfServiceModuleItem.ACTION_FORM:
                if (form != null) {
                    item.url = JsonHelper.optString(form, "formUrl");
                }
                break;
            case SelfServiceModuleItem.ACTION_WEB:
                if (web != null) {
                    item.url = JsonHelper.optString(web, "webUrl");
                }
                break;
            default:
                break;
        }

        // transparency is applied only when the key exists, so an absent key leaves bgAlpha at the
        // item default. Present values are clamped, for example 1.4 to 1.0 and -0.5 to 0.0.
        JSONObject blockColor = info.optJSONObject("blockColor");
        if (blockColor != null) {
            item.bgColor = JsonHelper.optString(blockColor, "color");
            if (blockColor.has("transparency")) {
                item.bgAlpha = (float) Math.max(0.0, Math.min(1.0,
                        blockColor.optDouble("transparency", 1.0)));
            }
        }
        item.bgImage = JsonHelper.optString(info, "blockBgImageUrl");
        // The gradient is stored as the raw JSONObject, without validation.
        item.gradient = info.optJSONObject("gradient");
        return item;
    }

    /**
     * Parse old flat card template item.
     */
    public static SelfServiceModuleItem parseFlatLegacyObject(JSONObject object) {
        SelfServiceModuleItem item = new SelfServiceModuleItem();
        // Each firstNonEmpty call takes the first non-empty alias in argument order, so "id" wins
        // over "itemKey" when both are set.
        item.id = firstNonEmpty(
                JsonHelper.optString(object, "id"),
                JsonHelper.optString(object, "itemKey"));
        item.icon = firstNonEmpty(
                JsonHelper.optString(object, "icon"),
                JsonHelper.optString(object, "iconUrl"));
        item.title = firstNonEmpty(
                JsonHelper.optString(object, "title"),
                JsonHelper.optString(object, "text"),
                JsonHelper.optString(object, "name"));

        // firstPositive returns 1 when every alias is zero or negative, and clampUnit then caps
        // the result at 4. For example, widthUnits 0 and width 6 give 6, which clamps to 4.
        item.widthUnits = clampUnit(firstPositive(
                object.optInt("widthUnits", 0),
                object.optInt("width", 0),
                object.optInt("w", 0)));
        item.heightUnits = clampUnit(firstPositive(
                object.optInt("heightUnits", 0),
                object.optInt("height", 0),
                object.optInt("h", 0)));

        // A numeric actionType in 1..4 is taken directly. Otherwise the same key is reread as
        // text, or "action" if that is empty, and mapped by keyword, so "form" gives ACTION_FORM.
        int actionType = object.optInt("actionType", 0);
        if (actionType >= 1 && actionType <= 4) {
            item.actionType = actionType;
        } else {
            item.actionType = parseActionTypeKeyword(
                    firstNonEmpty(
                            JsonHelper.optString(object, "actionType"),
                            JsonHelper.optString(object, "action")));
        }

        item.sectionId = JsonHelper.optString(object, "sectionId");
        item.faqMainId = firstNonEmpty(
                JsonHelper.optString(object, "faqMainId"),
                JsonHelper.optString(object, "mainId"));
        item.faqContentId = firstNonEmpty(
                JsonHelper.optString(object, "faqContentId"),
                JsonHelper.optString(object, "contentId"));
        item.faqDisplayId = JsonHelper.optString(object, "faqDisplayId");
        item.message = firstNonEmpty(
                JsonHelper.optString(object, "message"),
                JsonHelper.optString(object, "sendMessage"),
                JsonHelper.optString(object, "standardQuestion"));
        item.url = firstNonEmpty(
                JsonHelper.optString(object, "url"),
                JsonHelper.optString(object, "formUrl"),
                JsonHelper.optString(object, "link"),
                JsonHelper.optString(object, "webUrl"));
        item.bgImage = firstNonEmpty(
                JsonHelper.optString(object, "bgImage"),
                JsonHelper.optString(object, "backgroundImage"),
                JsonHelper.optString(object, "blockBgImageUrl"));
        item.bgColor = firstNonEmpty(
                JsonHelper.optString(object, "bgColor"),
                JsonHelper.optString(object, "backgroundColor"));
        // parseAlpha returns -1 when both aliases are absent or unparseable. That sentinel lets
        // the blockColor fallback below fill in transparency.
        item.bgAlpha = parseAlpha(firstNonEmpty(
                JsonHelper.optString(object, "bgAlpha"),
                JsonHelper.optString(object, "backgroundAlpha")));
        // The item's own initial bgOptions serves as the default, and parseBgOptions then reduces
        // the value to 1 or 2.
        item.bgOptions = parseBgOptions(object.optInt("bgOptions", item.bgOptions));
        item.textColor = firstNonEmpty(
                JsonHelper.optString(object, "textColor"),
                JsonHelper.optString(object, "titleColor"));
        item.iconColor = firstNonEmpty(
                JsonHelper.optString(object, "iconColor"),
                JsonHelper.optString(object, "iconTintColor"));

        // The nested objects are fallbacks only: each writes a field only when the flat keys left
        // it empty. Their names fill title only if no earlier source set one, so faq's name beats
        // those of form, web and rpa.
        JSONObject faq = object.optJSONObject("faq");
        // The faq block is gated on faqMainId alone. When a flat faqMainId exists, the nested
        // content and display ids are ignored even if the flat ones are empty.
        if (faq != null && isEmpty(item.faqMainId)) {
            item.faqMainId = idToString(faq.opt("kmMainId"));
            if (isEmpty(item.faqContentId)) {
                item.faqContentId = idToString(faq.opt("kmContentId"));
            }
            if (isEmpty(item.faqDisplayId)) {
                item.faqDisplayId = idToString(faq.opt("faqId"));
            }
            if (isEmpty(item.title)) {
                item.title = JsonHelper.optString(faq, "name");
            }
        }
        JSONObject form = object.optJSONObject("form");
        // form is checked before web, so when both exist, form's formUrl wins. If formUrl yields
        // nothing, url stays empty and web still gets a chance.
        if (form != null && isEmpty(item.url)) {
            item.url = JsonHelper.optString(form, "formUrl");
            if (isEmpty(item.title)) {
                item.title = JsonHelper.optString(form, "name");
            }
        }
        JSONObject web = object.optJSONObject("web");
        if (web != null && isEmpty(item.url)) {
            item.url = JsonHelper.optString(web, "webUrl");
            if (isEmpty(item.title)) {
                item.title = JsonHelper.optString(web, "name");
            }
        }
        JSONObject rpa = object.optJSONObject("rpa");
        if (rpa != null && isEmpty(item.message)) {
            item.message = JsonHelper.optString(rpa, "standardQuestion");
            if (isEmpty(item.title)) {
                item.title = JsonHelper.optString(rpa, "name");
            }
        }
        JSONObject blockColor = object.optJSONObject("blockColor");
        if (blockColor != null) {
            if (isEmpty(item.bgColor)) {
                item.bgColor = JsonHelper.optString(blockColor, "color");
            }
            // A bgAlpha below zero means neither flat alpha key parsed, and only in that case does
            // transparency apply.
            if (item.bgAlpha < 0 && blockColor.has("transparency")) {
                item.bgAlpha = (float) Math.max(0.0, Math.min(1.0,
                        blockColor.optDouble("transparency", 1.0)));
            }
        }
        return item;
    }

    /**
     * Map template actionType: 1=FAQ, 2=RPA/conversation, 3=Form, 4=Web.
     */
    private static int parseActionTypeKeyword(String raw) {
        // Empty or missing text defaults to ACTION_FAQ.
        if (isEmpty(raw)) {
            return SelfServiceModuleItem.ACTION_FAQ;
        }
        // Digit-only text in 1..4 is returned as is. Other numbers such as "0" or "7" continue to
        // the keyword checks, match none of them, and end as ACTION_FAQ.
        if (TextUtils.isDigitsOnly(raw)) {
            int type = Integer.parseInt(raw);
            if (type >= 1 && type <= 4) {
                return type;
            }
        }
        // Substring checks run in this order and the first hit wins. "faq_form" gives ACTION_FAQ,
        // and "webservice" gives ACTION_RPA because "service" is checked before "web".
        String key = raw.toLowerCase();
        if (key.contains("faq")) {
            return SelfServiceModuleItem.ACTION_FAQ;
        }
        if (key.contains("rpa") || key.contains("bot")) {
            return SelfServiceModuleItem.ACTION_RPA;
        }
        if (key.contains("service") || key.contains("cs") || key.contains("conversation")) {
            return SelfServiceModuleItem.ACTION_RPA;
        }
        if (key.contains("form")) {
            return SelfServiceModuleItem.ACTION_FORM;
        }
        if (key.contains("web") || key.contains("url") || key.contains("link")) {
            return SelfServiceModuleItem.ACTION_WEB;
        }
        return SelfServiceModuleItem.ACTION_FAQ;
    }

    private static String idToString(Object value) {
        // Both Java null and JSONObject.NULL map to an empty string, so callers can test the
        // result with isEmpty alone.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return String.valueOf(value);
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private static int firstPositive(int... values) {
        for (int value : values) {
            if (value > 0) {
                return value;
            }
        }
        // Returns 1, not 0, when no value is positive, so sizes default to one unit.
        return 1;
    }

    private static int clampUnit(int value) {
        if (value < 1) {
            return 1;
        }
        if (value > 4) {
            return 4;
        }
        return value;
    }

    /**
     * Values above 1 are read as percentages: "50" gives 0.5, "0.3" stays 0.3, and "150" gives
     * 1.5, which clamps to 1. Exactly "1" stays 1, and unparseable text returns the -1 sentinel.
     */
    private static float parseAlpha(String raw) {
        if (isEmpty(raw)) {
            return -1f;
        }
        try {
            float alpha = Float.parseFloat(raw);
            if (alpha > 1) {
                alpha = alpha / 100f;
            }
            return Math.max(0f, Math.min(1f, alpha));
        } catch (Exception ignored) {
            return -1f;
        }
    }

    private static int parseBgOptions(int value) {
        if (value == 2) {
            return 2;
        }
        return 1;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
