package net.garrimex.ui.adapter.wrapper;

import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * Does nothing for every row event, so a page overrides only those it handles.
 */
public class OnAdapterEventWrapper implements ICustomerServiceAdapterListener {

    @Override
    public void onRetrySendingMessage(int position, Message message) {
    }

    @Override
    public void onUrlClicked(boolean isFormUrl, String url) {
    }

    @Override
    public void onBotAnswerSelected(Message message) {
    }

    @Override
    public void onMessageQuoted(Message message) {
    }

    @Override
    public void onMessageTranslated(Message message) {
    }
}
