/*
 * Shows a list of RPAStep options in a RecyclerView inside a scroll view with a capped height,
 * plus an optional free-text feedback box. update first prepares the box and then passes the
 * options to the adapter. The adapter calls back when its input option is toggled, and the box is
 * then enabled or disabled. While attached, the view listens on the EventBus for orientation
 * changes: it keeps the typed text, swaps between a one-column list and a two-column grid, and
 * resets the scroll height. The setters read by prepareInputView must be called before update to
 * affect the box.
 */
package net.garrimex.ui.cs.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.AppConfig;
import net.garrimex.common.ConfigDefaults;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.event.OrientationChangeEvent;
import net.garrimex.data.model.rpa.step.RPAStep;
import net.garrimex.ui.adapter.widget.SelectViewAdapter;
import net.garrimex.ui.widget.GarriMexScrollView;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.Styles;

public class SelectView extends LinearLayout implements SelectViewAdapter.OnInputOptionSelectedListener {

    private SelectViewAdapter mAdapter;
    private GarriMexScrollView scrollView;
    private RecyclerView rvSelectView;
    /**
     * When false, or when multiple selection is on, prepareInputView hides the feedback box.
     */
    private boolean hasInputOption;
    /**
     * Text saved from the box on an orientation change, which the next prepareInputView puts back.
     */
    private String inputFeedback;
    /**
     * Stays null until prepareInputView shows the box, and the box-related methods depend on that.
     */
    private EditText etFeedback;
    /**
     * Zero or a negative value means AppConfig.defaultInputMaxLength is used instead.
     */
    private int inputMaxLength;
    private LinearLayout llInputView;

    public SelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResResolver.getLayoutId("garrimex_layout_select_view"), this);
        scrollView = findViewById(ResResolver.getViewId("garrimex_select_scroll_view"));
        // The same height update is repeated after each orientation change.
        scrollView.updateMaxHeight();
        rvSelectView = findViewById(ResResolver.getViewId("garrimex_rv_select_view"));
        rvSelectView.measure(0, 0);

        // Landscape gets a two-column grid and portrait a single-column list, and onEventComing
        // makes the same choice again.
        rvSelectView.setLayoutManager(Styles.isLandscape() ? getGridLayoutManager(getContext()) : getLinearLayoutManager(getContext()));
        mAdapter = new SelectViewAdapter(context);
        rvSelectView.setAdapter(mAdapter);
        // The adapter reports toggles of its input option through onInputOptionSelected.
        mAdapter.setOnInputOptionSelectedListener(this);

        // Only the container is found here, because the EditText inside it is looked up when the
        // box is prepared.
        llInputView = findViewById(ResResolver.getViewId("garrimex_ll_feedback_input"));
    }

    private RecyclerView.LayoutManager getGridLayoutManager(Context context) {
        // Vertical scrolling is turned off so every option is laid out, and the surrounding
        // GarriMexScrollView does the scrolling.
        GridLayoutManager manager = new GridLayoutManager(context, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        if (Styles.isLandscape()) {
            // Example: with 5 items, positions 0 to 3 take one span each across two rows, and
            // position 4 spans both columns.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the last item of an odd-sized list takes the full row
                    return (mAdapter.getItemCount() % 2 != 0
                            && position == mAdapter.getItemCount() - 1) ? 2 : 1;
                }
            });
        }

        return manager;
    }

    private RecyclerView.LayoutManager getLinearLayoutManager(Context context) {
        return new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    /**
     * A null or empty list is ignored and the current options stay shown. Otherwise the box is set
     * up before the adapter gets the new list.
     */
    public void update(List<RPAStep.Option> optionList) {
        if (!ListUtil.isListEmpty(optionList)) {
            prepareInputView();
            mAdapter.update(optionList, true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach, so a view that is off-screen stays
        // off the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventComing(EventCenter<?> eventCenter) {
        // Only orientation changes are handled, and every other event on the bus is ignored.
        if (eventCenter instanceof OrientationChangeEvent) {
            if (etFeedback != null) {
                // Keeps the typed text so that a later prepareInputView can restore it.
                inputFeedback = etFeedback.getText().toString();
            }

            if (rvSelectView != null) {
                // A fresh layout manager is built because the column count depends on the new
                // orientation.
                rvSelectView.setLayoutManager(Styles.isLandscape() ? getGridLayoutManager(getContext()) : getLinearLayoutManager(getContext()));
            }

            if (scrollView != null) {
                scrollView.updateMaxHeight();
            }
        }
    }

    @Override
    public void onInputOptionSelected(boolean selected) {
        // Before prepareInputView has shown the box, etFeedback is null, so the toggle is ignored.
        if (llInputView == null || etFeedback == null) {
            return;
        }

        // The box can be edited only while the input option is selected, and focus and keyboard
        // follow the same state.
        etFeedback.setEnabled(selected);
        if (selected) {
            etFeedback.requestFocus();
            SoftInputUtil.showSoftInput(getContext(), etFeedback);
        } else {
            etFeedback.clearFocus();
            SoftInputUtil.hideSoftInput(getContext(), etFeedback);
        }
    }

    public void prepareInputView() {
        // The box shows only when an input option exists and selection is single, so multiple
        // selection always hides it.
        if (llInputView == null || !hasInputOption || isMultipleSelect()) {
            if (llInputView != null) {
                llInputView.setVisibility(GONE);
            }
            return;
        }

        llInputView.setVisibility(VISIBLE);
        // The background is drawn from the icon colour at 10% alpha.
        llInputView.setBackground(Styles.getDrawable(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.1f), 8));

        etFeedback = llInputView.findViewById(ResResolver.getViewId("garrimex_et_feedback_input"));
        Styles.reRenderTextView(etFeedback, ResResolver.getString("garrimex_enter_content"));
        // Text starts at the end edge for right-to-left layouts and at the start edge otherwise.
        etFeedback.setGravity(Styles.isLayoutRtl(llInputView) ? Gravity.END : Gravity.START);

        // While a finger is down or moving, the parent is told not to intercept touches, so drags
        // inside the text reach the EditText. ACTION_UP lets the parent intercept again, and
        // returning false leaves normal handling to the EditText.
        etFeedback.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });

        // Example: inputMaxLength 0 falls back to AppConfig.defaultInputMaxLength, while 200 caps
        // the text at 200 characters. setFilters replaces any filters already set.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(inputMaxLength > 0 ? inputMaxLength : AppConfig.defaultInputMaxLength);
        etFeedback.setFilters(new InputFilter[]{lengthFilter});

        // Only non-empty saved text is restored, so an empty save does not clear what the layout
        // holds.
        if (!TextUtils.isEmpty(inputFeedback)) {
            etFeedback.setText(inputFeedback);
        }

        // The box starts disabled until the adapter reports that the input option is selected.
        etFeedback.setEnabled(false);
    }

    public List<RPAStep.Option> getSelectedOptions() {
        List<RPAStep.Option> selectedOptionList = new ArrayList<>();
        // Walks the adapter's data in order and keeps only the selected options, in a new list
        // each call.
        for (RPAStep.Option option : (List<RPAStep.Option>) mAdapter.getDataList()) {
            if (option.isSelected()) {
                // In single-select mode the input option gets the trimmed box text. In
                // multiple-select mode the box is hidden and no content is set.
                if (!isMultipleSelect() && option.isInputOption()) {
                    option.setInputContent(etFeedback.getText().toString().trim());
                }

                selectedOptionList.add(option);
            }
        }

        return selectedOptionList;
    }

    public boolean isMultipleSelect() {
        return mAdapter.isMultiple();
    }

    /**
     * Read by prepareInputView to decide whether the box shows, so set it before update.
     */
    public void setMultipleSelect(boolean multiple) {
        mAdapter.setMultiple(multiple);
    }

    public void setHasInputOption(boolean hasInputOption) {
        this.hasInputOption = hasInputOption;
    }

    public void setMaxOptionCount(int maxOptionCount) {
        mAdapter.setMaxOptionCount(maxOptionCount);
    }

    /**
     * Read only when the box is prepared, so a later change does not alter a filter that is
     * already set.
     */
    public void setInputMaxLength(int inputMaxLength) {
        this.inputMaxLength = inputMaxLength;
    }

}
