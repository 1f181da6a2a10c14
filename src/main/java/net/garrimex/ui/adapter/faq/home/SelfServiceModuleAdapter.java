/*
 * Delegate for the FAQ home list that claims rows whose item is the TYPE_SELF_SERVICE integer. It
 * hands the self-service module view found in that row's layout to a FaqHomeModuleBinder. The row
 * carries no data of its own: convert only looks up the module view and lets the binder fill it,
 * and does nothing when no binder was supplied.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.ui.widget.GarriMexFaqSelfServiceModule;
import net.garrimex.utils.ResResolver;

public class SelfServiceModuleAdapter
                             implements ItemViewDelegate
{
    private final FaqHomeModuleBinder moduleBinder;

    public SelfServiceModuleAdapter(FaqHomeModuleBinder moduleBinder){
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId(){
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_self_service");
    }

    public boolean isForViewType(Integer item, int position){
        // Null items are rejected before the comparison, so such a row matches no delegate here.
        return item != null && item == FaqHomeModuleAdapter.TYPE_SELF_SERVICE;
    }

    public void convert(ViewHolder holder, Integer item, int position){
        if(moduleBinder == null){
            return;
        }

        GarriMexFaqSelfServiceModule module =
                holder.getView(ResResolver.getViewId("garrimex_self_service_module"));
        moduleBinder.onBindSelfService(module);
    }

    @Override
    public void onDataSourceUpdated(List data){
    }

    /**
     * The untyped overloads cast to Integer, so any row item of another type would throw
     * ClassCastException.
     */
    @Override
    public void convert(ViewHolder holder, Object item, int position){
        convert(holder, (Integer)item, position);
    }

    @Override
    public boolean isForViewType(Object item, int position){
        return isForViewType((Integer)item, position);
    }
}
