/*
 * Matches the user's input against the Q&A titles themselves as a case-insensitive substring. Each
 * matching title becomes a prediction item with that title's metadata, and the inherited
 * getMatchingResult produces the final result.
 */
package net.garrimex.data.logic.cs.predict.matching;

import java.util.List;
import java.util.Map;

import net.garrimex.data.localize.data.QAPairsHelper;
import net.garrimex.data.model.faq.FaqListEntity;

import org.json.JSONArray;

/**
 * 根据用户所输入的文字取包含某段文字的标题列表
 */
public class QATitleMatching extends BaseMatching {

    @Override
    public List<FaqListEntity> processMatch(List<FaqListEntity> localMatchedItems, String userQuestion) {
        Map<String, JSONArray> qAPairMapping = QAPairsHelper.INSTANCE.getPairMapping();
        for (String qTitle : qAPairMapping.keySet()) {
            // For example, the input "Pay" matches a title "Payment failed".
            if (!qTitle.toLowerCase().contains(userQuestion.toLowerCase())) {
                continue;
            }
            FaqListEntity predictItem = FaqListEntity.createPrediction(qTitle, qTitle, userQuestion);
            predictItem.setMetadata(QAPairsHelper.INSTANCE.getMetadata(qTitle));

            // Here a true result ends the whole title loop, so later titles are not checked.
            if (addWithoutDuplication(localMatchedItems, predictItem)) {
                break;
            }
        }

        return getMatchingResult(localMatchedItems, userQuestion);
    }
}
