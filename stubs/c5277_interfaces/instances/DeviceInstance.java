/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.instances;

import c5277_interfaces.DeviceStorage;
import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.EProcResult;
import c5277_interfaces.interfaces.Interface;

import java.util.HashMap;

/**
 * The base of a device plug-in: it talks to its device over the Interface that init hands it.
 */
public abstract class DeviceInstance extends Instance {
    protected Interface iface;

    public DeviceInstance(LogHandler _log, DeviceStorage _storage, long _timeDelta) {
        super(_log, _timeDelta);
    }

    public EProcResult init(Instance _parentGateway, Interface _iface, HashMap<Integer, String> _params) {
        iface = _iface;
        return EProcResult.OK;
    }

    /**
     * The host's clock: this machine's time plus the instance's time delta.
     */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + timeDelta;
    }
}
