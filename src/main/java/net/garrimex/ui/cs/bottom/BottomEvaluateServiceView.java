/*
 * Shows the post-service rating panel: a star bar, reason checkboxes for the chosen star value, a
 * free-text box, a confirm button and a skip link. setBottomViewEventListener reads the step's
 * opinion data and default star. Each rating change clears the earlier picks and rebuilds the
 * options through resetFeedbackOptions, which lays them out for portrait or landscape and appends
 * the text box. Confirm validates the input, then builds a UserMessage from the shared
 * selectedRateValue, selectedOptionIds and the text box and hands it to the listener. While
 * attached, the view listens on EventBus for orientation changes so it can rebuild the options and
 * keep the typed text.
 */
package net.garrimex.ui.cs.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.OrientationChangeEvent;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.step.RPAStep;
import net.garrimex.ui.cs.IServiceEventListener;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.ui.widget.GarriMexScrollView;
import net.garrimex.ui.wrapper.TextWatcherWrapper;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.SpUtil;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the rating state in fields shared by the rating listener, the checkbox listeners, the
 * rebuild methods and the submit path, so every rebuild reads the current picks from these fields.
 */
public class BottomEvaluateServiceView extends BottomBaseView {

    protected final RelativeLayout rateLayout;
    private final LinearLayout llFeedbackLayout;
    protected final GarriMexRatingBar ratingBar;
    private EditText etFeedback;
    protected final GarriMexButton btnConfirm;
    protected TextView       tvSkipEvaluation;
    /**
     * Zero means no star is chosen; the confirm button's ready state, validation and all option
     * lookups require a value above zero.
     */
    private int selectedRateValue = 0;
    /**
     * Keyed by star value; each entry is a JSON array of option objects carrying "id" and "value"
     * strings, and get returns null for a value with no entry.
     */
    protected SparseArray<JSONArray> opinionArray = null;
    /**
     * Option ids in the order they were checked; checkboxes rebuilt by getFeedbackOptionItem start
     * checked when their id is in this list.
     */
    protected final List<String> selectedOptionIds = new ArrayList<>();
    /**
     * Holds typed text across a rebuild so that prepareFeedbackInput can put it back into the
     * newly inflated text box.
     */
    private String inputFeedback = "";

    /**
     * Inflates the panel into this view and wires the rating bar, the confirm button and the skip
     * link; the panel starts with no star chosen.
     */
    public BottomEvaluateServiceView(final Context context) {
        super(context);

        View.inflate(context, ResResolver.getLayoutId("garrimex_bottom_evaluate_service_view"), this);

        // The border colour at an opacity of borderAlpha plus 0.6, capped at 0.8. An alpha of 0.1
        // gives 0.7, and 0.5 gives 0.8.
        int rateBackgroundColor = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, Math.min(ConfigDefaults.StyleConfig.borderAlpha + 0.6, 0.8));
        rateLayout = findViewById(ResResolver.getViewId("garrimex_rl_rate_layout"));
        rateLayout.setBackgroundColor(rateBackgroundColor);

        Styles.reRenderTextView(findViewById(ResResolver.getViewId("garrimex_tv_rating_dislike")), ResResolver.getString("garrimex_rate_dissatisfied"));
        Styles.reRenderTextView(findViewById(ResResolver.getViewId("garrimex_tv_rating_like")), ResResolver.getString("garrimex_rate_satisfied"));

        llFeedbackLayout = findViewById(ResResolver.getViewId("garrimex_ll_feedback"));
        ratingBar = findViewById(ResResolver.getViewId("garrimex_rating_bar"));
        if (ratingBar != null) {
            ratingBar.setOnStatusChangedListener(new GarriMexRatingBar.OnStatusChangedListener() {
                @Override
                public void onRateStatusChanged(int rateValue) {
                    // Starts the new rating from scratch so that the rebuilt checkboxes come up
                    // unchecked and prepareFeedbackInput restores no old text.
                    selectedOptionIds.clear();
                    inputFeedback = "";
                    if (etFeedback != null) {
                        etFeedback.setText("");
                    }
                    BottomEvaluateServiceView.this.selectedRateValue = rateValue;
                    updateConfirmButtonState();

                    // When the map has no entry for this value, get yields null and the prepare
                    // methods only empty the option layout.
                    if (BottomEvaluateServiceView.this.opinionArray != null) {
                        resetFeedbackOptions(getContext(),
                                BottomEvaluateServiceView.this.opinionArray.get(rateValue));
                    }
                    if (mListener != null) {
                        mListener.scrollToBottom();
                    }
                    SoftInputUtil.hideSoftInput(context, BottomEvaluateServiceView.this);
                }
            });
        }

        btnConfirm = findViewById(ResResolver.getViewId("garrimex_btn_confirm"));
        btnConfirm.setText(ResResolver.getString("garrimex_yes")).setFullWidth();
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the message as the option values, a newline, then the typed text,
                // trimmed. Options Slow and Rude with no text give "Slow,Rude"; no options and
                // "ok" give "ok".
                onEvaluationConfirmed(selectedRateValue, String
                        .format("%s\n%s", getSelectedOptions(), getInputFeedback()).trim());
            }
        });
        // Makes the button start in the not-ready state, since selectedRateValue is still 0 here.
        updateConfirmButtonState();
        tvSkipEvaluation = findViewById(ResResolver.getViewId("garrimex_tv_skip_evaluation"));
        Styles.reRenderTextView(tvSkipEvaluation, ResResolver.getString("garrimex_new_conversation"));
        tvSkipEvaluation.getPaint().setUnderlineText(true);
        tvSkipEvaluation.setOnClickListener(this);

        GarriMexScrollView svScrollView = findViewById(ResResolver.getViewId("garrimex_scroll_view"));
        svScrollView.updateMaxHeight();
        SoftInputUtil.hideSoftInput(getContext(), this);
    }

    /**
     * 检查用户原因选项
     * 在必须选择的情况下，检查是否没有选择任何原因
     *
     * @return true 没有选择选项
     */
    private boolean noOptionsSelected() {
        // Returns true only when a star is chosen, its option list is non-empty and no selected id
        // matches one of its options. With no opinion data or a star of zero it returns false, so
        // validation does not block.
        JSONArray selectedOptions = new JSONArray();
        if (opinionArray != null && selectedRateValue > 0) {
            JSONArray currentRateOptions = opinionArray.get(selectedRateValue);
            for (int i = 0; i < selectedOptionIds.size(); i++) {
                for (int j = 0; j < currentRateOptions.length(); j++) {
                    String selectedId = selectedOptionIds.get(i);
                    JSONObject jsonObject = JsonHelper.getJsonObject(currentRateOptions, j);
                    String currentId = JsonHelper.optString(jsonObject, "id");
                    if (selectedId.equals(currentId)) {
                        selectedOptions.put(jsonObject);
                    }
                }
            }
            return currentRateOptions.length() > 0 && selectedOptions.length() == 0;
        }
        return false;
    }

    /**
     * Reads the live text box rather than the saved inputFeedback, and returns an empty string
     * before any box has been built.
     */
    private String getInputFeedback() {
        String inputFeedback = "";
        if (etFeedback != null) {
            inputFeedback = etFeedback.getText().toString();
        }
        return inputFeedback;
    }

    /**
     * Loops over the selected ids first, so values appear in check order. Ids "2" then "5" that
     * match "Slow" and "Rude" give "Slow,Rude", with a comma after every match except the one for
     * the last id.
     */
    private String getSelectedOptions() {
        StringBuilder selectedOptionStr = new StringBuilder();
        if (opinionArray != null && selectedRateValue > 0) {
            JSONArray currentRateOptions = opinionArray.get(selectedRateValue);
            for (int i = 0; i < this.selectedOptionIds.size(); i++) {
                for (int j = 0; j < currentRateOptions.length(); j++) {
                    String selectedId = selectedOptionIds.get(i);
                    JSONObject jsonObject = JsonHelper.getJsonObject(currentRateOptions, j);
                    String currentId = JsonHelper.optString(jsonObject, "id");
                    if (selectedId.equals(currentId)) {
                        selectedOptionStr.append(JsonHelper.optString(jsonObject, "value"));
                        if (i != selectedOptionIds.size() - 1) {
                            selectedOptionStr.append(",");
                        }
                    }
                }
            }
        }
        return selectedOptionStr.toString();
    }

    /**
     * Builds the submit payload {starIndex, elseMsg, chooseList, userId}, where chooseList holds
     * one {id, msg} object per selected id that matches an option of the current star.
     */
    private JSONObject getRequestParams() {
        JSONArray optionArray = new JSONArray();
        if (opinionArray != null && selectedRateValue > 0) {
            JSONArray currentRateOptions = opinionArray.get(selectedRateValue);
            for (int i = 0; i < selectedOptionIds.size(); i++) {
                for (int j = 0; j < currentRateOptions.length(); j++) {
                    String selectedId = selectedOptionIds.get(i);
                    JSONObject jsonObject = JsonHelper.getJsonObject(currentRateOptions, j);
                    String currentId = JsonHelper.optString(jsonObject, "id");
                    if (selectedId.equals(currentId)) {
                        String currentOptionMsg = JsonHelper.optString(jsonObject, "value");
                        JSONObject currentOptionObj = JsonHelper.getJsonObject();
                        // The id goes out as a number, so option ids must parse as integers or
                        // parseInt throws NumberFormatException.
                        JsonHelper.put(currentOptionObj, "id", Integer.parseInt(selectedId));
                        JsonHelper.put(currentOptionObj, "msg", currentOptionMsg);
                        optionArray.put(currentOptionObj);
                    }
                }

            }
        }
        JSONObject requestParams = new JSONObject();
        JsonHelper.put(requestParams, "starIndex", selectedRateValue);
        JsonHelper.put(requestParams, "elseMsg", getInputFeedback());
        JsonHelper.put(requestParams, "chooseList", optionArray);
        JsonHelper.put(requestParams, "userId", UserSession.userKey);
        return requestParams;
    }

    /**
     * Refreshes the scroll view's height limit before rebuilding, then picks the layout from the
     * current orientation.
     */
    private void resetFeedbackOptions(Context context, JSONArray optionArray) {
        GarriMexScrollView svScrollView = findViewById(ResResolver.getViewId("garrimex_scroll_view"));
        svScrollView.updateMaxHeight();
        if (Styles.isLandscape()) {
            prepareFeedbackForLandscape(context, optionArray);
        } else {
            prepareFeedbackForPortrait(context, optionArray);
        }
    }

    /**
     * Puts one checkbox in each row; the text box is appended only when the star has at least one
     * option, otherwise the layout is just emptied.
     */
    private void prepareFeedbackForPortrait(Context context, JSONArray optionArray) {
        int len;
        JSONObject opinion;
        llFeedbackLayout.removeAllViews();
        if (optionArray != null && (len = optionArray.length()) > 0) {
            for (int i = 0; i < len; i++) {
                opinion = JsonHelper.getJsonObject(optionArray, i);
                llFeedbackLayout.addView(getFeedbackOptionItem(context, opinion));
            }
            prepareFeedbackInput(context);
        }
    }

    /**
     * Pairs options into horizontal rows. Five options give rows (0,1), (2,3) and (4), and the
     * last row holds a single checkbox.
     */
    private void prepareFeedbackForLandscape(Context context, JSONArray optionArray) {
        llFeedbackLayout.removeAllViews();
        int len;
        JSONObject opinion;
        if (optionArray != null && (len = optionArray.length()) > 0) {
            for (int i = 0; i < len; i += 2) {
                opinion = JsonHelper.getJsonObject(optionArray, i);
                View option1 = getFeedbackOptionItem(context, opinion);
                // The cast relies on getFeedbackOptionItem giving each checkbox LinearLayout
                // params; the 5dp margin separates the first item of a pair from the second.
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) option1.getLayoutParams();
                lp.rightMargin = Styles.dpToPx(context, 5);
                option1.setLayoutParams(lp);
                int currIndex = i + 1;
                View option2 = null;
                if (currIndex < len) {
                    opinion = JsonHelper.getJsonObject(optionArray, currIndex);
                    option2 = getFeedbackOptionItem(context, opinion);
                }
                // Both checkboxes carry weight 1 from getFeedbackOptionItem, so a pair splits the
                // row width equally.
                LinearLayout horizontalLayout = new LinearLayout(context);
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalLayout.addView(option1);
                if (option2 != null) {
                    horizontalLayout.addView(option2);
                }
                llFeedbackLayout.addView(horizontalLayout);
            }
            prepareFeedbackInput(context);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void prepareFeedbackInput(Context context) {
        View rateFeedbackInputLayout =
                View.inflate(context, ResResolver.getLayoutId("garrimex_layout_feedback_input"), null);
        rateFeedbackInputLayout.setBackground(Styles.getDrawable(
                Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.1f), 8));
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets a 10dp gap between the input block and the checkboxes above it.
        marginLayoutParams.topMargin = Styles.dpToPx(context, 10);
        rateFeedbackInputLayout.setLayoutParams(marginLayoutParams);

        etFeedback = rateFeedbackInputLayout.findViewById(ResResolver.getViewId("garrimex_et_feedback_input"));
        Styles.reRenderTextView(etFeedback, ResResolver.getString("garrimex_rate_additional_feedback_message"));
        etFeedback.setGravity(Styles.isLayoutRtl(this)
                ? Gravity.END : Gravity.START);
        etFeedback.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent scroll view from stealing touches while the input is being scrolled
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the touch to the EditText itself, so cursor placement and
                // scrolling still work.
                return false;
            }
        });
        final TextView tvMaxLength =
                rateFeedbackInputLayout.findViewById(ResResolver.getViewId("garrimex_tv_max_length"));
        // The counter starts as "0/max" and is updated by the watcher below.
        Styles.reRenderTextView(tvMaxLength,
                String.format("0/%s", AppConfig.maxFeedbackLength), Styles.getColor(ConfigDefaults.StyleConfig.iconColor));

        // The watcher is registered before the saved text is restored at the end, so setText also
        // updates the counter to the restored length.
        etFeedback.addTextChangedListener(new TextWatcherWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvMaxLength.setText(String.format("%s/%s", s.length(), AppConfig.maxFeedbackLength));
            }
        });

        etFeedback.setMaxHeight(Styles.dpToPx(context, 120));

        // The filter is set before the restore, so the restored text is held to the same maximum
        // length as typed text.
        etFeedback.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(AppConfig.maxFeedbackLength)});

        // Restores the text saved by onEventComing; after a rating change inputFeedback is empty,
        // so nothing is restored.
        if (!TextUtils.isEmpty(inputFeedback)) {
            etFeedback.setText(inputFeedback);
        }

        llFeedbackLayout.addView(rateFeedbackInputLayout);
    }

    private View getFeedbackOptionItem(Context context, final JSONObject opinion) {
        // Builds one reason checkbox. Its label comes from "value", and on API 21 and later its
        // text colour is the icon colour when unchecked and the link colour when checked.
        final CheckBox option =
                (CheckBox) View.inflate(context, ResResolver.getLayoutId("garrimex_layout_feedback_option"), null);
        final String optionId = JsonHelper.optString(opinion, "id");
        Styles.reRenderTextView(option, JsonHelper.optString(opinion, "value"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            option.setTextColor(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{Styles.getColor(ConfigDefaults.StyleConfig.iconColor), Styles.getColor(ConfigDefaults.StyleConfig.linkColor)}));
        }
        option.setBackground(getCheckboxBackground(context));
        // Restores the checked state before the listener is attached, so restoring does not add
        // the id to selectedOptionIds a second time.
        for (int i = 0; i < selectedOptionIds.size(); i++) {
            if (optionId.equals(selectedOptionIds.get(i))) {
                option.setChecked(true);
                break;
            }
        }
        option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedOptionIds.add(JsonHelper.optString(opinion, "id"));
                } else {
                    selectedOptionIds.remove(JsonHelper.optString(opinion, "id"));
                }
                // Enforces the limit. With a maximum of 3 and three boxes checked, checking a
                // fourth makes the size 4. setChecked(false) then re-enters this listener, which
                // removes the id; the later remove finds nothing, and the toast shows the limit.
                if (selectedOptionIds.size() > getMaxOptionCount()) {
                    buttonView.setChecked(false);
                    selectedOptionIds.remove(JsonHelper.optString(opinion, "id"));
                    ToastUtil.INSTANCE.makeRawToast(BottomEvaluateServiceView.this.getContext(), String.format(ResResolver.getString("garrimex_select_max_options_android"), getMaxOptionCount()));
                }
            }
        });
        // Full width with weight 1 and a 5dp bottom gap; the landscape layout casts to these
        // LinearLayout params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.bottomMargin = Styles.dpToPx(context, 5);
        option.setLayoutParams(lp);
        return option;
    }

    @Override
    public void setBottomViewEventListener(Bundle arguments, RPAStep step, IServiceEventListener listener) {
        super.setBottomViewEventListener(arguments, step, listener);

        if (step != null) {
            // opinionArray is set before applyDefaultRating so that the options for the default
            // star can be built.
            opinionArray = step.getOpinionArray();
            applyDefaultRating(step.getDefaultStar());
            // The skip link is shown only when the step allows skipping the rating.
            tvSkipEvaluation.setVisibility(step.isSkipEvaluation() ? View.VISIBLE : View.GONE);
        }
    }

    protected void applyDefaultRating(int defaultStar) {
        // Sets the rating directly, bypassing the rating-bar listener's clearing, and builds
        // options only for a default above zero.
        selectedRateValue = defaultStar;
        ratingBar.setCurrGrade(defaultStar);
        updateConfirmButtonState();
        if (opinionArray != null && selectedRateValue > 0) {
            resetFeedbackOptions(getContext(), opinionArray.get(selectedRateValue));
        }
    }

    protected void updateConfirmButtonState() {
        if (btnConfirm != null) {
            // The button is ready once any star value above zero is chosen.
            boolean isReady = selectedRateValue > 0;
            btnConfirm.setSubmitReady(isReady);
        }
    }

    protected boolean validateBeforeSubmit(int rateValue) {
        // Checks run in order: a missing rating is reported first, then a missing required reason;
        // each failure shows a toast and blocks the submit.
        if (rateValue == 0) {
            ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_rate_request"));
            return false;
        }
        if (mStep != null && mStep.isOptionRequired() && noOptionsSelected()) {
            ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_select_option"));
            return false;
        }
        return true;
    }

    protected void onEvaluationConfirmed(int rateValue, String rateMsg) {
        if (!validateBeforeSubmit(rateValue)) {
            return;
        }
        // The message is sent only when the network check passes, but the cached feedback and the
        // ticket status flags below are cleared in either case.
        if (AppInfoUtil.validateNetwork(getContext())) {
            UserMessage userMessage = new UserMessage();
            userMessage.setRequestType(3);
            userMessage.setRequestParams(getRequestParams());
            userMessage.setEvaluateGrade(rateValue);
            userMessage.setContent(rateMsg);
            userMessage.setMsgType(205);
            mListener.onUserAction(userMessage);
        }
        SpUtil.getInstance().remove(AppConfig.feedbackCacheKey);
        TicketStatusTracker.resetTicketStatusFlags();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Skipping also requires the network check and a listener; super.onClick runs first for
        // the base view's own clicks.
        if (v.getId() == ResResolver.getViewId("garrimex_tv_skip_evaluation")) {
            if (AppInfoUtil.validateNetwork(getContext())) {
                if (mListener != null) {
                    mListener.onUserSkipEvaluation();
                }
            }
        }
    }

    /**
     * A rectangle with 3dp corners and a 1dp stroke, wrapped in a single-layer LayerDrawable.
     */
    public Drawable getBackgroundDrawable(Context context, int bgColor, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(Styles.dpToPx(context, 3));
        gradientDrawable.setStroke(Styles.dpToPx(context, 1), strokeColor);
        return new LayerDrawable(new Drawable[]{gradientDrawable});
    }

    public Drawable getCheckboxBackground(Context context) {
        // Unchecked boxes get a clear fill with a faint icon-colour border; checked boxes get a
        // very light link-colour fill with a stronger link-colour border.
        StateListDrawable backgroundDrawable = new StateListDrawable();
        backgroundDrawable.addState(new int[]{-android.R.attr.state_checked}, getBackgroundDrawable(context, Color.TRANSPARENT, Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.1f)));
        backgroundDrawable.addState(new int[]{android.R.attr.state_checked}, getBackgroundDrawable(context, Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.03f), Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.3f)));
        return backgroundDrawable;
    }

    /**
     * Uses the step's limit whenever a step has been set.
     */
    protected int getMaxOptionCount() {
        if (mStep != null) {
            return mStep.getMaxOptionCount();
        }
        // Without a step, the limit falls back to FeedbackConfig.maxAttachments.
        return ConfigDefaults.FeedbackConfig.maxAttachments;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to the window, so orientation events arrive only while the panel is
        // attached; the matching unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComing(EventCenter<?> center) {
        if (center instanceof OrientationChangeEvent) {
            if (etFeedback != null) {
                inputFeedback = etFeedback.getText().toString();
                if (opinionArray != null && selectedRateValue > 0) {
                    resetFeedbackOptions(etFeedback.getContext(), opinionArray.get(selectedRateValue));
                }
            }
        }
    }
}
