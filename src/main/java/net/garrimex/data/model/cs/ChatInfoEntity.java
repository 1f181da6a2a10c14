/*
 * Holds a marker's type and time, fixed at construction, plus AI display settings set afterwards.
 * HistoryHelper builds one for each chatInfo record from its infoType and messageTime.
 */
package net.garrimex.data.model.cs;

/**
 * A marker in a conversation: type 0 a time, type 1 the hand-over to an agent.
 */
public class ChatInfoEntity {

    private final int type;
    private final long timeStamp;
    private int aiDisplayType;
    /**
     * Starts empty rather than null, so readers need no null check unless a caller sets null.
     */
    private String customPrompt = "";

    public ChatInfoEntity(int type, long timeStamp) {
        this.type = type;
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getAiDisplayType() {
        return aiDisplayType;
    }

    public void setAiDisplayType(int aiDisplayType) {
        this.aiDisplayType = aiDisplayType;
    }

    public String getCustomPrompt() {
        return customPrompt;
    }

    public void setCustomPrompt(String customPrompt) {
        this.customPrompt = customPrompt;
    }
}
