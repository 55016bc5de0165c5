/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

/**
 * Keys of the params maps, by getId.
 */
public enum EParamType {
    BUS_ADDR(1),
    UID(2),
    SERIAL_BAUDRATE(3),
    SERIAL_DATABIT_QNT(4),
    SERIAL_STOPBIT_QNT(5),
    SERIAL_PARITY(6);

    private int id;

    EParamType(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }
}
