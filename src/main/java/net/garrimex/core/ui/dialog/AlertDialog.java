/*
 * Builds a title-less dialog around one content view, given either as a view or as a layout id.
 * Builder only records settings. create makes the dialog and sets its content, then clears the
 * window background and applies gravity, the animation and the size through one setAttributes
 * call. The dialog's getView and setOnClickListener then reach into that content by id.
 */
package net.garrimex.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog around one content view, set up through {@link Builder}. The window itself is
 * transparent, so the content's own background is what shows.
 */
public class AlertDialog extends Dialog {

    private AlertDialog(Context context) {
        super(context);
        // Must run before any content is set, which holds because create sets content only after
        // construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The content's view with this id, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) findViewById(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static class Builder {

        private final Context context;

        private View contentView;

        private int layoutId;

        private boolean cancelableOnTouchOutside = true;

        private boolean fromBottom;

        private int gravity = Gravity.CENTER;

        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int layoutId) {
            this.layoutId = layoutId;
            // Clearing the view lets the layout id take effect in create, where a set view
            // otherwise takes precedence.
            this.contentView = null;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setCancelableOntheOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        /**
         * Width of 80 % of the screen's shorter side, so the dialog fits either orientation.
         */
        public Builder setWidthByDevice() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080 x 2340 px screen gives min 1080, and 1080 times 0.8 is 864 px wide.
            this.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.8f);
            return this;
        }

        public Builder fullWidth() {
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        /**
         * Sits at the bottom and slides in from there.
         */
        public Builder fromBottom(boolean fromBottom) {
            this.fromBottom = fromBottom;
            // Passing false keeps the current gravity rather than restoring CENTER; a later
            // setGravity overrides it either way.
            if (fromBottom) {
                this.gravity = Gravity.BOTTOM;
            }
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            if (contentView != null) {
                dialog.setContentView(contentView);
            } else {
                dialog.setContentView(layoutId);
            }
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            Window window = dialog.getWindow();
            // getWindow may return null; the dialog is then returned with only its content and
            // outside-touch setting applied.
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(gravity);
                if (fromBottom) {
                    // Uses the platform's input-method window animation for the slide.
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                }
                // The attributes are read, changed and written back, so fields other than width
                // and height keep the values the window already had.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                window.setAttributes(params);
            }
            return dialog;
        }
    }
}
