/*
 * Lists FAQ questions as plain TextViews, one per entry, each showing the entry's title. All rows
 * share the single click listener given at construction, and that listener receives only the
 * tapped view.
 */
package net.garrimex.ui.adapter.faq;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.core.ui.adapter.CommonAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.utils.ResResolver;

/**
 * The FAQ hints under the bot's input: one TextView per question; a tap gives the TextView to the
 * listener.
 */
public class FaqAlertAdapter extends CommonAdapter<FaqListEntity> {

    private final View.OnClickListener listener;

    public FaqAlertAdapter(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int itemLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_alert");
    }

    @Override
    protected void convert(ViewHolder holder, FaqListEntity item, int position) {
        // The item layout's root is the TextView itself.
        TextView title = (TextView) holder.getConvertView();
        title.setText(item.getTitle());
        title.setOnClickListener(listener);
    }

    public void clear() {
        update(null, true);
    }
}
