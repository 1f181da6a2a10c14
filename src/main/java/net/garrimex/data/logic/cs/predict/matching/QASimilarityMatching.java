/*
 * Searches the answer texts of the Q&A pairs for the user's input as a case-insensitive substring,
 * and turns the title of each matching pair into a prediction item that carries that title's
 * metadata. Items are added to the caller's list through the inherited addWithoutDuplication, and
 * the inherited getMatchingResult produces the final result.
 */
package net.garrimex.data.logic.cs.predict.matching;

import java.util.List;
import java.util.Map;

import net.garrimex.data.localize.data.QAPairsHelper;
import net.garrimex.data.model.faq.FaqListEntity;

import org.json.JSONArray;

/**
 * 根据用户所输入的文字取包含某段文字的Q&A列表
 */
public class QASimilarityMatching extends BaseMatching {

    @Override
    public List<FaqListEntity> processMatch(List<FaqListEntity> localMatchedItems, String userQuestion) {
        Map<String, JSONArray> qaPairMap = QAPairsHelper.INSTANCE.getPairMapping();
        for (String qTitle : qaPairMap.keySet()) {
            JSONArray contents = qaPairMap.get(qTitle);
            // Titles without an answer array are skipped.
            if (contents == null) {
                continue;
            }
            for (int i = 0; i < contents.length(); i++) {
                String content = contents.optString(i);
                if (content.toLowerCase().contains(userQuestion.toLowerCase())) {
                    FaqListEntity predictItem = FaqListEntity.createPrediction(qTitle, qTitle, userQuestion);
                    predictItem.setMetadata(QAPairsHelper.INSTANCE.getMetadata(qTitle));

                    // A true result ends the scan of this title's answers only; the outer loop
                    // goes on to the next title.
                    if (addWithoutDuplication(localMatchedItems, predictItem)) {
                        break;
                    }
                }
            }
        }
        return getMatchingResult(localMatchedItems, userQuestion);
    }

}
