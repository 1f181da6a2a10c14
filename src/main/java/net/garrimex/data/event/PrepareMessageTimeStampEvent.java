package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Posted when the message time stamps are to be prepared again.
 */
public class PrepareMessageTimeStampEvent extends EventCenter<Object> {

    public PrepareMessageTimeStampEvent() {
        super(0);
    }
}
