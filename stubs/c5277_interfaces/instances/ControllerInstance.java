/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.instances;

import c5277_interfaces.LogHandler;

/**
 * A controller, which the host may hand to a gateway's init as its parent.
 */
public abstract class ControllerInstance extends Instance {
    protected ControllerInstance(LogHandler _log, long _timeDelta) {
        super(_log, _timeDelta);
    }
}
