/*
 * Builds an agent's text message from its raw content, time and nickname; HistoryHelper uses it
 * for agent records that are not media rows.
 */
package net.garrimex.data.logic.cs.rpa.factory;

import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.base.Message;

public class AgentMessageFactory extends MessageFactory {

    /**
     * An agent's text (type 100, sent), its content split into rich slices.
     */
    public static Message getAgentMessage(String content, long time, String name) {
        AgentMessage message = new AgentMessage();
        message.setNickname(name);
        message.setMessageList(content);
        message.setTimestamp(time);
        message.setMsgStatus(1);
        return message;
    }
}
