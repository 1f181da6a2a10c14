/*
 * RecyclerView that measures itself to the full screen width with a capped height, and jumps back
 * to its first item whenever its visibility is set.
 */
package net.garrimex.ui.cs.middle.predict;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.utils.Styles;

public class PredictRecyclerView extends RecyclerView {
    public PredictRecyclerView(Context context) {
        this(context, null);
    }

    public PredictRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PredictRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cap is 70% (80% in landscape) of screen height minus 150dp, then at most 120dp; AT_MOST
        // lets shorter content measure smaller, while the parent's width spec is ignored.
        float ratio = Styles.isLandscape() ? 0.8f : 0.7f;
        int maxHeight = (int) (ratio * (Styles.getScreenHeight(getContext()) - Styles.dpToPx(getContext(), 150)));
        maxHeight = Math.min(maxHeight, Styles.dpToPx(getContext(), 120));
        int autoHeightMS =  MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(MeasureSpec.makeMeasureSpec(Styles.getScreenWidth(getContext()), MeasureSpec.EXACTLY), autoHeightMS);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Runs on every call, hidden or shown.
        scrollToPosition(0);
    }
}
