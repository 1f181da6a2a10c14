/*
 * Item delegate for the ongoing-ticket entry. It claims rows of type
 * FaqHomeModuleAdapter.TYPE_ONGOING_TICKET, inflates the in-ticket layout and passes its
 * GarriMexFaqInTicketModule view to FaqHomeModuleBinder.onBindOngoingTicket. Like the task entry,
 * it uses its own layout and holds nothing but the binder.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.ui.widget.GarriMexFaqInTicketModule;
import net.garrimex.utils.ResResolver;

public class OngoingTicketEntryModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public OngoingTicketEntryModuleAdapter(FaqHomeModuleBinder binder) {
        this.moduleBinder = binder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_in_ticket");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type 3: ticket in progress
        return item != null && item == FaqHomeModuleAdapter.TYPE_ONGOING_TICKET;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        // A null binder skips the lookup and the callback, so the row shows the layout as
        // inflated.
        if(moduleBinder == null) {
            return;
        }
        GarriMexFaqInTicketModule view = holder.getView(ResResolver.getViewId("garrimex_in_ticket_module"));
        moduleBinder.onBindOngoingTicket(view);
    }

    /**
     * No state to update, because the delegate reads nothing from the type list.
     */
    @Override
    public void onDataSourceUpdated(List<Integer> moduleTypes) {

    }
}
