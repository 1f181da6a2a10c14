package net.garrimex.data.model.config;

import java.util.ArrayList;
import java.util.List;

/**
 * An intent offered on the smart intent card, with its sub-intents (one level).
 */
public class IntentEntity {

    private String intentName = "";
    private List<IntentEntity> intentList = new ArrayList<>();

    public String getIntentName() {
        return intentName;
    }

    public List<IntentEntity> getIntentList() {
        return intentList;
    }
}
