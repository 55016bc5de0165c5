/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.events;

import java.util.HashMap;

/**
 * A measure event. Measures are keyed by the measure type's id in the low bits and the channel
 * from bit 24 up.
 */
public class EventEvent extends Event {
    private final HashMap<Integer, Object> measures = new HashMap<>();

    public EventEvent(int _id, long _time, boolean _overflow) {
        super(_id, _time, _overflow);
    }

    public void add(int _measureTypeId, int _channel, Object _value) {
        measures.put(_measureTypeId | (_channel << 24), _value);
    }

    public HashMap<Integer, Object> getMeasures() {
        return measures;
    }
}
