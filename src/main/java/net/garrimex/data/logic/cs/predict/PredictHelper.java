/*
 * Turns a typed query into a list of predicted questions by running a chain of matchers that all
 * add to one shared list. Earlier stages fill the list first, so their hits rank higher. Each
 * later stage runs only while the list holds fewer than MAX_COUNT entries.
 */
package net.garrimex.data.logic.cs.predict;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.data.logic.cs.predict.matching.FaqKeywordsMatching;
import net.garrimex.data.logic.cs.predict.matching.FaqSimilarityMatching;
import net.garrimex.data.logic.cs.predict.matching.FaqTitleMatching;
import net.garrimex.data.logic.cs.predict.matching.QASimilarityMatching;
import net.garrimex.data.logic.cs.predict.matching.QATitleMatching;
import net.garrimex.data.logic.cs.predict.matching.RpaSimilarityMatching;
import net.garrimex.data.logic.cs.predict.matching.RpaTitleMatching;
import net.garrimex.data.model.faq.FaqListEntity;

public class PredictHelper {

    public static List<FaqListEntity> getPredictList(String query) {
        if (TextUtils.isEmpty(query) || query.length() > AppConfig.MAX_QUERY_LENGTH) {
            return new ArrayList<>();
        }
        List<FaqListEntity> result = new ArrayList<>();
        FaqTitleMatching matching = new FaqTitleMatching();
        // chainTo returns its argument, so this links the seven stages in order, from FAQ titles
        // first to RPA similar questions last.
        matching.chainTo(new FaqKeywordsMatching()).chainTo(new FaqSimilarityMatching())
                .chainTo(new QATitleMatching()).chainTo(
                new QASimilarityMatching()).chainTo(new RpaTitleMatching())
                .chainTo(new RpaSimilarityMatching());
        return matching.processMatch(result, query);
    }
}
