/*
 * Holds the self-service module list and its style, both built from one local file (location 25)
 * or from a string passed in directly. The module list comes from SelfServiceTemplateParser, and
 * the style merges the file's "selfService" object over defaults. getItemsWithFallback uses the
 * cached list when it has entries and otherwise parses a legacy config string supplied by the
 * caller.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.data.localize.config.SelfServiceStyleDefaults;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.ui.adapter.faq.home.SelfServiceModuleItem;
import net.garrimex.utils.FileUtil;

import org.json.JSONObject;

/**
 * In-memory cache for self-service module configs.
 */
public enum SelfServiceListHelper {
    INSTANCE;

    /**
     * Starts empty and is replaced wholesale on each prepare, never modified in place.
     */
    private List<SelfServiceModuleItem> items = Collections.emptyList();
    private JSONObject mergedStyle = SelfServiceStyleDefaults.defaultSelfServiceStyle();

    /**
     * Only text that, once trimmed, starts with "{" is parsed; arrays, other text and invalid JSON
     * all give null.
     */
    private static JSONObject tryParseObject(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        String trimmed = s.trim();
        if (!trimmed.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(trimmed);
        } catch (Exception ignored) {
            return null;
        }
    }

    public void reset() {
        items = Collections.emptyList();
        mergedStyle = SelfServiceStyleDefaults.defaultSelfServiceStyle();
    }

    public void prepareDataSource() {
        String fileString = FileUtil.getContentFromFile(LocalizeUtil.getFileLocation(25));
        prepareFromContent(fileString);
    }

    /**
     * Hydrates cache from raw file JSON.
     */
    public void prepareFromContent(String fileString) {
        // Empty content restores the same state as reset.
        if (TextUtils.isEmpty(fileString)) {
            items = Collections.emptyList();
            mergedStyle = SelfServiceStyleDefaults.defaultSelfServiceStyle();
            return;
        }
        JSONObject root = tryParseObject(fileString);
        // The parser receives the raw string independently of tryParseObject, so items may still
        // be found when the root is not an object.
        List<SelfServiceModuleItem> parsed = SelfServiceTemplateParser.parseSelfServiceConfig(fileString);
        // A copy is stored so the parser's list can change without affecting the cache.
        items = parsed != null ? new ArrayList<>(parsed) : Collections.<SelfServiceModuleItem>emptyList();
        // With no object root or no "selfService" key, null is passed and the merge falls back on
        // defaults.
        JSONObject selfServiceBlock = root != null ? root.optJSONObject("selfService") : null;
        mergedStyle = SelfServiceStyleDefaults.mergeSelfService(selfServiceBlock);
    }

    public JSONObject getComponentStyle() {
        return mergedStyle != null ? mergedStyle : SelfServiceStyleDefaults.defaultSelfServiceStyle();
    }

    public List<SelfServiceModuleItem> getItems() {
        // Callers get a read-only view and cannot modify the cache through it.
        return items == null ? Collections.<SelfServiceModuleItem>emptyList()
                : Collections.unmodifiableList(items);
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * Returns items from cache first, and falls back to the legacy self-service config when cache is empty.
     */
    public List<SelfServiceModuleItem> getItemsWithFallback(String legacySelfServiceConfig) {
        List<SelfServiceModuleItem> result = new ArrayList<>();
        if (hasItems()) {
            result.addAll(getItems());
        }
        // The legacy string is parsed on every call and only when the cache is empty; the two
        // sources are never combined.
        if (result.isEmpty() && !TextUtils.isEmpty(legacySelfServiceConfig)) {
            result.addAll(SelfServiceTemplateParser.parseSelfServiceConfig(legacySelfServiceConfig));
        }
        return result;
    }

    public boolean hasItemsWithFallback(String legacySelfServiceConfig) {
        // Parses the legacy config each time when the cache is empty, the same as
        // getItemsWithFallback.
        return !getItemsWithFallback(legacySelfServiceConfig).isEmpty();
    }
}
