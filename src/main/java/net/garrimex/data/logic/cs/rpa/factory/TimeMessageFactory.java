/*
 * Builds a new Message whose type and status are both 1, carrying a timestamp as a field and as
 * text.
 */
package net.garrimex.data.logic.cs.rpa.factory;

import net.garrimex.data.model.rpa.msg.base.Message;

public class TimeMessageFactory extends MessageFactory {
    public static Message getTimeMessage(long timeStamp){
        Message message = new Message();
        message.setTimestamp(timeStamp);
        message.setMsgType(1);
        message.setMsgStatus(1);
        // Content is the decimal text of the same value, so 1500 becomes "1500".
        message.setContent(String.valueOf(timeStamp));
        return message;
    }
}
