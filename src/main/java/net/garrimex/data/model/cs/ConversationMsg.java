package net.garrimex.data.model.cs;

import net.garrimex.data.model.rpa.msg.base.RichMessage;

/**
 * A message of the older chat pages, kept in the newer RichMessage (its text is sliced into text,
 * links, forms and media as the newer messages' is). Types: 1 support text, 2 user
 * text to support, 3 user text to the bot, 4 time marker, 5 bot answer, 6 user image, 7 user
 * video, 8 support image, 10 support rich text. Status: 1001 sending, 1002 failed, 1003 sent;
 * on a bot answer 200 helpful, 300 unhelpful, 400 feedback written.
 */
public class ConversationMsg extends RichMessage {

    private boolean messageFromServer;
    private int[] imageSize;
    private String faqTicketId = "";

    public ConversationMsg() {
        setTimestamp(System.currentTimeMillis());
    }

    public ConversationMsg(int type, int status) {
        this();
        setMsgType(type);
        setMsgStatus(status);
    }

    public long getTimeStamp() {
        return getTimestamp();
    }

    public void setTimeStamp(long timeStamp) {
        setTimestamp(timeStamp);
    }

    public String getMsgContent() {
        return getContent();
    }

    public void setMsgContent(String msgContent) {
        setMessageList(msgContent);
    }

    public void setMessageFromServer(boolean messageFromServer) {
        this.messageFromServer = messageFromServer;
    }

    public void setImageSize(int[] imageSize) {
        this.imageSize = imageSize;
    }

    public String getFaqTicketId() {
        return faqTicketId;
    }

    public void setFaqTicketId(String faqTicketId) {
        this.faqTicketId = faqTicketId;
    }

    /**
     * A message of the older pages is known by its time, as the help desk acknowledges, withdraws
     * and keys its history by it.
     */
    @Override
    public String getMsgId() {
        return String.valueOf(getTimestamp());
    }

    @Override
    public boolean isAgentMessage() {
        return msgType == 1 || msgType == 8 || msgType == 10;
    }

    @Override
    public boolean isUserMessage() {
        return msgType == 2 || msgType == 3 || msgType == 6 || msgType == 7;
    }
}
