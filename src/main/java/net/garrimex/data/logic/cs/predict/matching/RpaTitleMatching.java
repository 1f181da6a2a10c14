/*
 * Adds RPA mapping keys that contain the query, ignoring case, to the shared list, using each key
 * as both id and question, then passes the list on.
 */
package net.garrimex.data.logic.cs.predict.matching;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.garrimex.data.localize.data.RpaPredictionHelper;
import net.garrimex.data.model.faq.FaqListEntity;

import org.json.JSONArray;

public class RpaTitleMatching extends BaseMatching {

    @Override
    public List<FaqListEntity> processMatch(List<FaqListEntity> matched, String query) {
        ConcurrentHashMap<String, JSONArray> rpaMapping = RpaPredictionHelper.INSTANCE.getRpaMapping();
        // Keys come in ConcurrentHashMap iteration order, so hits are not ranked.
        for (String key : rpaMapping.keySet()) {
            if (!key.toLowerCase().contains(query.toLowerCase())) {
                continue;
            }
            FaqListEntity faq = FaqListEntity.createPrediction(key, key, query);
            if (addWithoutDuplication(matched, faq)) {
                break;
            }
        }
        return getMatchingResult(matched, query);
    }
}
