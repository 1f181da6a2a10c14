package net.garrimex.data.logic.cs.rpa.factory;

import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;

public class UserMessageFactory extends MessageFactory {

    /**
     * A text the user sent (type 200, sent), its content split into rich slices.
     */
    public static Message getUserMessage(String content, long time) {
        UserMessage message = new UserMessage();
        message.setMessageList(content);
        message.setTimestamp(time);
        message.setMsgStatus(1);
        return message;
    }
}
