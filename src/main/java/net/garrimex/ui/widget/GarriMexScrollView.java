/*
 * A ScrollView whose measured height is capped by maxHeight when maxHeight is positive.
 * setMaxHeight stores the cap and requests a new layout. onMeasure then rewrites the height spec
 * before the normal measurement runs. The result is a view as tall as its content up to the cap,
 * which scrolls beyond it.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.garrimex.utils.Styles;

/**
 * A ScrollView that grows with its content up to a maximum height (0: no limit).
 */
public class GarriMexScrollView extends ScrollView {

    private int maxHeight;

    public GarriMexScrollView(Context context) {
        this(context, null);
    }

    public GarriMexScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    /**
     * The limit follows the screen: half of its height in landscape, 40 % in portrait.
     */
    public void updateMaxHeight() {
        // For example, a screen height of 2000 px from Styles gives a 1000 px cap in landscape and
        // an 800 px cap in portrait.
        setMaxHeight((int) (Styles.getScreenHeight(getContext()) * (Styles.isLandscape() ? 0.5 : 0.4)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // Under an UNSPECIFIED parent the cap itself is used. Otherwise the smaller of the
            // parent's size and the cap is used, so a 600 px parent with an 800 px cap gives 600.
            // AT_MOST lets shorter content stay short.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
