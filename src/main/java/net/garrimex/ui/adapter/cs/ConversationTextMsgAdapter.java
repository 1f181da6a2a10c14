/*
 * Picks the older chat pages' text messages (a ConversationMsg of type 2 or 3 on the user side, 1
 * or 10 on the support side) and has TextMsgAdapter draw them. It then adds the sending mark and
 * the retry button on top. A tap on retry goes to the list adapter's OnClickedListenerWrapper with
 * the row's position and message.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.MessageListAdapter;

/**
 * The text rows of the older chat pages' messages: the user's (2 to support, 3 to the bot) or the
 * support's (1 text, 10 rich text), with their sending (1001) and failed (1002, tap to retry)
 * states.
 */
public class ConversationTextMsgAdapter extends TextMsgAdapter {

    private final MessageListAdapter adapter;
    private final boolean userSide;

    public ConversationTextMsgAdapter(Context context, Fragment fragment, MessageListAdapter adapter, boolean userSide) {
        super(context, fragment, userSide);
        this.adapter = adapter;
        this.userSide = userSide;
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        int type = item.getMsgType();
        // Only ConversationMsg rows qualify, so the same type numbers on other message classes are
        // left to the other adapters.
        return item instanceof ConversationMsg && (userSide ? type == 2 || type == 3 : type == 1 || type == 10);
    }

    @Override
    public void convert(ViewHolder holder, Message message, final int position) {
        super.convert(holder, message, position);
        final ConversationMsg msg = (ConversationMsg) message;
        // Status 1001 shows the sending mark and 1002 the retry button. Any other status hides
        // both, so a reused row does not keep the previous message's state.
        holder.setVisible(getViewId("garrimex_iv_msg_sending"), msg.getMsgStatus() == 1001);
        holder.setVisible(getViewId("garrimex_iv_msg_retry"), msg.getMsgStatus() == 1002);
        holder.setOnClickListener(getViewId("garrimex_iv_msg_retry"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getOnClickedListener().onRetrySendingMessage(position, msg);
            }
        });
    }
}
