package net.garrimex.ui.faq;

import net.garrimex.data.model.faq.FaqListEntity;

/**
 * Used to listen faq list selected
 */
public interface IFaqSelectedListener {
    /**
     * intent when a question item in the faq list is selected
     *
     * @param faqListEntity faq item data
     */
    void onIntentToQuestionContent(FaqListEntity faqListEntity);

    /**
     * intent when a faq parent item in the faq list is selected
     *
     * @param faqListEntity faq item data
     */
    void onIntentToSubSectionOrQuestionList(FaqListEntity faqListEntity);
}
