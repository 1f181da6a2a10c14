package net.garrimex.data.event;

import android.os.Bundle;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Asks the host to open another page. The code names the page (1008 agent chat, 1009 web
 * page, 1010 task detail, 1012 history conversation); the bundle carries its arguments.
 */
public class PageHoppingEvent extends EventCenter<Bundle> {

    public PageHoppingEvent(int eventCode) {
        super(eventCode);
    }

    public PageHoppingEvent(int eventCode, Bundle data) {
        super(eventCode, data);
    }
}
