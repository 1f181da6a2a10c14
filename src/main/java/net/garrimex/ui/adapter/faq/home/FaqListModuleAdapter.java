/*
 * Item delegate for the hot-topics FAQ list module. It claims rows whose type is
 * FaqHomeModuleAdapter.TYPE_FAQ_LIST and inflates the hot-topics layout. In convert it collects
 * the seven card views and passes them to FaqHomeModuleBinder.onBindHotTopics. It holds only the
 * binder, and the row's Integer is used solely to pick this delegate.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;
import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.utils.ResResolver;

public class FaqListModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public FaqListModuleAdapter(FaqHomeModuleBinder binder) {
        this.moduleBinder = binder;
    }

    @Override
    public int getItemViewLayoutId() {
        // convert looks up the same view ids as FaqSectionModuleAdapter, so this layout and the
        // section layout share those ids. The two delegates differ only in the layout file and in
        // the binder callback they call.
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_hot_topics");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type 7: faq list (hot topics)
        return item != null && item == FaqHomeModuleAdapter.TYPE_FAQ_LIST;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        if(moduleBinder == null) {
            return;
        }
        ViewGroup outer = holder.getView(ResResolver.getViewId("garrimex_faq_module_outer"));
        View card = holder.getView(ResResolver.getViewId("garrimex_faq_module_card"));
        View cardFill = holder.getView(ResResolver.getViewId("garrimex_faq_module_card_fill"));
        View title = holder.getView(ResResolver.getViewId("garrimex_faq_module_title_row"));
        ImageView icon = holder.getView(ResResolver.getViewId("garrimex_iv_faq_module_title_icon"));
        TextView titleText = holder.getView(ResResolver.getViewId("garrimex_tv_faq_module_title"));
        GarriMexFaqCardLayout layout = holder.getView(ResResolver.getViewId("garrimex_faq_module_content"));
        // Argument order follows the interface: outer, card, fill, title row, icon, title text,
        // then content.
        moduleBinder.onBindHotTopics(outer, card, cardFill, title, icon, titleText, layout);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }
}
