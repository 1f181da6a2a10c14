/*
 * Item delegate for the ongoing-task entry. It claims rows of type
 * FaqHomeModuleAdapter.TYPE_ONGOING_TASK, inflates the task-center layout and hands its
 * GarriMexFaqInTaskCenterModule view to FaqHomeModuleBinder.onBindOngoingTask. It implements
 * ItemViewDelegate directly and uses its own layout, not the shared ongoing-module layout.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.ui.widget.GarriMexFaqInTaskCenterModule;
import net.garrimex.utils.ResResolver;

public class OngoingTaskEntryModuleAdapter implements ItemViewDelegate<Integer> {
    private final FaqHomeModuleBinder moduleBinder;

    public OngoingTaskEntryModuleAdapter(FaqHomeModuleBinder binder) {
        this.moduleBinder = binder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_in_task_center");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type 4: task in progress
        return item != null && item == FaqHomeModuleAdapter.TYPE_ONGOING_TASK;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        // Without a binder, the entry is inflated but stays unbound.
        if(moduleBinder == null) {
            return;
        }
        GarriMexFaqInTaskCenterModule view = holder.getView(ResResolver.getViewId("garrimex_in_task_center_module"));
        moduleBinder.onBindOngoingTask(view);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> moduleTypes) {

    }
}
