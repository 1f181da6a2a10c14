/*
 * Declares the callbacks, on top of the task adapter ones, for link clicks, picked bot
 * suggestions, and quoting or translating a message.
 */
package net.garrimex.ui.adapter.wrapper;

import net.garrimex.data.model.rpa.msg.base.Message;

public interface ICustomerServiceAdapterListener extends ITaskAdapterListener {

    void onUrlClicked(boolean isFormUrl, String url);

    /**
     * 机器人建议点击事件回调
     *
     * @param message
     */
    void onBotAnswerSelected(Message message);


    /**
     * 引用消息
     *
     * @param message
     */
    void onMessageQuoted(Message message);

    void onMessageTranslated(Message message);
}
