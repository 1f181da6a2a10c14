/*
 * Task-page variant of the bottom evaluation panel. It retitles the panel, takes its opinion
 * options and starting rating from TaskEvaluateHelper, and hides the skip control. When a rating
 * is confirmed, it passes the rating to an ITaskEventListener. The helper data is read only once,
 * during construction.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.ui.cs.bottom.BottomEvaluateServiceView;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.task.helper.TaskEvaluateHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class TaskEvaluateServiceView extends BottomEvaluateServiceView {

    private ITaskEventListener taskEventListener;

    public TaskEvaluateServiceView(Context context) {
        super(context);
        TextView tvTitle = this.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        String title = ConfigDefaults.FeedbackConfig.ratingPrompt;
        // A configured rating prompt takes priority, and an empty or null prompt falls back to the
        // string resource.
        if (TextUtils.isEmpty(title)) {
            title = ResResolver.getString("garrimex_rate_request");
        }
        Styles.reRenderTextView(tvTitle, title);
        tvTitle.setTextSize(16);

        // This is the helper's own SparseArray rather than a copy, so later puts into it show up
        // here, while the default star is read only this once.
        opinionArray = TaskEvaluateHelper.INSTANCE.getOpinionArray();
        applyDefaultRating(TaskEvaluateHelper.INSTANCE.getDefaultStar());

        if (tvSkipEvaluation != null) {
            tvSkipEvaluation.setVisibility(View.GONE);
        }
    }

    public void setTaskEventListener(ITaskEventListener listener) {
        this.taskEventListener = listener;
    }

    @Override
    protected int getMaxOptionCount() {
        return super.getMaxOptionCount();
    }

    @Override
    protected void onEvaluationConfirmed(int starRate, String content) {
        // A failed validation returns without notifying anyone, and nothing is sent either when no
        // listener has been set.
        if (!validateBeforeSubmit(starRate)) return;
        if (taskEventListener != null) {
            // Selected ids are sent as one comma-separated string, so ids a and b give "a,b".
            String optionIds = String.join(",", this.selectedOptionIds);
            taskEventListener.onEvaluated(starRate, optionIds, content);
        }
    }
}
