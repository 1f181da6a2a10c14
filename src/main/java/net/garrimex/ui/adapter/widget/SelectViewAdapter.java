/*
 * Binds option rows as styled CheckBoxes and tracks the selection in two modes. In multiple mode,
 * a list of selected ids caps how many boxes can be checked, and a click past maxOptionCount is
 * undone with a toast. In single mode, the last checked option and its CheckBox are remembered so
 * that the next pick can uncheck them, and the listener is told whether the picked option is an
 * input option. update() resets this tracking each time the data is replaced.
 */
package net.garrimex.ui.adapter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.step.RPAStep;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

/**
 * description:the adapter for selectable option，including single choice and multiple choice，suitable for selectView．
 */
public class SelectViewAdapter extends CommonAdapter {

    /**
     * Kept for dp conversion, drawables and the toast shown from the click handler.
     */
    private Context context;

    // maximum number of options that can be selected in multiple mode
    private int maxOptionCount = 3;
    /**
     * Read inside the click handlers at click time, so a mode change also affects rows already
     * bound. setMultiple also rebinds every row.
     */
    private boolean isMultiple;

    /**
     * Ids checked in multiple mode. Its size is the count compared with maxOptionCount. Only
     * clicks fill it, not binding an item that is already marked selected.
     */
    private List<String> selectedOptionIds;

    /**
     * Optional, and called only in single mode.
     */
    private OnInputOptionSelectedListener onInputOptionSelectedListener;
    /**
     * Together with currentOption, this is the single-mode selection: set on bind when an item is
     * selected, and on click.
     */
    private CheckBox currentCheckBox;
    private RPAStep.Option currentOption;

    public SelectViewAdapter(Context context) {
        super(context);
        this.context = context;
        this.selectedOptionIds = new ArrayList<>();
    }

    public void setOnInputOptionSelectedListener(OnInputOptionSelectedListener onInputOptionSelectedListener) {
        this.onInputOptionSelectedListener = onInputOptionSelectedListener;
    }

    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
        notifyDataSetChanged();
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    /**
     * Does not rebind or trim existing selections. A lower cap only blocks further checks.
     */
    public void setMaxOptionCount(int maxOptionCount) {
        this.maxOptionCount = maxOptionCount;
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_layout_feedback_option");
    }

    public void convert(final ViewHolder holder, final RPAStep.Option item, final int position) {
        // The root view of the row is the CheckBox itself, so the cast fails if the layout's root
        // is anything else.
        final CheckBox checkBox = (CheckBox) holder.getConvertView();
        final String id = item.getId();

        Styles.reRenderTextView(checkBox, item.getContent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //this change the color for checked item
            int[][] states = new int[2][];
            // A negative attribute means the state is absent, so index 0 matches unchecked boxes
            // and pairs with the icon color, while index 1 pairs with the link color.
            states[0] = new int[]{-android.R.attr.state_checked};
            states[1] = new int[]{android.R.attr.state_checked};
            int uncheckedColor = Styles.getColor(ConfigDefaults.StyleConfig.iconColor);
            int checkedColor = Styles.getColor(ConfigDefaults.StyleConfig.linkColor);
            int[] colors = new int[]{uncheckedColor, checkedColor};
            checkBox.setTextColor(new ColorStateList(states, colors));
        }
        checkBox.setBackground(getCheckboxBackground(context));
        // The click listener is attached after this call and reacts only to clicks, so restoring
        // the state here changes no tracking.
        checkBox.setChecked(item.isSelected());
        // If several bound items are selected, the last one bound becomes the current single-mode
        // option.
        if (checkBox.isChecked()) {
            currentOption = item;
            currentCheckBox = checkBox;
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiple) {
                    // By the time onClick runs, the CheckBox has already toggled, so isChecked
                    // reports the new state.
                    if (checkBox.isChecked()) {
                        // reject the selection once the maximum count is reached
                        if (selectedOptionIds.size() >= maxOptionCount) {
                            // This undoes the toggle. For example, with a cap of 3 and three ids
                            // stored, a fourth tap is reverted and the toast shows 3 through the
                            // format string.
                            checkBox.setChecked(false);
                            ToastUtil.INSTANCE.makeRawToast(context,
                                    String.format(
                                            ResResolver.getString("garrimex_select_max_options_android"),
                                            maxOptionCount
                                    )
                            );
                            return;
                        }
                        selectedOptionIds.add(id);
                        item.setSelected(true);
                    } else {
                        // remove(Object) drops the first matching id and ignores an id that is not
                        // in the list.
                        selectedOptionIds.remove(id);
                        item.setSelected(false);
                    }
                } else {
                    // select a different option
                    if (item != currentOption) {
                        // After the toggle this is true, because the tapped box was unchecked
                        // before the click.
                        item.setSelected(checkBox.isChecked());
                        // uncheck the previous option
                        if (currentOption != null) {
                            currentOption.setSelected(false);
                        }
                        if (currentCheckBox != null) {
                            currentCheckBox.setChecked(false);
                        }
                        currentOption = item;
                        currentCheckBox = checkBox;
                    } else {
                        // reset to check itself
                        checkBox.setChecked(true);
                    }
                    // Fires on every single-mode click, including a repeat tap on the option
                    // already chosen.
                    if (onInputOptionSelectedListener != null) {
                        onInputOptionSelectedListener.onInputOptionSelected(item.isInputOption());
                    }
                }
            }
        });
        // Full width with weight 1 and a 5dp bottom gap. Landscape adds a 5dp right gap as well.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        lp.bottomMargin = Styles.dpToPx(context, 5);
        if (Styles.isLandscape()) {
            lp.rightMargin = Styles.dpToPx(context, 5);
        }
        checkBox.setLayoutParams(lp);
    }

    /**
     * the background for option button.
     */
    public Drawable getCheckboxBackground(Context context) {
        // The unchecked state gets a transparent fill with a border at 10% icon color. The checked
        // state gets a 3% link-color fill with a 30% link-color border.
        StateListDrawable stateListDrawable = new StateListDrawable();
        // normal option
        int[] state_unchecked = {-android.R.attr.state_checked};
        stateListDrawable.addState(state_unchecked,
                getBackgroundDrawable(context, Color.TRANSPARENT,
                        Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.1f)));
        // the option has been clicked
        int[] state_checked = {android.R.attr.state_checked};
        stateListDrawable.addState(state_checked,
                getBackgroundDrawable(context,
                        Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.03f),
                        Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.linkColor, 0.3f)));
        return stateListDrawable;
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundcolor, int strokecolor) {
        GradientDrawable defaultGradientDrawable = new GradientDrawable();
        defaultGradientDrawable.setColor(backgroundcolor);
        defaultGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        defaultGradientDrawable.setCornerRadius(Styles.dpToPx(context, 3));
        defaultGradientDrawable.setStroke(Styles.dpToPx(context, 1), strokecolor);
        // The rectangle has 3dp corners and a 1dp stroke, and it is wrapped in a LayerDrawable
        // with a single layer.
        return new LayerDrawable(new Drawable[]{defaultGradientDrawable});
    }

    @Override
    public void update(List dataList, Boolean isClear) {
        super.update(dataList, isClear);
        // A fresh list is made and the single-mode view and option are forgotten. As a result,
        // selections from the old data neither count toward the cap nor get unchecked by a later
        // click.
        selectedOptionIds = new ArrayList<>();
        currentCheckBox = null;
        currentOption = null;
    }

    // ================ the interface to listening for input option is clicked ================
    public interface OnInputOptionSelectedListener {
        /**
         * The flag comes from the option just picked in single mode.
         */
        void onInputOptionSelected(boolean isInputOption);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // Delegates to the typed overload. The cast throws ClassCastException for any item that is
        // not an RPAStep.Option.
        convert(holder, (RPAStep.Option) item, position);
    }
}
