/*
 * Moves a floating view from one view toward another over the window's content frame, fading it
 * out, then removes it. Both positions are measured in window coordinates and turned into offsets
 * inside the content frame.
 */
package net.garrimex.ui.task.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Flies a view (an icon) from one view to another over the window's content, then removes it.
 */
public class ViewAnimator {

    private static final ViewAnimator INSTANCE = new ViewAnimator();
    private static final long DURATION_MS = 600;

    public static ViewAnimator getInstance() {
        return INSTANCE;
    }

    public void start(View from, View to, final View floating) {
        View root = from.getRootView();
        final ViewGroup content = root.findViewById(android.R.id.content);
        // Without a content frame nothing is added or animated.
        if (content == null) {
            return;
        }
        int[] origin = new int[2];
        int[] start = new int[2];
        int[] end = new int[2];
        content.getLocationInWindow(origin);
        from.getLocationInWindow(start);
        to.getLocationInWindow(end);
        // The floating view takes the source view's size, at least 1×1 pixels.
        content.addView(floating, new FrameLayout.LayoutParams(Math.max(from.getWidth(), 1), Math.max(from.getHeight(), 1)));
        // Window position minus the content origin: a source at (100, 500) with the content at (0,
        // 80) starts at (100, 420).
        floating.setTranslationX(start[0] - origin[0]);
        floating.setTranslationY(start[1] - origin[1]);
        floating.animate()
                .translationX(end[0] - origin[0])
                .translationY(end[1] - origin[1] - from.getHeight())
                .alpha(0f)
                .setDuration(DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the view at the end keeps repeated flights from piling up views
                        // in the content frame.
                        content.removeView(floating);
                    }
                })
                .start();
    }
}
