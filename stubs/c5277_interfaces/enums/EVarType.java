/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

public enum EVarType {
    BOOLEAN, FLOAT, HEXBYTES, INTEGER, TIME, STRING
}
