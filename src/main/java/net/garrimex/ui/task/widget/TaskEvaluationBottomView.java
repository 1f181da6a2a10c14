/*
 * Builds a bottom-sheet evaluation form that can ask whether a task was resolved and for a star
 * rating with optional choice chips and free-text feedback, then hands the answers to an
 * OnSubmitListener. The constructor inflates a rating card into a height-capped scroll view, adds
 * a title, binds the resolve and star sections, and finally moves the submit button out of the
 * scroll view so it stays pinned below it. Click handlers, the rating bar and a text watcher
 * update shared state: resolved, selectedStar, selectedOptionIds and feedback. Resolve and star
 * changes re-check TaskEvaluationVisibility.canSubmit to refresh the button, and the scroll height
 * cap is recomputed on each measure, each global layout and each configuration change.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.RatingCollectionCard;
import net.garrimex.ui.task.TaskEvaluateChooseInfo;
import net.garrimex.ui.task.TaskEvaluationVisibility;
import net.garrimex.ui.task.helper.TaskEvaluateHelper;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.GarriMexFlowLayout;
import net.garrimex.ui.widget.GarriMexRatingBar;
import net.garrimex.ui.widget.GarriMexScrollView;
import net.garrimex.ui.wrapper.TextWatcherWrapper;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;
import net.garrimex.utils.VisualPolishTokens;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskEvaluationBottomView extends LinearLayout {
    /**
     * Fixed at construction; these two flags decide which sections are shown and whether resolved
     * and selectedStar are sent to the listener or replaced by null and 0.
     */
    private final boolean showResolve;
    private final boolean showStars;
    private GarriMexScrollView sheetScroll;
    private GarriMexButton btnSubmit;
    private OnSubmitListener submitListener;
    /**
     * Stays null until Yes or No is tapped, so a null value means no choice; while it is null,
     * renderResolveButtons fills neither button.
     */
    private Boolean resolved;
    /**
     * A value of 0 means no star is chosen, and currentOptions then returns no options.
     */
    private int selectedStar;
    /**
     * Mirrors the feedback field's text; it is cleared when the star changes or when the input is
     * hidden.
     */
    private String feedback = "";
    /**
     * Holds the ids of the checked chips for the current star, without duplicates thanks to the
     * contains check, and is cleared on every rating change.
     */
    private final List<String> selectedOptionIds = new ArrayList<>();

    /**
     * Registered only while the view is attached, so the scroll cap follows every change in the
     * window's visible frame after a layout pass.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener boundsListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            applySheetLimit();
        }
    };

    public TaskEvaluationBottomView(Context context, boolean showResolve, boolean showStars) {
        super(context);
        this.showResolve = showResolve;
        this.showStars = showStars;
        setOrientation(VERTICAL);

        sheetScroll = new GarriMexScrollView(context);
        addView(sheetScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The inflated card is attached to sheetScroll, which makes it child 0; zeroing its
        // margins lets it fill the sheet's width.
        View.inflate(context, ResResolver.getLayoutId("garrimex_ada_msg_rating_collection"), sheetScroll);
        View card = sheetScroll.getChildAt(0);
        if (card.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) card.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            card.setLayoutParams(params);
        }
        if (card instanceof LinearLayout) {
            addSheetTitle((LinearLayout) card);
        }
        // bindSections runs before pinSubmitButton, so the button is still inside the card here;
        // findViewById searches all descendants, so both calls find it.
        bindSections();
        pinSubmitButton();
    }

    /**
     * Detaches the submit button from its place in the card and re-adds it as this layout's last
     * child, below the scroll view, so it stays visible however far the sheet scrolls; returning
     * early when it is already a direct child keeps repeat calls from moving it again.
     */
    private void pinSubmitButton() {
        btnSubmit = findViewById(ResResolver.getViewId("garrimex_btn_submit_rate"));
        if (btnSubmit == null || btnSubmit.getParent() == this) {
            return;
        }
        ((ViewGroup) btnSubmit.getParent()).removeView(btnSubmit);
        int horizontalMargin = Styles.dpToPx(getContext(), 16f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = horizontalMargin;
        params.rightMargin = horizontalMargin;
        params.topMargin = Styles.dpToPx(getContext(), 8f);
        params.bottomMargin = Styles.dpToPx(getContext(), 12f);
        addView(btnSubmit, params);
    }

    /**
     * The equality check matters because this runs from a global layout callback: requestLayout
     * causes another layout pass and another callback, and skipping unchanged limits stops that
     * loop.
     */
    private void applySheetLimit() {
        if (sheetScroll == null) {
            return;
        }
        int limit = scrollLimit();
        if (sheetScroll.getMaxHeight() == limit) {
            return;
        }
        sheetScroll.setMaxHeight(limit);
        requestLayout();
    }

    /**
     * Only ever called with 0 here; nothing is done when the parent has no margin params or
     * already has that margin.
     */
    private void setParentBottomMargin(int bottomMargin) {
        if (!(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        if (!(parent.getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }
        MarginLayoutParams params = (MarginLayoutParams) parent.getLayoutParams();
        if (params.bottomMargin == bottomMargin) {
            return;
        }
        params.bottomMargin = bottomMargin;
        parent.setLayoutParams(params);
    }

    /**
     * Example in portrait with a visible height of 2000px, if 48dp is 144px and 28dp is 84px: the
     * cap is 1700, reserved is 228, and the limit is 1472, well above the 160dp floor. In
     * landscape with a visible height of 700px, the cap is 385 and 385-228=157; if 96dp is 288px,
     * that floor wins.
     */
    private int scrollLimit() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int visibleHeight = visibleHeight(landscape);
        int cap = (int) (visibleHeight * (landscape ? 0.55f : 0.85f));
        // Before the button is first measured its height is 0, so 48dp stands in until a real
        // height exists.
        int buttonHeight = btnSubmit != null && btnSubmit.getMeasuredHeight() > 0
                ? btnSubmit.getMeasuredHeight()
                : Styles.dpToPx(getContext(), 48f);
        int reserved = buttonHeight + Styles.dpToPx(getContext(), 28f);
        return Math.max(cap - reserved, Styles.dpToPx(getContext(), landscape ? 96f : 160f));
    }

    /**
     * Starts from the display metrics, corrected for orientation. It uses the window's visible
     * frame only when the root view has been laid out and the frame is non-empty with an aspect
     * that matches the requested orientation; otherwise it falls back to the metrics height.
     */
    private int visibleHeight(boolean landscape) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Display metrics may still report the previous orientation
        if ((width > height) != landscape) {
            // Example: the metrics still read 1080x2340 while landscape is true, so the aspect
            // test disagrees and the height becomes min(1080, 2340) = 1080.
            height = landscape ? Math.min(width, height) : Math.max(width, height);
        }

        View rootView = getRootView();
        if (rootView == null || rootView.getHeight() <= 0) {
            return height;
        }

        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        if (visibleFrame.height() <= 0 || (visibleFrame.width() > visibleFrame.height()) != landscape) {
            return height;
        }
        return visibleFrame.height();
    }

    private void addSheetTitle(LinearLayout card) {
        // Falls back to the bundled rating prompt when ConfigDefaults.FeedbackConfig.ratingPrompt is empty.
        String title = TextUtils.isEmpty(ConfigDefaults.FeedbackConfig.ratingPrompt)
                ? ResResolver.getString("garrimex_rate_request")
                : ConfigDefaults.FeedbackConfig.ratingPrompt;
        TextView titleView = new TextView(getContext());
        Styles.reRenderTextView(titleView, title, Styles.getColor(ConfigDefaults.StyleConfig.iconColor), true, 16);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Inserted at index 0 so the title sits above every section in the card.
        card.addView(titleView, 0);
    }

    /**
     * The stars section itself always stays visible; bindStars hides its inner widgets instead.
     * The divider appears only when both sections are shown.
     */
    private void bindSections() {
        View resolveSection = findViewById(ResResolver.getViewId("garrimex_ll_resolve_section"));
        View starsSection = findViewById(ResResolver.getViewId("garrimex_ll_stars_section"));
        View divider = findViewById(ResResolver.getViewId("garrimex_v_rating_section_divider"));
        if (resolveSection != null) {
            resolveSection.setVisibility(showResolve ? VISIBLE : GONE);
        }
        if (starsSection != null) {
            starsSection.setVisibility(VISIBLE);
        }
        if (divider != null) {
            boolean both = showResolve && showStars;
            divider.setVisibility(both ? VISIBLE : GONE);
            if (both) {
                divider.setBackgroundColor(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.12f));
            }
        }
        bindResolve();
        bindStars();
        updateSubmitButton();
    }

    /**
     * Labels and listeners are set even when the resolve section is hidden; renderResolveButtons
     * then shows the starting state, with neither button filled.
     */
    private void bindResolve() {
        TextView title = findViewById(ResResolver.getViewId("garrimex_tv_resolve_title"));
        Styles.reRenderTextView(title, ResResolver.getString("garrimex_resolution_request"));

        GarriMexButton yes = findViewById(ResResolver.getViewId("garrimex_btn_resolve_yes"));
        GarriMexButton no = findViewById(ResResolver.getViewId("garrimex_btn_resolve_no"));
        if (yes != null) {
            yes.setText(ResResolver.getString("garrimex_resolution_yes"));
            yes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectResolve(Boolean.TRUE);
                }
            });
        }
        if (no != null) {
            no.setText(ResResolver.getString("garrimex_resolution_no"));
            no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectResolve(Boolean.FALSE);
                }
            });
        }
        renderResolveButtons();
        GarriMexButton.capContentWidth(findViewById(ResResolver.getViewId("garrimex_ll_resolve_buttons")), yes, no, 16);
    }

    /**
     * Stores the choice, refills the two buttons from it and re-checks whether submitting is
     * allowed.
     */
    private void selectResolve(Boolean value) {
        resolved = value;
        renderResolveButtons();
        updateSubmitButton();
    }

    private void renderResolveButtons() {
        GarriMexButton yes = findViewById(ResResolver.getViewId("garrimex_btn_resolve_yes"));
        GarriMexButton no = findViewById(ResResolver.getViewId("garrimex_btn_resolve_no"));
        if (yes != null) {
            yes.setChoiceFill(Boolean.TRUE.equals(resolved));
        }
        if (no != null) {
            no.setChoiceFill(Boolean.FALSE.equals(resolved));
        }
    }

    /**
     * Also looks up btnSubmit, before pinSubmitButton moves it. When stars are hidden it still
     * wires the submit button so a resolve-only form can submit. The caption starts hidden and
     * bindStarDetails shows it once a star has a caption key.
     */
    private void bindStars() {
        TextView title = findViewById(ResResolver.getViewId("garrimex_tv_rate_title"));
        GarriMexRatingBar bar = findViewById(ResResolver.getViewId("garrimex_rating_bar"));
        GarriMexFlowLayout options = findViewById(ResResolver.getViewId("garrimex_fl_rate_options"));
        View feedbackInput = findViewById(ResResolver.getViewId("garrimex_ll_feedback_input"));
        btnSubmit = findViewById(ResResolver.getViewId("garrimex_btn_submit_rate"));

        int visibility = showStars ? VISIBLE : GONE;
        if (title != null) {
            title.setVisibility(visibility);
            Styles.reRenderTextView(title, ResResolver.getString("garrimex_rate_request"));
        }
        if (bar != null) {
            bar.setVisibility(visibility);
        }
        if (options != null) {
            options.setVisibility(visibility);
        }
        if (feedbackInput != null) {
            feedbackInput.setVisibility(visibility);
        }

        TextView caption = findViewById(ResResolver.getViewId("garrimex_tv_star_caption"));
        if (caption != null) {
            caption.setVisibility(GONE);
        }

        if (!showStars) {
            wireSubmit();
            return;
        }

        if (bar != null) {
            bar.setTouchable(true);
            bar.setOnStatusChangedListener(new GarriMexRatingBar.OnStatusChangedListener() {
                @Override
                public void onRateStatusChanged(int newRateValue) {
                    // The choice chips depend on the star, so a new rating drops the chips and
                    // text picked for the old one before the chips are rebuilt.
                    selectedOptionIds.clear();
                    feedback = "";
                    EditText input = findViewById(ResResolver.getViewId("garrimex_et_feedback_input"));
                    if (input != null) {
                        input.setText("");
                    }
                    selectedStar = newRateValue;
                    bindStarDetails();
                    updateSubmitButton();
                }
            });

            // A positive default star is stored directly, and the bindStarDetails call below shows
            // that star's caption and chips.
            int defaultStar = TaskEvaluateHelper.INSTANCE.getDefaultStar();
            if (defaultStar > 0) {
                selectedStar = defaultStar;
                bar.setCurrGrade(defaultStar);
            }
        }

        bindFeedbackInput();
        bindStarDetails();
        wireSubmit();
    }

    /**
     * Rebuilds the chips from currentOptions on every call. When the current star has no options,
     * both the chips and the feedback field are hidden, so free text can only be entered when
     * options exist.
     */
    private void bindStarDetails() {
        TextView captionView = findViewById(ResResolver.getViewId("garrimex_tv_star_caption"));
        String captionKey = RatingCollectionCard.starCaptionKey(selectedStar);
        if (captionView != null) {
            if (captionKey == null) {
                captionView.setVisibility(GONE);
            } else {
                captionView.setVisibility(VISIBLE);
                Styles.reRenderTextView(captionView, ResResolver.getString(captionKey));
            }
        }

        GarriMexFlowLayout options = findViewById(ResResolver.getViewId("garrimex_fl_rate_options"));
        if (options == null) {
            return;
        }
        options.setGravity(Gravity.CENTER_HORIZONTAL);
        options.removeAllViews();
        JSONArray data = currentOptions();
        boolean hasOpinions = data != null && data.length() > 0;
        showFeedbackInput(hasOpinions);
        if (!hasOpinions) {
            options.setVisibility(GONE);
            return;
        }
        options.setVisibility(VISIBLE);
        for (int i = 0; i < data.length(); ++i) {
            options.addView(createOption(JsonHelper.getJsonObject(data, i)));
        }
    }

    /**
     * Example for the limit below: with maxAttachments 3 and three chips checked, checking a
     * fourth adds its id (size 4 > 3), so the chip is unchecked, its id is removed and a toast
     * shows the maximum. A value of 0 or less means no limit.
     */
    private CheckBox createOption(JSONObject opinion) {
        String id = JsonHelper.optString(opinion, "id");
        CheckBox option = (CheckBox) View.inflate(getContext(), ResResolver.getLayoutId("garrimex_layout_feedback_option"), null);
        Styles.reRenderTextView(option, JsonHelper.optString(opinion, "value"));
        // Unchecked text uses the icon colour and checked text the link colour; below Lollipop the
        // layout's own text colour is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            option.setTextColor(new ColorStateList(new int[][]{
                    {-android.R.attr.state_checked},
                    {android.R.attr.state_checked}
            }, new int[]{
                    Styles.getColor(ConfigDefaults.StyleConfig.iconColor),
                    Styles.getColor(ConfigDefaults.StyleConfig.linkColor)
            }));
        }
        option.setBackground(optionBackground());
        // The checked state is restored before the listener is attached, so this does not add ids
        // a second time.
        option.setChecked(selectedOptionIds.contains(id));
        option.setMinWidth(0);
        option.setMinimumWidth(0);
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = Styles.dpToPx(getContext(), 8f);
        params.bottomMargin = Styles.dpToPx(getContext(), 8f);
        option.setLayoutParams(params);
        option.setGravity(Gravity.CENTER);
        option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedOptionIds.contains(id)) {
                        selectedOptionIds.add(id);
                    }
                    int max = ConfigDefaults.FeedbackConfig.maxAttachments;
                    if (max > 0 && selectedOptionIds.size() > max) {
                        // Unchecking re-enters this listener with isChecked false, which already
                        // removes the id; the remove call below then finds nothing.
                        buttonView.setChecked(false);
                        selectedOptionIds.remove(id);
                        ToastUtil.INSTANCE.makeRawToast(getContext(),
                                String.format(ResResolver.getString("garrimex_select_max_options_android"), max));
                    }
                } else {
                    selectedOptionIds.remove(id);
                }
            }
        });
        return option;
    }

    /**
     * Hiding the field also clears feedback so hidden text is never submitted; the length check
     * avoids firing the text watcher when the field is already empty.
     */
    private void showFeedbackInput(boolean show) {
        View feedbackInput = findViewById(ResResolver.getViewId("garrimex_ll_feedback_input"));
        if (feedbackInput != null) {
            feedbackInput.setVisibility(show ? VISIBLE : GONE);
        }
        if (show) {
            return;
        }
        feedback = "";
        EditText input = findViewById(ResResolver.getViewId("garrimex_et_feedback_input"));
        if (input != null && input.getText().length() > 0) {
            input.setText("");
        }
    }

    /**
     * Keeps the field at exactly two lines with a 48dp minimum height; onConfigurationChanged
     * calls this again after a rotation.
     */
    private void applyFeedbackInputLines() {
        EditText input = findViewById(ResResolver.getViewId("garrimex_et_feedback_input"));
        if (input == null) {
            return;
        }

        input.setMinLines(2);
        input.setMaxLines(2);
        input.setMinHeight(Styles.dpToPx(getContext(), 48f));
    }

    private void bindFeedbackInput() {
        final View feedbackInput = findViewById(ResResolver.getViewId("garrimex_ll_feedback_input"));
        EditText input = findViewById(ResResolver.getViewId("garrimex_et_feedback_input"));
        final TextView counter = findViewById(ResResolver.getViewId("garrimex_tv_max_length"));
        if (feedbackInput == null || input == null) {
            return;
        }
        // The counter starts at zero because the field is empty when it is bound.
        renderFeedbackCount(counter, 0);
        feedbackInput.setBackground(Styles.getDrawable(VisualPolishTokens.INPUT_BG_COLOR,
                Styles.dpToPx(getContext(), 12f)));
        input.setHint(ResResolver.getString("garrimex_rate_additional_feedback_message"));
        // The length filter and the counter share AppConfig.maxFeedbackLength, so the counter can never pass its own
        // maximum.
        InputFilter[] filters = {new InputFilter.LengthFilter((AppConfig.maxFeedbackLength))};
        input.setFilters(filters);
        applyFeedbackInputLines();

        // When the laid-out text is taller than the field's content area, ancestors are told not
        // to intercept down and move events, so the text scrolls instead of the sheet. Other
        // actions send false, which releases them. Returning false lets the EditText still handle
        // the touch.
        input.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    boolean canVerticalScroll = editText.getLayout() != null
                            && editText.getLayout().getHeight() > editText.getHeight()
                            - editText.getCompoundPaddingTop()
                            - editText.getCompoundPaddingBottom();
                    v.getParent().requestDisallowInterceptTouchEvent(canVerticalScroll
                            && (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE));
                }
                return false;
            }
        });

        input.addTextChangedListener(new TextWatcherWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps feedback and the counter in step on every edit, including setText("")
                // resets.
                feedback = s == null ? "" : s.toString();
                renderFeedbackCount(counter, feedback.length());
            }
        });
    }

    private void renderFeedbackCount(TextView counter, int count) {
        if (counter == null) {
            return;
        }
        // With 12 characters typed, the counter shows "12/" followed by
        // AppConfig.maxFeedbackLength.
        Styles.reRenderTextView(counter, String.format("%s/%s", count, AppConfig.maxFeedbackLength), Styles.getColor(ConfigDefaults.StyleConfig.iconColor));
    }

    /**
     * Called once from bindStars on both of its paths; the click only calls submit, which repeats
     * the readiness check.
     */
    private void wireSubmit() {
        if (btnSubmit == null) {
            return;
        }
        btnSubmit.setVisibility(VISIBLE);
        btnSubmit.setText(ResResolver.getString("garrimex_yes"));
        btnSubmit.setFullWidth();
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Only changes how the button looks; submit() checks the same condition again before sending
     * anything.
     */
    private void updateSubmitButton() {
        if (btnSubmit == null) {
            return;
        }
        btnSubmit.setSubmitReady(TaskEvaluationVisibility.canSubmit(showResolve, resolved, showStars, selectedStar));
    }

    /**
     * Returns without feedback to the user when the form is incomplete, when no listener is set or
     * when the network check fails.
     */
    private void submit() {
        if (!TaskEvaluationVisibility.canSubmit(showResolve, resolved, showStars, selectedStar)) {
            return;
        }
        if (submitListener == null || !AppInfoUtil.validateNetwork(getContext())) {
            return;
        }

        JSONArray data = currentOptions();
        String selectedOpinionIds = TaskEvaluateChooseInfo.joinCsv(selectedOptionIds);
        String selectedOpinions = TaskEvaluateChooseInfo.joinCsv(TaskEvaluateChooseInfo.labelsForIds(selectedOptionIds, data));
        // Example: labels Slow and Rude with empty feedback give "Slow,Rude\n", trimmed to
        // "Slow,Rude"; no labels with feedback "ok" give "\nok", trimmed to "ok".
        String reviewContent = String.format("%s\n%s",
                TextUtils.join(",", TaskEvaluateChooseInfo.labelsForIds(selectedOptionIds, data)),
                feedback).trim();
        // A hidden resolve section sends null, and hidden stars send a score of 0, whatever state
        // is stored.
        submitListener.onSubmit(showResolve ? resolved : null,
                showStars ? selectedStar : 0,
                selectedOpinionIds,
                selectedOpinions,
                reviewContent);
    }

    /**
     * Options are kept per star in a SparseArray. The result is null when stars are hidden, no
     * star is chosen, there is no array or the star has no entry.
     */
    private JSONArray currentOptions() {
        if (!showStars || selectedStar <= 0) {
            return null;
        }
        SparseArray<JSONArray> array = TaskEvaluateHelper.INSTANCE.getOpinionArray();
        return array == null ? null : array.get(selectedStar);
    }

    private Drawable optionBackground() {
        StateListDrawable stateList = new StateListDrawable();
        // Unchecked options get a clear fill with a faint outline. Checked ones get a light tint
        // in the ConfigDefaults.StyleConfig.linkColor colour.
        stateList.addState(new int[]{-android.R.attr.state_checked},
                optionDrawable(Color.TRANSPARENT, Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.1f)));
        stateList.addState(new int[]{android.R.attr.state_checked},
                optionDrawable(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.03f),
                        Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.3f)));
        return stateList;
    }

    /**
     * Builds one state's shape with 3dp corners and a 1dp stroke; optionBackground calls it once
     * for the checked state and once for the unchecked state.
     */
    private Drawable optionDrawable(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(Styles.dpToPx(getContext(), 3f));
        drawable.setStroke(Styles.dpToPx(getContext(), 1f), strokeColor);
        return new LayerDrawable(new Drawable[]{drawable});
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the listener never fires after the
        // view leaves the window.
        getViewTreeObserver().addOnGlobalLayoutListener(boundsListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(boundsListener);
        // Resets the parent's bottom margin to 0 on detach.
        setParentBottomMargin(0);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops focus, hides the keyboard and scrolls back to the top so the new orientation
        // starts from a clean state. The cap is set at once, and again in a posted pass, because
        // button sizes and the visible frame may only settle after the next layout.
        setParentBottomMargin(0);
        View feedbackInputEditText = findViewById(ResResolver.getViewId("garrimex_et_feedback_input"));
        if (feedbackInputEditText != null) {
            feedbackInputEditText.clearFocus();
        }
        SoftInputUtil.hideSoftInput(getContext(), this);
        applyFeedbackInputLines();
        if (sheetScroll != null) {
            sheetScroll.scrollTo(0, 0);
            sheetScroll.setMaxHeight(scrollLimit());
        }
        requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                applySheetLimit();
                GarriMexButton.capContentWidth(findViewById(ResResolver.getViewId("garrimex_ll_resolve_buttons")),
                        findViewById(ResResolver.getViewId("garrimex_btn_resolve_yes")),
                        findViewById(ResResolver.getViewId("garrimex_btn_resolve_no")),
                        16);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cap is set before the children are measured, so the scroll view measures against the
        // current limit.
        if (sheetScroll != null) {
            sheetScroll.setMaxHeight(scrollLimit());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        submitListener = listener;
    }

    /**
     * Receives null for resolved and 0 for score when those sections are hidden; the opinion ids
     * and labels arrive as comma-joined strings from TaskEvaluateChooseInfo.joinCsv.
     */
    public interface OnSubmitListener {
        void onSubmit(Boolean resolved, int score, String selectedOpinionIds, String selectedOpinions, String reviewContent);
    }
}
