package net.garrimex.data.logic.faq;

import android.content.Context;

import net.garrimex.common.ApiConstants;
import net.garrimex.common.AppConfig;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.logic.task.UnreadTaskHelper;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.faq.BaseFaqFragment;

import org.json.JSONObject;

/**
 * The help center's server calls: the home's data, an article, an AI answer.
 */
public class FaqPresenter extends AbsPresenter<BaseFaqFragment<?>, IRepository> {

    public FaqPresenter(Context context) {
        super(context);
    }

    /**
     * The home answer: its FAQ parts go to FaqHelper, its task card's newest task to
     * UnreadTaskHelper, then the view gets the whole answer (ongoing ticket and task too); null
     * when the call failed.
     */
    public void goFetchHelpCenterHome() {
        post(ApiConstants.HELP_CENTER_HOME, languageParams(), new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                JSONObject data = JsonHelper.getJsonObject(result);
                FaqHelper.INSTANCE.prepareHelpCenterHome(data);
                JSONObject task = data.optJSONObject("inTaskCenter");
                if (task != null) {
                    UnreadTaskHelper.getInstance().update(JsonHelper.optString(task, "taskCode"), task.optBoolean("hasUnread"));
                }
                if (mView != null) {
                    mView.refreshHelpCenterHome(data);
                }
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (mView != null) {
                    mView.refreshHelpCenterHome(null);
                }
            }
        });
    }

    public void cancelHelpCenterHome() {
        GarriMexRequest.getInstance().cancelRequest(ApiConstants.HELP_CENTER_HOME);
    }

    /**
     * For an article opened from a notice: the home's FAQ data (notices included) is loaded, as
     * the home would have.
     */
    public void prepareFAQNotification() {
        post(ApiConstants.HELP_CENTER_HOME, languageParams(), new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                FaqHelper.INSTANCE.prepareHelpCenterHome(JsonHelper.getJsonObject(result));
            }
        });
    }

    public void goFetchQuestionContent(final String sectionId, String mainId, final String searchMatch) {
        mView.showLoading("");
        JSONObject params = languageParams();
        JsonHelper.put(params, "sectionId", sectionId);
        JsonHelper.put(params, "faqMainId", mainId);
        JsonHelper.put(params, "searchMatch", searchMatch);
        post(ApiConstants.FAQ_CONTENT, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (mView != null) {
                    mView.refreshQuestionContent(JsonHelper.toJavaObject(result, FaqContentEntity.class),
                            sectionId, searchMatch);
                }
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (mView != null) {
                    mView.refreshQuestionContent(null, sectionId, searchMatch);
                }
            }
        });
    }

    /**
     * The footer (rating) is shown until the user rated this version of the article.
     */
    public boolean shouldShowQuestionFooter(String mainId, long lastUpdateTime) {
        return !FaqHelper.INSTANCE.isFaqEvaluated(mainId, lastUpdateTime);
    }

    /**
     * The answer is {question, answer, searchRecordId}; an empty answer means none was found.
     */
    public void goFetchAISearchAnswer(final String keywords) {
        JSONObject params = languageParams();
        JsonHelper.put(params, "keywords", keywords);
        post(ApiConstants.FAQ_AI_SEARCH, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (mView == null) {
                    return;
                }
                JSONObject answer = JsonHelper.getJsonObject(result);
                mView.onAISearchAnswerLoaded(JsonHelper.optString(answer, "question"),
                        JsonHelper.optString(answer, "answer"), JsonHelper.optString(answer, "searchRecordId"));
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (mView != null) {
                    mView.onAISearchAnswerFailed();
                }
            }
        });
    }

    private static JSONObject languageParams() {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "language", AppConfig.language);
        return params;
    }
}
