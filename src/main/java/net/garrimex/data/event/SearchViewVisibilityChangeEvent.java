package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Shows or hides the host's search view; the data is the visibility.
 */
public class SearchViewVisibilityChangeEvent extends EventCenter<Boolean> {

    public SearchViewVisibilityChangeEvent(boolean visible) {
        super(0, visible);
    }
}
