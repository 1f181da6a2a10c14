/*
 * Item delegate for the notification module, built like the announcement one but with its own
 * layout and ids. It claims rows of type FaqHomeModuleAdapter.TYPE_NOTIFICATION and passes the
 * outer container, icon and ViewFlipper to FaqHomeModuleBinder.onBindNotification. The binder
 * decides what the flipper shows, and this class only finds the views.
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

public class NotificationModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public NotificationModuleAdapter(FaqHomeModuleBinder binder) {
        moduleBinder = binder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_notification");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type 6: notification
        return item != null && item == FaqHomeModuleAdapter.TYPE_NOTIFICATION;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        // A null binder leaves the inflated notification views untouched instead of failing on the
        // call.
        if(moduleBinder == null) {
            return;
        }
        ViewGroup outer = holder.getView(ResResolver.getViewId("garrimex_notification_outer"));
        ImageView icon = holder.getView(ResResolver.getViewId("garrimex_iv_notification"));
        ViewFlipper vf = holder.getView(ResResolver.getViewId("garrimex_vf_notification"));
        moduleBinder.onBindNotification(outer, icon, vf);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }
}
