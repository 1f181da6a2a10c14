package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Tells the host which page is being loaded (the code).
 */
public class LoadingElvaEvent extends EventCenter<Object> {

    public LoadingElvaEvent(int eventCode) {
        super(eventCode);
    }
}
