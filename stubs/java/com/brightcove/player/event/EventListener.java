/*
 * Stand-in for the Brightcove player SDK's event listener (not served): one method, called with
 * each event of the type it is registered for.
 */
package com.brightcove.player.event;

public interface EventListener {

    void processEvent(Event event);
}
