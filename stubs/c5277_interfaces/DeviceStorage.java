/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces;

/**
 * The host's storage for a device; handed to the device instance, nothing is called on it here.
 */
public interface DeviceStorage {
}
