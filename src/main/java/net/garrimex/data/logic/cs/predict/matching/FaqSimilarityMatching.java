/*
 * Adds visible FAQ entries whose similar-questions text contains the query, ignoring case, to the
 * shared list in FAQ order, then hands the list to the next stage.
 */
package net.garrimex.data.logic.cs.predict.matching;

import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.model.faq.FaqListEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqSimilarityMatching extends BaseMatching {
    @Override
    public List<FaqListEntity> processMatch(List<FaqListEntity> matched, String query) {
        JSONArray faqArray = FaqHelper.INSTANCE.getRawFlatFaqArray();
        for (int i = 0; i < faqArray.length(); i++) {
            JSONObject jsonObject = JsonHelper.getJsonObject(faqArray, i);
            if (jsonObject.optBoolean("isHidden")) {
                continue;
            }
            String faqId = jsonObject.optString("kmMainid");
            String question = jsonObject.optString("question");
            String similars = jsonObject.optString("similarQuestions");
            // The whole similarQuestions value is searched as one string; a missing field reads as
            // an empty string, which matches no non-empty query.
            if (!similars.toLowerCase().contains(query.toLowerCase())) {
                continue;
            }
            FaqListEntity faq = FaqListEntity.createPrediction(faqId, question, query);
            // True means the list is full, so the remaining FAQs are not scanned.
            if (addWithoutDuplication(matched, faq)) {
                break;
            }
        }
        return getMatchingResult(matched, query);
    }
}
