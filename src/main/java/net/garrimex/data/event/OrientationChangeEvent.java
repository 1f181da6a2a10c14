package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Posted by the host when the screen orientation changes.
 */
public class OrientationChangeEvent extends EventCenter<Object> {

    public OrientationChangeEvent() {
        super(0);
    }
}
