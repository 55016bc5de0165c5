/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces;

import c5277_interfaces.enums.ELogType;

/**
 * The host's log, handed to each instance.
 */
public interface LogHandler {
    void log(ELogType _type, String _text);
}
