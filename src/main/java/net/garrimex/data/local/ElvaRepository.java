package net.garrimex.data.local;

import java.util.List;

import net.garrimex.core.mvp.IRepository;
import net.garrimex.data.logic.cs.predict.PredictHelper;
import net.garrimex.data.model.faq.FaqListEntity;

/**
 * The bot page's local data: the FAQ hints for what the user is typing are the typing
 * predictions (FAQs, Q&A pairs and RPA suggestions).
 */
public class ElvaRepository implements IRepository {

    public List<FaqListEntity> getMatchedFaqListForAlert(String query) {
        return PredictHelper.getPredictList(query);
    }
}
