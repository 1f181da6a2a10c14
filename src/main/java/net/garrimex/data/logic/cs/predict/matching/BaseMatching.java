package net.garrimex.data.logic.cs.predict.matching;

import android.text.TextUtils;

import java.util.List;

import net.garrimex.data.model.faq.FaqListEntity;

public abstract class BaseMatching {
    /**
     * Upper bound on predictions across the whole chain.
     */
    public static final int MAX_COUNT = 6;
    protected BaseMatching next;

    /**
     * Replaces any existing successor and returns the new one so calls can be strung together.
     */
    public BaseMatching chainTo(BaseMatching next) {
        this.next = next;

        return next;
    }

    public abstract List<FaqListEntity> processMatch(List<FaqListEntity> matched, String query);

    /**
     * The last stage, or a full list, ends the chain.
     */
    public List<FaqListEntity> getMatchingResult(List<FaqListEntity> matched, String query) {
        // Matching next if this case is not match enough
        if (next != null && matched.size() < MAX_COUNT) {
            return next.processMatch(matched, query);
        }
        return matched;
    }

    /**
     * Adds the entity unless one with the same id is already present.
     * Returns true only when the list is already full.
     */
    public boolean addWithoutDuplication(List<FaqListEntity> faqList, FaqListEntity faqEntity) {
        if (faqList.size() >= MAX_COUNT) {
            return true;
        }
        for (FaqListEntity faq : faqList) {
            // TextUtils.equals treats two null ids as equal, so such entries count as duplicates.
            if (faq == null || faqEntity == null || !TextUtils.equals(faq.getId(), faqEntity.getId())) {
                continue;
            }
            return false;
        }
        faqList.add(faqEntity);
        return false;
    }
}
