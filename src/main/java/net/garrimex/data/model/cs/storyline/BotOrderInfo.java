package net.garrimex.data.model.cs.storyline;

/**
 * The bot's offer to pick an order (bill) to talk about: its title and the page where the user
 * picks it.
 */
public class BotOrderInfo {

    private final String title;
    private final String url;

    public BotOrderInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
