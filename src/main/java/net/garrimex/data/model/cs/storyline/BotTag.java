package net.garrimex.data.model.cs.storyline;

/**
 * A tag that the bot's story puts on an answer (e.g. the one that starts a network check).
 */
public class BotTag {

    private final String tagName;

    public BotTag(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
}
