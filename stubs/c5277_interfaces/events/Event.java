/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.events;

/**
 * Something a device recorded, with the time it happened on the host's clock.
 */
public abstract class Event {
    protected final int id;
    protected final long time;
    protected final boolean overflow;

    protected Event(int _id, long _time, boolean _overflow) {
        id = _id;
        time = _time;
        overflow = _overflow;
    }

    public long getTime() {
        return time;
    }
}
