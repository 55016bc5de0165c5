/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

public enum EInterfaceType {
    BUS5277(1),
    RS485(2);

    private int id;

    EInterfaceType(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }
}
