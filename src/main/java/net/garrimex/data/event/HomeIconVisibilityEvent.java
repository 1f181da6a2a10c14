package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Shows or hides the host's home icon; the data is the visibility.
 */
public class HomeIconVisibilityEvent extends EventCenter<Boolean> {

    public HomeIconVisibilityEvent(boolean visible) {
        super(0, visible);
    }
}
