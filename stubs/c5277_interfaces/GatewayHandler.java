/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces;

import java.util.HashSet;

/**
 * The host's side of a gateway: told which bus addresses have something to be inquired.
 */
public interface GatewayHandler {
    void inquireRequest(HashSet<Integer> _addrs);
}
