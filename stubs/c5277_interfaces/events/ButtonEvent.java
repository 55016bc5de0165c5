/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.events;

public class ButtonEvent extends Event {
    private final int button;
    private final int action;

    public ButtonEvent(int _id, long _time, int _button, int _action, boolean _overflow) {
        super(_id, _time, _overflow);
        button = _button;
        action = _action;
    }
}
