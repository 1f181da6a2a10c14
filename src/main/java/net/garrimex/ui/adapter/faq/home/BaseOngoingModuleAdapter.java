/*
 * Shared base for delegates whose rows use the ongoing-module layout. isForViewType matches the
 * item against the type that a subclass returns from getBindModuleType. convert finds the single
 * GarriMexFaqOngoingModule view and hands it to the subclass's onBindModule. The binder is
 * protected so subclasses can forward the view to it, and onBindModule runs only when that binder
 * is non-null.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqOngoingModule;
import net.garrimex.utils.ResResolver;

/**
 * Base for delegates that share the ongoing-module layout. A subclass supplies its module type and
 * binds the single garrimex_ongoing_module view.
 */
public abstract class BaseOngoingModuleAdapter implements ItemViewDelegate<Integer> {

    protected final FaqHomeModuleBinder moduleBinder;

    protected BaseOngoingModuleAdapter(FaqHomeModuleBinder binder) {
        moduleBinder = binder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_ongoing");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        return item != null && item == getBindModuleType();
    }

    /**
     * Read on every isForViewType call, so a row is claimed by whichever subclass returns its
     * module type.
     */
    protected abstract int getBindModuleType();

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        if (moduleBinder == null) {
            return;
        }
        GarriMexFaqOngoingModule module =
            holder.getView(ResResolver.getViewId("garrimex_ongoing_module"));
        onBindModule(module);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    protected abstract void onBindModule(GarriMexFaqOngoingModule view);
}
