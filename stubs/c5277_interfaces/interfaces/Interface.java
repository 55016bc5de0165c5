/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.interfaces;

import c5277_interfaces.Packet;
import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.EProcResult;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A link the host hands to a plug-in: to a gateway, or from a gateway to a device. Its lock keeps
 * one exchange at a time.
 */
public abstract class Interface {
    private final EInterfaceType type;
    private final HashMap<Integer, String> params;
    private final long timeout;
    private final AtomicBoolean connected = new AtomicBoolean(false);
    private final ReentrantLock lock = new ReentrantLock();

    public Interface(EInterfaceType _type, HashMap<Integer, String> _params, long _timeout) {
        type = _type;
        params = _params;
        timeout = _timeout;
    }

    public abstract EProcResult connect(HashMap<Integer, String> _params);

    public abstract Packet communicate(Packet _request, int _expectedSize, long _timeout, boolean _silent);

    public abstract EProcResult disconnect();

    public EInterfaceType getType() {
        return type;
    }

    public HashMap<Integer, String> getParams() {
        return params;
    }

    public long getTimeout() {
        return timeout;
    }

    public AtomicBoolean getConnected() {
        return connected;
    }

    /**
     * Takes the link's lock, waiting at most _millis; false when it was not had in that time.
     */
    public boolean lock(long _millis) {
        try {
            return lock.tryLock(_millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock() {
        lock.unlock();
    }

    public boolean isLocked() {
        return lock.isLocked();
    }
}
