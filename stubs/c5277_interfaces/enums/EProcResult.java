/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

public enum EProcResult {
    OK, SENSELESS, FAULT, UNSUPPORTED, INVALID_DATA, BAD_CONNECTION, TIMEOUT, REJECTED, IN_ORDER, BUSY
}
