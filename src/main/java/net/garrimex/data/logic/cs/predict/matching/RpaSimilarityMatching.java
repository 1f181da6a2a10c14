/*
 * Suggests RPA mapping keys that have at least one similar question containing the query, ignoring
 * case. The key serves as both the id and the question of the entry, and the list then goes to the
 * next stage.
 */
package net.garrimex.data.logic.cs.predict.matching;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.garrimex.data.localize.data.RpaPredictionHelper;
import net.garrimex.data.model.faq.FaqListEntity;

import org.json.JSONArray;

public class RpaSimilarityMatching extends BaseMatching {
    @Override
    public List<FaqListEntity> processMatch(List<FaqListEntity> matched, String query) {
        ConcurrentHashMap<String, JSONArray> rpaMapping = RpaPredictionHelper.INSTANCE.getRpaMapping();
        for (String key : rpaMapping.keySet()) {
            JSONArray similarQuestions = rpaMapping.get(key);
            // get can return null when the key is removed from the concurrent map during
            // iteration.
            if (similarQuestions == null) {
                continue;
            }
            for (int i = 0; i < similarQuestions.length(); i++) {
                String similarQuestion = similarQuestions.optString(i);
                if (!similarQuestion.toLowerCase().contains(query.toLowerCase())) {
                    continue;
                }
                FaqListEntity faq = FaqListEntity.createPrediction(key, key, query);
                // This break ends only the scan of this key's questions; later keys are still
                // checked.
                if (addWithoutDuplication(matched, faq)) {
                    break;
                }
            }
        }
        return getMatchingResult(matched, query);
    }
}
