/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.events;

public class StartEvent extends Event {
    public StartEvent(int _id, long _time, boolean _overflow) {
        super(_id, _time, _overflow);
    }
}
