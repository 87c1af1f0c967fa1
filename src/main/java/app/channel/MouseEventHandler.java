/*
 * Receives, per integer id, button state changes, mouse events and dispatched mouse events.
 */
package app.channel;

import com.telnetro.readingsystem.base.MouseEngineEventData;

public interface MouseEventHandler {

    void onButtonStateChanged(int id, boolean state);

    void onMouseEvent(int id, MouseEngineEventData data);

    void onMouseEventDispatched(int id, MouseEngineEventData data);
}
