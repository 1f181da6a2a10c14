/*
 * A horizontal row of five tappable star images that works as a grade picker. The constructor
 * builds the stars and gives each a click handler. Unless touch is turned off, the handler redraws
 * the stars for its grade through setCurrGrade and then passes that grade to the registered
 * listener. setCurrGrade clamps the grade and tints each star in either the button colour or a
 * faint icon colour. The current grade lives in one field shared by the handlers and the getter.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.Styles;

/**
 * Five stars. A tap on star n sets the grade n and reports it; setCurrGrade only shows a grade.
 */
public class GarriMexRatingBar extends LinearLayout {

    public interface OnStatusChangedListener {
        void onRateStatusChanged(int rateValue);
    }

    private static final int STAR_COUNT = 5;

    private int currGrade;
    private boolean touchable = true;
    private OnStatusChangedListener listener;

    public GarriMexRatingBar(Context context) {
        this(context, null);
    }

    public GarriMexRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = Styles.dpToPx(context, 32);
        int gap = Styles.dpToPx(context, 4);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Captured per star, so the handler reports 1 for the first star up to 5 for the last.
            final int grade = i + 1;
            ImageView star = new ImageView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(gap, 0, gap, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With touch off, a tap neither changes the grade nor notifies the listener,
                    // but setCurrGrade still works when called from code.
                    if (!touchable) {
                        return;
                    }
                    setCurrGrade(grade);
                    if (listener != null) {
                        listener.onRateStatusChanged(grade);
                    }
                }
            });
            addView(star, params);
        }
        // Runs after every star has been added, because setCurrGrade only tints children that
        // already exist; all stars start unlit.
        setCurrGrade(0);
    }

    public void setCurrGrade(int grade) {
        // Clamped to 0..5, so 7 becomes 5 and -2 becomes 0. Star i is lit when i < currGrade, so
        // grade 3 lights the first three stars.
        currGrade = Math.max(0, Math.min(STAR_COUNT, grade));
        int on = Styles.getColor(ConfigDefaults.StyleConfig.buttonColor);
        int off = Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.2);
        for (int i = 0; i < getChildCount(); i++) {
            Styles.reRenderImageView((ImageView) getChildAt(i), "garrimex_svg_ic_star", i < currGrade ? on : off);
        }
    }

    public int getCurrGrade() {
        return currGrade;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
    }
}
