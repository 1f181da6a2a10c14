/*
 * Binds a chat message card into a reused list row; the card asks a yes/no "resolved" question and
 * collects a star rating with optional feedback chips and free text. convert paints the row
 * background, then binds the title, the resolve section, the stars section and the divider, in
 * that order. updateStarsSection rebinds only the stars part. Card state (merged, interactive,
 * display-only, phase, star, resolved answer) decides what is visible, enabled and filled. Star,
 * resolve and submit actions go out through one listener, while chip checks and typed text are
 * written back into the message object.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.RatingCollectionCard;
import net.garrimex.data.model.rpa.msg.RatingCollectionCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.GarriMexFlowLayout;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.ui.wrapper.TextWatcherWrapper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.VisualPolishTokens;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingCollectionCardAdapter extends BaseMsgAdapter {

    /**
     * Shared by every row this adapter binds. While it is null, clicks, star changes and submits
     * are silently dropped. Each click handler reads it at click time, so a listener set after
     * binding still receives events.
     */
    private OnRatingCardEventListener mListener;

    public RatingCollectionCardAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * The title appears only on merged cards. Its text is the configured rating prompt, or the
     * resource string when that prompt is empty. Non-merged cards hide it so a reused row does not
     * keep an earlier title.
     */
    private void bindCardTitle(ViewHolder helper, RatingCollectionCard card) {
        TextView tvTitle = helper.getView(ResResolver.getViewId("garrimex_tv_rating_card_title"));
        if (tvTitle == null) {
            return;
        }
        if (card.isMerged()) {
            tvTitle.setVisibility(View.VISIBLE);
            String cardTitle = ConfigDefaults.FeedbackConfig.ratingPrompt;
            if (TextUtils.isEmpty(cardTitle)) {
                cardTitle = ResResolver.getString("garrimex_rate_request");
            }
            Styles.reRenderTextView(tvTitle, cardTitle, Styles.getColor(ConfigDefaults.StyleConfig.iconColor), true, 16);
            tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    private void bindSectionDivider(ViewHolder helper, RatingCollectionCard card) {
        View divider = helper.getView(ResResolver.getViewId("garrimex_v_rating_section_divider"));
        if (divider == null) {
            return;
        }
        // The divider is visible only when both sections are shown. For example, a card with the
        // resolve section hidden gets no divider even when the stars are shown.
        boolean showDivider = card.isResolveSectionVisible() && card.isStarsSectionVisible();
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        if (showDivider) {
            divider.setBackgroundColor(Styles.getColorWithAlpha(
                    ConfigDefaults.StyleConfig.iconColor, 0.12f));
        }
    }

    /**
     * The margin is reset on every bind because a recycled row may carry the other case's margin.
     * It is 16dp when the resolve section sits above, and 0 when the stars section is at the top.
     * Layout params without margins are left untouched.
     */
    private void bindStarsSectionTopMargin(View starsSection, RatingCollectionCard card) {
        ViewGroup.LayoutParams layoutParams = starsSection.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
        if (!card.isResolveSectionVisible()) {
            params.topMargin = 0;
        } else {
            int sectionSpacing = Styles.dpToPx(mContext, 16);
            params.topMargin = sectionSpacing;
        }
        starsSection.setLayoutParams(params);
    }

    /**
     * Used for non-merged cards. The status view gets the "selected" or "please select" string in
     * bold, chosen by completed. The hint is hidden when its text is null or empty; the stars
     * section always passes null. The resolve section passes its guide view as tvStatus and its
     * title view as tvHint.
     */
    private void bindCardStatusHeading(TextView tvStatus, TextView tvHint, boolean completed, String hintText) {
        if (tvStatus != null) {
            String statusText = completed
                    ? "garrimex_card_selected"
                    : "garrimex_card_please_select";
            int statusColor = Styles.getColor(ConfigDefaults.StyleConfig.iconColor);
            Styles.reRenderTextView(tvStatus, ResResolver.getString(statusText), statusColor, true, 16);
            tvStatus.setGravity(Gravity.CENTER_HORIZONTAL);
            tvStatus.setTypeface(tvStatus.getTypeface(), Typeface.BOLD);
        }
        if (tvHint == null) {
            return;
        }
        if (TextUtils.isEmpty(hintText)) {
            tvHint.setVisibility(View.GONE);
            return;
        }
        Styles.reRenderTextView(tvHint, hintText,
                Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.66f), true, 14);
        tvHint.setGravity(Gravity.CENTER_HORIZONTAL);
        tvHint.setTypeface(Typeface.DEFAULT);
        ViewGroup.LayoutParams layoutParams = tvHint.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = Styles.dpToPx(mContext, 6);
            tvHint.setLayoutParams(layoutParams);
        }
    }

    /**
     * Used for merged cards. The guide view is always hidden and the guide text moves into the
     * title view, left-aligned and not bold. An empty guide hides the title as well.
     */
    private void bindMergedGuide(TextView tvGuide, TextView tvTitle, String guideText) {
        if (tvGuide != null) {
            tvGuide.setVisibility(View.GONE);
        }
        if (tvTitle == null) {
            return;
        }
        if (TextUtils.isEmpty(guideText)) {
            tvTitle.setVisibility(View.GONE);
            return;
        }
        tvTitle.setVisibility(View.VISIBLE);
        Styles.reRenderTextView(tvTitle, guideText, Styles.getColor(ConfigDefaults.StyleConfig.iconColor), true, 14);
        tvTitle.setGravity(Gravity.START);
        tvTitle.setTypeface(Typeface.DEFAULT);
    }

    /**
     * On non-merged cards the outline is cleared and the selection is never drawn on the button.
     * On merged cards the fill shows whether this choice is the recorded answer.
     */
    private void styleResolveChoice(GarriMexButton button, RatingCollectionCard card, boolean selected) {
        if (!card.isMerged()) {
            button.clearOutlineChrome();
            return;
        }
        button.setChoiceFill(selected);
    }

    private void bindResolveSection(ViewHolder helper, RatingCollectionCardMessage cardMsg, RatingCollectionCard card) {
        View resolveSection = helper.getView(ResResolver.getViewId("garrimex_ll_resolve_section"));
        if (resolveSection != null) {
            resolveSection.setVisibility(card.isResolveSectionVisible() ? View.VISIBLE : View.GONE);
        }
        // Returning early leaves the inner views as the last bind set them; they stay hidden only
        // because their parent section is GONE.
        if (!card.isResolveSectionVisible()) {
            return;
        }

        TextView tvTitle = helper.getView(ResResolver.getViewId("garrimex_tv_resolve_title"));
        TextView tvGuide = helper.getView(ResResolver.getViewId("garrimex_tv_resolve_guide"));
        // A null resolved value means no yes/no answer has been given yet.
        boolean resolveDone = card.getResolved() != null;
        if (card.isMerged()) {
            bindMergedGuide(tvGuide, tvTitle, card.getResolveGuide());
        } else {
            bindCardStatusHeading(tvGuide, tvTitle, resolveDone, card.getResolveGuide());
        }

        View layoutButtons = helper.getView(ResResolver.getViewId("garrimex_ll_resolve_buttons"));
        TextView tvTag = helper.getView(ResResolver.getViewId("garrimex_tv_resolve_tag"));
        boolean waitingForResolveChoice = card.getResolved() == null;
        // Merged cards keep both buttons visible after an answer and show the choice through the
        // button fill. Non-merged cards swap the buttons for a tag. Example: merged, display-only,
        // resolved true gives visible buttons with yes filled, both disabled at half alpha, and no
        // tag. Non-merged, interactive, resolved false gives hidden buttons and a visible tag.
        boolean isCollapsedSubmitted = card.isMerged() && (card.isInteractive() || card.isDisplayOnly());
        boolean showButtons = ((waitingForResolveChoice || isCollapsedSubmitted)
                && (card.isInteractive() || card.isDisplayOnly()));
        if (layoutButtons != null) {
            layoutButtons.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        }

        GarriMexButton btnYes = helper.getView(ResResolver.getViewId("garrimex_btn_resolve_yes"));
        GarriMexButton btnNo = helper.getView(ResResolver.getViewId("garrimex_btn_resolve_no"));
        if (btnYes != null) {
            btnYes.setText(cardMsg.getResolveYesLabel());
            // Boolean.TRUE.equals treats a null answer as "not selected", so it avoids unboxing
            // null.
            styleResolveChoice(btnYes, card, Boolean.TRUE.equals(card.getResolved()));
            btnYes.setEnabled(card.isInteractive());
            btnYes.setAlpha(card.isInteractive()
                    ? 1.0f
                    : 0.5f);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The click only reports the choice with its label; the card's resolved
                        // value is not changed here.
                        mListener.onResolveSelected(cardMsg, true, cardMsg.getResolveYesLabel());
                    }
                }
            });
        }
        if (btnNo != null) {
            btnNo.setText(cardMsg.getResolveNoLabel());
            styleResolveChoice(btnNo, card, Boolean.FALSE.equals(card.getResolved()));
            btnNo.setEnabled(card.isInteractive());
            btnNo.setAlpha(card.isInteractive()
                    ? 1.0f
                    : 0.5f);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onResolveSelected(cardMsg, false, cardMsg.getResolveNoLabel());
                    }
                }
            });
        }
        // Runs after both buttons have their current labels.
        GarriMexButton.capContentWidth(layoutButtons, btnYes, btnNo, 16);

        if (tvTag != null) {
            // The tag appears only when an answer exists and the card is not a merged card that
            // already shows the choice on its buttons. It shows the resolved label in the link
            // colour on a 16% tint of that colour with 4dp corners.
            if (card.getResolved() != null && !isCollapsedSubmitted) {
                tvTag.setVisibility(View.VISIBLE);
                Styles.reRenderTextView(tvTag, card.getResolvedLabel(),
                        Styles.getColor(ConfigDefaults.StyleConfig.linkColor), true, 13);
                tvTag.setBackground(Styles.getDrawable(
                        Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.16f), Styles.dpToPx(mContext, 4)));
            } else {
                tvTag.setVisibility(View.GONE);
            }
        }
    }

    private void bindStarsSection(ViewHolder helper, RatingCollectionCardMessage cardMsg, RatingCollectionCard card) {
        View starsSection = helper.getView(ResResolver.getViewId("garrimex_ll_stars_section"));
        if (starsSection != null) {
            starsSection.setVisibility(card.isStarsSectionVisible() ? View.VISIBLE : View.GONE);
            // The margin is applied even when the section is hidden, so it is already correct if
            // the section is shown later.
            bindStarsSectionTopMargin(starsSection, card);
        }
        if (!card.isStarsSectionVisible()) {
            return;
        }

        TextView tvTitle = helper.getView(ResResolver.getViewId("garrimex_tv_rate_title"));
        TextView tvGuide = helper.getView(ResResolver.getViewId("garrimex_tv_rate_guide"));
        // The heading counts as done once a star is chosen or the card is submitted. For example,
        // star 0 with phase SUBMITTED still shows "selected".
        boolean starDone = card.getStar() > 0
                || card.getPhase() == RatingCollectionCard.Phase.SUBMITTED;
        if (card.isMerged()) {
            bindMergedGuide(tvGuide, tvTitle, card.getStarsGuide());
        } else {
            // Non-merged cards show the status heading in the guide view and hide the title view.
            bindCardStatusHeading(tvGuide, tvTitle, starDone, null);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.GONE);
            }
        }

        GarriMexRatingBar ratingBar = helper.getView(ResResolver.getViewId("garrimex_rating_bar"));
        if (ratingBar != null) {
            ratingBar.setCurrGrade(card.getStar());
            ratingBar.setTouchable(card.isInteractive());
            // Non-interactive cards install a null listener so a recycled bar cannot keep firing a
            // previous row's callback.
            GarriMexRatingBar.OnStatusChangedListener onStatusChangeListener = null;
            if (card.isInteractive()) {
                onStatusChangeListener = new GarriMexRatingBar.OnStatusChangedListener() {
                    @Override
                    public void onRateStatusChanged(int rateValue) {
                        if (mListener != null) {
                            mListener.onStarChanged(cardMsg, rateValue);
                        }
                    }
                };
            }
            ratingBar.setOnStatusChangedListener(onStatusChangeListener);
        }

        TextView tvCaption = helper.getView(ResResolver.getViewId("garrimex_tv_star_caption"));
        TextView tvThanks = helper.getView(ResResolver.getViewId("garrimex_tv_star_thanks"));
        boolean submitted = card.getPhase() == RatingCollectionCard.Phase.SUBMITTED;

        // A null caption key, for example when no star is set, hides the caption.
        String captionKey = RatingCollectionCard.starCaptionKey(card.getStar());
        if (captionKey != null) {
            Styles.reRenderTextView(tvCaption, ResResolver.getString(captionKey));
            if (tvCaption != null) {
                tvCaption.setVisibility(View.VISIBLE);
            }
        } else if (tvCaption != null) {
            tvCaption.setVisibility(View.GONE);
        }

        if (tvThanks != null) {
            // The thanks line needs both a submitted phase and a positive star.
            if (submitted && card.getStar() > 0) {
                Styles.reRenderTextView(tvThanks,
                        ResResolver.getString(RatingCollectionCard.thanksCaptionKey()));
                tvThanks.setVisibility(View.VISIBLE);
            } else {
                tvThanks.setVisibility(View.GONE);
            }
        }

        GarriMexFlowLayout flowLayout = helper.getView(ResResolver.getViewId("garrimex_fl_rate_options"));
        View layoutFeedbackInput = helper.getView(ResResolver.getViewId("garrimex_ll_feedback_input"));
        GarriMexButton btnSubmit = helper.getView(ResResolver.getViewId("garrimex_btn_submit_rate"));
        final boolean enabled = card.isInteractive();
        boolean readOnly = card.isDisplayOnly();

        // Submitted cards show the recorded labels as locked chips. Interactive cards, or
        // display-only cards that have a star, show the options for the current star. All other
        // cases clear the chips. Visibility then follows the child count, so an empty option array
        // hides the layout.
        if (flowLayout != null) {
            flowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            if (submitted) {
                bindSubmittedOptions(flowLayout, cardMsg);
            } else if (enabled || (readOnly && card.getStar() > 0)) {
                bindOptions(flowLayout, cardMsg, enabled);
            } else {
                flowLayout.removeAllViews();
            }
            flowLayout.setVisibility(flowLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }

        if (layoutFeedbackInput != null) {
            JSONArray options = cardMsg.getOptionsForCurrentStar();
            boolean hasOptions = options != null && options.length() > 0;
            // For example, a submitted card whose current star has no options but whose message
            // holds the text "slow" still shows the input, read-only. An interactive card whose
            // star has no options and no submission hides it.
            boolean showFeedbackInput = (hasOptions && (enabled || readOnly))
                    || (submitted && !TextUtils.isEmpty(cardMsg.getInputFeedback()));
            layoutFeedbackInput.setVisibility(showFeedbackInput ? View.VISIBLE : View.GONE);
            if (showFeedbackInput) {
                bindFeedbackInput(helper, cardMsg, layoutFeedbackInput, enabled);
            }
        }

        if (btnSubmit != null) {
            // Display-only cards show the button disabled at half alpha; the button is hidden when
            // the card is neither interactive nor display-only.
            btnSubmit.setVisibility((enabled || readOnly) ? View.VISIBLE : View.GONE);
            btnSubmit.setEnabled(enabled);
            btnSubmit.setAlpha(enabled
                    ? 1.0f
                    : 0.5f);
            btnSubmit.setText(ResResolver.getString(card.isMerged() ? "garrimex_submit" : "garrimex_yes"));
            btnSubmit.setFullWidth();
            // Merged cards also need a yes/no answer before the button is marked ready. With star
            // 4 and no answer, a merged card is not ready but a non-merged one is. The click
            // handler itself does not check readiness.
            boolean resolveSatisfied = !card.isMerged() || card.getResolved() != null;
            btnSubmit.setSubmitReady(enabled && card.getStar() > 0 && resolveSatisfied);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSubmit(cardMsg);
                    }
                }
            });
        }
    }

    /**
     * Rebinds the free-text box for the current message. It drops any watcher left from an earlier
     * bind, sets the text, colours and counter, and then either locks the box or makes it editable
     * with a new watcher.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindFeedbackInput(ViewHolder helper, RatingCollectionCardMessage cardMsg, View layoutFeedbackInput, boolean enabled) {
        int inputBgColor = enabled
                ? VisualPolishTokens.INPUT_BG_COLOR
                : Styles.getColorWithAlpha(VisualPolishTokens.INPUT_BG_COLOR, 0.72f);
        layoutFeedbackInput.setBackground(Styles.getDrawable(
                inputBgColor, Styles.dpToPx(mContext, 12)));

        EditText etFeedback = helper.getView(ResResolver.getViewId("garrimex_et_feedback_input"));
        TextView tvMaxLength = helper.getView(ResResolver.getViewId("garrimex_tv_max_length"));
        if (etFeedback == null) {
            return;
        }

        // The previous watcher is stored in the view tag. Removing it first stops the setText
        // below from writing this row's text into an earlier row's message.
        Object oldTag = etFeedback.getTag();
        if (oldTag instanceof TextWatcherWrapper) {
            etFeedback.removeTextChangedListener((TextWatcherWrapper) oldTag);
            etFeedback.setTag(null);
        }

        String hint = ResResolver.getString("garrimex_rate_additional_feedback_message");
        String feedbackText = cardMsg.getInputFeedback();
        // Text is set only when it differs, which avoids resetting the cursor on a rebind. A
        // locked box with no feedback shows the hint string as real text instead, because its hint
        // is cleared below.
        if (!TextUtils.isEmpty(feedbackText) || enabled) {
            if (!TextUtils.equals(etFeedback.getText(), feedbackText)) {
                etFeedback.setText(feedbackText);
            }
        } else {
            etFeedback.setText(hint);
        }
        // In a locked box the placeholder uses 45% alpha and real feedback uses 66%.
        etFeedback.setTextColor(enabled
                ? Styles.getColor(ConfigDefaults.StyleConfig.iconColor)
                : Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor,
                TextUtils.isEmpty(feedbackText)
                        ? 0.45f
                        : 0.66f));
        etFeedback.setHint(enabled ? hint : "");
        etFeedback.setMinLines(2);
        etFeedback.setMaxLines(2);
        etFeedback.setMinHeight(Styles.dpToPx(mContext, 48));
        etFeedback.setMaxHeight(Styles.dpToPx(mContext, 64));
        layoutFeedbackInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etFeedback.requestFocus();
            }
        });

        if (tvMaxLength != null) {
            tvMaxLength.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) {
                // The counter starts from the message's stored text, for example "12/L" for 12
                // characters and limit L. The watcher below keeps it current.
                Integer countLength = TextUtils.isEmpty(cardMsg.getInputFeedback()) ? 0 : cardMsg.getInputFeedback().length();
                Integer limitLength = AppConfig.maxFeedbackLength;
                Styles.reRenderTextView(tvMaxLength, String.format("%s/%s", countLength, limitLength),
                        Styles.getColor(ConfigDefaults.StyleConfig.iconColor));
            }
        }

        // Keep the parent list from intercepting scroll gestures inside the input
        etFeedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Parent interception is blocked on down and move and allowed again on any other
                // action. Returning false lets the EditText still handle the touch itself.
                v.getParent().requestDisallowInterceptTouchEvent(
                        event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE);
                return false;
            }
        });

        if (!enabled) {
            // A locked box gets no container click, so tapping it cannot focus the field.
            layoutFeedbackInput.setOnClickListener(null);
            applyReadOnlyFeedbackInput(etFeedback);
            return;
        }

        etFeedback.setEnabled(true);
        etFeedback.setFocusable(true);
        etFeedback.setFocusableInTouchMode(true);
        etFeedback.setCursorVisible(true);
        // Setting the input type gives the EditText a key listener again, undoing the null key
        // listener set by the read-only path on an earlier bind of this view.
        etFeedback.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The length filter caps typed or pasted text at the same limit the counter shows.
        etFeedback.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.maxFeedbackLength)});
        etFeedback.setOnFocusChangeListener(null);
        // Focus is cleared so a rebind does not leave a reused field focused.
        etFeedback.clearFocus();

        // Every edit is copied into the message, and an empty or null sequence is stored as "".
        // The watcher is attached after the text is set, so the initial setText does not fire it.
        // It is saved in the tag so the next bind can remove it.
        TextWatcherWrapper watcher = new TextWatcherWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cardMsg.setInputFeedback(s == null ? "" : s.toString());
                if (tvMaxLength != null) {
                    Integer curLength = s == null ? 0 : s.length();
                    Integer maxLength = AppConfig.maxFeedbackLength;
                    tvMaxLength.setText(String.format("%s/%s", curLength, maxLength));
                }
            }
        };
        etFeedback.addTextChangedListener(watcher);
        etFeedback.setTag(watcher);
    }

    /**
     * The field stays enabled, which keeps its normal look instead of the disabled style. Focus,
     * cursor and key input are removed, so the text cannot be edited.
     */
    private void applyReadOnlyFeedbackInput(EditText etFeedback) {
        etFeedback.setEnabled(true);
        etFeedback.setFocusable(false);
        etFeedback.setFocusableInTouchMode(false);
        etFeedback.setCursorVisible(false);
        etFeedback.setKeyListener(null);
        etFeedback.setOnFocusChangeListener(null);
        etFeedback.clearFocus();
    }

    /**
     * Rebuilds the chips from the labels recorded at submission. Each chip is checked, disabled
     * and not clickable, so it shows the locked answer. Children are removed first because the
     * layout is reused across rows.
     */
    private void bindSubmittedOptions(GarriMexFlowLayout flowLayout, RatingCollectionCardMessage cardMsg) {
        flowLayout.removeAllViews();
        List<String> submittedLabels = cardMsg.getSubmittedOptionLabels();
        for (int i = 0; i < submittedLabels.size(); i++) {
            CheckBox checkBox = (CheckBox) View.inflate(mContext,
                    ResResolver.getLayoutId("garrimex_layout_feedback_option"), null);
            Styles.reRenderTextView(checkBox, submittedLabels.get(i));
            // Below Lollipop the chip keeps the text colours from its inflated layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkBox.setTextColor(new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}},
                        new int[]{Styles.getColor(ConfigDefaults.StyleConfig.iconColor), Styles.getColor(ConfigDefaults.StyleConfig.linkColor)}));
            }
            checkBox.setBackground(getCheckboxBackground());
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            checkBox.setClickable(false);
            checkBox.setMinWidth(0);
            checkBox.setMinimumWidth(0);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = Styles.dpToPx(mContext, 8);
            params.bottomMargin = Styles.dpToPx(mContext, 8);
            checkBox.setLayoutParams(params);
            checkBox.setGravity(Gravity.CENTER);
            flowLayout.addView(checkBox);
        }
    }

    /**
     * Convenience overload that builds clickable chips.
     */
    private void bindOptions(GarriMexFlowLayout flowLayout, RatingCollectionCardMessage cardMsg) {
        bindOptions(flowLayout, cardMsg, true);
    }

    /**
     * Builds one chip per option for the current star from its "id" and "value" fields. A null or
     * empty array leaves the layout empty, and the caller then hides it.
     */
    private void bindOptions(GarriMexFlowLayout flowLayout, RatingCollectionCardMessage cardMsg, boolean interactive) {
        flowLayout.removeAllViews();
        JSONArray options = cardMsg.getOptionsForCurrentStar();
        if (options == null || options.length() == 0) {
            return;
        }
        final List<String> selected = cardMsg.getSelectedOptionIds();
        for (int i = 0; i < options.length(); i++) {
            final JSONObject option = JsonHelper.getJsonObject(options, i);
            CheckBox cb = (CheckBox) View.inflate(mContext, ResResolver.getLayoutId("garrimex_layout_feedback_option"), null);
            final String id = JsonHelper.optString(option, "id");
            String value = JsonHelper.optString(option, "value");
            Styles.reRenderTextView(cb, value);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cb.setTextColor(new ColorStateList(new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                }, new int[]{Styles.getColor(ConfigDefaults.StyleConfig.iconColor), Styles.getColor(ConfigDefaults.StyleConfig.linkColor)}));
            }
            cb.setBackground(getCheckboxBackground());
            // The checked state is set before any listener is attached, so binding does not change
            // the selection.
            cb.setChecked(selected.contains(id));
            cb.setEnabled(interactive);
            cb.setClickable(interactive);
            cb.setMinWidth(0);
            cb.setMinimumWidth(0);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = Styles.dpToPx(mContext, 8);
            params.bottomMargin = Styles.dpToPx(mContext, 8);
            cb.setLayoutParams(params);
            cb.setGravity(Gravity.CENTER);
            if (interactive) {
                // The listener edits the list returned by getSelectedOptionIds. A limit of 0 or
                // less means no cap. Example: with a limit of 2 and [a, b] selected, checking c
                // adds it, the size becomes 3, so the chip is unchecked and c is removed. That
                // uncheck re-enters this listener with false and removes c again, which changes
                // nothing.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!selected.contains(id)) {
                                selected.add(id);
                            }
                            int maxOptionCount = cardMsg.getMaxOptionCount();
                            if (maxOptionCount > 0 && selected.size() > maxOptionCount) {
                                buttonView.setChecked(false);
                                selected.remove(id);
                            }
                        } else {
                            selected.remove(id);
                        }
                    }
                });
            }
            flowLayout.addView(cb);
        }
    }

    /**
     * Unchecked chips get a transparent fill with a 10% icon-colour stroke. Checked chips get a 3%
     * link-colour fill with a 30% link-colour stroke.
     */
    private Drawable getCheckboxBackground() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_checked}, checkboxDrawable(
                Color.TRANSPARENT,
                Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.1f)));
        drawable.addState(new int[]{android.R.attr.state_checked}, checkboxDrawable(
                Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.03f),
                Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.3f)));
        return drawable;
    }

    /**
     * Builds a rectangle with 3dp corners and a 1dp stroke, wrapped in a single-layer
     * LayerDrawable.
     */
    private Drawable checkboxDrawable(int fillColor, int strokeColor) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(fillColor);
        box.setShape(GradientDrawable.RECTANGLE);
        box.setCornerRadius(Styles.dpToPx(mContext, 3));
        box.setStroke(Styles.dpToPx(mContext, 1), strokeColor);
        return new LayerDrawable(new Drawable[]{box});
    }

    public void setOnRatingCardEventListener(OnRatingCardEventListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_rating_collection");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        // Messages of type 5 are routed to this adapter; convert still checks the class before
        // casting.
        return item.getMsgType() == 5;
    }

    @Override
    public void convert(ViewHolder helper, Message item, int position) {
        if (!(item instanceof RatingCollectionCardMessage)) {
            return;
        }
        RatingCollectionCardMessage cardMsg = (RatingCollectionCardMessage) item;
        RatingCollectionCard card = cardMsg.getCard();
        View convertView = helper.getConvertView();
        if (convertView != null) {
            // The row gets the configured border colour and alpha as a 16dp rounded background.
            convertView.setBackground(Styles.getDrawable(
                    Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha),
                    Styles.dpToPx(mContext, 16)));
        }
        bindCardTitle(helper, card);
        bindResolveSection(helper, cardMsg, card);
        bindStarsSection(helper, cardMsg, card);
        bindSectionDivider(helper, card);
    }

    /**
     * Rebinds only the stars section, for example after a star change, and leaves the title,
     * resolve section and divider as they were. Items that are not rating cards are ignored.
     */
    public void updateStarsSection(ViewHolder helper, Message item, int position) {
        if (!(item instanceof RatingCollectionCardMessage)) {
            return;
        }
        RatingCollectionCardMessage cardMsg = (RatingCollectionCardMessage) item;
        RatingCollectionCard card = cardMsg.getCard();
        bindStarsSection(helper, cardMsg, card);
    }

    /**
     * Callbacks only report user actions; the adapter does not change the card's star, answer or
     * phase itself, so callers must update the card and rebind.
     */
    public interface OnRatingCardEventListener {
        void onStarChanged(RatingCollectionCardMessage cardMsg, int star);

        void onResolveSelected(RatingCollectionCardMessage cardMsg, boolean resolved, String label);

        void onSubmit(RatingCollectionCardMessage cardMsg);
    }
}
