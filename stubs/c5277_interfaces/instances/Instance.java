/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.instances;

import c5277_interfaces.LogHandler;
import c5277_interfaces.enums.ELogType;
import c5277_interfaces.enums.EProcResult;

/**
 * What the host loads from a plug-in: it logs to the host's LogHandler and keeps the time delta of
 * its clock.
 */
public abstract class Instance {
    public interface ProgressHandler {
        void update(EProcResult _result, int _percents);
    }

    protected String version;
    protected final long timeDelta;
    private final LogHandler logHandler;

    protected Instance(LogHandler _log, long _timeDelta) {
        logHandler = _log;
        timeDelta = _timeDelta;
    }

    public void log(ELogType _type, Exception _ex) {
        log(_type, _ex.toString());
    }

    public void log(ELogType _type, String _text) {
        logHandler.log(_type, _text);
    }

    public void log(ELogType _type, String _where, String _what) {
        log(_type, _where + ": " + _what);
    }
}
