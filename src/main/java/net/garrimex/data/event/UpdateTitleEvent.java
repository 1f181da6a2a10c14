/*
 * A bus event with a code and a bundle, plus a title string set once in the constructor and read
 * through getTitle.
 */
package net.garrimex.data.event;

import android.os.Bundle;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Sets the text of the host's title bar.
 */
public class UpdateTitleEvent extends EventCenter<Bundle> {

    private final String title;

    public UpdateTitleEvent(int eventCode, Bundle data, String title) {
        super(eventCode, data);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
