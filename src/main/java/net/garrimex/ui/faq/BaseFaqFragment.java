package net.garrimex.ui.faq;

import android.os.Bundle;

import net.garrimex.core.mvp.IPresenter;
import net.garrimex.core.ui.BaseFragment;
import net.garrimex.data.event.HomeIconVisibilityEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.widget.GarriMexServiceEntrance;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Base of the help center's pages. Its arguments travel on: getMergedBundle gives a copy that the
 * next page gets with its own keys added. A page with a garrimex_cs_entrance view gets it as
 * csEntrance, set up to open customer service.
 */
public abstract class BaseFaqFragment<P extends IPresenter> extends BaseFragment<P> {

    protected int intentMode;
    protected String titleText;
    protected GarriMexServiceEntrance csEntrance;

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        intentMode = bundle.getInt("intent_mode");
        csEntrance = get("garrimex_cs_entrance");
        if (csEntrance != null) {
            csEntrance.setup(getMergedBundle(), getFaqFlowListener(), this);
        }
    }

    /**
     * A page with a title shows it in the host's bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (titleText != null) {
            EventBus.getDefault().post(new UpdateTitleEvent(1, null, titleText));
        }
    }

    public Bundle getMergedBundle() {
        return getArguments() == null ? new Bundle() : new Bundle(getArguments());
    }

    public FaqFlowListener getFaqFlowListener() {
        return FaqFlowListener.INSTANCE;
    }

    /**
     * The presenter's answer to goFetchQuestionContent; a null faq when there is none.
     */
    public void refreshQuestionContent(FaqContentEntity faq, String sectionId, String searchMatch) {
        restoreViewState();
    }

    /**
     * The presenter's answer to goFetchHelpCenterHome; null when the call failed.
     */
    public void refreshHelpCenterHome(JSONObject data) {
    }

    /**
     * The presenter's answers to goFetchAISearchAnswer.
     */
    public void onAISearchAnswerLoaded(String question, String answer, String searchRecordId) {
    }

    public void onAISearchAnswerFailed() {
    }

    /**
     * A page shows the host's home icon only while it has a way back of its own.
     */
    protected void updateHomeIconVisibility() {
        EventBus.getDefault().post(new HomeIconVisibilityEvent(false));
    }
}
