package net.garrimex.ui.wrapper;

import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.ui.faq.IFaqSelectedListener;

/**
 * An IFaqSelectedListener with empty bodies, so callers override only what they need.
 */
public class FaqSelectedListenerWrapper implements IFaqSelectedListener {

    @Override
    public void onIntentToQuestionContent(FaqListEntity faqListEntity) {
    }

    @Override
    public void onIntentToSubSectionOrQuestionList(FaqListEntity faqListEntity) {
    }
}
