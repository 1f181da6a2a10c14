/*
 * Turns an older page's time marker (a ConversationMsg of type 4) into a newer time hint of type 1
 * with the same timestamp, which HintMsgAdapter then draws as a formatted date.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * The time markers (4) of the older chat pages' history, drawn as the newer time hints (1).
 */
public class ConversationTimeMsgAdapter extends HintMsgAdapter {

    public ConversationTimeMsgAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item instanceof ConversationMsg && item.getMsgType() == 4;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // Type 1 makes HintMsgAdapter format the timestamp instead of showing the content.
        Message timeHint = new Message(1);
        timeHint.setTimestamp(message.getTimestamp());
        super.convert(holder, timeHint, position);
    }
}
