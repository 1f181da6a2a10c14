/*
 * Item delegate for the announcement module of the FAQ home list. It claims rows whose module type
 * equals FaqHomeModuleAdapter.TYPE_ANNOUNCEMENT and inflates the announcement layout, which is
 * resolved by name. In convert it looks up the outer container, the icon and the ViewFlipper and
 * passes them to FaqHomeModuleBinder.onBindAnnouncement. The delegate holds no data of its own,
 * and all content comes from the binder given at construction.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.utils.ResResolver;

public class AnnouncementModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public AnnouncementModuleAdapter(FaqHomeModuleBinder binder) {
        moduleBinder = binder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_announcement");
    }

    /**
     * A null item never matches this delegate.
     */
    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type 2: announcement
        return item !=null && item == FaqHomeModuleAdapter.TYPE_ANNOUNCEMENT;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        // With no binder, the inflated views are left as they are instead of failing on the
        // callback.
        if(moduleBinder == null) {
            return;
        }
        ViewGroup outer = holder.getView(ResResolver.getViewId("garrimex_announcement_outer"));
        ImageView icon = holder.getView(ResResolver.getViewId("garrimex_iv_announcement"));
        ViewFlipper vf = holder.getView(ResResolver.getViewId("garrimex_vf_announcement"));
        moduleBinder.onBindAnnouncement(outer, icon, vf);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }
}
