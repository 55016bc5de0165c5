/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

import java.util.HashMap;
import java.util.Map;

public enum ESerialParity {
    DISABLED(0, 'N'),
    ODD(1, 'O'),
    EVEN(2, 'E');

    private int id;
    private char letter;

    ESerialParity(int _id, char _letter)
    {
        id = _id;
        letter = _letter;
    }

    public int getId()
    {
        return id;
    }

    public char getLetter()
    {
        return letter;
    }

    private static final Map<Integer, ESerialParity> ids = new HashMap<>();

    static {
        for (ESerialParity type : ESerialParity.values())
        {
            ids.put(type.getId(), type);
        }
    }

    /**
     * Unknown ids fall back to DISABLED.
     */
    public static ESerialParity fromInt(int _id)
    {
        ESerialParity result = ids.get(_id);
        return (null == result) ? DISABLED : result;
    }
}
