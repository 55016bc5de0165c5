/* Stand-in for the host program's SDK, written from its callers in this library. */
package c5277_interfaces.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Commands a device is given; the ids are those the bus carries for them (SET_TIMER's parameter
 * bytes hold these ids).
 */
public enum ECommandType {
    CANCEL(0),
    TURN_ON(1),
    TURN_OFF(2),
    SWITCH(3),
    INC_POWER(4),
    DEC_POWER(5),
    SET_POWER(6),
    SET_MODE(7),
    EXECUTE(8),
    SET_VALUE(9),
    SET_TIMER(10),
    SET_POWER_SLOW(11),
    ENABLE(12),
    DISABLE(13),
    _UNSUPPORTED(127);

    private int id;

    ECommandType(int _id)
    {
        id = _id;
    }

    public int getId()
    {
        return id;
    }

    private static final Map<Integer, ECommandType> ids = new HashMap<>();

    static {
        for (ECommandType type : ECommandType.values())
        {
            ids.put(type.getId(), type);
        }
    }

    public static ECommandType fromInt(int _id)
    {
        ECommandType result = ids.get(_id);
        return (null == result) ? _UNSUPPORTED : result;
    }
}
