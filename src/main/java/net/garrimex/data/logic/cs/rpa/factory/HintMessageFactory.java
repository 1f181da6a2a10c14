/*
 * Builds the hint message for a chat entry from its type and timestamp.
 */
package net.garrimex.data.logic.cs.rpa.factory;

import net.garrimex.data.model.cs.ChatInfoEntity;
import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * 生成时间提示及分配提示消息
 */

public class HintMessageFactory extends MessageFactory {

    public static Message getHintMessage(ChatInfoEntity chatInfo) {
        if (chatInfo != null) {
            // Type 0 gives a time hint and type 1 an assignment hint. Any other type, or a null
            // chatInfo, falls through to a blank Message.
            switch (chatInfo.getType()) {
                case 0:
                    return getTimeMessage(chatInfo.getTimeStamp());
                case 1:
                    return Message.getAssignMessage(chatInfo.getTimeStamp());
            }
        }
        return new Message();
    }

    private static Message getTimeMessage(long timeStamp) {
        final Message message = new Message();
        message.setTimestamp(timeStamp);
        message.setMsgType(1);
        message.setMsgStatus(1);
        // The content is the raw timestamp written as decimal text.
        message.setContent(String.valueOf(timeStamp));
        return message;
    }

}
