/*
 * Holds an in-memory maintenance flag and the display text for the current language, both set from
 * a health check config. It also keeps the last good config, as JSON, and its URL in SpUtil, so
 * polling can resume from them. clear resets both the memory fields and the stored entries. The
 * fields are volatile so that readers on other threads see the latest update, and the single
 * instance is created with double-checked locking.
 */
package net.garrimex.data.logic.maintenance;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.garrimex.common.AppConfig;
import net.garrimex.data.model.health.HealthCheckConfig;
import net.garrimex.utils.SpUtil;

/**
 * Holds the current maintenance state and caches the last health check
 * config and URL in {@link SpUtil}.
 */
public class MaintenanceState {

    private static final String KEY_HEALTH_CHECK_CONFIG = "sp_health_check_config";
    private static final String KEY_HEALTH_CHECK_URL = "sp_health_check_url";

    private volatile boolean mIsMaintaining = false;
    private volatile String mDisplayText = "";

    private static volatile MaintenanceState sInstance;

    private MaintenanceState() {
    }

    public static MaintenanceState getInstance() {
        if (sInstance == null) {
            synchronized (MaintenanceState.class) {
                if (sInstance == null) {
                    sInstance = new MaintenanceState();
                }
            }
        }
        return sInstance;
    }

    public boolean isMaintaining() {
        return mIsMaintaining;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public void update(HealthCheckConfig config) {
        // A null config leaves the previous state unchanged.
        if (config == null) {
            return;
        }
        if (config.isMaintaining()) {
            mIsMaintaining = true;
            // When maintaining, the text is chosen by language priority. When not, the text is
            // reset to empty.
            mDisplayText = resolveText(config.getText());
        } else {
            mIsMaintaining = false;
            mDisplayText = "";
        }
    }

    public void clear() {
        mIsMaintaining = false;
        mDisplayText = "";
        // After removal getCachedConfig returns null, so startAfterInitFailure uses the default
        // health URL.
        SpUtil.getInstance().remove(KEY_HEALTH_CHECK_CONFIG);
        SpUtil.getInstance().remove(KEY_HEALTH_CHECK_URL);
    }

    /**
     * Resolve display text by language priority:
     * corrected language → original language → en → first available non-empty value.
     */
    private String resolveText(Map<String, String> textMap) {
        if (textMap == null || textMap.isEmpty()) {
            return "";
        }

        // Null or empty language entries stay in the list but are skipped by the isEmpty check
        // below.
        List<String> candidates = Arrays.asList(
                AppConfig.language, AppConfig.originLanguage, "en");

        for (String lang : candidates) {
            if (!TextUtils.isEmpty(lang) && textMap.containsKey(lang)) {
                String value = textMap.get(lang);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }

        // Which entry this returns first depends on the iteration order of the map passed in.
        for (Map.Entry<String, String> entry : textMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                return entry.getValue();
            }
        }
        return "";
    }

    public boolean hasCachedConfig() {
        // Only checks that something is stored, not that it parses.
        String json = SpUtil.getInstance().getString(KEY_HEALTH_CHECK_CONFIG);
        return !TextUtils.isEmpty(json);
    }

    public HealthCheckConfig getCachedConfig() {
        String json = SpUtil.getInstance().getString(KEY_HEALTH_CHECK_CONFIG);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return HealthCheckConfig.fromJson(json);
    }

    public String getCachedUrl() {
        return SpUtil.getInstance().getString(KEY_HEALTH_CHECK_URL);
    }

    public void cacheConfig(String url, HealthCheckConfig config) {
        // An empty URL or a null config skips writing that key, so the previously stored value
        // remains.
        if (!TextUtils.isEmpty(url)) {
            SpUtil.getInstance().put(KEY_HEALTH_CHECK_URL, url);
        }
        if (config != null) {
            SpUtil.getInstance().put(KEY_HEALTH_CHECK_CONFIG, config.toJson());
        }
    }
}
