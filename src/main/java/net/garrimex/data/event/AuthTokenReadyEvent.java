package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Posted once a user token has been fetched.
 */
public class AuthTokenReadyEvent extends EventCenter<Object> {

    public AuthTokenReadyEvent() {
        super(0);
    }
}
