/*
 * Shows toasts from any thread, either at once on the main thread or posted to one handler bound
 * to the main looper. Builds a plain snack bar out of a LinearLayout added at the bottom of the
 * activity's content view. The enum's single constant owns that handler, so every call shares it.
 * The bar removes itself after a delay chosen from the duration code, or when its action is
 * tapped.
 */
package net.garrimex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.garrimex.common.ConfigDefaults;

/**
 * Toasts, shown on the main thread from any thread, and a plain snack bar laid at the bottom of
 * the activity's content.
 */
public enum ToastUtil {
    INSTANCE;

    /** Snack bar durations, as the platform's Snackbar counts them. */
    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;

    /**
     * Bound explicitly to the main looper, whichever thread first touches the enum.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void makeRawToast(Context context, String text) {
        makeText(context, text, false);
    }

    public void makeText(final Context context, final String text, final boolean longDuration) {
        // A null context or empty text shows nothing and posts nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text,
                        longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from any other thread it is queued and shows
        // when the main looper next runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mainHandler.post(show);
        }
    }

    public void showRawSnackBar(Activity activity, String text, int duration) {
        showRawSnackBar(activity, text, null, duration, null);
    }

    /**
     * Duration -2 stays until the action is tapped, -1 is short, anything else long. A tap on the
     * action closes the bar, then runs the listener.
     */
    public void showRawSnackBar(Activity activity, String text, String action, int duration,
                                final View.OnClickListener listener) {
        // A finishing activity, or one without a content view, gets no bar.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#323232"));
        int padding = Styles.dpToPx(activity, 14);
        bar.setPadding(padding, padding, padding, padding);
        TextView tvText = new TextView(activity);
        tvText.setText(text);
        tvText.setTextColor(Color.WHITE);
        // Width 0 with weight 1 lets the text take whatever width the action leaves, so the action
        // sits at the right edge.
        bar.addView(tvText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Removes only this bar, so bars from several calls stack and each clears just its own.
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        };
        if (!TextUtils.isEmpty(action)) {
            TextView tvAction = new TextView(activity);
            tvAction.setText(action);
            tvAction.setTextColor(Styles.getColor(ConfigDefaults.StyleConfig.linkColor));
            tvAction.setPadding(padding, 0, 0, 0);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar is removed before the listener runs, so the listener already sees it
                    // gone.
                    dismiss.run();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            bar.addView(tvAction);
        }
        // Laid full width over the activity's own views at the bottom of the content frame, as
        // tall as its text.
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            // Example: duration -1 removes the bar after 1500 ms; 0, or any value other than -2,
            // removes it after 2750 ms.
            bar.postDelayed(dismiss, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }
}
