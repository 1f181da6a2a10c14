package net.garrimex.ui.adapter.wrapper;

import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * What a message row asks of the page that shows it.
 */
public interface ITaskAdapterListener {

    /**
     * A failed message at this position is to be sent again; it is already marked as sending.
     */
    void onRetrySendingMessage(int position, Message message);
}
