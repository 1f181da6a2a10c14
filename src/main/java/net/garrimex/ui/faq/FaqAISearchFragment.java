/*
 * Shows an AI-generated answer for the keywords typed into help-center search, with a contact
 * entrance when no answer comes back. initEventAndData looks up every view by resource name,
 * styles them from ConfigDefaults.StyleConfig, wires the two contact entrances and starts in the
 * default state. onQuery then moves to the loading state and asks the presenter for an answer. The
 * presenter's callbacks move to the result or empty state, but only while the fragment is visible.
 * The view fields are set once in initEventAndData and read by every later method.
 */
package net.garrimex.ui.faq;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.data.logic.faq.FaqPresenter;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.widget.GarriMexEvaluateView;
import net.garrimex.ui.widget.GarriMexServiceEntrance;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * AI answer panel for help-center search. It has four states: default, loading, empty and result.
 * Each show* method makes exactly one of them visible. onQuery starts a fetch, and the presenter
 * reports back through onAISearchAnswerLoaded or onAISearchAnswerFailed.
 */
public class FaqAISearchFragment extends BaseFaqFragment<FaqPresenter> {
    /**
     * The four state containers. Each show* method sets the visibility of all four, and a null
     * lookup is skipped.
     */
    private View defaultState;
    private View loadingState;
    private View emptyState;
    private View resultState;
    private TextView tvDefaultHint;
    private TextView tvLoading;
    private ProgressBar pbLoading;
    private TextView tvQuestion;
    private TextView tvAnswer;
    private TextView tvRecommend;
    private View vGeneratedQuote;
    private ImageView ivGenerated;
    private TextView tvGenerated;
    private ImageView ivEmpty;
    private TextView tvEmptyHint;
    private TextView tvEmptySubHint;
    private View resultCard;
    /**
     * One entrance sits in the result state and one in the empty state. setupServiceEntrances sets
     * both up with the same bundle and flow listener.
     */
    private GarriMexServiceEntrance btnResultContact;
    private GarriMexServiceEntrance btnEmptyContact;
    /**
     * Put back to the prompt state on every query and again on every loaded answer.
     */
    private GarriMexEvaluateView evaluateView;

    /**
     * The bundle becomes the fragment's arguments, which getMergedBundle later builds on for the
     * entrances.
     */
    public static FaqAISearchFragment newInstance(Bundle bundle) {
        FaqAISearchFragment fragment = new FaqAISearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_fl_ai_search_content");
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_search_ai");
    }

    /**
     * Views are looked up by resource name and any of them may be null, so every later use checks
     * for null first.
     */
    @Override
    protected void initEventAndData(View view) {
        // Logged on each run of initEventAndData, so the exposure is counted once per view
        // creation.
        StatisticTracker.getInstance().showHelpCenterAISearch();
        View rootView = get("garrimex_rl_ai_search");
        if (rootView != null) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }

        defaultState = get("garrimex_ll_ai_search_default");
        loadingState = get("garrimex_ll_ai_search_loading");
        emptyState = get("garrimex_ll_ai_search_empty");
        resultState = get("garrimex_ll_ai_search_result");

        tvDefaultHint = get("garrimex_tv_ai_search_default_hint");
        tvLoading = get("garrimex_tv_ai_search_loading");
        pbLoading = get("garrimex_pb_ai_search");
        tvQuestion = get("garrimex_tv_ai_search_question");
        tvAnswer = get("garrimex_tv_ai_search_answer");
        tvRecommend = get("garrimex_tv_ai_search_recommend");
        vGeneratedQuote = get("garrimex_v_ai_generated_quote");
        ivGenerated = get("garrimex_iv_ai_generated");
        tvGenerated = get("garrimex_tv_ai_generated");
        ivEmpty = get("garrimex_iv_ai_search_empty");
        tvEmptyHint = get("garrimex_tv_ai_search_empty_hint");
        tvEmptySubHint = get("garrimex_tv_ai_search_empty_sub_hint");
        resultCard = get("garrimex_ll_ai_result_card");
        btnResultContact = get("garrimex_btn_ai_search_contact_result");
        btnEmptyContact = get("garrimex_btn_ai_search_contact_empty");
        evaluateView = get("garrimex_evaluate_ai_search");

        // Styles are applied before the first state is shown. Service entrances are set up here
        // and again in onResume.
        prepareDefaultStyle();
        prepareResultStyle();
        setupServiceEntrances();
        showDefaultState();
    }

    private void prepareDefaultStyle() {
        // The default icon is kept in a local variable rather than a field, because it is styled
        // only here.
        ImageView ivDefault = get("garrimex_iv_ai_search_default");
        if (ivDefault != null) {
            Styles.reRenderImageView(ivDefault,
                    "garrimex_svg_ic_ai_search",
                    Styles.getColor(ConfigDefaults.StyleConfig.iconColor));
        }

        if (tvDefaultHint != null) {
            Styles.reRenderTextView(tvDefaultHint,
                    ResResolver.getString("garrimex_ai_search_answer"));
        }

        if (tvLoading != null) {
            Styles.reRenderTextView(tvLoading,
                    ResResolver.getString("garrimex_ai_generating"));
        }

        if (ivEmpty != null) {
            Styles.reRenderImageView(ivEmpty,
                    "garrimex_svg_ic_search_empty",
                    Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.4f));
        }

        if (tvEmptyHint != null) {
            Styles.reRenderTextView(tvEmptyHint,
                    ResResolver.getString("garrimex_no_answer_found"),
                    true);
        }

        // The sub-hint uses the full icon color at size 16, while the main empty hint keeps the
        // default color.
        if (tvEmptySubHint != null) {
            Styles.reRenderTextView(tvEmptySubHint,
                    ResResolver.getString("garrimex_more_help"),
                    Styles.getColor(ConfigDefaults.StyleConfig.iconColor),
                    true,
                    16);
        }

        // mutate() keeps the tint from spreading to other drawables that share the same resource
        // state.
        if (pbLoading != null && pbLoading.getIndeterminateDrawable() != null) {
            pbLoading.getIndeterminateDrawable().mutate().setColorFilter(
                    Styles.getColor(ConfigDefaults.StyleConfig.linkColor),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    private void prepareResultStyle() {
        if (resultCard != null) {
            // The card uses the border color at the configured border alpha. Its radius of 12 goes
            // through dpToPx, while the 999 radii below are passed as they are.
            int bg = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha);
            resultCard.setBackground(Styles.getDrawable(bg, Styles.dpToPx(getContext(), 12)));
        }

        if (tvRecommend != null) {
            int textColor = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
            // The badge text uses the full button color, on a background of the same color at 0.3
            // alpha.
            int bg = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.buttonColor, 0.3f);
            tvRecommend.setBackground(Styles.getDrawable(bg, 999));
            Styles.reRenderTextView(tvRecommend,
                    ResResolver.getString("garrimex_recommended_answers"),
                    textColor,
                    true,
                    11);
        }

        if (tvQuestion != null) {
            // The question line is hidden in the result card, both here and when an answer loads.
            tvQuestion.setVisibility(View.GONE);
        }

        if (tvAnswer != null) {
            // The answer starts with empty text. onAISearchAnswerLoaded renders it again with the
            // same color, flag and size 14, so a style change must be made in both places.
            Styles.reRenderTextView(tvAnswer,
                    "",
                    Styles.getColor(ConfigDefaults.StyleConfig.iconColor),
                    true,
                    14);
        }

        if (vGeneratedQuote != null) {
            // The quote bar uses the icon color at 0.35 alpha. The generated icon and label below
            // share 0.6 alpha.
            int bg = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.35f);
            vGeneratedQuote.setBackground(Styles.getDrawable(bg, 999));
        }

        if (ivGenerated != null) {
            Styles.reRenderImageView(ivGenerated,
                    "garrimex_svg_ic_ai",
                    Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.6f));
        }

        if (tvGenerated != null) {
            Styles.reRenderTextView(tvGenerated,
                    ResResolver.getString("garrimex_ai_generated"),
                    Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.6f),
                    true,
                    12);
        }
    }

    private void setupServiceEntrances() {
        // A fresh bundle is built on each call, with the tip and large-button flags forced to
        // false for this screen.
        Bundle bundle = getSearchEntranceBundle();

        // An entrance is skipped while no flow listener is available. The call in onResume
        // retries, so a listener that becomes available later is picked up.
        if (btnResultContact != null && getFaqFlowListener() != null) {
            // Both entrances receive the same bundle object, and this fragment is passed as the
            // third argument to setup.
            btnResultContact.setup(bundle, getFaqFlowListener(), this);
        }
        if (btnEmptyContact != null && getFaqFlowListener() != null) {
            btnEmptyContact.setup(bundle, getFaqFlowListener(), this);
        }
    }

    private Bundle getSearchEntranceBundle() {
        Bundle bundle = getMergedBundle();
        bundle.putBoolean("faq_cs_entrance_show_tip", false);
        bundle.putBoolean("faq_cs_entrance_large_button", false);
        return bundle;
    }

    /**
     * Used by onQuery, so every new query starts with the rating prompt, whatever answer ends up
     * on screen.
     */
    private void resetEvaluateState() {
        if (evaluateView != null) {
            evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_PROMPT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the setup again on each resume. An entrance skipped earlier for lack of a flow
        // listener is wired once one exists, and an entrance already wired is set up again.
        setupServiceEntrances();
    }

    /**
     * Null or empty keywords go back to the default state without a request. The evaluate view is
     * reset before any answer is shown, so a rating from the previous answer does not carry over.
     */
    public void onQuery(String keywords) {
        // The reset comes before the empty-keyword check, so clearing the search also resets the
        // rating view.
        resetEvaluateState();
        if (TextUtils.isEmpty(keywords)) {
            showDefaultState();
        } else {
            // Loading is shown before the request is sent, so even an immediate callback replaces
            // the loading state. The callbacks carry no link to the query that started them, so
            // the last one to arrive decides the state.
            showLoadingState();
            mPresenter.goFetchAISearchAnswer(keywords);
        }
    }

    /**
     * question and searchRecordId are used only for the evaluate view. tvQuestion stays hidden, so
     * only the answer text is shown. For example, answer "" leads to the empty state, and answer
     * "Reset it in Settings" fills tvAnswer and shows the result.
     */
    public void onAISearchAnswerLoaded(String question, String answer, String searchRecordId) {
        // A callback that arrives while the fragment is not visible is dropped, and whatever state
        // is on screen stays as it is.
        if (!isVisible()) {
            return;
        }

        // A null or empty answer is handled like a failure: the empty state with its contact
        // entrance is shown.
        if (TextUtils.isEmpty(answer)) {
            showEmptyState();
        } else {
            if (evaluateView != null) {
                // The question and search record id are passed so that a rating applies to this
                // answer.
                evaluateView.setFaqData(question, searchRecordId, "");
                // The prompt state is set again here, after setFaqData, so the rating view starts
                // fresh for this answer even if it changed after onQuery.
                evaluateView.setEvaluateState(GarriMexEvaluateView.STATE_PROMPT);
            }
            if (tvQuestion != null) {
                tvQuestion.setVisibility(View.GONE);
            }
            if (tvAnswer != null) {
                // Only the text differs from the call in prepareResultStyle. The color, the flag
                // and the size 14 match it.
                Styles.reRenderTextView(tvAnswer,
                        answer,
                        Styles.getColor(ConfigDefaults.StyleConfig.iconColor),
                        true,
                        14);
            }
            showResultState();
        }
    }

    /**
     * The failure callback takes no arguments, and it shows the same empty state as an empty
     * answer. Like the success path, it does nothing while the fragment is not visible.
     */
    public void onAISearchAnswerFailed() {
        if (!isVisible()) {
            return;
        }

        showEmptyState();
    }

    /**
     * Each show* method sets all four containers, so calling one of them alone decides the whole
     * panel. A fifth state would need a line in each of these methods.
     */
    private void showDefaultState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.VISIBLE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.GONE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.GONE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.GONE);
        }
    }

    private void showLoadingState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.GONE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.VISIBLE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.GONE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.GONE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.GONE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.VISIBLE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.GONE);
        }
    }

    private void showResultState() {
        if (defaultState != null) {
            defaultState.setVisibility(View.GONE);
        }
        if (loadingState != null) {
            loadingState.setVisibility(View.GONE);
        }
        if (emptyState != null) {
            emptyState.setVisibility(View.GONE);
        }
        if (resultState != null) {
            resultState.setVisibility(View.VISIBLE);
        }
    }
}
