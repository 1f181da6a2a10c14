/*
 * Task-page variant of the bottom resolve prompt. It sets its title from a string resource and
 * reports whether the user chose solved or unsolved to an ITaskEventListener.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.ui.cs.bottom.BottomResolveConfirmView;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class TaskRevolveConfirmView extends BottomResolveConfirmView {

    private ITaskEventListener taskEventListener;

    public TaskRevolveConfirmView(Context context) {
        super(context);
        TextView tvTitle = this.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        Styles.reRenderTextView(tvTitle, ResResolver.getString("garrimex_resolution_request"));
        tvTitle.setTextSize(16);
    }

    public void setTaskEventListener(ITaskEventListener listener) {
        this.taskEventListener = listener;
    }

    @Override
    protected void onResolutionSelected(boolean solved) {
        // If the network check fails, the choice is dropped and nothing is reported. The choice is
        // also ignored when no listener is set.
        if (!AppInfoUtil.validateNetwork(this.getContext())) return;
        if (taskEventListener != null) {
            taskEventListener.onResolutionSelected(solved);
        }
    }
}
