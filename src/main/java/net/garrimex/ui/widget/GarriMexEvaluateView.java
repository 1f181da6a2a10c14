/*
 * A tap on Yes or No reports the choice through StatisticTracker, using the title and ids stored
 * by setFaqData (null if never set). It then hides the question and buttons, shows the thanks or
 * submitted message, and calls the optional callback. setEvaluateState is the only way to bring
 * back the question and buttons after an answer.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * "Was this helpful?" with Yes and No under an article or an AI answer. A choice is reported to
 * the server (helpful or unhelpful, with the id, content id and title given in setFaqData), then
 * thanks replace the buttons.
 */
public class GarriMexEvaluateView extends LinearLayout {

    /**
     * Receives true for Yes and false for No, after the report and the message.
     */
    public interface OnGarriMexEvaluateViewCallback {
        void onEvaluated(boolean resolved);
    }

    /**
     * 1 asks, 2 hides the view.
     */
    public static final int STATE_PROMPT = 1;

    private final TextView tvTitle;
    private final View llButtons;
    private final TextView tvYes;
    private final TextView tvNo;
    private final TextView tvThanks;
    private String title;
    private String id;
    private String contentId;
    private OnGarriMexEvaluateViewCallback callback;

    public GarriMexEvaluateView(Context context) {
        this(context, null);
    }

    public GarriMexEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_evaluate_view"), this);
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_evaluate_title"));
        llButtons = findViewById(ResResolver.getViewId("garrimex_ll_evaluate_buttons"));
        tvYes = findViewById(ResResolver.getViewId("garrimex_tv_evaluate_yes"));
        tvNo = findViewById(ResResolver.getViewId("garrimex_tv_evaluate_no"));
        tvThanks = findViewById(ResResolver.getViewId("garrimex_tv_evaluate_thanks"));
        // The title uses the icon colour, and both answers use the button colour.
        int textColor = Styles.getColor(ConfigDefaults.StyleConfig.iconColor);
        int buttonColor = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
        Styles.reRenderTextView(tvTitle, ResResolver.getString("garrimex_helpful_article"), textColor);
        Styles.reRenderTextView(tvYes, ResResolver.getString("garrimex_yes"), buttonColor);
        Styles.reRenderTextView(tvNo, ResResolver.getString("garrimex_no"), buttonColor);
        tvYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate(true);
            }
        });
        tvNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate(false);
            }
        });
    }

    public void setFaqData(String title, String id, String contentId) {
        this.title = title;
        this.id = id;
        this.contentId = contentId;
    }

    public void setEvaluateState(int state) {
        // Any state other than STATE_PROMPT hides the whole view. The inner parts are reset either
        // way, so a later prompt starts with the title and buttons shown and the thanks hidden.
        setVisibility(state == STATE_PROMPT ? VISIBLE : GONE);
        llButtons.setVisibility(VISIBLE);
        tvTitle.setVisibility(VISIBLE);
        tvThanks.setVisibility(GONE);
    }

    public void setOnGarriMexEvaluateViewCallback(OnGarriMexEvaluateViewCallback callback) {
        this.callback = callback;
    }

    private void evaluate(boolean helpful) {
        if (helpful) {
            StatisticTracker.getInstance().markedHelpful(id, contentId, title);
        } else {
            StatisticTracker.getInstance().markedUnhelpful(id, contentId, title);
        }
        // With the buttons gone, the choice cannot be made again until setEvaluateState restores
        // them.
        llButtons.setVisibility(GONE);
        tvTitle.setVisibility(GONE);
        // Yes gets thanksMessage; No gets submittedMessage.
        Styles.reRenderTextView(tvThanks, helpful ? ConfigDefaults.FeedbackConfig.thanksMessage
                : ConfigDefaults.FeedbackConfig.submittedMessage, true);
        if (callback != null) {
            callback.onEvaluated(helpful);
        }
    }
}
