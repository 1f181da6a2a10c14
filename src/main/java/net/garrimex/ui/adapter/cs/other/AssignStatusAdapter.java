/*
 * Shows a notice row for messages of type 3: the row's root view is a TextView filled with the
 * localized string in the icon colour at 70% alpha, and any exception during lookup or styling
 * hides the row instead.
 */
package net.garrimex.ui.adapter.cs.other;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class AssignStatusAdapter extends BaseMsgAdapter {

    public AssignStatusAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_assign");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        // Type 3 is the only value routed to this adapter.
        return item.getMsgType() == 3;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // Unlike the file adapters, super.convert is not called, and the cast assumes the layout
        // root is a TextView.
        TextView transferView = (TextView) holder.getConvertView();
        try {
            Styles.reRenderTextView(transferView, ResResolver.getString("garrimex_switched_to_agent"),
                    Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.7f), true, 14);
        } catch (Exception e) {
            // The row is hidden rather than left with stale or empty text.
            transferView.setVisibility(View.GONE);
        }
    }

}
