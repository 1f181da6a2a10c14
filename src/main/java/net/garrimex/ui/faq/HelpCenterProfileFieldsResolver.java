/*
 * Maps field keys to their non-blank values in a JSON object string and keeps the key order. A
 * null or empty key list, or text that fails to parse, gives an empty list, and a null or blank
 * string is read as an empty object.
 */
package net.garrimex.ui.faq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class HelpCenterProfileFieldsResolver {

    private HelpCenterProfileFieldsResolver() {
    }

    public static List<String> resolve(List<String> fieldKeys, String conversationTagInfo) {
        if (fieldKeys == null || fieldKeys.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            String jsonString = conversationTagInfo;
            if (jsonString == null || jsonString.trim().isEmpty()) {
                jsonString = "{}";
            }
            JSONObject json = new JSONObject(jsonString);
            List<String> result = new ArrayList<>();
            for (String fieldKey : fieldKeys) {
                if (fieldKey == null || fieldKey.trim().isEmpty()) {
                    continue;
                }
                // A missing key gives the empty default, and a JSON null reads as the text "null",
                // so both are skipped along with a literal "null" string.
                String value = json.optString(fieldKey, "").trim();
                if (value.isEmpty() || "null".equalsIgnoreCase(value)) {
                    continue;
                }
                result.add(value);
            }
            return result;
        } catch (Exception ignored) {
            return Collections.emptyList();
        }
    }
}
