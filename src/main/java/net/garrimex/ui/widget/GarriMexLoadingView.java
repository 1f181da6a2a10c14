/*
 * Shows an inflated loading layout whose image keeps spinning while the view is attached to a
 * window. The constructor builds a rotation animator that turns once per second and repeats
 * without end. Attaching starts the animator and detaching cancels it, so it runs only while the
 * view is in a window.
 */
package net.garrimex.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import net.garrimex.utils.ResResolver;

/**
 * Loading View
 */
public class GarriMexLoadingView extends LinearLayout {

    private ObjectAnimator loadingAnimator;

    public GarriMexLoadingView(Context context) {
        this(context, null);
    }

    public GarriMexLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ResResolver.getLayoutId("garrimex_layout_loading"), this);
        View loadingImageView = findViewById(ResResolver.getViewId("garrimex_iv_loading"));
        // Rotating from 0 to 360 degrees with a linear interpolator keeps the speed constant, with
        // no easing pause where each turn restarts.
        loadingAnimator = ObjectAnimator.ofFloat(loadingImageView, "rotation", 0f, 360f);
        loadingAnimator.setDuration(1000);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadingAnimator != null) {
            loadingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this cancel the infinitely repeating animator would keep running after the view
        // leaves the window.
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
    }
}
