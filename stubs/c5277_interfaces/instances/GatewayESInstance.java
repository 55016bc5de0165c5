/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.instances;

import c5277_interfaces.GatewayHandler;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

/**
 * The base of a gateway plug-in: it reaches its gateway over the Interface that init hands it and
 * tells the host through the GatewayHandler.
 */
public abstract class GatewayESInstance extends Instance {
    protected GatewayHandler handler;
    protected Interface iface;

    public GatewayESInstance(LogHandler _log, long _timeDelta) {
        super(_log, _timeDelta);
    }

    public EProcResult init(Instance _parent, GatewayHandler _handler, Interface _iface, HashMap<Integer, String> _params) {
        handler = _handler;
        iface = _iface;
        return EProcResult.OK;
    }

    public void disable() {
    }
}
