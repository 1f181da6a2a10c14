/*
 * Button coloured from the configured button colour. The constructor sets 16×10 dp padding, 15 sp
 * text and the ready fill. Later calls switch between a rounded filled background and a
 * transparent outlined one, each also setting the text colour. The width helpers change the
 * current layout params in place. capContentWidth caps two buttons after their row has been laid
 * out.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.Styles;

/**
 * The SDK's button: filled with the configured button colour, or outlined. setText(String) and
 * useSmallSize return the button so calls chain.
 */
public class GarriMexButton extends AppCompatButton {

    public GarriMexButton(Context context) {
        this(context, null);
    }

    public GarriMexButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public GarriMexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAllCaps(false);
        setGravity(Gravity.CENTER);
        // Both the TextView and the View minimum height are cleared, so padding and text alone set
        // the height.
        setMinHeight(0);
        setMinimumHeight(0);
        int h = Styles.dpToPx(context, 16), v = Styles.dpToPx(context, 10);
        setPadding(h, v, h, v);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setSubmitReady(true);
    }

    /**
     * Overrides the constructor's sizes with 12×6 dp padding and 13 sp text.
     */
    public GarriMexButton useSmallSize() {
        int h = Styles.dpToPx(getContext(), 12), v = Styles.dpToPx(getContext(), 6);
        setPadding(h, v, h, v);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return this;
    }

    public GarriMexButton setText(String text) {
        super.setText(text);
        return this;
    }

    public void setFullWidth() {
        applyWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setWrapContentWidth() {
        applyWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void applyWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A button not yet in a parent has no params, so plain params with wrap-content height are
        // made.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        setLayoutParams(params);
    }

    /**
     * Ready shows the full button colour, not ready the same colour faded; the button stays
     * clickable either way.
     */
    public void setSubmitReady(boolean ready) {
        String color = ConfigDefaults.StyleConfig.buttonColor;
        // Example: not ready draws the button colour at alpha 0.3, about 30% opacity, with white
        // text.
        fill(ready ? Styles.getColor(color) : Styles.getColorWithAlpha(color, 0.3), Color.WHITE);
    }

    /**
     * A chosen answer is filled, the other one outlined.
     */
    public void setChoiceFill(boolean selected) {
        int color = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
        if (selected) {
            fill(color, Color.WHITE);
        } else {
            // Unselected draws the button colour as both the stroke and the text, on a transparent
            // background.
            setOutlineChrome(color, color);
        }
    }

    public void setOutlineChrome(int strokeColor, int textColor) {
        setBackground(Styles.getFilledDrawableWithStroke(getContext(), Color.TRANSPARENT, strokeColor, 8, 1));
        setTextColor(textColor);
    }

    /**
     * This restores the ready fill, not the earlier look, so a faded not-ready button comes back
     * fully coloured.
     */
    public void clearOutlineChrome() {
        setSubmitReady(true);
    }

    private void fill(int color, int textColor) {
        setBackground(Styles.getDrawable(color, Styles.dpToPx(getContext(), 8)));
        setTextColor(textColor);
    }

    /**
     * Keeps two buttons side by side within their row: each may take at most half of the row's
     * width less gapDp.
     */
    public static void capContentWidth(final View row, final View yes, final View no, final int gapDp) {
        if (row == null) {
            return;
        }
        // Posted so the width is read after layout, when getWidth is no longer 0.
        row.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 360 px row with 16 px padding on each side and gapDp 8 at density 2
                // (16 px) gives 360 − 32 − 16 = 312, so each button is capped at 156 px.
                int width = row.getWidth() - row.getPaddingLeft() - row.getPaddingRight()
                        - Styles.dpToPx(row.getContext(), gapDp);
                // Zero or less means the row is not measured yet or is too narrow, and the caps
                // stay as they were.
                if (width <= 0) {
                    return;
                }
                for (View button : new View[]{yes, no}) {
                    // Views that are not GarriMexButton, null included, are skipped.
                    if (button instanceof GarriMexButton) {
                        ((GarriMexButton) button).setMaxWidth(width / 2);
                    }
                }
            }
        });
    }
}
