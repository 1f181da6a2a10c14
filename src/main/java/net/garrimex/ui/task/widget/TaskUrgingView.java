/*
 * Row of helpful and unhelpful buttons on a task that counts taps and shows each total as "+n"
 * beside its button. setupView seeds the counts and can reveal the unhelpful side. Each tap then
 * raises the matching count, starts a floating-icon animation toward the count label, and reports
 * the new count through ITaskEventListener. The two counters are the only state and last as long
 * as the view.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class TaskUrgingView extends FrameLayout implements View.OnClickListener {

    /**
     * Counts start at zero and their labels start empty, and setupView replaces them only with
     * values above zero.
     */
    private int negativeCount = 0;
    private int positiveCount = 0;

    private ITaskEventListener listener;

    public TaskUrgingView(@NonNull Context context) {
        this(context, null);
    }

    public TaskUrgingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here, passing null attributes or a zero
     * default style.
     */
    public TaskUrgingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = inflate(context, ResResolver.getLayoutId("garrimex_evaluate_ticket_view"), this);
        // Filled like the detail page's other panels: the configured front colour at its
        // transparency (kept in borderAlpha), with square corners.
        rootView.setBackground(Styles.getDrawable(Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.borderColor, ConfigDefaults.StyleConfig.borderAlpha), 0));

        AppCompatImageView ivUnHelpful = rootView.findViewById(ResResolver.getViewId("garrimex_iv_un_helpful"));
        Styles.reRenderImageView(ivUnHelpful, "garrimex_svg_ic_un_helpful", Color.parseColor("#ff4747"));

        TextView tvUnHelpfulCount = rootView.findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
        Styles.reRenderTextView(tvUnHelpfulCount, "", Color.parseColor("#ff4747"));

        AppCompatImageView ivHelpful = rootView.findViewById(ResResolver.getViewId("garrimex_iv_helpful"));
        Styles.reRenderImageView(ivHelpful, "garrimex_svg_ic_helpful", true);

        TextView tvHelpfulCount = rootView.findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
        Styles.reRenderTextView(tvHelpfulCount, "", Styles.getColor(ConfigDefaults.StyleConfig.linkColor));

        ivUnHelpful.setOnClickListener(this);
        ivHelpful.setOnClickListener(this);
    }

    /**
     * The count is raised here before onClick notifies the listener, so onUrged receives the new
     * total: a positive count of 4 becomes label "+5" and onUrged(true, 5).
     */
    private void animateFloatingText(View startView, boolean isHelpful) {
        ImageView imageView = new ImageView(getContext());
        if (isHelpful) {
            Styles.reRenderImageView(imageView, "garrimex_svg_ic_laugh");
        } else {
            Styles.reRenderImageView(imageView, "garrimex_svg_ic_angry", Color.parseColor("#ff4747"));
        }
        TextView endView;
        if (isHelpful) {
            endView = this.findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
            positiveCount++;
            endView.setText(String.format("+%s", positiveCount));
        } else {
            endView = this.findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
            negativeCount++;
            endView.setText(String.format("+%s", negativeCount));
        }
        // ViewAnimator gets the tapped button as the start view, the count label as the end view,
        // and the icon built above.
        ViewAnimator.getInstance().start(startView, endView, imageView);
    }

    public void setOnTaskEventListener(ITaskEventListener listener) {
        this.listener = listener;
    }

    /**
     * violate can only show the unhelpful group and its anchor, and false leaves their visibility
     * as it was. Counts of zero or below are ignored, so a call with (false, 0, 0) changes
     * nothing.
     */
    public void setupView(boolean violate, int negativeCnt, int positiveCnt) {
        if (violate) {
            this.findViewById(ResResolver.getViewId("garrimex_ll_unhelpful")).setVisibility(VISIBLE);
            this.findViewById(ResResolver.getViewId("garrimex_v_anchor")).setVisibility(VISIBLE);
        }
        if (negativeCnt > 0) {
            this.negativeCount = negativeCnt;
            TextView tvUnhelpfulCount = this.findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
            tvUnhelpfulCount.setText(String.format("+%s", negativeCnt));
        }
        if (positiveCnt > 0) {
            this.positiveCount = positiveCnt;
            TextView tvHelpfulCount = this.findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
            tvHelpfulCount.setText(String.format("+%s", positiveCnt));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResResolver.getViewId("garrimex_iv_un_helpful")) {
            animateFloatingText(v, false);
            if (listener != null) listener.onUrged(false, negativeCount);
        }

        if (v.getId() == ResResolver.getViewId("garrimex_iv_helpful")) {
            animateFloatingText(v, true);
            if (listener != null) listener.onUrged(true, positiveCount);
        }
    }
}
