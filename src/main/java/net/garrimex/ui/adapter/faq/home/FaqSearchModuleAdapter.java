/*
 * Item delegate for the search module. It claims rows of type FaqHomeModuleAdapter.TYPE_SEARCH,
 * inflates the search layout and hands its single GarriMexFakeSearch view to
 * FaqHomeModuleBinder.onBindSearch. When no binder was given, convert does nothing.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.ui.widget.GarriMexFakeSearch;
import net.garrimex.utils.ResResolver;

public class FaqSearchModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;


    public FaqSearchModuleAdapter(FaqHomeModuleBinder binder) {
        this.moduleBinder = binder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_search");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type 9: search
        return item != null && item == FaqHomeModuleAdapter.TYPE_SEARCH;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {

        if(moduleBinder == null) {
            return;
        }
        GarriMexFakeSearch view = holder.getView(ResResolver.getViewId("garrimex_fake_search_module"));
        moduleBinder.onBindSearch(view);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> moduleTypes) {

    }
}
