/*
 * Suggests FAQ entries whose comma-separated keywords occur in the query, ranking those with more
 * keyword hits first. Hits are scored into a private list, which is sorted by hit count and then
 * merged into the shared list without duplicate ids before the list goes on along the chain.
 */
package net.garrimex.data.logic.cs.predict.matching;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.model.faq.FaqListEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqKeywordsMatching extends BaseMatching {

    /**
     * Counts one hit for the FAQ in jsonObject by bumping the order of its existing entry, or by
     * adding a new entry with order 1. Returns true once the list reaches MAX_COUNT distinct
     * entries, which ends the whole scan.
     */
    private boolean matchedEnough(List<FaqListEntity> faqList, JSONObject jsonObject, String query) {
        String faqId = jsonObject.optString("kmMainid");
        String question = jsonObject.optString("question");
        boolean containsQuestion = false;
        for (int i = 0; i < faqList.size(); i++) {
            FaqListEntity faq = faqList.get(i);
            if (!TextUtils.equals(faq.getId(), faqId)) {
                continue;
            }
            faq.setOrder(faq.getOrder() + 1);
            containsQuestion = true;
            break;
        }
        if (!containsQuestion) {
            FaqListEntity faq = FaqListEntity.createPrediction(faqId, question, query);
            faq.setOrder(1);
            faqList.add(faq);
        }

        return faqList.size() == MAX_COUNT;
    }

    @Override
    public List<FaqListEntity> processMatch(List<FaqListEntity> matched, String query) {
        JSONArray faqArray = FaqHelper.INSTANCE.getRawFlatFaqArray();
        List<FaqListEntity> selectedList = new ArrayList<>();
        outer:
        for (int i = 0; i < faqArray.length(); i++) {
            JSONObject jsonObject = JsonHelper.getJsonObject(faqArray, i);
            if (jsonObject.optBoolean("isHidden")) {
                continue;
            }
            String keywords = jsonObject.optString("keyWords");
            if (TextUtils.isEmpty(keywords)) {
                continue;
            }
            String[] splitKeywords = keywords.split(",");
            for (String keyword : splitKeywords) {
                // Each matching keyword counts separately, so a FAQ with keywords "reset,password"
                // and the query "reset password" ends with order 2.
                if (query.toLowerCase().contains(keyword.toLowerCase()) && matchedEnough(selectedList, jsonObject, query)) {
                    break outer;
                }
            }
        }
        // order by
        Collections.sort(selectedList, new Comparator<FaqListEntity>() {
            @Override
            public int compare(FaqListEntity o1, FaqListEntity o2) {
                // Sorts by hit count, highest first; Collections.sort is stable, so ties keep the
                // order in which the FAQs were first hit.
                return o2.getOrder() - o1.getOrder();
            }
        });
        // add faqList if not duplicated
        for (FaqListEntity faq : selectedList) {
            if (addWithoutDuplication(matched, faq)) {
                break;
            }
        }
        return getMatchingResult(matched, query);
    }
}
