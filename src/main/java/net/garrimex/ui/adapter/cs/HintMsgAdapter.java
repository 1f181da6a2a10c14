/*
 * Draws a hint row for types 1, 6 and 7, all as faded size-12 text in the row's root TextView.
 * Type 1 shows its timestamp as a date, and the other two show the message's content.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * A line across the list: the time (1), the estimated wait (6) or the agent taking over (7).
 */
public class HintMsgAdapter extends BaseMsgAdapter {

    public HintMsgAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_hint");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        int type = item.getMsgType();
        return type == 1 || type == 6 || type == 7;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // Only type 1 is formatted from the timestamp. ConversationTimeMsgAdapter relies on this
        // by rewriting its markers to type 1.
        String text = message.getMsgType() == 1
                ? DateFormatUtil.dateFormat(message.getTimestamp(), null) : message.getContent();
        // The layout's root view is itself the TextView, so no child lookup is needed.
        Styles.reRenderTextView((TextView) holder.getConvertView(), text,
                Styles.getColorWithAlpha(ConfigDefaults.StyleConfig.iconColor, 0.5), true, 12);
    }
}
