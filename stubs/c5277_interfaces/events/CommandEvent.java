/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.events;

import c5277_interfaces.enums.ECommandSource;
import c5277_interfaces.enums.ECommandType;

public class CommandEvent extends Event {
    private final ECommandType command;
    private final ECommandSource source;
    private final int channel;
    private final byte[] param;

    public CommandEvent(int _id, long _time, ECommandType _command, ECommandSource _source, int _channel, byte[] _param, boolean _overflow) {
        super(_id, _time, _overflow);
        command = _command;
        source = _source;
        channel = _channel;
        param = _param;
    }
}
