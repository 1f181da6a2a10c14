package net.garrimex.data.model.cs;

/**
 * One key of a chat history: its time, its kind and who wrote it. The support's name and the
 * agent's name are the same value (older and newer callers); entries sort by time.
 */
public class ChatHistoryEntity implements Comparable<ChatHistoryEntity> {

    private long timeStamp;
    private int msgType;
    private String supportName = "";
    private String supportNickname = "";
    private int userId;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSupportName() {
        return supportName;
    }

    public void setSupportName(String supportName) {
        this.supportName = supportName;
    }

    public String getSupportNickname() {
        return supportNickname;
    }

    public void setSupportNickname(String supportNickname) {
        this.supportNickname = supportNickname;
    }

    public String getAgentName() {
        return supportName;
    }

    public void setAgentName(String agentName) {
        this.supportName = agentName;
    }

    public String getAgentNickname() {
        return supportNickname;
    }

    public void setAgentNickname(String agentNickname) {
        this.supportNickname = agentNickname;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public int compareTo(ChatHistoryEntity other) {
        return Long.compare(timeStamp, other.timeStamp);
    }
}
