package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Asks the input bar to close its attachment menu.
 */
public class HideAttachmentMenuEvent extends EventCenter<Object> {

    public HideAttachmentMenuEvent() {
        super(0);
    }
}
