package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * A support action for the host; the data is the action code.
 */
public class SupportActionEvent extends EventCenter<Integer> {

    public SupportActionEvent(int eventCode, int action) {
        super(eventCode, action);
    }
}
